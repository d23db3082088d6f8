/*
 * Holds a buddy request received from another user, with its status and timestamps.
 */
package app.garnera.shared.models

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * acceptedAt defaults to null, so serialized input may leave it out.
 */
@Serializable
data class IncomingBuddy(
    val id: String,
    val status: BuddyStatus,
    val requestedAt: Instant,
    val acceptedAt: Instant? = null,
    val from: BuddyUser
)
