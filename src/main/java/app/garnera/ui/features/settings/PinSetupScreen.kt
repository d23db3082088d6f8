/*
 * Shows a modal bottom sheet that creates, changes or removes a six-digit PIN through a small
 * state machine held in remembered Compose state. Keypad taps edit `input` through `append` and
 * `delete`. An effect keyed on the input length runs once six digits are present and moves `step`
 * forward, keeping the first entry in `savedPin` so the confirmation can be compared, and calling
 * `AppPrefs.setPin`, `verifyPin` or `clearPin`. A second effect keyed on `step` waits after DONE
 * and then calls `onDismiss`. The layout shows the title, dots, error and keypad from the same
 * state.
 */
package app.garnera.ui.features.settings

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.VibratorManager
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.garnera.data.AppPrefs
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.features.gate.NumericKeypad
import kotlinx.coroutines.delay

/**
 * Sets when entry is complete, how many digits `append` accepts and how many dots are drawn, so
 * this sheet always passes exactly this many digits to `setPin` and `verifyPin`.
 */
private const val PIN_LENGTH = 6

/**
 * Bottom sheet for PIN setup / change / disable flows.
 *
 * Steps:
 * - CREATE  : enter PIN → confirm PIN → store
 * - CHANGE  : verify current PIN → enter new PIN → confirm new PIN → store
 * - DISABLE : verify current PIN → clear PIN
 */
