/*
 * Shares one SecureRandom across all calls; a length of 0 gives an empty string.
 */
package app.util

import java.security.SecureRandom

object RandomUtils {
    private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private val random = SecureRandom()

    /**
     * Letters and digits only, so each character is one ISO-8859-1 byte.
     */
    fun randomString(length: Int): String {
        val sb = StringBuilder(length)
        for (i in 0 until length) {
            // nextInt(62) returns 0 to 61, so each index falls inside CHARS and every character is
            // equally likely.
            sb.append(CHARS[random.nextInt(CHARS.length)])
        }
        return sb.toString()
    }
}
