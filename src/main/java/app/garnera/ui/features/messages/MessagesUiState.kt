/*
 * Holds the messages screen's state in one immutable snapshot: conversations, the current user's
 * id, search query, loading flag, error and counterparty handles.
 */
package app.garnera.ui.features.messages

import app.garnera.shared.models.Conversation

data class MessagesUiState(
    val conversations: List<Conversation> = emptyList(),
    val currentUserId: String = "",
    val query: String = "",
    val isLoading: Boolean = false,
    val error: String? = null,
    /** Map counterpartyId → handle display ("@pseudo" ou fallback). */
    val counterpartyHandles: Map<String, String> = emptyMap()
)
