/*
 * Holds the immutable bookings screen state, which the view model replaces with changed copies.
 */
package app.garnera.ui.features.bookings

import app.garnera.shared.models.Booking

data class BookingsUiState(
    val tab: BookingsTab = BookingsTab.UPCOMING,
    val bookings: List<Booking> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val actionInFlight: String? = null,
)
