package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.auth.SignupScreen

/**
 * Destination handler for signup screen composables.
 *
 * This class holds explicit navigation logic for the signup route.
 *
 * `SignupScreen` is rendered when the corresponding route is active.
 */
internal class SignupDestination(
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
        // Success pushes the consent route on top of signup, leaving signup on the stack. Going to
        // login pops rather than navigates, so the login entry that pushed signup is reused
        // instead of duplicated.
        SignupScreen(
            onSignupSuccess = { navController.navigate("onboarding_consent") },
            onNavigateToLogin = { navController.popBackStack() },
        )
    }
}
