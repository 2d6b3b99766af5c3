/*
 * Keeps app settings, server details and a set of tokens in an EncryptedSharedPreferences file,
 * with one typed setter or getter per fixed key. The constructor opens the store, keeps one shared
 * editor, and builds an AesCipher from the stored p and s entries. setSecureValue and
 * getSecureValue use that cipher to derive one key name. Every setter writes through the shared
 * editor and commits synchronously before returning. Ad id getters depend on the active flag, and
 * several lookups map an index or a key string onto the same group of token keys.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AesCipher;
import app.util.NumberUtils;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

public class SecurePrefs {
    private Context context;
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private AesCipher cipher;
    private static SecurePrefs INSTANCE;

    /**
     * If opening the store or building the cipher throws, the exception is swallowed and any field
     * not yet assigned stays null.
     */
    public SecurePrefs(Context context){
        this.context = context;
        try {
            prefs = EncryptedSharedPreferences.create(
                    "encrypted_preferences",
                    MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

            editor = prefs.edit();
            // The cipher is built from the p and s entries as they stand at construction; later
            // calls to setFieldP or setFieldS do not rebuild it on this instance.
            cipher = AesCipher.create(getFieldP(), getFieldS(), new byte[16]);
        }catch (Exception e){

        }
    }

    /**
     * Returns the static INSTANCE when one is set, otherwise a newly constructed SecurePrefs that
     * opens the store again; this method does not keep the new object.
     */
    public static SecurePrefs getInstance(Context context){
        if(INSTANCE != null){
            return INSTANCE;
        }else{
            return new SecurePrefs(context);
        }
    }

    public void setBannerAdId(String value){
        editor.putString("ad_bnr", value);
        editor.commit();
    }

    public void setInterstitialAdId(String value){
        editor.putString("ad_inter", value);
        editor.commit();
    }

    public void setVideoAdId(String value){
        editor.putString("ad_vid", value);
        editor.commit();
    }

    /**
     * getAuxValue reads this key back and falls back to "0" when nothing has been written.
     */
    public void setAuxValue(String value){
        editor.putString("kr4k3n", value);
        editor.commit();
    }

    /**
     * Writes under a caller-chosen key; getValue and the default branch of getTokenByKey read such
     * keys back.
     */
    public void putValue(String key,String value){
        editor.putString(key, value);
        editor.commit();
    }

    public void setGepaStatus(String value){
        editor.putString("is_gepa", value);
        editor.commit();
    }

    public void setTokoName(String value){
        editor.putString("d_toko", value);
        editor.commit();
    }

    /**
     * isEnabled compares this value with "1", and an unset flag also reads as "1", so isEnabled is
     * true until some other string is stored here.
     */
    public void setActiveFlag(String value){
        editor.putString("IilLkaN", value);
        editor.commit();
    }

    public void setServerCode(String code){
        editor.putString("kode", code);
        editor.commit();
    }

    public void setSecureValue(String value){
        // The key name comes from decrypting a fixed string with the constructor's cipher, so it
        // depends on the p and s values present when this instance was built.
        editor.putString(cipher.decrypt("UQI7zO4CvgqgCDXMsINe3Q=="), value);
        editor.commit();
    }

    /**
     * Stores a boolean rather than the string: only the exact value "1" gives true, while "0",
     * "true" or any other string gives false.
     */
    public void setPremium(String value){
        // False is written first and replaced only for "1", so the single commit always holds a
        // definite value.
        editor.putBoolean("m_prt", false);
        if(value.equals("1")){
            editor.putBoolean("m_prt", true);
        }
        editor.commit();
    }

    public void setFieldO(String o){
        editor.putString("o", o);
        editor.commit();
    }

    public void setFieldP(String p){
        editor.putString("p", p);
        editor.commit();
    }

    public void setTokenEnem(String value){
        editor.putString("tk_enem", value);
        editor.commit();
    }

    public void setTokenPitu(String value){
        editor.putString("tk_pitu", value);
        editor.commit();
    }

    public void setTokenWolu(String value){
        editor.putString("tk_wolu", value);
        editor.commit();
    }

    public void setTokenSiji(String value){
        editor.putString("tk_siji", value);
        editor.commit();
    }

    public void setTokenLima(String value){
        editor.putString("tk_limo", value);
        editor.commit();
    }

    public void setTokenPapat(String value){
        editor.putString("tk_papat", value);
        editor.commit();
    }

    /**
     * Unlike the other token setters this stores a long; getTokenTelu and getTokenTimeByIndex(3)
     * read it as a long.
     */
    public void setTokenTelu(long seconds){
        editor.putLong("tk_telu", seconds);
        editor.commit();
    }

    public void setTokenLoro(String value){
        editor.putString("tk_loro", value);
        editor.commit();
    }

    public void setFieldQ(String q){
        editor.putString("q", q);
        editor.commit();
    }

    public void setFieldR(String r){
        editor.putString("r", r);
        editor.commit();
    }

    public void setFieldS(String s){
        editor.putString("s", s);
        editor.commit();
    }

    /**
     * Id and url go into one commit, so both are written together.
     */
    public void setServer(String id, String url){
        editor.putString("id_server", id);
        editor.putString("url_server", url);
        editor.commit();
    }

    public void setFieldT(String t){
        editor.putString("t", t);
        editor.commit();
    }

    public void setRegCode(String value){
        editor.putString("kode_reg", value);
        editor.commit();
    }

    /**
     * When isEnabled is false, a fixed id string is returned without reading ad_bnr; when it is
     * true and nothing is stored, the result is empty.
     */
    public String getBannerAdId(){
        if(!isEnabled()){
            return "ca-app-pub-0000000000000000~0000000000";
        }
        return prefs.getString("ad_bnr", "");
    }

    public String getInterstitialAdId(){
        if(!isEnabled()){
            return "ca-app-pub-0000000000000000~0000000000";
        }
        return prefs.getString("ad_inter", "");
    }

    public String getVideoAdId(){
        if(!isEnabled()){
            return "ca-app-pub-0000000000000000~0000000000";
        }
        return prefs.getString("ad_vid", "");
    }

    public String getAuxValue(){
        return prefs.getString("kr4k3n", "0");
    }

    public String getValue(String key){
        return prefs.getString(key, "");
    }

    /**
     * The id is re-read after any clearing, so the returned value matches storage: "12" or "abc"
     * come back empty, while "10" and "-3" are kept because only values above 10 are cleared.
     */
    public String getServerId(){
        String id = prefs.getString("id_server", "");
        if(!NumberUtils.isEmpty(id)){
            // Server ids above 10 or non-numeric ids are reset
            try{
                int x = Integer.parseInt(id);
                if(x > 10){
                    editor.putString("id_server", "");
                    editor.commit();
                }
            }catch (Exception e){
                editor.putString("id_server", "");
                editor.commit();
            }
            id = prefs.getString("id_server", "");
        }
        return id;
    }

    public String getTokoName(){
        return prefs.getString("d_toko", "");
    }

    public String getActiveFlag(){
        return prefs.getString("IilLkaN", "1");
    }

    /**
     * Reads the same kode key as getServerCode.
     */
    public String getCode(){
        return prefs.getString("kode", "");
    }

    public String getSecureValue(){
        // The decrypted key name serves as both key and default, so an unset entry returns the key
        // name itself.
        return prefs.getString(cipher.decrypt("UQI7zO4CvgqgCDXMsINe3Q=="), cipher.decrypt("UQI7zO4CvgqgCDXMsINe3Q=="));
    }

    public String getFieldP(){
        return prefs.getString("p", "");
    }

    public String getTokenEnem(){
        return prefs.getString("tk_enem", "");
    }

    public String getTokenWolu(){
        return prefs.getString("tk_wolu", "");
    }

    public String getTokenSiji(){
        return prefs.getString("tk_siji", "");
    }

    public String getTokenPapat(){
        return prefs.getString("tk_papat", "");
    }

    public long getTokenTelu(){
        return prefs.getLong("tk_telu", 0);
    }

    public String getTokenLoro(){
        return prefs.getString("tk_loro", "");
    }

    public String getFieldS(){
        return prefs.getString("s", "");
    }

    public String getServerUrl(){
        return prefs.getString("url_server", "");
    }

    public String getServerCode(){
        return prefs.getString("kode", "");
    }

    public String getRegCode(){
        return prefs.getString("kode_reg", "");
    }

    /**
     * Reads tk_limo, the key written by setTokenLima.
     */
    public String getPurchaseSignature(){
        return prefs.getString("tk_limo", "");
    }

    /**
     * Reads tk_pitu, the key written by setTokenPitu.
     */
    public String getKey(){
        return prefs.getString("tk_pitu", "");
    }

    /**
     * Maps 1 through 8 onto the token keys in a fixed order; any other index, including 0 or a
     * negative, gives an empty string.
     */
    public String getTokenByIndex(int index){
        switch (index){
            case 1:
                return prefs.getString("tk_siji", "");
            case 2:
                return prefs.getString("tk_loro", "");
            case 3:
                return prefs.getString("tk_telu", "");
            case 4:
                return prefs.getString("tk_papat", "");
            case 5:
                return prefs.getString("tk_limo", "");
            case 6:
                return prefs.getString("tk_enem", "");
            case 7:
                return prefs.getString("tk_pitu", "");
            case 8:
                return prefs.getString("tk_wolu", "");
            default:
                return "";
        }
    }

    /**
     * Each of eight fixed key strings selects one token entry; any other string is used directly
     * as a preference key, which also reaches values written by putValue.
     */
    public String getTokenByKey(String key){
        switch (key) {
            case "7650256099942780/YA7YI/4100978441":
                return prefs.getString("tk_limo", "");
            case "256394099544/LA0942zsy/6308111097":
                return prefs.getString("tk_siji", "");
            case "4560256099942677/3YDYW/6300932110":
                return prefs.getString("tk_papat", "");
            case "21225601112321/AzsyN/3320978098":
                return prefs.getString("tk_telu", "");
            case "7496190485638202/QW5HD/029184321":
                return prefs.getString("tk_enem", "");
            case "1029384756101013/XYdhp/1678984755":
                return prefs.getString("tk_pitu", "");
            case "6574839230298650/NFput/18043181521":
                return prefs.getString("tk_wolu", "");
            case "3940256099544942/KuSwC/1540978133":
                return prefs.getString("tk_loro", "");
            default:
                return prefs.getString(key, "");
        }
    }

    /**
     * Uses the same index-to-key mapping as getTokenByIndex but reads longs, giving 0 for an unset
     * key and 1 for an index outside 1 to 8.
     */
    public long getTokenTimeByIndex(int index){
        switch (index){
            case 1:
                return prefs.getLong("tk_siji", 0);
            case 2:
                return prefs.getLong("tk_loro", 0);
            case 3:
                return prefs.getLong("tk_telu", 0);
            case 4:
                return prefs.getLong("tk_papat", 0);
            case 5:
                return prefs.getLong("tk_limo", 0);
            case 6:
                return prefs.getLong("tk_enem", 0);
            case 7:
                return prefs.getLong("tk_pitu", 0);
            case 8:
                return prefs.getLong("tk_wolu", 0);
            default:
                return 1;
        }
    }

    public boolean isEnabled(){
        return getActiveFlag().equals("1");
    }

    public boolean isPremium(){
        return prefs.getBoolean("m_prt", false);
    }

    /**
     * True only when NumberUtils.isEmpty reports the stored tk_siji value as non-empty; any
     * exception raised while reading or checking it also yields false.
     */
    public boolean hasTokenSiji(){
        try {
            if (!NumberUtils.isEmpty(prefs.getString("tk_siji", ""))) {
                return true;
            }
        }catch (Exception e){
        }
        return false;
    }
}
