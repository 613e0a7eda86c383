// Stand-in for androidx.security.crypto.EncryptedSharedPreferences (the AAR is not served): a
// SharedPreferences over a plain preferences file whose keys and values are encrypted with the
// MasterKey, AES-GCM. Keys use an IV derived from the key name, so the same name finds the same
// entry; values use a random IV each write.
package androidx.security.crypto

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec

class EncryptedSharedPreferences private constructor(
    private val prefs: SharedPreferences,
    private val masterKey: MasterKey,
) : SharedPreferences {

    enum class PrefKeyEncryptionScheme { AES256_SIV }
    enum class PrefValueEncryptionScheme { AES256_GCM }

    private fun seal(plain: ByteArray, iv: ByteArray): String {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, masterKey.key, GCMParameterSpec(128, iv))
        return Base64.encodeToString(iv + cipher.doFinal(plain), Base64.NO_WRAP)
    }

    private fun open(sealed: String): ByteArray {
        val bytes = Base64.decode(sealed, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, masterKey.key, GCMParameterSpec(128, bytes, 0, 12))
        return cipher.doFinal(bytes, 12, bytes.size - 12)
    }

    private fun encryptKey(name: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(masterKey.key) }
        return seal(name.toByteArray(), mac.doFinal(name.toByteArray()).copyOf(12))
    }

    private fun encryptValue(value: Any?): String {
        val text = when (value) {
            is String -> "s$value"
            is Int -> "i$value"
            is Long -> "l$value"
            is Float -> "f$value"
            is Boolean -> "b$value"
            is Set<*> -> "S" + value.joinToString("\u0000")
            else -> throw IllegalArgumentException("Unsupported value $value")
        }
        return seal(text.toByteArray(), ByteArray(12).also { SecureRandom().nextBytes(it) })
    }

    private fun decrypt(name: String): Any? {
        val sealed = prefs.getString(encryptKey(name), null) ?: return null
        val text = String(open(sealed))
        val body = text.substring(1)
        return when (text[0]) {
            's' -> body
            'i' -> body.toInt()
            'l' -> body.toLong()
            'f' -> body.toFloat()
            'b' -> body.toBoolean()
            else -> if (body.isEmpty()) emptySet() else body.split("\u0000").toSet()
        }
    }

    override fun getAll(): Map<String, *> = prefs.all.keys.associate { sealedKey ->
        val name = String(open(sealedKey))
        name to decrypt(name)
    }

    override fun getString(key: String, defValue: String?) = decrypt(key) as? String ?: defValue
    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String, defValues: Set<String>?) = decrypt(key) as? Set<String> ?: defValues
    override fun getInt(key: String, defValue: Int) = decrypt(key) as? Int ?: defValue
    override fun getLong(key: String, defValue: Long) = decrypt(key) as? Long ?: defValue
    override fun getFloat(key: String, defValue: Float) = decrypt(key) as? Float ?: defValue
    override fun getBoolean(key: String, defValue: Boolean) = decrypt(key) as? Boolean ?: defValue
    override fun contains(key: String) = prefs.contains(encryptKey(key))

    override fun edit(): SharedPreferences.Editor = object : SharedPreferences.Editor {
        private val inner = prefs.edit()
        private fun put(key: String, value: Any?) = apply {
            if (value == null) inner.remove(encryptKey(key)) else inner.putString(encryptKey(key), encryptValue(value))
        }
        override fun putString(key: String, value: String?) = put(key, value)
        override fun putStringSet(key: String, values: Set<String>?) = put(key, values)
        override fun putInt(key: String, value: Int) = put(key, value)
        override fun putLong(key: String, value: Long) = put(key, value)
        override fun putFloat(key: String, value: Float) = put(key, value)
        override fun putBoolean(key: String, value: Boolean) = put(key, value)
        override fun remove(key: String) = apply { inner.remove(encryptKey(key)) }
        override fun clear() = apply { inner.clear() }
        override fun commit() = inner.commit()
        override fun apply() = inner.apply()
    }

    /**
     * Listeners are registered on the plain preferences file, so they receive the sealed key
     * names, while the real class keeps its own listeners and hands them the plain names.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        prefs.registerOnSharedPreferenceChangeListener(listener)

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        prefs.unregisterOnSharedPreferenceChangeListener(listener)

    companion object {
        // Both scheme arguments are ignored, while the real factory builds its key and value
        // ciphers from them.
        @JvmStatic
        fun create(
            context: Context,
            fileName: String,
            masterKey: MasterKey,
            prefKeyEncryptionScheme: PrefKeyEncryptionScheme,
            prefValueEncryptionScheme: PrefValueEncryptionScheme,
        ): SharedPreferences = EncryptedSharedPreferences(context.getSharedPreferences(fileName, Context.MODE_PRIVATE), masterKey)
    }
}
