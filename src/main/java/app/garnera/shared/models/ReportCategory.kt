/*
 * Lists the categories an incident report can fall under, serialized by each constant's name.
 */
package app.garnera.shared.models

import kotlinx.serialization.Serializable

/**
 * Incident report categories.
 */
@Serializable
enum class ReportCategory {
    HARASSMENT,
    NON_CONSENT,
    MINOR,
    SPAM_FRAUD,
    FAKE_PROFILE,
    HATE,
    PRIVACY,
    TERRORISM,
    ILLEGAL,
    OTHER
}
