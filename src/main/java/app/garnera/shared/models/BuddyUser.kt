/*
 * Serializable user record; avatarUrl may be omitted and then defaults to null.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class BuddyUser(
    val id: String,
    val firstName: String,
    val avatarUrl: String? = null,
)
