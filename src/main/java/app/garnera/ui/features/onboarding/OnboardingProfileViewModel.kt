/*
 * Holds a multi-step onboarding profile form in one StateFlow of OnboardingProfileUiState, which
 * every method changes through update so each change is applied atomically. Setters normalize raw
 * input and store it with any validation message, while nextStep and prevStep move the step index
 * between 0 and 5. Step 0 advances only after submitUsername's repository call succeeds, and step
 * 1 only with a complete birth date of someone aged 18 or over. save writes the collected answers
 * to AppPrefs first and then sends them to the repository.
 */
package app.garnera.ui.features.onboarding

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.garnera.data.AppPrefs
import app.garnera.shared.models.Gender
import app.garnera.shared.models.KinkRole
import app.garnera.shared.repository.ProfileRepository
import app.garnera.shared.repository.UpdateProfileRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** "@" followed by 3 to 20 lower-case letters, digits or underscores. */
private val usernameRegex = Regex("^@[a-z0-9_]{3,20}$")

@HiltViewModel
class OnboardingProfileViewModel @Inject constructor(
    private val repo: ProfileRepository,
    private val prefs: AppPrefs,
) : ViewModel() {

    private val _uiState = MutableStateFlow(OnboardingProfileUiState())
    val uiState: StateFlow<OnboardingProfileUiState> = _uiState.asStateFlow()

    // Input beyond 500 characters is dropped silently.
    fun setBio(v: String) { _uiState.update { it.copy(bio = v.take(500)) } }

    fun setOrientation(v: String) { _uiState.update { it.copy(orientation = v) } }

    fun setGender(v: Gender) { _uiState.update { it.copy(gender = v) } }

    fun setUsername(v: String) {
        // The input is lowercased, prefixed with "@" if needed, and stripped to letters, digits
        // and underscores, keeping at most 20 after the "@". For example, "John.Doe" becomes
        // "@johndoe". Non-ASCII letters pass isLetterOrDigit, so the regex then reports them.
        val clean = v.lowercase().let { s -> if (!s.startsWith("@")) "@$s" else s }
            .let { s -> "@" + s.drop(1).filter { it.isLetterOrDigit() || it == '_' }.take(20) }
        // A lone "@" (an empty field) shows no error while typing, but nextStep still rejects it.
        val err = if (clean.length <= 1 || usernameRegex.matches(clean)) null
                  else "3 a 20 caracteres (lettres, chiffres, _)"
        _uiState.update { it.copy(username = clean, usernameError = err) }
    }

    fun setDateOfBirth(v: String) {
        // Only digits are kept, and a slash goes before the third and fifth digit, so "01012000"
        // becomes "01/01/2000" and "0101" becomes "01/01".
        val digits = v.filter { it.isDigit() }.take(8)
        // Insert slashes to get DD/MM/YYYY
        val formatted = buildString {
            digits.forEachIndexed { i, c ->
                if (i == 2 || i == 4) append('/')
                append(c)
            }
        }
        // Partial input is never flagged. Validation runs only once all 8 digits have been typed.
        val err = if (formatted.length == 10) validateDateOfBirth(formatted) else null
        _uiState.update { it.copy(dateOfBirth = formatted, dateOfBirthError = err) }
    }

    fun setKinkRole(v: KinkRole) { _uiState.update { it.copy(kinkRole = v) } }

    fun toggleTag(t: String) {
        _uiState.update { s ->
            val u = s.selectedTags.toMutableSet()
            if (u.contains(t)) u.remove(t) else u.add(t)
            s.copy(selectedTags = u)
        }
    }

    fun addLimit() {
        _uiState.update { s ->
            if (s.newLimit.isBlank()) s
            else s.copy(limits = s.limits + s.newLimit.trim(), newLimit = "")
        }
    }

    fun setNewLimit(v: String) { _uiState.update { it.copy(newLimit = v) } }

    fun removeLimit(v: String) { _uiState.update { it.copy(limits = it.limits - v) } }

    fun setAvatarUri(uri: Uri?) { _uiState.update { it.copy(avatarUri = uri) } }

    // Step 0 returns early because submitUsername sets step 1 itself when the call succeeds.
    // Falling through would advance the step before the username is accepted.
    fun nextStep() {
        val s = _uiState.value
        when (s.step) {
            0 -> {
                if (!usernameRegex.matches(s.username)) {
                    _uiState.update { it.copy(usernameError = "Nom d'utilisateur invalide (3-20 car.)") }
                    return
                }
                submitUsername(s.username)
                return
            }
            1 -> {
                val err = validateDateOfBirth(s.dateOfBirth)
                if (err != null) { _uiState.update { it.copy(dateOfBirthError = err) }; return }
            }
        }
        // Steps other than 0 and 1 advance without checks, and the index is capped at 5.
        _uiState.update { it.copy(step = (it.step + 1).coerceAtMost(5), dateOfBirthError = null) }
    }

    private fun submitUsername(username: String) {
        viewModelScope.launch {
            // isCheckingUsername stays true until the call either succeeds or fails.
            _uiState.update { it.copy(usernameError = null, isCheckingUsername = true) }
            try {
                repo.updateProfile(UpdateProfileRequest(username = username))
                _uiState.update { it.copy(step = 1, isCheckingUsername = false) }
            } catch (e: Exception) {
                // A taken username is recognized only when the exception message contains "409" or
                // "conflict". Any other message is shown as it is.
                val msg = when {
                    e.message?.contains("409") == true -> "Ce nom d'utilisateur est deja pris"
                    e.message?.contains("conflict", ignoreCase = true) == true -> "Ce nom d'utilisateur est deja pris"
                    else -> e.message ?: "Erreur reseau"
                }
                _uiState.update { it.copy(usernameError = msg, isCheckingUsername = false) }
            }
        }
    }

    fun prevStep() { _uiState.update { it.copy(step = (it.step - 1).coerceAtLeast(0)) } }

    fun setError(message: String) {
        _uiState.update { it.copy(error = message) }
    }

    fun save(): Job = viewModelScope.launch {
        // The snapshot is taken before isSaving is set, so edits made during the save are not
        // included.
        val s = _uiState.value
        _uiState.update { it.copy(isSaving = true, error = null) }
        try {
            // Save locally
            prefs.gender = s.gender.name
            prefs.bio = s.bio.takeIf { it.isNotBlank() }
            prefs.orientation = s.orientation
            prefs.kinkRole = s.kinkRole?.name
            prefs.tags = s.selectedTags.toList()
            prefs.limits = s.limits.toList()
            prefs.dateOfBirth = parseDobToIso(s.dateOfBirth)
            // A bare "@" is stored as null. The username is not sent below because step 0 already
            // sent it.
            prefs.username = s.username.takeIf { it.length > 1 }

            // Save to backend
            repo.updateProfile(
                UpdateProfileRequest(
                    bio = s.bio.takeIf { it.isNotBlank() },
                    kinkRole = s.kinkRole?.name,
                    orientation = s.orientation,
                    tags = s.selectedTags.toList().takeIf { it.isNotEmpty() },
                    limits = s.limits.toList().takeIf { it.isNotEmpty() },
                    dateOfBirth = parseDobToIso(s.dateOfBirth),
                    gender = s.gender.name,
                )
            )
            _uiState.update { it.copy(isSaving = false, done = true) }
        } catch (e: Exception) {
            // The shown error can be null if the exception has no message.
            _uiState.update { it.copy(isSaving = false, error = e.message) }
        }
    }

    private fun validateDateOfBirth(dob: String): String? {
        if (dob.length != 10) return "Date invalide (JJ/MM/AAAA)"
        return try {
            val birthday = LocalDate.parse(dob, DateTimeFormatter.ofPattern("dd/MM/yyyy"))
            val today = LocalDate.now()
            var age = today.year - birthday.year
            // The age drops by one if this year's birthday hasn't come yet. For example, with
            // years 18 apart, a birthday on month 6 day 15 and today on month 6 day 14, the age
            // becomes 17 and is rejected.
            if (today.monthValue < birthday.monthValue || (today.monthValue == birthday.monthValue && today.dayOfMonth < birthday.dayOfMonth)) age--
            if (age < 18) "Reserve aux 18+ (Art. L3342-1)" else null
        } catch (_: DateTimeParseException) { "Date invalide (JJ/MM/AAAA)" }
    }

    // Converts DD/MM/YYYY to ISO YYYY-MM-DD. It returns null for incomplete or unparseable input,
    // so that field is saved as null.
    private fun parseDobToIso(dob: String): String? {
        if (dob.length != 10) return null
        return try {
            val birthday = LocalDate.parse(dob, DateTimeFormatter.ofPattern("dd/MM/yyyy"))
            birthday.format(DateTimeFormatter.ISO_LOCAL_DATE)
        } catch (_: DateTimeParseException) { null }
    }
}
