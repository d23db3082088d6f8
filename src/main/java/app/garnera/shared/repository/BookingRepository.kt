/*
 * Calls the booking endpoints through ApiClient.executeRaw and decodes each response as an
 * ApiEnvelope. The single-booking operations share call, which unwraps data or fails. list and tip
 * bypass it.
 */
package app.garnera.shared.repository

import app.garnera.shared.api.ApiClient
import app.garnera.shared.api.Endpoints
import app.garnera.shared.models.ApiEnvelope
import app.garnera.shared.models.Booking
import app.garnera.shared.models.CreateBookingRequest
import app.garnera.shared.models.TipRequest
import io.ktor.client.call.body
import io.ktor.http.HttpMethod

/**
 * Reservations. Single-booking calls return the envelope's data or throw IllegalStateException;
 * the list falls back to an empty list.
 */
class BookingRepository(private val api: ApiClient) {

    /**
     * An envelope whose data is null, e.g. {"data": null}, yields an empty list rather than an
     * error.
     */
    suspend fun list(): List<Booking> =
        api.executeRaw(HttpMethod.Get, Endpoints.BOOKINGS, null, emptyMap())
            .body<ApiEnvelope<List<Booking>>>().data ?: emptyList()

    /**
     * A GET sends no body, hence null. The POST actions without a payload pass EmptyBody instead.
     */
    suspend fun byId(id: String): Booking = call(HttpMethod.Get, Endpoints.bookingById(id), null)

    suspend fun create(request: CreateBookingRequest): Booking = call(HttpMethod.Post, Endpoints.BOOKINGS, request)

    /** Acceptation par le prestataire. */
    suspend fun confirm(id: String): Booking = call(HttpMethod.Post, Endpoints.bookingAccept(id), EmptyBody)

    /** The reason is sent only when given, e.g. "consent_withdrawn". */
    suspend fun cancel(id: String, reason: String? = null): Booking =
        call(HttpMethod.Post, Endpoints.bookingCancel(id), reason?.let { mapOf("reason" to it) } ?: EmptyBody)

    suspend fun checkin(id: String): Booking = call(HttpMethod.Post, Endpoints.bookingCheckin(id), EmptyBody)

    suspend fun complete(id: String): Booking = call(HttpMethod.Post, Endpoints.bookingComplete(id), EmptyBody)

    /** Pourboire ; any 2xx counts as success, the response is not read. */
    suspend fun tip(bookingId: String, request: TipRequest) {
        api.executeRaw(HttpMethod.Post, Endpoints.bookingTip(bookingId), request, emptyMap())
    }

    /**
     * For {"data": null, "error": "Annulee"} this throws IllegalStateException("Annulee"). With no
     * error text it uses the fixed French message.
     */
    private suspend fun call(method: HttpMethod, path: String, body: Any?): Booking {
        val env: ApiEnvelope<Booking> = api.executeRaw(method, path, body, emptyMap()).body()
        return env.data ?: throw IllegalStateException(env.error ?: "Reservation introuvable")
    }
}
