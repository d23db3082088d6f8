package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.legal.MentionsLegalesScreen

/**
 * Contenu de la destination des mentions légales ; le retour dépile la pile de navigation.
 */
internal class MentionsLegalesRoute(private val navController: NavHostController) {
    /**
     * popBackStack returns false when nothing can be popped; that result is ignored, so onBack
     * then changes nothing.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) { MentionsLegalesScreen(onBack = { navController.popBackStack() }) }
}
