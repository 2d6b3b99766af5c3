// Stand-in for androidx.security:security-crypto's androidx.security.crypto.EncryptedSharedPreferences (not on
// the class path, and Robolectric has no device keystore): create opens a plain SharedPreferences file of the
// given name, so values are kept unencrypted. Only the members app.prefs.SecurePrefs calls.
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class EncryptedSharedPreferences {

    public enum PrefKeyEncryptionScheme { AES256_SIV }

    public enum PrefValueEncryptionScheme { AES256_GCM }

    private EncryptedSharedPreferences() {
    }

    /** The file named fileName in plain SharedPreferences; the key alias and schemes are not used. */
    public static SharedPreferences create(String fileName, String masterKeyAlias, Context context,
                                           PrefKeyEncryptionScheme keyScheme, PrefValueEncryptionScheme valueScheme)
            throws GeneralSecurityException, IOException {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
