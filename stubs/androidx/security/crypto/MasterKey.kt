// Stand-in for androidx.security.crypto.MasterKey (the AAR is not served). The device has no
// Android Keystore here, so the stand-in keeps one random AES-256 key per app in a private
// preferences file of its own; EncryptedSharedPreferences encrypts with it.
package androidx.security.crypto

import android.content.Context
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class MasterKey private constructor(internal val key: SecretKey) {
    enum class KeyScheme { AES256_GCM }

    class Builder(private val context: Context) {
        private var scheme: KeyScheme = KeyScheme.AES256_GCM

        fun setKeyScheme(keyScheme: KeyScheme): Builder = apply { scheme = keyScheme }

        fun build(): MasterKey {
            val store = context.getSharedPreferences(KEYSTORE_FILE, Context.MODE_PRIVATE)
            val encoded = store.getString(DEFAULT_MASTER_KEY_ALIAS, null)
                ?: Base64.encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) }, Base64.NO_WRAP)
                    .also { store.edit().putString(DEFAULT_MASTER_KEY_ALIAS, it).commit() }
            return MasterKey(SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES"))
        }
    }

    companion object {
        const val DEFAULT_MASTER_KEY_ALIAS = "_androidx_security_master_key_"
        private const val KEYSTORE_FILE = "__device_keystore_standin__"
    }
}
