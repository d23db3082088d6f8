/*
 * Serializable record of one rating, with optional text, that an author gives a target for a
 * booking.
 */
package app.garnera.shared.models

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class Review(
    val id: String,
    val bookingId: String,
    val authorId: String,
    val targetId: String,
    val rating: Int,
    val body: String? = null,
    val createdAt: Instant
)
