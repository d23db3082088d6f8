/*
 * Draws the bottom navigation bar and moves between tabs when one is tapped. The caller gives the
 * tab list, the current route and the NavHostController, and invoke draws the items inside the
 * bar's RowScope. A tap goes to navigateToTab, which changes the controller's back stack.
 */
package app.garnera.ui.features.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import app.garnera.ui.designsystem.GarneraColors

/** Bottom navigation bar items, one per tab, highlighting the current route. */
class NavigationBarContent(
    private val tabs: List<TabItem>,
    private val currentRoute: String?,
    private val navController: NavHostController
) {
    /**
     * Takes the RowScope as a parameter, so the caller can hand over the bar's receiver scope.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        scope.renderNavigationBar()
    }

    @Composable
    private fun RowScope.renderNavigationBar() {
        // Items appear in the same order as the tabs list.
        tabs.forEach { tab ->
            val selected = currentRoute == tab.route
            NavigationBarItem(
                selected = selected,
                onClick = { navigateToTab(navController, tab) },
                icon = { TabIconContent(tab = tab) },
                label = { TabLabelContent(tab = tab) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = GarneraColors.primary,
                    selectedTextColor = GarneraColors.primary,
                    indicatorColor = GarneraColors.primary.copy(alpha = 0.12f),
                    unselectedIconColor = GarneraColors.textSecondary,
                    unselectedTextColor = GarneraColors.textSecondary
                )
            )
        }
    }
}

/** Navigation callback for tab selection; keeps a single copy of each tab and restores its saved state. */
internal fun navigateToTab(navController: NavHostController, tab: TabItem) {
    navController.navigate(tab.route) {
        // Popping to the graph's start destination before each switch keeps the back stack from
        // growing with every tab tap, and saveState keeps the popped tabs' state for restoreState
        // below.
        popUpTo(navController.graph.startDestinationId) { saveState = true }
        // Tapping the tab that is already on top does not push a second copy of it.
        launchSingleTop = true
        restoreState = true
    }
}
