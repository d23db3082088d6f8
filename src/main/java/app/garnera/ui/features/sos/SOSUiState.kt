/*
 * Holds the SOS screen's state as one immutable value.
 */
package app.garnera.ui.features.sos

import app.garnera.shared.state.SOSStatus

/**
 * Every field has a default, so SOSUiState() gives an idle, unsent state with no alert, error or
 * note.
 */
data class SOSUiState(
    val status: SOSStatus = SOSStatus.IDLE,
    val isSending: Boolean = false,
    /** Active SOS is stopping. */
    val isCancelling: Boolean = false,
    val lastAlertId: String? = null,
    val error: String? = null,
    val triggered: Boolean = false,
    val captureNote: String? = null,
)
