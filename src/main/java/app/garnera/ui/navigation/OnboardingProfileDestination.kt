package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.onboarding.OnboardingProfileScreen

/**
 * Destination handler for onboarding profile setup composables.
 *
 * This class holds explicit navigation logic for the onboarding profile route.
 *
 * `OnboardingProfileScreen` is rendered when the corresponding route is active.
 */
internal class OnboardingProfileDestination(
    private val onAuthenticated: () -> Unit,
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
        // As with login, `onAuthenticated` runs before navigating so auth state is set before
        // "main" composes.
        OnboardingProfileScreen(
            onComplete = {
                onAuthenticated()
                navController.navigate("main") {
                    // Unlike login, which pops up to "splash" by route, this pops by destination
                    // id. `inclusive` also removes the matched entry, so the onboarding screens
                    // are not reachable with back.
                    popUpTo(0) { inclusive = true }
                }
            },
        )
    }
}
