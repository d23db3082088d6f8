/*
 * Shows the in-session screen for the bookingId argument with an optional safe word, and pushes
 * SOS or consent screens for the same booking.
 */
package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.session.SessionEnCoursScreen

internal class SessionEnCoursRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, back: NavBackStackEntry) {
        val bookingId = back.arguments?.getString("bookingId") ?: return
        // Read from the savedStateHandle of the entry below this one; a missing entry, a missing
        // key or a blank string all yield null.
        val safeWord =
            navController.previousBackStackEntry
                ?.savedStateHandle
                ?.get<String>("safeWord")
                ?.takeIf { it.isNotBlank() }
        SessionEnCoursScreen(
            bookingId = bookingId,
            safeWord = safeWord,
            onBack = { navController.popBackStack() },
            onSOS = { navController.navigate(Routes.sos(bookingId)) },
            onConsent = { navController.navigate(Routes.consent(bookingId)) },
        )
    }
}
