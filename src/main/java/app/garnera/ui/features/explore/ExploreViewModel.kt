package app.garnera.ui.features.explore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel

import app.garnera.shared.models.KinkRole
import app.garnera.shared.repository.ProfileRepository

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ExploreViewModel @Inject constructor(
    private val repo: ProfileRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ExploreUiState())
    val uiState: StateFlow<ExploreUiState> = _uiState.asStateFlow()

    private var loadJob: Job? = null

    fun load() {
        // Captured before launch, so the fetch uses the filter current at call time.
        val filter = _uiState.value.roleFilter
        // A new load cancels the one in flight, so an older filter's hosts never land last.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            // Any failure yields an empty list and its message, shown until dismissed; a cancelled
            // load ends there.
            val hosts = runCatching { repo.listHosts(kinkRole = filter) }
                .onFailure { e -> ensureActive(); _uiState.update { it.copy(error = e.message) } }
                .getOrDefault(emptyList())
            _uiState.update { it.copy(hosts = hosts, isLoading = false) }
        }
    }

    /**
     * Only stores the text; no reload is triggered.
     */
    fun setQuery(q: String) = _uiState.update { it.copy(query = q) }

    fun clearError() = _uiState.update { it.copy(error = null) }

    fun setFilter(role: KinkRole?) {
        // Must come before load(), which reads roleFilter from the current state.
        _uiState.update { it.copy(roleFilter = role) }
        load()
    }
}
