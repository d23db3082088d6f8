/*
 * Shows the main destination and turns each MainScreen callback into a navigation call on the
 * shared controller. Callbacks that take an id build their route through Routes, and the others
 * push fixed routes. Logout first runs the onLoggedOut callback supplied by the owner, then opens
 * the welcome onboarding route.
 */
package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.main.MainScreen

/**
 * onLoggedOut is called only from the logout callback, and always before any navigation happens.
 */
internal class RootNavigationMainContent(
    private val navController: NavHostController,
    private val onLoggedOut: () -> Unit,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        val onBookingClick: (String) -> Unit = { id -> navController.navigate(Routes.bookingDetail(id)) }
        val onHostClick: (String) -> Unit = { id -> navController.navigate(Routes.hostProfile(id)) }
        val onChatClick: (String) -> Unit = { id -> navController.navigate(Routes.chat(id)) }
        val onSettingsClick: () -> Unit = { navController.navigate(Routes.SETTINGS) }
        val onEditProfileClick: () -> Unit = { navController.navigate(Routes.EDIT_PROFILE) }
        val onAnalyticsClick: () -> Unit = { navController.navigate(Routes.ANALYTICS) }
        val onBuddiesClick: () -> Unit = { navController.navigate(Routes.BUDDIES) }
        val onLogout: () -> Unit = {
            onLoggedOut()
            navController.navigate(Routes.ONBOARDING_WELCOME) {
                // inclusive = true pops MAIN itself and every entry above it, so pressing back on
                // the welcome screen cannot return to MAIN.
                popUpTo(Routes.MAIN) { inclusive = true }
            }
        }
        MainScreen(
            onBookingClick = onBookingClick,
            onHostClick = onHostClick,
            onChatClick = onChatClick,
            onSettingsClick = onSettingsClick,
            onEditProfileClick = onEditProfileClick,
            onAnalyticsClick = onAnalyticsClick,
            onBuddiesClick = onBuddiesClick,
            onLogout = onLogout,
            onConsentsClick = { navController.navigate(Routes.MANAGE_CONSENTS) },
        )
    }
}
