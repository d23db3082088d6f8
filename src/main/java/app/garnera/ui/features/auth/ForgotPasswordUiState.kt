/*
 * Screen state for the password reset request, including a cooldown counter.
 */
package app.garnera.ui.features.auth

data class ForgotPasswordUiState(
    val email: String = "",
    val isSent: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val cooldown: Int = 0,
)
