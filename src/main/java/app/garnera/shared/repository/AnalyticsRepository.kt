/*
 * Fetches the provider's analytics with a single raw GET through ApiClient, decodes the response
 * body as an ApiEnvelope and returns its data payload.
 */
package app.garnera.shared.repository

import app.garnera.shared.api.ApiClient
import app.garnera.shared.models.ApiEnvelope
import app.garnera.shared.models.ProviderAnalytics
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod

/**
 * Repository des analytics prestataire (`GET /prestataires/me/analytics`).
 */
class AnalyticsRepository(private val api: ApiClient) {

    suspend fun providerAnalytics(): ProviderAnalytics {
        val response: HttpResponse =
            api.executeRaw(HttpMethod.Get, "/prestataires/me/analytics", null, emptyMap())
        val env: ApiEnvelope<ProviderAnalytics> = response.body()
        // When data is null, throws IllegalStateException with the envelope's error text, or with
        // a fixed fallback message if error is also null.
        return env.data ?: throw IllegalStateException(env.error ?: "Analytics introuvable")
    }
}
