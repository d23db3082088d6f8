/*
 * Drives a lock screen where biometric failures are counted and, at MAX_BIO_FAILURES, either open
 * a PIN keypad or, when no PIN is set, lock out and publish LoggedOut. PIN digits build up in
 * uiState and are checked through prefs.verifyPin, and too many wrong codes also lock out and log
 * out. All screen state sits in one StateFlow the UI observes.
 */
package app.garnera.ui.features.gate

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.garnera.data.AppPrefs
import app.garnera.data.AuthEvent
import app.garnera.data.AuthEventBus

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@dagger.hilt.android.lifecycle.HiltViewModel
class BiometricLockViewModel @Inject constructor(
    private val prefs: AppPrefs,
    private val bus: AuthEventBus,
) : ViewModel() {

    private val _uiState = MutableStateFlow(BiometricLockUiState())
    val uiState: StateFlow<BiometricLockUiState> = _uiState.asStateFlow()

    fun isPinConfigured(): Boolean = prefs.isPinEnabled

    fun onBioFailure() {
        // The count comes from current state, so with a limit of 3 and bioFailures at 2, this
        // failure makes 3 and takes the fallback branch.
        val newCount = _uiState.value.bioFailures + 1
        if (newCount >= MAX_BIO_FAILURES) {
            if (prefs.isPinEnabled) {
                _uiState.update { it.copy(showPinFallback = true, bioFailures = newCount, error = null) }
            } else {
                // No PIN configured → logout directly
                _uiState.update { it.copy(bioFailures = newCount, error = null, lockedOut = true) }
                // The publish runs in viewModelScope, so lockedOut is already set before
                // LoggedOut is sent.
                viewModelScope.launch { bus.publish(AuthEvent.LoggedOut) }
            }
        } else {
            _uiState.update { it.copy(bioFailures = newCount) }
        }
    }

    fun appendPin(digit: String) {
        val current = _uiState.value.pinInput
        // Once the input reaches PIN_MAX_LENGTH, further digits are dropped without any error.
        if (current.length < PIN_MAX_LENGTH) _uiState.update { it.copy(pinInput = current + digit) }
    }

    fun deletePin() {
        _uiState.update { it.copy(pinInput = it.pinInput.dropLast(1)) }
    }

    fun validatePin(onSuccess: () -> Unit) {
        // Defensive: no PIN → never let the user through
        if (!prefs.isPinEnabled) {
            // Clearing the input and setting lockedOut keeps typed digits from outliving the
            // forced logout.
            _uiState.update { it.copy(pinInput = "", error = null, lockedOut = true) }
            viewModelScope.launch { bus.publish(AuthEvent.LoggedOut) }
            return
        }
        if (prefs.verifyPin(_uiState.value.pinInput)) {
            _uiState.update { it.copy(pinInput = "", error = null) }
            onSuccess()
        } else {
            // The PIN counter is separate from bioFailures, so biometric failures never use up PIN
            // attempts.
            val newCount = _uiState.value.pinFailures + 1
            if (newCount >= MAX_PIN_FAILURES) {
                _uiState.update {
                    it.copy(pinFailures = newCount, pinInput = "", error = null, lockedOut = true)
                }
                viewModelScope.launch { bus.publish(AuthEvent.LoggedOut) }
            } else {
                _uiState.update {
                    it.copy(
                        pinFailures = newCount,
                        pinInput = "",  // wipe on wrong code
                        error = "Code incorrect. ${MAX_PIN_FAILURES - newCount} essai(s) restant(s).",
                    )
                }
            }
        }
    }

    /**
     * Opens the PIN keypad directly without adding a biometric failure.
     */
    fun showPin() {
        _uiState.update { it.copy(showPinFallback = true) }
    }
}
