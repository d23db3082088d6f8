package app.garnera.ui.features.reviews

import kotlinx.serialization.Serializable

/**
 * Serializable payload with only booking, rating and body; private, so usable only within this
 * file.
 */
@Serializable
private data class CreateReviewRequest(
    val bookingId: String,
    val rating: Int,
    val body: String,
)
