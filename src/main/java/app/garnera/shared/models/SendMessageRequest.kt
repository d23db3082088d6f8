/*
 * Serializable payload that carries only the text body of a message to send.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class SendMessageRequest(
    val body: String
)
