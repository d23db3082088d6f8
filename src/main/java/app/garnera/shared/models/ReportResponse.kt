package app.garnera.shared.models

import kotlinx.serialization.Serializable

/**
 * Every field is optional, so any object decodes.
 */
@Serializable
data class ReportResponse(
    val id: String? = null,
    val status: String? = null
)
