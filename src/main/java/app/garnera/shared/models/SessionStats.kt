/*
 * Serializable session counts, with an optional trend percentage that defaults to null when
 * omitted.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class SessionStats(
    val total: Int,
    val completed: Int,
    val last30Days: Int,
    val prev30Days: Int,
    val trendPct: Int? = null
)
