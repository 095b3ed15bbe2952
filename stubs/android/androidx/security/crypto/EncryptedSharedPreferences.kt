/*
 * Stand-in for androidx.security.crypto.EncryptedSharedPreferences. Robolectric has no
 * AndroidKeyStore for the real master key, so create() returns the plain private
 * SharedPreferences of that name: keys and values are stored WITHOUT encryption.
 */
package androidx.security.crypto

import android.content.Context
import android.content.SharedPreferences

object EncryptedSharedPreferences {

    enum class PrefKeyEncryptionScheme { AES256_SIV }

    enum class PrefValueEncryptionScheme { AES256_GCM }

    fun create(
        context: Context,
        fileName: String,
        masterKey: MasterKey,
        prefKeyEncryptionScheme: PrefKeyEncryptionScheme,
        prefValueEncryptionScheme: PrefValueEncryptionScheme
    ): SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
}
