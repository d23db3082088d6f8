/*
 * Serializable holder splitting buddy entries into an outgoing list and an incoming list.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class BuddyList(
    val outgoing: List<OutgoingBuddy>,
    val incoming: List<IncomingBuddy>,
)
