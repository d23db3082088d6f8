/*
 * Exposes the profile-editing screen as a navigation destination whose back action pops the
 * current back-stack entry.
 */
package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.garnera.ui.features.profile.EditProfileScreen

internal class EditProfileRoute(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Remembering the lambda keyed on the controller keeps one instance across recompositions.
        EditProfileScreen(
            onBack = remember(navController) { { navController.popBackStack() } },
        )
    }
}
