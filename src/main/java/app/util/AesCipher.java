/*
 * One key is derived per instance and reused for every call. Each encrypt returns Base64 of a
 * 12-byte nonce followed by ciphertext and tag, and decrypt splits that back apart. The static
 * helpers build a throwaway instance for a single call.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM cipher for text the app encrypts itself and reads back. The key is the SHA-256 of key
 * and salt; the iv is bound to each text as associated data, beside a random nonce. Text that this
 * cipher did not make does not decrypt: decrypt then returns "".
 */
public class AesCipher {
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SecretKeySpec secretKey;
    private final byte[] iv;

    private AesCipher(String key, String salt, byte[] iv) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        this.secretKey = new SecretKeySpec(digest.digest((key + salt).getBytes(StandardCharsets.UTF_8)), "AES");
        // Cloned so that later changes to the caller's array cannot change the associated data.
        this.iv = iv.clone();
    }

    public static AesCipher create(String key, String salt, byte[] iv) {
        try {
            return new AesCipher(key, salt, iv);
        } catch (GeneralSecurityException e) {
            // The checked exception is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String key, String salt, String text) {
        return create(key, salt, new byte[16]).encrypt(text);
    }

    public static String decrypt(String key, String text) {
        return create(key, "", new byte[16]).decrypt(text);
    }

    public String encrypt(String text) {
        try {
            byte[] nonce = new byte[NONCE_LENGTH];
            // A fresh nonce per call makes the same text encrypt to a different string each time,
            // because GCM needs a nonce that never repeats under one key.
            new SecureRandom().nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, nonce));
            // The same associated data must be given on decrypt, or the tag check fails.
            cipher.updateAAD(iv);
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[NONCE_LENGTH + sealed.length];
            System.arraycopy(nonce, 0, out, 0, NONCE_LENGTH);
            System.arraycopy(sealed, 0, out, NONCE_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String text) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are the nonce; the rest is ciphertext with the 16-byte tag at its
            // end.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(TAG_BITS, in, 0, NONCE_LENGTH));
            cipher.updateAAD(iv);
            return new String(cipher.doFinal(in, NONCE_LENGTH, in.length - NONCE_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, input shorter than the nonce, a wrong key or iv, and an altered text all
            // land here.
            return "";
        }
    }
}
