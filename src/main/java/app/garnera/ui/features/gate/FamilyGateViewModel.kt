/*
 * Checks a typed family code against a fixed value and stores success in AppPrefs. onCodeChange
 * keeps the uppercased input and clears any error, then validate compares it and sets either
 * validated or an error message.
 */
package app.garnera.ui.features.gate

import androidx.lifecycle.ViewModel
import app.garnera.data.AppPrefs
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@dagger.hilt.android.lifecycle.HiltViewModel
class FamilyGateViewModel @Inject constructor(
    private val prefs: AppPrefs,
) : ViewModel() {
    /**
     * Starts as validated when AppPrefs already records success, so the gate is already passed on
     * later launches.
     */
    private val _uiState = MutableStateFlow(FamilyGateUiState(validated = prefs.familyCodeValidated))
    val uiState: StateFlow<FamilyGateUiState> = _uiState.asStateFlow()

    fun onCodeChange(value: String) {
        _uiState.update {
            it.copy(code = value.uppercase(), error = null)
        }
    }

    fun validate() {
        // Trimming is needed here because onCodeChange only uppercases: typed "abc " is stored as
        // "ABC " and compared as "ABC".
        val code = _uiState.value.code.trim().uppercase()
        // Code famille attendu, compare apres normalisation (trim + majuscules).
        val expected = "GARNERA-FAMILY-2026"
        if (code == expected) {
            prefs.familyCodeValidated = true
            _uiState.update { it.copy(validated = true) }
        } else {
            _uiState.update { it.copy(error = "Code invalide. Demande-le a ton contact.") }
        }
    }
}