@Composable
fun PinSetupSheet(
    mode: String, // "change" | "disable" | anything else creates a PIN
    prefs: AppPrefs,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // This is recomputed on each recomposition, but `remember` below keeps only the value from the
    // first composition, so a later change to `mode` does not reset the flow.
    val initialStep =
        when (mode) {
            "change" -> PinSheetStep.CHANGE_VERIFY_CURRENT
            "disable" -> PinSheetStep.DISABLE_VERIFY
            else -> PinSheetStep.CREATE_ENTER
        }

    var step by remember { mutableStateOf(initialStep) }
    var input by remember { mutableStateOf("") }
    // Holds the first entry of a create or change flow until the confirmation arrives; it is
    // cleared on a mismatch or a failed store, so the next confirmation never compares against a
    // stale PIN.
    var savedPin by remember { mutableStateOf("") }
    // A non-null value is shown under the dots and stays visible while the user retypes, until a
    // successful transition sets it back to null.
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // Extra taps after the sixth digit are ignored, so input cannot grow past the length that the
    // effect reacts to before the effect clears it.
    fun append(digit: String) {
        if (input.length >= PIN_LENGTH) return
        input += digit
    }

    fun delete() {
        if (input.isNotEmpty()) input = input.dropLast(1)
    }

    // Process PIN when complete
    LaunchedEffect(input.length) {
        // The effect restarts on every length change, but only a full entry continues. Clearing
        // `input` to "" moves the key to 0, so the same step runs again only after six new digits
        // are typed.
        if (input.length != PIN_LENGTH) return@LaunchedEffect
        hapticTick(context)

        // Example for create: typing 123456 stores it in `savedPin` and moves to CREATE_CONFIRM;
        // typing 123457 then fails the comparison, clears both values and returns to CREATE_ENTER
        // with an error.
        when (step) {
            PinSheetStep.CREATE_ENTER -> {
                savedPin = input
                input = ""
                errorMsg = null
                step = PinSheetStep.CREATE_CONFIRM
            }
            PinSheetStep.CREATE_CONFIRM -> {
                if (input == savedPin) {
                    // runCatching turns any exception from `setPin` into the failure branch, which
                    // restarts the flow at the entry step instead of leaving the sheet
                    // half-confirmed.
                    runCatching { prefs.setPin(input) }
                        .onSuccess {
                            input = ""
                            errorMsg = null
                            step = PinSheetStep.DONE
                        }
                        .onFailure {
                            errorMsg = "Le PIN doit contenir 6 a 12 chiffres."
                            input = ""
                            savedPin = ""
                            step = PinSheetStep.CREATE_ENTER
                        }
                } else {
                    errorMsg = "Les codes ne correspondent pas. Recommence."
                    input = ""
                    savedPin = ""
                    step = PinSheetStep.CREATE_ENTER
                }
            }
            // A wrong current PIN keeps the step and only clears the digits, so the user can retry
            // as many times as they like inside this sheet.
            PinSheetStep.CHANGE_VERIFY_CURRENT -> {
                if (prefs.verifyPin(input)) {
                    savedPin = ""
                    input = ""
                    errorMsg = null
                    step = PinSheetStep.CHANGE_ENTER_NEW
                } else {
                    errorMsg = "Code actuel incorrect."
                    input = ""
                }
            }
            // This mirrors CREATE_ENTER, but a mismatch or failure during confirmation returns
            // here and not to verification, so the current PIN is not asked for again.
            PinSheetStep.CHANGE_ENTER_NEW -> {
                savedPin = input
                input = ""
                errorMsg = null
                step = PinSheetStep.CHANGE_CONFIRM_NEW
            }
            PinSheetStep.CHANGE_CONFIRM_NEW -> {
                if (input == savedPin) {
                    runCatching { prefs.setPin(input) }
                        .onSuccess {
                            input = ""
                            errorMsg = null
                            step = PinSheetStep.DONE
                        }
                        .onFailure {
                            errorMsg = "Le PIN doit contenir 6 a 12 chiffres."
                            input = ""
                            savedPin = ""
                            step = PinSheetStep.CHANGE_ENTER_NEW
                        }
                } else {
                    errorMsg = "Les codes ne correspondent pas. Recommence."
                    input = ""
                    savedPin = ""
                    step = PinSheetStep.CHANGE_ENTER_NEW
                }
            }
            PinSheetStep.DISABLE_VERIFY -> {
                if (prefs.verifyPin(input)) {
                    // The stored PIN is removed only after `verifyPin` has accepted the typed
                    // code.
                    prefs.clearPin()
                    input = ""
                    errorMsg = null
                    step = PinSheetStep.DONE
                } else {
                    errorMsg = "Code incorrect. Reessaie."
                    input = ""
                }
            }
            // Nothing happens at DONE, and the keypad is hidden then, so no further entry reaches
            // this effect.
            PinSheetStep.DONE -> Unit
        }
    }

    // Auto-dismiss after DONE
    LaunchedEffect(step) {
        // The 900 ms pause keeps the success message on screen. If the sheet leaves composition
        // first, the coroutine is cancelled and `onDismiss` is not called from here.
        if (step == PinSheetStep.DONE) {
            delay(900)
            onDismiss()
        }
    }

    // A swipe or a tap on the scrim calls `onDismiss` at any step and drops any partial entry
    // without touching `prefs`.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = GarneraColors.surface,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        Column(
            modifier =
                Modifier.fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .padding(bottom = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // The success text is chosen from `mode` rather than from `step`, because every flow
            // ends on the same DONE step.
            if (step == PinSheetStep.DONE) {
                val doneMsg =
                    when (mode) {
                        "disable" -> "Code PIN supprime."
                        "change" -> "Code PIN modifie."
                        else -> "Code PIN active."
                    }
                Spacer(Modifier.height(8.dp))
                Text(
                    doneMsg,
                    color = GarneraColors.primary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(8.dp))
            } else {
                val stepTitle =
                    when (step) {
                        PinSheetStep.CREATE_ENTER -> "Choisir un code PIN"
                        PinSheetStep.CREATE_CONFIRM -> "Confirmer le code PIN"
                        PinSheetStep.CHANGE_VERIFY_CURRENT -> "Saisir le code actuel"
                        PinSheetStep.CHANGE_ENTER_NEW -> "Nouveau code PIN"
                        PinSheetStep.CHANGE_CONFIRM_NEW -> "Confirmer le nouveau code"
                        PinSheetStep.DISABLE_VERIFY -> "Confirmer le code actuel"
                        // This branch cannot run inside the non-DONE branch, but it is needed
                        // because the `when` must cover every step.
                        PinSheetStep.DONE -> ""
                    }
                // A hint appears only on the steps that choose a new PIN and on the disable step;
                // the confirm and verify steps show only their title.
                val stepSubtitle =
                    when (step) {
                        PinSheetStep.CREATE_ENTER ->
                            "6 chiffres — fallback si biometrie indisponible"
                        PinSheetStep.CHANGE_ENTER_NEW ->
                            "6 chiffres — fallback si biometrie indisponible"
                        PinSheetStep.DISABLE_VERIFY -> "Entre ton code PIN pour le supprimer"
                        else -> null
                    }
                Text(
                    stepTitle,
                    color = GarneraColors.textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )
                stepSubtitle?.let {
                    Text(
                        it,
                        color = GarneraColors.textSecondary,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                    )
                }

                // Dot indicators
                Row(
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // A dot is filled when its index is below the number of digits typed. With
                    // input "123", dots 0 to 2 are filled and dots 3 to 5 stay empty.
                    repeat(PIN_LENGTH) { index ->
                        val isFilled = index < input.length
                        Box(
                            modifier =
                                Modifier.size(18.dp)
                                    .clip(CircleShape)
                                    .background(
                                        if (isFilled) GarneraColors.primary
                                        else GarneraColors.card
                                    )
                                    .then(
                                        Modifier.border(
                                            1.dp,
                                            if (isFilled) GarneraColors.primary
                                            else GarneraColors.inputBorder,
                                            CircleShape,
                                        )
                                    ),
                        )
                    }
                }

                errorMsg?.let {
                    Text(
                        it,
                        color = GarneraColors.error,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                    )
                }

                // The lambdas pass each digit string from the keypad to `append` and each delete
                // press to `delete`, so every edit goes through the length check.
                NumericKeypad(
                    { append(it) },
                    { delete() },
                )

                // Cancel button
                TextButton(onClick = onDismiss) { Text("Annuler", color = GarneraColors.textSecondary) }
            }
        }
    }
}

/**
 * Emits a subtle vibration tick. On API < 31 this is a no-op.
 */
private fun hapticTick(context: Context) {
    // VibratorManager exists only from API 31. On older versions, or if the service or vibrator is
    // missing, the safe cast and the null-safe calls skip the 30 ms pulse.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)
            as? VibratorManager
        vm?.defaultVibrator?.vibrate(
            VibrationEffect.createOneShot(30L, VibrationEffect.DEFAULT_AMPLITUDE)
        )
    }
}
