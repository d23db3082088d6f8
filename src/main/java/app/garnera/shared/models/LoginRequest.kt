/*
 * Serializable login credentials; email and password are both required, with no defaults.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val email: String,
    val password: String
)
