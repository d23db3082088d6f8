/*
 * Each method makes one executeRaw call with an empty query map and decodes the response as an
 * ApiEnvelope. list and invite return the envelope's data: list falls back to empty lists, and
 * invite throws. accept, decline and remove decode a Unit envelope and return nothing.
 */
package app.garnera.shared.repository

import app.garnera.shared.api.ApiClient
import app.garnera.shared.api.Endpoints
import app.garnera.shared.models.ApiEnvelope
import app.garnera.shared.models.BuddyList
import app.garnera.shared.models.InviteBuddyRequest
import app.garnera.shared.models.OutgoingBuddy
import io.ktor.client.call.body
import io.ktor.http.HttpMethod

/**
 * Operations sur la relation "buddy" : liste, invitation, acceptation,
 * refus et suppression, via [ApiClient.executeRaw].
 */
class BuddyRepository(private val api: ApiClient) {

    /** Renvoie une liste vide si la reponse ne contient pas de donnees. */
    suspend fun list(): BuddyList {
        val env: ApiEnvelope<BuddyList> = api.executeRaw(
            method = HttpMethod.Get,
            path = "/buddies",
            body = null,
            query = emptyMap(),
        ).body()
        // When data is missing, the result is a BuddyList built from two empty lists instead of
        // null.
        return env.data ?: BuddyList(emptyList(), emptyList())
    }

    /** Envoie une invitation a l'adresse e-mail fournie. */
    suspend fun invite(email: String): OutgoingBuddy {
        val env: ApiEnvelope<OutgoingBuddy> = api.executeRaw(
            method = HttpMethod.Post,
            path = "/buddies",
            body = InviteBuddyRequest(buddyEmail = email),
            query = emptyMap(),
        ).body()
        // With no data, error() throws an IllegalStateException that carries the server's error
        // text, or the fixed message when that text is null too.
        return env.data ?: error(env.error ?: "Invitation echouee")
    }

    /**
     * The envelope is decoded and then discarded, so the call returns once the response body has
     * been read; decline and remove work the same way.
     */
    suspend fun accept(id: String) {
        api.executeRaw(
            method = HttpMethod.Post,
            path = Endpoints.buddyAccept(id),
            body = EmptyBody,
            query = emptyMap(),
        ).body<ApiEnvelope<Unit>>()
    }

    suspend fun decline(id: String) {
        api.executeRaw(
            method = HttpMethod.Post,
            path = Endpoints.buddyDecline(id),
            body = EmptyBody,
            query = emptyMap(),
        ).body<ApiEnvelope<Unit>>()
    }

    suspend fun remove(id: String) {
        api.executeRaw(
            method = HttpMethod.Delete,
            path = Endpoints.buddy(id),
            body = null,
            query = emptyMap(),
        ).body<ApiEnvelope<Unit>>()
    }
}
