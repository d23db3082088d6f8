package app.garnera.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Préférences applicatives — stockées via EncryptedSharedPreferences.
 *
 * Données stockées :
 * - familyCodeValidated : code famille validé
 * - biometricLockEnabled : verrouillage biométrique
 * - shakeSOSEnabled : déclenchement SOS par shake
 * - vagueNotifications : notifications génériques
 * - analyticsOptIn : télémétrie opt-in (désactivé par défaut)
 * - choix des autres consentements de l'écran de gestion, par id
 * - buddyPhone : numéro du contact de secours
 * - activeBookingId : ID du booking actif
 * - check-ins manqués, dernier check-in et stage d'escalade, par booking
 * - profil utilisateur et PIN secondaire
 */
@Singleton
class AppPrefs @Inject constructor(@ApplicationContext context: Context) {

  /**
   * Key names are encrypted deterministically (SIV) so the same name always finds its entry;
   * values use GCM.
   */
  private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
    context,
    "garnera_prefs",
    MasterKey.Builder(context)
      .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
      .build(),
    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
  )

  // ── Clés ──────────────────────────────────────────────────────────────────
  companion object {
    /** Code famille — SOURCE UNIQUE, ne pas dupliquer dans d'autres fichiers. */
    const val FAMILY_CODE = "GARNERA-FAMILY-2026"

    // These strings are the stored names; renaming one loses the value already saved under it.
    private const val KEY_FAMILY_CODE        = "family_code_validated"
    private const val KEY_BIO_LOCK           = "biometric_lock_enabled"
    private const val KEY_SHAKE_SOS          = "shake_sos_enabled"
    private const val KEY_VAGUE_NOTIFS       = "vague_notifications"
    private const val KEY_ANALYTICS          = "analytics_opt_in"
    private const val KEY_BUDDY_PHONE        = "buddy_phone"
    private const val KEY_ACTIVE_BOOKING     = "active_booking_id"
    private const val KEY_MISSED_PREFIX      = "missed_checkins_"
    private const val KEY_LAST_CHECKIN_PREFIX = "last_checkin_ts_"
    private const val KEY_ESCALATION_PREFIX  = "escalation_stage_"
    private const val KEY_CONSENT_PREFIX     = "consent_granted_"
    // Schéma PIN v2 : PBKDF2-HMAC-SHA256 + sel aléatoire per-device.
    // `KEY_PIN_HASH_LEGACY` est conservé pour migrer les utilisateurs v1 au premier unlock.
    private const val KEY_PIN_HASH_B64        = "pin_hash_b64"    // PBKDF2-SHA256(pin, salt, ITERATIONS)
    private const val KEY_PIN_SALT_B64        = "pin_salt_b64"    // 32 bytes random
    private const val KEY_PIN_HASH_LEGACY     = "pin_hash"        // SHA-256(pin + salt fixe) — v1

    // These values are not stored with the hash, so changing either makes every existing stored
    // PIN fail verification.
    private const val PIN_PBKDF2_ITERATIONS   = 100_000
    private const val PIN_PBKDF2_KEY_BITS     = 256
    private const val PIN_SALT_BYTES          = 32
  }

  // ── Famille ───────────────────────────────────────────────────────────────
  var familyCodeValidated: Boolean
    get() = prefs.getBoolean(KEY_FAMILY_CODE, false)
    set(v) = prefs.edit().putBoolean(KEY_FAMILY_CODE, v).apply()

  // ── Sécurité ──────────────────────────────────────────────────────────────
  var biometricLockEnabled: Boolean
    get() = prefs.getBoolean(KEY_BIO_LOCK, true)
    set(v) = prefs.edit().putBoolean(KEY_BIO_LOCK, v).apply()

  /**
   * This and vagueNotifications default to true until set.
   */
  var shakeSOSEnabled: Boolean
    get() = prefs.getBoolean(KEY_SHAKE_SOS, true)
    set(v) = prefs.edit().putBoolean(KEY_SHAKE_SOS, v).apply()

  var vagueNotifications: Boolean
    get() = prefs.getBoolean(KEY_VAGUE_NOTIFS, true)
    set(v) = prefs.edit().putBoolean(KEY_VAGUE_NOTIFS, v).apply()

  // ── Télémétrie ────────────────────────────────────────────────────────────
  /** Désactivé par défaut. Opt-in explicite requis. */
  var analyticsOptIn: Boolean
    get() = prefs.getBoolean(KEY_ANALYTICS, false)
    set(v) = prefs.edit().putBoolean(KEY_ANALYTICS, v).apply()

  /** Choix d'un consentement de l'écran de gestion ; [default] tant qu'il n'a pas été changé. */
  fun consentGranted(id: Int, default: Boolean): Boolean =
    prefs.getBoolean(KEY_CONSENT_PREFIX + id, default)

  fun setConsentGranted(id: Int, granted: Boolean) {
    prefs.edit().putBoolean(KEY_CONSENT_PREFIX + id, granted).apply()
  }

  // ── Paramètres livraison ──────────────────────────────────────────────────
  /** Numéro du contact de secours. */
  var buddyPhone: String?
    get() = prefs.getString(KEY_BUDDY_PHONE, null)
    set(v) = prefs.edit().putString(KEY_BUDDY_PHONE, v).apply()

  var activeBookingId: String?
    get() = prefs.getString(KEY_ACTIVE_BOOKING, null)
    set(v) {
      // A null clears the key, so the getter returns its null default.
      prefs.edit().apply { if (v == null) remove(KEY_ACTIVE_BOOKING) else putString(KEY_ACTIVE_BOOKING, v) }.apply()
    }

  // ── Compteur check-ins manqués ───────────────────────────────────────────
  /** Nombre de check-ins manqués pour un booking. */
  fun missedCheckinsFor(bookingId: String): Int =
    prefs.getInt(KEY_MISSED_PREFIX + bookingId, 0)

  fun incrementMissedCheckins(bookingId: String): Int {
    // An absent counter reads as 0, so the first call stores and returns 1.
    val next = missedCheckinsFor(bookingId) + 1
    prefs.edit().putInt(KEY_MISSED_PREFIX + bookingId, next).apply()
    return next
  }

  fun resetMissedCheckins(bookingId: String) {
    // Removing the key makes missedCheckinsFor return 0 again.
    prefs.edit().remove(KEY_MISSED_PREFIX + bookingId).apply()
  }

  /**
   * 0 means no check-in has been recorded for this booking.
   */
  fun lastCheckinTimestampFor(bookingId: String): Long =
    prefs.getLong(KEY_LAST_CHECKIN_PREFIX + bookingId, 0L)

  fun setLastCheckinTimestamp(bookingId: String, ts: Long = System.currentTimeMillis()) {
    prefs.edit().putLong(KEY_LAST_CHECKIN_PREFIX + bookingId, ts).apply()
  }

  // ── Escalade auto : stage atteint (0 = aucun) ──
  fun escalationStageFor(bookingId: String): Int =
    prefs.getInt(KEY_ESCALATION_PREFIX + bookingId, 0)

  /**
   * The stage is stored as given, with no range check.
   */
  fun setEscalationStage(bookingId: String, stage: Int) {
    prefs.edit().putInt(KEY_ESCALATION_PREFIX + bookingId, stage).apply()
  }

  /**
   * Clears stage and last check-in time together; the missed-check-in counter is kept and needs
   * resetMissedCheckins.
   */
  fun resetEscalation(bookingId: String) {
    prefs.edit()
      .remove(KEY_ESCALATION_PREFIX + bookingId)
      .remove(KEY_LAST_CHECKIN_PREFIX + bookingId)
      .apply()
  }

  // ── Profil utilisateur ────────────────────────────────────────────────────
  var gender: String?
    get() = prefs.getString("gender", null)
    set(v) = prefs.edit().apply { if (v == null) remove("gender") else putString("gender", v) }.apply()

  var bio: String?
    get() = prefs.getString("profile_bio", null)
    set(v) { prefs.edit().apply { if (v == null) remove("profile_bio") else putString("profile_bio", v) }.apply() }

  var city: String?
    get() = prefs.getString("profile_city", null)
    set(v) { prefs.edit().apply { if (v == null) remove("profile_city") else putString("profile_city", v) }.apply() }

  var kinkRole: String?
    get() = prefs.getString("profile_kink_role", null)
    set(v) { prefs.edit().apply { if (v == null) remove("profile_kink_role") else putString("profile_kink_role", v) }.apply() }

  var orientation: String?
    get() = prefs.getString("profile_orientation", null)
    set(v) { prefs.edit().apply { if (v == null) remove("profile_orientation") else putString("profile_orientation", v) }.apply() }

  /** Liste sérialisée en CSV. */
  var tags: List<String>
    get() = prefs.getString("profile_tags", null)?.split(",")?.filter { it.isNotBlank() } ?: emptyList()
    set(v) {
      // An empty list removes the key. Items are comma-joined, so ["a","b"] is stored as "a,b"; an
      // item containing a comma reads back as several, and blank items are dropped.
      prefs.edit().apply {
        if (v.isEmpty()) remove("profile_tags") else putString("profile_tags", v.joinToString(","))
      }.apply()
    }

  var limits: List<String>
    get() = prefs.getString("profile_limits", null)?.split(",")?.filter { it.isNotBlank() } ?: emptyList()
    set(v) {
      prefs.edit().apply {
        if (v.isEmpty()) remove("profile_limits") else putString("profile_limits", v.joinToString(","))
      }.apply()
    }

  var dateOfBirth: String?
    get() = prefs.getString("profile_dob", null)
    set(v) { prefs.edit().apply { if (v == null) remove("profile_dob") else putString("profile_dob", v) }.apply() }

  var username: String?
    get() = prefs.getString("profile_username", null)
    set(v) { prefs.edit().apply { if (v == null) remove("profile_username") else putString("profile_username", v) }.apply() }

  // ── PIN secondaire ─────────────────────────────────────────────────────────
  val isPinEnabled: Boolean
    get() = prefs.getString(KEY_PIN_HASH_B64, null) != null ||
            prefs.getString(KEY_PIN_HASH_LEGACY, null) != null

  /**
   * Length 6 to 12; isDigit also accepts non-ASCII Unicode digits.
   */
  fun isValidPin(pin: String): Boolean = pin.length in 6..12 && pin.all { it.isDigit() }

  /**
   * Définit le PIN — code à **chiffres seuls**, longueur 6-12.
   * Génère un sel aléatoire (32 bytes) et calcule `PBKDF2-HMAC-SHA256(pin, salt, 100k it, 256 bits)`.
   * Stocke le hash + sel Base64 dans EncryptedSharedPreferences.
   */
  fun setPin(pin: String) {
    // Throws IllegalArgumentException before anything is written.
    require(isValidPin(pin)) { "PIN invalide : 6 a 12 chiffres requis." }
    // A fresh salt on every call, so setting the same PIN twice stores different hashes.
    val salt = ByteArray(PIN_SALT_BYTES).also { java.security.SecureRandom().nextBytes(it) }
    val hash = pbkdf2(pin, salt)
    // Salt, hash and legacy removal go in one edit, so readers never see a new hash paired with an
    // old salt.
    prefs.edit()
      .putString(KEY_PIN_SALT_B64, android.util.Base64.encodeToString(salt, android.util.Base64.NO_WRAP))
      .putString(KEY_PIN_HASH_B64, android.util.Base64.encodeToString(hash, android.util.Base64.NO_WRAP))
      .remove(KEY_PIN_HASH_LEGACY) // safety : supprime l'ancien hash v1 s'il en reste un
      .apply()
  }

  /**
   * Vérifie le PIN. Comparaison en temps constant pour le schéma v2 (PBKDF2).
   * Migration transparente v1 → v2 : si l'utilisateur avait un PIN au schéma SHA-256 fixe,
   * une validation réussie migre automatiquement vers le schéma v2 (sel aléatoire).
   */
  fun verifyPin(pin: String): Boolean {
    val storedHashB64 = prefs.getString(KEY_PIN_HASH_B64, null)
    val storedSaltB64 = prefs.getString(KEY_PIN_SALT_B64, null)
    // The new scheme is used only when both hash and salt exist; otherwise the legacy hash
    // decides, and false is returned when that is absent too.
    if (storedHashB64 != null && storedSaltB64 != null) {
      val storedHash = android.util.Base64.decode(storedHashB64, android.util.Base64.NO_WRAP)
      val salt       = android.util.Base64.decode(storedSaltB64, android.util.Base64.NO_WRAP)
      val candidate  = pbkdf2(pin, salt)
      // The whole arrays are compared wherever they differ; a length mismatch returns false.
      return java.security.MessageDigest.isEqual(storedHash, candidate) // constant-time
    }
    // Fallback v1 → migration vers v2 si OK. Si l'utilisateur avait un PIN legacy à chiffres seuls,
    // on le valide puis on ré-enregistre en v2. Un PIN legacy valide mais hors des nouvelles
    // contraintes est accepté une dernière fois, puis supprimé.
    val storedLegacy = prefs.getString(KEY_PIN_HASH_LEGACY, null) ?: return false
    val candidateLegacy = legacyHashPin(pin)
    // Both sides are 64 lowercase hex characters (32 digest bytes, two characters each), compared
    // as ASCII bytes.
    val legacyOk = java.security.MessageDigest.isEqual(
      storedLegacy.toByteArray(Charsets.US_ASCII),
      candidateLegacy.toByteArray(Charsets.US_ASCII)
    )
    // A matching legacy PIN is re-stored under the new hash, which also drops the old one. A match
    // that fails isValidPin clears every PIN key instead, so this call returns true while
    // isPinEnabled becomes false.
    if (legacyOk && isValidPin(pin)) setPin(pin) else if (legacyOk) {
      // PIN legacy valide mais violant les nouvelles contraintes :
      // on ne reconvertit pas, on supprime juste l'ancien hash.
      clearPin()
    }
    return legacyOk
  }

  fun clearPin() {
    prefs.edit()
      .remove(KEY_PIN_HASH_B64)
      .remove(KEY_PIN_SALT_B64)
      .remove(KEY_PIN_HASH_LEGACY)
      .apply()
  }

  /** Schéma v2 : PBKDF2-HMAC-SHA256. */
  private fun pbkdf2(pin: String, salt: ByteArray): ByteArray {
    val spec = javax.crypto.spec.PBEKeySpec(pin.toCharArray(), salt, PIN_PBKDF2_ITERATIONS, PIN_PBKDF2_KEY_BITS)
    val factory = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
    return try {
      factory.generateSecret(spec).encoded
    } finally {
      // ne pas conserver le PIN clair en mémoire Java
      spec.clearPassword()
    }
  }

  /** Schéma v1 legacy (SHA-256 + sel fixe). Conservé UNIQUEMENT pour migration d'utilisateurs. */
  private fun legacyHashPin(pin: String): String {
    val salt = "garnera_pin_salt_v1"
    val digest = java.security.MessageDigest.getInstance("SHA-256")
    val bytes  = digest.digest((pin + salt).toByteArray(Charsets.UTF_8))
    return bytes.joinToString("") { "%02x".format(it) }
  }

  // ── Réinitialisation complète ─────────────────────────────────────────────
  fun resetAll() {
    // Clears everything, including the PIN and the family code flag.
    prefs.edit().clear().apply()
  }
}
