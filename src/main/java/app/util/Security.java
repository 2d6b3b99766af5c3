/*
 * Encrypts strings, or objects serialized to JSON by Gson, through AesCipher using a string
 * composed from a caller prefix. It also derives a value from a StoreProfile through AesCipher
 * decryption, and hashes strings to hex MD5.
 */
package app.util;

import com.galdanix.griyopos.model.StoreProfile;

import com.google.gson.Gson;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security {

    /**
     * Default Gson omits null fields from the JSON before encryption.
     */
    public static String encryptObject(Object object, String prefix) {
        Gson s = new Gson();
        return AesCipher.encrypt("LOONG"+prefix+"LIVE", "1234567890123456", s.toJson(object));
    }

    public static String encrypt(String input, String prefix) {
        return AesCipher.encrypt("LOONG"+prefix+"LIVE", "1234567890123456", input);
    }

    /**
     * The result depends on the profile's number value, parsed to int, and on its id, both passed
     * through AesCipher.
     */
    public static String encryptWithDeviceKey(StoreProfile profile) {
        String t = "3ajyjXnF8xfFTelIos4xyQ==";
        String loon = AesCipher.create("abc","def",new byte[16]).decrypt(t) + NumberUtils.parseIntSafe(profile.getNumberValue());
        return AesCipher.decrypt(loon, profile.getId());
    }

    /**
     * BigInteger drops leading zeros, so the hex is left-padded to 32 digits. Input bytes use the
     * platform default charset, and null comes back only when MD5 is unavailable.
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);
            while (md5.length() < 32) md5 = "0" + md5;
            return md5;
        } catch (NoSuchAlgorithmException ignored) {}
        return null;
    }

}
