/*
 * Gates the app behind a biometric check with a PIN fallback, and renders either a waiting message
 * or a PIN pad. The screen reads the view model's state, and keyed effects react to it: one starts
 * the biometric prompt, one auto-submits a full-length PIN, and one leaves the screen when the
 * state reports a lock-out. After a failed prompt, the screen either switches to the PIN pad
 * through the view model or reports the failure to it. The PIN pad shows one dot per possible
 * digit, a keypad and a submit button, and passes `onUnlocked` to `validatePin` so the view model
 * decides when to call it.
 */
package app.garnera.ui.features.gate

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.VibratorManager
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.services.BiometricHelper
import app.garnera.ui.designsystem.GarneraColors
import app.garnera.ui.util.SecureScreen

internal const val MAX_BIO_FAILURES = 3
internal const val MAX_PIN_FAILURES = 5
/**
 * A PIN has from 6 to 12 digits. These bounds set the hint text, the dot sizes and when the submit
 * button is enabled.
 */
private const val PIN_MIN_LENGTH = 6
internal const val PIN_MAX_LENGTH = 12

@Composable
fun BiometricLockScreen(
    onUnlocked: () -> Unit,
    viewModel: BiometricLockViewModel = hiltViewModel(),
) {
    SecureScreen()
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // This is null when the context is not a FragmentActivity, which `BiometricHelper` needs in
    // order to show a prompt.
    val activity = context as? FragmentActivity

    // Auto-submit when the full PIN length (12 digits) is entered
    LaunchedEffect(state.pinInput.length) {
        // The effect is keyed on the length, not the text, so it runs on every keystroke but only
        // submits at exactly 12 digits. If the user deletes one digit and types it again, the
        // length goes 12, 11, 12 and the PIN is submitted a second time.
        if (state.pinInput.length == PIN_MAX_LENGTH) viewModel.validatePin(onUnlocked)
    }

    // A lock-out has signed the user out: leave the lock for the signed-out screens.
    LaunchedEffect(state.lockedOut) {
        if (state.lockedOut) onUnlocked()
    }

    // Trigger biometric prompt on creation and again after each failure (unless PIN fallback
    // shown or locked out)
    LaunchedEffect(state.showPinFallback, state.bioFailures) {
        // `lockedOut` is not a key. It is read once, when the effect starts.
        if (state.showPinFallback || state.lockedOut) return@LaunchedEffect

        // Without an activity no prompt can show: it counts as a failed one.
        if (activity == null) {
            // With a PIN configured, the screen falls back to the pad instead of counting a
            // failure.
            if (viewModel.isPinConfigured()) viewModel.showPin() else viewModel.onBioFailure()
            return@LaunchedEffect
        }

        if (!BiometricHelper.isAvailable(activity)) {
            // When biometrics are unavailable and no PIN is configured, nothing can be checked, so
            // the user is let through directly.
            if (viewModel.isPinConfigured()) viewModel.showPin() else onUnlocked()
            return@LaunchedEffect
        }

        // This suspends until the prompt returns a Boolean result.
        val success = BiometricHelper.authenticate(
            activity = activity,
            title = "Garnera",
            subtitle = "Authentification requise",
        )
        if (success) {
            onUnlocked()
        } else {
            if (viewModel.isPinConfigured()) {
                viewModel.showPin()
            } else {
                viewModel.onBioFailure()
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(GarneraColors.background)
            .systemBarsPadding()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The pad replaces the waiting message completely. While the pad is showing, the effect
        // above returns at once, so no prompt appears over it.
        if (state.showPinFallback) {
            PinPad(
                state = state,
                onDigit = { digit -> hapticTick(context); viewModel.appendPin(digit) },
                onDelete = viewModel::deletePin,
                onSubmit = { viewModel.validatePin(onUnlocked) },
            )
        } else {
            Text(
                text = "Garnera",
                color = GarneraColors.textPrimary,
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(16.dp))
            Text(
                text = if (state.lockedOut) "Compte verrouille - vous avez ete deconnecte." else "Authentification en cours...",
                color = GarneraColors.textSecondary,
                fontSize = 14.sp,
            )
        }
    }
}

@Composable
private fun PinPad(
    state: BiometricLockUiState,
    onDigit: (String) -> Unit,
    onDelete: () -> Unit,
    onSubmit: () -> Unit,
) {
    Text(
        text = "Code PIN",
        color = GarneraColors.textPrimary,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
    )
    Spacer(Modifier.height(8.dp))
    Text(
        text = "$PIN_MIN_LENGTH a $PIN_MAX_LENGTH chiffres",
        color = GarneraColors.textSecondary,
        fontSize = 12.sp,
    )
    Spacer(Modifier.height(16.dp))
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (index in 0 until PIN_MAX_LENGTH) {
            // For example, with 7 digits typed, dots 0 to 6 are filled. Dot 6 is one of the
            // smaller optional dots, because only indices 0 to 5 are mandatory.
            val filled = index < state.pinInput.length
            val mandatory = index < PIN_MIN_LENGTH
            val dotSize = if (mandatory) 14.dp else 10.dp
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .size(dotSize)
                    .clip(CircleShape)
                    .background(if (filled) GarneraColors.primary else GarneraColors.card)
                    .border(
                        1.dp,
                        if (filled) GarneraColors.primary else if (mandatory) GarneraColors.inputBorder else GarneraColors.inputBorder.copy(alpha = 0.4f),
                        CircleShape,
                    ),
            )
        }
    }
    Spacer(Modifier.height(8.dp))
    state.error?.let {
        Text(text = it, color = GarneraColors.error, fontSize = 13.sp)
    }
    if (state.lockedOut) {
        Spacer(Modifier.height(8.dp))
        Text(
            text = "Compte verrouille - vous avez ete deconnecte.",
            color = GarneraColors.error,
            fontSize = 14.sp,
        )
        // After a lock-out the keypad and the submit button are never composed, so no more input
        // is possible.
        return
    }
    Spacer(Modifier.height(16.dp))
    NumericKeypad(onDigit = onDigit, onDelete = onDelete)
    Spacer(Modifier.height(16.dp))
    // For example, 5 digits leave the button disabled, while 6 to 12 digits enable it.
    val canSubmit = state.pinInput.length in PIN_MIN_LENGTH..PIN_MAX_LENGTH
    Button(
        onClick = onSubmit,
        enabled = canSubmit,
        colors = ButtonDefaults.buttonColors(
            containerColor = GarneraColors.primary,
            disabledContainerColor = GarneraColors.card,
        ),
    ) {
        Text(
            text = "Valider",
            color = if (canSubmit) Color.White else GarneraColors.textDisabled,
            fontSize = 14.sp,
        )
    }
}

