/*
 * Holds the editable state of one booking's consent form and keeps it in step with
 * ConsentRepository. load fetches the form and fills the editable activities, limits and safe word
 * from it, the setters change only local state, save sends those edits without signing, and sign
 * sends host and guest flags. All methods write one MutableStateFlow through update. The three
 * repository calls run in viewModelScope and report failure as the exception message in error.
 */
package app.garnera.ui.features.consent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.shared.models.SignConsentRequest
import app.garnera.shared.models.UpdateConsentRequest
import app.garnera.shared.repository.ConsentRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ConsentViewModel @Inject constructor(
    private val repo: ConsentRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ConsentUiState())
    val uiState: StateFlow<ConsentUiState> = _uiState.asStateFlow()

    /**
     * On success error is not cleared, so a message from an earlier failure stays visible. notes
     * and finalCheck are not taken from the form and keep their current values.
     */
    fun load(bookingId: String): Job = viewModelScope.launch {
        _uiState.update { it.copy(isLoading = true) }
        try {
            val form = repo.get(bookingId)
            _uiState.update {
                it.copy(
                    isLoading = false,
                    form = form,
                    activities = form.activities.toSet(),
                    limits = form.limits.toSet(),
                    safeWord = form.safeWord,
                )
            }
        } catch (e: Exception) {
            _uiState.update { it.copy(isLoading = false, error = e.message) }
        }
    }

    // ── Field setters ─────────────────────────────────────────────────────────

    fun toggleActivity(item: String) = _uiState.update {
        // Copies the set so the previous state object is never mutated. For example, toggling "a"
        // on {"a","b"} gives {"b"}, and toggling it again gives {"a","b"}.
        val updated = it.activities.toMutableSet()
        if (item in updated) updated.remove(item) else updated.add(item)
        it.copy(activities = updated)
    }

    fun setNewLimit(v: String) = _uiState.update { it.copy(newLimit = v) }
    fun addLimit() = _uiState.update {
        // A blank draft such as "  " leaves the state unchanged. A draft of " rope " is added as
        // "rope", and the input field is then cleared.
        if (it.newLimit.isBlank()) it else it.copy(
            limits = it.limits + it.newLimit.trim(),
            newLimit = "",
        )
    }

    fun removeLimit(item: String) = _uiState.update { it.copy(limits = it.limits - item) }

    fun setSafeWord(v: String) = _uiState.update { it.copy(safeWord = v) }
    fun setNotes(v: String) = _uiState.update { it.copy(notes = v) }
    fun setFinalCheck(v: Boolean) = _uiState.update { it.copy(finalCheck = v) }

    // ── Save (without signing) ────────────────────────────────────────────────

    fun save(bookingId: String): Job = viewModelScope.launch {
        // The request is built from this snapshot, so edits made while the call is running are not
        // sent.
        val s = _uiState.value
        if (s.safeWord.isBlank()) {
            _uiState.update { it.copy(error = "Saisis un safe word avant d'enregistrer.") }
            return@launch
        }
        _uiState.update { it.copy(isSaving = true, error = null) }
        try {
            val form = repo.update(
                bookingId,
                UpdateConsentRequest(
                    activities = s.activities.toList(),
                    limits = s.limits.toList(),
                    safeWord = s.safeWord,
                    notes = s.notes.ifBlank { null },
                    finalCheck = s.finalCheck,
                ),
            )
            // Only form is replaced. The editable fields keep what the user typed.
            _uiState.update { it.copy(isSaving = false, form = form) }
        } catch (e: Exception) {
            _uiState.update { it.copy(isSaving = false, error = e.message) }
        }
    }

    // ── Sign ──────────────────────────────────────────────────────────────────

    fun sign(bookingId: String, asHost: Boolean, asGuest: Boolean): Job = viewModelScope.launch {
        val s = _uiState.value
        if (s.safeWord.isBlank()) {
            _uiState.update { it.copy(error = "Aucun safe word défini — saisis-en un avant de signer.") }
            return@launch
        }
        // Both checks run before any network call. Only the first one that fails sets its message.
        if (!s.finalCheck) {
            _uiState.update { it.copy(error = "Coche 'J'ai lu et compris' pour activer la signature.") }
            return@launch
        }
        _uiState.update { it.copy(isSaving = true, error = null) }
        try {
            // The request carries only the two role flags. Edits that have not been saved are not
            // sent with it.
            val form = repo.sign(bookingId, SignConsentRequest(host = asHost, guest = asGuest))
            _uiState.update { it.copy(isSaving = false, form = form) }
        } catch (e: Exception) {
            _uiState.update { it.copy(isSaving = false, error = e.message) }
        }
    }
}
