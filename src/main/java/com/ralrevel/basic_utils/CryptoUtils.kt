/*
 * Provides hex digests, Base64 conversion, AES-CBC and RSA encryption, and RSA signatures as
 * stateless helpers grouped in nested singleton objects. The digest helpers all end in bytesToHex.
 * The AES and RSA helpers turn text into UTF-8 bytes, run a JCA Cipher or Signature, and pass the
 * raw output to Base64Utils, so ciphertext and signatures travel as Base64 strings. Decrypt and
 * verify reverse that path by decoding Base64 first. Nothing is shared between calls, because each
 * call gets fresh Cipher, MessageDigest, Signature or KeyFactory instances.
 */
package com.ralrevel.basic_utils

import android.util.Base64

import java.io.File
import java.io.FileInputStream
import java.security.DigestInputStream
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

@Suppress("unused")
object CryptoUtils {

    /**
     * Masks each signed byte to 0..255 before formatting, so -1 becomes "ff" rather than
     * "ffffffff". A single digit gets a leading zero, so 0x0A gives "a" and then "0a". Every byte
     * therefore yields exactly two lowercase characters, and empty input returns "".
     */
    fun bytesToHex(bytes: ByteArray): String {
        val sb = StringBuilder()
        for (b in bytes) {
            val st = Integer.toHexString(0xFF and b.toInt())
            if (st.length == 1) sb.append("0")
            sb.append(st)
        }
        return sb.toString()
    }

    /**
     * The algorithm is a JCA name such as "MD5" or "SHA1", and an unknown name makes getInstance
     * throw NoSuchAlgorithmException. The result is 32 hex characters for MD5 and 40 for SHA1.
     */
    fun digestHex(bytes: ByteArray, algorithm: String): String {
        val digest = MessageDigest.getInstance(algorithm)
        return bytesToHex(digest.digest(bytes))
    }

    object Md5Utils {

        private fun md5Hex(bytes: ByteArray): String = digestHex(bytes, "MD5")

        /**
         * 计算文件的md5
         * @param file [java.io.File]
         * @return md5 string
         */
        fun fileMd5(file: File): String? {
            // Missing paths and directories give null instead of an exception.
            if (!file.exists() || file.isDirectory) return null
            val buffer = ByteArray(8192)
            // DigestInputStream feeds every byte it reads into the digest, so the loop below only
            // has to drain the stream and can throw away the buffer contents.
            val dis = DigestInputStream(FileInputStream(file), MessageDigest.getInstance("MD5"))
            while (dis.read(buffer) > 0);
            // read returns -1 at end of stream, so by this point the whole file has passed through
            // the digest.
            val md = dis.messageDigest.digest()
            dis.close()
            return bytesToHex(md)
        }

        /**
         * Hashes the UTF-8 bytes of str.
         */
        fun stringMd5(str: String): String = md5Hex(str.toByteArray())

    }

    object Sha1Utils {

        private fun sha1Hex(bytes: ByteArray): String = digestHex(bytes, "SHA1")

        /**
         * 计算文件的sha1
         * @param file [java.io.File]
         * @return sha1 string
         */
        fun fileSha1(file: File): String? {
            // Follows the same path as fileMd5 but uses SHA1, giving 40 hex characters.
            if (!file.exists() || file.isDirectory) return null
            val buffer = ByteArray(8192)
            val dis = DigestInputStream(FileInputStream(file), MessageDigest.getInstance("SHA1"))
            while (dis.read(buffer) > 0);
            val md = dis.messageDigest.digest()
            dis.close()
            return bytesToHex(md)
        }

        fun stringSha1(str: String): String = sha1Hex(str.toByteArray())

    }

    /**
     * Every method uses Base64.DEFAULT, which on encode breaks lines every 76 characters and adds
     * a trailing newline. Decoding accepts those line breaks and throws IllegalArgumentException
     * on malformed input.
     */
    object Base64Utils {

        @JvmStatic
        fun decodeToString(str: String): String {
            val decodedBytes = Base64.decode(str, Base64.DEFAULT)
            // Reads the bytes as UTF-8, so invalid sequences become replacement characters instead
            // of raising an error.
            return decodedBytes.toString(Charsets.UTF_8)
        }

        @JvmStatic
        fun decodeBytes(str: ByteArray): ByteArray {
            return Base64.decode(str, Base64.DEFAULT)
        }

        @JvmStatic
        fun decodeStringToBytes(str: String): ByteArray = Base64.decode(str, Base64.DEFAULT)

        @JvmStatic
        fun decodeBytesToString(str: ByteArray): String = decodeBytes(str).toString(Charsets.UTF_8)

        @JvmStatic
        fun encodeToBase64(str: String): String = Base64.encodeToString(str.toByteArray(Charsets.UTF_8), Base64.DEFAULT)

        @JvmStatic
        fun encodeBytes(str: ByteArray): ByteArray {
            return Base64.encode(str, Base64.DEFAULT)
        }

        @JvmStatic
        fun encodeStringToBytes(str: String): ByteArray = encodeBytes(str.toByteArray())

        @JvmStatic
        fun encodeBytesToBase64(str: ByteArray): String {
            return Base64.encodeToString(str, Base64.DEFAULT)
        }

    }

    /**
     * The key's UTF-8 bytes must number 16, 24 or 32 and the IV's exactly 16, otherwise
     * cipher.init throws.
     */
    object AesUtils {

