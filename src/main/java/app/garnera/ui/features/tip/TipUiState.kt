package app.garnera.ui.features.tip

/**
 * État de l'écran pourboire. Amounts are in cents; the custom amount is typed in whole euros.
 */
data class TipUiState(
    val selectedPresetCents: Int? = null,
    val customAmountInput: String = "",
    val message: String = "",
    val error: String? = null,
    val isLoading: Boolean = false,
    val success: Boolean = false,
)
