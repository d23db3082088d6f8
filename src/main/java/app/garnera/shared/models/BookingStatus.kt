/*
 * Serializable enum naming eight booking states, among them pending, accepted, expired and
 * disputed.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
enum class BookingStatus {
    PENDING,
    ACCEPTED,
    DECLINED,
    CANCELLED,
    EXPIRED,
    IN_PROGRESS,
    COMPLETED,
    DISPUTED,
}
