/*
 * Supplies a random database passphrase that stays the same from one call to the next. It opens
 * EncryptedSharedPreferences under an AES-256-GCM master key and returns the stored value if there
 * is one. Otherwise it generates random bytes, stores them as Base64 text and returns that text.
 * Both branches return the UTF-8 bytes of the Base64 text.
 */
package za.co.selmevex.bantucart.domain.utils

import android.content.Context
import android.util.Base64
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.SecureRandom
import kotlin.text.Charsets

object DatabaseKeyManager {
    private const val PREFS_NAME = "bantucart_encrypted_prefs"
    private const val KEY_PREF_NAME = "db_encryption_key"
    /**
     * Sixty-four random bytes encode to 88 Base64 characters with NO_WRAP, so the returned
     * passphrase is 88 bytes long.
     */
    private const val KEY_LENGTH = 64

    fun getDatabasePassphrase(context: Context): ByteArray {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        val sharedPreferences = EncryptedSharedPreferences.create(
            context,
            PREFS_NAME,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )

        val existingKey = sharedPreferences.getString(KEY_PREF_NAME, null)

        if (existingKey != null) {
            return existingKey.toByteArray(Charsets.UTF_8)
        }

        val secureRandom = SecureRandom()
        val newPassphrase = ByteArray(KEY_LENGTH)
        secureRandom.nextBytes(newPassphrase)

        val base64Key = Base64.encodeToString(newPassphrase, Base64.NO_WRAP)
        sharedPreferences.edit().putString(KEY_PREF_NAME, base64Key).apply()

        return base64Key.toByteArray(Charsets.UTF_8)
    }
}
