/*
 * Holds a host's public profile as a serializable value, mapping wire keys like displayName and
 * mainPhoto to local names.
 */
package app.garnera.shared.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when keys are missing.
 */
@Serializable
data class HostProfile(
    val id: String = "",
    @SerialName("userId") private val _userId: String? = null,
    @SerialName("displayName") val pseudo: String = "",
    @SerialName("mainPhoto") val avatarUrl: String? = null,
    val bio: String? = null,
    val kinkRole: KinkRole = KinkRole.SWITCH,
    @SerialName("venueCity") val city: String? = null,
    val rating: Double = 0.0,
    val reviewCount: Int = 0,
    val verified: Boolean = false,
    val services: List<Service> = emptyList(),
    val baseHourlyRate: Int = 0,
    val categories: List<String> = emptyList(),
    val isOnline: Boolean = false,
    val badges: List<String> = emptyList()
) {
    // Falls back to the profile id when no separate user id was sent
    val userId: String get() = _userId ?: id
    /**
     * Turns a blank pseudo into null, so "  " gives null while "Ana" is returned as is.
     */
    val displayName: String? get() = pseudo.ifBlank { null }
}
