/*
 * Exposes the bookings screen state as a read-only StateFlow and changes it only through
 * copy-based updates launched on the view model's scope. load fetches the whole list, while setTab
 * and dismissError edit one field. Accept and reject first mark one booking in actionInFlight,
 * call the repository, then swap the returned booking into the list by id.
 */
package app.garnera.ui.features.bookings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.garnera.shared.models.Booking
import app.garnera.shared.repository.BookingRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class BookingsViewModel @Inject constructor(
    private val repo: BookingRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(BookingsUiState())
    val uiState: StateFlow<BookingsUiState> = _uiState.asStateFlow()

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            // A failure from list() keeps the bookings already shown and sets error; isLoading is
            // always reset.
            runCatching { repo.list() }
                .onSuccess { all -> _uiState.update { it.copy(bookings = all, isLoading = false, error = null) } }
                .onFailure { e -> _uiState.update { it.copy(isLoading = false, error = e.message ?: "Chargement impossible") } }
        }
    }

    fun setTab(tab: BookingsTab) {
        _uiState.update { it.copy(tab = tab) }
    }

    fun dismissError() = _uiState.update { it.copy(error = null) }

    /**
     * Setting actionInFlight to this id before the call lets the screen tell which booking is
     * pending, and both outcomes clear it again. Returns the launched Job.
     */
    fun acceptBooking(id: String) = viewModelScope.launch {
        _uiState.update { it.copy(actionInFlight = id) }
        try {
            val updated = repo.confirm(id)
            // Only the booking whose id matches is replaced with the repository's result, and if
            // no booking has that id the list stays the same.
            _uiState.update { state ->
                state.copy(
                    bookings = state.bookings.map { if (it.id == id) updated else it },
                    actionInFlight = null,
                )
            }
        } catch (e: Exception) {
            // Unlike load, this sets error to null when the exception has no message.
            _uiState.update { it.copy(error = e.message, actionInFlight = null) }
        }
    }

    /**
     * Works like acceptBooking, but goes through cancel in the repository.
     */
    fun rejectBooking(id: String) = viewModelScope.launch {
        _uiState.update { it.copy(actionInFlight = id) }
        try {
            val updated = repo.cancel(id)
            _uiState.update { state ->
                state.copy(
                    bookings = state.bookings.map { if (it.id == id) updated else it },
                    actionInFlight = null,
                )
            }
        } catch (e: Exception) {
            _uiState.update { it.copy(error = e.message, actionInFlight = null) }
        }
    }
}
