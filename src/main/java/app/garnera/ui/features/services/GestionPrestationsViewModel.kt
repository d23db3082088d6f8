/*
 * Holds the state of a screen that lists services and drafts a new one, exposed as a read-only
 * StateFlow. load fills the list from the repository, the setters and duration buttons edit the
 * draft fields, and addService turns the draft into a Service appended to the in-memory list.
 * Deleting and adding only change that in-memory list.
 */
package app.garnera.ui.features.services

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.shared.models.Service
import app.garnera.shared.repository.ServiceRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class GestionPrestationsViewModel @Inject constructor(
    private val repo: ServiceRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(GestionPrestationsUiState())
    val uiState: StateFlow<GestionPrestationsUiState> = _uiState.asStateFlow()

    fun load() = viewModelScope.launch {
        _uiState.update { it.copy(isLoading = true) }
        // If repo.list() throws, the list becomes empty rather than surfacing an error.
        val services = runCatching { repo.list() }.getOrDefault(emptyList())
        _uiState.update { it.copy(isLoading = false, services = services) }
    }

    fun setNewName(v: String) { _uiState.update { it.copy(newName = v) } }
    fun setNewDescription(v: String) { _uiState.update { it.copy(newDescription = v) } }
    fun incrementDuration() { _uiState.update { it.copy(newDuration = it.newDuration + 15) } }
    /**
     * Duration moves in 15-minute steps and never drops below 15; for example, 15 minus 15 stays
     * at 15.
     */
    fun decrementDuration() { _uiState.update { it.copy(newDuration = (it.newDuration - 15).coerceAtLeast(15)) } }
    fun setNewPriceEur(v: String) { _uiState.update { it.copy(newPriceEur = v) } }
    fun setNewCategory(v: String) { _uiState.update { it.copy(newCategory = v) } }

    fun deleteService(id: String) = viewModelScope.launch {
        // Removes the service from the local state only
        _uiState.update { it.copy(services = it.services.filter { s -> s.id != id }) }
    }

    fun addService() = viewModelScope.launch {
        val s = _uiState.value
        // Any price text that isn't a whole number, such as "12.5" or "", falls back to 50 euros,
        // and basePrice stores cents, so 50 becomes 5000.
        val priceEur = s.newPriceEur.toIntOrNull() ?: 50
        // Integer division truncates minutes: 90 gives 1 hour, and 45 gives 0, which is then
        // raised to 1.
        val newService = Service(
            id = "local_${System.currentTimeMillis()}",
            name = s.newName,
            description = s.newDescription,
            basePrice = priceEur * 100,
            // The form counts minutes; Service stores whole hours (duration gives minutes back).
            durationHours = (s.newDuration / 60).coerceAtLeast(1),
            categoryId = s.newCategory,
        )
        // Appends the service and resets the form in one update, restoring the duration to 60
        // minutes and the price text to "50".
        _uiState.update {
            it.copy(
                services = it.services + newService,
                newName = "",
                newDescription = "",
                newDuration = 60,
                newPriceEur = "50",
                newCategory = "",
            )
        }
    }
}
