/*
 * Compose screen for a running session, driven entirely by the view model's uiState. A launch
 * effect starts the view model with the booking id and safe word, then requests coarse location
 * and, when SMS is not yet granted, opens an explanation dialog that leads to the SMS permission
 * request. The body shows a safe-word banner, the elapsed time inside a ring that fills as the
 * check-in countdown runs down, a check-in button, and an SOS button that fires only after a
 * two-second hold. Ending the session and withdrawing consent each open a confirmation dialog that
 * hands onBack to the view model. The dialog flags and the SOS hold progress are local remembered
 * state.
 */
package app.garnera.ui.features.session

import android.os.Build
import android.os.VibrationEffect
import android.os.VibratorManager
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.util.isPermissionGranted
import app.garnera.util.rememberMultiplePermissionsRequester
import app.garnera.util.rememberPermissionRequester
import android.content.Context
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Écran Session en cours.
 * Timer HH:MM:SS + check-in + SOS (appui long 2s) + retrait du consentement + fin de session.
 */
@Composable
fun SessionEnCoursScreen(
    bookingId: String,
    safeWord: String? = null,
    onBack: () -> Unit,
    onSOS: () -> Unit,
    onConsent: () -> Unit = {},
    viewModel: SessionEnCoursViewModel = hiltViewModel(),
) {
    // Every field read below comes from this state. It is collected only while the lifecycle is at
    // least STARTED, so each change in the view model recomposes the screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Read during composition so the launch effect and the SOS press handler, which run outside
    // composition, can check permissions and vibrate.
    val context = LocalContext.current

    // Permission localisation — demandée au lancement de la session
    val locationPermission = "android.permission.ACCESS_COARSE_LOCATION"
    // Invoked only from the launch effect below, and only when coarse location is not already
    // granted.
    val requestLocation = rememberPermissionRequester(locationPermission) { granted -> }

    // Permission SMS — Dead Man's Switch
    var showDeadManSheet by remember { mutableStateOf(false) }
    val smsPermission = "android.permission.SEND_SMS"
    // The list holds only SMS. This requester is invoked from the dialog's confirm button rather
    // than at launch, so the user sees the explanation first.
    val requestDeadMan = rememberMultiplePermissionsRequester(listOf(smsPermission)) { granted -> }

    // Keyed on bookingId, so it runs on first composition and runs again only for a different
    // booking id, cancelling the previous run. The view model is started before any permission
    // prompt appears.
    LaunchedEffect(bookingId) {
        viewModel.start(bookingId, safeWord)
        if (!isPermissionGranted(context, locationPermission)) requestLocation()
        // Only a missing SMS permission raises the explanation dialog; when it is already granted,
        // the dialog never shows.
        if (!isPermissionGranted(context, smsPermission)) showDeadManSheet = true
    }

    // Dialogue Dead Man's Switch (permission SMS)
    if (showDeadManSheet) {
        // Both buttons and an outside tap close the dialog first. Only the confirm button goes on
        // to the SMS permission request.
        AlertDialog(
            onDismissRequest = { showDeadManSheet = false },
            title = { Text("Alerte automatique") },
            text = {
                Text(
                    "Sans check-in pendant la session, Garnera peut prevenir ton buddy par SMS. Autorise l'envoi de SMS pour activer cette protection.",
                    color = GarneraColors.textPrimary,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeadManSheet = false
                        requestDeadMan()
                    }
                ) { Text("Autoriser", color = GarneraColors.primary) }
            },
            dismissButton = {
                TextButton(onClick = { showDeadManSheet = false }) { Text("Plus tard", color = GarneraColors.textSecondary) }
            },
            containerColor = GarneraColors.surface,
            titleContentColor = GarneraColors.textPrimary,
        )
    }

    // Animation progression anneau de timer
    val ringProgress = remember { Animatable(0f) }
    // Re-keyed on every countdown value. A new value cancels the running animation, and animateTo
    // continues from the ring's current position, so the one-second linear tween moves the ring
    // smoothly between values.
    LaunchedEffect(uiState.checkInCountdown) {
        // Fraction of the interval already used. A countdown of 240 gives 1 - 240/300 = 0.2, 300
        // gives an empty ring and 0 a full one. After a check-in, the target drops back toward 0
        // and the ring runs backwards over one second.
        val targetProgress = 1f - (uiState.checkInCountdown.toFloat() / CHECK_IN_INTERVAL_SECS)
        ringProgress.animateTo(
            targetValue = targetProgress,
            animationSpec = tween(durationMillis = 1_000, easing = LinearEasing),
        )
    }

    // Integer division splits the elapsed seconds: 3725 gives 1 hour, (3725 % 3600) / 60 = 2
    // minutes, and 3725 % 60 = 5 seconds.
    val hours   = uiState.elapsedSeconds / 3_600
    val minutes = (uiState.elapsedSeconds % 3_600) / 60
    val seconds = uiState.elapsedSeconds % 60
    // The hours field appears only from one hour on: 3725 shows 01:02:05, while 125 shows 02:05.
    val timerStr = if (hours > 0) "%02d:%02d:%02d".format(hours, minutes, seconds)
                   else           "%02d:%02d".format(minutes, seconds)

    // Drives the white ring around the SOS button. At 0 the ring is hidden, and the press handler
    // writes values up to 1 while the finger stays down.
    var sosLongPressProgress by remember { mutableFloatStateOf(0f) }
    var showWithdrawDialog  by remember { mutableStateOf(false) }
    // Confirmation flags for the end and withdraw dialogs drawn after the main column. The buttons
    // only raise these flags; the dialogs perform the actions.
    var showTerminateDialog by remember { mutableStateOf(false) }

    // SpaceBetween spreads the banner, the timer block and the control block over the full screen
    // height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(GarneraColors.background)
            .padding(horizontal = 24.dp, vertical = 16.dp),
        horizontalAlignment  = Alignment.CenterHorizontally,
        verticalArrangement  = Arrangement.SpaceBetween,
    ) {

        // ── Mot-safe ──────────────────────────────────────────────────────
        // Without a safe word, a tap on the banner opens the consent form.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .clickable(enabled = uiState.safeWord == null, onClick = onConsent)
                .background(GarneraColors.SOSRed.copy(alpha = 0.15f))
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment     = Alignment.CenterVertically,
        ) {
            // Red tint when a safe word is set and warning tint when it is missing, matching the
            // text branch below.
            Icon(
                imageVector        = Icons.Filled.Warning,
                contentDescription = "Safe word",
                modifier           = Modifier.size(16.dp),
                tint               = if (uiState.safeWord != null) GarneraColors.SOSRed
                                     else GarneraColors.warning,
            )
            Spacer(Modifier.width(8.dp))
            // Reads the view model's safe word, not the safeWord parameter, which is only passed
            // to start().
            if (uiState.safeWord != null) {
                Text(
                    text       = "Safe word : «\u00a0${uiState.safeWord}\u00a0»",
                    color      = GarneraColors.SOSRed,
                    fontSize   = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            } else {
                Text(
                    text       = "⚠️ Safe word : (non défini) — vérifie le formulaire de consentement",
                    color      = GarneraColors.warning,
                    fontSize   = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }

        // ── Timer ─────────────────────────────────────────────────────────
        Column(
            horizontalAlignment  = Alignment.CenterHorizontally,
            verticalArrangement  = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text     = "Session en cours",
                color    = GarneraColors.textSecondary,
                fontSize = 14.sp,
            )

            Box(
                modifier         = Modifier.size(200.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The lambda form reads ringProgress.value at draw time, so animation frames
                // redraw the ring without recomposing the timer text.
                CircularProgressIndicator(
                    progress    = { ringProgress.value },
                    modifier    = Modifier.fillMaxSize(),
                    color       = GarneraColors.primary,
                    strokeWidth = 6.dp,
                    trackColor  = GarneraColors.surface,
                    strokeCap   = StrokeCap.Round,
                )
                Text(
                    text       = timerStr,
                    color      = GarneraColors.textPrimary,
                    fontSize   = 48.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // Shows the raw countdown in seconds, the same value that drives the ring above.
            Text(
                text     = "Prochain check-in dans ${uiState.checkInCountdown}s",
                color    = GarneraColors.textSecondary,
                fontSize = 13.sp,
            )
        }

        // ── Check-in + SOS + contrôles ────────────────────────────────────
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Check-in — réinitialise le compte à rebours
            Button(
                onClick   = { viewModel.resetCheckIn() },
                modifier  = Modifier.size(80.dp),
                shape     = CircleShape,
                colors    = ButtonDefaults.buttonColors(containerColor = GarneraColors.success),
                contentPadding = PaddingValues(0.dp),
            ) { Text("Check-in", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
            Spacer(Modifier.height(4.dp))

            // SOS — appui long 2 s
            Box(
                contentAlignment = Alignment.Center,
            ) {
                // Anneau appui-long (2 secondes)
                if (sosLongPressProgress > 0f) {
                    // A 72 dp ring around the 64 dp button, drawn only during a press because the
                    // condition above is false at rest.
                    CircularProgressIndicator(
                        progress    = { sosLongPressProgress },
                        modifier    = Modifier.size(72.dp),
                        color       = Color.White,
                        strokeWidth = 4.dp,
                        trackColor  = GarneraColors.SOSRed,
                    )
                }
                // pointerInput is keyed on Unit, so the gesture block is not restarted on
                // recomposition and keeps the context, view model and onSOS it captured first.
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(GarneraColors.SOSRed)
                        .pointerInput(Unit) {
                            // onPress runs as a suspending handler for each press, and the whole
                            // hold logic lives inside it.
                            detectTapGestures(
                                onPress = {
                                    // Anneau 0 → 1 en 2 s ; l'appui est complet si le doigt
                                    // n'est pas relâché avant la fin du délai
                                    val completed = coroutineScope {
                                        // The ring animation runs as a child of coroutineScope,
                                        // beside the wait for release. Each press starts from a
                                        // fresh Animatable at 0, so a previous hold never carries
                                        // over.
                                        val animJob = launch {
                                            Animatable(0f).animateTo(
                                                targetValue = 1f,
                                                animationSpec = tween(
                                                    durationMillis = 2_000,
                                                    easing = LinearEasing,
                                                ),
                                            ) {
                                                // Each animation frame copies the animated value
                                                // into state, which recomposes the outer ring.
                                                sosLongPressProgress = value
                                            }
                                        }
                                        // tryAwaitRelease returns true on release and false if the
                                        // gesture is cancelled, so either way the result is
                                        // non-null. Only when 2,000 ms pass with the finger still
                                        // down does withTimeoutOrNull return null.
                                        val released = withTimeoutOrNull(2_000) { tryAwaitRelease() }
                                        // Stops the ring at once on an early release. Without
                                        // this, coroutineScope would wait for the rest of the
                                        // two-second animation before returning.
                                        animJob.cancel()
                                        // True only in the timeout case. A release after 1.5 s
                                        // yields false here, while a hold of the full 2 s yields
                                        // true.
                                        released == null
                                    }
                                    sosLongPressProgress = 0f

                                    if (completed) {
                                        // Reached only after a full hold. The ring was already
                                        // reset to 0 just above, so it disappears whether or not
                                        // the SOS fires.
                                        hapticHeavy(context)
                                        // The view model sends the alert, then the SOS screen
                                        // opens.
                                        viewModel.triggerSOS()
                                        // Runs right after triggerSOS returns, inside the same
                                        // press handler.
                                        onSOS()
                                    }
                                },
                            )
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text       = "SOS",
                        color      = Color.White,
                        fontSize   = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            Text(
                text     = "Appui long 2s · ou secouez 3 fois",
                color    = GarneraColors.textDisabled,
                fontSize = 11.sp,
            )

            Spacer(Modifier.height(4.dp))

            // Terminer la session
            Button(
                onClick   = { showTerminateDialog = true },
                modifier  = Modifier.fillMaxWidth(),
                enabled   = !uiState.isCompleting,
                colors    = ButtonDefaults.buttonColors(containerColor = GarneraColors.surface),
            ) {
                // While completion is in progress, the button is disabled and shows a small
                // spinner in place of its label, so the end dialog cannot be reopened.
                if (uiState.isCompleting) {
                    CircularProgressIndicator(Modifier.size(18.dp), color = GarneraColors.textPrimary, strokeWidth = 2.dp)
                } else {
                    Text("Terminer la session", color = GarneraColors.textPrimary, fontSize = 15.sp)
                }
            }

            // Withdraw consent
            TextButton(
                onClick = { showWithdrawDialog = true },
                enabled = !uiState.isCancelling,
            ) { Text("Retirer mon consentement", color = GarneraColors.error, fontSize = 14.sp) }

            // Shown only when the state holds a non-null error; nothing on this screen clears it.
            uiState.error?.let { Text(it, color = GarneraColors.error, fontSize = 12.sp) }
        }
    }

    // Withdraw consent dialog
    if (showWithdrawDialog) {
        // Confirm hides the dialog before asking the view model to cancel, and passes onBack as
        // the callback to run. Dismissing only hides the dialog.
        AlertDialog(
            onDismissRequest = { showWithdrawDialog = false },
            title = { Text("Retirer ton consentement ?") },
            text  = { Text("La session sera arretee et annulee immediatement.", color = GarneraColors.textPrimary) },
            confirmButton = {
                TextButton(onClick = { showWithdrawDialog = false; viewModel.cancelSession { onBack() } }) {
                    Text("Retirer", color = GarneraColors.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { showWithdrawDialog = false }) { Text("Annuler", color = GarneraColors.textSecondary) }
            },
            containerColor = GarneraColors.surface,
            titleContentColor = GarneraColors.textPrimary,
        )
    }

    // Terminate session dialog
    if (showTerminateDialog) {
        // Built the same way as the withdraw dialog, except that confirm calls completeSession
        // with onBack.
        AlertDialog(
            onDismissRequest = { showTerminateDialog = false },
            title = { Text("Terminer la session ?") },
            text  = { Text("Le suivi de securite s'arrete et la session est marquee terminee.", color = GarneraColors.textPrimary) },
            confirmButton = {
                TextButton(onClick = { showTerminateDialog = false; viewModel.completeSession { onBack() } }) {
                    Text("Terminer", color = GarneraColors.primary)
                }
            },
            dismissButton = {
                TextButton(onClick = { showTerminateDialog = false }) { Text("Annuler", color = GarneraColors.textSecondary) }
            },
            containerColor = GarneraColors.surface,
            titleContentColor = GarneraColors.textPrimary,
        )
    }
}

/**
 * Length of one check-in period in seconds, used as the ring's divisor: with 150 seconds left, 1 -
 * 150/300 = 0.5 fills half the ring.
 */
internal const val CHECK_IN_INTERVAL_SECS = 300 // 5 minutes

// ── Helpers ────────────────────────────────────────────────────────────────

/** Vibration forte de 200 ms (API 31+ uniquement) */
internal fun hapticHeavy(context: Context) {
    // VibratorManager exists only from API 31 (S). On older versions the function returns without
    // vibrating.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // as? gives null when the service is missing or of another type, and the null-checked
        // calls below then skip the vibration.
        val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
        // One 200 ms pulse at the default amplitude, sent to the default vibrator.
        vm?.defaultVibrator?.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
