/*
 * Posts a report request to the DSA endpoint and decodes the reply as an ApiEnvelope; when its
 * data is null, error() throws IllegalStateException with the envelope's error text or a fixed
 * fallback message.
 */
package app.garnera.shared.repository

import app.garnera.shared.api.ApiClient
import app.garnera.shared.models.ApiEnvelope
import app.garnera.shared.models.CreateReportRequest
import app.garnera.shared.models.ReportResponse
import io.ktor.client.call.body
import io.ktor.http.HttpMethod

/**
 * Signalements DSA.
 */
class ReportRepository(
    private val api: ApiClient,
) {
    suspend fun submit(request: CreateReportRequest): ReportResponse {
        val response = api.executeRaw(HttpMethod.Post, "/dsa/report", body = request, query = emptyMap())
        val envelope = response.body<ApiEnvelope<ReportResponse>>()
        return envelope.data ?: error(envelope.error ?: "Signalement echoue")
    }
}
