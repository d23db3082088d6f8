package app.garnera.shared.models

import kotlinx.serialization.Serializable

/**
 * Aggregated customer rating metrics.
 */
@Serializable
data class RatingStats(
    /**
     * Average rating score.
     */
    val average: Double,

    /**
     * Number of ratings.
     */
    val count: Int,

    /**
     * Number of ratings counted as boundary-respecting.
     */
    val boundaryRespectCount: Int
)
