package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.buddies.BuddyScreen

/**
 * Contenu de la destination des binômes ; le retour dépile la pile de navigation.
 */
internal class BuddiesRoute(private val navController: NavHostController) {
    /**
     * onBack delegates to popBackStack, so returning shows the destination below this one on the
     * stack.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) { BuddyScreen(onBack = { navController.popBackStack() }) }
}
