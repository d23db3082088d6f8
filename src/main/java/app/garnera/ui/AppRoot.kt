package app.garnera.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.garnera.ui.features.gate.BiometricLockScreen
import app.garnera.ui.features.gate.FamilyGateScreen
import app.garnera.ui.navigation.RootNavigation

/**
 * Root composable.
 *
 * Gate chain (all must pass before RootNavigation is rendered):
 *   1. FamilyGateScreen   — shown until the family code is validated
 *   2. BiometricLockScreen — shown when biometric lock is required and not yet passed
 *   3. RootNavigation      — the app's screens
 */
@Composable
fun AppRoot(shortcutAction: String? = null, shortcutCount: Int = 0) {
    val rootViewModel: AppRootViewModel = hiltViewModel()
    val uiState by rootViewModel.uiState.collectAsStateWithLifecycle()
    // A new shortcut (cold start or onNewIntent) re-reads the active booking the SOS shortcut opens.
    LaunchedEffect(shortcutAction, shortcutCount) { rootViewModel.refreshActiveBooking() }

    // Branch order is the gate order: a passed biometric check never skips the family gate,
    // because the biometric branch is only reached once the family code is valid.
    when {
        !uiState.familyCodeValid -> FamilyGateScreen(onValid = rootViewModel::onFamilyValidated)

        // When biometricRequired is false, biometricPassed is ignored and navigation renders
        // directly.
        uiState.biometricRequired && !uiState.biometricPassed -> BiometricLockScreen(onUnlocked = rootViewModel::onBiometricUnlocked)

        else -> RootNavigation(
            isAuthenticated = uiState.isAuthenticated,
            activeBookingId = uiState.activeBookingId,
            onAuthenticated = rootViewModel::onAuthenticated,
            onLoggedOut = rootViewModel::onLoggedOut,
            shortcutAction = shortcutAction,
            shortcutCount = shortcutCount,
        )
    }
}
