package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.account.ChangePasswordScreen

/**
 * Contenu de la destination de changement de mot de passe ; le retour dépile la pile de navigation.
 */
internal class ChangePasswordRoute(private val navController: NavHostController) {
    /**
     * Signature fits the destination content slot of the navigation graph; back navigation removes
     * just the current entry.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) { ChangePasswordScreen(onBack = { navController.popBackStack() }) }
}
