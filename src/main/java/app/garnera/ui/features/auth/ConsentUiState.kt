/*
 * Screen state for consent onboarding, holding per-id checkbox choices, loading, error and
 * success.
 */
package app.garnera.ui.features.auth

data class ConsentUiState(
    val checked: Map<Int, Boolean> = emptyMap(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
)
