package app.garnera.ui.features.auth

import kotlinx.serialization.Serializable

// ── Forgot password ────────────────────────────────────────────────────────────

@Serializable
internal data class ForgotPasswordRequest(val email: String)
