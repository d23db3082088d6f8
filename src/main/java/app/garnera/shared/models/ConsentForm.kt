package app.garnera.shared.models

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

// ============ Consentement Numérique ============

@Serializable
data class ConsentForm(
    val id: String,
    val bookingId: String,
    val activities: List<String> = emptyList(),      // Cases cochées
    val limits: List<String> = emptyList(),          // Ce que je refuse
    val safeWord: String = "",                        // Signal personnel
    val signedByClient: Boolean = false,
    val signedByPrestataire: Boolean = false,
    val signedAt: Instant? = null
) {
    // Aliases of the signature flags
    val signedByGuest: Boolean get() = signedByClient
    /**
     * Getter-only with no backing field, so serialization skips both aliases and copy() cannot set
     * them; change the underlying flags instead.
     */
    val signedByHost: Boolean get() = signedByPrestataire
}
