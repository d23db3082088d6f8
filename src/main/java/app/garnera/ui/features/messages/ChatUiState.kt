package app.garnera.ui.features.messages

import app.garnera.shared.models.ChatMessage

/**
 * draftWarning is true while the draft looks like contact details (phone, email, social handle).
 */
data class ChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val isLoading: Boolean = false,
    val currentUserId: String = "",
    val counterpartyHandle: String = "",
    val draft: String = "",
    val draftWarning: Boolean = false,
    val isSending: Boolean = false,
    val error: String? = null,
)
