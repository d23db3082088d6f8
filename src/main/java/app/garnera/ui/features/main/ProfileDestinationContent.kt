/*
 * Adapts the profile screen to the invoke(scope, entry) shape of a navigation destination. It
 * holds five caller-supplied callbacks for settings, profile editing, analytics, buddies and
 * logout, and passes them to the screen.
 */
package app.garnera.ui.features.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import app.garnera.ui.features.profile.ProfileScreen

/** Profile tab content. */
class ProfileDestinationContent(
    private val onOpenSettings: () -> Unit,
    private val onOpenEditProfile: () -> Unit,
    private val onOpenAnalytics: () -> Unit,
    private val onOpenBuddies: () -> Unit,
    private val onLoggedOut: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Named arguments bind each same-typed callback to its parameter by name, so argument
        // order cannot cross-wire them.
        ProfileScreen(
            onOpenSettings = onOpenSettings,
            onOpenEditProfile = onOpenEditProfile,
            onOpenAnalytics = onOpenAnalytics,
            onOpenBuddies = onOpenBuddies,
            onLoggedOut = onLoggedOut
        )
    }
}
