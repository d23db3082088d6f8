/*
 * Holds the email being edited and submits it as a profile update. setEmail records each keystroke
 * into a single StateFlow. submit trims and validates the address, then calls
 * ProfileRepository.updateProfile with only the email set. The screen observes uiState and sees
 * the request move through isLoading to either success or error.
 */
package app.garnera.ui.features.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.shared.repository.ProfileRepository
import app.garnera.shared.repository.UpdateProfileRequest
import app.garnera.shared.validators.AuthValidator
import app.garnera.shared.validators.ValidationResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class ChangeEmailUiState(
    val email: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
)

/** Changement d'email via PATCH /users/me. */
@HiltViewModel
class ChangeEmailViewModel @Inject constructor(
    private val profileRepo: ProfileRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChangeEmailUiState())
    val uiState: StateFlow<ChangeEmailUiState> = _uiState.asStateFlow()

    /**
     * Editing clears both the previous error and the success flag, so an old outcome never stays
     * beside a changed address.
     */
    fun setEmail(v: String) = _uiState.update { it.copy(email = v, error = null, success = false) }

    fun submit() = viewModelScope.launch {
        // Trimmed here so validation and the request both see the same value, while the untrimmed
        // text stays in the state.
        val email = _uiState.value.email.trim()
        val check = AuthValidator.validateEmail(email)
        if (check is ValidationResult.Invalid) {
            _uiState.update { it.copy(error = check.reason) }
            return@launch
        }
        _uiState.update { it.copy(isLoading = true, error = null) }
        try {
            profileRepo.updateProfile(UpdateProfileRequest(email = email))
            _uiState.update { it.copy(isLoading = false, success = true) }
        } catch (e: Exception) {
            _uiState.update { it.copy(isLoading = false, error = e.message) }
        }
    }
}
