/*
 * Renders the password-change form from ChangePasswordViewModel's state inside AccountScaffold.
 * Both masked fields go to the view model setters, and the save button goes to submit. Every
 * render follows uiState, so the error, the success text and the spinner all show the latest
 * emitted state.
 */
package app.garnera.ui.features.account

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraInput

@Composable
fun ChangePasswordScreen(
    onBack: () -> Unit,
    viewModel: ChangePasswordViewModel = hiltViewModel(),
) {
    // Collected with lifecycle awareness, so updates pause while the screen is not at least
    // started.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    AccountScaffold("Modifier le mot de passe", onBack) {
        GarneraInput(
            value = state.current,
            onValueChange = viewModel::setCurrent,
            label = "Mot de passe actuel",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            visualTransformation = PasswordVisualTransformation(),
        )
        GarneraInput(
            value = state.new,
            onValueChange = viewModel::setNew,
            label = "Nouveau mot de passe",
            supportingText = "12 caracteres min., majuscule, minuscule, chiffre et caractere special",
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            visualTransformation = PasswordVisualTransformation(),
        )
        // Shown only while error is non-null, and typing in either field clears it.
        state.error?.let { GarneraErrorBanner(message = it) }
        if (state.success) Text("Mot de passe modifie.", color = GarneraColors.success)
        // Enabled as soon as both fields hold any text. The strength rule in the supporting text
        // is checked only by the view model on submit.
        GarneraButton(
            text = "Enregistrer",
            onClick = { viewModel.submit() },
            modifier = Modifier.fillMaxWidth(),
            enabled = state.current.isNotEmpty() && state.new.isNotEmpty(),
            isLoading = state.isLoading,
        )
    }
}
