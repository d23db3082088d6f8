package app.garnera.ui.features.reviews

/**
 * A fresh form starts at rating 5 with recommendation enabled.
 */
data class ReviewUiState(
    val rating: Int = 5,
    val body: String = "",
    /** Exposé en UI, absent de [CreateReviewRequest]. */
    val recommend: Boolean = true,
    val isSubmitting: Boolean = false,
    val submitted: Boolean = false,
    val error: String? = null,
)
