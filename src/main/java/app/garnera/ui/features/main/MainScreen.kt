package app.garnera.ui.features.main

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.garnera.ui.designsystem.GarneraColors

/** Signed-in home: five tabs in an inner NavHost, with the bottom navigation bar. */
@Composable
fun MainScreen(
    onBookingClick: (String) -> Unit,
    onHostClick: (String) -> Unit,
    onChatClick: (String) -> Unit,
    onSettingsClick: () -> Unit,
    onEditProfileClick: () -> Unit,
    onAnalyticsClick: () -> Unit,
    onBuddiesClick: () -> Unit,
    onLogout: () -> Unit,
    onConsentsClick: () -> Unit,
) {
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    Scaffold(
        containerColor = GarneraColors.background,
        bottomBar = {
            NavigationBar(containerColor = GarneraColors.surface) {
                NavigationBarContent(mainTabs, backStackEntry?.destination?.route, navController)(this)
            }
        },
    ) { padding ->
        NavHost(navController, startDestination = mainTabs.first().route, modifier = Modifier.padding(padding)) {
            composable("home") {
                HomeDestinationContent(onBookingClick, onHostClick, { navigateToTab(navController, mainTabs[1]) }, onConsentsClick) {
                    navigateToTab(navController, mainTabs[3])
                }(this, it)
            }
            composable("explore") { ExploreDestinationContent(onHostClick)(this, it) }
            composable("bookings") { BookingsDestinationContent(onBookingClick)(this, it) }
            composable("messages") { MessagesDestinationContent(onChatClick)(this, it) }
            composable("profile") {
                ProfileDestinationContent(onSettingsClick, onEditProfileClick, onAnalyticsClick, onBuddiesClick, onLogout)(this, it)
            }
        }
    }
}
