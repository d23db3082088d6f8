/*
 * Serializable enum of five gender values; kotlinx.serialization encodes each constant by its
 * name.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

// ── Sexe ──────────────────────────────────────────────────────────────────────

@Serializable
enum class Gender {
    FEMME,
    HOMME,
    NON_BINAIRE,
    AUTRE,
    NON_PRECISE
}
