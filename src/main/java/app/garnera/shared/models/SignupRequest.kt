package app.garnera.shared.models

import kotlinx.serialization.Serializable

/**
 * Registration form, sent to POST /auth/register. The invitation code is omitted when null.
 */
@Serializable
data class SignupRequest(
    val email: String,
    val password: String,
    val firstName: String,
    val lastName: String,
    val phone: String,
    val role: UserRole,
    val invitationCode: String? = null
)
