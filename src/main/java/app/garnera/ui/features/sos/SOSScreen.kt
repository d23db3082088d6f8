/*
 * Runs the SOS flow: a press-and-hold button arms and sends an alert, and a red active screen then
 * offers a call to emergency services or a two-step false-alarm cancellation. SOSScreen owns all
 * local UI state (permission flags, hold progress, the cancelled flag, the false-alarm step) and
 * passes it down to two stateless composables, switching between them on uiState.triggered. A
 * trigger first checks location and microphone permissions: if either is missing, it shows a
 * rationale dialog, runs one combined permission request and replays the trigger when the results
 * arrive. Sending and cancelling go through SOSViewModel, whose uiState drives the spinners,
 * errors and alert details.
 */
package app.garnera.ui.features.sos

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.util.isPermissionGranted
import app.garnera.util.rememberMultiplePermissionsRequester
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Step of the hold timer: every 32 ms the loop adds 32 to the elapsed time and reports new
 * progress.
 */
internal const val HOLD_TICK_MS = 32L
/**
 * Hold needed to fire the alert. With 32 ms ticks the loop runs 63 times, reaching 2016 ms, and
 * the progress is capped at 1.
 */
internal const val SOS_HOLD_MS = 2000L

@Composable
fun SOSScreen(
    bookingId: String,
    onBack: () -> Unit,
    viewModel: SOSViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so state updates are not read while the screen is stopped.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Seeded once from the current grant state; remember keeps the value across recompositions, so
    // the SideEffect below refreshes it.
    var hasLocationPerm by remember {
        mutableStateOf(
            isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
        )
    }
    var hasAudioPerm by remember {
        mutableStateOf(
            isPermissionGranted(context, Manifest.permission.RECORD_AUDIO)
        )
    }

    // Runs after every successful recomposition and re-reads both grants. A permission granted
    // outside this screen, for example in system settings, is then seen at the next recomposition.
    SideEffect {
        hasLocationPerm = isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
        hasAudioPerm = isPermissionGranted(context, Manifest.permission.RECORD_AUDIO)
    }

    var showLocationRationale by remember { mutableStateOf(false) }
    var showAudioRationale by remember { mutableStateOf(false) }
    // Set when a trigger was blocked by a missing permission, so the permission callback knows to
    // replay it; otherwise a grant alone would not send the alert.
    var pendingTrigger by remember { mutableStateOf(false) }

    // One request covers both permissions, so whichever rationale dialog the user confirms leads
    // to the same system prompt.
    val launchPermissions = rememberMultiplePermissionsRequester(
        listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
        ),
    ) { results ->
        hasLocationPerm = results[Manifest.permission.ACCESS_FINE_LOCATION] ?: hasLocationPerm
        hasAudioPerm = results[Manifest.permission.RECORD_AUDIO] ?: hasAudioPerm
        // The trigger is replayed with whatever was granted, even if one or both permissions were
        // refused; the flags are passed so the view model gets the actual grant state.
        if (pendingTrigger) {
            pendingTrigger = false
            viewModel.trigger(context, bookingId, hasLocationPerm, hasAudioPerm)
        }
    }

    // Drives the two confirmation dialogs on the active screen: NONE, then FIRST, then SECOND, and
    // back to NONE on dismiss or confirm.
    var falseAlarmStep by remember { mutableStateOf(FalseAlarmStep.NONE) }

    // Fraction of the hold, from 0 to 1, written by the gesture loop in SOSArmScreen and read back
    // for the ring and the millisecond label.
    var holdProgress by remember { mutableFloatStateOf(0f) }
    var wasCancelled by remember { mutableStateOf(false) }

    // Keyed on the flag, so the effect restarts only when it changes. Once true, it waits
    // SOS_HOLD_MS and then clears it, which hides the "cancelled" message. A second cancel while
    // it is still true does not change the key, so the timer is not restarted.
    LaunchedEffect(wasCancelled) {
        if (wasCancelled) {
            delay(SOS_HOLD_MS)
            wasCancelled = false
        }
    }

    // Shown first when location is missing; confirming it launches the combined request for both
    // permissions.
    if (showLocationRationale) {
        AlertDialog(
            onDismissRequest = { showLocationRationale = false },
            confirmButton = {
                TextButton(onClick = {
                    showLocationRationale = false
                    if (!showAudioRationale) {
                        launchPermissions()
                    } else {
                        showAudioRationale = true
                    }
                }) { Text("Continuer", color = GarneraColors.brand) }
            },
            title = { Text("Localisation requise", color = GarneraColors.textPrimary) },
            text = {
                Text(
                    "Garnera a besoin de connaitre votre position pour envoyer l'alerte SOS a votre buddy.",
                    color = GarneraColors.textPrimary,
                )
            },
            containerColor = GarneraColors.surface,
            titleContentColor = GarneraColors.textPrimary,
            textContentColor = GarneraColors.textPrimary,
        )
    }

    // Shown when only the microphone is missing; confirming it launches the same combined request.
    if (showAudioRationale) {
        AlertDialog(
            onDismissRequest = { showAudioRationale = false },
            confirmButton = {
                TextButton(onClick = {
                    showAudioRationale = false
                    launchPermissions()
                }) { Text("Autoriser", color = GarneraColors.brand) }
            },
            title = { Text("Micro requis", color = GarneraColors.textPrimary) },
            text = {
                Text(
                    "Le micro permet de capturer le son environnant lors de l'alerte SOS.",
                    color = GarneraColors.textPrimary,
                )
            },
            containerColor = GarneraColors.surface,
            titleContentColor = GarneraColors.textPrimary,
            textContentColor = GarneraColors.textPrimary,
        )
    }

    // Until the view model reports the alert as triggered, the hold button is shown; afterwards
    // only the active screen is.
    if (!uiState.triggered) {
        SOSArmScreen(
            holdProgress = holdProgress,
            wasCancelled = wasCancelled,
            isSending = uiState.isSending,
            error = uiState.error,
            onHoldProgressChange = { holdProgress = it },
            onCancelled = {
                wasCancelled = true
                holdProgress = 0f
            },
            onTrigger = {
                val needLocation = !hasLocationPerm
                val needAudio = !hasAudioPerm
                if (needLocation || needAudio) {
                    // Marked before any dialog opens, so the permission callback replays this
                    // trigger.
                    pendingTrigger = true
                    // Location takes priority: with both permissions missing, only the location
                    // rationale opens, and the single request then asks for both.
                    when {
                        needLocation -> showLocationRationale = true
                        needAudio -> showAudioRationale = true
                    }
                } else {
                    // Both permissions are already granted, so the alert is sent directly with
                    // both flags true.
                    viewModel.trigger(context, bookingId, hasLocationPerm, hasAudioPerm)
                }
            },
            onBack = onBack,
        )
    } else {
        // The active screen reads the alert id, notes and errors from uiState; the false-alarm
        // step stays local to this composable.
        SOSActiveScreen(
            state = uiState,
            falseAlarmStep = falseAlarmStep,
            onFalseAlarmStep = { falseAlarmStep = it },
            onCancelAlert = { alertId ->
                viewModel.cancelAlert(alertId) { onBack() }
            },
            onBackNoAlert = onBack,
            context = context,
        )
    }
}

