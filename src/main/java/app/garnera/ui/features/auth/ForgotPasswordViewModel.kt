/*
 * Drives a forgot-password screen through one state flow. Editing the email clears any error.
 * Submitting trims and checks the email, posts it, marks it sent and starts a 60-second countdown
 * that is lowered once per second. A failed request puts the exception message into the error
 * instead.
 */
package app.garnera.ui.features.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.shared.api.ApiClient
import dagger.hilt.android.lifecycle.HiltViewModel
import io.ktor.http.HttpMethod
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ForgotPasswordViewModel @Inject constructor(private val api: ApiClient) : ViewModel() {
    private val _uiState = MutableStateFlow(ForgotPasswordUiState())
    val uiState: StateFlow<ForgotPasswordUiState> = _uiState.asStateFlow()

    fun onEmailChanged(v: String) = _uiState.update { it.copy(email = v, error = null) }

    fun onSubmit(): Job = viewModelScope.launch {
        val email = _uiState.value.email.trim()
        // Trimming comes first, so an input of only spaces becomes blank here; it sets an error,
        // sends no request and leaves isLoading as it was.
        if (email.isBlank()) { _uiState.update { it.copy(error = "Email requis") }; return@launch }
        _uiState.update { it.copy(isLoading = true, error = null) }
        try {
            api.executeRaw(HttpMethod.Post, "/auth/forgot-password", ForgotPasswordRequest(email), emptyMap())
            // Cooldown must be set above zero before startCooldown runs, because the loop below
            // checks it first; starting at 0, it would end at once.
            _uiState.update { it.copy(isLoading = false, isSent = true, cooldown = 60) }
            startCooldown()
        } catch (e: Exception) {
            _uiState.update { it.copy(isLoading = false, error = e.message) }
        }
    }

    /** Sends the link again to the same email, once the countdown has ended. */
    fun onResend() { onSubmit() }

    /**
     * This is a separate viewModelScope job, so the Job returned by onSubmit() completes without
     * waiting for the countdown.
     */
    private fun startCooldown(): Job = viewModelScope.launch {
        while (_uiState.value.cooldown > 0) {
            delay(1000)
            // Each pass waits one second and then lowers the value by one, so 60 reaches 0 after
            // about 60 seconds and the loop ends.
            _uiState.update { it.copy(cooldown = it.cooldown - 1) }
        }
    }
}
