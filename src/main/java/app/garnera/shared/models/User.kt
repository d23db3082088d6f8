/*
 * Holds a user's account data for kotlinx serialization, where fields with defaults may be absent
 * from input. The computed getters have no backing fields, so they are derived on each read and
 * never serialized.
 */
package app.garnera.shared.models

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class User(
    val id: String,
    val email: String,
    val phone: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val avatarUrl: String? = null,
    val role: UserRole = UserRole.CLIENT,
    val kycStatus: KycStatus = KycStatus.NOT_STARTED,
    val phoneVerified: Boolean = false,
    val emailVerified: Boolean = false,
    val isActive: Boolean = true,
    val createdAt: Instant? = null
) {
    // Falls back to the part of the email before '@' when no name is set.
    val displayName: String
        get() = "$firstName $lastName".trim().ifBlank { email.substringBefore('@') }

    val pseudo: String get() = displayName
    val bio: String? get() = null
    val kinkRole: KinkRole? get() = null
    /**
     * True only for APPROVED KYC status; the phone and email verification flags play no part.
     */
    val isVerified: Boolean get() = kycStatus == KycStatus.APPROVED
}
