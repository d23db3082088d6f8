/*
 * Immutable snapshot of a stepped profile onboarding form: field values, per-field errors, busy
 * flags and a completion flag.
 */
package app.garnera.ui.features.onboarding

import android.net.Uri
import app.garnera.shared.models.Gender
import app.garnera.shared.models.KinkRole

data class OnboardingProfileUiState(
    val step: Int = 0,
    val username: String = "@",
    val usernameError: String? = null,
    val isCheckingUsername: Boolean = false,
    val bio: String = "",
    val dateOfBirth: String = "",
    val dateOfBirthError: String? = null,
    val avatarUri: Uri? = null,
    val orientation: String? = null,
    val gender: Gender = Gender.NON_PRECISE,
    val kinkRole: KinkRole? = null,
    val selectedTags: Set<String> = emptySet(),
    val limits: Set<String> = emptySet(),
    val newLimit: String = "",
    val isSaving: Boolean = false,
    val error: String? = null,
    val done: Boolean = false,
)
