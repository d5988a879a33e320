/*
 * HMAC-signs and AES-encrypts strings with one 32-byte key derived from the package name on every
 * call; both turn a null text into empty bytes first and rethrow crypto failures as
 * IllegalStateException.
 */
package app.security.sign;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request texts (the values callers join, e.g. "device_id" + id + "ts" + seconds) and
 * encrypts sign texts. The key is derived from the application's package name, so every install
 * of the same app signs the same text alike.
 */
public final class SignUtil {

    private SignUtil() {
    }

    /** Lower-case hex HMAC-SHA256 of text; a null text signs as "". */
    public static String sign(Context context, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key(context), "HmacSHA256"));
            // 32 MAC bytes become 64 hex characters.
            return toHex(mac.doFinal(bytes(text)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/CBC/PKCS5Padding encryption of text, Base64 encoded without line breaks. */
    public static String getEncryptText(Context context, String text) {
        try {
            byte[] key = key(context);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A 16-byte key makes this AES-128; since the IV comes from the same key, equal texts
            // always encrypt to equal output.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(key, 0, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(key, 16, 32)));
            // NO_WRAP keeps the Base64 on one line, with no line breaks inside.
            return Base64.encodeToString(cipher.doFinal(bytes(text)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 32 bytes: SHA-256 of the package name; the first half keys AES, the second half is its IV. */
    private static byte[] key(Context context) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(bytes(context.getPackageName()));
    }

    private static byte[] bytes(String text) {
        // UTF-8 makes the bytes the same on every device, whatever its default charset.
        return (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0xF masks undo sign extension and each byte always gives two digits: -1 (0xFF)
            // gives "ff", 10 gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
