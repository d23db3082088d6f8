/*
 * Immutable snapshot of the profile-editing screen: the loaded user, editable field values, and
 * flags for loading, saving, avatar upload and errors.
 */
package app.garnera.ui.features.profile

import app.garnera.shared.models.Gender
import app.garnera.shared.models.KinkRole
import app.garnera.shared.models.User

/**
 * Defaults describe a screen that is still loading, with blank text fields and gender NON_PRECISE.
 */
data class EditProfileUiState(
    val user: User? = null,
    val pseudo: String = "",
    val bio: String = "",
    val city: String = "",
    val kinkRole: KinkRole? = null,
    val gender: Gender = Gender.NON_PRECISE,
    val avatarUrl: String? = null,
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val isUploadingAvatar: Boolean = false,
    val saved: Boolean = false,
    val showSavedBanner: Boolean = false,
    val error: String? = null,
)
