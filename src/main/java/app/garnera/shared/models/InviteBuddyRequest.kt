/*
 * Serializable buddy invitation: email and id are both optional, and of the notification flags
 * only session start defaults off.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class InviteBuddyRequest(
    val buddyEmail: String? = null,
    val buddyId: String? = null,
    val notifyOnSOS: Boolean = true,
    val notifyOnMissedCheckout: Boolean = true,
    val notifyOnSessionStart: Boolean = false
)
