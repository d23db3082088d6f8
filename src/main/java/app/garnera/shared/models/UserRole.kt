/*
 * Account roles for User, which defaults to CLIENT when none is given.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
enum class UserRole {
    CLIENT,
    PRESTATAIRE,
    ADMIN,
    SUPPORT
}
