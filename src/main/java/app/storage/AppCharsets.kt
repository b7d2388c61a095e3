/*
 * Holds the charset the app uses by default, which is UTF-8.
 */
package app.storage

import java.nio.charset.Charset

object AppCharsets {
    @JvmField
    val DEFAULT: Charset = Charsets.UTF_8
}
