/*
 * Serializable set of four roles a user can hold.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
enum class KinkRole {
    DOM,
    SUB,
    SWITCH,
    VANILLA_CURIOUS
}
