/*
 * Adapts the home screen to the invoke(scope, entry) shape of a navigation destination, holding
 * five caller-supplied navigation callbacks and passing them to the screen.
 */
package app.garnera.ui.features.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import app.garnera.ui.features.home.HomeScreen

/** Home tab content. */
class HomeDestinationContent(
    private val onOpenBooking: (String) -> Unit,
    private val onOpenHost: (String) -> Unit,
    private val onExplore: () -> Unit,
    private val onConsents: () -> Unit,
    private val onMessages: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Arguments are positional, so their order must match HomeScreen's parameters; swapping
        // two same-typed callbacks would still compile but wire the wrong actions.
        HomeScreen(onOpenBooking, onOpenHost, onExplore, onConsents, onMessages)
    }
}
