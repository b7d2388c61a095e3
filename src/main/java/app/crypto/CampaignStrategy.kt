package app.crypto

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * A symmetric cipher for stored text: CBC with PKCS5 padding and a random IV, which is kept in
 * front of the cipher text; the result is Base64. The key is the SHA-256 of the seed, cut to the
 * algorithm's key length.
 */
class CampaignStrategy(private val algorithm: String, seed: String) {

    private val key: SecretKeySpec
    private val blockSize: Int

    init {
        val keyLength = if (algorithm == DES) 8 else 16
        blockSize = if (algorithm == DES) 8 else 16
        val digest = MessageDigest.getInstance("SHA-256").digest(seed.toByteArray(Charsets.UTF_8))
        key = SecretKeySpec(digest.copyOf(keyLength), algorithm)
    }

    fun encrypt(text: String): String {
        val iv = ByteArray(blockSize).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("$algorithm/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * Throws when the text was not made by encrypt with the same key.
     */
    fun decrypt(text: String): String {
        val bytes = Base64.decode(text, Base64.NO_WRAP)
        require(bytes.size > blockSize) { "not an encrypted value" }
        val cipher = Cipher.getInstance("$algorithm/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, blockSize))
        return String(cipher.doFinal(bytes, blockSize, bytes.size - blockSize), Charsets.UTF_8)
    }

    companion object {
        const val AES = "AES"
        const val DES = "DES"
    }
}
