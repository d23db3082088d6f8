/*
 * Serializable tip payload: an integer amount, plus a message that is null when omitted.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class TipRequest(
    val amount: Int,
    val message: String? = null
)
