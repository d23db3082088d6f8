/*
 * Sends profile and host requests through the shared ApiClient's executeRaw and decodes each reply
 * as an ApiEnvelope, returning its data field. When data is null, the single-object calls throw
 * IllegalStateException through error(), using the envelope's error text or a fixed fallback
 * message. The methods keep no state beyond the injected client and can be called in any order.
 */
package app.garnera.shared.repository

import app.garnera.shared.api.ApiClient
import app.garnera.shared.api.Endpoints
import app.garnera.shared.models.ApiEnvelope
import app.garnera.shared.models.HostProfile
import app.garnera.shared.models.KinkRole
import app.garnera.shared.models.User
import io.ktor.client.call.body
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod

/**
 * Operations profil.
 */
class ProfileRepository(
    private val api: ApiClient,
) {
    suspend fun listHosts(
        city: String? = null,
        kinkRole: KinkRole? = null,
    ): List<HostProfile> {
        // Only non-null filters become query parameters, so city "Lyon" with no role gives just
        // {city=Lyon}; the role is sent by its enum constant name.
        val params =
            buildMap {
                city?.let { put("city", it) }
                kinkRole?.let { put("kinkRole", it.name) }
            }
        val response = api.executeRaw(HttpMethod.Get, "/prestataires", null, params)
        val envelope = response.body<ApiEnvelope<List<HostProfile>>>()
        // A null data field yields an empty list instead of an exception, unlike the single-object
        // calls.
        return envelope.data ?: emptyList()
    }

    /**
     * Detail profil prestataire.
     */
    suspend fun hostById(id: String): HostProfile {
        val response = api.executeRaw(HttpMethod.Get, Endpoints.prestataireById(id), null, emptyMap())
        val envelope = response.body<ApiEnvelope<HostProfile>>()
        return envelope.data ?: error(envelope.error ?: "Profil introuvable")
    }

    suspend fun me(): User {
        @Suppress("PropertyName")
        val Endpoint = "/users/me"
        val response = api.executeRaw(HttpMethod.Get, Endpoint, null, emptyMap())
        val envelope = response.body<ApiEnvelope<User>>()
        return envelope.data ?: error(envelope.error ?: "Utilisateur introuvable")
    }

    suspend fun updateProfile(request: UpdateProfileRequest): User {
        val response = api.executeRaw(HttpMethod.Patch, "/users/me", body = request, query = emptyMap())
        val envelope = response.body<ApiEnvelope<User>>()
        return envelope.data ?: error(envelope.error ?: "Mise a jour echec")
    }

    /** Export des donnees utilisateur, renvoye en texte brut. */
    suspend fun exportData(): String {
        val response = api.executeRaw(HttpMethod.Get, "/users/me/data-export", null, emptyMap())
        // Reads the body as plain text without envelope decoding.
        return response.bodyAsText()
    }
}
