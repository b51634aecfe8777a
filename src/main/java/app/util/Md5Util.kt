/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as 32 lowercase hex
 * characters. If hashing throws, it returns the empty string.
 */
package app.util

import java.nio.charset.Charset
import java.security.MessageDigest

object Md5Util {
    fun md5(str: String): String {
        var m = ""
        try {
            val md5: MessageDigest = MessageDigest.getInstance("MD5")
            md5.update(str.toByteArray(Charset.forName("UTF-8")))
            val byteArray = md5.digest()
            val hexValue = StringBuilder()
            for (data in byteArray) {
                // %02X keeps a leading zero and prints a negative byte as its unsigned value, so
                // 0x0A gives "0A" and -1 gives "FF".
                hexValue.append(String.format("%02X", data))
            }
            m = hexValue.toString().toLowerCase()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return m
    }
}
