/*
 * Shows the SOS screen for the bookingId argument of the back-stack entry, with back popping the
 * navigation stack.
 */
package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.sos.SOSScreen

internal class SosRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, back: NavBackStackEntry) {
        // Without a bookingId argument, the route draws nothing and returns.
        val bookingId = back.arguments?.getString("bookingId") ?: return
        SOSScreen(
            bookingId = bookingId,
            onBack = { navController.popBackStack() },
        )
    }
}
