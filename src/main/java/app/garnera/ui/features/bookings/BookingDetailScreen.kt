/*
 * Shows one booking and runs the actions its status allows. The screen asks the view model to load
 * the booking for `bookingId` and reads `uiState`, then shows a skeleton while loading, an error
 * banner when there is no booking, or the detail column. Effects keyed on the booking status
 * schedule or cancel the reminder and dead-man workers and can stop the foreground service. A
 * separate effect passes a pending session id on to the caller once. `IdentitySection` and the
 * check-in button each rerun a time check every second, so they change state as the clock crosses
 * their windows.
 */
package app.garnera.ui.features.bookings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.services.DeadManForegroundService
import app.garnera.services.DeadManWorker
import app.garnera.services.SessionReminderWorker
import app.garnera.shared.models.Booking
import app.garnera.shared.models.BookingStatus
import app.garnera.shared.models.ConsentForm
import app.garnera.ui.designsystem.GarneraButton
import app.garnera.ui.designsystem.GarneraCard
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.designsystem.GarneraDangerButton
import app.garnera.ui.designsystem.GarneraErrorBanner
import app.garnera.ui.designsystem.GarneraSecondaryButton
import app.garnera.ui.designsystem.SkeletonList
import app.garnera.ui.features.reports.ReportSheet
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.math.abs

/**
 * Uses the absolute difference, so it is true on both sides of `sessionTime`, with both ends
 * included. With a session at 10:00, the check is true at 09:46 (14 min away) and false at 10:16
 * (16 min away).
 */
private fun isWithin15Min(sessionTime: Instant): Boolean =
    abs((Clock.System.now() - sessionTime).inWholeMilliseconds) <= 15 * 60_000L

// ── Identity reveal pure function ──────────────────────────────────────────────────────────
// Revealed during IN_PROGRESS, or from less than 6 minutes before the scheduled time
// until 1h after it.

fun Booking.isIdentityWindowOpen(now: Instant): Boolean {
    // A session in progress reveals identity at any time, whatever the clock says.
    if (status == BookingStatus.IN_PROGRESS) return true
    val windowStart = -60L // scheduled time passed by up to 1h
    val windowEnd = 6L // less than 6 minutes before the scheduled time
    // `inWholeMinutes` truncates toward zero. So 5 min 59 s before the session gives 5, and 60 min
    // 59 s after it gives -60.
    val minutesUntilSession = (scheduledAt - now).inWholeMinutes
    // `until` leaves out 6, so the open range is -60..5. The window opens at 5 min 59 s before the
    // session and closes once the session is 61 whole minutes in the past.
    return minutesUntilSession in windowStart until windowEnd
}

