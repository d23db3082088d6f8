package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.auth.ForgotPasswordScreen

/**
 * Destination handler for forgot-password screen composables.
 *
 * This class holds explicit navigation logic for the forgot-password route.
 *
 * `ForgotPasswordScreen` is rendered when the corresponding route is active.
 */
internal class ForgotPasswordDestination(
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
        // This is the only exit passed to the screen. Back pops just this entry, returning to the
        // screen that pushed it, which is login in the shown flow.
        ForgotPasswordScreen(
            onNavigateBack = { navController.popBackStack() },
        )
    }
}
