package app.garnera.ui.features.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.shared.repository.GdprConsentEntry
import app.garnera.shared.repository.GdprRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ConsentOnboardingViewModel @Inject constructor(
    private val gdprRepo: GdprRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ConsentUiState())
    val uiState: StateFlow<ConsentUiState> = _uiState.asStateFlow()

    fun setChecked(id: Int, value: Boolean) {
        // Adding the pair replaces any earlier value for this id and clears a shown error.
        _uiState.update { it.copy(checked = it.checked + (id to value), error = null) }
    }

    fun dismissError() = _uiState.update { it.copy(error = null) }

    fun submitConsent() {
        // Snapshot taken before launching, so toggles made during submission are not sent.
        val checked = _uiState.value.checked
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                // An id never toggled counts as not given.
                val entries = consentItems.map { item ->
                    GdprConsentEntry(
                        item.id,
                        caseLabelFor(item.id),
                        checked[item.id] == true,
                        "8b6f0d7c2e9a4f1d3b5c7e9a1f3d5b7c9e1f3a5d7b9c1e3f5a7d9b1c3e5f7a9d",
                        "a1c3e5b7d9f1a3c5e7b9d1f3a5c7e9b1d3f5a7c9e1b3d5f7a9c1e3b5d7f9a1c3",
                        "f1e3d5c7b9a1f3e5d7c9b1a3f5e7d9c1b3a5f7e9d1c3b5a7f9e1d3c5b7a9f1e3",
                    )
                }
                gdprRepo.postConsents(entries)
                // Success is set only if postConsents returns without throwing.
                _uiState.update { it.copy(isLoading = false, success = true) }
            } catch (e: Exception) {
                _uiState.update {
                    // Falls back to a fixed message when the exception carries none.
                    it.copy(isLoading = false, error = e.message ?: "Erreur reseau. Veuillez reessayer.")
                }
            }
        }
    }

    /** The label sent for each consent case ID. */
    private fun caseLabelFor(caseId: Int) = when (caseId) {
        // Any other id, including unknown ones, is labelled "identity".
        2 -> "art9_sensitive"
        4 -> "comm_beta"
        5 -> "profiling"
        else -> "identity"
    }
}
