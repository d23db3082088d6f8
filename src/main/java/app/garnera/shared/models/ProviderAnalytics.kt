package app.garnera.shared.models

import kotlinx.serialization.Serializable

/**
 * Aggregated provider performance metrics.
 */
@Serializable
data class ProviderAnalytics(
    val sessions: SessionStats,
    val checkout: CheckoutStats,
    val revenue: RevenueStats,
    val tips: TipStats,
    val rating: RatingStats,
    val trustScore: Int,
    val incidents: IncidentStats
)
