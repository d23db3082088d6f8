/*
 * Serializable chat message record tied to a conversation and a sender, with redaction and read
 * state.
 */
package app.garnera.shared.models

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Both timestamps serialize as ISO-8601 strings; a missing readAt decodes as null and a missing
 * wasRedacted as false.
 */
@Serializable
data class ChatMessage(
    val id: String,
    val conversationId: String,
    val senderId: String,
    val body: String,
    val wasRedacted: Boolean = false,
    @Serializable(with = InstantIso8601Serializer::class)
    val sentAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class)
    val readAt: Instant? = null,
)
