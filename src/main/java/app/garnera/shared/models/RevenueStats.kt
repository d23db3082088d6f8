package app.garnera.shared.models

import kotlinx.serialization.Serializable

/**
 * Revenue in cents; decodes as 0 when absent.
 */
@Serializable
data class RevenueStats(
    val totalCents: Int = 0
)
