/*
 * Serializable record of one consent decision, with hashes identifying the texts it was given
 * against.
 */
package app.garnera.shared.repository

import kotlinx.serialization.Serializable

@Serializable
data class GdprConsentEntry(
    val caseId: Int,
    val caseLabel: String,
    val granted: Boolean,
    val cguVersionHash: String,
    val pcVersionHash: String,
    val consentTextHash: String,
)
