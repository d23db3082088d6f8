/*
 * Serializable record of one outgoing buddy link: its status, request and acceptance times, alert
 * choices, and the buddy.
 */
package app.garnera.shared.models

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Only acceptedAt has a default, so serialized input may omit it; every other field is required.
 */
@Serializable
data class OutgoingBuddy(
    val id: String,
    val status: BuddyStatus,
    val requestedAt: Instant,
    val acceptedAt: Instant? = null,
    val notifyOnSOS: Boolean,
    val notifyOnMissedCheckout: Boolean,
    val notifyOnSessionStart: Boolean,
    val buddy: BuddyUser,
)
