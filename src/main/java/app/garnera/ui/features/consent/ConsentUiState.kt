/*
 * Holds one immutable snapshot of consent-form editing state: selections, text inputs, a final
 * check, and loading, saving and error flags.
 */
package app.garnera.ui.features.consent

import app.garnera.shared.models.ConsentForm

/**
 * The defaults describe the state before any form is set: no form, empty inputs, and isLoading
 * true.
 */
data class ConsentUiState(
    val form: ConsentForm? = null,
    val activities: Set<String> = emptySet(),
    val newLimit: String = "",
    val limits: Set<String> = emptySet(),
    val safeWord: String = "",
    val notes: String = "",
    val finalCheck: Boolean = false,
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val error: String? = null
)
