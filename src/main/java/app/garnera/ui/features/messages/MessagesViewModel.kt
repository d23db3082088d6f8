/*
 * Loads the conversations and the current user's id into one state flow, then looks up each
 * counterparty's handle in its own coroutine and merges each result into the state as it arrives.
 * All writes go through update on one MutableStateFlow, so the parallel lookups don't overwrite
 * each other. Nothing appears until load is called, and failed calls fall back to empty values
 * without setting error.
 */
package app.garnera.ui.features.messages

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.garnera.shared.models.Conversation
import app.garnera.shared.repository.MessageRepository
import app.garnera.shared.repository.ProfileRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class MessagesViewModel @Inject constructor(
    private val repo: MessageRepository,
    private val profileRepo: ProfileRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(MessagesUiState())
    val uiState: StateFlow<MessagesUiState> = _uiState.asStateFlow()

    fun load(): Job = viewModelScope.launch {
        _uiState.update { it.copy(isLoading = true) }
        // If this call fails the id is empty, so the filter below drops only blank ids and every
        // participant counts as a counterparty.
        val myUserId = runCatching { profileRepo.me().id }.getOrNull().orEmpty()
        val convs = runCatching { repo.conversations() }.getOrElse { emptyList() }
        _uiState.update { it.copy(isLoading = false, conversations = convs, currentUserId = myUserId) }
        // Lazy resolve counterparty handles for display.
        resolveCounterpartyHandles(convs, myUserId)
    }

    fun setQuery(v: String) { _uiState.update { it.copy(query = v) } }

    /**
     * Pour chaque interlocuteur des conversations, récupère son pseudo via
     * [ProfileRepository.hostById] ("@interlocuteur" en cas d'échec).
     */
    private fun resolveCounterpartyHandles(conversations: List<Conversation>, myUserId: String) {
        conversations
            .flatMap { it.participantIds }
            .filter { it != myUserId && it.isNotBlank() }
            .distinct()
            .forEach { counterpartyId ->
                viewModelScope.launch {
                    val handle = runCatching {
                        val host = profileRepo.hostById(counterpartyId)
                        "@" + (host.displayName ?: host.pseudo)
                    }.getOrElse { "@interlocuteur" }

                    // Adding to the map inside update keeps entries written by lookups that
                    // finished in parallel.
                    _uiState.update {
                        it.copy(counterpartyHandles = it.counterpartyHandles + (counterpartyId to handle))
                    }
                }
            }
    }
}
