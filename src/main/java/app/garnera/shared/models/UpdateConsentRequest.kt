/*
 * Serializable payload: both lists and safeWord are required, while notes defaults to null and
 * finalCheck to false.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

@Serializable
data class UpdateConsentRequest(
    val activities: List<String>,
    val limits: List<String>,
    val safeWord: String,
    val notes: String? = null,
    val finalCheck: Boolean = false
)
