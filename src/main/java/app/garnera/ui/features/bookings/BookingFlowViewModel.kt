/*
 * Runs a multi-step booking flow for one host, keeping every selection in a single immutable state
 * object that is replaced through copy on each change. load fetches the host and seeds the state
 * with its first service, today's date in the device time zone, and that service's duration. The
 * setters change the selections, and book validates them, sends a create request and then
 * publishes the new booking id. book does nothing until load has stored a host.
 */
package app.garnera.ui.features.bookings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import app.garnera.shared.models.CreateBookingRequest
import app.garnera.shared.models.Service
import app.garnera.shared.repository.BookingRepository
import app.garnera.shared.repository.ProfileRepository
import app.garnera.shared.validators.BookingValidator
import app.garnera.shared.validators.ValidationResult
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

@HiltViewModel
class BookingFlowViewModel @Inject constructor(
    private val profileRepo: ProfileRepository,
    private val bookingRepo: BookingRepository,
) : ViewModel() {

    /**
     * The only writable copy of the state; screens read it through uiState.
     */
    private val _uiState = MutableStateFlow(BookingFlowUiState())
    val uiState: StateFlow<BookingFlowUiState> = _uiState.asStateFlow()

    fun load(hostId: String): Job =
        viewModelScope.launch {
            // On failure the host is left as it was, and isLoading is cleared together with the
            // stored error message.
            _uiState.update { it.copy(isLoading = true) }
            try {
                val host = profileRepo.hostById(hostId)
                val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
                val firstService = host.services.firstOrNull()
                // If the host has no services, selectedService stays null and duration falls back
                // to 60.
                _uiState.update {
                    it.copy(
                        host = host,
                        isLoading = false,
                        selectedService = firstService,
                        selectedYear = now.year,
                        selectedMonth = now.monthNumber,
                        selectedDay = now.dayOfMonth,
                        duration = firstService?.duration ?: 60,
                    )
                }
            } catch (error: Exception) {
                _uiState.update { current -> current.copy(isLoading = false, error = error.message) }
            }
        }

    fun selectService(service: Service) {
        // Changing service always resets duration to that service's own duration.
        _uiState.update { it.copy(selectedService = service, duration = service.duration) }
    }

    fun setDay(year: Int, month: Int, day: Int) {
        // Values are not range-checked here; an impossible date such as month 2, day 30 only shows
        // up later, when computeInstant returns null.
        _uiState.update { it.copy(selectedYear = year, selectedMonth = month, selectedDay = day) }
    }

    fun setSlot(hour: Int, minute: Int) {
        _uiState.update { it.copy(selectedSlotHour = hour, selectedSlotMinute = minute) }
    }

    fun setNotes(v: String) {
        _uiState.update { it.copy(notes = v) }
    }

    /**
     * nextStep has no upper bound; prevStep clamps at zero, so calling it at step 0 leaves step at
     * 0.
     */
    fun nextStep() = _uiState.update { it.copy(step = it.step + 1) }
    fun prevStep() = _uiState.update { it.copy(step = (it.step - 1).coerceAtLeast(0)) }

    fun computeInstant(): Instant? {
        val state = _uiState.value
        return try {
            // The LocalDateTime constructor throws on out-of-range fields, so an impossible date
            // or slot becomes null instead of crashing book.
            LocalDateTime(
                state.selectedYear,
                state.selectedMonth,
                state.selectedDay,
                state.selectedSlotHour,
                state.selectedSlotMinute,
            ).toInstant(TimeZone.currentSystemDefault())
        } catch (e: Exception) {
            null
        }
    }

    fun book(): Job =
        viewModelScope.launch {
            val state = _uiState.value
            // Without a loaded host, book returns with no error or validation message set.
            val host = state.host ?: return@launch
            val service = state.selectedService ?: run {
                _uiState.update { it.copy(validationError = "Choisis un service") }
                return@launch
            }
            val startsAt = computeInstant() ?: run {
                _uiState.update { it.copy(validationError = "Choisis une date et un creneau") }
                return@launch
            }
            // The date check runs before isBooking is set, so a rejected time never shows a
            // loading state.
            val dateValidation = BookingValidator.validateDateTime(startsAt)
            if (!dateValidation.isValid) {
                // The reason is read from the Invalid result, which is the one kind that carries a
                // message.
                _uiState.update { it.copy(validationError = (dateValidation as ValidationResult.Invalid).reason) }
                return@launch
            }
            // Both error fields are cleared before the request so that old messages do not linger
            // during the call.
            _uiState.update { it.copy(isBooking = true, error = null, validationError = null) }
            try {
                // City falls back to "Paris" when the host has none; blank notes are sent as none.
                val request = CreateBookingRequest.legacy(
                    hostId = host.userId,
                    serviceId = service.id,
                    dateTime = startsAt,
                    duration = state.duration,
                    city = host.city ?: "Paris",
                ).copy(notes = state.notes.ifBlank { null })
                val booking = bookingRepo.create(request)
                _uiState.update { it.copy(isBooking = false, showSuccessAnimation = true) }
                // Keep the success state visible briefly before exposing the booking id
                delay(1500)
                // The booking id is published only after the pause, and showSuccessAnimation goes
                // back to false at the same moment.
                _uiState.update { it.copy(createdBookingId = booking.id, showSuccessAnimation = false) }
            } catch (error: Exception) {
                // isBooking is cleared on both success and failure, so the button cannot stay
                // stuck in its busy state.
                _uiState.update { it.copy(isBooking = false, error = error.message) }
            }
        }
}