/**
 * Stateless: progress and the cancelled flag come from the caller and go back through callbacks,
 * so they survive recompositions of this composable.
 */
@Composable
private fun SOSArmScreen(
    holdProgress: Float,
    wasCancelled: Boolean,
    isSending: Boolean,
    error: String?,
    onHoldProgressChange: (Float) -> Unit,
    onCancelled: () -> Unit,
    onTrigger: () -> Unit,
    onBack: () -> Unit,
) {
    // The hold timer runs in this composition-bound scope, not in the pointer-input scope, so it
    // can count time while the gesture code waits for the finger to lift.
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(GarneraColors.background)
            .padding(32.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(40.dp))

        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("🆘", fontSize = 64.sp)
            Text(
                "Déclencher le SOS",
                color = GarneraColors.textPrimary,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Text(
                "Maintiens le bouton rouge 2 secondes pour envoyer l'alerte SOS à ton buddy.",
                color = GarneraColors.textSecondary,
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
            )
            // Shown for SOS_HOLD_MS after an early release, until the LaunchedEffect in SOSScreen
            // clears wasCancelled.
            if (wasCancelled) {
                Text(
                    "Annulé — relâché avant 2 secondes",
                    color = GarneraColors.warning,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )
            }
            if (error != null) {
                Text(
                    "Erreur : $error",
                    color = GarneraColors.error,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }

        Box(
            modifier = Modifier.size(160.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The ring appears only while a hold is in progress, because progress is reset to 0 on
            // trigger and on cancel.
            if (holdProgress > 0f) {
                CircularProgressIndicator(
                    progress = { holdProgress },
                    modifier = Modifier.fillMaxSize(),
                    color = Color.White,
                    strokeWidth = 8.dp,
                    trackColor = GarneraColors.SOSRed.copy(alpha = 0.4f),
                )
            }

            Box(
                modifier = Modifier
                    .size(128.dp)
                    .clip(CircleShape)
                    .background(GarneraColors.SOSRed)
                    .pointerInput(Unit) {
                        // Holding for SOS_HOLD_MS triggers the alert; releasing earlier cancels it.
                        awaitEachGesture {
                            // Each new gesture starts from a fresh press; awaitEachGesture loops,
                            // so the button can be held again after a release.
                            awaitFirstDown()
                            // Counts the hold in fixed ticks instead of reading a clock, so the
                            // elapsed time is a multiple of HOLD_TICK_MS.
                            val holdJob = scope.launch {
                                var elapsed = 0L
                                while (elapsed < SOS_HOLD_MS) {
                                    delay(HOLD_TICK_MS)
                                    elapsed += HOLD_TICK_MS
                                    // Example: after 20 ticks the elapsed time is 640 ms, so the
                                    // progress is 640 / 2000 = 0.32.
                                    onHoldProgressChange((elapsed.toFloat() / SOS_HOLD_MS).coerceAtMost(1f))
                                }
                                // Progress is cleared before triggering, so the ring disappears
                                // even if the finger is still down.
                                onHoldProgressChange(0f)
                                onTrigger()
                            }
                            // Suspends until the finger lifts or the gesture is consumed or
                            // cancelled.
                            waitForUpOrCancellation()
                            // The job is still active only if the release came before SOS_HOLD_MS.
                            // After a completed hold it has finished, so lifting the finger then
                            // does not report a cancellation.
                            if (holdJob.isActive) {
                                holdJob.cancel()
                                onCancelled()
                            }
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                // While the view model is sending, a spinner replaces the SOS label.
                if (isSending) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(32.dp),
                        color = Color.White,
                        strokeWidth = 3.dp,
                    )
                } else {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            "SOS",
                            color = Color.White,
                            fontSize = 28.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        if (holdProgress > 0f) {
                            // Converts the fraction back to milliseconds and rounds down to the
                            // nearest 100. Example: progress 0.53 gives 1060 ms, then (1060 / 100)
                            // * 100 = 1000 ms.
                            val msElapsed = (holdProgress * SOS_HOLD_MS).toLong()
                            val msRoundedTo100 = (msElapsed / 100) * 100
                            Text(
                                "$msRoundedTo100 ms",
                                color = Color.White.copy(alpha = 0.85f),
                                fontSize = 12.sp,
                            )
                        }
                    }
                }
            }
        }

        Text(
            "Maintenir appuyé 2 secondes",
            color = GarneraColors.textDisabled,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
        )

        TextButton(onClick = onBack) {
            Text("Retour", color = GarneraColors.textSecondary)
        }

        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Shown after triggering. Its only direct platform action is opening the dialer; cancellation goes
 * up through onCancelAlert or onBackNoAlert.
 */
@Composable
private fun SOSActiveScreen(
    state: SOSUiState,
    falseAlarmStep: FalseAlarmStep,
    onFalseAlarmStep: (FalseAlarmStep) -> Unit,
    onCancelAlert: (alertId: String) -> Unit,
    onBackNoAlert: () -> Unit,
    context: Context,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(GarneraColors.SOSRed)
            .padding(32.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(40.dp))

        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("🆘", fontSize = 72.sp)
            Text(
                "SOS ACTIVÉ",
                color = Color.White,
                fontSize = 36.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp,
            )
            Text(
                "Ton buddy a été prévenu.",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            Text(
                "Les secours peuvent être alertés si tu ne réponds pas.",
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 15.sp,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
            )
            // The alert id appears only once the view model has stored one; the false-alarm flow
            // also depends on it.
            if (state.lastAlertId != null) {
                Text(
                    "Alerte #${state.lastAlertId} enregistrée",
                    color = Color.White.copy(alpha = 0.65f),
                    fontSize = 13.sp,
                )
            }
            // Blank notes are hidden the same way as null ones.
            if (!state.captureNote.isNullOrBlank()) {
                Text(
                    state.captureNote,
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 18.sp,
                )
            }
            if (state.error != null) {
                Text(
                    "Erreur : ${state.error}",
                    color = Color.White.copy(alpha = 0.75f),
                    fontSize = 12.sp,
                )
            }
        }

        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // ACTION_DIAL opens the dialer with the number filled in and leaves the call to the
            // user, so no call permission is needed.
            Button(
                onClick = {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:112")).apply {
                        // Lets startActivity work even when the context is not an Activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.White),
            ) {
                Text("Appeler 112", color = GarneraColors.SOSRed, fontWeight = FontWeight.Bold)
            }

            // Only opens the first confirmation; nothing is cancelled until the second dialog is
            // confirmed.
            OutlinedButton(
                onClick = { onFalseAlarmStep(FalseAlarmStep.FIRST) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = !state.isCancelling,
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                border = BorderStroke(1.dp, Color.White.copy(alpha = 0.5f)),
            ) {
                if (state.isCancelling) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color.White,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text("Fausse alerte", color = Color.White)
                }
            }
        }

        // First step: confirming moves on to SECOND, while dismissing or "Annuler" returns to
        // NONE.
        if (falseAlarmStep == FalseAlarmStep.FIRST) {
            AlertDialog(
                onDismissRequest = { onFalseAlarmStep(FalseAlarmStep.NONE) },
                confirmButton = {
                    TextButton(onClick = { onFalseAlarmStep(FalseAlarmStep.SECOND) }) {
                        Text("Oui, je suis sur", color = GarneraColors.warning)
                    }
                },
                dismissButton = {
                    TextButton(onClick = { onFalseAlarmStep(FalseAlarmStep.NONE) }) {
                        Text("Annuler", color = GarneraColors.textSecondary)
                    }
                },
                title = {
                    Text(
                        "Confirmer la fausse alerte ?",
                        color = GarneraColors.textPrimary,
                        fontWeight = FontWeight.Bold,
                    )
                },
                text = {
                    Text(
                        "Confirmes-tu que tu es en securite et que tu n'as pas besoin d'aide ?",
                        color = GarneraColors.textPrimary,
                    )
                },
                containerColor = GarneraColors.surface,
                titleContentColor = GarneraColors.textPrimary,
                textContentColor = GarneraColors.textPrimary,
            )
        }

        // Second and final step: only its confirm button starts the cancellation.
        if (falseAlarmStep == FalseAlarmStep.SECOND) {
            AlertDialog(
                onDismissRequest = { onFalseAlarmStep(FalseAlarmStep.NONE) },
                confirmButton = {
                    TextButton(onClick = {
                        onFalseAlarmStep(FalseAlarmStep.NONE)
                        val alertId = state.lastAlertId
                        if (alertId != null) {
                            // With an id, the view model cancels that alert and is given onBack as
                            // its callback.
                            onCancelAlert(alertId)
                        } else {
                            // Without a stored id there is nothing to cancel, so the screen just
                            // goes back.
                            onBackNoAlert()
                        }
                    }) { Text("Confirmer l'annulation", color = GarneraColors.error) }
                },
                dismissButton = {
                    TextButton(onClick = { onFalseAlarmStep(FalseAlarmStep.NONE) }) {
                        Text("Revenir en arriere", color = GarneraColors.textSecondary)
                    }
                },
                title = { Text("Derniere confirmation", color = GarneraColors.textPrimary, fontWeight = FontWeight.Bold) },
                text = {
                    Text(
                        "Cette action est irreversible. Pour ton securite : il ne faudra pas repondre au buddy quand il contactera. Voulez-vous vraiment annuler l'alerte ?",
                        color = GarneraColors.textPrimary,
                    )
                },
                containerColor = GarneraColors.surface,
                titleContentColor = GarneraColors.textPrimary,
                textContentColor = GarneraColors.textPrimary,
            )
        }
    }
}
