/*
 * Wraps four SOS operations for a booking as suspend POST calls through ApiClient.executeRaw, each
 * with a small request body and an empty query map. Every response is decoded into
 * ApiEnvelope<SOSResponse> and unwrapped the same way. The methods share no state and need no call
 * order, and only checkin uses the onCheckin callback.
 */
package app.garnera.shared.repository

import app.garnera.shared.api.ApiClient
import app.garnera.shared.api.Endpoints
import app.garnera.shared.models.ApiEnvelope
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import kotlinx.datetime.Instant

/**
 * Each call returns the envelope's data or throws IllegalStateException, so callers never get
 * null. onCheckin records each user check-in locally, before the request.
 */
class SOSRepository(private val api: ApiClient, private val onCheckin: (String) -> Unit = {}) {

    // The location and audio arguments are all optional and go into SOSTriggerRequest as given,
    // nulls included.
    suspend fun trigger(
        bookingId: String,
        note: String? = null,
        lat: Double? = null,
        lng: Double? = null,
        audioCapturedAt: Instant? = null,
        audioLocalPath: String? = null,
    ): SOSResponse {
        val response: HttpResponse = api.executeRaw(
            method = HttpMethod.Post,
            path = "/sos/trigger",
            body = SOSTriggerRequest(bookingId, note, lat, lng, audioCapturedAt, audioLocalPath),
            query = emptyMap()
        )
        val env: ApiEnvelope<SOSResponse> = response.body()
        // When data is null, the exception message is env.error, or a fixed fallback text if the
        // server sent none.
        return env.data ?: throw IllegalStateException(env.error ?: "SOS echec")
    }

    suspend fun cancelAlert(alertId: String): SOSResponse {
        // The alert id is sent twice, in the path built by Endpoints and in the request body.
        val response: HttpResponse = api.executeRaw(
            method = HttpMethod.Post,
            path = Endpoints.sosCancelAlert(alertId),
            body = SOSCancelRequest(alertId),
            query = emptyMap()
        )
        val env: ApiEnvelope<SOSResponse> = response.body()
        return env.data ?: throw IllegalStateException(env.error ?: "Cancel alerte echec")
    }

    suspend fun checkin(bookingId: String): SOSResponse {
        // Runs before the request, so the callback fires even when the call then throws.
        onCheckin(bookingId)
        val response: HttpResponse = api.executeRaw(
            method = HttpMethod.Post,
            path = "/sos/checkin",
            body = SOSCheckinRequest(bookingId),
            query = emptyMap()
        )
        val env: ApiEnvelope<SOSResponse> = response.body()
        return env.data ?: throw IllegalStateException(env.error ?: "Check-in SOS echec")
    }

    suspend fun checkout(bookingId: String): SOSResponse {
        // Reuses SOSCheckinRequest as the body, so only the booking id is sent.
        val response: HttpResponse = api.executeRaw(
            method = HttpMethod.Post,
            path = "/sos/checkout",
            body = SOSCheckinRequest(bookingId),
            query = emptyMap()
        )
        val env: ApiEnvelope<SOSResponse> = response.body()
        return env.data ?: throw IllegalStateException(env.error ?: "Checkout SOS echec")
    }
}
