/*
 * Static helpers that convert between doubles and text, with parsing helpers that absorb failures:
 * the parse*Safe methods return 0, isNumeric returns false, and the string builders fall back to
 * "0". toPlainString and roundToString turn whole values into plain digits through BigDecimal,
 * avoiding Java's "5.0" and "1.0E7" forms. LocaleFormatter builds its display strings on these
 * helpers, and on isEmpty.
 */
package app.util;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * centralized helper functions
 */
public class NumberUtils {

    /**
     * cleanup
     */
    public static String toPlainString(Double dbInput) {
        try {
            String strInput = String.valueOf(dbInput);
            // Only whole values take the BigDecimal path, so 1.0E7 becomes "10000000" and 5.0
            // becomes "5", while 0.25 keeps String.valueOf's "0.25". A null input fails the
            // remainder check and gives "0".
            if(dbInput % 1 == 0) {
                strInput = new BigDecimal(dbInput).toPlainString();
            }
            return strInput;
        } catch (Exception e) {
            return "0";
        }
    }

    public static String roundToString(double dbNumber, int places) {
        String strNumber = "0";
        try {
            int decimalPlace = places;
            // The value is scaled, rounded and scaled back: 3.14159 with 2 places becomes 314.159,
            // is rounded to 314 and then divided to 3.14. Math.round returns a long, so the scaled
            // value must fit in a long.
            int power_of_ten = (int) Math.pow(10, decimalPlace);
            // the "power_of_ten" factor will handle the decimal place you want
            Double dbNumber_power = Math.round(dbNumber * power_of_ten) / (double) power_of_ten;

            strNumber = String.valueOf(dbNumber_power);
            if(dbNumber_power % 1 == 0) {
                strNumber = new BigDecimal(dbNumber_power).toPlainString();
            }
        } catch (Exception e) {

        }
        return strNumber;
    }

    public static String parseAmount(String strAmount) {
        try {
            // Input of six or more characters is rounded to one decimal, so "123.456" gives
            // "123.5". Shorter input is only normalized, so "12.50" gives "12.5". Unparseable text
            // gives "0", and null fails on length and also gives "0".
            if (strAmount.length() >= 6) {
                double dbAmount = parseDoubleSafe(strAmount);
                strAmount = NumberUtils.roundToString(dbAmount, 1);
            } else {
                double dbAmount = parseDoubleSafe(strAmount);
                strAmount = NumberUtils.toPlainString(dbAmount);
            }
        } catch (Exception ee) {
            strAmount = "0";
        }
        return strAmount;
    }

    /**
     * builds integer list
     */
    public static ArrayList<String> buildNumberOptions(int maxLen) {
        ArrayList<String> arrData = new ArrayList<String>();
        // Index 0 holds "-", followed by "1" up to maxLen, so maxLen 3 gives [-, 1, 2, 3]. A
        // negative maxLen gives an empty list.
        for(int i=0; i<=maxLen; i++) {
            if(i == 0) {
                arrData.add("-");
            } else {
                String valNum = String.valueOf(i);
                arrData.add(valNum);
            }
        }
        return arrData;
    }

    public static boolean isEmpty(String strCheck) {
        return strCheck == null || strCheck.length() == 0;
    }

    public static boolean isNumeric(String str) {
        boolean isNumeric;
        try {
            // Accepts whatever Double.parseDouble accepts, including "1e3", "NaN" and text with
            // surrounding spaces; null gives false.
            Double.parseDouble(str);
            isNumeric = true;
        } catch(Exception e){
            isNumeric = false;
        }
        return isNumeric;
    }

    public static double parseDoubleSafe(String input){
        Double retVal = 0.0;
        try {
            retVal = Double.parseDouble(input);
        } catch (Exception e){

        }
        return retVal;
    }

    public static int parseIntSafe(String input) {
        int retVal = 0;
        try {
            // Decimal text such as "12.0" fails Integer.parseInt and gives 0.
            retVal = Integer.parseInt(input);
        } catch (Exception e){

        }
        return retVal;
    }

    public static long parseLongSafe(String input) {
        long retVal = 0;
        try {
            retVal = Long.parseLong(input);
        } catch (Exception e){

        }
        return retVal;
    }

    /**
     * The text of any value read as a number, so an EditText's Editable works too. Null or
     * unparseable input gives 0.
     */
    public static double toDouble(Object input) {
        return parseDoubleSafe(input == null ? null : input.toString());
    }

    public static String toText(double dbInput) {
        return toPlainString(dbInput);
    }

    public static String format(double dbNumber, int places) {
        return roundToString(dbNumber, places);
    }

    /**
     * A number string in plain form: "1500.0" gives "1500". Unparseable text gives "0".
     */
    public static String normalize(String strInput) {
        return toPlainString(parseDoubleSafe(strInput));
    }

    public static String stripFileExtension(String strFile) {

        // Each extension is removed wherever it occurs, not only at the end, so "data.csv.bak"
        // becomes "data.bak".
        strFile = strFile.replace(".txt", "");
        strFile = strFile.replace(".xlsx", "");
        strFile = strFile.replace(".csv", "");
        strFile = strFile.replace(".db", "");
        return strFile;
    }

    public static String replaceAmpersand(String strInput) {
        strInput = strInput.replace("&", "_");
        return strInput;
    }
}
