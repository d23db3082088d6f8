package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.analytics.AnalyticsScreen

/**
 * Contenu de la destination des statistiques ; le retour dépile la pile de navigation.
 */
internal class AnalyticsRoute(private val navController: NavHostController) {
    /**
     * Leaving via onBack pops one entry; if the stack cannot be popped, the call returns false
     * harmlessly.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) { AnalyticsScreen(onBack = { navController.popBackStack() }) }
}
