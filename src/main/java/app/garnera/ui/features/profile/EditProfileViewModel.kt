/*
 * Backs the profile edit screen with a single StateFlow of form state. load fills it from the
 * server profile and locally stored prefs, the setters change single fields, and save writes the
 * fields back to both prefs and the repository. uploadAvatar sends a shrunken JPEG on its own,
 * separate from save. Each coroutine sets its own busy flag on start and clears it on both success
 * and failure, storing the exception message in error when it fails.
 */
package app.garnera.ui.features.profile

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.data.AppPrefs
import app.garnera.shared.models.Gender
import app.garnera.shared.models.KinkRole
import app.garnera.shared.repository.ProfileRepository
import app.garnera.shared.repository.UpdateProfileRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.ByteArrayOutputStream
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class EditProfileViewModel @Inject constructor(
    private val repo: ProfileRepository,
    private val prefs: AppPrefs,
) : ViewModel() {

    private val _uiState = MutableStateFlow(EditProfileUiState())
    val uiState: StateFlow<EditProfileUiState> = _uiState.asStateFlow()

    fun load() = viewModelScope.launch {
        _uiState.update { it.copy(isLoading = true) }
        try {
            val me = repo.me()
            // Gender is read only from prefs. A missing or unknown stored name makes valueOf
            // throw, runCatching turns that into null, and NON_PRECISE is used. The role falls
            // back to the server value instead.
            val savedGender = prefs.gender
                ?.let { runCatching { Gender.valueOf(it) }.getOrNull() }
                ?: Gender.NON_PRECISE
            val savedRole = prefs.kinkRole
                ?.let { runCatching { KinkRole.valueOf(it) }.getOrNull() }
                ?: me.kinkRole
            // Local prefs take priority over the server for bio, and city comes only from prefs,
            // defaulting to an empty string.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    user      = me,
                    pseudo    = me.pseudo,
                    bio       = prefs.bio  ?: me.bio ?: "",
                    city      = prefs.city ?: "",
                    kinkRole  = savedRole,
                    gender    = savedGender,
                    avatarUrl = me.avatarUrl,
                )
            }
        } catch (e: Exception) {
            // e.message can be null, so error may stay null even after a failure.
            _uiState.update { it.copy(isLoading = false, error = e.message) }
        }
    }

    fun setPseudo(value: String)      = _uiState.update { it.copy(pseudo = value) }
    fun setBio(value: String)         = _uiState.update { it.copy(bio = value) }
    fun setCity(value: String)        = _uiState.update { it.copy(city = value) }
    fun setKinkRole(role: KinkRole?)  = _uiState.update { it.copy(kinkRole = role) }
    fun setGender(gender: Gender)     = _uiState.update { it.copy(gender = gender) }
    fun setError(message: String)     = _uiState.update { it.copy(error = message) }

    /** Upload d'une photo : décode, redimensionne à 256 max, encode en base64 et envoie
     *  via updateProfile. */
    fun uploadAvatar(uri: Uri, contentResolver: ContentResolver) = viewModelScope.launch {
        _uiState.update { it.copy(isUploadingAvatar = true, error = null) }
        try {
            val source = ImageDecoder.createSource(contentResolver, uri)
            // Decodes into a mutable software bitmap, then copies it to an immutable ARGB_8888
            // bitmap before compressing.
            val bitmap = ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
                val maxSize = 256
                val w = info.size.width
                val h = info.size.height
                if (w > maxSize || h > maxSize) {
                    // The longer side is scaled to 256 and the aspect ratio is kept: 1024x768
                    // gives a ratio of 0.25 and a target of 256x192. Images of 256 or less are
                    // decoded at full size.
                    val ratio = maxSize.toFloat() / maxOf(w, h)
                    decoder.setTargetSize((w * ratio).toInt(), (h * ratio).toInt())
                }
                decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                decoder.isMutableRequired = true
            }.copy(Bitmap.Config.ARGB_8888, false)

            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out)
            val b64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
            // The whole image travels inline as a data URL in the avatarUrl field.
            val dataUrl = "data:image/jpeg;base64,$b64"

            val updated = repo.updateProfile(UpdateProfileRequest(avatarUrl = dataUrl))
            // If the server returns no avatarUrl, the local data URL is shown instead.
            _uiState.update { it.copy(isUploadingAvatar = false, avatarUrl = updated.avatarUrl ?: dataUrl) }
        } catch (e: Exception) {
            _uiState.update {
                it.copy(isUploadingAvatar = false, error = "Echec upload photo : ${e.message}")
            }
        }
    }

    fun save() = viewModelScope.launch {
        // Snapshot taken before the busy flag is set, so edits made while saving are not sent.
        val s = _uiState.value
        _uiState.update { it.copy(isSaving = true, error = null) }
        try {
            // Prefs are written before the network call, so local values persist even if
            // updateProfile throws.
            prefs.gender  = s.gender.name
            prefs.bio     = s.bio.trim().takeIf { it.isNotBlank() }
            prefs.city    = s.city.trim().takeIf { it.isNotBlank() }
            prefs.kinkRole = s.kinkRole?.name

            // Splits on the first space only: "Jean Paul Martin" gives first "Jean", last "Paul
            // Martin". A blank pseudo yields null for both.
            val parts     = s.pseudo.trim().split(" ", limit = 2)
            val firstName = parts.getOrNull(0)?.takeIf { it.isNotBlank() }
            val lastName  = parts.getOrNull(1)?.takeIf { it.isNotBlank() }
            repo.updateProfile(
                UpdateProfileRequest(
                    firstName = firstName,
                    lastName  = lastName,
                    bio       = s.bio.trim().takeIf { it.isNotBlank() },
                    city      = s.city.trim().takeIf { it.isNotBlank() },
                    kinkRole  = s.kinkRole?.name,
                    gender    = s.gender.name,
                )
            )
            // saved stays true after the banner is dismissed.
            _uiState.update {
                it.copy(isSaving = false, saved = true, showSavedBanner = true)
            }
        } catch (e: Exception) {
            _uiState.update { it.copy(isSaving = false, error = e.message) }
        }
    }

    /**
     * Only hides the banner and leaves saved unchanged.
     */
    fun dismissSavedBanner() = _uiState.update { it.copy(showSavedBanner = false) }
}
