package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.auth.LoginScreen

/**
 * Destination handler for login screen composables.
 *
 * This class holds explicit navigation logic for the login route.
 *
 * `LoginScreen` is rendered when the corresponding route is active.
 */
internal class LoginDestination(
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
        // `onAuthenticated` runs before `navigate`, so auth state is updated before "main"
        // composes. Popping up to the graph root (id 0) inclusively removes welcome, login and any
        // auth screens (splash is already gone), so back from main cannot return to login.
        LoginScreen(
            onLoginSuccess = {
                onAuthenticated()
                navController.navigate("main") { popUpTo(0) { inclusive = true } }
            },
            onNavigateToSignup = { navController.navigate("signup") },
            onNavigateToForgotPassword = { navController.navigate("forgot_password") },
        )
    }
}
