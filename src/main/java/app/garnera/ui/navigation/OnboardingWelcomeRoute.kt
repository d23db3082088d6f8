/*
 * Exposes the onboarding welcome screen as a destination that sends its two actions to the
 * "signup" and "login" routes on the shared NavHostController.
 */
package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.garnera.ui.features.onboarding.OnboardingWelcomeScreen

internal class OnboardingWelcomeRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // navigate pushes the new route on top of this entry, so going back from either route
        // returns here.
        OnboardingWelcomeScreen(
            onCreateAccount = remember(navController) { { navController.navigate("signup") } },
            onLogin = remember(navController) { { navController.navigate("login") } },
        )
    }
}
