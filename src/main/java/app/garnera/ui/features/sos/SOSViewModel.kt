/*
 * Drives the SOS screen: trigger asks SOSStateMachine whether a TRIGGER is allowed from the
 * current status, then gets an optional location fix, starts an audio recording and sends the
 * alert through SOSRepository. cancelAlert asks the repository to cancel a sent alert and calls
 * back on success. Both report progress and errors through the single uiState flow, updated with
 * copy so each step keeps the fields set by earlier ones.
 */
package app.garnera.ui.features.sos

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.services.AudioCapture
import app.garnera.services.LocationCapture
import app.garnera.shared.repository.SOSRepository
import app.garnera.shared.state.SOSAction
import app.garnera.shared.state.SOSStateMachine
import app.garnera.shared.state.SOSTransitionResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock

@HiltViewModel
class SOSViewModel @Inject constructor(
    private val repo: SOSRepository
) : ViewModel() {

    /**
     * The only mutable state; the screen observes it read-only through uiState.
     */
    private val _uiState = MutableStateFlow(SOSUiState())
    val uiState: StateFlow<SOSUiState> = _uiState.asStateFlow()

    fun trigger(
        context: Context,
        bookingId: String,
        hasLocationPermission: Boolean,
        hasAudioPermission: Boolean,
        note: String? = null
    ): Job = viewModelScope.launch {
        val transition = SOSStateMachine.transition(
            _uiState.value.status,
            SOSAction.TRIGGER
        )
        // The check uses the status held when this coroutine starts; any non-Ok result is read as
        // Denied, leaving the status unchanged and setting only error.
        if (transition !is SOSTransitionResult.Ok) {
            _uiState.update { it.copy(error = (transition as SOSTransitionResult.Denied).reason) }
            return@launch
        }

        // Status moves before any capture, so the screen sees isSending and triggered while the
        // location is awaited.
        _uiState.update { it.copy(status = transition.next, isSending = true, triggered = true) }

        // Capture GPS en parallèle de l'audio
        var gps: Pair<Double, Double>? = null
        // The recording runs in viewModelScope, so coroutineScope returns once the location
        // capture resolves and the report goes out while the sound is still being recorded.
        coroutineScope {
            // Without location permission the deferred yields null at once, which later selects
            // the permission-refused text rather than the timeout text.
            val gpsDeferred = async {
                if (hasLocationPermission) {
                    LocationCapture.captureLocation(context, 5000L)
                } else null
            }

            if (hasAudioPermission) {
                viewModelScope.launch {
                    AudioCapture.captureAudio(context, 30000L)
                }
            }

            // Only a null result here with permission granted counts as a timeout below.
            gps = gpsDeferred.await()
        }
        val audioRecorded = hasAudioPermission // true si permission accordée

        // Note fallback si GPS ou audio absents
        val fallbackNote = buildString {
            if (!hasLocationPermission)
                append("GPS non disponible (permission refusée). ")
            else if (gps == null)
                append("GPS indisponible (timeout). ")
            if (!audioRecorded)
                append("Audio non enregistré (RECORD_AUDIO refusé).")
        }.trim().takeIf { it.isNotEmpty() } ?: ""

        // Set from the audio permission alone, once the location capture has finished.
        val capturedAt = if (audioRecorded) Clock.System.now() else null

        try {
            // A caller note is joined to the fallback text: note "Help" with an empty fallback
            // gives "Help." after trim; with no note, an empty fallback becomes null.
            val finalNote = note?.let { "$it. $fallbackNote".trim() }
                ?: fallbackNote.takeIf { it.isNotEmpty() }
            val response = repo.trigger(
                bookingId  = bookingId,
                note       = finalNote,
                lat        = gps?.first,
                lng        = gps?.second,
                audioCapturedAt = capturedAt,
                audioLocalPath  = null,
            )
            // captureNote keeps only the automatic text, not the caller's note, so the screen can
            // show what was missing.
            _uiState.update {
                it.copy(
                    isSending      = false,
                    lastAlertId    = response.alertId,
                    captureNote    = fallbackNote.takeIf { n -> n.isNotEmpty() }
                )
            }
        } catch (e: Exception) {
            // Status and triggered stay as set above; only the sending flag clears.
            _uiState.update {
                it.copy(
                    isSending   = false,
                    error       = e.message
                )
            }
        }
    }

    /**
     * The cancelling flag clears on both outcomes, while onDone runs only after a successful
     * cancel.
     */
    fun cancelAlert(alertId: String, onDone: () -> Unit): Job = viewModelScope.launch {
        _uiState.update { it.copy(isCancelling = true) }
        // An exception thrown by repo.cancelAlert is caught here and its message goes to error
        // through onFailure.
        runCatching { repo.cancelAlert(alertId) }
            .onSuccess {
                _uiState.update { it.copy(isCancelling = false) }
                onDone()
            }
            .onFailure { e ->
                _uiState.update { it.copy(isCancelling = false, error = e.message) }
            }
    }
}
