package app.crypto

import android.util.Base64

/**
 * The app's ciphers for stored data: des for entries written by old versions, appAES for current
 * ones (also handed to the remote sync as its AES).
 */
class Encryption(seed: String) {

    val des = CampaignStrategy(CampaignStrategy.DES, "$seed:des")

    val appAES = CampaignStrategy(CampaignStrategy.AES, "$seed:aes")

    fun getZipSdkAes(): CampaignStrategy = appAES

    fun getEncoder(): Encoder = Encoder

    /**
     * Base64 (no wrap) of a text's UTF-8 bytes.
     */
    object Encoder {
        fun encode(text: String): String = Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
}
