/*
 * Holds the root gate state (family code, biometric unlock, authentication and active booking),
 * seeded once from AppPrefs and AuthRepository when the view model is built. Screens move the
 * state forward through the on* methods, each replacing the state with one altered copy. Auth
 * events from the bus clear the session the same way onLoggedOut does, and also log out the
 * repository when tokens remain.
 */
package app.garnera.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.data.AppPrefs
import app.garnera.data.AuthEvent
import app.garnera.data.AuthEventBus
import app.garnera.shared.repository.AuthRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@dagger.hilt.android.lifecycle.HiltViewModel
class AppRootViewModel @Inject constructor(
    private val prefs: AppPrefs,
    private val authRepo: AuthRepository,
    bus: AuthEventBus,
) : ViewModel() {

    /**
     * Values are read once here, so later changes to prefs reach the state only through the update
     * methods or refreshActiveBooking.
     */
    private val _uiState = MutableStateFlow(
        AppRootUiState(
            familyCodeValid = prefs.familyCodeValidated,
            biometricRequired = prefs.biometricLockEnabled,
            isAuthenticated = authRepo.isAuthenticated(),
            activeBookingId = prefs.activeBookingId,
        ),
    )
    val uiState: StateFlow<AppRootUiState> = _uiState.asStateFlow()

    init {
        // The collector runs in viewModelScope, so events are handled until the view model is
        // cleared.
        viewModelScope.launch {
            bus.events.collect { event ->
                when (event) {
                    AuthEvent.TokenExpired, AuthEvent.LoggedOut -> {
                        // Prefs is cleared before the state, so a later refreshActiveBooking
                        // cannot bring the old booking back.
                        prefs.activeBookingId = null
                        _uiState.update {
                            it.copy(isAuthenticated = false, biometricPassed = false, activeBookingId = null)
                        }
                        // A lock-out publishes LoggedOut with the tokens still stored: they go too,
                        // without holding up the events that follow.
                        if (authRepo.isAuthenticated()) launch { authRepo.logout() }
                    }
                }
            }
        }
    }

    fun onFamilyValidated() = _uiState.update { it.copy(familyCodeValid = true) }

    fun onBiometricUnlocked() = _uiState.update { it.copy(biometricPassed = true) }

    fun onAuthenticated() = _uiState.update { it.copy(isAuthenticated = true) }

    /**
     * Does the same reset as the bus handler but never calls authRepo.logout.
     */
    fun onLoggedOut() {
        prefs.activeBookingId = null
        _uiState.update { it.copy(isAuthenticated = false, biometricPassed = false, activeBookingId = null) }
    }

    /** Re-syncs `activeBookingId` from prefs. */
    fun refreshActiveBooking() = _uiState.update { it.copy(activeBookingId = prefs.activeBookingId) }
}
