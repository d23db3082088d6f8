/*
 * Keeps the buddy list and the outcome of the latest action in one StateFlow. load fetches the
 * list, starting from init. invite, accept, decline and remove all go through act, which runs the
 * repository call and then reloads the list so the screen shows the server's state.
 */
package app.garnera.ui.features.buddies

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.shared.repository.BuddyRepository
import app.garnera.shared.validators.AuthValidator
import app.garnera.shared.validators.ValidationResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Buddies de securite : liste (envoyes + recus), invitation par e-mail, acceptation, refus,
 * retrait. Each action reloads the list on success.
 */
@HiltViewModel
class BuddyViewModel @Inject constructor(
    private val repo: BuddyRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(BuddyUiState())
    val uiState: StateFlow<BuddyUiState> = _uiState.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val list = repo.list()
                _uiState.update { it.copy(list = list, isLoading = false) }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.message ?: "Chargement impossible") }
            }
        }
    }

    fun invite(email: String) {
        // Validated as given but sent trimmed. An invalid address sets the error and clears any
        // success message without calling the repository.
        val check = AuthValidator.validateEmail(email)
        if (check is ValidationResult.Invalid) {
            _uiState.update { it.copy(error = check.reason, successMessage = null) }
            return
        }
        act("Invitation envoyee a ${email.trim()}") { repo.invite(email.trim()) }
    }

    fun accept(id: String) = act("Buddy accepte") { repo.accept(id) }
    fun decline(id: String) = act("Invitation refusee") { repo.decline(id) }
    fun remove(id: String) = act("Buddy retire") { repo.remove(id) }

    /**
     * Leaves the list and the in-flight flag as they are.
     */
    fun dismissMessages() { _uiState.update { it.copy(error = null, successMessage = null) } }

    private fun act(success: String, call: suspend () -> Unit) {
        viewModelScope.launch {
            // Uses actionInFlight rather than isLoading, so the screen keeps its list visible
            // instead of showing the skeleton.
            _uiState.update { it.copy(actionInFlight = true, error = null, successMessage = null) }
            try {
                call()
                // If the call returned normally but this reload throws, the catch shows the error
                // and no success message.
                val list = repo.list()
                _uiState.update { it.copy(list = list, actionInFlight = false, successMessage = success) }
            } catch (e: Exception) {
                _uiState.update { it.copy(actionInFlight = false, error = e.message ?: "Action impossible") }
            }
        }
    }
}
