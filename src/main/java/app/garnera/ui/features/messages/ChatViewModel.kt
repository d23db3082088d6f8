/*
 * Drives a chat screen by keeping the current user, the counterparty handle, the message list and
 * the draft in one ChatUiState flow. load resolves the server conversation id as a side effect,
 * and idFor then routes message fetches, polling and sends to that id. Until that resolution
 * succeeds, they fall back to the route argument.
 */
package app.garnera.ui.features.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.shared.repository.MessageRepository
import app.garnera.shared.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Phone numbers, email addresses and messaging-app names: contact details stay inside the app. */
private val contactRegex = Regex(
    """[\w.+-]+@[\w-]+\.\w+|(\+33|0)\s*[1-9]([\s.-]*\d{2}){4}|\b(snap(chat)?|insta(gram)?|whats ?app|telegram|signal)\b""",
    RegexOption.IGNORE_CASE,
)

@HiltViewModel
class ChatViewModel @Inject constructor(
    private val repo: MessageRepository,
    private val profileRepo: ProfileRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(ChatUiState())
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    private var pollingJob: Job? = null

    /** Id of the conversation the server returned: a user id given as route argument maps to the 1:1 conversation. */
    private var resolvedId: String? = null
    // Returns the route argument until a conversationById call has succeeded.
    private fun idFor(conversationId: String) = resolvedId ?: conversationId

    fun load(conversationId: String) = viewModelScope.launch {
        _uiState.update { it.copy(isLoading = true) }
        // A failed profile fetch yields a null id rather than an error.
        val me = runCatching { profileRepo.me() }.getOrNull()
        val myId = me?.id
        val handle = resolveCounterpartyHandle(conversationId, myId)

        val msgs = runCatching {
            repo.messages(idFor(conversationId))
        }.getOrNull() ?: emptyList()

        _uiState.update {
            // If the profile fetch failed, the previously known user id is kept.
            it.copy(messages = msgs, isLoading = false, currentUserId = myId ?: it.currentUserId, counterpartyHandle = handle)
        }
    }

    private suspend fun resolveCounterpartyHandle(conversationId: String, myUserId: String?): String {
        // L'interlocuteur est pris parmi les participants de la conversation (hors soi-même).
        val conversation = runCatching { repo.conversationById(conversationId) }.getOrNull()
        // Stores the server's id so that later calls reach the 1:1 conversation even when the
        // route gave a user id.
        conversation?.let { resolvedId = it.id }
        // For example, participants ["me", "u2"] with myUserId "me" give "u2".
        val otherId = conversation?.participantIds
            ?.firstOrNull { it != myUserId && it.isNotBlank() }
            ?: conversationId   // dernier recours si les participants manquent
        val other = runCatching { profileRepo.hostById(otherId) }.getOrNull()
        // Uses displayName, falls back to pseudo, and uses the placeholder if the lookup fails.
        return if (other != null) "@${other.displayName ?: other.pseudo}" else "@interlocuteur"
    }

    fun startPolling(conversationId: String) {
        // Cancels any earlier loop so that at most one poller runs.
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            while (true) {
                // Waits before the first fetch, so the list shown at first comes from load.
                delay(5_000)
                // Fetch errors are swallowed, so one failed refresh leaves the list unchanged and
                // the loop goes on.
                runCatching {
                    val msgs = repo.messages(idFor(conversationId))
                    _uiState.update { it.copy(messages = msgs) }
                }
            }
        }
    }

    fun stopPolling() { pollingJob?.cancel(); pollingJob = null }

    fun setDraft(text: String) {
        // Only sets a warning flag; send does not check it.
        val warning = contactRegex.containsMatchIn(text)
        _uiState.update { it.copy(draft = text, draftWarning = warning) }
    }

    fun send(conversationId: String) = viewModelScope.launch {
        val text = _uiState.value.draft.trim()
        // Whitespace-only drafts are dropped without a request.
        if (text.isEmpty()) return@launch
        _uiState.update { it.copy(isSending = true) }
        try {
            val msg = repo.send(idFor(conversationId), text)
            // Appends the server's message locally; the next poll replaces the whole list.
            _uiState.update { it.copy(messages = it.messages + msg, draft = "", isSending = false, draftWarning = false) }
        } catch (e: Exception) {
            // The draft is kept so the user can retry.
            _uiState.update { it.copy(isSending = false, error = e.message) }
        }
    }
}
