package app.util;

import prefs.AesCipher;

import com.galdanix.griyopos.model.StoreProfile;

import z5.e_2;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Security {

    public static String encryptObject(Object object, String prefix) {
        e_2 s = new e_2();
        return AesCipher.encrypt("LOONG"+prefix+"LIVE", "1234567890123456", s.p(object));
    }

    public static String encrypt(String input, String prefix) {
        return AesCipher.encrypt("LOONG"+prefix+"LIVE", "1234567890123456", input);
    }

    public static String encryptWithDeviceKey(StoreProfile profile) {
        String t = "3ajyjXnF8xfFTelIos4xyQ==";
        String loon = StringCipher.create("abc","def",new byte[16]).decode(t) + NumberUtils.parseIntSafe(profile.getNumberValue());
        return AesCipher.decrypt(loon, profile.getId());
    }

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
