/*
 * Keeps the app's small persistent state in one private SharedPreferences file behind a single
 * instance bound to the application context. Reads pass a default, so a key never written comes
 * back as "", 0, false or a named default such as "58" for the paper width. Writes go through
 * helpers that stage on the one shared Editor and commit at once, so each change is on disk before
 * the setter returns. Related values share a key prefix (cart_, trx_f_, last_), which lets a
 * single call clear a whole group. Feature gates combine purchase flags with hourly reward marks,
 * and the label and icon helpers fall back to app resources when nothing is stored.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.galdanix.griyopos.R;
import com.galdanix.griyopos.model.Product;
import com.galdanix.griyopos.model.StoreProfile;
import com.galdanix.griyopos.model.User;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.dao.StoreTable;
import app.util.AesCipher;

/**
 * App state kept in plain SharedPreferences: the logged-in user, cart values, list filters, session
 * flags, printer settings, check times, purchase state and reward unlocks. Every setter commits
 * synchronously. Flags are strings ("1" on, "" off) unless the getter returns a boolean.
 */
public class AppPreferences {
    private static final String NAME = "app_preferences";
    /**
     * Shared by every caller. getInstance replaces it when it is asked for a different application
     * context.
     */
    private static AppPreferences INSTANCE;
    private final Context context;
    /**
     * Not final, because reloadPreferences swaps in a fresh handle and a fresh editor.
     */
    private SharedPreferences prefs;
    /**
     * One editor serves all writes. The helpers stage one or more keys and then commit, so changes
     * staged together are stored together.
     */
    private SharedPreferences.Editor editor;
    /**
     * Maps cipher input text to its decrypted text for this instance only. It is never written to
     * disk and is lost when the instance is replaced.
     */
    private final Map<String, String> cache = new HashMap<>();

    private AppPreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * One instance per application context; a new application (as in a new test) gets a new one.
     */
    public static synchronized AppPreferences getInstance(Context context) {
        // The application context is used so the singleton does not hold on to an Activity. The
        // caller's own context is the fallback when none is given.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compares references, so only a different context object leads to a new instance.
        if (INSTANCE == null || INSTANCE.context != app) {
            INSTANCE = new AppPreferences(app);
        }
        return INSTANCE;
    }

