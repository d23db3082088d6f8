/*
 * Loads provider analytics from AnalyticsRepository into a single StateFlow, once from init and
 * again on each load call. A failed load sets an error but keeps whatever analytics the state
 * already held.
 */
package app.garnera.ui.features.analytics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.shared.repository.AnalyticsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Statistiques prestataire (GET /prestataires/me/analytics). The screen never calls load, so the
 * first load starts here.
 */
@HiltViewModel
class AnalyticsViewModel @Inject constructor(
    private val repo: AnalyticsRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(AnalyticsUiState())
    val uiState: StateFlow<AnalyticsUiState> = _uiState.asStateFlow()

    init { load() }

    fun load() {
        viewModelScope.launch {
            // Clearing the error here hides the old banner during a retry while the request is in
            // flight.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                // No completed session yet leaves analytics null: the screen shows its empty state.
                val a = repo.providerAnalytics().takeIf { it.sessions.completed > 0 }
                _uiState.update { it.copy(isLoading = false, analytics = a) }
            } catch (e: Exception) {
                // Falls back to a fixed message when the exception carries none, so error is never
                // null after a failure.
                _uiState.update { it.copy(isLoading = false, error = e.message ?: "Statistiques indisponibles") }
            }
        }
    }
}
