/*
 * Stand-in for androidx.security.crypto.MasterKey. Robolectric has no AndroidKeyStore, so no key
 * is generated or stored here: build() returns an empty marker and nothing is encrypted with it.
 */
package androidx.security.crypto

import android.content.Context

class MasterKey private constructor() {

    enum class KeyScheme { AES256_GCM }

    class Builder(context: Context) {
        fun setKeyScheme(keyScheme: KeyScheme): Builder = this

        fun build(): MasterKey = MasterKey()
    }
}
