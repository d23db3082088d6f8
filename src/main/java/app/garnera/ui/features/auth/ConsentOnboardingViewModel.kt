/*
 * Drives the consent onboarding screen by recording checkbox choices per consent id and submitting
 * them as GDPR consent entries. submitConsent sets loading, posts one entry per consent item
 * through the repository, then writes either success or an error message into uiState for the
 * screen to observe.
 */
package app.garnera.ui.features.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.shared.repository.ConsentCaseLabels
import app.garnera.shared.repository.ConsentVersionHashes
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
        // Adding a pair replaces any earlier value for the same id, and editing a choice also
        // clears any shown error.
        _uiState.update { it.copy(checked = it.checked + (id to value), error = null) }
    }

    fun dismissError() = _uiState.update { it.copy(error = null) }

    fun submitConsent() {
        // The map is read before launching, so toggles made after the tap do not change what is
        // sent.
        val checked = _uiState.value.checked
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                // An item missing from the map counts as declined, since only an explicit true is
                // sent as consent.
                val entries = consentItems.map { item ->
                    GdprConsentEntry(
                        item.id,
                        caseLabelFor(item.id),
                        checked[item.id] == true,
                        ConsentVersionHashes.CGU_V1_ALPHA,
                        ConsentVersionHashes.PRIVACY_V1_ALPHA,
                        ConsentVersionHashes.CONSENT_TEXT_DEFAULT,
                    )
                }
                gdprRepo.postConsents(entries)
                _uiState.update { it.copy(isLoading = false, success = true) }
            } catch (e: Exception) {
                _uiState.update {
                    // Falls back to a fixed French message when the exception carries no message.
                    it.copy(isLoading = false, error = e.message ?: "Erreur reseau. Veuillez reessayer.")
                }
            }
        }
    }

    /** The label sent for each consent case ID. */
    private fun caseLabelFor(caseId: Int) = when (caseId) {
        // Every id other than 2, 4 and 5 gets the identity label.
        2 -> ConsentCaseLabels.ART9_SENSITIVE
        4 -> ConsentCaseLabels.COMM_BETA
        5 -> ConsentCaseLabels.PROFILING
        else -> ConsentCaseLabels.IDENTITY
    }
}
