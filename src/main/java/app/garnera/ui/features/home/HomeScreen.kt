/*
 * Renders the home feed from HomeViewModel state and reports user choices back to the caller
 * through navigation lambdas, which receive booking or host ids. HomeScreen collects uiState with
 * lifecycle awareness, calls load once on entering composition and again on pull-to-refresh or on
 * retry from the error banner. It then shows either a skeleton placeholder or one LazyColumn whose
 * sections appear in a fixed order. The private composables below each draw one of those sections.
 * Banner and SectionHeader are shared so that banners and section titles look alike. State flows
 * only downward from the view model, and no section holds state of its own.
 */
package app.garnera.ui.features.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.shared.models.Booking
import app.garnera.shared.models.BookingStatus
import app.garnera.shared.models.HostProfile
import app.garnera.shared.repository.ActivityItem
import app.garnera.shared.repository.ActivityType
import app.garnera.shared.util.DateFormatter
import app.garnera.ui.designsystem.GarneraAvatar
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraEmptyState
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.SkeletonBox
import app.garnera.ui.designsystem.SkeletonList
import coil3.compose.AsyncImage
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

@Composable
fun HomeScreen(
    onOpenBooking: (String) -> Unit,
    onOpenHost: (String) -> Unit,
    onExplore: () -> Unit = {},
    onConsents: () -> Unit = {},
    onMessages: () -> Unit = {},
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, and the
    // by delegate makes every read of state recompose when a new value arrives.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on Unit, this effect runs once each time HomeScreen enters composition, not on every
    // recomposition; leaving and re-entering composition triggers another load.
    LaunchedEffect(Unit) { viewModel.load() }

    // The same isLoading flag drives the refresh indicator for both the first load and
    // pull-to-refresh, and onRefresh reuses load.
    PullToRefreshBox(
        isRefreshing = state.isLoading,
        onRefresh = viewModel::load,
        modifier = Modifier.fillMaxSize().background(GarneraColors.background),
    ) {
        // The skeleton appears only while loading with both upcoming and recommended empty.
        // Activity items and errors are not checked here. Once either list has data, a reload
        // keeps the list on screen under the pull indicator instead.
        if (state.isLoading && state.upcoming.isEmpty() && state.recommended.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                SkeletonBox(Modifier.fillMaxWidth(0.5f), 28.dp)
                Spacer(Modifier.height(4.dp))
                SkeletonList(3)
            }
            // Leaving the content lambda here keeps the LazyColumn from also being composed on top
            // of the skeleton inside the same box.
            return@PullToRefreshBox
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 16.dp),
        ) {
            // Session today banner
            state.todaySession?.let { todaySession ->
                item { TodaySessionBanner(session = todaySession) }
            }
            // Unread messages banner
            if (state.unreadMessages > 0) {
                // The whole state is passed, but the banner reads only unreadMessages.
                item { UnreadMessagesBanner(state) }
            }

            item { GreetingHeader() }
            item { QuickActions(onConsents, onMessages) }

            // The error is shown as an extra row above any data already loaded rather than
            // replacing it, and its retry calls the same load.
            state.error?.let { err -> item { ErrorBanner(err, onRetry = viewModel::load) } }

            if (state.recommended.isNotEmpty()) {
                item { RecommendedHostsRow(state.recommended, onOpenHost) }
            }

            // When upcoming is empty, the empty-state prompt waits until loading ends, so a reload
            // does not flash "Aucune session a venir". With no upcoming items while loading, the
            // upcoming section shows nothing at all.
            if (state.upcoming.isNotEmpty()) {
                item { UpcomingHeader() }
                // No key is given, so rows are identified by position; inserting or removing a
                // booking shifts the identity of the rows after it.
                items(state.upcoming) { booking ->
                    UpcomingSessionCard(booking, onClick = { onOpenBooking(booking.id) })
                }
            } else if (!state.isLoading) {
                item { EmptyUpcoming(onExplore) }
            }

            item { ActivityHeader() }
            // The activity header is always emitted, even during loading, so EmptyActivity can
            // show briefly before the feed arrives.
            if (state.activityFeed.isEmpty()) {
                item { EmptyActivity() }
            } else {
                items(state.activityFeed) { activityItem ->
                    ActivityFeedRow(activityItem)
                }
            }
        }
    }
}

/**
 * Each when is used as a value, so adding an ActivityType will not compile until both when blocks
 * below get a branch for it.
 */
