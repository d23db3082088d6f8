/*
 * Serializable payload carrying the id of the SOS alert to cancel.
 */
package app.garnera.shared.repository

import kotlinx.serialization.Serializable

@Serializable
data class SOSCancelRequest(val alertId: String)
