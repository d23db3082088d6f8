package app.garnera.ui

/**
 * Aggregated state used by [AppRoot] to decide which top-level gate to show.
 */
data class AppRootUiState(
    val familyCodeValid: Boolean = false,
    val biometricRequired: Boolean = false,
    val biometricPassed: Boolean = false,
    val isAuthenticated: Boolean = false,
    val activeBookingId: String? = null,
)
