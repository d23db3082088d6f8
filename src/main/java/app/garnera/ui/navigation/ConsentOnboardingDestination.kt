package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.auth.ConsentOnboardingScreen

/**
 * Destination handler for consent and onboarding screen composables.
 *
 * This class holds explicit navigation logic for the consent route.
 *
 * `ConsentOnboardingScreen` is rendered when the corresponding route is active.
 */
internal class ConsentOnboardingDestination(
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
        // Profile setup is pushed without popping, so consent stays underneath it. The stack is
        // cleared only once profile setup completes and navigates to "main".
        ConsentOnboardingScreen(
            onComplete = { navController.navigate("onboarding_profile") },
        )
    }
}
