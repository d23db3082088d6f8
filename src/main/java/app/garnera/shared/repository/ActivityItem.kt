/*
 * Holds one serializable entry of the provider activity feed; the call-to-action label and target
 * are optional and default to null.
 */
package app.garnera.shared.repository

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class ActivityItem(
    val id: String,
    val type: ActivityType,
    val actorName: String,
    val timestamp: Instant,
    val ctaLabel: String? = null,
    val ctaTarget: String? = null,
)
