package app.garnera.shared.models

import kotlinx.serialization.Serializable

// ── Signalement ───────────────────────────────────────────────────────────────

@Serializable
data class CreateReportRequest(
    val reportedContentUrl: String,
    val reportedUserId: String? = null,
    val motif: String,
    val legalBasis: String,
    val notifierAnonymous: Boolean = false,
    val notifierContact: String? = null,
    val goodFaithDeclared: Boolean = true
)
