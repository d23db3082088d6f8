/*
 * Holds the profile screen's user, profile fields, loading flag and error as one immutable value.
 */
package app.garnera.ui.features.profile

import app.garnera.shared.models.Gender
import app.garnera.shared.models.KinkRole
import app.garnera.shared.models.User

/**
 * Profile fields default to null rather than empty strings, and isLoading starts true.
 */
data class ProfileUiState(
    val user: User? = null,
    val gender: Gender? = null,
    val bio: String? = null,
    val city: String? = null,
    val kinkRole: KinkRole? = null,
    val username: String? = null,
    val isLoading: Boolean = true,
    val error: String? = null,
)
