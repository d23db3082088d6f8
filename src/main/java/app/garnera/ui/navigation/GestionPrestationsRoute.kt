package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.services.GestionPrestationsScreen

/**
 * Contenu de la destination de gestion des prestations ; le retour dépile la pile de navigation.
 */
internal class GestionPrestationsRoute(private val navController: NavHostController) {
    /**
     * Matches the composable destination content signature; onBack pops only the top entry,
     * returning to whichever destination opened this screen.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) { GestionPrestationsScreen(onBack = { navController.popBackStack() }) }
}