@Composable
private fun ActivityFeedRow(
    item: ActivityItem,
    modifier: Modifier = Modifier,
) {
    val (icon, iconTint) = when (item.type) {
        ActivityType.NEW_BOOKING            -> Icons.Filled.Notifications    to GarneraColors.primary
        ActivityType.BOOKING_ACCEPTED       -> Icons.Filled.CheckCircle      to GarneraColors.success
        ActivityType.NEW_MESSAGE            -> Icons.Filled.Email             to GarneraColors.primary
        ActivityType.REVIEW_RECEIVED        -> Icons.Filled.Star             to GarneraColors.warning
    }
    val label = when (item.type) {
        ActivityType.NEW_BOOKING         -> "Nouvelle reservation de ${item.actorName}"
        ActivityType.BOOKING_ACCEPTED    -> "${item.actorName} a accepte votre session"
        ActivityType.NEW_MESSAGE         -> "Nouveau message de ${item.actorName}"
        ActivityType.REVIEW_RECEIVED     -> "Review recue de ${item.actorName}"
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(GarneraColors.surface)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = iconTint)
        // weight(1f) makes the text column take the leftover width, which pushes the optional CTA
        // label to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = label, color = GarneraColors.textPrimary, fontSize = 13.sp)
            Text(
                text = relativeTime(item.timestamp),
                color = GarneraColors.textSecondary,
                fontSize = 11.sp,
            )
        }
        // ctaLabel is only displayed, with no click handler; the row itself is not clickable
        // either.
        item.ctaLabel?.let {
            Text(text = it, color = GarneraColors.primary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/**
 * Uses integer division, so values are truncated: 90 s gives "il y a 1 min", 7199 s gives "il y a
 * 1 h", and 90000 s gives "il y a 1 j". A timestamp in the future gives a negative diff, which
 * lands in the first branch, "a l'instant". The text is computed at composition and does not
 * update as time passes unless the row recomposes.
 */
private fun relativeTime(instant: Instant): String {
    val now = Clock.System.now()
    val diff = (now - instant).inWholeSeconds
    return when {
        diff < 60    -> "a l'instant"
        diff < 3600  -> "il y a ${diff / 60} min"
        diff < 86400 -> "il y a ${diff / 3600} h"
        else         -> "il y a ${diff / 86400} j"
    }
}

/**
 * A fixed 120 dp wide card with a 160 dp picture area, so every card in the recommended row has
 * the same size whatever the image.
 */
@Composable
private fun HostThumbCard(host: HostProfile, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .width(120.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(GarneraColors.card)
            .clickable(onClick = onClick),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp)
                .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
                .background(GarneraColors.surface),
            contentAlignment = Alignment.TopStart,
        ) {
            // GarneraAvatar is used only when no URL is present. It is centred, while the image
            // fills the 160 dp box.
            if (host.avatarUrl != null) {
                AsyncImage(
                    model = host.avatarUrl,
                    contentDescription = host.pseudo,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                GarneraAvatar(host.pseudo, size = 60.dp, modifier = Modifier.align(Alignment.Center))
            }
        }
        Column(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text       = host.pseudo,
                color      = GarneraColors.textPrimary,
                fontSize   = 13.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines   = 1,
            )
            // A rating of zero or less hides the star line. The format uses the default locale, so
            // 4.67 shows as "4.7" or "4,7" depending on the device.
            if (host.rating > 0.0) {
                Text("\u2605 ${"%.1f".format(host.rating)}", color = GarneraColors.warning, fontSize = 11.sp)
            }
        }
    }
}

/**
 * The day tile uses the booking instant converted to the device time zone. localDt.month.name is
 * the Month enum constant, so take(3) yields uppercase abbreviations such as "JAN" for JANUARY.
 */
@Composable
private fun UpcomingSessionCard(booking: Booking, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val tz = TimeZone.currentSystemDefault()
    val localDt = booking.dateTime.toLocalDateTime(tz)
    // The card's modifier takes the caller's modifier first, then fillMaxWidth, so callers can add
    // to it but the width is always full.
    GarneraCard(modifier = modifier.fillMaxWidth(), onClick = onClick) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Column(
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(GarneraColors.primary.copy(alpha = 0.15f)),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text(
                    text       = localDt.dayOfMonth.toString(),
                    color      = GarneraColors.primary,
                    fontSize   = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text     = localDt.month.name.take(3),
                    color    = GarneraColors.textSecondary,
                    fontSize = 11.sp,
                )
            }
            Spacer(Modifier.width(16.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text       = DateFormatter.dateTimeFR(booking.dateTime),
                    color      = GarneraColors.textPrimary,
                    fontSize   = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The raw enum name is lowercased, for example IN_PROGRESS becomes "in_progress",
                // while StatusBadge beside it shows the mapped French label.
                Text(
                    text     = booking.status.name.lowercase(),
                    color    = GarneraColors.textSecondary,
                    fontSize = 13.sp,
                )
            }
            StatusBadge(booking.status)
        }
    }
}

