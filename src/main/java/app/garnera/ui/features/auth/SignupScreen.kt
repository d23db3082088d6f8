/*
 * Renders the account-creation form and forwards every field edit, role choice and submit to
 * AuthViewModel, whose uiState holds all form values, per-field errors, the loading flag and the
 * success flag. The screen's only local state is whether the password is shown in clear. Password
 * strength is recomputed from state.password on each recomposition; it drives the checklist and
 * enables or disables the submit button, while field error messages come from the view model's
 * state. The screen leaves through two callbacks: the back arrow calls onNavigateToLogin, and an
 * effect calls onSignupSuccess once signupSucceeded is true.
 */
package app.garnera.ui.features.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.shared.models.UserRole
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraInput
import app.garnera.ui.designsystem.GarneraTag

@Composable
fun SignupScreen(
    onSignupSuccess: () -> Unit,
    onNavigateToLogin: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, and reading through the delegate
    // makes every state change trigger a recomposition.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // remember survives recomposition but not activity recreation, so after a configuration change
    // the password is masked again.
    var passwordVisible by remember { mutableStateOf(false) }

    // Keyed on the flag, so onSignupSuccess runs once each time signupSucceeded turns true. It does not
    // run again on recompositions while the flag stays true. It runs again if the screen re-enters
    // composition with the flag still set.
    LaunchedEffect(state.signupSucceeded) {
        if (state.signupSucceeded) onSignupSuccess()
    }

    // These flags are recomputed on every recomposition from the text in state, so they always
    // match what the field shows.
    val pwd = state.password
    val pwdHasMin = pwd.length >= 8
    val pwdHasMaj = pwd.any(Char::isUpperCase)
    val pwdHasLower = pwd.any(Char::isLowerCase)
    val pwdHasNum = pwd.any(Char::isDigit)
    // Anything that is not a letter or digit counts, including a space, so "abc def" passes this
    // check.
    val pwdHasSpec = pwd.any { !it.isLetterOrDigit() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onNavigateToLogin) {
                        // The description is read by screen readers, because the arrow icon has no
                        // visible text.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour")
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
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Each input gets weight 1f, so the two name fields split the row width equally.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                GarneraInput(
                    value = state.firstName,
                    onValueChange = viewModel::onFirstNameChange,
                    label = "Prenom",
                    error = state.firstNameError,
                    hasError = state.firstNameError != null,
                    modifier = Modifier.weight(1f),
                )
                GarneraInput(
                    value = state.lastName,
                    onValueChange = viewModel::onLastNameChange,
                    label = "Nom",
                    error = state.lastNameError,
                    hasError = state.lastNameError != null,
                    modifier = Modifier.weight(1f),
                )
            }
            // The keyboard type only selects the on-screen keyboard layout; it does not reject
            // input. Any format problem reaches the screen through state.emailError.
            GarneraInput(
                value = state.email,
                onValueChange = viewModel::onEmailChange,
                label = "Email",
                error = state.emailError,
                hasError = state.emailError != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            )
            // The label only tells the user which formats are accepted. The screen does no check
            // itself and shows whatever state.phoneError holds.
            GarneraInput(
                value = state.phone,
                onValueChange = viewModel::onPhoneChange,
                label = "Telephone (+33 ou 06/07...)",
                error = state.phoneError,
                hasError = state.phoneError != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
            // The transformation only changes how the text is drawn. state.password always holds
            // the plain text.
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
                        Icon(
                            if (passwordVisible) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                            contentDescription = null,
                        )
                    }
                },
            )

            // Indicateurs groupes
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(GarneraColors.card, RoundedCornerShape(8.dp))
                    .padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The 12-character threshold here must stay equal to the one in the button's
                // enabled condition, or the checklist and the button will disagree.
                PasswordCheck("12+ caracteres", pwd.length >= 12)
                PasswordCheck("1 majuscule", pwdHasMaj)
                PasswordCheck("1 minuscule", pwdHasLower)
                PasswordCheck("1 chiffre", pwdHasNum)
                PasswordCheck("1 special", pwdHasSpec)
            }

            // The code is sent to the view model as typed, and any rejection comes back through
            // state.invitationError.
            GarneraInput(
                value = state.invitationCode,
                onValueChange = viewModel::onInvitationCodeChange,
                label = "Code d'invitation (ex: GARNERA-FAMILY-2026)",
                error = state.invitationError,
                hasError = state.invitationError != null,
            )

            Text("Je m'inscris en tant que :", color = GarneraColors.textSecondary, fontSize = 14.sp)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both tags compare against the single state.role value, so at most one is
                // selected. If role is neither value, neither tag is highlighted.
                GarneraTag(
                    text = "Client",
                    selected = state.role == UserRole.CLIENT,
                    onClick = { viewModel.onRoleChange(UserRole.CLIENT) },
                )
                GarneraTag(
                    text = "Prestataire",
                    selected = state.role == UserRole.PRESTATAIRE,
                    onClick = { viewModel.onRoleChange(UserRole.PRESTATAIRE) },
                )
            }

            // The banner is composed only while state.error is non-null, so clearing the error in
            // the view model removes it.
            state.error?.let { GarneraErrorBanner(message = it) }

            // The button is enabled only when all five checklist rules pass. For example,
            // "Abcdefghij1!" has 12 characters with an upper, a lower, a digit and "!", so it
            // enables the button. Dropping one letter leaves 11 characters and disables it.
            GarneraButton(
                text = "Creer le compte",
                onClick = { viewModel.signup() },
                modifier = Modifier.fillMaxWidth(),
                enabled = pwd.length >= 12 && pwdHasMaj && pwdHasLower && pwdHasNum && pwdHasSpec,
                isLoading = state.isLoading,
            )
            // This adds 8.dp of bottom space on top of the column's 12.dp spacing, so the button
            // does not sit flush against the end of the scroll area.
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Shows one checklist row. The check icon is always drawn and only its colour changes: success
 * colour when passed, disabled colour otherwise, applied to both the icon and the label.
 */
@Composable
private fun PasswordCheck(label: String, passed: Boolean) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Icon(Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(16.dp),
            tint = if (passed) GarneraColors.success else GarneraColors.textDisabled)
        Text(
            label,
            fontSize = 13.sp,
            color = if (passed) GarneraColors.success else GarneraColors.textDisabled,
        )
    }
}
