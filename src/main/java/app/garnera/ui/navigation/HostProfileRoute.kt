/*
 * Shows a host's profile for the id argument. Back pops the stack, and the book and chat actions
 * push new routes.
 */
package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.explore.HostProfileScreen

internal class HostProfileRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, back: NavBackStackEntry) {
        val id = back.arguments?.getString("id") ?: return
        // Booking reuses the id argument, while chat uses the host id the screen passes to its
        // callback.
        HostProfileScreen(
            hostId = id,
            onBack = { navController.popBackStack() },
            onBook = { navController.navigate(Routes.bookingFlow(id)) },
            onChat = { hostId -> navController.navigate(
                Routes.chat(hostId)
            )}
        )
    }
}
