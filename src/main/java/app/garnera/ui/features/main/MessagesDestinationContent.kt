/*
 * Adapts the messages screen to the invoke(scope, entry) shape of a navigation destination,
 * passing the screen the chat-opening callback fixed at construction.
 */
package app.garnera.ui.features.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import app.garnera.ui.features.messages.MessagesScreen

/** Messages tab content. */
class MessagesDestinationContent(private val onOpenChat: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        MessagesScreen(onOpenChat = onOpenChat)
    }
}
