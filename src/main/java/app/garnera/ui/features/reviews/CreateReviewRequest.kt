package app.garnera.ui.features.reviews

import kotlinx.serialization.Serializable

/**
 * Serializable payload with only booking, rating and body; internal, sent by ReviewViewModel.
 */
@Serializable
internal data class CreateReviewRequest(
    val bookingId: String,
    val rating: Int,
    val body: String,
)
