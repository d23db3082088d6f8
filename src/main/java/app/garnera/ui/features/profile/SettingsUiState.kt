/*
 * Immutable snapshot of the settings screen: local toggles, the buddy phone draft with its error
 * and saved flag, PIN status, and progress and result fields for logout, account deletion and
 * export.
 */
package app.garnera.ui.features.profile

/**
 * By default three toggles start on and analytics off; a null error or message field means nothing
 * to show.
 */
data class SettingsUiState(
    // local toggles
    val biometricEnabled: Boolean = true,
    val shakeSOSEnabled: Boolean = true,
    val vagueNotifs: Boolean = true,
    val analytics: Boolean = false,

    // buddy
    val buddyPhoneDraft: String = "",
    val buddyPhoneError: String? = null,
    val buddySaved: Boolean = false,

    // PIN
    val isPinEnabled: Boolean = false,

    // logout / delete / export
    val isLoggingOut: Boolean = false,
    val isDeletingAccount: Boolean = false,
    val deleteConfirmText: String = "",
    val deleteError: String? = null,
    val isExporting: Boolean = false,
    val exportMessage: String? = null,
    val exportError: String? = null,
)
