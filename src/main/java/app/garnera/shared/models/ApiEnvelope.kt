/*
 * Serializable wrapper pairing a success flag, defaulting to true, with an optional payload or
 * error text.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class ApiEnvelope<T>(
    val success: Boolean = true,
    val data: T? = null,
    val error: String? = null,
)
