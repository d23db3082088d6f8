/*
 * Holds the tip screen state and turns it into one tip request. The amount comes either from a
 * preset or from typed whole euros, and typing one clears the other. Amount and message problems
 * share a single error field. Each input handler clears only its own error text and leaves other
 * errors, such as a network failure, untouched. send checks both inputs again before launching the
 * repository call.
 */
package app.garnera.ui.features.tip

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.shared.models.TipRequest
import app.garnera.shared.repository.BookingRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal const val MAX_MESSAGE = 200
private const val AMOUNT_ERROR = "Le montant doit etre superieur a 0 \u20ac."
private const val MESSAGE_ERROR = "Le message ne peut pas depasser $MAX_MESSAGE caracteres."

/**
 * Pourboire apres une session (POST /bookings/{id}/tip).
 */
@HiltViewModel
class TipViewModel @Inject constructor(
    private val repo: BookingRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(TipUiState())
    val uiState: StateFlow<TipUiState> = _uiState.asStateFlow()

    /** A preset replaces any typed amount. */
    fun selectPreset(cents: Int) {
        // Choosing a preset clears the typed amount. The error is cleared only if it was the
        // amount error.
        _uiState.update { it.copy(selectedPresetCents = cents, customAmountInput = "", error = it.error.takeUnless { e -> e == AMOUNT_ERROR }) }
    }

    /** Typing drops the preset; an amount of zero (or below) shows its error at once. */
    fun onCustomAmountChanged(v: String) {
        // Input that does not parse counts as 1, so it is not flagged here. "0" and "-5" give the
        // error at once, while "", "abc" and "2,5" do not.
        val zero = (v.trim().toIntOrNull() ?: 1) <= 0
        _uiState.update {
            it.copy(selectedPresetCents = null, customAmountInput = v, error = if (zero) AMOUNT_ERROR else it.error.takeUnless { e -> e == AMOUNT_ERROR })
        }
    }

    /** The text is kept as typed; over 200 characters shows the error and blocks sending. */
    fun onMessageChanged(v: String) {
        _uiState.update {
            // Length counts the untrimmed text. A 201-character message shows the error even if it
            // ends in spaces.
            it.copy(message = v, error = if (v.length > MAX_MESSAGE) MESSAGE_ERROR else it.error.takeUnless { e -> e == MESSAGE_ERROR })
        }
    }

    fun dismissError() { _uiState.update { it.copy(error = null) } }

    fun send(bookingId: String) {
        val s = _uiState.value
        val amount = s.effectiveAmountCents
        // The amount is checked before the message, so when both are invalid only the amount error
        // is shown. A null effectiveAmountCents means there is no usable amount.
        val invalid = if (amount == null) AMOUNT_ERROR else if (s.message.length > MAX_MESSAGE) MESSAGE_ERROR else null
        // Testing amount == null again here lets amount be used as non-null below.
        if (amount == null || invalid != null) {
            _uiState.update { it.copy(error = invalid) }
            return
        }
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                // s is the snapshot taken before launch, so edits made while sending are not
                // included. The message is trimmed, and a blank one is sent as null.
                repo.tip(bookingId, TipRequest(amount = amount, message = s.message.trim().ifBlank { null }))
                _uiState.update { it.copy(isLoading = false, success = true) }
            } catch (e: Exception) {
                // A request failure with no message falls back to the generic text, and success
                // stays false.
                _uiState.update { it.copy(isLoading = false, error = e.message ?: "Envoi du pourboire impossible") }
            }
        }
    }
}
