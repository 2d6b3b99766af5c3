/*
 * Concatenates caller strings with two values read from a BaseDao that is created fresh on every
 * call.
 */
package app.prefs;

import android.content.Context;

import app.dao.BaseDao;

public class KeyMixer {
    public KeyMixer(){

    }

    public static String wrapWithDeviceInfo(String value, Context context){
        BaseDao dao = new BaseDao(context);
        // Order is second DAO value, then first DAO value, then value: parts "B", "A" and "v" give
        // "BAv".
        String x = dao.getEncryptedSecondValue() + dao.getEncryptedFirstValue() + value;
        return x;
    }

    public static String joinWithDeviceInfo(String val1, String val2, Context context){
        BaseDao dao = new BaseDao(context);
        String x = val1 + dao.getEncryptedFirstValue() + val2;
        return x;
    }
}
