package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.account.ChangeEmailScreen

/**
 * Contenu de la destination de changement d'e-mail ; le retour dépile la pile de navigation.
 */
internal class ChangeEmailRoute(private val navController: NavHostController) {
    /**
     * Back pops this entry only; earlier destinations stay on the stack and the previous one shows
     * again.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) { ChangeEmailScreen(onBack = { navController.popBackStack() }) }
}
