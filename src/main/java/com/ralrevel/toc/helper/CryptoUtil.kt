/*
 * Provides random alphanumeric strings, conversion of a string into an AES key, AES-CBC encryption
 * with a fixed IV, and RSA encryption under an embedded public key, with both ciphers returning
 * Base64 text.
 */
package com.ralrevel.toc.helper

import android.util.Base64
import java.security.Key
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object CryptoUtil {

    private const val AES_IV = "5efd3f6060e20330"
    private const val PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDV9Gb49sLY7T0xft7Yhz8ZzUvDTPqu8rGbna2+dd2iyYR2lnSlyzl9v7Cdw9l3GlpU3trNkoegGSPTD5a3vkah8qcQBYEgUjDwZ6RmTejUzbXRwlBkXVjtMEr33ONqMGMizooPvzGoctV9qtY/K8F1NbksDIhMgkeZgjTIVvRrlwIDAQAB"

    /**
     * 生成由数字和大小写字母组成的随机字符串
     */
    @JvmStatic
    fun randomString(length: Int): String {
        val random = SecureRandom()
        // Draws codes 48 to 122 and redraws any that fall between the digit and letter ranges; for
        // example, a draw of 10 gives 58, a colon, and is rejected, while 17 gives 65, 'A'.
        return (1..length).map {
            var c: Char
            do {
                c = (random.nextInt(75) + 48).toChar()
            } while (c.code in 58..64 || c.code in 91..96)
            c
        }.joinToString("")
    }

    @JvmStatic
    fun toAesKey(key: String): SecretKey = SecretKeySpec(key.toByteArray(), "AES")

    @JvmStatic
    fun aesEncrypt(text: String, key: Key): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(AES_IV.toByteArray()))
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.DEFAULT)
    }

    @JvmStatic
    fun rsaEncrypt(text: String): String {
        // The key is decoded again on every call, and PKCS1 padding limits the input to the key
        // size in bytes minus 11, so longer text makes doFinal throw.
        val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply {
            init(Cipher.ENCRYPT_MODE, publicKey)
        }
        return Base64.encodeToString(cipher.doFinal(text.toByteArray()), Base64.DEFAULT)
    }

}
