/*
 * Shows a host's public profile: a top bar, a header photo, a content block and the host's
 * reviews, with a report sheet that opens on demand. The screen asks the view model to load the
 * host when it is first shown and again whenever hostId changes, then draws everything from the
 * view model's ui state: skeletons while loading, an error banner with retry, or else the profile.
 * Reviews have their own loading flag, so they can still show skeletons after the profile is in.
 * The only local state is whether the report sheet is open; the flag action sets it and the
 * sheet's dismiss callback clears it.
 */
package app.garnera.ui.features.explore

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.shared.models.HostProfile
import app.garnera.shared.models.Review
import app.garnera.ui.designsystem.GarneraAvatar
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.SkeletonBox
import app.garnera.ui.designsystem.SkeletonList
import app.garnera.ui.features.reports.ReportSheet
import coil3.compose.AsyncImage
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

@Composable
fun HostProfileScreen(
    hostId: String,
    onBack: () -> Unit,
    onBook: () -> Unit,
    onChat: (String) -> Unit = {},
    viewModel: HostProfileViewModel = hiltViewModel(),
) {
    // The State holder is kept as well as the delegated value because HostProfileItemContent takes
    // the holder itself and reads the live state there.
    val uiStateHolder = viewModel.uiState.collectAsStateWithLifecycle()
    val uiState by uiStateHolder
    // Held with remember, not rememberSaveable, so an open report sheet closes after a
    // configuration change.
    var showReportSheet by remember { mutableStateOf(false) }

    // Keyed on hostId, so recomposition with the same id does not reload; a new id starts a new
    // load and cancels the effect still running for the old one.
    LaunchedEffect(hostId) { viewModel.load(hostId) }

    // The sheet stays composed as long as the flag is true; its last argument is the only path
    // that sets the flag back to false.
    if (showReportSheet) {
        ReportSheet(
            "profile",
            hostId,
            hostId,
            { showReportSheet = false },
        )
    }

    // The body checks isLoading before error, so a load that is under way shows skeletons even if
    // an error is still set in the state.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { HostProfileTitle(uiState) },
                navigationIcon = { HostProfileBackButton(onBack) },
                actions = { HostProfileActions { showReportSheet = true } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = GarneraColors.background),
            )
        },
        containerColor = GarneraColors.background,
    ) { padding ->
        if (uiState.isLoading) {
            Column(
                modifier = Modifier.padding(padding).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // 240 dp matches the header's height, so the page does not jump when the photo
                // replaces the skeleton.
                SkeletonBox(Modifier.fillMaxWidth().height(240.dp))
                SkeletonBox(Modifier.fillMaxWidth(0.5f), 22.dp)
                SkeletonBox(Modifier.fillMaxWidth(0.7f), 16.dp)
                SkeletonList(3)
            }
        } else if (uiState.error != null) {
            // Retry calls load with the same hostId as the launched effect, so it repeats the
            // first request.
            GarneraErrorBanner(uiState.error!!, { viewModel.load(hostId) }, Modifier.padding(padding).padding(16.dp))
        } else {
            // Relies on the state holding a host whenever it is neither loading nor in error; if
            // that rule breaks, the !! throws during composition.
            val host = uiState.host!!
            LazyColumn(
                modifier = Modifier.padding(padding).fillMaxSize(),
                contentPadding = PaddingValues(bottom = 32.dp),
            ) {
                item {
                    HostProfileHeader(host)
                }

                item {
                    HostProfileItemContent(host, viewModel, uiStateHolder, onBook, onChat, host.userId)
                }

                // Reviews section
                if (uiState.isLoadingReviews) {
                    // Review loading is tracked apart from the profile, so only this part of the
                    // list shows placeholders.
                    item { ReviewsLoadingPlaceholder() }
                } else {
                    if (uiState.reviews.isEmpty()) {
                        item { NoReviewsPlaceholder() }
                    } else {
                        // No key is given, so rows are identified by their position; a list that
                        // changes order reuses the wrong row state.
                        items(uiState.reviews) { review ->
                            ReviewCard(review)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ReviewCard(
    review: Review,
    modifier: Modifier = Modifier,
) {
    // Converted in the device's current time zone, so a review near midnight can show a different
    // day on devices in other zones. Fields are not zero-padded: day 5 of month 3 gives "5/3/"
    // followed by the year.
    val dateStr =
        review.createdAt.toLocalDateTime(TimeZone.currentSystemDefault()).let {
            "${it.dayOfMonth}/${it.monthNumber}/${it.year}"
        }
    GarneraCard(modifier = modifier) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Box(
                    modifier =
                        Modifier
                            .size(36.dp)
                            .clip(CircleShape)
                            .background(GarneraColors.primary.copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // Takes the first character of authorId, not of a name; an empty id leaves the
                    // circle blank.
                    Text(
                        text = review.authorId.take(1).uppercase(),
                        color = GarneraColors.primary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Column(modifier = Modifier.weight(1f)) {
                    // Every review gets the same fixed label; no author name is read here.
                    Text(
                        text = "Client",
                        color = GarneraColors.textPrimary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        text = dateStr,
                        color = GarneraColors.textSecondary,
                        fontSize = 11.sp,
                    )
                }
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Indexes run 0 to 4, and a star is filled while its index is below the
                    // rating: a rating of 3 fills indexes 0, 1 and 2 and greys out 3 and 4. A
                    // rating of 5 or more fills all five, and 0 or less fills none.
                    repeat(5) { i ->
                        Icon(
                            imageVector = Icons.Default.Star,
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = if (i < review.rating) GarneraColors.warning else GarneraColors.textDisabled,
                        )
                    }
                }
            }
            // A null, empty or whitespace-only body is skipped, so the card ends at the header
            // row.
            review.body?.takeIf { it.isNotBlank() }?.let { body ->
                Text(
                    text = body,
                    color = GarneraColors.textPrimary,
                    fontSize = 13.sp,
                    lineHeight = 18.sp,
                )
            }
        }
    }
}

@Composable
private fun HostProfileTitle(state: HostProfileUiState) {
    // Shows "@" plus the pseudo once a host is present; while loading, or on error with no host,
    // it falls back to the generic label.
    Text(
        text = state.host?.let { "@${it.pseudo}" } ?: "Profil",
        color = GarneraColors.textPrimary,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

@Composable
private fun HostProfileBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // AutoMirrored flips the arrow in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Retour", tint = GarneraColors.textPrimary)
    }
}

@Composable
private fun HostProfileActions(onReport: () -> Unit) {
    IconButton(onClick = onReport) {
        // A tap only raises the local flag; the report itself is handled by ReportSheet.
        Icon(Icons.Filled.Flag, contentDescription = "Signaler le profil", tint = GarneraColors.textSecondary)
    }
}

/** 240 dp photo, as tall as the loading skeleton; the pseudo's initial when there is none. */
@Composable
private fun HostProfileHeader(host: HostProfile) {
    Box(
        modifier = Modifier.fillMaxWidth().height(240.dp).background(GarneraColors.surface),
        contentAlignment = Alignment.Center,
    ) {
        if (host.avatarUrl != null) {
            // Crop scales the image to fill the whole 240 dp box and trims any part that
            // overflows, so photos of any aspect ratio keep the header at the same height.
            AsyncImage(
                model = host.avatarUrl,
                contentDescription = host.pseudo,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        } else {
            GarneraAvatar(host.pseudo, size = 96.dp)
        }
    }
}

@Composable
private fun ReviewsLoadingPlaceholder() {
    // Two rows are drawn with the same horizontal padding as the empty-state text.
    SkeletonList(2, Modifier.padding(horizontal = 16.dp))
}

@Composable
private fun NoReviewsPlaceholder() {
    // Reached only after review loading has finished with an empty list; while reviews are
    // loading, the skeleton rows are shown instead.
    Text(
        text = "Aucun avis pour le moment",
        color = GarneraColors.textSecondary,
        fontSize = 13.sp,
        modifier = Modifier.padding(horizontal = 16.dp),
    )
}
