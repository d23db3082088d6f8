/*
 * Screen that edits the account email. It renders uiState from ChangeEmailViewModel, sends each
 * keystroke to setEmail and calls submit on save. AccountScaffold supplies the app bar and the
 * scrolling column that the other account screens reuse. Error, success and loading all come from
 * one state object, so the screen holds no state of its own.
 */
package app.garnera.ui.features.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraInput

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangeEmailScreen(
    onBack: () -> Unit,
    viewModel: ChangeEmailViewModel = hiltViewModel(),
) {
    // Collection pauses while the screen's lifecycle is below STARTED and resumes with the latest
    // value.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    AccountScaffold("Modifier l'email", onBack) {
        GarneraInput(
            value = state.email,
            onValueChange = viewModel::setEmail,
            label = "Nouvel email",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
        // The banner has no retry or close action here, so it stays until the state's error
        // becomes null.
        state.error?.let { GarneraErrorBanner(message = it) }
        // Shown whenever success is true, independently of the error banner above.
        if (state.success) Text("Email modifie.", color = GarneraColors.success)
        // Blank or whitespace-only input disables the button. isLoading also disables it and shows
        // a spinner, so submit cannot be triggered again mid-request.
        GarneraButton(
            text = "Enregistrer",
            onClick = { viewModel.submit() },
            modifier = Modifier.fillMaxWidth(),
            enabled = state.email.isNotBlank(),
            isLoading = state.isLoading,
        )
    }
}

/** Barre avec retour et titre, puis le contenu en colonne défilante ; partagé par les écrans du compte, des consentements et les pages légales. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AccountScaffold(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The Scaffold's padding is applied first so the content clears the top bar. Scrolling comes
    // next, then the 16dp padding inside the scroll, so the margin moves with the content.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, color = GarneraColors.textPrimary) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The content description lets screen readers announce the back icon.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour", tint = GarneraColors.textPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = GarneraColors.background),
            )
        },
        containerColor = GarneraColors.background,
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = content,
        )
    }
}
