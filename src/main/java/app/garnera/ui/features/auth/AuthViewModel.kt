/*
 * Drives both the login and sign-up forms from one AuthUiState. Field setters store input and
 * clear errors. login and signup validate a snapshot of the state locally and write every field
 * error at once; only when all pass and no request is running do they launch the repository call.
 * Success is signalled through loginSucceeded or signupSucceeded for the screen to react to.
 * Failures land in the shared error banner and, for sign-up, under the fields the server names.
 */
package app.garnera.ui.features.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.shared.api.ApiError
import app.garnera.shared.models.SignupRequest
import app.garnera.shared.models.UserRole
import app.garnera.shared.repository.AuthRepository
import app.garnera.shared.validators.AuthValidator
import app.garnera.shared.validators.PhoneValidator
import app.garnera.shared.validators.ValidationResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The message of an invalid result, null when valid. */
private fun ValidationResult.reason() = (this as? ValidationResult.Invalid)?.reason

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepo: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    // Editing a field clears its error and the global one.
    fun onFirstNameChange(v: String) = _uiState.update { it.copy(firstName = v, firstNameError = null, error = null) }
    fun onLastNameChange(v: String) = _uiState.update { it.copy(lastName = v, lastNameError = null, error = null) }
    fun onEmailChange(v: String) = _uiState.update { it.copy(email = v, emailError = null, error = null) }
    fun onPhoneChange(v: String) = _uiState.update { it.copy(phone = v, phoneError = null, error = null) }
    fun onPasswordChange(v: String) = _uiState.update { it.copy(password = v, passwordError = null, error = null) }
    /**
     * Invitation codes are stored uppercased as typed, so ab12 is kept and later sent as AB12.
     */
    fun onInvitationCodeChange(v: String) = _uiState.update { it.copy(invitationCode = v.uppercase(), invitationError = null, error = null) }
    /**
     * Changing role leaves every error untouched.
     */
    fun onRoleChange(v: UserRole) = _uiState.update { it.copy(role = v) }

    fun login() {
        val s = _uiState.value
        val emailErr = AuthValidator.validateEmail(s.email).reason()
        val pwdErr = AuthValidator.validatePassword(s.password).reason()
        // Errors are written before the early return so the user sees them. Passing fields get
        // null, which clears any earlier message.
        _uiState.update { it.copy(emailError = emailErr, passwordError = pwdErr, error = null) }
        // The isLoading check uses the snapshot, so a second tap during a running request only
        // refreshes the field errors.
        if (emailErr != null || pwdErr != null || s.isLoading) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // Validation saw the untrimmed email, while the request sends it trimmed.
                authRepo.login(s.email.trim(), s.password)
                _uiState.update { it.copy(isLoading = false, loginSucceeded = true) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.message ?: "Connexion impossible") }
            }
        }
    }

    fun signup() {
        val s = _uiState.value
        // Builds the next state from the snapshot with one error per field, so a single tap
        // reports every invalid field together.
        val errors = s.copy(
            firstNameError = if (s.firstName.isBlank()) "Prenom requis" else null,
            lastNameError = if (s.lastName.isBlank()) "Nom requis" else null,
            emailError = AuthValidator.validateEmail(s.email).reason(),
            phoneError = PhoneValidator.validateFR(s.phone).reason(),
            passwordError = AuthValidator.validatePassword(s.password).reason(),
            invitationError = if (s.invitationCode.isBlank()) "Code d'invitation requis" else null,
            error = null,
        )
        _uiState.value = errors
        if (s.isLoading || listOf(errors.firstNameError, errors.lastNameError, errors.emailError, errors.phoneError,
                errors.passwordError, errors.invitationError).any { it != null }) return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // The phone is sent in the form PhoneValidator.normalizeFR returns, or as typed
                // when that gives null. Names, email and code are trimmed; the password is not.
                authRepo.register(
                    SignupRequest(
                        email = s.email.trim(),
                        password = s.password,
                        firstName = s.firstName.trim(),
                        lastName = s.lastName.trim(),
                        phone = PhoneValidator.normalizeFR(s.phone) ?: s.phone,
                        role = s.role,
                        invitationCode = s.invitationCode.trim(),
                    )
                )
                // signupSucceeded stays true, because nothing in this class resets it.
                _uiState.update { it.copy(isLoading = false, signupSucceeded = true) }
            } catch (e: Exception) {
                // Field errors sent by the server go under their field; the message goes in the banner.
                val f = (e as? ApiError.Validation)?.fields.orEmpty()
                // Server field errors replace all six field errors. A field the server does not
                // name gets null, which wipes any earlier local message.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = e.message ?: "Inscription impossible",
                        firstNameError = f["firstName"],
                        lastNameError = f["lastName"],
                        emailError = f["email"],
                        phoneError = f["phone"],
                        passwordError = f["password"],
                        invitationError = f["invitationCode"],
                    )
                }
            }
        }
    }
}
