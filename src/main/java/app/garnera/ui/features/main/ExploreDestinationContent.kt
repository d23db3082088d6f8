/*
 * Adapts the explore screen to the invoke(scope, entry) shape of a navigation destination, passing
 * the screen the host-opening callback fixed at construction.
 */
package app.garnera.ui.features.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import app.garnera.ui.features.explore.ExploreScreen

/** Explore tab content. */
class ExploreDestinationContent(private val onOpenHost: (String) -> Unit) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ExploreScreen(onOpenHost = onOpenHost)
    }
}
