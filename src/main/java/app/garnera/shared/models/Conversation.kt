package app.garnera.shared.models

import kotlinx.serialization.Serializable

/**
 * A conversation between users; lastMessage is the preview text, absent when empty.
 */
@Serializable
data class Conversation(
    val id: String,
    val participantIds: List<String> = emptyList(),
    val lastMessage: String? = null
)
