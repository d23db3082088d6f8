/*
 * Shows the consent screen for the bookingId taken from the back-stack entry's arguments, with
 * back popping the stack.
 */
package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.consent.ConsentScreen

internal class ConsentRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, back: NavBackStackEntry) {
        // A missing bookingId makes the composable return early, so nothing is drawn.
        val bookingId = back.arguments?.getString("bookingId") ?: return
        ConsentScreen(
            bookingId = bookingId,
            onBack = { navController.popBackStack() },
        )
    }
}
