/*
 * Converts period keys into two-element lists of yyyy-MM-dd start and end dates, builds display
 * labels for the same keys, and adds small time and code helpers. getDateRange, getRangeLabel and
 * needsDateRange accept the same fixed keys, plus year ("yyyy") or year-month ("yyyy-M") keys. The
 * "range" key reads both bounds from AppPreferences. Current time comes from nowSeconds, and
 * whole-day offsets subtract multiples of 86400 seconds from it.
 */
package app.util;

import android.content.Context;

import app.prefs.AppPreferences;

import com.galdanix.griyopos.R;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class DateRanges {

    /**
     * Returns [start, end] for key, or null if today's date cannot be parsed. Every branch adds
     * exactly two entries, and an unrecognised key ends up as two empty strings through the final
     * guard. key must be non-null, because switching on a null String throws NullPointerException.
     */
    public static List<String> getDateRange(Context context, String key) {
        List<String> list = new ArrayList<>();
        long now = nowSeconds();
        LocaleFormatter LF = new LocaleFormatter(context);
        // formatIsoDate is expected to give yyyy-MM-dd: its first four characters are read as the
        // year, and the whole string is parsed with dateFormat below.
        String hariIni = LF.formatIsoDate(now);
        String kemarin = LF.formatIsoDate(now-86400L);
        int thisYear = NumberUtils.parseIntSafe(hariIni.substring(0,4));
        String lastYear = String.valueOf(thisYear-1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        int dow;
        try {
            Date date = dateFormat.parse(hariIni);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the week arithmetic below
            // relies on that range.
            dow = calendar.get(Calendar.DAY_OF_WEEK);
        } catch (Exception ignored) {
            return null;
        }
        String startMinggu = "", lastMinggu = "", startMingguLalu = "", endMingguLalu = "";
        if (dow!=0) {
            // Weeks start on Sunday: on a Wednesday (dow 4) this goes back 3 days.
            startMinggu = LF.formatIsoDate(now-((dow-1)*86400));
            lastMinggu = hariIni;
            // Going back dow + 6 days lands on the Sunday one week earlier, for example 10 days
            // back from a Wednesday; adding 6 days then gives the Saturday that closes that week.
            long mingguLalu = now-((dow+6)*86400);
            startMingguLalu = LF.formatIsoDate(mingguLalu);
            endMingguLalu = LF.formatIsoDate(mingguLalu+(6*86400));
        }

        String startDate = "", endDate = "";
        switch (key) {
            case "hari_ini": list.add(hariIni); list.add(hariIni); break;
            case "kemarin": list.add(kemarin); list.add(kemarin); break;
            case "minggu_ini": list.add(startMinggu); list.add(lastMinggu); break;
            case "minggu_lalu": list.add(startMingguLalu); list.add(endMingguLalu); break;
            case "bulan_ini":
                startDate = hariIni.substring(0,7)+"-01";
                list.add(startDate);
                endDate = hariIni;
                list.add(endDate);
                break;
            case "bulan_lalu":
                startDate = hariIni.substring(0,7)+"-01";
                endDate = hariIni.substring(0,7)+"-01";
                // If parsing fails, both bounds stay at the first of the current month.
                try {
                    Date date = dateFormat.parse(startDate);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Calendar is lenient, so month minus one in January rolls back to December of
                    // the previous year.
                    calendar.set(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH)-1,
                            calendar.get(Calendar.DAY_OF_MONTH));
                    startDate = dateFormat.format(calendar.getTime());

                    date = dateFormat.parse(endDate);
                    calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Day 0 rolls to the last day of the previous month, whatever that month's
                    // length.
                    calendar.set(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)-1);
                    endDate = dateFormat.format(calendar.getTime());
                } catch (Exception e) {
                }
                list.add(startDate);
                list.add(endDate);
                break;
            case "tahun_ini":
                startDate = hariIni.substring(0,4)+"-01-01";
                list.add(startDate);
                endDate = hariIni;
                list.add(endDate);
                break;
            case "tahun_lalu":
                startDate = lastYear+"-01-01";
                endDate = lastYear+"-12-31";
                list.add(startDate);
                list.add(endDate);
                break;
            case "range":
                // Both bounds come straight from preferences, unchecked and in whatever format
                // they were stored.
                startDate = AppPreferences.getInstance(context).getPeriodeStat("start_date");
                endDate = AppPreferences.getInstance(context).getPeriodeStat("end_date");
                list.add(startDate);
                list.add(endDate);
                break;
        }

        if (list.size()==0) {
            String y = "";
            String m = "";
            try {
                // For a bare "yyyy" key the split gives one element, so arr[1] throws after y is
                // already set and m stays empty.
                String[] arr = key.split("-");
                y = arr[0]; if (y==null) y = "";
                m = arr[1]; if (m==null) m = "";
            } catch (Exception ignored) {
            }
            // A key without a dash is used verbatim as the year text, so any such key yields its
            // own text followed by -01-01 and -12-31.
            if (m.equals("") && !y.equals("")) {
                startDate = y + "-01-01";
                endDate = y + "-12-31";
                list.add(startDate);
                list.add(endDate);
            } else if (!m.equals("") && !y.equals("")) {
                // The month is zero-padded, so "y-5" and "y-05" both start on day 01 of month 05.
                startDate = y + "-"+String.format(Locale.US,"%02d",NumberUtils.parseIntSafe(m))+"-01";
                // The end starts as the first of the next month and is pulled back one day below.
                // For month 12 this builds month 13, which the lenient parser reads as January of
                // the next year, so the end becomes the 31st of December of year y.
                endDate = y + "-"+String.format(Locale.US,"%02d",NumberUtils.parseIntSafe(m)+1)+"-01";
                try {
                    Date date = dateFormat.parse(endDate);
                    Calendar theCalendar = Calendar.getInstance();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.set(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)-1);
                    endDate = dateFormat.format(calendar.getTime());
                } catch (Exception e) {
                }
                list.add(startDate);
                list.add(endDate);
            }
        }
        // Reached only when nothing was added; the bounds were never set and are empty strings,
        // which keeps the two-entry shape.
        if (list.size()<2) {
            list.clear();
            list.add(startDate);
            list.add(endDate);
        }
        return list;
    }

    /**
     * Epoch milliseconds do not depend on the calendar's time zone, so the default-zone lookup
     * does not change the value returned.
     */
    public static long currentTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.getTimeZone();
        calendar = Calendar.getInstance(TimeZone.getDefault());
        Date now = calendar.getTime();
        return now.getTime();
    }

    public static String timestampFileName() {
        // Built from whole seconds and formatted in the default time zone down to minutes;
        // Locale.US keeps the digits ASCII.
        Date d = new Date(nowSeconds()*1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm", Locale.US);
        return sdf.format(d);
    }

    /**
     * Fixed keys map to string resources, and "range" joins the stored start and end with an
     * underscore. A year or year-month key falls back to the year, or to a short US month name and
     * the year: month 5 gives "May " followed by y. An unknown key without a dash comes back
     * unchanged.
     */
    public static String getRangeLabel(Context context, String key) {
        String out = "";
        switch (key) {
            case "hari_ini": out = context.getString(R.string.hari_ini); break;
            case "kemarin": out = context.getString(R.string.kemarin); break;
            case "minggu_ini": out = context.getString(R.string.minggu_ini); break;
            case "minggu_lalu": out = context.getString(R.string.minggu_lalu); break;
            case "bulan_ini": out = context.getString(R.string.bulan_ini); break;
            case "bulan_lalu": out = context.getString(R.string.bulan_lalu); break;
            case "tahun_ini": out = context.getString(R.string.tahun_ini); break;
            case "tahun_lalu": out = context.getString(R.string.tahun_lalu); break;
            case "range": out = AppPreferences.getInstance(context).getPeriodeStat("start_date")+"_"+ AppPreferences.getInstance(context).getPeriodeStat("end_date"); break;
        }
        if (out.equals("")) {
            String y = "";
            String m = "";
            try {
                String[] arr = key.split("-");
                y = arr[0]; if (y==null) y = "";
                m = arr[1]; if (m==null) m = "";
            } catch (Exception ignored) {
            }
            out = y;
            if (!m.equals("")) {
                SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.US);
                Calendar theCalendar = Calendar.getInstance();
                // Only the month matters here; day 1 exists in every month, so lenient rollover
                // cannot move it. A non-numeric month makes Integer.parseInt throw
                // NumberFormatException out of the method.
                theCalendar.set(2020,Integer.parseInt(m)-1,1);
                Date dt = theCalendar.getTime();
                out = sdf.format(dt)+" "+y;
            }
        }
        return out;
    }

    public static long nowSeconds() {
        Calendar calendar = Calendar.getInstance();
        calendar.getTimeZone();
        calendar = Calendar.getInstance(TimeZone.getDefault());
        Date now = calendar.getTime();
        // Integer division truncates to whole seconds.
        return now.getTime() / 1000;
    }

    /**
     * Returns true for "tahun..." keys, and for keys with neither exactly one dash nor exactly one
     * underscore, such as "range" or a bare year. It returns false for "kemarin", for two-part
     * keys like "hari_ini", for year-month keys, and for a null key through the caught exception.
     */
    public static boolean needsDateRange(String key) {
        boolean out;
        int sl;
        try {
            if (key.equals("kemarin")) out = false;
            else if (key.startsWith("tahun")) out = true;
            else {
                // split drops trailing empty strings, so a key like "y-" counts as one part.
                sl = key.split("-").length;
                if (sl==2) out = false;
                else {
                    sl = key.split("_").length;
                    out = (sl!=2);
                }
            }
        } catch (Exception e) {
            out = false;
        }
        return out;
    }

    /**
     * Builds the letters for start + 19000, then one digit from 1-9 and one letter from a
     * 25-letter set without O; each nextInt bound matches its string's length. For start 0, 19000
     * becomes "ABBU", giving codes such as "ABBU7K".
     */
    public static String randomCode(int start) {
        Random rand = new SecureRandom();
        String huruf = "ABCDEFGHIJKLMNPQRSTUVWXYZ";
        String angka = "123456789";
        String char1 = huruf.charAt(rand.nextInt(25))+"";
        String char2 = angka.charAt(rand.nextInt(9))+"";
        int y = start + 19000;
        return toColumnName(y)+char2+char1;
    }

    // Spreadsheet-style column letters: 0 -> A, 25 -> Z, 26 -> AA.
    public static String toColumnName(int number) {
        // Negative numbers mirror the positive ones shifted by one, so -1 gives "-A" and -27 gives
        // "-AA".
        if (number < 0) return "-" + toColumnName(-number - 1);
        int quot = number / 26;
        int rem = number % 26;
        char letter = (char)((int)'A' + rem);
        // Recursing on quot - 1 makes this bijective base 26 with no zero digit: 27 splits into
        // quot 1 and rem 1, and toColumnName(0) + 'B' gives "AB".
        if (quot == 0) return "" + letter;
        else return toColumnName(quot - 1) + letter;
    }

}
