/*
 * Immutable screen state for a running session; timers start at zero elapsed and a full check-in
 * interval, with no safe word or error and both action flags off.
 */
package app.garnera.ui.features.session

data class SessionEnCoursUiState(
    val elapsedSeconds: Int = 0,
    val checkInCountdown: Int = CHECK_IN_INTERVAL_SECS,
    val safeWord: String? = null,
    val bookingId: String = "",
    val error: String? = null,
    val isCompleting: Boolean = false,
    val isCancelling: Boolean = false
)
