/*
 * Adapts the bookings screen to the invoke(scope, entry) shape of a navigation destination,
 * passing the screen the booking-opening callback fixed at construction.
 */
package app.garnera.ui.features.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import app.garnera.ui.features.bookings.BookingsScreen

/** Bookings tab content. */
class BookingsDestinationContent(private val onOpenBooking: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        BookingsScreen(onOpenBooking = onOpenBooking)
    }
}
