package app.garnera.shared.models

import kotlinx.serialization.Serializable

/**
 * Which side signs the consent form; both fields are always sent.
 */
@Serializable
data class SignConsentRequest(
    val host: Boolean,
    val guest: Boolean
)
