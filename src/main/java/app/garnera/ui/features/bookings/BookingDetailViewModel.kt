/*
 * Holds the state of one booking detail screen and runs its actions. load gathers the booking, its
 * consent form and the current user id into one state flow. Cancel, confirm, complete and check-in
 * each send the shown booking to the repository and swap in the booking it returns; check-in also
 * sets a session id for the screen to open. After each success, the stored active booking id and
 * missed check-ins are brought in line with the booking's status.
 */
package app.garnera.ui.features.bookings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.data.AppPrefs
import app.garnera.shared.models.Booking
import app.garnera.shared.models.BookingStatus
import app.garnera.shared.repository.BookingRepository
import app.garnera.shared.repository.ConsentRepository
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
class BookingDetailViewModel @Inject constructor(
    private val repo: BookingRepository,
    private val consentRepo: ConsentRepository,
    private val prefs: AppPrefs,
    private val profileRepo: ProfileRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(BookingDetailUiState())
    val uiState: StateFlow<BookingDetailUiState> = _uiState.asStateFlow()

    /** The booking of the running session, if any. */
    val activeBookingId: String? get() = prefs.activeBookingId

    fun load(id: String) = viewModelScope.launch {
        _uiState.update { it.copy(isLoading = true) }
        try {
            val booking = repo.byId(id)
            // A failed consent lookup becomes null instead of failing the whole load.
            val consent = runCatching { consentRepo.get(id) }.getOrNull()
            // True only when both flags are true: no form, or only the client's signature, gives
            // false.
            val signed = consent?.signedByClient == true && consent.signedByPrestataire
            // A failed profile lookup leaves the id empty; the chat then targets the provider.
            val me = runCatching { profileRepo.me().id }.getOrDefault("")
            _uiState.update {
                it.copy(booking = booking, consentForm = consent, consentSigned = signed, isLoading = false, currentUserId = me)
            }
            syncActiveBooking(booking)
        } catch (e: Exception) {
            // Only a failure in byId lands here, so the earlier booking stays shown with the error
            // message.
            _uiState.update { it.copy(isLoading = false, error = e.message) }
        }
    }

    fun cancel() = runAction { repo.cancel(it.id) }
    fun confirm() = runAction { repo.confirm(it.id) }
    fun complete() = runAction { repo.complete(it.id) }

    fun checkin() = viewModelScope.launch {
        // With no booking loaded yet, check-in does nothing.
        val current = _uiState.value.booking ?: return@launch
        _uiState.update { it.copy(actionInFlight = true) }
        try {
            val updated = repo.checkin(current.id)
            // navigateToSessionId is a one-shot event that stays set until onSessionNavigated
            // clears it.
            _uiState.update { it.copy(booking = updated, actionInFlight = false, navigateToSessionId = updated.id) }
            syncActiveBooking(updated)
        } catch (e: Exception) {
            _uiState.update { it.copy(actionInFlight = false, error = e.message) }
        }
    }

    fun onSessionNavigated() {
        _uiState.update { it.copy(navigateToSessionId = null) }
    }

    private fun runAction(block: suspend (Booking) -> Booking) = viewModelScope.launch {
        // Actions need a loaded booking; before load finishes they do nothing.
        val current = _uiState.value.booking ?: return@launch
        _uiState.update { it.copy(actionInFlight = true) }
        try {
            val updated = block(current)
            _uiState.update { it.copy(booking = updated, actionInFlight = false) }
            syncActiveBooking(updated)
        } catch (e: Exception) {
            _uiState.update { it.copy(actionInFlight = false, error = e.message) }
        }
    }

    // Keeps the stored active booking id in line with the booking's status.
    private fun syncActiveBooking(booking: Booking) {
        when (booking.status) {
            // Starting a session replaces whatever id was stored before.
            BookingStatus.IN_PROGRESS -> prefs.activeBookingId = booking.id
            BookingStatus.COMPLETED, BookingStatus.CANCELLED -> {
                // The id is cleared only if it names this booking, so ending another booking keeps
                // the running session; missed check-ins are reset for this booking in either case.
                if (prefs.activeBookingId == booking.id) prefs.activeBookingId = null
                prefs.resetMissedCheckins(booking.id)
            }
            else -> Unit
        }
    }
}
