/*
 * Creates, migrates, backs up and restores the app's single SQLite database file, named db.
 * Table-creation statements and some column changes are stored as ciphertext, and an AesCipher
 * built from two SecurePrefs values turns them into SQL. Plain ALTER statements sit in the code,
 * and res/raw/schema.sql supplies more tables through runSchema. onCreate and onUpgrade call the
 * same versioned step methods, which guard their statements with try blocks so a step can run
 * again on a database that already has its columns. The helper and one writable connection are
 * kept in static fields and shared by all callers. backup writes an IV followed by AES/CBC
 * ciphertext, and restore reads back exactly that layout with the same password.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import app.prefs.AppPreferences;
import app.prefs.SecurePrefs;

import com.galdanix.griyopos.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Extends SQLiteOpenHelper, so the platform calls onCreate for a new file and onUpgrade when the
 * stored version is below 46, each time inside one transaction that this class does not open
 * itself.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Process-wide writable connection. getWritableDb or getWritableDbFor fill it on first use,
     * and every later caller gets that same object back; nothing in this class resets it to null.
     */
    private static SQLiteDatabase database;
    /**
     * Set only by getInstance. getWritableDb reads it directly, so getInstance must already have
     * run before that call.
     */
    private static DatabaseHelper instance;
    /**
     * Used for raw resources, preferences, the telephony service, the database path and toasts.
     * Through the singleton, whichever context the first caller passed is kept for the life of the
     * process.
     */
    private Context context;

    public DatabaseHelper(Context context) {
        // The name db must stay equal to the getDatabasePath("db") used by backup and restore.
        // onUpgrade compares the stored version against 46, and upgradeV40 and upgradeV46 also
        // write 46.
        super(context, "db", null, 46);
        this.context = context;
    }

    /**
     * Lazy singleton with no locking: the first call creates the helper, and later calls return it
     * whatever context they pass.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Runs only for a file with no stored version yet. It executes the stored create statements,
     * the schema file and the misc seeds, then every versioned step in order, together with the
     * three add...Columns methods.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Decrypts each stored statement below before it reaches execSQL, so these SecurePrefs
        // values must be readable before the database is first created. If decrypt throws, the
        // statement's own catch logs it and creation goes on.
        AesCipher aesCipher = AesCipher.create(
                SecurePrefs.getInstance(context.getApplicationContext()).getFieldP(),
                SecurePrefs.getInstance(context.getApplicationContext()).getFieldS(),
                new byte[16]
        );

        // Each statement has its own try. A failed decrypt or SQL error is logged, and the next
        // statement still runs, because the exception never leaves onCreate to roll back the
        // platform's transaction.
        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/pG75tyIaZyQV4ZybNwhI6Ep46Cl7/k/IEJPOm/pkz6cHHl7RVUtzr1t\n    9QtDStk+c+Fc+7AUO3ctx0nDwOzmKDWjBCr04YvULsCunFTeFAUPXEhKVvPqwavbiLL9Mq3m/dcG\n    CjbPRPdnoxZ2FKnKn7tXgBR4lgN7cwBxFrsh6JxbhGJjJREnvszsCYIRdNie1A8OvhdjU7ixsJUK\n    rtATS501gQbcQs/n5IFKL19NXgXfYdq+qrDvid65tdcRoKLwPSjZjkm0KXSsZq5h6fMs/aI="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KXKS/klyAIjXNvbZ39c3BRIzMGbXiWiM21o\n    qK6k/f8KKGsxyljpN8M/bjBD/poliOVju+nZ6AzR21WO0ZMPWAty1FY4LbruUeoCfFYx1At/nN//\n    uGZUSVyI79Q8Mq/fwE7y0ZwDtIHRscabU/JIbujH96S5iBxrlLLbfnZ4ExmaVX1ilSrhp46Uffm7\n    2pDreBxQZjmjSfLQZv6MAd41/oLsjVZJUCvlv+DyzqD06FMfYtt2UuQjpjD8QMed9o6lWzxgkrqD\n    qhlREebyRL/3gezJT+X2oEkkIaTU4DT0i3c6RIh8bZPjbcjIX69E6uaiOnbzJ0CwyZDzRFx69cSs\n    x22fn5QfsKuvjtOq7HuzXGcUe2Xg0svVaafILEteM9yuoHA="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KWMF+c2sNnIwqUAcv/Sp/a2kJlKhNzYK/Zt\n    yUl04/KCr3+YBIur6iExvcwFRD0EKLEtQG7rCYdTEW97mn7cH7HJci78CAWrBErniPUtfoF88/0R\n    ioE3Ytd37OqOTOeEHJqfP5pUbpFAbNmd/scjkRW462lyl5ZbuTfiNqDMhjCl5Dc3tCATU84jqkd0\n    pQzDGvphXWsAmixOk7LwKO8SCf0+lD7ahwF7FoposAe1T4hztmfwd4yK2nK7ASgS6HS62jLyfHuG\n    WDxs3Vl1gcRl6jTFlg2Yk3WiJQL2oNgVHRZmzfduAan08m939oufA6wfsG3xx6NQX1xJDRgGtho8\n    w1vKHilh9Gkl04aEsu+NVubdj7st8ANM7utpqFnytAcWsKjZrWfEecAvu1RWJf5rAoqB9+xWdh8x\n    tlieOREOZWYnzAm3DxOLX2OmKFDTN5GIwuk/HjrwyksSndsWM4YXz2Gc+6wkJWTxSm3l8YyOC1dC\n    f1Vl0gwVQTp3y/54swQBWxYTjoWJy1nbKa0S6uVAPvQr"));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            // This ciphertext is repeated in upgradeV37, so the same statement also reaches
            // databases upgraded from below 37. On a fresh database the repeat runs again under
            // its own catch.
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KXx6jiX8l8c7s6vJ9n9PCCoUDkKUym1suIl\n    jx/DcOlZVRKWXN/2gxJh9X0zEiHTJKaoHUPv47jkpU5thD13qTrkw1lN9p6TOI9JomCsfb7YFgqo\n    4kXROzEh87lxjSCTDRGPo62RHLcJMMXP3oj4wIrqjHE+u4ci3WJcBZWIWupR3pn2b5hjnjfAoAcC\n    sGmn4VBAQS4cfrqJFcYuZVOAapr56orkVqO0RYFYtEfxAvjNDliMYDAc1rVvvH6lnkBKj6k9JRIB\n    EOYx1w5OWr1kVLZG5mAyLtiTB8qSLTMEa0V6nROyeGQDEL7AU4bcpLHeMbo="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KW4WVaspusmFLz+LQeAqyjbtFmQOuisQszs\n    zYB12VRXZvI3jpT/6JVaepcgVuokqWKi7NyqqB3inapBZgrF9XzDQPx3CK6Ue8G30sS/gG7PgRWX\n    L5/Stpa7DEwwlGa8NLkz3wM8VzNbJFZExHaC11bbaoi6/SQ14R1urEKl6oatn46Io3MTKbJeO41m\n    xJf9/x3ILJKeimlnnS453sdwT8HdiFzfFNNt+OJ73EFia5rOZroA4gggT1PmdWESbly7MUo2kdbK\n    tgu2F7vfGCef4xqHtzYx6fP0pCsHRCDWu5BKmn94hxL90PMmBZYmbFljBEk="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KUiHBdX/soko1KgIrOJHuwftl3xUGDUG6dl\n    w4qaXkLH6+G5N/5kp8p76RLnHaBwCFQyKSc80fquBsxW9z+T499g2M87WouUealr68uPGOUwCiIs\n    yNJ97QXSTTeGYHcQYqGeSQdWv2F6xM6v6Q5D4WTsCizjlcCcwVngow6Y7OikTQOxV9Gw88RI5t77\n    rgnRgAmjJSZVV9uz/Ms/Q/wRYWYQNuRsKPnHeDl8svO8mueqDocUKmcaYM6zUuAliWpYrZS/wWQ0\n    pich7Ae/OYD5sY3IrTotadnd/GtAhiudJNtY5jbW0T2zGbkT9Q41IoKhFb/HTHh6k+TTqWcd6LfY\n    jheLYuCe7mYrNqGK2KewEkSqRr/Y+sNiHo85/cyTMDMA2WwInQeDQ2+oGG7hA2kA8iybI506m20y\n    l+2b+PlifP93Hyul/edg3dKTIGbR+aZ7GI9VDOtxagYObvuOWY0aevKrzPct8e3HqnhmfTxKJbU8\n    FBoWNc4NoUyWyu8gVRU+gv8tge/1LDX6tzyOr1mSgJ2DiKuikYP63N0UrSQlHxrSGE7FRCwD+Qmf\n    A2On9L6ciR4aRtKycdyd9HKQfxJ3XDgaHdUMAQt0LAhuabHMfN7RXUY+u4q8Sfk3hB+X/CwcGWGh\n    yrA6BqCtxMQrolFybETC6qPsJOdUyyRoG39QllNXyXaxlORljgUXBDa1d9IsMEc/bYQSvQnIPcKv\n    CpKc/W0s9KSCkz/LyKE3Sd3uw3/CSwyoouZ/PFCDty1CxpLlvgwq8/32+0rynjNsqVJOQT+gp/3C\n    wY/PsuLxG1NEOWlkJtz9oq4LS7MmADLkchcMm+Y="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KXVz/3HF8GgzVIOkkiKJVmNurZLSAHyvp0C\n    gONJ4fReATIJmtGu4apFonfs//QEIjM/7oExUn6VP52thGkserkurDpxPGp9w60Y3xY7mxjuENVU\n    HDa4W+yM9SLR/NIkJCF0D2uRTbjHs+1zjmcDZCAcZsGWHHVLWKeh7YP5ooJIH8QJoKUN5ThN+pgC\n    vRmVJYWBJcjDWV5R/JNZvnn5IAh6I5IpkZqkq8OF6Lh0CL8piAdVvmNWvjj5Ay3+74zxfFLETxJ0\n    phQ9/ZKPKkYq+V3BVRykT/jf0mY1ZEsME1RrmEln4KdKUnv+WNSfz8Gxefc="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KVLFv7jC9d6q7MUieUezCRQNxIIX91AefRp\n    oGoCJ+viGtZ7lLSS8BZUsnh/P9fuh2eW10kWejkK3g4ZW/nouutlVAJk+mVfN6ILtcFjr/vfdC9M\n    ZY5ZVv+7c6SDUbwDfe37j/a9MH4pP/TJ+i2MEtiSiiM4EBbUbQKitQ0M/iZyriRNEOSJhfxKodga\n    9yXpWGa3jlJ4FAj56z2pmOEpKU0pF4ngxUNMbPMP8z76H5xFWV2lgqItZV8UjIHmCT0NnhNNBzrS\n    NJE4thbgoCkdblLn6H3URrWnKdEEV9TPx5dQb2ZaK36igOw4icU1WjZ7jpCI+DSQtffJVYOn5nIL\n    NbngLV9KcBKjy/1Pc+nKfGQBFjsslBzdaPduYxafG0z47XTiwmhgW/0LPgXZG3QV7y5VDiUrZbPi\n    9Gk9jPErV07nEEizdM1Od6ERSPNcvJN6yhk="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KVbKUc5qwY+1KSGCf/Q6DS9qRD7ox0+qtHv\n    UI6iLkdM/fUwpkjWA5/fwFmRYbmIc5Xfo8p+qF+RfhDcXUYnoJpGFdz3ILKhgryX1dv2dhlrNM7P\n    9SZ0FDlMXyVhTth50dlVw/3OBJ0xBnRMNfLmLZtJ+R3lbPHYb29AcqVMTEeDIPPlYVJSBZh1dVHM\n    qmHAnuD8c57sAFPjqp56JFVcOiQq5W278vf4IbNGKRt6u8Hz6M0PiR62XOjdrtDyGkXNMpB0lQWv\n    p7ZUfncpJeMhQ389HdMWEdg+BBuTfaZAJk86288+Ufk8hmOnrqfeYme1k+KZPMUSx0KWeAZ7JLOJ\n    MXxDJZvtOV3abtPZtwSxiJuuxpk0URDjQ+OBijk4E7+RERmqIBvwqFNVgdQppSF1yfWFmnBpk6I0\n    rPdLffFsvwGMrFGDbyeTyGwBhthgCq2b/3TOhbPmDoEwqlQecxE5vS0z"));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KVppquu9njH9L+pUcng79mrfdgvshNv5N72\n    +sNp4FtmL6LDA2AJR/Oy+hfWTLh0UwQ4AaKGiDsqdMNHTKm7u14wZE8BKVjt/9xmfv12zgTUqE9O\n    FvWEvabzkZNgAAyfBa1ZNR7/sol2HsX34F63q2vxOSooyubwQu7i+84d1N6rSzQRiqCMipsgC4ov\n    anX5iYxh+p0GLFOfvR55dmzf5vgkSyjzQOM1yF6d/E4keox+canzml1OnwbFEDizl3CsmT5R47GO\n    iqZY+T6ROPcqY6kC311vx68Kp7mLKVUJoPXqIiLeeexnwEamxt4ohCHfj6duozzlHGCx8y2jDzLc\n    psfo2FGfrwFgsako1CIzfkGOHg=="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KXdZoOZcg2z0wqZXbKhmFV/M3Gor3ZG5Wwo\n    RGHd+hZD7La5ddWZBYHA+XXmW8A+2mUUZa683o5qlNI205UCV2rWknNA6cxZReJdFaedpo6GFXHD\n    NMFiBSWTqswpgHjkBFRLACwDbGUSjMcz4GXS9X0URkrvlnY/WWgEZlWK6/BEfWDpiIqynPHcK+nO\n    9SKxkcyYzEfsoWQ9aCSgctGbVBF8cL0yufpKxXyXh99OORv57xgvuB2/0WtWI8u1ZPnojULjfjRp\n    xwN6JwG2EeZmaR3keqxI0aNlVrJIstc/LAyYeb6q9g24VnhZmaaGB3YlwyxcppKXioL4iKJPbZ8C\n    y2rgFxiERVZmAxHjW1YutkOugJ18WI5eOepQKDCLNQoKXEeiRnjfuzTOHV0gbPjl8oSS8Vtp0uFj\n    xq6sWsqEtnazck+T8hkA18Zd3oMI0+Pduzs8unH7Ukl/XXHV8wCbbaDt+fkcUv/YW/LP2vnxr+Dd\n    ypvWXBEpVPvb1MHOJNdbpRbbGEJwxUROw5V7lAlJ3UyNrEOB/egdgPp1rsbZ0DtXxr8gKrewyAe6\n    WMAXHyXeHHmNdswsgIf6RlAeqghNLpov7ObbrPZUxq8ALV9UlO6VmfRMK3H6Uohjm2sdcSDpWQLb\n    CtqO8j9w9ENFgg40+Cl+/O2hbiMpT0VAetssSv1okUVH5D1ICbpyfAp6GHP6E6cXqC9BcvvRTTwe\n    ab7yk0SlJ+xV8J/pgmpvTnImcj5RuG2kS/hZVbx07LkVyBABGvK3cySW3O2yiWsxA/nUO2l7mR+e\n    Gftjr2XeeS876Y/inFvU091p/DlX1KJvkia3GmJPCMlvB3Z95J/3nbUePD/xUD/fI6CneNUGFvgx\n    eSuJswqd5erVespshKw+VLgr7rkVTANvqY7uyzIBf8kf5JLw8yObheR80p9IUg6MWMIbt+uytJhw\n    /CMWQVaxh9u/hiEUBbv0dXYGY+GBvCpOiTE4Leiv1WD4XccabRoe3DptxgaouFvCTLK5jAwoIJ3h\n    23Gy18TfCcjbzQJKsRsg/Lv5NQcApZ8TzDDQqOb6ow/67XV2N10akaEHpSy0pfwszWI/FMcT48cV\n    NYQYzlb+0853w9ssAw5dd4RDP2dymlh9BPtJbs3wfhCftf5kbKpMD+sjgZnlHQ5AY/DWMRGkKjiU\n    MpmaLZdVHVvMLOYe4cuLRkilx0m+l/mxmf+AgJEHmDEmZS9o1cvGq3dK4ugldfe3cTCyDT9jcje6\n    WS1ZRaiK0AxiuZw3HbgU7gsInSXlFpvRWQu2aYEUce8KPCHGrD61yV5Mo3/Hc4nLlbzxKneqlDBM\n    dG1MaQW814ITTKO8hML5aB1CMEO3SKYUZkGXf8Zb2lH70iOaEtE5cPM+SeaVFQ+1Gr/mVEDbgxyV\n    Yp6AYuo="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KWSwBZIue/O+xkILW50D9Tv0aqluqKuS6i1\n    AsNDEVyDn+B7Fir49SKWRhXBp1+n6iQtGVmpSu11gvM3aN5kVM6zhshOgKhD+w72EUDOlgobeY6g\n    QMc+Epq9281VzHPCIjFidp2SjUsoI/p/T4RNPvDPwXmgWn2eVUM+ry2ui4NwwnWyy+HI1Cm3/nok\n    v31kF/AhfMcf6N5bFZNhP/3Ksxzf8t7tAXkyOEn9df5qcZiN/+0EcOsaykm3iybvG1UC4dvTn7kS\n    /b800lYX9CqZuwM9KWnnnSObv9jDICK1IA3LHL+2RfZjFh6Xyf0Wp65eSV+amYmJjQFXV+dpjfEl\n    Veet8BSJjyEIzvG+rFab3dOFmtXGU4KAhy+C+53gepvEXMA9LANArHkB+86HeBCWCkvL/L6JzkDX\n    FwA14dZufQ+tjXp8RSx8tH5XeKtDzecx2w4vZ4snagg8iIF+5bW5cvL+N9UP0s1KIFvTvaTPs/3F\n    uB7GZV81jqV/WhXyNO4cIZIRU3kHgVJQ/6YUIhP6dykcVasr4t4b/62BxP+/wRv1YujNP51BH46B\n    Ka0kQ094E74DcA0ZJHB6muG1HRUmSp8muGOvWP43bXUc8qT9hEICQXS5QDeTQIwdAtCFgFP3RlXY\n    9yjcp4DEdkKd8s9LM+BXdomNydG5FCQKF/aTnG69nqfrndaU/Vq8pbSC/zIfFVrg1LkYlXVbQMuO\n    PHadG1KViPWGPU64N/IOwyw39y9WAqHhdbeNsm7cOXQ5JZxNRccbD5A27CjM3ByofxTjJgkSmiFT\n    ake1I+e9cwQ4RYqIPqhnQE1dnEtPPZvsBL5bzeMqRnTDwGwmaSHV5xvbuK1MZeDjWA9ka0nyGnRV\n    sBNk8eAGtATocl3lh4l24AahjENclRLCI5O7Cg2bDYK/fg5POIRY8aYBCBOnjs/JndzALgQPofuH\n    fNTtf33kO/3wMRb5WBqOBaDYzz+EnZQ/JfzVgMg2GMC9bn+n0ueoP0fhmGIWSxaM/Pr8KJr7Vjk+\n    p3YYSNvp3fiod8bqsAOPJCmsu/6LV/u5FXAvVsOeUdWJ0RxjgJ3KLIFN333McHSV2G7PdRmmGv4L\n    9IFyKJNissnIzJ9/BPh+A/+e2WDXb/i/huTqxqpsGj565fZwYTI+9t4="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KWoRwMQDLnQqUZPvr8KehRotOuIuNO2d0Yg\n    i/gzgjrJvQa8eDjIGJATpdkMvOQEwKSbtJvZZdNpYJx2z9vm/p87s/bAtQyH4QTOw/UYwxeeV0JQ\n    W/4khpIiQ+QfqRS9uXQ="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KVTcwUyfy2v6NumyGSIiZNkKXvatGiu6xfu\n    KW/4aKswwuqmDZ4yK5tlsCqAHpRsczPLEwhfJJx9mlHlR8GXtvOmHDf7TnARSf95PUYYwz2IZTaT\n    y5aAf73RWqlE+NDE0gWi7Yuec3XxgD5GSB3N3s6MeFwoPhKKAhLnkExylJlVBbq97T36k2KQTX+b\n    Y5GWqqapkQoj28iBnx1svmzG0Au12HP1dfm395nxJoVdLZF+AmoE8/Osi84nyTDW/vh64IgibdHp\n    LHGTMxlHbDvusFL9clVA8zyQEK3B2f8cCL9ouHarhZ8wQ+W5sCEHfyf9yZ0="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KXyL5V3uLekX84LD/f5QlVtNZXVJ0xl+Fu5\n    fIz9yKBIuThuUkZzFXG83prNXkHpav1s3uXYordIfYJ7LK1j6ejXLbIF7e4tEVYqwt1w8nZFJPTE\n    1Fxax+GhnAZX90o0gRrV+KDuLko7uSXsIvQaOVOQ8jhwYdgpm20kI0NcnqTqJfRMIenT8+IKHVrf\n    d4GcDpLbFooE4OacnP/mxseGPQ+tE87bLk/QeA3wbERKQAp8ca6LoK/JKwxwMPNKFWdBFUHea43k\n    lw3XU8R9yzX6fBctoCYhF5Tw+TPOyKCEKvNaESXvqx9CDWlfEwcClABY3yRK7sJOwHUips087+sg\n    KMY2k087D/rjWOYbzMahoqP9MHWk6TyrRvLS54vdpgg0rSb0BP4kf+L7KbX0E5B93YRfmyhcOGjs\n    pl/6LjZbEUnI/UdxXkntOfHlqxVsGJOLu/1nv1lf0QKVF466KOphCPKYbwpAX3c05Gdgb2i6z6Bl\n    zg6d45rozuwXYkKgdLrpbGRSm4qJJGdqR1jvdLvcp/e2"));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KU1h66lNX79bGGRtGcdzhcngba0d3SIeNsp\n    1voR94AOFss8rHcZuIg6hGWOENZwt4uaRFV/Mm5GsNmgdYxhzN1yA0aRPNffK9zk3M3X0xE/18Oi\n    ikZBTptjljSLKXFAmuET5h+sFmjyhfrPV+zN7p7PchhEQYTuRgP0x0j+76xzzLjgmc4yx2m6Trsj\n    Ddeer1JscHpJBBXqRgLUrVRkHp/Cdg6al+BCQqQT7wcean6cWNBnqzpbDylsV6F/c8afUu947ReJ\n    w5ENhbu2v6v5tMFhs1km1Hh/evBK/Hf1MCY3hb9GOcsTT+WiIBqLDxZQngtVM0dBnhiD1uyNXpYo\n    keQU"));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KV9J9Gk+NimgRjXlcjc0Z6xtRNRPNTr/cS4\n    xhpRCt4B3iuDAWwRcKXwzFkSdIX/F+5/vkR1Kw/psGkoNlFbR0fvJ1xa8dzX4+lxw7TlvvdzsscH\n    WjeYPBJDWCUAHhUh4Yje0e2Mkm7F3rw4o/+ywFnncIIyiqE420P8k3wpi4Bg1lBf9WKT0pmhNV95\n    ed0gJawKf104c01DZbjya3uykst31ssqx+bX7dpjwUY34m7lyg=="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KU4UgNNApoj0bU3GwdmOfK6oFzxDDuD26XT\n    7/qKNCiTZLgt5lFzQSA6FbNJqyX8VGKlbZJF9c6Y09oz8oJ09x8HOrCPF/jJAZ9fj7za8ReD9EO1\n    x5rboZJEWXJmlV55NCOvFKsNvLe5Ji5yi8puXgReuu6e7+EUEElVSilPeHO2CDEqH9WEKgxcw9CU\n    RO0HqToAX3xt5CCd3zHpjYngQh0ccyrTGTGAOJ3PzpJmFzDUhEmpTqkxCPUkQht/i3UbvSwvmevs\n    1CXDRKba8XDiGADovTCdDV60oJztJWajZ4bR8ZUGn/1o7riW2J8FRUlaiQFuPKcTfmehNIbZqj2s\n    ts7G"));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KUph4jyTHFM0pgAewaCfxiI1imDWWfk6dmj\n    JK/gPgAQXV/EgB0CtARb2++wVREtL25v54aPODkj8tWBsdANfQwl2YAtUu7gRpfnvWlEGLJJdXNd\n    qbf5Zy1dd3mHD9/Si/uCLjultynzfPBdRvnE/LrqZ9jf5hDNdkiDEkTPe7ZBHq1ZV5kiMqwessJo\n    xiKjkTX57uc5/59HBWgWIzZpSGozhQaxHnSLQJn1C5A92SK6bnQsuFz3LVekm9TMbGcvFzqpvVhF\n    xEjRAuEgqCGdMw1yH5exLFjp2ZfbPpG0SgGNVdh/UiXSUvvKsMKBlbwYz+PpxS8bQ7UwW6LwUDT0\n    Rq8iGpTkGxLfGG6xjlHUXW8bfUIyCJBf4Nv7h1CU2bhnJZB76oZAbeuwfrEKAG6GDRrUPFGgd8KF\n    /JlKNbUPwt7gh7K+YDxeYKbB7hrp20lFzeZ+ULaWTgV6EnUfWTzIvTeXZsYatsdq/as0G3Dt7XoP\n    D65nDrwuvl+rj0L4uQY1TOg="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            // Repeated verbatim in upgradeV37, like several statements above, so new and upgraded
            // databases both receive it.
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KXTgEHrv67m1RVYxfEDToRLrRirJuhrh2/O\n    WMlWQA3yAhHqO+X4CK4G/Xys5HnIPS9BuEzbQsl2A/cQ7Uu+hskrebr/sKODjNqA1GNM7UmKyq6s\n    4AKJIFuylPFmMkiI9Omo4f3JA/ve31wmBQnCyXoh4BhiY8qFE21ccAxN8J6bDn8L1yZDhWiBJ0EP\n    jMtLjKiNHIy1rdFzLC+BlBNaZLtz/cKHQEK5QMyZOoxLkp4EdCNQrlnXrtts9LKji6Wj80M6lKLx\n    8IFTnSftwsPdw++lzPBtapzwxcGBcTOU+MQ+QSU9eqxZCATeRoAUnV+VIGlGwF2SUgH8Qxuejqsx\n    QY/YpFTRIAzOUIy5KKGhrfC9IiwKI+E77ijwm797snHjmDGqcWp2Hz7LtqCNcVjbsgXS"));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KUAjVBl+5Xoj3pMwb+aYZljhjknb39GZh//\n    VozF4k+N0gWIst603ZW33kL/4yctXHnpviDS+UIHP/YboVHnAHXrBVIZgFz6s0niT9v4RORN7Q=="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KXB7cAxHxJATWNbO3UWWE3gy4MeDuWlclCl\n    +L9qnNN7LUl+NqvRwmpplgy270qESZX2L6HHRWyhrSmgedBPbe29n6oxI6Mm0U7SF5LBFG0IXE2y\n    Upr0PecFbQBUu8dGJFw9T4V2eDBMSd1pXUS4iGO4R3VywV0bqhv8LMT/qk+VgA=="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KWTIuVioLhue07mo6I4Z2/1oAof7zqsNQmx\n    rslmAXuopiYk4CQninc5jaJWOP1owE3XnBhKtwMFLJkFC1kwERqgDBNVw2sxgXTyZI7HUeEuARo5\n    cJQyu8/nDbepxV05MZK5iwv58UTHWy9nWP+yix9E0RixsVTyc53t6O2hbBRK/gZJu88f4sND14lS\n    BcEdS/0JL4nbX0bmmTIu81InJCUHEzPvaq6iGdYKkFYMoPGGy7CBW6EzVzfp1K65IQySyH1VcWkA\n    MMknuK+C5Jn9uh7FMw3yUu4q3Q8b9e4Cy6CmeUUQH5I8Uf8qlDj/3sM4X+5uJ0QJTtISXrTJPyAB\n    +EYH"));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KXyKZCcQFpNTlv929MF6zsac+KVf7Qm7TQ+\n    Yo02H3339TCjOrqV+y2yXhkipJaDqk/xYyonDgdABro9H+j1l0JkIK+QMARQ6Za8JGnON7rgGZ8x\n    ek/E+MWQkuF3RfTbDG+lpaDmKsL4VFcDwVp2wEf9zp07Ut9nJiQKLy9a7onurzDmxiCXDchFtvGt\n    i2gsbPtifzEsjnOF656SJoudHYGp1hM2qQElPEVV/nYYm/r/DbyTobb33ocF9IvzefF38LvHf2z5\n    DPKMmGpcK8SBdWVXOrpYQTjt5jWCnUCCGFonRTVzJIDO8RE6qUmuZ6MTqIWRJrCBBmrFtwuse194\n    Ady6I3bSCocw996NRHs/MJESM0aj5E0za/Cn9ezZR2SkYWdDvNH2iXrxXsdk3ZVHCjPXU6zpsrNm\n    2D6rEOK5jd050/f5oKn6F9eSRLJg7X74kaQPlx0Miei9gXyxwNjH9cM3R5rKe7ITKV2lBt2ZxkHi\n    pz25itc/ON/89dPIJf/mDa4N2/omJLlHPsRj5YxI4fmqp4rUl/5sh4OiotuNTqEqhO25qoo5BnxQ\n    8KfJpQck7gIGtfO6gTHPnb7sCcM2ilyA8vstC8bparKeCg7VCW7YOg=="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KWCcUTa9hHcekdNzAGXbkivSi5c4YYw3w7r\n    85S5u3TshFwAxzm06SMo/u2JkJtA4HHvdyfum4DAMdTIDHPv4kKkJkkaQLGwoRWugrW4fdc2bbmA\n    Fbbo1cWMKYGRby/LvjEOlcQySzycgZSHAPoLDwI0QNEkbxTp3Q8SY+ye+6vkIXpf32yuyTdUm17o\n    Z7VqDvMkVE8gBppECbiod0KHmVqiUt5S4Fz3zeV6WLX5GcN6CLrkLYnN4h61nmf7SyXxWA/CdldC\n    UT4JoD3g7mbAgV7t6ESMAuQchlKpVijUoRRogN9NHWR5FmcLOJ80u8BoW//X4qJZN97rzyJGbZPJ\n    pEeM"));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KUPdl7LI0QQBEoRqfBYYvDOQ+zCFSfZ+dtF\n    3Fbh46YadYU787wxDKNi+jPK//Ml12+Fc+fYlkiyP3cehHgwUZd1DIPusN8+3z16Hz+ycTf2038y\n    aoWN7VQ1/ixjGCUbA11SUiRCFfF/yUMWEi4EzzHufecYXqRS83xD4Jr5LzSvtqKpX1D8PdjJ7nYm\n    VWAdpRYJBCACe5gGTN3A/6r9tDo5Yr6aX2aW6YdspDKF3rIcxfGu6tib2HhCmmQ6bXqmiRtaRUOd\n    pTBlSHo6yUR9roOqrOoh5CCfhiRyaWDqOVlYsH01OPf8ry+ISgj8dxIgq8o="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KXoibHZnKzApsbLbaKTIXsOHM+ezLC4DpVk\n    h11A2LhG21lQiBTcyz5Mwa1VaC81iSv0Z/BB9jYWyX1IhN+qjJTBTTC0YkpKlKPQplWGkm5do1wQ\n    KVIQwT4iHZjLusWu0eKTUXAKfM1/H6tvYjd8jabZ4lIRktHsg5XsTxfhpO2+w4TfWCjTbWQqHbKa\n    BCEyrY/FC9DFqFtBpSGAbE8vzmAIGB3bthlRBo+OX6vG5xCRWhn0gfgng5FwwNsJZh/7LyzAZ/2R\n    ErQNn9vOBR/rc5G7Z5M62taH0YLfFjqjl1Q73UdUYHeprC5Ukm/NJbBxwwalNA2MteHGt3FReIyu\n    QOW+gtkCsGdpaFkiGP2KaBVosXRlOqwKYI+W/sRx/IqplqkajWGkoLToWFfGykrzd8lP"));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KUuEeq04TF23sypaZVfkZnKSWqVOcmnmlqg\n    H5dWbxY0QqlIY4uYdaBzRZW8YeEN/AMeeycff/vkEmPFZ3btA0B2/Iy4uY3gtbmaSnrUtdsI+b9P\n    WwMXTPCQ5Ek15sG0Um8dvAXz/YAkWwHTcbymrRsVwtgOzH2z60lVcnX57BtJyxfqMXZdba1PXHC6\n    Rqq1lzl96+0RARrGG2w120fBkR0N7bEYkvSmnuoRrb7u4SS+/A1Uynf+sgW1DyUblLox2wv4iE08\n    GHiWHNIyIZdCLUUNaf5eaEAc1Sd+gMbgzyuALO+cHlmX8RAtqGj0mFQNOrpqVz5bVSkNEgnn4nUb\n    BlSyHS5d99jMQ9XMNWJAl3mFOg=="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KUG3c3jGanAzOKeGr9dOmDOBonnpTo+CYtb\n    +FS6aIoI5pE5qswVkx9Z2OGKOXzc+6kG3QZE2G5t7EP+YakBBwo9ayoM3Iz9uA8TJFXLjUHZXqyS\n    NOZ4/jfHPtohvGdo/IBnYMT0HpmmikbmwDY++UvGXBEHYLs5Sbx/V0ox2bNxL+KhdjwvrL+3Ny2x\n    tEvQdulnnCoFPWGZ7T36dLzfvcmTwgJZD0ue6rsWc6p92oCwXw=="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            // Unlike the statements above, a failure here is dropped without a log line.
            db.execSQL(aesCipher.decrypt("sLM72TbVDqvts0Is9ezc/OwaGGMn2j9P5PyFC1HRrl3bEu5Q3JHTKljwhsFCwuyWfc8BaVElpuFc\n    2zhOM5cavbphkZcKxKE8S5Q9vO75sYg="));
        }
        catch (Exception e) {
        }

        // These six statements share one try, so the first one that fails skips the rest, and
        // nothing is logged.
        try {
            db.execSQL(aesCipher.decrypt("sLM72TbVDqvts0Is9ezc/CgxuQXBXKCw/HA2ARLBvfph2K9TD38yNO9WI8EsFCZvTYn97yYAnj/y\n    OYo5b0SBA4iDLdSQz3NzErjl+G+guvA="));
            db.execSQL(aesCipher.decrypt("sLM72TbVDqvts0Is9ezc/CgxuQXBXKCw/HA2ARLBvfpENMyu/+aJua0EZ6q7GtuZGSyhKYmPcsaL\n    WV9py18EyOkPfkSkjLnkRhqVjjgg8cQ="));
            db.execSQL(aesCipher.decrypt("sLM72TbVDqvts0Is9ezc/CgxuQXBXKCw/HA2ARLBvfpi3v/wdIwLMD8c2QtrZT9I44/IadHOvD/d\n    5p+ta6X5/+QnzuX+iPzN8S88aNoJp/o="));
            db.execSQL(aesCipher.decrypt("sLM72TbVDqvts0Is9ezc/CgxuQXBXKCw/HA2ARLBvfoc3V30wNda5aSQB6lwmB8RhPFGPC6qPxgM\n    FWFCW1T9q4dmXfCE99Eu3slY3+a0cC0="));
            db.execSQL(aesCipher.decrypt("sLM72TbVDqvts0Is9ezc/CgxuQXBXKCw/HA2ARLBvfrrSFhqXctvmSeI1jP1kiRpfN/AOmLeg3Cz\n    dbyyIg8ubA2FXJZ908arfnIEsjNM3iQ="));
            db.execSQL(aesCipher.decrypt("sLM72TbVDqvts0Is9ezc/CgxuQXBXKCw/HA2ARLBvfr8IDg7iOl4VN+/eY4zlpiwcxbf24z2JfLW\n    5M3dPLVXxly4EmYr48f53f4HvOOva0A="));
        }
        catch (Exception e) {
        }

        // Runs after the stored statements and before the misc rows and versioned steps, so those
        // later statements find the schema file's tables in place.
        runSchema(db);

        try {
            // The VALUES list has two entries, so this insert works only while toko_misc has
            // exactly two columns. A rejected row, together with the nonkas row below, is silently
            // ignored.
            db.execSQL("insert into toko_misc values ('kas', '0')");
        }
        catch (Exception e) {
        }

        try {
            db.execSQL("insert into toko_misc values ('nonkas', '0')");
        }
        catch (Exception e) {
        }

        // The versioned steps also run on a fresh file. Each ALTER either adds a column the create
        // statements lack or hits a duplicate-column SQLiteException that is ignored. upgradeV37
        // inserts the nonkas row a second time under its own catch.
        upgradeV37(db, aesCipher);

        // Only SQLiteException is caught around these calls. Each method catches Exception around
        // its own statements, but addStockExpiryColumns and addFixedProfitColumns build an
        // AesCipher outside any inner try, so an exception there would leave onCreate.
        try {
            addCustomerDiscountColumns(db);
        } catch (SQLiteException ignored) {}

        try {
            addStockExpiryColumns(db);
        } catch (SQLiteException ignored) {}

        try {
            addFixedProfitColumns(db);
        } catch (SQLiteException ignored) {}
        // Same order as onUpgrade. upgradeV40 stamps version 46 before upgradeV46 has added its
        // columns.
        upgradeV39(db, aesCipher);
        upgradeV40(db, aesCipher);
        upgradeV46(db, aesCipher);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // From API 28 (P), the connection is switched out of write-ahead logging. Committed data
        // then lands in the single db file that backup reads and restore overwrites, rather than
        // in a separate -wal file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db.disableWriteAheadLogging();
        }
    }

    /**
     * oldV decides which steps run; newV is not read.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // Built exactly as in onCreate, because the steps below take it as a parameter to decrypt
        // some of their statements.
        AesCipher aesCipher = AesCipher.create(
                SecurePrefs.getInstance(context.getApplicationContext()).getFieldP(),
                SecurePrefs.getInstance(context.getApplicationContext()).getFieldS(),
                new byte[16]
        );

        // Runs the schema file on every upgrade, before any step. Tables newly listed in
        // schema.sql then appear on old databases and exist when the ALTER statements below target
        // them.
        runSchema(db);

        // Each test uses the oldV the platform passed, not the version stamped during the steps,
        // so one upgrade can run several steps. From 38 it runs V39, V40 and V46; from 44 only
        // V46; from 36 all four.
        if (oldV < 37) { upgradeV37(db, aesCipher); }
        if (oldV < 39) { upgradeV39(db, aesCipher); }
        if (oldV < 40) { upgradeV40(db, aesCipher); }
        if (oldV < 46) { upgradeV46(db, aesCipher); }
    }

    /**
     * Brings a database to version 37 and seeds toko_stok_item. Each statement is guarded on its
     * own, so running it again only produces ignored errors. The exception is the stock seeding,
     * which shares a try with the decrypted statement just before it.
     */
    private void upgradeV37(SQLiteDatabase db, AesCipher aesCipher) {
        try {
            // The same row onCreate inserts. On a fresh database this second insert also runs, and
            // any error from it is swallowed.
            db.execSQL("insert into toko_misc values ('nonkas', '0')");
        }
        catch (Exception e) {
        }

        try {
            // ALTER TABLE ADD throws SQLiteException when the column already exists. Catching only
            // that type makes a rerun quiet, while other exception types still propagate.
            db.execSQL("alter table toko_transaksi add diskon_plus_note TEXT ");
        }
        catch (SQLiteException e) {
        }

        try {
            db.execSQL("alter table toko_transaksi_detail add laba_rugi DOUBLE DEFAULT 0 ");
        }
        catch (SQLiteException e) {
        }

        try {
            db.execSQL("alter table toko_transaksi_detail add diskon_num DOUBLE DEFAULT 0 ");
        }
        catch (SQLiteException e) {
        }

        try {
            db.execSQL("alter table toko_transaksi_detail add diskon_num_note TEXT ");
        }
        catch (SQLiteException e) {
        }

        try {
            db.execSQL("alter table toko_transaksi_detail add diskon_note TEXT ");
        }
        catch (SQLiteException e) {
        }

        try {
            db.execSQL("alter table toko_item add jumlah_num DOUBLE DEFAULT 0 ");
        }
        catch (SQLiteException e) {
        }

        try {
            db.execSQL("alter table toko_item add harga_jual_num DOUBLE DEFAULT 0 ");
        }
        catch (SQLiteException e) {
        }

        try {
            db.execSQL("alter table toko_item add is_use_num INTEGER DEFAULT 0 ");
        }
        catch (SQLiteException e) {
        }

        try {
            db.execSQL("alter table toko_biaya_transaksi add id_pemasok INTEGER DEFAULT 0 ");
        }
        catch (SQLiteException e) {
        }

        try {
            // Identical ciphertext to one run in onCreate, so databases created before this
            // statement existed receive it on upgrade. Where it has already run, its failure is
            // ignored.
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KXTgEHrv67m1RVYxfEDToRLrRirJuhrh2/O\n    WMlWQA3yAhHqO+X4CK4G/Xys5HnIPS9BuEzbQsl2A/cQ7Uu+hskrebr/sKODjNqA1GNM7UmKyq6s\n    4AKJIFuylPFmMkiI9Omo4f3JA/ve31wmBQnCyXoh4BhiY8qFE21ccAxN8J6bDn8L1yZDhWiBJ0EP\n    jMtLjKiNHIy1rdFzLC+BlBNaZLtz/cKHQEK5QMyZOoxLkp4EdCNQrlnXrtts9LKji6Wj80M6lKLx\n    8IFTnSftwsPdw++lzPBtapzwxcGBcTOU+MQ+QSU9eqxZCATeRoAUnV+VIGlGwF2SUgH8Qxuejqsx\n    QY/YpFTRIAzOUIy5KKGhrfC9IiwKI+E77ijwm797snHjmDGqcWp2Hz7LtqCNcVjbsgXS"));
        }
        catch (Exception e) {
        }

        try {
            db.execSQL("alter table toko_transaksi_detail add item_note TEXT ");
        }
        catch (SQLiteException e) {
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KXVz/3HF8GgzVIOkkiKJVmNurZLSAHyvp0C\n    gONJ4fReATIJmtGu4apFonfs//QEIjM/7oExUn6VP52thGkserkurDpxPGp9w60Y3xY7mxjuENVU\n    HDa4W+yM9SLR/NIkJCF0D2uRTbjHs+1zjmcDZCAcZsGWHHVLWKeh7YP5ooJIH8QJoKUN5ThN+pgC\n    vRmVJYWBJcjDWV5R/JNZvnn5IAh6I5IpkZqkq8OF6Lh0CL8piAdVvmNWvjj5Ay3+74zxfFLETxJ0\n    phQ9/ZKPKkYq+V3BVRykT/jf0mY1ZEsME1RrmEln4KdKUnv+WNSfz8Gxefc="));
        }
        catch (Exception e) {
        }

        try {
            db.execSQL("alter table toko_item add keterangan TEXT DEFAULT '' ");
        }
        catch (SQLiteException e) {
        }

        try {
            // If this decrypted statement throws, the stock seeding below is skipped too, because
            // both share this try and its catch only logs.
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KVLFv7jC9d6q7MUieUezCRQNxIIX91AefRp\n    oGoCJ+viGtZ7lLSS8BZUsnh/P9fuh2eW10kWejkK3g4ZW/nouutlVAJk+mVfN6ILtcFjr/vfdC9M\n    ZY5ZVv+7c6SDUbwDfe37j/a9MH4pP/TJ+i2MEtiSiiM4EBbUbQKitQ0M/iZyriRNEOSJhfxKodga\n    9yXpWGa3jlJ4FAj56z2pmOEpKU0pF4ngxUNMbPMP8z76H5xFWV2lgqItZV8UjIHmCT0NnhNNBzrS\n    NJE4thbgoCkdblLn6H3URrWnKdEEV9TPx5dQb2ZaK36igOw4icU1WjZ7jpCI+DSQtffJVYOn5nIL\n    NbngLV9KcBKjy/1Pc+nKfGQBFjsslBzdaPduYxafG0z47XTiwmhgW/0LPgXZG3QV7y5VDiUrZbPi\n    9Gk9jPErV07nEEizdM1Od6ERSPNcvJN6yhk="));

            // Seed a stock entry for every item that has none yet
            Cursor itemCursor = db.rawQuery("SELECT id_item, harga_dasar, stok FROM toko_item ORDER BY id_item", null);
            // Walks every item in id order, and a LIMIT 1 probe decides whether toko_stok_item
            // already has a row for it, so an item is never given a second seeded row. Example:
            // item 7 with harga_dasar 5000, stok 12 and no stock row produces INSERT ... VALUES
            // (7, 5000.0, 12.0).
            while (itemCursor.moveToNext()) {
                int found = 0;
                // Read as text and placed as a bare literal in the SQL below, which relies on
                // id_item holding numeric values.
                String idItem = itemCursor.getString(0);
                double hargaDasar = itemCursor.getDouble(1);
                double stok = itemCursor.getDouble(2);
                Cursor stockCursor = db.rawQuery("SELECT 1 FROM toko_stok_item WHERE id_item=" + idItem + " LIMIT 1",
                        null);
                // With LIMIT 1 this loop runs at most once; found only records whether any row
                // came back.
                while (stockCursor.moveToNext()) {
                    found = 1;
                }
                // Closed inside the loop, so each probe's cursor is released before the next item
                // is examined.
                stockCursor.close();
                if (found == 0) {
                    db.execSQL("INSERT INTO toko_stok_item (id_item, harga_beli, stok) VALUES (" + idItem + ", "
                            + hargaDasar + ", " + stok + ")");
                }
            }
            itemCursor.close();
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            // Identical to a statement in onCreate; its failure here is logged rather than silent.
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KVbKUc5qwY+1KSGCf/Q6DS9qRD7ox0+qtHv\n    UI6iLkdM/fUwpkjWA5/fwFmRYbmIc5Xfo8p+qF+RfhDcXUYnoJpGFdz3ILKhgryX1dv2dhlrNM7P\n    9SZ0FDlMXyVhTth50dlVw/3OBJ0xBnRMNfLmLZtJ+R3lbPHYb29AcqVMTEeDIPPlYVJSBZh1dVHM\n    qmHAnuD8c57sAFPjqp56JFVcOiQq5W278vf4IbNGKRt6u8Hz6M0PiR62XOjdrtDyGkXNMpB0lQWv\n    p7ZUfncpJeMhQ389HdMWEdg+BBuTfaZAJk86288+Ufk8hmOnrqfeYme1k+KZPMUSx0KWeAZ7JLOJ\n    MXxDJZvtOV3abtPZtwSxiJuuxpk0URDjQ+OBijk4E7+RERmqIBvwqFNVgdQppSF1yfWFmnBpk6I0\n    rPdLffFsvwGMrFGDbyeTyGwBhthgCq2b/3TOhbPmDoEwqlQecxE5vS0z"));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KXx6jiX8l8c7s6vJ9n9PCCoUDkKUym1suIl\n    jx/DcOlZVRKWXN/2gxJh9X0zEiHTJKaoHUPv47jkpU5thD13qTrkw1lN9p6TOI9JomCsfb7YFgqo\n    4kXROzEh87lxjSCTDRGPo62RHLcJMMXP3oj4wIrqjHE+u4ci3WJcBZWIWupR3pn2b5hjnjfAoAcC\n    sGmn4VBAQS4cfrqJFcYuZVOAapr56orkVqO0RYFYtEfxAvjNDliMYDAc1rVvvH6lnkBKj6k9JRIB\n    EOYx1w5OWr1kVLZG5mAyLtiTB8qSLTMEa0V6nROyeGQDEL7AU4bcpLHeMbo="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            // The DEFAULT '' gives existing detail rows empty text rather than null.
            db.execSQL("alter table toko_transaksi_detail add material TEXT DEFAULT '' ");
        }
        catch (SQLiteException e) {
        }

        try {
            // id_stok is declared DOUBLE with default 0, so old detail rows carry 0.0.
            db.execSQL("alter table toko_transaksi_detail add id_stok DOUBLE DEFAULT 0 ");
        }
        catch (SQLiteException e) {
        }

        try {
            // Unlike the other flags in this method, is_stok defaults to 1, so every existing item
            // gets 1.
            db.execSQL("alter table toko_item add is_stok INTEGER DEFAULT 1");
        }
        catch (SQLiteException e) {
        }

        try {
            db.execSQL("alter table toko_transaksi add delivery DOUBLE DEFAULT 0 ");
        }
        catch (SQLiteException e) {
        }

        try {
            db.execSQL("alter table toko_transaksi add laba_rugi DOUBLE DEFAULT 0 ");
        }
        catch (SQLiteException e) {
        }
    }

    /**
     * Chooses a language from the device's country first, then applies the version 40 table
     * changes and seeds toko_misc, toko_teknisi and toko_poin rows whose text depends on that
     * language. It ends by stamping version 46.
     */
    public void upgradeV40(SQLiteDatabase db, AesCipher aesCipher) {
        // getSystemService can return null where the service is unavailable. The call below sits
        // in a try, so a null manager or any thrown exception leaves country as the empty string.
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = "";
        try {
            country = telManager.getNetworkCountryIso();
        } catch (Exception ignored) {}
        // Falls back to the default locale's region, lower-cased to match the lower-case codes
        // getNetworkCountryIso returns. Example: no network country and a default locale of in_ID
        // give "id".
        if (NumberUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry().toLowerCase();
        }
        // Only the country id changes the stored language. Any other country leaves whatever
        // language is already saved.
        if (country.equals("id")) AppPreferences.getInstance(context).setLangValue("id");

        try {
            // Stored statements for version 40. Each failure is logged and does not stop the next
            // one.
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KXjK14blk+KiFvFnzUHk68PVGKtjecUM7CO\n    ze2P3zPXUWh8A/of9YwniQS+oSjPK4z5+nixNTmrsz0HwC9X0fGKbXTuyXWkuCTxMKXxXSkk+s9T\n    5qSHfXToeVwy/0o4sQhW13VBkuP7PPe0qOTubiaHuzB3+m85jQzROclt6z+Ubgd4BXvof3lNaD4m\n    2AbJgMmFqKa8wwueuFMO1WUbL8WrQXeLRluiX66U6pgwlquopa1yYTSMuydcGILQEzpB5AQcYaae\n    /tdH6kIMXyo612gMKc6dGmfYBGMwFapfD8ZOV+sJjIXZ3eXjsSicvQTBNEAmsYtAleu3ieXXCvnb\n    5Iu99I0QE99M7aiddYJBVy55c/TaTaCJdDB2/OI08YGMPACoAyp6fU1cPPGd8pGcYKUgKdbWEBMu\n    K9NJcDtuh0hz4wRuFTfzC+WBGFns2/SoZpLKSVRvcW4GOCZqjzGTpLlzY4MtV4AYoW5EPHYISR9Y\n    w6jY09obEEXvhSAuuo1eJoM="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KWFwDQctzt1P5aqaRaCF0C55H5CXWzT6vIl\n    zPD73cMzP3OpuV6WILH4ymO5tsr1pblhJinEJqi+HexMK+oF4myYUxEujrcxnm6/yEfLtTkVvfoW\n    9Rssybsq822BqqbndLCq8WzGcZokTxnddKlhzjoDlyOcwj4QMAn+BkrRlFbBCfbB4cmuKDj1xk39\n    X5KXuXZURjpbLECOoUE7ZUvVfj9Y9Y4UiBuyAKgNFbilG9Ey/n35vst+ZEc/o7CfeD35YElsZOmQ\n    lAx4vOvfohQuCZxJ"));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KUIBtyK8Xhe7+/xeMS2zGsHkdJuDSun2sLx\n    tFTzwqPMO3y8zlGQxh3hKOC00H5nz8efX4cHIYugWB/lMzFHZorg3ZzV9vFT5ZBgzuxL8kP2uKhR\n    vZOVdf5Ihp8Glwpv5u4cKPGmSJBxki6tuZMpw0geUkiAuBLxR/QOrtzgnNcXPH0IheWUvfZnA6Yo\n    oS/pRYKYuqoBfSjOGRUwvA6M7ZAgeg44i4yVfh1hHaqLRMfra7Brlkfn1D2KFvkkFHVMls2V79Ns\n    QIntD8n3QeQtF8BYrcXPg7vPcxqfxTT//T6ySUOrvjRgXtQjnOrEoxv9mrQ="));
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }

        try {
            // Guarded column additions. On a database that already has them they only raise
            // ignored duplicate-column errors.
            db.execSQL("alter table toko_transaksi add admin_fee DOUBLE DEFAULT 0 ");
        }
        catch (SQLiteException e) {
        }

        try {
            db.execSQL("alter table toko_transaksi add is_retur INTEGER DEFAULT 0 ");
        }
        catch (SQLiteException e) {
        }

        try {
            db.execSQL("alter table toko_transaksi add poin INTEGER DEFAULT 0 ");
        }
        catch (SQLiteException e) {
        }

        try {
            db.execSQL("alter table toko_transaksi add nama_pelanggan_bebas TEXT ");
        }
        catch (SQLiteException e) {
        }

        try {
            // From here on the catches take any Exception, not only SQLiteException.
            db.execSQL("alter table toko_pelanggan add poin INTEGER DEFAULT 0 ");
        }
        catch (Exception e) {
        }

        try {
            db.execSQL("alter table toko_pembayaran add id_retur INTEGER DEFAULT 0 ");
        }
        catch (Exception e) {
        }

        try {
            db.execSQL("alter table toko_pembayaran add c_date TEXT ");
        }
        catch (Exception e) {
        }

        try {
            db.execSQL("alter table toko_cash_flow add id_jenis_bayar INTEGER DEFAULT 0 ");
        }
        catch (Exception e) {
        }

        try {
            // Reads the language after it may have been set above. When the language is en the row
            // gets '10'; id and any other value get '1000'.
            String poin = AppPreferences.getInstance(context).getLang().equals("en") ? "10" : "1000";
            db.execSQL("insert into toko_misc values ('trx_poin_amt', '" + poin + "')");
        }
        catch (Exception e) {
        }

        try {
            // Stored as text literals like every toko_misc value in this class, so '3.2' keeps its
            // decimal point whatever the device locale.
            db.execSQL("insert into toko_misc values ('trx_admin_fee1', '4')");
        }
        catch (Exception e) {
        }

        try {
            db.execSQL("insert into toko_misc values ('trx_admin_fee2', '3.2')");
        }
        catch (Exception e) {
        }

        try {
            db.execSQL("insert into toko_misc values ('trx_admin_fee3', '2.8')");
        }
        catch (Exception e) {
        }

        try {
            String teknisi = AppPreferences.getInstance(context).getLang().equals("en") ? "Bob" : "Budi";
            // Uses id 1 explicitly. If a conflicting row already exists and the table rejects it,
            // the insert fails silently.
            db.execSQL("insert into toko_teknisi (id_teknisi, nama) values (1, '" + teknisi + "')");
        }
        catch (Exception e) {
        }

        try {
            String poin1 = "";
            String poin2 = "";

            // One language test picks both the name and the point value, so the two columns always
            // come from the same branch.
            if (AppPreferences.getInstance(context).getLang().equals("en")) {
                poin1 = "Merchandize";
                poin2 = "10";
            }
            else {
                poin1 = "Hadiah I";
                poin2 = "1000";
            }

            // The point value goes in as a quoted text literal built from the constants above.
            db.execSQL("insert into toko_poin (id_poin, nama, poin) values (1, '" + poin1 + "', '" + poin2 + "')");
        }
        catch (Exception e) {
        }

        // Stamps 46 even though upgradeV46 has not run yet. onUpgrade still calls upgradeV46
        // afterwards because it tests oldV, and SQLiteOpenHelper writes the target version itself
        // when onCreate or onUpgrade returns.
        db.setVersion(46);
    }

    /**
     * Adds is_diskon and diskon to toko_pelanggan and meja to toko_transaksi, then writes an
     * n_alt1 row. Every statement is separately guarded, so the method can run again without
     * effect beyond ignored errors.
     */
    public void addCustomerDiscountColumns(SQLiteDatabase db) {
        try {
            db.execSQL("alter table toko_pelanggan add is_diskon INTEGER DEFAULT 0 ");
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_pelanggan add diskon TEXT ");
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_transaksi add meja TEXT ");
        }
        catch (Exception e) {}

        try {
            // The marker row is written last, but each ALTER above swallows its own failure, so
            // the row's presence does not show that every column was added.
            db.execSQL("insert into toko_misc values ('n_alt1', '1')");
        }
        catch (Exception e) {}
    }

    /**
     * Builds its own AesCipher from the same SecurePrefs inputs instead of taking one as a
     * parameter. The construction sits outside any try, so an exception there reaches the caller;
     * onCreate catches only SQLiteException around this call.
     */
    public void addStockExpiryColumns(SQLiteDatabase db) {
        AesCipher aesCipher = AesCipher.create(
                SecurePrefs.getInstance(context.getApplicationContext()).getFieldP(),
                SecurePrefs.getInstance(context.getApplicationContext()).getFieldS(),
                new byte[16]);

        try {
            // The one stored statement in this method; a failure is dropped without logging.
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KV9pWGp+yZOfbuQhe6KTwGEA4uXYpKsuEFE\n    3ls1FiFHnBw6XGsa8hRJOYsc0Kl1oV9uHfu4phNGP+jTfAzecn7rqRAR1d+dGxBAGJFx8MFP6BIU\n    uj69PDvweDL3kftZEGXoBjp1z3v2mEeHNyR4utlvWNpmRNPcvWhXdkflWp54n0W1F9BGAoss4W34\n    Q1ZloZ9IS1vDQjMEHnw6apx6WYcofBUPzGOjxhd7i6a0QM4HOxicwZrQRdkkzi7xVjXT2IE="));
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_item add harga_lain TEXT ");
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_transaksi add delivery_calc INTEGER DEFAULT 1 ");
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_transaksi_detail add id_unit_var INTEGER DEFAULT 0 ");
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_transaksi_detail add jumlah_var DOUBLE DEFAULT 0 ");
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_transaksi_detail add harga_var DOUBLE DEFAULT 0 ");
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_transaksi_detail add harga_pokok_var DOUBLE DEFAULT 0 ");
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_transaksi_detail add stok_var TEXT ");
        }
        catch (Exception e) {}

        try {
            // tgl_exp is added as nullable TEXT with no default to both toko_stok_item and
            // toko_stok_material, so existing rows read back null.
            db.execSQL("alter table toko_stok_item add tgl_exp TEXT ");
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_stok_material add tgl_exp TEXT ");
        }
        catch (Exception e) {}

        try {
            db.execSQL("insert into toko_misc values ('n_alt2', '1')");
        }
        catch (Exception e) {}
    }

    /**
     * Same structure as addStockExpiryColumns: its own AesCipher, one stored statement, guarded
     * ALTERs, and an n_alt3 row written last.
     */
    public void addFixedProfitColumns(SQLiteDatabase db) {
        AesCipher aesCipher = AesCipher.create(
                SecurePrefs.getInstance(context.getApplicationContext()).getFieldP(),
                SecurePrefs.getInstance(context.getApplicationContext()).getFieldS(),
                new byte[16]);

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KX5euaKaF49CZYWyCGTCOSmvNaUtP9IOlBm\n    JgHAObj7Brehnzs+CRU+jhdx6XjtcWCZzRyulX/ozvPMYcsP3GgwVt8zdv8KVIQ1MhTFXQwJuWwc\n    xpTyyhe7ReGUJCTAV/ZDaDIvT8nRPZGHPU5+1E/KdN7X2CAfPQkz+8JqDudxSPY8z1mY34GIrbs4\n    930ni6lNYouJmWzZbT0N3zkPOKgOio5bBZVtdhZRDN8zqmxAfIk5DdjLD8JlcKIWiySSZ65jON0Q\n    RPJecRjZkwtFD76Niy/qGERUMfDdSsYhWQI6pwLH/mBDhsMn8Mo+kJmP9sURFg11TlK4ORapj4uU\n    gS7nzr428nh7mgwFfCdj/kX1MuskhWK2Y2kB0sis6RmWI1Hrs4/zDfzD2jHOuubVidke2xG6H60C\n    mC9g2sH7uIBLxe9NH9P+0flvjkrq4pv4z2Y7ZuRlMaFcFtXk0LSKtzOQToQnogL5DvxAMtmleFw1\n    z0tfX5EA8i2fTNI2m+m6tffQ/W3vH76q6EJhQwwrKUxxzGEB8i75YVvQ48DUU2p0hmZSEx0slqBo\n    MkF+LY50WoIbQ2tjP7fa95YsXUb7s7qs0ABXOwyuusLJHf63oQHHqg=="));
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_item add is_fixed_profit INTEGER DEFAULT 0 ");
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_item add fixed_profit DOUBLE DEFAULT 0 ");
        }
        catch (Exception e) {}

        try {
            // id_pembelian is added to four tables here (toko_biaya_transaksi, toko_utang,
            // toko_stok_item and toko_stok_material), each with default 0 for existing rows.
            db.execSQL("alter table toko_biaya_transaksi add id_pembelian INTEGER DEFAULT 0 ");
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_biaya_transaksi add pengurang INTEGER DEFAULT 0 ");
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_utang add id_pembelian INTEGER DEFAULT 0 ");
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_stok_item add id_pembelian INTEGER DEFAULT 0 ");
        }
        catch (Exception e) {}

        try {
            db.execSQL("alter table toko_stok_material add id_pembelian INTEGER DEFAULT 0 ");
        }
        catch (Exception e) {}

        // Unlike its neighbours, this catch is limited to SQLiteException.
        try {
            db.execSQL("alter table toko_transaksi add opsi INTEGER DEFAULT 0 ");
        }
        catch (SQLiteException e) {
        }

        try {
            db.execSQL("insert into toko_misc values ('n_alt3', '1')");
        }
        catch (Exception e) {}
    }

    private void upgradeV39(SQLiteDatabase db, AesCipher aesCipher) {
        // Two stored statements whose failures are discarded without logging, followed by a
        // guarded column addition.
        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KXjJKl/nS48S8wppuGyYIJMxzhj8B8BiRwn\n    CGgScX49uuGI3IGiRVtj9oj2HszumxItC+NGkEHRzt3bjVdJUVvr5WDc3oj0vTmrxLgqpxVmAVv2\n    j2kHmMqoVjMqe/BmDw4hvDIB/7zyU1LV8mEJVsLO9U8rOYG5EWTMBeIZClzhRfbV0uaxPyZJpxFV\n    +8mJaW/l5DCwClcO0gC2/pIERbV9B33MN6YSdzg79L+A/Cdx2HmXdLnQ7dc4+Q1fOnJ/NyH2IFq1\n    YFvyyZeKbFtZL5seHxlRQtGJh4xLPzhuC3osJw=="));
        }
        catch (Exception e) {
        }

        try {
            db.execSQL(aesCipher.decrypt("xsVff2ZavFzuuMAfDAHo/rokxDpEQUNAhowUT2sK1KUj1y2QEBbmgTzp+X9g46vf17//uPYfH7Xx\n    PyJBqt6ulUv89FExCQ0sR0FC6h5aMwLFVw20EONcrqdEyDGq1WYE0+I1CT/z9QUWboC8CUeWoKgw\n    w+spcln+2FUyDz6wsFNN8PsVpi+kozgw5HRJH6hbmZk1DODMbAAF44jPm7kizi5bqyphwy/c9t1D\n    SXlmLilZ3y/GmGjevYm80pMTGkc+rkbOzYltSIwlEKnVErGglg=="));
        }
        catch (Exception e) {
        }

        // Update non aktif item
        try {
            // Default 0 means every item that existed before this column reads as 0.
            db.execSQL("alter table toko_item add is_not_aktif INTEGER DEFAULT 0 ");
        }
        catch (SQLiteException e) {
        }
    }

    /**
     * Runs res/raw/schema.sql, one statement a line. Each statement is CREATE TABLE IF NOT EXISTS,
     * so tables that already exist are left as they are.
     */
    public void runSchema(SQLiteDatabase db) {
        // Each non-blank line goes to execSQL as one whole statement, so a statement split across
        // lines in schema.sql would fail. The first exception ends the loop, leaving later lines
        // unrun, and is only logged. try-with-resources closes the reader on both paths.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.schema), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) db.execSQL(line);
            }
        }
        catch (Exception e) {
            Log.e("err: ", e.getMessage());
        }
    }

    /**
     * Alias of getWritableDb, with the same requirement that getInstance has run first.
     */
    public static SQLiteDatabase getDatabase() {
        return getWritableDb();
    }

    public static SQLiteDatabase getWritableDb() {
        // Not synchronized. The first call opens the connection through the singleton, and later
        // calls return that same object. If getInstance was never called, instance is null and
        // this line throws NullPointerException.
        if (database == null) {
            database = instance.getWritableDatabase();
        }
        return database;
    }

    public static SQLiteDatabase getWritableDbFor(Context context) {
        // Same caching as getWritableDb, but creates the singleton from the given context when
        // needed, so it works as the very first call.
        if (database == null) {
            database = getInstance(context).getWritableDatabase();
        }
        return database;
    }

    /**
     * Decrypts a file made by backup with the same password and writes the plain bytes over the db
     * file. The remaining input is buffered in memory and decrypted twice, first only to check the
     * password and then to write. A wrong password is therefore reported before the file is opened
     * for writing.
     */
    public void restore(InputStream inputStream, String pass) {

        // The path SQLiteOpenHelper uses for the name db, which must match the name passed to
        // super.
        String dbPath = context.getDatabasePath("db").toString();

        try {
            // Key is the first 16 bytes of the password followed by the SecurePrefs S value, in
            // the platform default charset, zero-padded by Arrays.copyOf when shorter. Example: a
            // 10-byte combined string gives those 10 bytes plus 6 zero bytes; a 25-byte one keeps
            // only bytes 0 to 15. It must match backup's derivation exactly.
            byte[] keyBytes = Arrays.copyOf((pass + SecurePrefs.getInstance(context).getFieldS()).getBytes(), 16);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

            byte[] iv = new byte[16];
            // The first 16 bytes are the IV that backup wrote ahead of the ciphertext. One read
            // call can return fewer bytes than asked, and this check then treats the file as
            // incomplete.
            int bytesRead = inputStream.read(iv);
            if (bytesRead != iv.length) { throw new Exception("Incomplete"); }

            // Mode and padding match backup. PKCS5 padding is what lets a wrong key show up as an
            // error at the end of decryption.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

            byte[] dataBuffer = new byte[1024];
            ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();

            try {
                int nRead;
                // Buffers all remaining ciphertext so it can be decrypted twice, so memory use
                // grows with the backup size. Any read error is replaced by the generic "Error
                // file" message.
                while ((nRead = inputStream.read(dataBuffer)) > 0) {
                    bufferStream.write(dataBuffer, 0, nRead);
                }
            }
            catch (Exception e) {
                throw new Exception("Error file");
            }

            CipherInputStream cipherCheck = new CipherInputStream(
                    new ByteArrayInputStream(bufferStream.toByteArray()),
                    cipher
            );

            // Decrypts into the scratch buffer and discards the output. A wrong key normally
            // breaks the padding check on the last block, which surfaces as an exception here and
            // is replaced by the localized password_db_error message.
            try {
                while (cipherCheck.read(dataBuffer) > 0);
            }
            catch (Exception e) {
                cipherCheck.close();
                inputStream.close();
                throw new Exception(context.getString(R.string.password_db_error));
            }

            // The cipher is reused below. Once a decryption finishes, Cipher returns to the key
            // and IV it was initialised with, so the second pass starts again from the first
            // block.
            cipherCheck.close();

            // Only here is the db file opened for writing, which truncates it. It is overwritten
            // in place, and this method does not close or reopen the cached static connection.
            try (OutputStream finalOutput = new FileOutputStream(dbPath);
                    CipherInputStream finalInput = new CipherInputStream(
                            new ByteArrayInputStream(bufferStream.toByteArray()),
                            cipher
                    )) {

                int nRead;
                while ((nRead = finalInput.read(dataBuffer)) > 0) {
                    finalOutput.write(dataBuffer, 0, nRead);
                }

                finalOutput.flush();
            }
        }
        catch (Exception e) {
            // Hands the original exception to the caller unwrapped, checked or not. A wrong
            // password arrives as an Exception carrying the password_db_error text.
            throw sneakyThrow(e);
        }
        finally {
            // Closes the input on every path. On the wrong-password path it was already closed
            // above, and any error from this second close is ignored.
            try { inputStream.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * Encrypts the current db file into a 16-byte IV followed by AES/CBC ciphertext, written
     * either straight to a file or through a ContentResolver entry under scoped storage. The
     * outcome is reported only by a toast, never returned or thrown. Toast.makeText needs a thread
     * with a Looper, such as the main thread.
     */
    public void backup(String outputPath, String pass) {
        String dbPath = context.getDatabasePath("db").toString();
        try {
            File dbFile = new File(dbPath);
            FileInputStream dbInput = new FileInputStream(dbFile);
            // Same derivation as restore, so a backup opens only with the same password and the
            // same SecurePrefs S value.
            byte[] keyBytes = Arrays.copyOf((pass + SecurePrefs.getInstance(context).getFieldS()).getBytes(), 16);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            // No IV is supplied, so the provider picks a random one, which is why getIV() is
            // written ahead of the data. Size example: a 5000-byte database becomes 16 + 5008
            // bytes, because PKCS5 pads to the next multiple of 16; a 4096-byte one gains a whole
            // extra block, 16 + 4112.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // StorageHelper decides the branch; both branches write the same byte layout.
            if (!StorageHelper.isScopedStorage()) {
                OutputStream output = new FileOutputStream(outputPath);
                // The IV is written to the raw stream before the CipherOutputStream wraps it, so
                // it stays unencrypted for restore to read.
                output.write(cipher.getIV());
                CipherOutputStream cipherOutput = new CipherOutputStream(output, cipher);
                byte[] dataBuffer = new byte[1024];
                int nRead;
                while ((nRead = dbInput.read(dataBuffer)) > 0) {
                    cipherOutput.write(dataBuffer, 0, nRead);
                }
                cipherOutput.flush();
                // Closing the CipherOutputStream completes the encryption and writes the final
                // padded block, which flush alone does not emit.
                cipherOutput.close();
                dbInput.close();
                output.close();
            }
            else {
                try {
                    StorageHelper.prepareOutput(context, outputPath);
                    ContentResolver contentResolver = context.getContentResolver();
                    ContentValues values = StorageHelper.createContentValues(outputPath);
                    // insert returns null when no entry can be created. That case becomes an
                    // exception so the failure toast is shown.
                    Uri uri = contentResolver.insert(StorageHelper.getContentUri(), values);
                    if (uri != null) {
                        OutputStream output = context.getContentResolver().openOutputStream(uri);
                        output.write(cipher.getIV());
                        CipherOutputStream cipherOutput = new CipherOutputStream(output, cipher);
                        byte[] dataBuffer = new byte[1024];
                        int nRead;
                        while ((nRead = dbInput.read(dataBuffer)) > 0) {
                            cipherOutput.write(dataBuffer, 0, nRead);
                        }
                        cipherOutput.flush();
                        cipherOutput.close();
                        dbInput.close();
                        output.close();
                        StorageHelper.afterSave(context);
                    }
                    else {
                        throw new Exception("Unable to open output");
                    }
                }
                catch (Exception e) {
                    // Releases the database input and rethrows, so the outer catch shows the
                    // failure toast.
                    e.printStackTrace();
                    dbInput.close();
                    throw e;
                }
            }
            // Reached only when every write above completed without an exception.
            Toast.makeText(context, context.getString(R.string.backup_completed), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            Toast.makeText(context, "Unable to backup database. Retry", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // upgrade v46
    public void upgradeV46(SQLiteDatabase db, AesCipher aesCipher) {
        // Existing rows get 0 for service_charge, num_queue, internal_stat and biaya_lain, 1 for
        // both use_poin columns, and null for barcode and internal_note. Each ALTER is guarded, so
        // a rerun only raises ignored errors.
        try {
            db.execSQL("alter table toko_transaksi add service_charge DOUBLE DEFAULT 0 ");
        } catch (SQLiteException ignored) {}
        try {
            db.execSQL("alter table toko_transaksi add num_queue INT DEFAULT 0 ");
        } catch (SQLiteException ignored) {}
        try {
            db.execSQL("alter table toko_pelanggan add use_poin INTEGER DEFAULT 1 ");
        } catch (Exception ignored) {}
        try {
            db.execSQL("alter table toko_pelanggan add barcode TEXT ");
        } catch (Exception ignored) {}
        try {
            db.execSQL("alter table toko_item add use_poin INTEGER DEFAULT 1 ");
        } catch (Exception ignored) {}
        try {
            db.execSQL("alter table toko_transaksi_detail add internal_note TEXT ");
        } catch (Exception ignored) {}
        try {
            db.execSQL("alter table toko_transaksi_detail add internal_stat INTEGER DEFAULT 0");
        } catch (Exception ignored) {}
        try {
            db.execSQL("alter table toko_pembelian add biaya_lain DOUBLE DEFAULT 0");
        } catch (Exception ignored) {}
        // Stamps 46 here too, so calling this method on its own also leaves the file marked at
        // that version.
        db.setVersion(46);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at run time, so the Throwable is thrown as it is. At
        // the call site Java infers T as RuntimeException, so no throws clause is needed, and
        // writing throw sneakyThrow(e) marks that control does not continue past the call.
        throw (T) thrown;
    }
}
