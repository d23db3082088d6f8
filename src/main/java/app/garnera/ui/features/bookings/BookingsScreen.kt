/*
 * Shows the sessions list. It collects the view model's state, starts a load the first time the
 * screen is composed, and filters the bookings by the selected tab on the client side. It then
 * shows a skeleton, an empty state or a lazy list of cards. Pull-to-refresh, tab clicks, error
 * dismissal and each card's accept and reject buttons all call back into the view model, which
 * holds the loading flag, the tab, the error and the id of the booking whose action is running.
 * Each card shows the local date, formatted time, duration and a coloured status pill.
 */
package app.garnera.ui.features.bookings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.shared.models.Booking
import app.garnera.shared.models.BookingStatus
import app.garnera.shared.util.DateFormatter
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraDangerButton
import app.garnera.ui.designsystem.GarneraEmptyState
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.SkeletonList
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/** Sessions list, filtered by the selected tab, with pull-to-refresh. */
@Composable
fun BookingsScreen(
    onOpenBooking: (String) -> Unit,
    viewModel: BookingsViewModel = hiltViewModel(),
) {
    // Recomposes on each state emission and stops collecting while the lifecycle is below STARTED.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The Unit key runs this once each time the screen enters composition, not on recomposition,
    // so leaving and returning triggers a new load.
    LaunchedEffect(Unit) { viewModel.load() }

    // Recomputed on every recomposition from the full list. DECLINED, EXPIRED and DISPUTED match
    // no tab, so bookings with those statuses are not listed on this screen.
    val bookings = when (state.tab) {
        BookingsTab.UPCOMING -> state.bookings.filter {
            it.status == BookingStatus.ACCEPTED || it.status == BookingStatus.IN_PROGRESS
        }
        BookingsTab.PENDING -> state.bookings.filter { it.status == BookingStatus.PENDING }
        BookingsTab.PAST -> state.bookings.filter {
            it.status == BookingStatus.COMPLETED || it.status == BookingStatus.CANCELLED
        }
    }

    // Because isRefreshing follows isLoading, the refresh indicator also shows during the initial
    // load started by LaunchedEffect.
    PullToRefreshBox(
        isRefreshing = state.isLoading,
        onRefresh = viewModel::load,
        modifier = Modifier.fillMaxSize().background(GarneraColors.background),
    ) {
        Column(Modifier.fillMaxSize()) {
            Text(
                "Sessions",
                color = GarneraColors.textPrimary,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
            )
            // The selected index is the enum ordinal, and the tabs are emitted in
            // BookingsTab.entries order, so index and tab stay aligned as long as both come from
            // the same enum order.
            TabRow(
                selectedTabIndex = state.tab.ordinal,
                containerColor = GarneraColors.surface,
                contentColor = GarneraColors.primary,
                tabs = {
                    BookingsTab.entries.forEach { tab ->
                        Tab(
                            selected = state.tab == tab,
                            onClick = { viewModel.setTab(tab) },
                            text = { Text(tab.label, fontSize = 13.sp) },
                        )
                    }
                },
            )
            // Shown above whichever content branch follows, so an error and the list or empty
            // state can appear together.
            state.error?.let { msg ->
                GarneraErrorBanner(
                    message = msg,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    onDismiss = viewModel::dismissError,
                )
            }
            when {
                // The skeleton replaces content only while loading and the current tab has nothing
                // to show. For example, refreshing the Pending tab with 3 pending bookings keeps
                // those 3 cards visible under the refresh indicator.
                state.isLoading && bookings.isEmpty() -> SkeletonList(
                    4,
                    Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                )

                // Emptiness is per tab after filtering, so this can show while other tabs still
                // hold bookings. The subtitle is picked by the current tab.
                bookings.isEmpty() -> GarneraEmptyState(
                    title = "Aucune session",
                    subtitle = when (state.tab) {
                        BookingsTab.UPCOMING -> "Tes prochaines sessions apparaitront ici."
                        BookingsTab.PENDING -> "Aucune demande en attente."
                        BookingsTab.PAST -> "Aucune session passee."
                    },
                )

                else -> LazyColumn(
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Each card gets its flags from the booking and the shared state.
                    // actionInFlight is true only for the booking whose id matches
                    // state.actionInFlight, so at most one card shows a running action.
                    items(bookings) { booking ->
                        BookingCard(
                            booking = booking,
                            isPending = booking.status == BookingStatus.PENDING,
                            actionInFlight = state.actionInFlight == booking.id,
                            onClick = { onOpenBooking(booking.id) },
                            onAccept = { viewModel.acceptBooking(booking.id) },
                            onReject = { viewModel.rejectBooking(booking.id) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lays out one booking. It has a date box, a text column, a status pill and, for pending bookings
 * only, accept and reject buttons.
 */
@Composable
private fun BookingCard(
    booking: Booking,
    isPending: Boolean,
    actionInFlight: Boolean,
    onClick: () -> Unit,
    onAccept: () -> Unit,
    onReject: () -> Unit,
) {
    // Converts the booking instant into the device's current time zone, so the day number and
    // month shown in the box follow the device zone.
    val local = booking.dateTime.toLocalDateTime(TimeZone.currentSystemDefault())
    GarneraCard(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Date box
                Column(
                    modifier = Modifier
                        .size(52.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(GarneraColors.primary.copy(alpha = 0.15f)),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        local.dayOfMonth.toString(),
                        color = GarneraColors.primary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // Takes the first three letters of the enum name, for example MARCH becomes
                    // "MAR".
                    Text(
                        local.month.name.take(3),
                        color = GarneraColors.textSecondary,
                        fontSize = 10.sp,
                    )
                }
                Spacer(Modifier.width(12.dp))
                // The weight lets this column take all remaining width, which pushes the status
                // pill to the end of the row.
                Column(Modifier.weight(1f)) {
                    Text(
                        DateFormatter.dateTimeFR(booking.dateTime),
                        color = GarneraColors.textPrimary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        DateFormatter.durationFR(booking.duration),
                        color = GarneraColors.textSecondary,
                        fontSize = 13.sp,
                    )
                }
                StatusPill(booking.status)
            }
            // Mirrors the PENDING check made by the caller. Cards in other states show no action
            // buttons.
            if (isPending) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // While an action for this booking is running, accept shows its loading state
                    // and reject is disabled. The equal weights split the row width evenly between
                    // the two buttons.
                    GarneraButton(
                        text = "Accepter",
                        onClick = onAccept,
                        modifier = Modifier.weight(1f).height(40.dp),
                        isLoading = actionInFlight,
                    )
                    GarneraDangerButton(
                        text = "Refuser",
                        onClick = onReject,
                        modifier = Modifier.weight(1f).height(40.dp),
                        enabled = !actionInFlight,
                    )
                }
            }
        }
    }
}

/**
 * Maps a status to a French label and colour and draws it as a small tinted pill.
 */
@Composable
private fun StatusPill(status: BookingStatus) {
    // Used as an expression, the when must cover every BookingStatus, so adding a status requires
    // a new case here.
    val (label, color) = when (status) {
        BookingStatus.ACCEPTED -> "Confirme" to GarneraColors.success
        BookingStatus.PENDING -> "En attente" to GarneraColors.warning
        BookingStatus.IN_PROGRESS -> "En cours" to GarneraColors.primary
        BookingStatus.COMPLETED -> "Termine" to GarneraColors.textSecondary
        BookingStatus.CANCELLED -> "Annule" to GarneraColors.error
        BookingStatus.DECLINED -> "Refuse" to GarneraColors.error
        BookingStatus.EXPIRED -> "Expire" to GarneraColors.textSecondary
        BookingStatus.DISPUTED -> "Litige" to GarneraColors.warning
    }
    // The background uses the text colour at 15% alpha, the same tint the date box applies to the
    // primary colour.
    Text(
        label,
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(color.copy(alpha = 0.15f))
            .padding(horizontal = 6.dp, vertical = 3.dp),
    )
}
