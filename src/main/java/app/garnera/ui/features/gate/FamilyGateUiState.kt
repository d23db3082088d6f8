/*
 * Screen state for the code gate: the typed code, an error text and whether the code was accepted.
 */
package app.garnera.ui.features.gate

data class FamilyGateUiState(
    val code: String = "",
    val error: String? = null,
    val validated: Boolean = false,
)
