package app.garnera.ui.features.session

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.services.DeadManForegroundService
import app.garnera.shared.repository.BookingRepository
import app.garnera.shared.repository.SOSRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SessionEnCoursViewModel @Inject constructor(
    private val sosRepo:     SOSRepository,
    private val bookingRepo: BookingRepository,
    @ApplicationContext private val appContext: Context,
) : ViewModel() {

    private val _uiState = MutableStateFlow(SessionEnCoursUiState())
    val uiState: StateFlow<SessionEnCoursUiState> = _uiState.asStateFlow()

    // Sert de garde d'idempotence pour ne lancer le service qu'une seule
    // fois par réservation (evite le double-lancement si start() est rejoué).
    private var deadManStartedFor: String? = null

    private var timerJob: Job? = null

    fun start(bookingId: String, safeWord: String?) {
        _uiState.update { it.copy(bookingId = bookingId, safeWord = safeWord?.takeIf { s -> s.isNotBlank() }) }
        // Cancelling the previous ticker before starting another keeps the countdown from dropping
        // twice per second when start() runs again.
        timerJob?.cancel()
        // 1. Check-in initial immédiat.
        // 2. Lancement du dead-man's mode en service de premier plan,
        //    une seule fois par réservation.
        viewModelScope.launch {
            // A failed initial check-in is swallowed so the dead-man service still starts.
            runCatching { sosRepo.checkin(bookingId) }
            // The guard is per booking id, so a different id starts the service again without
            // stopping the earlier one.
            if (deadManStartedFor != bookingId) {
                DeadManForegroundService.start(appContext, bookingId)
                deadManStartedFor = bookingId
            }
        }
        timerJob = viewModelScope.launch {
            while (true) {
                delay(1000)
                _uiState.update { s ->
                    val newCount = s.checkInCountdown - 1
                    s.copy(
                        elapsedSeconds = s.elapsedSeconds + 1,
                        checkInCountdown = if (newCount <= 0) CHECK_IN_INTERVAL_SECS else newCount,
                    )
                }
            }
        }
    }

    fun resetCheckIn() {
        // The countdown is reset before the network call, so a failed check-in still shows 300
        // next to the error.
        _uiState.update { it.copy(checkInCountdown = CHECK_IN_INTERVAL_SECS, error = null) }
        viewModelScope.launch {
            runCatching { sosRepo.checkin(_uiState.value.bookingId) }
                .onFailure { e -> _uiState.update { it.copy(error = "Check-in échoué : ${e.message}") } }
        }
    }

    fun triggerSOS() = viewModelScope.launch {
        runCatching { sosRepo.trigger(_uiState.value.bookingId, null) }
            .onFailure { e -> _uiState.update { it.copy(error = "SOS échoué : ${e.message}") } }
    }

    fun completeSession(onDone: () -> Unit) = viewModelScope.launch {
        // Garde contre un double appel (double-tap...).
        if (_uiState.value.isCompleting) return@launch
        _uiState.update { it.copy(isCompleting = true) }
        // A checkout failure is ignored and completion goes ahead. The service is stopped once the
        // session has ended, so after a failed complete or cancel it keeps watching.
        runCatching { sosRepo.checkout(_uiState.value.bookingId) }
        runCatching { bookingRepo.complete(_uiState.value.bookingId) }
            .onSuccess { stopDeadManIfNeeded(); timerJob?.cancel(); onDone() }
            .onFailure { e -> _uiState.update { it.copy(error = e.message, isCompleting = false) } }
    }

    fun cancelSession(onDone: () -> Unit) = viewModelScope.launch {
        if (_uiState.value.isCancelling) return@launch
        _uiState.update { it.copy(isCancelling = true) }
        runCatching { sosRepo.checkout(_uiState.value.bookingId) }
        runCatching { bookingRepo.cancel(_uiState.value.bookingId, "consent_withdrawn") }
            .onSuccess { stopDeadManIfNeeded(); timerJob?.cancel(); onDone() }
            .onFailure { e ->
                // En cas d'échec, on ne navigue pas : isCancelling est remis
                // à false pour permettre un nouvel essai.
                _uiState.update { it.copy(error = e.message, isCancelling = false) }
            }
    }

    private fun stopDeadManIfNeeded() {
        if (deadManStartedFor != null) {
            DeadManForegroundService.stop(appContext)
            deadManStartedFor = null
        }
    }

    override fun onCleared() {
        super.onCleared()
        timerJob?.cancel()
        // Le service de premier plan n'est pas arrêté ici : seuls
        // completeSession() et cancelSession() l'arrêtent.
    }
}
