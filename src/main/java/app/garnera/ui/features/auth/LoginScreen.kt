/*
 * Renders the login form and forwards every input and tap to AuthViewModel, keeping only password
 * visibility locally. Field errors, the banner and the button's loading state all come from the
 * collected uiState. The screen navigates away when the view model raises loginSucceeded, through
 * the effect that calls onLoginSuccess.
 */
package app.garnera.ui.features.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraInput

@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onNavigateToSignup: () -> Unit,
    onNavigateToForgotPassword: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Kept with remember rather than in the view model, so the password goes back to masked when
    // the screen leaves composition or is recreated on a configuration change.
    var passwordVisible by remember { mutableStateOf(false) }

    // Keyed on the flag, so the effect reruns only when the flag changes. onLoginSuccess fires on
    // the false-to-true transition, or right away if the screen composes with the flag already
    // true.
    LaunchedEffect(state.loginSucceeded) {
        if (state.loginSucceeded) onLoginSuccess()
    }

    // Scrolls vertically so the fields and buttons stay reachable when the keyboard or a small
    // screen cuts off the page.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(GarneraColors.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Connexion", color = GarneraColors.textPrimary, fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text("Content de te revoir.", color = GarneraColors.textSecondary, fontSize = 14.sp)
        // The error shown is emailError, which login fills and onEmailChange clears.
        GarneraInput(
            value = state.email,
            onValueChange = viewModel::onEmailChange,
            label = "Email",
            error = state.emailError,
            hasError = state.emailError != null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
        )
        // The visibility toggle swaps between no transformation and PasswordVisualTransformation.
        // The stored password is the same either way.
        GarneraInput(
            value = state.password,
            onValueChange = viewModel::onPasswordChange,
            label = "Mot de passe",
            error = state.passwordError,
            hasError = state.passwordError != null,
            visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = {
                IconButton(onClick = { passwordVisible = !passwordVisible }) {
                    // The icon shows the action to take, so VisibilityOff appears while the
                    // password is visible.
                    Icon(
                        if (passwordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = null,
                    )
                }
            },
        )
        TextButton(onClick = onNavigateToForgotPassword, modifier = Modifier.align(Alignment.End)) {
            Text("Mot de passe oublie ?", color = GarneraColors.primary, fontSize = 13.sp)
        }
        // The banner holds the repository's failure message, or the fixed fallback that login
        // sets.
        state.error?.let { GarneraErrorBanner(message = it) }
        // Disabled while a request runs, and login itself also refuses to start a second one.
        GarneraButton(
            text = "Se connecter",
            onClick = viewModel::login,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isLoading,
            isLoading = state.isLoading,
        )
        TextButton(onClick = onNavigateToSignup, modifier = Modifier.align(Alignment.CenterHorizontally)) {
            Text("Pas encore de compte ? Creer un compte", color = GarneraColors.textSecondary, fontSize = 13.sp)
        }
    }
}
