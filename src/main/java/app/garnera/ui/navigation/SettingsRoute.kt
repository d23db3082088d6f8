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
        // The remember blocks are keyed on this controller, so SettingsScreen receives the same
        // callback instances across recompositions.
        val nav = navController
        SettingsScreen(
            onBack = remember(nav) { { nav.popBackStack() } },
            onLoggedOut = remember(onLoggedOut, nav) {
                {
                    // The logout callback runs before navigation starts.
                    onLoggedOut()
                    nav.navigate("onboarding_welcome") {
                        // Pops "main" and every entry above it before showing the welcome screen,
                        // so back cannot return to signed-in screens.
                        popUpTo("main") { inclusive = true }
                    }
                }
            },
            onGererConsentements = remember(nav) { { nav.navigate("manage_consents") } },
            onGestionPrestations = remember(nav) { { nav.navigate("gestion_prestations") } },
            onChangeEmail = remember(nav) { { nav.navigate("change_email") } },
            onChangePassword = remember(nav) { { nav.navigate("change_password") } },
            onMentionsLegales = remember(nav) { { nav.navigate("mentions_legales") } },
            onCguClick = remember(nav) { { nav.navigate("cgu") } },
            onPrivacyClick = remember(nav) { { nav.navigate("privacy") } },
        )
    }
}
