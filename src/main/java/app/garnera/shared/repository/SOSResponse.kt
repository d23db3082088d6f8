/*
 * Result decoded from SOS calls, where both fields default when absent.
 */
package app.garnera.shared.repository

import kotlinx.serialization.Serializable

@Serializable
data class SOSResponse(
    val ok: Boolean = false,
    val alertId: String? = null,
)
