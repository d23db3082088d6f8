/*
 * Serializable tip summary of two required integers, totalCents and count.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class TipStats(
    val totalCents: Int,
    val count: Int
)
