/*
 * Keeps the profile screen's state in one StateFlow. load() fills it from the signed-in user
 * fetched through the profile repository and from values stored in local preferences. logout()
 * signs out and then broadcasts a logged-out event on the auth bus, without touching the UI state.
 */
package app.garnera.ui.features.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.data.AppPrefs
import app.garnera.data.AuthEvent
import app.garnera.data.AuthEventBus
import app.garnera.shared.models.Gender
import app.garnera.shared.models.KinkRole
import app.garnera.shared.repository.AuthRepository
import app.garnera.shared.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val profileRepo: ProfileRepository,
    private val authRepo: AuthRepository,
    private val bus: AuthEventBus,
    private val prefs: AppPrefs,
) : ViewModel() {

    /**
     * Only this class writes this flow; the screen observes the read-only uiState view of it.
     */
    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /**
     * Each call launches its own coroutine and returns its Job; overlapping calls are not merged,
     * so whichever finishes last writes the state.
     */
    fun load() = viewModelScope.launch {
        _uiState.update { it.copy(isLoading = true) }
        try {
            val me = profileRepo.me()
            // Stored enum names that no longer parse are treated as unset.
            val gender = prefs.gender?.let { g -> runCatching { Gender.valueOf(g) }.getOrNull() }
            val role = prefs.kinkRole?.let { r -> runCatching { KinkRole.valueOf(r) }.getOrNull() }
            // Profile and preference fields are written in one update, so collectors never see a
            // half-loaded state.
            _uiState.update {
                it.copy(
                    user = me,
                    gender = gender,
                    bio = prefs.bio,
                    city = prefs.city,
                    kinkRole = role,
                    username = prefs.username,
                    isLoading = false,
                    error = null,
                )
            }
        } catch (e: Exception) {
            // Fields from an earlier successful load are kept; error is null if the exception has
            // no message.
            _uiState.update { it.copy(isLoading = false, error = e.message) }
        }
    }

    /**
     * The LoggedOut event is published only after authRepo.logout() returns; if it throws, no
     * event is sent.
     */
    fun logout() = viewModelScope.launch {
        authRepo.logout()
        bus.publish(AuthEvent.LoggedOut)
    }
}
