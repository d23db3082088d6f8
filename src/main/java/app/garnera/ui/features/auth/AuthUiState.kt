package app.garnera.ui.features.auth

import app.garnera.shared.models.UserRole

/**
 * Shared by login and sign-up; a null error means none shown.
 */
data class AuthUiState(
    val firstName: String = "",
    val lastName: String = "",
    val email: String = "",
    val phone: String = "",
    val password: String = "",
    val invitationCode: String = "",
    val role: UserRole = UserRole.CLIENT,
    val firstNameError: String? = null,
    val lastNameError: String? = null,
    val emailError: String? = null,
    val phoneError: String? = null,
    val passwordError: String? = null,
    val invitationError: String? = null,
    val error: String? = null,
    val isLoading: Boolean = false,
    val loginSucceeded: Boolean = false,
    val signupSucceeded: Boolean = false,
)
