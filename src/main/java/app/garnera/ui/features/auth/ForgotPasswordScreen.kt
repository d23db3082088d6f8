/*
 * Renders a password-reset screen with two states, chosen by the view model's uiState: an email
 * form before the link is sent, and a confirmation with a masked address and a resend control
 * after. Typing and taps go to the view model through onEmailChanged, onSubmit and onResend. The
 * view model's new state then recomposes the screen, which keeps no state of its own. Back
 * navigation is handed to the caller through onNavigateBack.
 */
package app.garnera.ui.features.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraInput

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForgotPasswordScreen(
    onNavigateBack: () -> Unit,
    viewModel: ForgotPasswordViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Every
    // field read below comes from this one snapshot.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Text("←", color = GarneraColors.textSecondary, fontSize = 18.sp)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = GarneraColors.background),
            )
        },
        containerColor = GarneraColors.background,
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Spacer(Modifier.height(16.dp))

            // isSent picks the branch, so the form and the confirmation are never shown together.
            // The confirmation still reads uiState.email, so the address typed in the form is the
            // one masked later.
            if (!uiState.isSent) {
                Text(
                    "Saisis ton email. On t'envoie un lien pour reinitialiser ton mot de passe.",
                    color = GarneraColors.textSecondary,
                    fontSize = 14.sp,
                )
                GarneraInput(
                    value = uiState.email,
                    onValueChange = viewModel::onEmailChanged,
                    placeholder = "Adresse email",
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                )
                // The banner is composed only when error is non-null. Clearing error in the state
                // removes it on the next recomposition.
                uiState.error?.let { GarneraErrorBanner(it) }
                // The loading flag is passed straight from the state. How the button shows it is
                // decided inside GarneraButton.
                GarneraButton(
                    "Envoyer le lien",
                    viewModel::onSubmit,
                    modifier = Modifier.fillMaxWidth(),
                    isLoading = uiState.isLoading,
                )
            } else {
                // État "envoyé"
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("✉️", fontSize = 64.sp)
                    Spacer(Modifier.height(16.dp))
                    Text("Email envoye", color = GarneraColors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    val maskedEmail = uiState.email.let { em ->
                        val at = em.indexOf('@')
                        if (at > 2) em.take(2) + "***" + em.drop(at) else "***"
                    }
                    Text("Lien envoye a $maskedEmail", color = GarneraColors.textSecondary, fontSize = 14.sp)
                    Spacer(Modifier.height(24.dp))
                    // While cooldown is above zero, only a non-clickable countdown is shown, so no
                    // resend can be started. At zero or below, the Renvoyer button appears. The
                    // countdown value itself comes from the view model.
                    if (uiState.cooldown > 0) {
                        Text("Renvoyer dans ${uiState.cooldown}s", color = GarneraColors.textDisabled, fontSize = 13.sp)
                    } else {
                        TextButton(onClick = viewModel::onResend) {
                            Text("Renvoyer", color = GarneraColors.accent, fontSize = 13.sp)
                        }
                    }
                }
            }
        }
    }
}
