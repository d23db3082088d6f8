/*
 * Loads the home screen in one coroutine. Bookings, hosts and recent(5) activity are fetched one
 * after another, and each falls back to an empty list on failure. Upcoming bookings and today's
 * session are then derived from the bookings, and everything is published in one state update.
 */
package app.garnera.ui.features.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import app.garnera.shared.api.ApiError
import app.garnera.shared.models.BookingStatus
import app.garnera.shared.repository.ActivityFeedRepository
import app.garnera.shared.repository.BookingRepository
import app.garnera.shared.repository.ProfileRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import kotlinx.datetime.toLocalDateTime

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val bookingRepo: BookingRepository,
    private val profileRepo: ProfileRepository,
    private val activityRepo: ActivityFeedRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // An old error stays visible while loading; the final update replaces it with null
            // when no fetch failed.
            _uiState.update { it.copy(isLoading = true) }
            try {
                // Each source fails on its own: an error becomes an empty list rather than
                // aborting the other fetches, and its message shows in the banner.
                var failure: Throwable? = null
                // failure keeps the last error seen, so if bookings and hosts both fail, the hosts
                // message is shown; activity failures are not recorded and only leave the feed
                // empty.
                val bookings = runCatching { bookingRepo.list() }.onFailure { failure = it }.getOrDefault(emptyList())
                val hosts = runCatching { profileRepo.listHosts() }.onFailure { failure = it }.getOrDefault(emptyList())
                val activity = runCatching { activityRepo.recent(5) }.getOrDefault(emptyList())
                // Upcoming = bookings en attente ou confirmes.
                val upcoming = bookings
                    .filter { it.status == BookingStatus.PENDING || it.status == BookingStatus.ACCEPTED }
                    .take(3)
                // The banner's session: the first accepted or running one of today, in local time.
                val zone = TimeZone.currentSystemDefault()
                // Dates compare in the device zone, so a booking at 23:30 UTC counts as the next
                // day in a UTC+2 zone. minByOrNull picks the earliest instant and yields null when
                // none match.
                val todaySession = bookings
                    .filter { it.status == BookingStatus.ACCEPTED || it.status == BookingStatus.IN_PROGRESS }
                    .filter { it.dateTime.toLocalDateTime(zone).date == Clock.System.todayIn(zone) }
                    .minByOrNull { it.dateTime }
                // Upcoming keeps the repository's order, not date order: of five pending or
                // accepted bookings, the first three returned are shown. Recommended likewise
                // keeps the first six hosts.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        upcoming = upcoming,
                        todaySession = todaySession,
                        recommended = hosts.take(6),
                        activityFeed = activity,
                        error = failure?.message,
                    )
                }
            } catch (e: ApiError) {
                _uiState.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }
}
