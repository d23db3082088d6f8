package app.garnera.di

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import app.garnera.shared.repository.TokenStore

/**
 * JWT token storage via Android Keystore through EncryptedSharedPreferences.
 *
 * EncryptedSharedPreferences uses AES-256-GCM for values + AES-256-SIV for keys,
 * with the master key protected by the Android Keystore.
 */
class EncryptedTokenStore(context: Context) : TokenStore {

    /**
     * The preferences file and master key are created when the store is constructed. If the file
     * name "garnera_secure" changes, tokens saved under the old name are no longer found.
     */
    private val prefs = EncryptedSharedPreferences.create(
        context,
        "garnera_secure",
        MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
    )

    override fun read(): String? = prefs.getString("auth_token", null)

    override fun write(token: String?) {
        prefs.edit().run {
            // A null token removes the key rather than storing null, so read() then returns null.
            // apply() updates memory at once and writes to disk in the background.
            if (token == null) remove("auth_token") else putString("auth_token", token)
            apply()
        }
    }

    override fun readRefresh(): String? = prefs.getString("refresh_token", null)

    override fun writeRefresh(token: String?) {
        prefs.edit().run {
            // This uses the same null-means-remove rule under its own key, so clearing one token
            // leaves the other untouched.
            if (token == null) remove("refresh_token") else putString("refresh_token", token)
            apply()
        }
    }
}