// ── Screen ───────────────────────────────────────────────────────────────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookingDetailScreen(
    bookingId: String,
    onBack: () -> Unit,
    onConsentClick: () -> Unit,
    onSosClick: () -> Unit,
    onReviewClick: () -> Unit,
    onSessionStart: (sessionId: String, safeWord: String?) -> Unit = { _, _ -> },
    onChat: (otherUserId: String) -> Unit = {},
    onTipClick: (() -> Unit)? = null,
    viewModel: BookingDetailViewModel = hiltViewModel(),
) {
    // `collectAsStateWithLifecycle` stops collecting while the lifecycle is below STARTED, so the
    // screen shows the latest state only while it is visible.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // This flag uses `remember`, not `rememberSaveable`. The report sheet therefore closes after a
    // configuration change.
    var showReportSheet by remember { mutableStateOf(false) }

    // Charger la session au montage
    LaunchedEffect(bookingId) { viewModel.load(bookingId) }

    // Naviguer vers l'écran session dès qu'un identifiant de session est disponible
    LaunchedEffect(state.navigateToSessionId) {
        // The id is cleared in the view model before navigating. Clearing it changes the effect
        // key to null, and that rerun does nothing, so navigation happens once per id. A blank
        // safe word is passed on as null.
        state.navigateToSessionId?.let { sessionId ->
            viewModel.onSessionNavigated()
            onSessionStart(sessionId, state.consentForm?.safeWord?.takeIf { it.isNotBlank() })
        }
    }

    // The sheet is composed only while the flag is true, and its dismiss callback resets the flag.
    if (showReportSheet) {
        ReportSheet(
            targetType = "booking",
            targetId   = bookingId,
            onDismiss  = { showReportSheet = false },
        )
    }

    // ── Worker scheduling ────────────────────────────────────────────────────
    LaunchedEffect(state.booking?.status) {
        // The effect is keyed on the status alone. It reruns when the status changes, not on other
        // booking updates, and returns early while no booking has loaded.
        val b = state.booking ?: return@LaunchedEffect
        when (b.status) {
            BookingStatus.ACCEPTED -> {
                // Delay in milliseconds until one hour before the session. For a session 3 h away
                // this gives 2 h, so the reminder fires at one hour before. Inside the last hour
                // the result is zero or negative, so nothing is scheduled.
                val delay = b.dateTime.toEpochMilliseconds() - 60 * 60_000 -
                        Clock.System.now().toEpochMilliseconds()
                if (delay > 0) SessionReminderWorker.schedule(
                    context, b.id, delay,
                    "Session dans 1h",
                    "Pense a signer le consentement.",
                )
            }
            // The dead-man worker is scheduled for every status change that lands on IN_PROGRESS.
            BookingStatus.IN_PROGRESS -> DeadManWorker.schedule(context, b.id)
            BookingStatus.COMPLETED, BookingStatus.CANCELLED -> {
                // Both end states cancel the worker for this booking id. The foreground service is
                // stopped only when the view model no longer holds an active booking id.
                DeadManWorker.cancel(context, b.id)
                // The running session ended here (the view model has let go of its id): its
                // dead-man service stops too, as after the live screen's end.
                if (viewModel.activeBookingId == null) DeadManForegroundService.stop(context)
            }
            else -> {}
        }
    }

    // The content inside the Scaffold branches in this order: loading first, then a missing
    // booking, then the full detail.
    Scaffold(
        containerColor = GarneraColors.background,
        topBar = {
            TopAppBar(
                title = { Text("Session") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Retour")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = GarneraColors.background),
            )
        },
    ) { paddingValues ->
        when {
            // Loading is checked first, so a stale error is not shown while a reload runs.
            state.isLoading -> {
                SkeletonList(
                    count    = 4,
                    modifier = Modifier.padding(paddingValues).padding(16.dp),
                )
            }

            // With no booking, the banner shows the view model's error or falls back to a fixed
            // text. Retry calls `load` again with the same id.
            state.booking == null -> {
                GarneraErrorBanner(
                    message  = state.error ?: "Session introuvable",
                    onRetry  = { viewModel.load(bookingId) },
                    modifier = Modifier.padding(paddingValues).padding(16.dp),
                )
            }

            else -> {
                // The `!!` cannot fail here, because the branch above has already handled a null
                // booking in this same read of `state`.
                val b = state.booking!!
                Column(
                    modifier = Modifier
                        .padding(paddingValues)
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // ── Info card ────────────────────────────────────────────
                    GarneraCard(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            StatusPillDetail(b.status)
                            // The timestamp is shown with the `Instant` `toString` form, which is
                            // an ISO-8601 string in UTC.
                            Text(b.dateTime.toString(), color = GarneraColors.textPrimary, fontSize = 14.sp)
                        }
                    }

                    // ── Identité et consentement ─────────────────────────────
                    IdentitySection(b)

                    // The consent block always shows. It switches between its signed and unsigned
                    // forms as described in `ConsentSection`.
                    ConsentSection(
                        consentForm    = state.consentForm,
                        consentSigned  = state.consentSigned,
                        onOpenConsent  = onConsentClick,
                    )

                    // ── Bouton démarrer (check-in) — gated on consent + ±15min window
                    if (b.status == BookingStatus.ACCEPTED && state.consentSigned) {
                        // Réévalué chaque seconde : le bouton apparaît à l'ouverture de la fenêtre
                        // et disparaît à sa fermeture, sans attendre une autre recomposition.
                        val canStart by produceState(isWithin15Min(b.dateTime), b.dateTime) {
                            // The initial value is computed once, straight away, then the loop
                            // rechecks every second. The producer is keyed on `dateTime`, so it
                            // restarts if the session time changes. It is cancelled when the
                            // ACCEPTED-and-signed condition stops holding.
                            while (true) { delay(1_000L); value = isWithin15Min(b.dateTime) }
                        }
                        if (canStart) {
                            // Both `enabled` and `isLoading` follow `actionInFlight`. This blocks
                            // a second check-in tap while one request is running.
                            GarneraButton(
                                text      = "Commencer la session",
                                onClick   = { viewModel.checkin() },
                                modifier  = Modifier.fillMaxWidth(),
                                enabled   = !state.actionInFlight,
                                isLoading = state.actionInFlight,
                            )
                        }
                    }

                    // ── Boutons d'action selon statut ────────────────────────
                    when (b.status) {
                        // SOS and end buttons appear only while the session is in progress. The
                        // end button is disabled while another action runs.
                        BookingStatus.IN_PROGRESS -> {
                            // SOS disponible tout au long de la session
                            GarneraDangerButton(
                                text     = "SOS / Urgence",
                                onClick  = onSosClick,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            // `complete()` is left to the view model. The status effect above then
                            // reacts to the new status with its COMPLETED case.
                            GarneraSecondaryButton(
                                text     = "Terminer la session",
                                onClick  = { viewModel.complete() },
                                modifier = Modifier.fillMaxWidth(),
                                enabled  = !state.actionInFlight,
                            )
                        }
                        // A pending booking gets a confirm action. Its button passes `isLoading`
                        // but sets no `enabled` flag.
                        BookingStatus.PENDING -> {
                            // The button shows loading while `actionInFlight` is true.
                            GarneraButton(
                                text      = "Confirmer (host)",
                                onClick   = { viewModel.confirm() },
                                modifier  = Modifier.fillMaxWidth(),
                                isLoading = state.actionInFlight,
                            )
                        }
                        // A completed booking offers a review. It offers a tip only when the
                        // caller passes a tip callback.
                        BookingStatus.COMPLETED -> {
                            GarneraButton(
                                text     = "Laisser un avis",
                                onClick  = onReviewClick,
                                modifier = Modifier.fillMaxWidth(),
                            )
                            // `onTipClick` is nullable, so leaving it out hides the tip button
                            // entirely.
                            if (onTipClick != null) {
                                GarneraSecondaryButton(
                                    text     = "Laisser un pourboire",
                                    onClick  = onTipClick,
                                    modifier = Modifier.fillMaxWidth(),
                                )
                            }
                        }
                        else -> {}
                    }

                    // ── Chat — disponible tant que la session n'est ni terminée ni annulée
                    if (b.status != BookingStatus.COMPLETED && b.status != BookingStatus.CANCELLED) {
                        // The chat targets the other party: the client for the provider, else
                        // the provider.
                        val counterpartyId = if (b.prestataireId == state.currentUserId) b.clientId else b.prestataireId
                        // With provider id P and client id C, a current user P chats with C. Any
                        // other user, including a null current user id, chats with P.
                        GarneraSecondaryButton(
                            text     = "Envoyer un message",
                            onClick  = { onChat(counterpartyId) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }

                    // ── Annuler — disponible tant que la session n'est ni terminée ni annulée
                    if (b.status != BookingStatus.COMPLETED && b.status != BookingStatus.CANCELLED) {
                        // Cancel is offered in every non-final status, including PENDING and
                        // IN_PROGRESS, and is disabled while an action runs.
                        GarneraSecondaryButton(
                            text     = "Annuler la session",
                            onClick  = { viewModel.cancel() },
                            modifier = Modifier.fillMaxWidth(),
                            enabled  = !state.actionInFlight,
                        )
                    }

                    // ── Signalement ──────────────────────────────────────────
                    TextButton(
                        onClick  = { showReportSheet = true },
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                    ) {
                        // Reporting is available in every status. It only opens the sheet set up
                        // near the top of the screen.
                        Text("Signaler un probleme", color = GarneraColors.textSecondary)
                    }

                    // Erreur action
                    state.error?.let { err ->
                        GarneraErrorBanner(message = err)
                    }
                }
            }
        }
    }
}

/**
 * Shows the provider card with a handle made from the first 12 characters of the provider id. It
 * recomputes the reveal window once per second from a local clock. While the window is closed, it
 * adds a minute:second countdown to the scheduled time, shown only when 0 to 60 whole minutes
 * remain.
 */
@Composable
private fun IdentitySection(booking: Booking) {
    // Refresh the current time every second
    var now by remember { mutableStateOf(Clock.System.now()) }
    // With the `Unit` key, the loop starts once when the section enters composition and is
    // cancelled when it leaves. Each tick writes `now`, which recomposes the card.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1_000L)
            now = Clock.System.now()
        }
    }

    // The window is checked against `scheduledAt`, while the check-in button above uses
    // `dateTime`.
    val canReveal = booking.isIdentityWindowOpen(now)
    // Public handle derived from the provider id
    val uniqueIdentifier = "@" + booking.prestataireId.take(12)

    // The section label and value lines sit inside one card with 4 dp spacing.
    GarneraCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Prestataire", color = GarneraColors.textSecondary, fontSize = 11.sp)
            // The revealed and masked forms both show the same handle. The revealed form adds a
            // prefix, plus a suffix while in progress.
            if (canReveal) {
                Text(
                    text  = "Identite : $uniqueIdentifier" +
                            if (booking.status == BookingStatus.IN_PROGRESS) " (session active)" else "",
                    color = GarneraColors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                )
            } else {
                // Still masked — only show identifier visible externally
                Text(
                    text  = uniqueIdentifier,
                    color = GarneraColors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
                )
                // Countdown indication
                val minutesUntil = (booking.scheduledAt - now).inWholeMinutes
                // Since reveal starts below 6 whole minutes, this countdown appears in practice
                // from 60 down to 6 minutes before `scheduledAt`.
                if (minutesUntil in 0..60) {
                    // The remaining whole seconds mod 60 gives the seconds part. For 750 s left
                    // this is 12 min and 30 s, shown as "12:30".
                    val secsUntil = (booking.scheduledAt - now).inWholeSeconds % 60
                    Text(
                        text  = "Identite partagee dans $minutesUntil:${"%02d".format(secsUntil)}",
                        color = GarneraColors.textSecondary,
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}

/**
 * Picks one of two boxed layouts. A green signed summary needs both the flag and a form. Otherwise
 * a warning box with a button opens the consent flow.
 */
@Composable
private fun ConsentSection(
    consentForm:   ConsentForm?,
    consentSigned: Boolean,
    onOpenConsent: () -> Unit,
) {
    when {
        // A true `consentSigned` with a null form falls through to the unsigned layout.
        consentSigned && consentForm != null -> {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(GarneraColors.success.copy(alpha = 0.10f))
                    .border(1.dp, GarneraColors.success.copy(alpha = 0.40f), RoundedCornerShape(10.dp))
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(Icons.Default.CheckCircle, null, Modifier.size(18.dp), tint = GarneraColors.success)
                    Text("Consentement signe ✓", color = GarneraColors.success, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
                // At most three activities are joined, with "..." added when there are more. Five
                // activities show the first three followed by "...".
                val activities = consentForm.activities.take(3).joinToString(", ") +
                        if (consentForm.activities.size > 3) "..." else ""
                // An empty activity list gives an empty string, so the activities line is left
                // out.
                if (activities.isNotBlank()) {
                    Text("Activites : $activities", color = GarneraColors.textSecondary, fontSize = 12.sp)
                }
                // The safe word is printed as stored, even when blank, unlike the navigation path,
                // which turns a blank safe word into null.
                Text("Safe word : ${consentForm.safeWord}", color = GarneraColors.textSecondary, fontSize = 12.sp)
            }
        }
        else -> {
            // The warning layout is used whenever the signed condition fails.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(GarneraColors.error.copy(alpha = 0.08f))
                    .border(1.dp, GarneraColors.error.copy(alpha = 0.40f), RoundedCornerShape(10.dp))
                    .padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The warning icon and text use the warning colour, while the box itself uses
                    // the error colour.
                    Icon(Icons.Default.Warning, null, Modifier.size(18.dp), tint = GarneraColors.warning)
                    Text("Consentement non signe", color = GarneraColors.warning, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
                // The button only calls `onOpenConsent`. Signing happens elsewhere and comes back
                // through `uiState`.
                GarneraButton(
                    text     = "Remplir le formulaire",
                    onClick  = onOpenConsent,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

// ── StatusPill ──────────────────────────────────────────────────────────────

@Composable
private fun StatusPillDetail(status: BookingStatus) {
    // This `when` is used as an expression with no `else`, so it must cover every `BookingStatus`.
    // Adding a status will not compile until it is mapped here.
    val (label, color) = when (status) {
        BookingStatus.ACCEPTED    -> "Confirme"    to GarneraColors.success
        BookingStatus.PENDING     -> "En attente"  to GarneraColors.warning
        BookingStatus.IN_PROGRESS -> "En cours"    to GarneraColors.primary
        BookingStatus.COMPLETED   -> "Terminee"    to GarneraColors.textSecondary
        BookingStatus.CANCELLED   -> "Annulee"     to GarneraColors.error
        BookingStatus.DECLINED    -> "Refusee"     to GarneraColors.error
        BookingStatus.EXPIRED     -> "Expiree"     to GarneraColors.textSecondary
        BookingStatus.DISPUTED    -> "Litige"      to GarneraColors.warning
    }
    // The pill uses the same colour for its text and, at 15% alpha, for its background.
    Text(
        text       = label,
        color      = color,
        fontSize   = 13.sp,
        fontWeight = FontWeight.Medium,
        modifier   = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(color.copy(alpha = 0.15f))
            .padding(horizontal = 8.dp, vertical = 4.dp),
    )
}
