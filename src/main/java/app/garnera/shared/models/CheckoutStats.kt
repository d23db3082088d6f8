/*
 * Holds checkin and checkout counts with an optional, nullable rate.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

/**
 * Because rate has a default, decoding succeeds when input omits it.
 */
@Serializable
data class CheckoutStats(
    val rate: Int? = null,
    val checkins: Int,
    val checkouts: Int,
)
