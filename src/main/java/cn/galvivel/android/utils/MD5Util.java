/*
 * Computes MD5 digests and renders them as lower-case hex: getMD5String hashes the text with md5,
 * then turns the 16 digest bytes into 32 characters with toHex.
 */
package cn.galvivel.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public final class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5Util() {
    }

    /**
     * MD5 of the text's UTF-8 bytes as 32 lower-case hex digits; null counts as "".
     */
    public static String getMD5String(String text) {
        return toHex(md5(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8)));
    }

    static byte[] md5(byte[] bytes) {
        try {
            // Every Java platform must provide MD5, so the checked exception is not expected and
            // is rethrown unchecked.
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each byte gives two digits, high half first; the mask drops the sign bits that >>
            // copies from a negative byte, so 0xAB gives "ab".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
