package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.tip.TipScreen

/**
 * Destination handler for tip screen composables.
 *
 * This class holds explicit navigation logic for the tip route.
 *
 * `TipScreen` is rendered when the corresponding route is active.
 *
 * The `bookingId` route argument is read from `backStackEntry`; when it is
 * missing, nothing is rendered.
 */
internal class TipDestination(
    private val navController: NavHostController,
) {
    /**
     * Renders the corresponding destination UI.
     *
     * @param animatedVisibilityScope Scope used for coordinating animation behavior
     * with this destination.
     * @param backStackEntry Current navigation back stack entry for this route.
     */
    @Composable
    @Suppress("UnusedParameter")
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing or null `bookingId` renders nothing. The screen stays blank with no error and
        // no automatic back navigation, because returning early from a composable just emits no
        // UI.
        val bookingId = backStackEntry.arguments?.getString("bookingId") ?: return
        // Back pops only this entry, so the user returns to whatever screen pushed the tip route.
        TipScreen(
            bookingId = bookingId,
            onNavigateBack = { navController.popBackStack() },
        )
    }
}
