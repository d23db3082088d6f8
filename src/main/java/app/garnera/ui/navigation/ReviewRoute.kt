/*
 * Exposes the review screen for one booking, whose id is read from the entry's arguments, with a
 * back action that pops the stack.
 */
package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.garnera.ui.features.reviews.ReviewScreen

internal class ReviewRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // If the arguments bundle or its "bookingId" string is missing, the composable returns
        // early and draws nothing for this entry.
        val bookingId = entry.arguments?.getString("bookingId") ?: return
        ReviewScreen(
            bookingId = bookingId,
            onBack = remember(navController) { { navController.popBackStack() } },
        )
    }
}
