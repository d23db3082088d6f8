/*
 * Mirrors local AppPrefs settings into a StateFlow for the settings screen. Each toggle writes the
 * pref first, then copies the same value into the state, so the two agree after every call. The
 * buddy phone number is checked on every keystroke but is written to prefs only by an explicit
 * save, and only when it validates and normalizes. Export, logout and account deletion run in
 * viewModelScope. Logout and deletion both publish LoggedOut on the auth bus.
 */
package app.garnera.ui.features.profile

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.data.AppPrefs
import app.garnera.data.AuthEvent
import app.garnera.data.AuthEventBus
import app.garnera.shared.repository.AuthRepository
import app.garnera.shared.repository.ProfileRepository
import app.garnera.shared.validators.PhoneValidator
import app.garnera.shared.validators.ValidationResult
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Paramètres : bascules locales (AppPrefs), PIN, numéro du buddy, export RGPD, déconnexion et
 * suppression du compte.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    val prefs: AppPrefs,
    private val authRepo: AuthRepository,
    private val profileRepo: ProfileRepository,
    private val bus: AuthEventBus,
) : ViewModel() {

    /**
     * Prefs are read only once, here, at construction. Later changes made to prefs outside this
     * class reach the state only for isPinEnabled, through refreshPinState.
     */
    private val _uiState = MutableStateFlow(
        SettingsUiState(
            biometricEnabled = prefs.biometricLockEnabled,
            shakeSOSEnabled = prefs.shakeSOSEnabled,
            vagueNotifs = prefs.vagueNotifications,
            analytics = prefs.analyticsOptIn,
            buddyPhoneDraft = prefs.buddyPhone.orEmpty(),
            isPinEnabled = prefs.isPinEnabled,
        ),
    )
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /**
     * Same pattern as the three setters below: persist to prefs, then update the state with the
     * same value.
     */
    fun setBiometricEnabled(v: Boolean) {
        prefs.biometricLockEnabled = v
        _uiState.update { it.copy(biometricEnabled = v) }
    }

    fun setShakeSOSEnabled(v: Boolean) {
        prefs.shakeSOSEnabled = v
        _uiState.update { it.copy(shakeSOSEnabled = v) }
    }

    fun setVagueNotifs(v: Boolean) {
        prefs.vagueNotifications = v
        _uiState.update { it.copy(vagueNotifs = v) }
    }

    fun setAnalytics(v: Boolean) {
        prefs.analyticsOptIn = v
        _uiState.update { it.copy(analytics = v) }
    }

    /** Un brouillon vide n'affiche pas d'erreur ; sinon le message du validateur FR. */
    fun setBuddyPhoneDraft(v: String) = _uiState.update {
        // Validation runs on the raw draft, without trimming. A blank draft such as "  " shows no
        // error whatever the validator says. buddySaved is reset so the saved confirmation
        // disappears as soon as the number is edited.
        val result = PhoneValidator.validateFR(v)
        it.copy(
            buddyPhoneDraft = v,
            buddyPhoneError = if (v.isBlank()) null else (result as? ValidationResult.Invalid)?.reason,
            buddySaved = false,
        )
    }

    /** Enregistre le numéro validé au format E.164 (+33...). */
    fun saveBuddyPhone() {
        // The draft is trimmed before both validating and normalizing. If either step fails, the
        // method returns without touching prefs or state. On success the draft is replaced by the
        // normalized number, so the field shows exactly what was stored.
        val draft = _uiState.value.buddyPhoneDraft.trim()
        val phone = PhoneValidator.normalizeFR(draft)
        if (PhoneValidator.validateFR(draft) !is ValidationResult.Valid || phone == null) return
        prefs.buddyPhone = phone
        _uiState.update { it.copy(buddyPhoneDraft = phone, buddyPhoneError = null, buddySaved = true) }
    }

    fun dismissBuddySaved() = _uiState.update { it.copy(buddySaved = false) }

    /**
     * This re-reads the PIN flag from prefs, the only field refreshed after construction.
     */
    fun refreshPinState() = _uiState.update { it.copy(isPinEnabled = prefs.isPinEnabled) }

    /** Télécharge l'export (Art. 15) et l'écrit en JSON dans le dossier de fichiers de l'app. */
    fun exportData(context: Context) = viewModelScope.launch {
        // Any previous message and error are cleared first, so an old result never shows beside a
        // new export in progress.
        _uiState.update { it.copy(isExporting = true, exportMessage = null, exportError = null) }
        try {
            val json = profileRepo.exportData()
            // getExternalFilesDir returns null when external storage is unavailable. In that case
            // the file goes to the internal files directory.
            val dir = context.getExternalFilesDir(null) ?: context.filesDir
            // A millisecond timestamp in the name makes each export a new file instead of
            // overwriting the last one.
            val file = File(dir, "garnera-export-${System.currentTimeMillis()}.json")
            // Only the file write is moved to the IO dispatcher. The repository call above runs in
            // viewModelScope's own context.
            withContext(Dispatchers.IO) { file.writeText(json) }
            _uiState.update { it.copy(isExporting = false, exportMessage = "Export enregistre : ${file.absolutePath}") }
        } catch (e: Exception) {
            // Failures from either the download or the write end up here. A null exception message
            // is replaced by the fallback text.
            _uiState.update { it.copy(isExporting = false, exportError = e.message ?: "Export impossible") }
        }
    }

    fun dismissExportMessage() = _uiState.update { it.copy(exportMessage = null) }

    fun setDeleteConfirmText(v: String) = _uiState.update { it.copy(deleteConfirmText = v, deleteError = null) }

    fun logout() = viewModelScope.launch {
        // LoggedOut is published only after the repository logout call has returned.
        authRepo.logout()
        bus.publish(AuthEvent.LoggedOut)
    }

    /** Supprime le compte (DELETE /users/me) puis appelle onDone. */
    fun deleteAccount(onDone: () -> Unit) = viewModelScope.launch {
        _uiState.update { it.copy(isDeletingAccount = true, deleteError = null) }
        try {
            authRepo.deleteAccount()
            // The confirmation text is cleared only on success. The order is: clear state, publish
            // LoggedOut, then call onDone.
            _uiState.update { it.copy(isDeletingAccount = false, deleteConfirmText = "") }
            bus.publish(AuthEvent.LoggedOut)
            onDone()
        } catch (e: Exception) {
            // On failure, the typed confirmation text is kept, so the user can try again without
            // retyping it.
            _uiState.update { it.copy(isDeletingAccount = false, deleteError = e.message) }
        }
    }
}
