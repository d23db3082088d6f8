/*
 * Serializable SOS trigger payload for one booking; every field except bookingId is optional and
 * defaults to null.
 */
package app.garnera.shared.repository

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class SOSTriggerRequest(
    val bookingId: String,
    val note: String? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val audioCapturedAt: Instant? = null,
    val audioLocalPath: String? = null,
)
