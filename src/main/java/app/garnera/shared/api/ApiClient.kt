package app.garnera.shared.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Thin REST client: a single base URL, optional access token
 * provider, a set of typed HTTP verb helpers that decode JSON into
 * the caller's target type, and a centralised error decoder for
 * non-2xx responses.
 *
 * Uses Ktor's ContentNegotiation + kotlinx-serialization for bodies.
 *
 * The tokenProvider is invoked on every request.
 */
class ApiClient(
    val baseUrl: String,
    @PublishedApi internal val tokenProvider: () -> String?,
    private val userAgent: String = "Garnera/1.0",
    /**
     * Optional callback invoked after a 401 on a first attempt. It
     * should return the new access token, or null if none is
     * available. On a non-null result the original request is retried
     * once, re-reading `tokenProvider()`.
     */
    val onUnauthorized: (suspend () -> String?)? = null
) {
    @PublishedApi internal val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = false
    }

    @PublishedApi internal val http = HttpClient {
        // Don't throw on non-2xx — the body is handed to ApiError.
        expectSuccess = false

        install(ContentNegotiation) {
            json(json)
        }
        install(HttpTimeout) {
            requestTimeoutMillis = 15_000
            connectTimeoutMillis = 10_000
            socketTimeoutMillis = 15_000
        }
        install(Logging) {
            level = LogLevel.NONE  // flip to INFO for local debugging
        }
        defaultRequest {
            url(baseUrl)
            contentType(ContentType.Application.Json)
            header(HttpHeaders.UserAgent, userAgent)
        }
    }

    // ── Typed verb helpers ────────────────────────────────────

    suspend inline fun <reified T> get(path: String, query: Map<String, String> = emptyMap()): T {
        val response = executeRaw(HttpMethod.Get, path, body = null, query = query)
        return if (T::class == Unit::class) Unit as T else response.body()
    }

    suspend inline fun <reified T, reified B : Any> post(path: String, body: B): T {
        val response = executeRaw(HttpMethod.Post, path, body = body, query = emptyMap())
        return if (T::class == Unit::class) Unit as T else response.body()
    }

    suspend inline fun <reified T, reified B : Any> put(path: String, body: B): T {
        val response = executeRaw(HttpMethod.Put, path, body = body, query = emptyMap())
        return if (T::class == Unit::class) Unit as T else response.body()
    }

    suspend inline fun <reified T, reified B : Any> patch(path: String, body: B): T {
        val response = executeRaw(HttpMethod.Patch, path, body = body, query = emptyMap())
        return if (T::class == Unit::class) Unit as T else response.body()
    }

    suspend inline fun <reified T> delete(path: String): T {
        val response = executeRaw(HttpMethod.Delete, path, body = null, query = emptyMap())
        return if (T::class == Unit::class) Unit as T else response.body()
    }

    /**
     * Request with an explicit method.
     */
    suspend inline fun <reified T> request(
        method: HttpMethod,
        path: String,
        body: Any?,
        query: Map<String, String>
    ): T {
        val response = executeRaw(method, path, body = body, query = query)
        return if (T::class == Unit::class) Unit as T else response.body()
    }

    // ── Internals ─────────────────────────────────────────────

    /**
     * Builds, sends, and validates a request. Injects the bearer
     * token from `tokenProvider` if present, maps non-2xx via
     * `ApiError.fromStatus`, and on a 401 with an `onUnauthorized`
     * callback wired, fires the callback once and retries the
     * original request once with the (re-read) bearer.
     */
    suspend fun executeRaw(
        method: HttpMethod,
        path: String,
        body: Any?,
        query: Map<String, String>,
        isRetry: Boolean = false
    ): HttpResponse {
        val fullUrl = baseUrl.trimEnd('/') + "/" + path.trimStart('/')
        val response = try {
            http.prepareRequest(fullUrl) {
                this.method = method
                tokenProvider()?.let { bearerAuth(it) }
                query.forEach { (k, v) -> parameter(k, v) }
                // OutgoingContent is sent verbatim, anything else is
                // serialized as Any. A null body sets nothing.
                if (body != null) {
                    setBody(body)
                }
            }.execute()
        } catch (e: Exception) {
            throw ApiError.Network(e.message ?: "Network failure")
        }

        // Without a token there is no session to refresh: a 401 to a login is a wrong password.
        if (response.status.value == 401 && !isRetry && onUnauthorized != null && tokenProvider() != null) {
            val freshToken = onUnauthorized.invoke()
            if (freshToken != null) {
                return executeRaw(method, path, body, query, isRetry = true)
            }
        }

        if (!response.status.isSuccess()) {
            val errBody = runCatching { response.bodyAsText() }.getOrNull()
            throw ApiError.fromStatus(response.status.value, errBody)
        }
        return response
    }

    fun close() = http.close()
}
