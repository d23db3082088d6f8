/*
 * Wraps the conversation and message endpoints of ApiClient as suspend calls, each sending a
 * request through executeRaw with no extra headers and decoding the response as an ApiEnvelope.
 * List reads turn a missing data field into an empty list, while single-item reads and send throw
 * instead. The only state is the shared api client.
 */
package app.garnera.shared.repository

import app.garnera.shared.api.ApiClient
import app.garnera.shared.api.Endpoints
import app.garnera.shared.models.ApiEnvelope
import app.garnera.shared.models.ChatMessage
import app.garnera.shared.models.Conversation
import app.garnera.shared.models.SendMessageRequest
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod

class MessageRepository(
    private val api: ApiClient,
) {
    suspend fun conversations(): List<Conversation> {
        val response: HttpResponse =
            api.executeRaw(HttpMethod.Get, "/conversations", null, emptyMap())
        // A null data field yields an empty list, so callers cannot tell an empty inbox from an
        // absent payload.
        return response.body<ApiEnvelope<List<Conversation>>>().data
            ?: emptyList()
    }

    suspend fun conversationById(conversationId: String): Conversation {
        val response: HttpResponse =
            api.executeRaw(HttpMethod.Get, Endpoints.conversationById(conversationId), null, emptyMap())
        val env = response.body<ApiEnvelope<Conversation>>()
        // error() throws IllegalStateException, using the envelope's error text when present or a
        // fixed fallback.
        return env.data
            ?: error(env.error ?: "Conversation introuvable")
    }

    suspend fun messages(conversationId: String): List<ChatMessage> {
        val response: HttpResponse =
            api.executeRaw(HttpMethod.Get, Endpoints.messagesByConversation(conversationId), null, emptyMap())
        return response.body<ApiEnvelope<List<ChatMessage>>>().data
            ?: emptyList()
    }

    /**
     * Posts to the same path messages() reads from, with the text wrapped in SendMessageRequest.
     */
    suspend fun send(conversationId: String, body: String): ChatMessage {
        val response: HttpResponse =
            api.executeRaw(
                HttpMethod.Post,
                Endpoints.messagesByConversation(conversationId),
                SendMessageRequest(body = body),
                emptyMap(),
            )
        val env = response.body<ApiEnvelope<ChatMessage>>()
        return env.data ?: error(env.error ?: "Envoi echec")
    }
}
