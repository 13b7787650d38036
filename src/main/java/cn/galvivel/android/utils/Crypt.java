package cn.galvivel.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the request signature (see GetAesKeyUtil for the key).
 * <p>
 * Format: AES/CBC/PKCS5Padding with the key's UTF-8 bytes (16 for AES-128) and a random 16-byte IV;
 * the result is Base64 (no line breaks) of IV followed by the cipher text. To check it, decode,
 * take the first 16 bytes as IV and decrypt the rest with the same key.
 */
public final class Crypt {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final Crypt INSTANCE = new Crypt();

    private final SecureRandom random = new SecureRandom();

    private Crypt() {
    }

    public static Crypt getInstance() {
        return INSTANCE;
    }

    public String encrypt(String key, String src) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(src.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }
}
