/*
 * Holds what a booking detail screen shows. A new instance starts loading, with no booking,
 * consent form, error or navigation target set.
 */
package app.garnera.ui.features.bookings

import app.garnera.shared.models.Booking
import app.garnera.shared.models.ConsentForm

data class BookingDetailUiState(
    val booking: Booking? = null,
    val consentForm: ConsentForm? = null,
    val consentSigned: Boolean = false,
    val isLoading: Boolean = true,
    val error: String? = null,
    val actionInFlight: Boolean = false,
    val navigateToSessionId: String? = null,
    val currentUserId: String = ""
)
