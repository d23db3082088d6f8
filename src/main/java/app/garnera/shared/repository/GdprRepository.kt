/*
 * Posts consent entries to the consent endpoint through the API client, one request per entry.
 */
package app.garnera.shared.repository

import app.garnera.shared.api.ApiClient
import io.ktor.http.HttpMethod

class GdprRepository(
    private val api: ApiClient,
) {
    suspend fun postConsents(entries: List<GdprConsentEntry>) {
        // Requests go out one after another in list order, and an empty list makes no request.
        entries.forEach { postConsentEntry(it) }
    }

    suspend fun postConsentEntry(entry: GdprConsentEntry) {
        api.executeRaw(HttpMethod.Post, "/gdpr/consent", entry, emptyMap())
    }
}
