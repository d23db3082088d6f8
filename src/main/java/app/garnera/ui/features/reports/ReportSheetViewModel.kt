/*
 * Holds the report sheet's state in one flow that the UI observes, and turns it into a report
 * request. selectCategory moves to the form and goBack returns to the category list, while the
 * setters each edit one field. submit checks the Pharos step, then motive length, then the
 * good-faith box, stopping with a message at the first failure. Only then does it send the request
 * on viewModelScope and report loading, success or an error in the same state.
 */
package app.garnera.ui.features.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.shared.api.ApiError
import app.garnera.shared.models.CreateReportRequest
import app.garnera.shared.repository.ReportRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@dagger.hilt.android.lifecycle.HiltViewModel
class ReportSheetViewModel @Inject constructor(
    private val repo: ReportRepository,
) : ViewModel() {
    private val _state = MutableStateFlow(ReportUiState())
    val state: StateFlow<ReportUiState> = _state.asStateFlow()

    fun selectCategory(meta: ReportCategoryMeta) {
        // Replaces any motive typed earlier with the category's template and clears a previous
        // error.
        _state.update { it.copy(selectedCategory = meta, motif = meta.defaultMotifTemplate, step = ReportStep.FORM, error = null) }
    }

    fun setMotif(text: String) { _state.update { it.copy(motif = text) } }
    fun setAnonymous(v: Boolean) { _state.update { it.copy(anonymous = v) } }
    fun setEmail(v: String) { _state.update { it.copy(notifierEmail = v) } }
    fun setGoodFaith(v: Boolean) { _state.update { it.copy(goodFaithChecked = v) } }
    fun dismissPharos() { _state.update { it.copy(showPharosDialog = false) } }

    /**
     * Keeps the selected category and the typed motive; only picking a category again resets the
     * motive.
     */
    fun goBack() { _state.update { it.copy(step = ReportStep.CATEGORY, error = null) } }

    fun submit(targetType: String, targetId: String, targetUserId: String? = null) {
        val state = _state.value
        val cat = state.selectedCategory ?: return

        // CRITICAL → show Pharos dialog first
        if (cat.severity == ReportSeverity.CRITICAL && !state.showPharosDialog) {
            // The first press on a CRITICAL category only opens the dialog. A second press while
            // it is shown goes on to validation, and after dismissPharos the next press opens it
            // again.
            _state.update { it.copy(showPharosDialog = true) }
            return
        }

        // Length limits apply to the trimmed text, so "Contenu : " counts as 9 characters and is
        // rejected.
        val motifText = state.motif.trim()
        if (motifText.length < 20) {
            _state.update { it.copy(error = "La description doit contenir au moins 20 caracteres.") }
            return
        }
        if (motifText.length > 5000) {
            _state.update { it.copy(error = "La description ne peut depasser 5000 caracteres.") }
            return
        }
        if (!state.goodFaithChecked) {
            _state.update { it.copy(error = "Vous devez declarer signaler de bonne foi.") }
            return
        }

        val url = buildContentUrl(targetType, targetId)

        // The request is built from the state snapshot read above, so edits made while it runs are
        // not sent.
        viewModelScope.launch {
            // Starting to send also closes the Pharos dialog.
            _state.update { it.copy(isLoading = true, error = null, showPharosDialog = false) }
            try {
                // The contact is null when anonymous or when the email is blank; goodFaithDeclared
                // is a literal true, resting on the check above.
                repo.submit(
                    CreateReportRequest(
                        reportedContentUrl = url,
                        reportedUserId = targetUserId,
                        motif = motifText,
                        legalBasis = cat.legalBasis,
                        notifierAnonymous = state.anonymous,
                        notifierContact = if (state.anonymous) null else state.notifierEmail.ifBlank { null },
                        goodFaithDeclared = true,
                    )
                )
                _state.update { it.copy(isLoading = false, success = true) }
            } catch (e: ApiError.RateLimited) {
                // Rate limiting is caught before the general branch so it gets its own message.
                _state.update { it.copy(isLoading = false, error = "Trop de signalements, reessayez dans 1h.") }
            } catch (e: Exception) {
                _state.update { it.copy(isLoading = false, error = "Erreur : ${e.message ?: "Signalement echoue"}") }
            }
        }
    }
}

/** Lien interne vers le contenu signale, e.g. "garnera://profile/42". */
private fun buildContentUrl(targetType: String, targetId: String): String = "garnera://$targetType/$targetId"
