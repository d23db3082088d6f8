/*
 * Serializable payload carrying the booking id for an SOS check-in.
 */
package app.garnera.shared.repository

import kotlinx.serialization.Serializable

@Serializable
data class SOSCheckinRequest(val bookingId: String)
