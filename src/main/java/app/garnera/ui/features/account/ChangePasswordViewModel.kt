/*
 * Collects the current and new passwords and submits them through AuthRepository.changePassword.
 * Only the new password is checked locally, with AuthValidator.validatePassword. A failed check
 * sets error without any network call, and a thrown exception's message becomes the error.
 */
package app.garnera.ui.features.account

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.shared.repository.AuthRepository
import app.garnera.shared.validators.AuthValidator
import app.garnera.shared.validators.ValidationResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

data class ChangePasswordUiState(
    val current: String = "",
    val new: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
)

/** Changement de mot de passe via POST /auth/change-password ; l'erreur du serveur est affichée telle quelle. */
@HiltViewModel
class ChangePasswordViewModel @Inject constructor(
    private val authRepo: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChangePasswordUiState())
    val uiState: StateFlow<ChangePasswordUiState> = _uiState.asStateFlow()

    /**
     * Any edit clears the last error and the success flag.
     */
    fun setCurrent(v: String) = _uiState.update { it.copy(current = v, error = null, success = false) }
    fun setNew(v: String) = _uiState.update { it.copy(new = v, error = null, success = false) }

    fun submit() = viewModelScope.launch {
        // Snapshot taken once, so the request sends exactly the values that were validated even if
        // the fields change while it runs.
        val s = _uiState.value
        val check = AuthValidator.validatePassword(s.new)
        if (check is ValidationResult.Invalid) {
            _uiState.update { it.copy(error = check.reason) }
            return@launch
        }
        _uiState.update { it.copy(isLoading = true, error = null) }
        try {
            authRepo.changePassword(s.current, s.new)
            // Replaces the whole state rather than copying it, which empties both password fields
            // and ends loading while raising success.
            _uiState.update { ChangePasswordUiState(success = true) }
        } catch (e: Exception) {
            _uiState.update { it.copy(isLoading = false, error = e.message) }
        }
    }
}
