/*
 * Reads catalog services via GET through the API client, unwrapping the data field of each
 * response envelope.
 */
package app.garnera.shared.repository

import app.garnera.shared.api.ApiClient
import app.garnera.shared.models.ApiEnvelope
import app.garnera.shared.models.Service
import io.ktor.client.call.body
import io.ktor.http.HttpMethod

class ServiceRepository(private val api: ApiClient) {
    suspend fun list(): List<Service> {
        val response = api.executeRaw(HttpMethod.Get, "/catalog", null, emptyMap())
        val env = response.body<ApiEnvelope<List<Service>>>()
        // Missing data yields an empty list, not an error.
        return env.data ?: emptyList()
    }

    suspend fun byId(id: String): Service {
        val response = api.executeRaw(HttpMethod.Get, "/catalog/$id", null, emptyMap())
        val env = response.body<ApiEnvelope<Service>>()
        // Missing data throws IllegalStateException carrying the envelope's error, or a fixed
        // not-found message when that is null.
        return env.data ?: error(env.error ?: "Service introuvable")
    }
}
