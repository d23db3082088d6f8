/*
 * Exposes the settings screen as a destination, mapping each action to a stack pop, a push of a
 * named route, or, for logout, the caller's callback plus a reset to onboarding.
 */
package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.garnera.ui.features.profile.SettingsScreen

internal class SettingsRoute(
    private val navController: NavHostController,
    private val onLoggedOut: () -> Unit,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Each lambda is remembered against its keys; the logout one also keys on onLoggedOut, so
        // a new callback from the caller replaces the old one.
        SettingsScreen(
            onBack = remember(navController) { { navController.popBackStack() } },
            onLoggedOut = remember(onLoggedOut, navController) {
                {
                    // The caller's callback runs first, before any navigation happens.
                    onLoggedOut()
                    navController.navigate("onboarding_welcome") {
                        // Popping up to "main" inclusively removes main and every entry above it,
                        // so back from onboarding cannot return to them.
                        popUpTo("main") { inclusive = true }
                    }
                }
            },
            onGererConsentements = remember(navController) { { navController.navigate("manage_consents") } },
            onGestionPrestations = remember(navController) { { navController.navigate("gestion_prestations") } },
            onChangeEmail = remember(navController) { { navController.navigate("change_email") } },
            onChangePassword = remember(navController) { { navController.navigate("change_password") } },
            onMentionsLegales = remember(navController) { { navController.navigate("mentions_legales") } },
            onCguClick = remember(navController) { { navController.navigate("cgu") } },
            onPrivacyClick = remember(navController) { { navController.navigate("privacy") } },
        )
    }
}
