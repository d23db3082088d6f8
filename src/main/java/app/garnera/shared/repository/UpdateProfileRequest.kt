package app.garnera.shared.repository

import kotlinx.serialization.Serializable

/**
 * Partial profile update (PATCH /users/me): null fields are omitted, so only the given ones change.
 * dateOfBirth is "yyyy-MM-dd"; avatarUrl may be a data URL.
 */
@Serializable
data class UpdateProfileRequest(
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val avatarUrl: String? = null,
    val bio: String? = null,
    val city: String? = null,
    val kinkRole: String? = null,
    val gender: String? = null,
    val orientation: String? = null,
    val tags: List<String>? = null,
    val limits: List<String>? = null,
    val dateOfBirth: String? = null,
    val username: String? = null
)