        @JvmStatic
        fun decryptAes(base64: String, key: String, iv: String): String {
            //使用AES解密，CBC模式, PKCS5Padding格式
            val algorithm = "AES/CBC/PKCS5Padding"
            val cipher = Cipher.getInstance(algorithm)
            val secretKey = SecretKeySpec(key.toByteArray(), "AES")
            val ivParameterSpec = IvParameterSpec(iv.toByteArray())
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec)
            // doFinal strips the PKCS5 padding, and a wrong key or IV usually shows up here as
            // BadPaddingException.
            val result = cipher.doFinal(Base64Utils.decodeStringToBytes(base64))
            return result.toString(Charsets.UTF_8)
        }

        @JvmStatic
        fun encryptAes(str: String, key: String, iv: String): String {
            //使用AES加密，CBC模式, PKCS5Padding格式
            val algorithm = "AES/CBC/PKCS5Padding"
            val cipher = Cipher.getInstance(algorithm)
            val secretKey = SecretKeySpec(key.toByteArray(), "AES")
            val ivParameterSpec = IvParameterSpec(iv.toByteArray())
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec)
            val result = cipher.doFinal(str.toByteArray())
            // Padding always adds at least one byte, so ciphertext rounds up to the next multiple
            // of 16. For example, 5 bytes become 16 and 16 bytes become 32.
            return Base64Utils.encodeBytesToBase64(result)
        }

    }

    object RsaUtils {


        /**
         * keySize is the modulus length in bits, for example 2048, and it sets both the plaintext
         * limit and the output size of the methods below.
         */
        @JvmStatic
        fun generateKeyPair(keySize: Int): KeyPair? {
            val keyGen = KeyPairGenerator.getInstance("RSA")
            keyGen.initialize(keySize)
            return keyGen.genKeyPair()
        }

        /**
         * Reverses encryptWithPublicKey.
         */
        @JvmStatic
        fun decryptWithPrivateKey(base64: String, privateKey: PrivateKey): String {
            //获取Cipher实例
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            //初始化Cipher
            cipher.init(Cipher.DECRYPT_MODE, privateKey)
            //解密
            val result = cipher.doFinal(Base64Utils.decodeStringToBytes(base64))
            return result.toString(Charsets.UTF_8)
        }

        /**
         * Reverses encryptWithPrivateKey.
         */
        @JvmStatic
        fun decryptWithPublicKey(base64: String, publicKey: PublicKey): String {
            //获取Cipher实例
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            //初始化Cipher
            cipher.init(Cipher.DECRYPT_MODE, publicKey)
            //解密
            val result = cipher.doFinal(Base64Utils.decodeStringToBytes(base64))
            return result.toString(Charsets.UTF_8)
        }

        @JvmStatic
        fun encryptWithPrivateKey(str: String, privateKey: PrivateKey): String {
            //获取Cipher实例
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            //初始化Cipher
            cipher.init(Cipher.ENCRYPT_MODE, privateKey)
            //加密
            val result = cipher.doFinal(str.toByteArray())
            return Base64Utils.encodeBytesToBase64(result)
        }

        /**
         * PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit (256-byte) key accepts at most 245
         * bytes of UTF-8 input. The output is always 256 bytes, which is 344 Base64 characters
         * before line breaks.
         */
        @JvmStatic
        fun encryptWithPublicKey(str: String, publicKey: PublicKey): String {
            //获取Cipher实例
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            //初始化Cipher
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            //加密
            val result = cipher.doFinal(str.toByteArray())
            return Base64Utils.encodeBytesToBase64(result)
        }

        /**
         * Expects Base64 of DER-encoded PKCS#8 with the PEM header and footer lines removed. A
         * malformed spec throws InvalidKeySpecException.
         */
        @JvmStatic
        fun parsePrivateKey(base64: String): PrivateKey {
            val keySpec = PKCS8EncodedKeySpec(Base64Utils.decodeStringToBytes(base64))
            val keyFactory = KeyFactory.getInstance("RSA")
            return keyFactory.generatePrivate(keySpec)
        }

        /**
         * Expects Base64 of a DER-encoded X.509 SubjectPublicKeyInfo.
         */
        @JvmStatic
        fun parsePublicKey(base64: String): PublicKey {
            val keySpec = X509EncodedKeySpec(Base64Utils.decodeStringToBytes(base64))
            val keyFactory = KeyFactory.getInstance("RSA")
            return keyFactory.generatePublic(keySpec)
        }

        @JvmStatic
        fun sign(str: String, privateKey: PrivateKey): String {
            // Hashes the UTF-8 bytes with SHA-1 and signs with PKCS#1 v1.5, so the signature
            // length equals the modulus length.
            val signature = Signature.getInstance("SHA1WithRSA")
            signature.initSign(privateKey)
            signature.update(str.toByteArray())
            val result = signature.sign()
            return Base64Utils.encodeBytesToBase64(result)
        }

        @JvmStatic
        fun verify(str: String, sign: String, publicKey: PublicKey): Boolean {
            val signature = Signature.getInstance("SHA1WithRSA")
            signature.initVerify(publicKey)
            signature.update(str.toByteArray())
            return signature.verify(Base64Utils.decodeStringToBytes(sign))
        }

    }

}
