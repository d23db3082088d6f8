/*
 * Immutable biometric lock screen state whose defaults mean no failures, no error and no PIN
 * fallback shown.
 */
package app.garnera.ui.features.gate

data class BiometricLockUiState(
    val showPinFallback : Boolean = false,
    val pinInput        : String  = "",
    val bioFailures     : Int     = 0,
    val pinFailures     : Int     = 0,
    val error           : String? = null,
    val lockedOut       : Boolean = false,
)
