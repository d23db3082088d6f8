/*
 * Loads a host profile by id and then that host's reviews, publishing both through one read-only
 * state flow for the UI. load sets the loading flag and clears any old error, fetches the host,
 * then starts a separate coroutine for reviews keyed by the host's userId. A failed host fetch
 * stores the exception message and never requests reviews. toggleBio flips only the bio expansion
 * flag.
 */
package app.garnera.ui.features.explore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import app.garnera.shared.repository.ProfileRepository
import app.garnera.shared.repository.ReviewRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HostProfileViewModel @Inject constructor(
    private val repo         : ProfileRepository,
    private val reviewRepo   : ReviewRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(HostProfileUiState())
    val uiState: StateFlow<HostProfileUiState> = _uiState.asStateFlow()

    fun load(id: String) {
        viewModelScope.launch {
            // Clearing the error here keeps a retry from showing the previous failure's message
            // while the new load runs.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val host = repo.hostById(id)
                _uiState.update { it.copy(host = host, isLoading = false) }
                // Reviews load in their own coroutine, so the host appears before reviews arrive
                // and a review failure cannot set the host error.
                loadReviews(host.userId)
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    private fun loadReviews(userId: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingReviews = true) }
            // A failed review lookup falls back to an empty list.
            val reviews = runCatching { reviewRepo.forHost(userId) }.getOrDefault(emptyList())
            _uiState.update { it.copy(reviews = reviews, isLoadingReviews = false) }
        }
    }

    fun toggleBio() = _uiState.update { it.copy(bioExpanded = !it.bioExpanded) }
}