@Composable
private fun StatusBadge(status: BookingStatus) {
    // This when must list every BookingStatus because it is used as a value, so a new status needs
    // a label and color here before the code compiles.
    val (label, color) = when (status) {
        BookingStatus.ACCEPTED    -> "Confirme"   to GarneraColors.success
        BookingStatus.PENDING     -> "En attente" to GarneraColors.warning
        BookingStatus.IN_PROGRESS -> "En cours"   to GarneraColors.primary
        BookingStatus.COMPLETED   -> "Termine"    to GarneraColors.textSecondary
        BookingStatus.CANCELLED   -> "Annule"     to GarneraColors.error
        BookingStatus.DECLINED    -> "Refuse"     to GarneraColors.error
        BookingStatus.EXPIRED     -> "Expire"     to GarneraColors.textSecondary
        BookingStatus.DISPUTED    -> "Litige"     to GarneraColors.warning
    }
    // The badge background is its own text color at 15% alpha, which keeps each status's tint
    // consistent between text and fill.
    Text(
        text     = label,
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(color.copy(alpha = 0.15f))
            .padding(horizontal = 6.dp, vertical = 3.dp),
        color    = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
    )
}

@Composable
private fun TodaySessionBanner(session: Booking) {
    // Only the time is shown, through DateFormatter.shortTimeFR; which booking counts as today is
    // decided by the view model's todaySession.
    Banner(Icons.Filled.Notifications, "Session aujourd'hui a ${DateFormatter.shortTimeFR(session.dateTime)}")
}

@Composable
private fun UnreadMessagesBanner(state: HomeUiState) {
    // The "(s)" suffixes cover both singular and plural, since the count is inserted without any
    // plural handling.
    Banner(Icons.Filled.Email, "${state.unreadMessages} message(s) non lu(s)")
}

@Composable
private fun Banner(icon: ImageVector, text: String) {
    // Modifier order matters here. The first padding is an outer margin, clip and background then
    // draw the rounded tint, and the second padding insets the content 12 dp within it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(GarneraColors.primary.copy(alpha = 0.15f))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = GarneraColors.primary)
        Text(text = text, color = GarneraColors.textPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun GreetingHeader() {
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text("Bonjour", color = GarneraColors.textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text("Voici ce qui t'attend", color = GarneraColors.textSecondary, fontSize = 14.sp)
    }
}

@Composable
private fun QuickActions(onConsents: () -> Unit, onMessages: () -> Unit) {
    // Each tile has weight(1f), so the two tiles split the row width equally. Adding a Triple to
    // the list adds another equal-width tile.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // SOS has no tile: it belongs to a running session (its detail, the live screen, shaking).
        listOf(
            Triple(Icons.Filled.CheckCircle, "Consentement", onConsents),
            Triple(Icons.Filled.Email, "Messages", onMessages),
        ).forEach { (icon, label, onClick) ->
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(12.dp))
                    .background(GarneraColors.surface)
                    .clickable(onClick = onClick)
                    .padding(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = GarneraColors.primary)
                Text(label, color = GarneraColors.textSecondary, fontSize = 11.sp)
            }
        }
    }
}

@Composable
private fun ErrorBanner(message: String, onRetry: () -> Unit) {
    // Wraps the design-system banner only to add the screen's horizontal and vertical padding.
    GarneraErrorBanner(message, onRetry, Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
}

@Composable
private fun RecommendedHostsRow(hosts: List<HostProfile>, onOpenHost: (String) -> Unit) {
    Column {
        SectionHeader("Hosts recommandes")
        // A horizontal LazyRow inside the vertical LazyColumn is allowed because they scroll on
        // different axes. Its horizontal content padding lines up the first card with the section
        // title.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Cards are positioned by index with no key, and each click reports only host.id to
            // the caller.
            items(hosts) { host -> HostThumbCard(host, onClick = { onOpenHost(host.id) }) }
        }
    }
}

@Composable
private fun UpcomingHeader() = SectionHeader("Prochaines sessions")

@Composable
private fun EmptyUpcoming(onExplore: () -> Unit) {
    // The empty state and the Explorer button are centred horizontally. onExplore defaults to a
    // no-op in HomeScreen, so the button does nothing unless the caller supplies it.
    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
        GarneraEmptyState(title = "Aucune session a venir", subtitle = "Trouve un host pour reserver ta premiere session.")
        GarneraButton(text = "Explorer", onClick = onExplore)
    }
}

@Composable
private fun ActivityHeader() = SectionHeader("Activite recente")

@Composable
private fun EmptyActivity() {
    // Indented by the same 16 dp as SectionHeader, so the placeholder lines up under "Activite
    // recente".
    Text(
        text = "Aucune activite recente",
        color = GarneraColors.textSecondary,
        fontSize = 13.sp,
        modifier = Modifier.padding(horizontal = 16.dp),
    )
}

@Composable
private fun SectionHeader(title: String) {
    // The 16 dp top padding provides the gap between sections, since the LazyColumn adds no
    // spacing between its items.
    Text(
        text = title,
        color = GarneraColors.textPrimary,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 8.dp),
    )
}
