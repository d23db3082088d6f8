package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.legal.PrivacyPolicyScreen

/**
 * Contenu de la destination de la politique de confidentialité ; le retour dépile la pile de navigation.
 */
internal class PrivacyRoute(private val navController: NavHostController) {
    /**
     * The back callback reads navController when pressed, so it pops whatever entry is on top at
     * that moment.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) { PrivacyPolicyScreen(onBack = { navController.popBackStack() }) }
}
