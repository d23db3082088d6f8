/*
 * Fetches a user's reviews with a GET through the shared API client and unwraps them from the
 * response envelope.
 */
package app.garnera.shared.repository

import app.garnera.shared.api.ApiClient
import app.garnera.shared.api.Endpoints
import app.garnera.shared.models.ApiEnvelope
import app.garnera.shared.models.Review
import io.ktor.client.call.body
import io.ktor.http.HttpMethod

class ReviewRepository(private val api: ApiClient) {
    /**
     * A null data field in the envelope yields an empty list.
     */
    suspend fun forHost(userId: String): List<Review> =
        (api.executeRaw(HttpMethod.Get, Endpoints.reviewsForUser(userId), null, emptyMap())
            .body<ApiEnvelope<List<Review>>>().data ?: emptyList())
}
