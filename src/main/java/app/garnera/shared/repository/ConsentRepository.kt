/*
 * Fetches, updates and signs the consent form tied to a booking through the shared ApiClient. Each
 * call sends one request through executeRaw, decodes the body as an ApiEnvelope of ConsentForm and
 * returns its data. If data is null, it throws IllegalStateException with the envelope's error, or
 * with a fixed fallback message when that is also null.
 */
package app.garnera.shared.repository

import app.garnera.shared.api.ApiClient
import app.garnera.shared.api.Endpoints
import app.garnera.shared.models.ApiEnvelope
import app.garnera.shared.models.ConsentForm
import app.garnera.shared.models.SignConsentRequest
import app.garnera.shared.models.UpdateConsentRequest

import io.ktor.client.call.body
import io.ktor.http.HttpMethod

class ConsentRepository(private val api: ApiClient) {

    suspend fun get(bookingId: String): ConsentForm {
        val response = api.executeRaw(HttpMethod.Get, Endpoints.consentByBooking(bookingId), null, emptyMap())
        val env: ApiEnvelope<ConsentForm> = response.body()
        return env.data ?: throw IllegalStateException(env.error ?: "Consent introuvable")
    }

    suspend fun update(bookingId: String, request: UpdateConsentRequest): ConsentForm {
        // Uses the same path as get, so only the POST method tells the two calls apart.
        val response = api.executeRaw(HttpMethod.Post, Endpoints.consentByBooking(bookingId), request, emptyMap())
        val env: ApiEnvelope<ConsentForm> = response.body()
        return env.data ?: throw IllegalStateException(env.error ?: "Consent mise a jour echec")
    }

    suspend fun sign(bookingId: String, request: SignConsentRequest): ConsentForm {
        val response = api.executeRaw(
            HttpMethod.Patch,
            Endpoints.consentSign(bookingId),
            request,
            emptyMap(),
        )
        val env: ApiEnvelope<ConsentForm> = response.body()
        return env.data ?: throw IllegalStateException(env.error ?: "Signature echec")
    }
}
