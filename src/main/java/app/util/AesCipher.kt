/*
 * Encrypts and decrypts with AES in CBC mode with PKCS7 padding through the BouncyCastle provider.
 * The byte-array methods do the cipher work. The string methods wrap them: they turn the key into
 * ISO-8859-1 bytes and the text into UTF-8, and they frame the data as a 16-character IV followed
 * by the Base64 ciphertext with no line breaks. The OrNull variants log any exception and return
 * null.
 */
package app.util

import android.util.Base64
import android.util.Log
import org.bouncycastle.jce.provider.BouncyCastleProvider
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.Security
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCipher {
    private const val TRANSFORMATION = "AES/CBC/PKCS7Padding"
    /**
     * Used as the IV length in characters, which is also the AES block size in bytes, because each
     * ISO-8859-1 character becomes one byte.
     */
    private const val BLOCK_SIZE = 16

    @Throws(
        NoSuchAlgorithmException::class, NoSuchProviderException::class, NoSuchPaddingException::class,
        InvalidKeyException::class, InvalidAlgorithmParameterException::class, IllegalBlockSizeException::class,
        BadPaddingException::class, UnsupportedEncodingException::class
    )
    /**
     * The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws.
     */
    fun decrypt(encData: ByteArray?, key: ByteArray?, iv: ByteArray?): ByteArray {
        val skeySpec = SecretKeySpec(key, "AES")
        // This runs on each call; Security.addProvider adds nothing and returns -1 once a provider
        // with that name is installed.
        Security.addProvider(BouncyCastleProvider())
        // Naming "BC" makes this fail with NoSuchProviderException if that provider is not
        // registered.
        val cipher = Cipher.getInstance(TRANSFORMATION, "BC")
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, IvParameterSpec(iv))
        return cipher.doFinal(encData)
    }

    @Throws(
        NoSuchAlgorithmException::class, NoSuchProviderException::class, NoSuchPaddingException::class,
        InvalidKeyException::class, InvalidAlgorithmParameterException::class, IllegalBlockSizeException::class,
        BadPaddingException::class, UnsupportedEncodingException::class
    )
    /**
     * The same key and IV must later be passed to decrypt to get srcData back.
     */
    fun encrypt(srcData: ByteArray?, key: ByteArray?, iv: ByteArray?): ByteArray {
        val skeySpec = SecretKeySpec(key, "AES")
        Security.addProvider(BouncyCastleProvider())
        val cipher = Cipher.getInstance(TRANSFORMATION, "BC")
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, IvParameterSpec(iv))
        return cipher.doFinal(srcData)
    }

    /**
     * On failure the whole input string goes into the log tag.
     */
    fun decryptOrNull(key: String, decryptData: String): String? {
        try {
            return AesCipher.decryptString(key, decryptData);
        } catch (e: Exception) {
            Log.e(String.format("decrypt error,result:[%s]", decryptData), e.message);
            return null;
        }
    }

    // The input is the 16-character IV followed by the Base64 ciphertext
    @Throws(
        NoSuchPaddingException::class, UnsupportedEncodingException::class, InvalidAlgorithmParameterException::class,
        NoSuchAlgorithmException::class, IllegalBlockSizeException::class, BadPaddingException::class,
        NoSuchProviderException::class, InvalidKeyException::class
    )
    fun decryptString(key: String, result: String?): String {
        // An input shorter than 16 characters makes substring throw. For a 40-character input,
        // characters 0–15 are the IV and characters 16–39 are 24 Base64 characters that decode to
        // one 16-byte block.
        val ivString = result?.substring(0, BLOCK_SIZE)
        val encString = result?.substring(BLOCK_SIZE, result.length)
        val encData = Base64.decode(encString, Base64.NO_WRAP)
        // ISO-8859-1 maps each character up to U+00FF to one byte, so a 16-character key gives a
        // 16-byte AES-128 key.
        val rawKey = key.toByteArray(Charset.forName("ISO-8859-1"));
        val iv = ivString?.toByteArray(Charset.forName("ISO-8859-1"))
        return String(AesCipher.decrypt(encData, rawKey, iv), Charset.forName("UTF-8"));
    }

    fun encryptOrNull(key: String, value: String): String? {
        try {
            return AesCipher.encryptString(key, value);
        } catch (e: Exception) {
            Log.e("encryptData error", e.message);
            return null;
        }
    }

    @Throws(
        NoSuchPaddingException::class, UnsupportedEncodingException::class, InvalidAlgorithmParameterException::class,
        NoSuchAlgorithmException::class, IllegalBlockSizeException::class, BadPaddingException::class,
        NoSuchProviderException::class, InvalidKeyException::class
    )
    fun encryptString(key: String, srcData: String): String {
        // A new IV is made on each call and sent in the clear as the prefix, so decryptString can
        // read it back.
        val iv = RandomUtils.randomString(BLOCK_SIZE)
        Log.i("serverInterface", "--> encrypt iv = " + iv)
        // For example, a 5-byte UTF-8 plaintext pads to one 16-byte block, which is 24 Base64
        // characters, so the output is 16 + 24 = 40 characters.
        return iv + Base64.encodeToString(AesCipher.encrypt(srcData.toByteArray(Charset.forName("UTF-8")), key.toByteArray(Charset.forName("ISO-8859-1")), iv.toByteArray(Charset.forName("ISO-8859-1"))), Base64.NO_WRAP);
    }
}
