/*
 * Shows the chat screen for the conversationId argument of the back-stack entry, with back popping
 * the navigation stack.
 */
package app.garnera.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import app.garnera.ui.features.messages.ChatScreen

internal class ChatRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, back: NavBackStackEntry) {
        // If the argument is absent, the route returns early and draws no screen.
        val conversationId = back.arguments?.getString("conversationId") ?: return
        ChatScreen(
            conversationId = conversationId,
            onBack = { navController.popBackStack() },
        )
    }
}