    /**
     * Integer division drops the milliseconds: 12_345_678 ms becomes 12_345 s. Every check time
     * below is stored in these whole seconds.
     */
    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    private String get(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * commit is synchronous and blocks the calling thread until the write finishes.
     */
    private void put(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    private void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    private void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Removing a key that is not there is harmless, so callers can clear groups that are only
     * partly set.
     */
    private void remove(String... keys) {
        for (String key : keys) editor.remove(key);
        editor.commit();
    }

    private void removePrefix(String prefix) {
        // Loops over a copy of the key names and leaves the map from getAll alone. Only keys
        // starting with the prefix are staged for removal. For example, with prefix "cart_", the
        // keys cart_total and cart_note go, while last_delivery stays.
        for (String key : new ArrayList<>(prefs.getAll().keySet())) {
            if (key.startsWith(prefix)) editor.remove(key);
        }
        editor.commit();
    }

    // ---- key/value mirror of the settings table (SettingDao) and plain keys ----

    public void putValue(String key, String value) {
        // Shares its key space with the plain keys used in this class. putValue("lang", "id")
        // changes what getLang returns.
        put(key, value);
    }

    /**
     * Returns "xxx" for a key never written, which SettingDao reads as "take the database value".
     */
    public String getStringOrDefault(String key) {
        return get(key, "xxx");
    }

    public String getString(String key) {
        return get(key, "");
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    public void resetKey(String key) {
        remove(key);
    }

    public void clearSearch() {
        // The two search keys are bare names with no prefix, so any other writer of "on" or
        // "keyword" clears with them.
        remove("on", "keyword");
    }

    // ---- purchase state and gates ----

    public boolean isPremium() {
        return prefs.getBoolean("premium", false);
    }

    public void setPremium(boolean premium) {
        putBoolean("premium", premium);
    }

    public void markPurchased() {
        putBoolean("premium", true);
    }

    public void setPremiumChecked(boolean checked) {
        putBoolean("premium_checked", checked);
    }

    /**
     * Mirrors the purchase held in SecurePrefs for this run (true only after the store reported a
     * purchase, false otherwise).
     */
    public void setJn2(boolean value) {
        putBoolean("jn2", value);
    }

    /**
     * Full access: a purchase recorded by the app's billing code. A fresh install has none.
     */
    public boolean canAccessAll() {
        return isPremium() || prefs.getBoolean("jn2", false);
    }

    /**
     * Writes the current date and hour under the key; set by the rewarded-ad callback.
     */
    public void markDateHour(String key) {
        put(key, dateHour());
    }

    private static String dateHour() {
        // Formats with the device's default time zone. Locale.US keeps the digits ASCII whatever
        // the user's language, so marks stay comparable.
        return new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date());
    }

    /**
     * A reward unlock holds while its mark is the current date and hour.
     */
    private boolean isRewarded(String key) {
        // Only an exact match counts, so a mark written at 14:59 stops matching at 15:00. An
        // unlock therefore lasts until the end of its clock hour, not a full hour. A key never set
        // reads "" and never matches.
        return get(key, "").equals(dateHour());
    }

    public boolean canAccessAd() {
        return canAccessAll() || isRewarded("n_ad");
    }

    public boolean canAccessSalesStat() {
        return canAccessAll() || isRewarded("f_sales_stat");
    }

    public boolean canAccessBackup() {
        return canAccessAll() || isRewarded("f_bak_res");
    }

    public boolean canAccessLapBos() {
        return canAccessAll() || isRewarded("f_lap_bos");
    }

    public boolean canAccessImport() {
        return canAccessAll() || isRewarded("f_imp_prd");
    }

    public boolean canAccessTgl() {
        return canAccessAll() || isRewarded("f_gnt_tgl");
    }

    public void setRewardLd(boolean value) {
        putBoolean("reward_ld", value);
    }

    public void setRewardLdg(boolean value) {
        putBoolean("reward_ldg", value);
    }

    public boolean isLocalGepaEnabled() {
        return prefs.getBoolean("local_gepa", false);
    }

    public void setLocalGepa(boolean value) {
        putBoolean("local_gepa", value);
    }

    public String getPrcId() {
        return get("prc_id", "");
    }

    public void setPrcId(String value) {
        put("prc_id", value);
    }

    public String getPrcSix() {
        return get("prc_six", "");
    }

    public void setPrcSix(String value) {
        put("prc_six", value);
    }

    public long getPrcTim() {
        return prefs.getLong("prc_tim", 0L);
    }

    public void setPrcTim(long value) {
        putLong("prc_tim", value);
    }

    public String getPrcTkn() {
        return get("prc_tkn", "");
    }

    public void setPrcTkn(String value) {
        put("prc_tkn", value);
    }

    public String getStoreId() {
        // This class has no setter of its own for these keys; only the generic putValue or
        // setString can write them.
        return get("store_id", "");
    }

    public String getUserToken() {
        return get("user_token", "");
    }

    public String getSecureKey() {
        return get("secure_key", "");
    }

    public String getAndroidId() {
        // Read from the system settings each time, not stored in this file.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // ---- values the cipher gives back (text it did not make comes back as "") ----

    public String decrypt(AesCipher cipher, String value) {
        return cipher.decrypt(value);
    }

    public String decryptString(AesCipher cipher, String value) {
        return cipher.decrypt(value);
    }

    public String getCachedValue(AesCipher cipher, String value) {
        // The cache is keyed only by the input text, not by the cipher. After changing ciphers,
        // refreshCachedData or clearCachedData must run, or old results come back.
        String out = cache.get(value);
        if (out == null) {
            // Whatever the cipher returns is cached, "" for unreadable input included, so a failed
            // value is not decrypted again until the cache is cleared.
            out = cipher.decrypt(value);
            cache.put(value, out);
        }
        return out;
    }

    public void refreshCachedData() {
        cache.clear();
    }

    public void clearCachedData() {
        cache.clear();
    }

    // ---- one-time and start-up flags ----

    public boolean isJn1Enabled() {
        return prefs.getBoolean("jn1", false);
    }

    public void enableJn1() {
        putBoolean("jn1", true);
    }

    /**
     * "1" shows the clean-data entry in the settings; set when the store is first created.
     */
    public String getTrialSetting() {
        return get("trl", "");
    }

    public void enableTrl() {
        put("trl", "1");
    }

    public void disableCleanData() {
        put("trl", "");
    }

    public String getStatusInstal() {
        return get("status_instal", "");
    }

    public void setStatusInstal(String value) {
        put("status_instal", value);
    }

    public String getInitLang() {
        return get("init_lang", "");
    }

    public void setInitLang(String value) {
        put("init_lang", value);
    }

    public String getLang() {
        return get("lang", "en");
    }

    public void setLangValue(String value) {
        put("lang", value);
    }

    public int getLastVersion() {
        return prefs.getInt("last_version", 0);
    }

    public void setLastVersion(int value) {
        editor.putInt("last_version", value);
        editor.commit();
    }

    public String getResetAll() {
        return get("reset_all", "");
    }

    public String getResetTemp() {
        return get("reset_temp", "");
    }

    public String getStartScreen() {
        return get("start_screen", "");
    }

    public boolean isServerConfigured() {
        return prefs.getBoolean("server_configured", false);
    }

    public void setServerConfigured(boolean value) {
        putBoolean("server_configured", value);
    }

    public boolean isPrinterSupported() {
        return prefs.getBoolean("printer_supported", false);
    }

    public int getDsIndex() {
        return prefs.getInt("ds_index", 0);
    }

    public void setDsIndex(int value) {
        editor.putInt("ds_index", value);
        editor.commit();
    }

    public String getArrDs() {
        return get("arr_ds", "");
    }

    public void markArrDs() {
        put("arr_ds", "1");
    }

    public void clearArrDs() {
        put("arr_ds", "");
    }

    public void markRecapRebuilt() {
        putLong("last_recap_rebuilt", nowSeconds());
    }

    // ---- check times (seconds) ----

    public long getLastGpCheck() {
        return prefs.getLong("last_gp_check", 0L);
    }

    public void updateGpCheck() {
        putLong("last_gp_check", nowSeconds());
    }

    public long getLastSrCheck() {
        return prefs.getLong("last_sr_check", 0L);
    }

    public void updateSrCheck() {
        putLong("last_sr_check", nowSeconds());
    }

    public long getLastPurCheck() {
        return prefs.getLong("last_pur_check", 0L);
    }

    public void updatePurCheck() {
        putLong("last_pur_check", nowSeconds());
    }

    public long getLastServerCheck() {
        return prefs.getLong("last_server_check", 0L);
    }

    public void updateServerCheck() {
        putLong("last_server_check", nowSeconds());
    }

    public long getLastTrukCheck() {
        return prefs.getLong("last_truk_check", 0L);
    }

    public void updateTrukCheck() {
        putLong("last_truk_check", nowSeconds());
    }

    public long getLastPrtCheck() {
        return prefs.getLong("last_prt_check", 0L);
    }

    public void updatePrt() {
        putLong("last_prt_check", nowSeconds());
    }

    public void resetPrtCheck() {
        putLong("last_prt_check", 0L);
    }

    public long getLastBackupCheck() {
        return prefs.getLong("last_backup_check", 0L);
    }

    public void updateBackupCheck() {
        putLong("last_backup_check", nowSeconds());
    }

    public boolean isBackupNeeded() {
        return prefs.getBoolean("need_backup", false);
    }

    public void setNeedBackup(boolean value) {
        putBoolean("need_backup", value);
    }

    public long getLastInterstitial() {
        return prefs.getLong("last_interstitial", 0L);
    }

    public void updateShowInt() {
        putLong("last_interstitial", nowSeconds());
    }

    public long getLastLoadAd() {
        return prefs.getLong("last_load_ad", 0L);
    }

    public void updateLoadAd() {
        putLong("last_load_ad", nowSeconds());
    }

    public void updateLoadBan() {
        putLong("last_load_ban", nowSeconds());
    }

    public void markAdShown() {
        putLong("last_ad_shown", nowSeconds());
    }

    public long getLfKey() {
        return prefs.getLong("lf_key", 0L);
    }

    public void setLfKey(long value) {
        putLong("lf_key", value);
    }

    public long getLfLogin() {
        return prefs.getLong("lf_login", 0L);
    }

    public void setLfLogin(long value) {
        putLong("lf_login", value);
    }

    // ---- maintenance run from the settings screen ----

    public void reloadPreferences() {
        // Drops the old editor along with anything staged on it and not committed. The helpers
        // always commit, so normally nothing is lost.
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void syncPreferences() {
        // Writes whatever is staged on the shared editor. Usually that is nothing, since each
        // setter has already committed.
        editor.commit();
    }

    /**
     * Writes the printer defaults for keys never set; stored values stay.
     */
    public void applyDefaults() {
        // contains is true even for a stored "", so an empty value is kept here and left for
        // restoreDefaults.
        if (!prefs.contains("printer_paper")) editor.putString("printer_paper", "58");
        if (!prefs.contains("print_lang")) editor.putString("print_lang", "LT");
        if (!prefs.contains("prt2_long_margin")) editor.putString("prt2_long_margin", "2");
        editor.commit();
    }

    /**
     * Puts the defaults back for printer keys holding a value the printer code does not know.
     */
    public void restoreDefaults() {
        // A missing key reads as "58" and passes the check, so only a stored value other than "58"
        // or "80" is replaced. For example, "100" becomes "58".
        if (!getPrinterPaper().equals("58") && !getPrinterPaper().equals("80")) editor.putString("printer_paper", "58");
        // A missing key reads as "LT", so only an explicitly stored "" is replaced.
        if (getPrintLang().equals("")) editor.putString("print_lang", "LT");
        editor.commit();
    }

    /**
     * Sets every check time back to 0, so each check runs on its next chance.
     */
    public void resetCounters() {
        // Removing a key makes its getter return 0, the same as setting it to 0. Every last_ key
        // goes, including last_recap_rebuilt, last_load_ban and last_ad_shown.
        for (String key : new ArrayList<>(prefs.getAll().keySet())) {
            // last_version and last_delivery share the prefix but are not check times, so they are
            // kept.
            if (key.startsWith("last_") && !key.equals("last_version") && !key.equals("last_delivery")) editor.remove(key);
        }
        editor.commit();
    }

    public void resetFlags() {
        // Clears the pending drawer-open and print-after-payment requests and the arr_ds mark in
        // one commit.
        remove("need_open_drawer", "need_prt_after_bayar", "arr_ds");
    }

    // ---- logged-in user ----

    public void saveUser(User user) {
        // Stored as Gson JSON of the whole User object, so a change to its fields changes what
        // loadUser can read back.
        put("user", new Gson().toJson(user));
    }

    /**
     * Never null: with nobody saved it returns an empty User.
     */
    public User loadUser() {
        // With no "user" key the JSON is "", and Gson gives null for empty input. The null check
        // turns that into an empty User.
        User user = new Gson().fromJson(get("user", ""), User.class);
        return user == null ? new User() : user;
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("logged_in", false);
    }

    public void setLoggedIn() {
        putBoolean("logged_in", true);
    }

    public void clearUser() {
        remove("user", "logged_in");
    }

    public StoreProfile getStoreInfo() {
        // Reads the database through a new StoreTable on every call; nothing here comes from the
        // preferences file.
        return new StoreTable(context).getFirst();
    }

    // ---- screen and session state ----

    public String getFragmentAction() {
        return get("fragment_action", "");
    }

    public void setFragmentAction(String value) {
        put("fragment_action", value);
    }

    public void clearFragmentAction() {
        remove("fragment_action");
    }

    public String getSessionAfterBayar() {
        return get("session_after_bayar", "");
    }

    public void setSessionAfterBayar() {
        put("session_after_bayar", "1");
    }

    public void clearSessionAfterBayar() {
        remove("session_after_bayar");
    }

    public String getSessionToHome() {
        return get("session_to_home", "");
    }

    public void setSessionToHome() {
        put("session_to_home", "1");
    }

    public void clearSessionToHome() {
        remove("session_to_home");
    }

    public String getSessionToVid() {
        return get("session_to_vid", "");
    }

    public void setSessionToVid() {
        put("session_to_vid", "1");
    }

    public void clearSessionToVid() {
        remove("session_to_vid");
    }

    public String getSessionToVidIdTrx() {
        return get("session_to_vid_id_trx", "");
    }

    public void setSessionToVidIdTrx(String value) {
        put("session_to_vid_id_trx", value);
    }

    public void clearSessionToVidIdTrx() {
        remove("session_to_vid_id_trx");
    }

    public void clearSession() {
        // Removes the same four keys as the four single clear methods above, in one commit.
        remove("session_after_bayar", "session_to_home", "session_to_vid", "session_to_vid_id_trx");
    }

    public String getTrxUserProgress() {
        return get("trx_user_progress", "");
    }

    public void setTrxUserProgress(String value) {
        put("trx_user_progress", value);
    }

    public String getSortTrxPlgn() {
        return get("sort_trx_plgn", "");
    }

    public void setSortTrxPlgn(String value) {
        put("sort_trx_plgn", value);
    }

    // ---- cart ----

    public String getCartValue(String key) {
        // The caller's key gets a "cart_" prefix, so setCartValue("total", …) stores "cart_total".
        // This prefix is what lets clearCart find every cart value.
        return get("cart_" + key, "");
    }

    public void setCartValue(String key, String value) {
        put("cart_" + key, value);
    }

    public void clearCart() {
        // Removes every key starting with "cart_", including ones written by other code under that
        // prefix.
        removePrefix("cart_");
    }

    /**
     * Kept apart from the cart keys, so clearCart leaves the last delivery amount.
     */
    public String getCartLastDelivery() {
        return get("last_delivery", "");
    }

    public void setCartLastDelivery(String value) {
        put("last_delivery", value);
    }

    // ---- list filters ("" when not set) ----

    public String getTrxFilter(String key) {
        // Each list filter lives under its own prefix. The clear method of one list removes that
        // list's keys only, so clearing the transaction filter leaves item_f_ keys in place.
        return get("trx_f_" + key, "");
    }

    public void setTrxFilter(String key, String value) {
        put("trx_f_" + key, value);
    }

    public void clearTrxFilter() {
        removePrefix("trx_f_");
    }

    public String getItemFilter(String key) {
        return get("item_f_" + key, "");
    }

    public void setItemFilter(String key, String value) {
        put("item_f_" + key, value);
    }

    public void clearItemFilter() {
        removePrefix("item_f_");
    }

    public String getStockFilter(String key) {
        return get("stock_f_" + key, "");
    }

    public void setStockFilter(String key, String value) {
        put("stock_f_" + key, value);
    }

    public void clearStockFilter() {
        removePrefix("stock_f_");
    }

    public String getMaterialFilter(String key) {
        return get("material_f_" + key, "");
    }

    public void setMaterialFilter(String key, String value) {
        put("material_f_" + key, value);
    }

    public void clearMaterialFilter() {
        removePrefix("material_f_");
    }

    public String getCustomerFilter(String key) {
        return get("customer_f_" + key, "");
    }

    public void setCustomerFilter(String key, String value) {
        put("customer_f_" + key, value);
    }

    public void clearCustomerFilter() {
        removePrefix("customer_f_");
    }

    public String getSupplierFilter(String key) {
        return get("supplier_f_" + key, "");
    }

    public void setSupplierFilter(String key, String value) {
        put("supplier_f_" + key, value);
    }

    public void clearSupplierFilter() {
        removePrefix("supplier_f_");
    }

    public String getBeliFilter(String key) {
        return get("beli_f_" + key, "");
    }

    public void setBeliFilter(String key, String value) {
        put("beli_f_" + key, value);
    }

    public void clearBeliFilter() {
        removePrefix("beli_f_");
    }

    public String getCatalogFilter(String key) {
        return get("catalog_f_" + key, "");
    }

    public void setCatalogFilter(String key, String value) {
        put("catalog_f_" + key, value);
    }

    public void clearCatalogFilter() {
        removePrefix("catalog_f_");
    }

    public String getExpenseFilter(String key) {
        return get("expense_f_" + key, "");
    }

    public void setExpenseFilter(String key, String value) {
        put("expense_f_" + key, value);
    }

    public void clearExpenseFilter() {
        removePrefix("expense_f_");
    }

    public String getPiutFilter(String key) {
        return get("piut_f_" + key, "");
    }

    public void setPiutFilter(String key, String value) {
        put("piut_f_" + key, value);
    }

    public void clearPiutFilter() {
        removePrefix("piut_f_");
    }

    /**
     * Report period: keys "button" (period key), "start_date" and "end_date", stored as plain keys.
     * Until a period is chosen, the reports show this month.
     */
    public String getPeriodeStat(String key) {
        // The keys are bare, so they share the file's namespace with putValue. A plain key named
        // "button" would be the same entry.
        return get(key, key.equals("button") ? "bulan_ini" : "");
    }

    public void setPeriodeStat(String key, String value) {
        put(key, value);
    }

    public void clearPeriodeStat() {
        // Removing all three at once lets getPeriodeStat fall back to "bulan_ini" with no stale
        // start or end date left over.
        remove("button", "start_date", "end_date");
    }

    // ---- barcode and camera ----

    public String getBrcdStr() {
        return get("brcd_str", "");
    }

    public void setBrcdStr(String value) {
        put("brcd_str", value);
    }

    public String getExtBarcode() {
        return get("ext_barcode", "");
    }

    public void enableExtBarcode() {
        put("ext_barcode", "1");
    }

    public void clearExtBarcode() {
        // Stores "" instead of removing the key. Either way the getter reads "".
        put("ext_barcode", "");
    }

    public boolean isTrchOn() {
        return prefs.getBoolean("trch", false);
    }

    public void toggleTrch() {
        // Reads and writes in two steps, so two toggles running at the same time can both store
        // the same value.
        putBoolean("trch", !isTrchOn());
    }

    // ---- printer ----

    /**
     * "58" or "80" (mm); 58 mm paper until the user picks another.
     */
    public String getPrinterPaper() {
        return get("printer_paper", "58");
    }

    public void setPrinterPaper(String value) {
        put("printer_paper", value);
    }

    public String getPrintLang() {
        return get("print_lang", "LT");
    }

    public void setPrintLang(String value) {
        put("print_lang", value);
    }

    public String getPrintCharset() {
        return get("print_charset", "UTF-8");
    }

    public void setPrintCharset(String value) {
        put("print_charset", value);
    }

    public String getPrintCommand() {
        return get("print_command", "");
    }

    public void setPrintCommand(String value) {
        put("print_command", value);
    }

    public String getPrintDirect() {
        return get("print_direct", "");
    }

    public void setPrintDirect(String value) {
        put("print_direct", value);
    }

    public String getPrintTwice() {
        return get("print_twice", "");
    }

    public void setPrintTwice(String value) {
        put("print_twice", value);
    }

    public boolean isPrintRtl() {
        // Only exactly "1" counts as on. "true", "yes" or a missing key all read as off; the same
        // holds for the other string flags below.
        return get("print_rtl", "").equals("1");
    }

    public void setPrintRtl(String value) {
        put("print_rtl", value);
    }

    public boolean isPrt2Long() {
        return get("prt2_long", "").equals("1");
    }

    public void setPrt2Long(String value) {
        put("prt2_long", value);
    }

    public String getPrt2LongMargin() {
        return get("prt2_long_margin", "2");
    }

    public void setPrt2LongMargin(String value) {
        put("prt2_long_margin", value);
    }

    public boolean isImageModeOn() {
        return get("bt_image_mode", "").equals("1");
    }

    public void setBtImageMode(String value) {
        put("bt_image_mode", value);
    }

    public boolean isCashDrawerOn() {
        return get("cash_drawer", "").equals("1");
    }

    public void setCashDrawer(String value) {
        put("cash_drawer", value);
    }

    public String getNeedOpenDrawer() {
        return get("need_open_drawer", "");
    }

    public void setNeedOpenDrawer() {
        put("need_open_drawer", "1");
    }

    public void clearNeedOpenDrawer() {
        remove("need_open_drawer");
    }

    public String getNeedPrtAfterBayar() {
        return get("need_prt_after_bayar", "");
    }

    public void setNeedPrtAfterBayar() {
        put("need_prt_after_bayar", "1");
    }

    /**
     * Called once a receipt went out, so the pending after-payment print does not repeat.
     */
    public void resetPrt() {
        remove("need_prt_after_bayar");
    }

    /**
     * Field "name" or "address" of the selected printer.
     */
    public String getPrintField(String field) {
        // Prepends "print_", so getPrintField("name") reads print_name. Any other field name reads
        // a print_ key such as print_lang.
        return get("print_" + field, "");
    }

    public void setPrintNameAddress(String name, String address) {
        // Both values are staged and then committed once, so name and address are stored together.
        editor.putString("print_name", name);
        editor.putString("print_address", address);
        editor.commit();
    }

    // ---- words the user renamed (VCstmWrd) ----

    public void setWords(Product words) {
        // Seven Product fields are stored under the word_ keys that getStatusLabel and
        // getTextLabel read. For example, getIdProduct lands under word_antri, the label for
        // status "1".
        editor.putString("word_antri", words.getIdProduct());
        editor.putString("word_proses", words.getIdCategory());
        editor.putString("word_selesai", words.getIdBrand());
        editor.putString("word_diambil", words.getBarcode());
        editor.putString("word_opsi1", words.getCost());
        editor.putString("word_opsi2", words.getProfit());
        editor.putString("word_printed", words.getDiscount());
        editor.commit();
    }

    private String word(String key, int defaultText) {
        String value = get("word_" + key, "");
        // An empty stored word, as well as a missing one, falls back to the string resource.
        return value.isEmpty() ? context.getString(defaultText) : value;
    }

    /**
     * Label of option field "opsi1"/"opsi2" or of the "printed" receipt line.
     */
    public String getTextLabel(String key) {
        switch (key) {
            case "opsi1":
                return word(key, R.string.opsi1);
            case "opsi2":
                return word(key, R.string.opsi2);
            default:
                // For keys without a resource default, such as "printed", the key itself is
                // returned until a word is stored.
                String value = get("word_" + key, "");
                return value.isEmpty() ? key : value;
        }
    }

    /**
     * Label of job status "1" queued, "2" in process, "3" done, "4" picked up; "" for others.
     */
    public String getStatusLabel(String status) {
        switch (status) {
            case "1":
                return word("antri", R.string.antri);
            case "2":
                return word("proses", R.string.proses);
            case "3":
                return word("selesai", R.string.selesai);
            case "4":
                return word("diambil", R.string.diambil);
            default:
                return "";
        }
    }

    /**
     * Indexed by the stored group icon number, 0 to 9. Changing the order changes the icon of
     * every saved group.
     */
    private static final int[] GROUP_ICONS = {
            R.drawable.ic_dresser_outline, R.drawable.lamp_black, R.drawable.weight_black,
            R.drawable.ic_grain, R.drawable.barley, R.drawable.gift_outline, R.drawable.cards_club,
            R.drawable.storefront, R.drawable.ic_cash_multiple, R.drawable.dump_truck_black
    };

    /**
     * Drawable for a group's icon number; numbers outside the set give the first icon.
     */
    public int getIconId(int position) {
        // Out-of-range numbers such as -1 or 10 give GROUP_ICONS[0], so the lookup never throws.
        return position >= 0 && position < GROUP_ICONS.length ? GROUP_ICONS[position] : GROUP_ICONS[0];
    }
}
