/*
 * Holds the booking flow's state: chosen host and service, current step, picked date and slot,
 * notes, and the loading, error and result flags.
 */
package app.garnera.ui.features.bookings

import app.garnera.shared.models.HostProfile
import app.garnera.shared.models.Service

/**
 * Defaults describe the state before data arrives: loading is true, host and service are null,
 * date fields are 0, and the slot starts at 19:00.
 */
data class BookingFlowUiState(
    val host: HostProfile? = null,
    val selectedService: Service? = null,
    val step: Int = 0,
    val selectedYear: Int = 0,
    val selectedMonth: Int = 0,
    val selectedDay: Int = 0,
    val selectedSlotHour: Int = 19,
    val selectedSlotMinute: Int = 0,
    val duration: Int = 60,
    val notes: String = "",
    val isLoading: Boolean = true,
    val isBooking: Boolean = false,
    val error: String? = null,
    val validationError: String? = null,
    val createdBookingId: String? = null,
    val showSuccessAnimation: Boolean = false,
)
