package app.garnera.ui.features.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.garnera.data.AppPrefs
import app.garnera.shared.repository.ConsentCaseLabels
import app.garnera.shared.repository.ConsentVersionHashes
import app.garnera.shared.repository.GdprConsentEntry
import app.garnera.shared.repository.GdprRepository
import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * app/garnera/ui/features/profile/ConsentManageViewModel.kt
 * Provides state and actions for Android `profile` screens.
 *
 * ViewModel des consentements et droits RGPD.
 *
 * Double persistance :
 *   1. [AppPrefs] : cache local immédiat (reflet instantané de l'interaction utilisateur)
 *   2. RGPD backend : synchronisation serveur lors de [toggle], avec rollback en cas d'échec.
 */
@HiltViewModel
class ConsentManageViewModel @Inject constructor(
    private val prefs: AppPrefs,
    private val gdprRepo: GdprRepository
) : ViewModel() {
    private val _uiState = MutableStateFlow(ConsentManageUiState())
    val uiState: StateFlow<ConsentManageUiState> = _uiState.asStateFlow()

    // L'item 5 reflète l'opt-in analytics local, les autres leur dernier choix local.
    init {
        _uiState.update { s ->
            s.copy(consents = s.consents.map {
                it.copy(enabled = if (it.id == 5) prefs.analyticsOptIn else prefs.consentGranted(it.id, it.enabled))
            })
        }
    }

    /**
     * Each call overwrites savingId, so with two toggles in flight the indicator shows only the
     * latest id, and whichever request finishes first clears it.
     */
    fun toggle(id: Int, value: Boolean) {
        // Valeur précédente avant l'optimistic update — sert au rollback en cas d'échec serveur.
        val previous = _uiState.value.consents.find { it.id == id }?.enabled

        // Optimistic update immédiat — l'UI ne sera pas bloquée par le réseau
        _uiState.update { s ->
            s.copy(
                consents = s.consents.map { if (it.id == id) it.copy(enabled = value) else it },
                savingId = id,
                error = null
            )
        }

        // Opt-in analytics (et les autres choix) appliqué immédiatement en local.
        if (id == 5) prefs.analyticsOptIn = value else prefs.setConsentGranted(id, value)

        viewModelScope.launch {
            // Ids 1 and 3 both fall through to the same "identity" label.
            val caseLabel = caseLabelFor(id)
            val entry = GdprConsentEntry(
                id,
                caseLabel,
                value,
                ConsentVersionHashes.CGU_V1_ALPHA,
                ConsentVersionHashes.PRIVACY_V1_ALPHA,
                ConsentVersionHashes.CONSENT_TEXT_DEFAULT
            )
            // Any exception from the post lands in onFailure; on success only savingId is cleared,
            // because the list already holds the new value.
            runCatching { gdprRepo.postConsentEntry(entry) }
                .onSuccess {
                    _uiState.update { s -> s.copy(savingId = null, error = null) }
                }
                .onFailure { e ->
                    // Leaving the screen cancels the save: no backend failure, nothing is rolled back.
                    ensureActive()
                    // Rollback optimiste : annule l'update immédiat ci-dessus si le backend échoue,
                    // afin que l'UI et les prefs locales ne divergent pas.
                    _uiState.update { s ->
                        s.copy(
                            consents = s.consents.map {
                                // previous is null when no item had this id; nothing is restored
                                // then, and the same check keeps the local prefs untouched below.
                                if (it.id == id && previous != null) it.copy(enabled = previous) else it
                            },
                            savingId = null,
                            error = "Impossible d'enregistrer la modification : ${e.message}"
                        )
                    }
                    if (previous != null) {
                        if (id == 5) prefs.analyticsOptIn = previous else prefs.setConsentGranted(id, previous)
                    }
                }
        }
    }

    fun dismissError() = _uiState.update { it.copy(error = null) }

    /** Mappe un id de consentement UI vers un label backend RGPD — label technique, distinct du titre affiché. */
    private fun caseLabelFor(id: Int): String = when (id) {
        2 -> ConsentCaseLabels.ART9_SENSITIVE
        4 -> ConsentCaseLabels.COMM_BETA
        5 -> ConsentCaseLabels.PROFILING
        else -> ConsentCaseLabels.IDENTITY
    }
}
