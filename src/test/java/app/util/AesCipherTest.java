/*
 * Checks AesCipher built from the key fields that SecurePrefs holds. A value it encrypts reads
 * back. A different key, a different IV, a changed tail or input that is not Base64 each decrypt
 * to an empty string instead of throwing.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.SecurePrefs;

@RunWith(RobolectricTestRunner.class)
public class AesCipherTest {

    private AesCipher appCipher;

    @Before
    public void setUp() {
        Context context = FreshDatabase.context();
        SecurePrefs securePrefs = SecurePrefs.getInstance(context);
        appCipher = AesCipher.create(securePrefs.getFieldP(), securePrefs.getFieldS(), new byte[16]);
    }

    @Test
    public void whatTheAppEncryptsItReadsBackAndNothingElseDoes() {
        String stored = appCipher.encrypt("4321");

        assertFalse(stored.contains("4321"));
        // Encrypting the same text twice gives different output, so stored values can't be
        // compared as text.
        assertNotEquals(stored, appCipher.encrypt("4321"));
        assertEquals("4321", appCipher.decrypt(stored));
        assertEquals("", AesCipher.create("other", "salt", new byte[16]).decrypt(stored));
        byte[] otherIv = new byte[16];
        otherIv[0] = 1;
        // Only the first IV byte differs here, and that alone makes decryption fail.
        assertEquals("", AesCipher.create("k", "s", otherIv).decrypt(AesCipher.create("k", "s", new byte[16]).encrypt("4321")));
        // Replacing the last four Base64 characters corrupts the end of the data.
        assertEquals("", appCipher.decrypt(stored.substring(0, stored.length() - 4) + "AAAA"));
        assertEquals("", appCipher.decrypt("not base64 !"));
    }

    @Test
    public void aHiddenSchemaStatementOfDatabaseHelperDoesNotOpen() {
        // A stored string that doesn't decrypt under the app's key gives "" as well.
        assertEquals("", appCipher.decrypt("sLM72TbVDqvts0Is9ezc/OwaGGMn2j9P5PyFC1HRrl3bEu5Q3JHTKljwhsFCwuyWfc8BaVElpuFc\n    2zhOM5cavbphkZcKxKE8S5Q9vO75sYg="));
    }
}
