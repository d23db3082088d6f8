/*
 * Serializable login reply with a required access token; the refresh token and user default to
 * null when absent.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val accessToken: String,
    val refreshToken: String? = null,
    val user: User? = null
) {
    // Alias for accessToken
    val token: String get() = accessToken
}
