/*
 * Serializable pair of Int counts; neither has a default, so decoding needs both.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class IncidentStats(
    val reportCount: Int,
    val sosTriggeredByClients: Int
)
