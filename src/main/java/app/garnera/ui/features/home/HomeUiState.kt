package app.garnera.ui.features.home

import app.garnera.shared.models.Booking
import app.garnera.shared.models.HostProfile
import app.garnera.shared.repository.ActivityItem

/**
 * Defaults describe an empty, idle screen shown before load() finishes.
 */
data class HomeUiState(
    val isLoading: Boolean = false,
    val upcoming: List<Booking> = emptyList(),
    val recommended: List<HostProfile> = emptyList(),
    val unreadMessages: Int = 0,
    val todaySession: Booking? = null,
    val activityFeed: List<ActivityItem> = emptyList(),
    val error: String? = null,
)
