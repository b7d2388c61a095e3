/*
 * Describes a failure from one ad network with a numeric code and a message. The factory builds
 * the long-delay case with code -4 and a message naming the network and format.
 */
package com.fenlavo.ads.model

class AdsError(
    private val type: AdNetwork,
    val code: Int,
    val message: String?
) {

    companion object AdsErrorFactory {
        fun createLongDelayError(type: AdNetwork, format: String): AdsError {
            return AdsError(
                type,
                -4,
                "Very long delay, skip " + type.name + " " + format
            )
        }
    }

    override fun toString(): String {
        return "AdsError{" +
                "type=" + type +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}'
    }
}
