package app.garnera.shared.repository

import app.garnera.shared.api.ApiClient
import app.garnera.shared.models.ApiEnvelope
import app.garnera.shared.models.LoginRequest
import app.garnera.shared.models.LoginResponse
import app.garnera.shared.models.SignupRequest
import app.garnera.shared.models.User
import io.ktor.client.call.body
import io.ktor.http.HttpMethod

class AuthRepository(
    private val api: ApiClient,
    private val tokenStore: TokenStore
) {
    /** Password login — POST /auth/login. */
    suspend fun login(email: String, password: String): User {
        val resp = api.executeRaw(HttpMethod.Post, "/auth/login", LoginRequest(email, password), emptyMap())
        val env = resp.body<ApiEnvelope<LoginResponse>>()
        // With no data, this throws IllegalStateException carrying the server's error text, or the
        // fallback when that is null.
        val data = env.data ?: error(env.error ?: "Login failed")
        tokenStore.write(data.accessToken)
        tokenStore.writeRefresh(data.refreshToken)
        return data.user ?: error("Login failed")
    }

    /** Registration — POST /auth/register. */
    suspend fun register(request: SignupRequest): User {
        val resp = api.executeRaw(HttpMethod.Post, "/auth/register", request, emptyMap())
        val env = resp.body<ApiEnvelope<LoginResponse>>()
        val data = env.data ?: error(env.error ?: "Signup failed")
        tokenStore.write(data.accessToken)
        tokenStore.writeRefresh(data.refreshToken)
        return data.user ?: error("Signup failed")
    }

    /**
     * Alias of register.
     */
    suspend fun signup(request: SignupRequest): User = register(request)

    /** Fetch current user — GET /users/me */
    suspend fun me(): User {
        val resp = api.executeRaw(HttpMethod.Get, "/users/me", null, emptyMap())
        val env = resp.body<ApiEnvelope<User>>()
        return env.data ?: error(env.error ?: "Cannot fetch current user")
    }

    /** Logout — POST /auth/logout */
    suspend fun logout() {
        // Best-effort call — ignore failure so local token is always cleared
        runCatching { api.executeRaw(HttpMethod.Post, "/auth/logout", emptyMap<String, Any>(), emptyMap()) }
        // Tokens are cleared only after the request, so they are still stored while it is sent.
        tokenStore.write(null)
        tokenStore.writeRefresh(null)
    }

    /**
     * This only checks that an access token is stored, not that the server still accepts it.
     */
    fun isAuthenticated(): Boolean = tokenStore.read() != null

    /** Delete account — DELETE /users/me */
    suspend fun deleteAccount() {
        // Best-effort call — ignore failure so local token is always cleared
        runCatching { api.executeRaw(HttpMethod.Delete, "/users/me", null, emptyMap()) }
        tokenStore.write(null)
        tokenStore.writeRefresh(null)
    }

    /**
     * Try to get a new access token using the stored refresh token.
     * Returns the new access token on success, null when there is no refresh token,
     * no data came back, or the request failed (in which case the stored tokens are cleared).
     */
    suspend fun refreshAccessToken(): String? {
        val refresh = tokenStore.readRefresh() ?: return null
        return runCatching {
            val resp = api.executeRaw(HttpMethod.Post, "/auth/refresh", mapOf("refreshToken" to refresh), emptyMap())
            val env = resp.body<ApiEnvelope<LoginResponse>>()
            // runCatching is inline, so this return leaves refreshAccessToken itself with null,
            // and the stored tokens are kept rather than cleared.
            val data = env.data ?: return null
            tokenStore.write(data.accessToken)
            // A missing refresh token in the reply keeps the one already stored.
            data.refreshToken?.let { tokenStore.writeRefresh(it) }
            data.accessToken
        }.getOrElse {
            // Refresh failed — clear session
            tokenStore.write(null)
            tokenStore.writeRefresh(null)
            null
        }
    }

    /** Change password — POST /auth/change-password */
    suspend fun changePassword(currentPassword: String, newPassword: String) {
        api.executeRaw(HttpMethod.Post, "/auth/change-password", mapOf(
            "currentPassword" to currentPassword,
            "newPassword"     to newPassword
        ), emptyMap())
    }
}
