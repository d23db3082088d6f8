package app.garnera.ui.features.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

/** One bottom-bar tab: its route in MainScreen's inner NavHost, label and icon. */
data class TabItem(val route: String, val label: String, val icon: ImageVector)

internal val mainTabs = listOf(
    TabItem("home", "Accueil", Icons.Filled.Home),
    TabItem("explore", "Explorer", Icons.Filled.Explore),
    TabItem("bookings", "Sessions", Icons.Filled.Event),
    TabItem("messages", "Messages", Icons.AutoMirrored.Filled.Chat),
    TabItem("profile", "Profil", Icons.Filled.Person),
)

@Composable
internal fun TabIconContent(tab: TabItem) {
    // The label under the icon already names the tab.
    Icon(tab.icon, contentDescription = null)
}

@Composable
internal fun TabLabelContent(tab: TabItem) {
    Text(tab.label)
}