@Composable
fun NumericKeypad(
    onDigit: (String) -> Unit,
    onDelete: () -> Unit,
) {
    // Twelve keys are chunked into four rows of three. The empty string becomes a blank spacer the
    // size of a key, which keeps 0 in the middle column.
    val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "⌫")
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        keys.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                row.forEach { key ->
                    when (key) {
                        "⌫" -> PinKey("⌫", onDelete)
                        "" -> Spacer(modifier = Modifier.size(72.dp))
                        else -> PinKey(key) { onDigit(key) }
                    }
                }
            }
        }
    }
}

@Composable
private fun PinKey(label: String, onClick: () -> Unit) {
    // Each key is a 72 dp circle, the same size as the spacer, so the grid stays aligned.
    androidx.compose.foundation.layout.Box(
        modifier = Modifier
            .size(72.dp)
            .clip(CircleShape)
            .background(GarneraColors.card)
            .clickable(onClick = onClick),
        contentAlignment = androidx.compose.ui.Alignment.Center,
    ) {
        Text(label, color = GarneraColors.textPrimary, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
    }
}

private fun hapticTick(context: Context) {
    // VibratorManager exists only from Android 12. On older versions, key presses give no
    // vibration.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        val vm = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
        // This is a 30 ms pulse; -1 is the platform's default amplitude.
        vm?.defaultVibrator?.vibrate(VibrationEffect.createOneShot(30, -1))
    }
}
