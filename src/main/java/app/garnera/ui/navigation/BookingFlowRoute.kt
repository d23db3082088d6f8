/*
 * Shows the booking flow for the hostId argument. Back pops the stack, and a completed booking
 * opens that booking's detail screen.
 */
package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.bookings.BookingFlowScreen

internal class BookingFlowRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, back: NavBackStackEntry) {
        // Without hostId, nothing renders.
        val hostId = back.arguments?.getString("hostId") ?: return
        BookingFlowScreen(
            hostId = hostId,
            onBack = { navController.popBackStack() },
            onBooked = { bookingId ->
                navController.navigate(Routes.bookingDetail(bookingId)) {
                    // Pops the entries above "main" first, so going back from the detail screen
                    // skips the finished flow.
                    popUpTo("main")
                }
            },
        )
    }
}
