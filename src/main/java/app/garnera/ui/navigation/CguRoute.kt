package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.legal.CguScreen

/**
 * Contenu de la destination des CGU ; le retour dépile la pile de navigation.
 */
internal class CguRoute(private val navController: NavHostController) {
    /**
     * Each back press pops exactly one entry from the controller passed in at construction.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) { CguScreen(onBack = { navController.popBackStack() }) }
}
