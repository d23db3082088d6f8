/*
 * Serializable enum of four buddy states: pending, active, declined and removed.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
enum class BuddyStatus {
    PENDING,
    ACTIVE,
    DECLINED,
    REMOVED,
}
