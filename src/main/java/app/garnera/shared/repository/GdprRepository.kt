package app.garnera.shared.repository

import app.garnera.shared.api.ApiClient
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.KType
import kotlin.reflect.typeOf

class GdprRepository(
    private val api: ApiClient,
) {
    suspend fun postConsents(entries: List<GdprConsentEntry>) {
        // Posts one at a time in list order. An empty list sends nothing, and if a post throws,
        // later entries are skipped while earlier ones stay sent.
        entries.forEach { postConsentEntry(it) }
    }

    suspend fun postConsentEntry(entry: GdprConsentEntry) {
        val response: HttpResponse = api.executeRaw(HttpMethod.Post, "/gdpr/consent", entry, emptyMap())
        // A Unit result has no body to read.
        if (Unit::class == Unit::class) {
            return
        }
        val type: KType? = try {
            typeOf<Unit>()
        } catch (e: Throwable) {
            null
        }
        response.call.bodyNullable(TypeInfo(Unit::class, type)) as Unit
    }
}
