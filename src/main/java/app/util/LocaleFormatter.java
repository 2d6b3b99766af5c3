/*
 * Turns numbers, amounts and dates into display strings, and turns number strings back into plain
 * form, following the user's settings. The constructor copies each setting from SettingDao into a
 * string field. Every formatting method reads those fields on each call, so a caller that assigns
 * one of the public fields changes the output of later calls on the same instance. Number methods
 * choose between a comma-decimal style (setting "1", Indonesian symbols) and a dot-decimal style,
 * and rely on NumberUtils for rounding. Date methods build a SimpleDateFormat pattern from the
 * date order, separator and clock settings, using the device locale for month names. Date inputs
 * arrive either as epoch seconds or as "yyyy-MM-dd" text, optionally followed by " HH:mm".
 */
package app.util;

import android.content.Context;

import dao.SettingDao;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reads every setting once, in the constructor, so a later change in SettingDao shows only in a
 * new instance. Settings are compared as strings: "1" switches the number style, "12"/"24" pick
 * the clock, and "d", "m" or "y" picks which date part comes first.
 */
public class LocaleFormatter {
	/**
	 * One of "d", "y" or "m". Any other value leaves the pattern empty in the methods that have no
	 * default branch.
	 */
	private String dateOrder = "";
	private String timeFormat = "";
	private String dateSeparatorStyle = "";
	private String currencyPosition = ""; //1 = without space, otherwise with space
	/**
	 * Number style: "1" selects a comma as the decimal mark and a dot for grouping (in-ID
	 * symbols), and any other value uses US symbols. The field is public, so a new value takes
	 * effect on the next call.
	 */
	public String numberLocale = "";
	public String showDecimals = ""; //1 - with decimals, otherwise integers
	/**
	 * Prefix that formatCurrency puts before the amount.
	 */
	public String currency = "";
	public String keepDecimalZeros = ""; //1 - keep decimal zeros, otherwise remove them
	
	/**
	 * Kept so each date method can read the device's current locale for month names and AM/PM
	 * text.
	 */
	private Context context;
	
	/**
	 * Loads the number, currency, date and time settings.
	 * @param context
	 */
	public LocaleFormatter(Context context) {
		super();
		
		this.context = context;
		
		// Every setting is read once here, and the DAO is not kept after the constructor returns.
		SettingDao db = new SettingDao(this.context);
		
		numberLocale = db.getCurrencyFormat();
		showDecimals = db.getCurrencyDecimal();
		currency = db.getCurrencyPendek();
		keepDecimalZeros = db.getCurrencyDecimalZero();

		//date-time formatter
		this.dateOrder = db.getDateFormat();//d, m or y first
		this.timeFormat = db.getTimeFormat();// 12 vs 24
		this.dateSeparatorStyle = db.getDateSeparator();//1 - /, 2 - -, 3 - ., otherwise space
		this.currencyPosition = db.getReceiptCurrencyNoSpace();//1 = no space, otherwise space
	}
	
	//<editor-fold desc="Number formatters">

	/**
	 * Rounds to 2 decimals using the configured decimal separator.
	 * @param myNumber
	 * @return
	 */
	public String formatDecimal(double myNumber) {
		try {
			// Rounding to 2 places happens first, so 3.14159 becomes "3.14", and then "3,14" when
			// numberLocale is "1". Whole results carry no fraction, so 5.0 gives "5".
			String strValue = NumberUtils.roundToString(myNumber,2);
			
			if(numberLocale.equals("1")) {
				strValue = strValue.replace(".", ",");
			} else {
				strValue = strValue.replace(",", ".");
			}
			
			return strValue;
		} catch (Exception e) {
			// On any failure the raw double text is returned, with a dot as the decimal mark
			// whatever the setting.
			return myNumber + "";
		}
	}

	/**
	 * Reformats a plain number string with the configured decimal separator.
	 * @param number
	 * @return
	 */
	public String formatNumberString(String number) {
		try {
			// Text that Double.parseDouble rejects, such as "2,5", throws here and is returned
			// unchanged by the empty catch. "2.50" becomes "2.5", or "2,5" under style "1".
			double myNumb = Double.parseDouble(number);			
			number = NumberUtils.toPlainString(myNumb);
			if(numberLocale.equals("1")) {
				number = number.replace(".", ",");
			} else {
				number = number.replace(",", ".");
			}
		} catch (Exception e) {

		}
		
		return number;
	}

    /**
     * Turns "yyyy-MM-dd" text into a date with the month abbreviated in the device locale, ordered
     * by dateOrder. In English, "2016-07-13" gives "13 Jul 2016" for "d", "2016 Jul 13" for "y"
     * and "Jul 13, 2016" for "m". Text that cannot be parsed gives an empty string.
     */
    public String parseLocalDate(String strEpoch) {
        String format = "";
        switch (dateOrder) {
            case "d": format = "d MMM yyyy"; break;
            case "y": format = "yyyy MMM dd"; break;
            case "m": format = "MMM d, yyyy"; break;
        }

        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String strDate = "";
        try {
            Date d = sdf2.parse(strEpoch);//must be exact format
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d);
            int originalYear = c1.get(Calendar.YEAR);
            int originalMonth = c1.get(Calendar.MONTH);
            int originalDay = c1.get(Calendar.DAY_OF_MONTH);

            // Only year, month and day are copied into a calendar that starts at the current time.
            // The pattern shows no time of day, so that leftover time does not reach the output.
            Calendar c = Calendar.getInstance();
            c.set(originalYear, originalMonth, originalDay);
            strDate = sdf.format(c.getTime());
        } catch (Exception pe) {

        }
        return strDate;
    }

    /**
     * yyyy-MM-dd to a numeric date using the configured order and separator
     * @param strEpoch
     * @return
     */
    public String formatDateBySeparator(String strEpoch) {
        //separator
        String dateSeparator = " ";
        // Style "1" gives "/", "2" gives "-" and "3" gives "."; any other value, including empty,
        // gives a space.
        switch (dateSeparatorStyle) {
            case "1": dateSeparator = "/"; break;
            case "2": dateSeparator = "-"; break;
            case "3": dateSeparator = "."; break;
            default: dateSeparator = " "; break;
        }

        String dateSeparatorFinal = "";
        // Month and day are numeric and not zero-padded: order "d" with style "2" builds
        // "d-M-yyyy", so "2016-07-05" prints "5-7-2016".
        switch (dateOrder) {
            case "d":
                dateSeparatorFinal = "d" + dateSeparator + "M" + dateSeparator + "yyyy";
                break;
            case "y":
                dateSeparatorFinal = "yyyy" + dateSeparator + "M" + dateSeparator + "d";
                break;
            case "m":
                dateSeparatorFinal = "M" +  dateSeparator + "d" +  dateSeparator + "yyyy";
                break;
        }

        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat sdf = new SimpleDateFormat(dateSeparatorFinal, locale);

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String strDate = "";
        try {
            Date d = sdf2.parse(strEpoch);//must be exact format
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d);
            int originalYear = c1.get(Calendar.YEAR);
            int originalMonth = c1.get(Calendar.MONTH);
            int originalDay = c1.get(Calendar.DAY_OF_MONTH);

            Calendar c = Calendar.getInstance();
            c.set(originalYear, originalMonth, originalDay);
            strDate = sdf.format(c.getTime());
        } catch (Exception pe) {

        }
        return strDate;
    }

    /**
     * yyyy-MM-dd or yyyy-MM-dd HH:mm to a numeric date (and time) using the configured order and separator
     * @param strEpoch
     * @return
     */
    public String formatDateTimeBySeparator(String strEpoch) {
        //separator
        String dateSeparator = " ";
        switch (dateSeparatorStyle) {
            case "1": dateSeparator = "/"; break;
            case "2": dateSeparator = "-"; break;
            case "3": dateSeparator = "."; break;
            default: dateSeparator = " "; break;
        }

        String dateSeparatorFinal = "";
        switch (dateOrder) {
            case "d":
                dateSeparatorFinal = "d" + dateSeparator + "M" + dateSeparator + "yyyy";
                break;
            case "y":
                dateSeparatorFinal = "yyyy" + dateSeparator + "M" + dateSeparator + "d";
                break;
            case "m":
                dateSeparatorFinal = "M" +  dateSeparator + "d" +  dateSeparator + "yyyy";
                break;
        }

        String strTimeFormat = "";
        if(timeFormat.equals("12")) {
            strTimeFormat = "hh:mm a";
        } else if(timeFormat.equals("24")) {
            strTimeFormat = "HH:mm";
        }

        String strFinalFormat = "";
        // Input longer than 10 characters (the length of "2016-07-13") is taken to carry " HH:mm",
        // so the time pattern is appended. The same test picks the parser below, and the two must
        // agree. With clock "12", order "d" and style "1", "2016-07-13 21:05" gives "13/7/2016
        // 09:05 PM" in English.
        if(strEpoch.length() > 10) {
            strFinalFormat = dateSeparatorFinal  + " " + strTimeFormat;
        } else {
            strFinalFormat = dateSeparatorFinal;
        }

        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat sdf = new SimpleDateFormat(strFinalFormat, locale);

        SimpleDateFormat sdf2;

        if(strEpoch.length() > 10) {
            sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        } else {
            sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }

        String strDate = "";
        try {
            Date d = sdf2.parse(strEpoch);//must be exact format
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d);
            int originalYear = c1.get(Calendar.YEAR);
            int originalMonth = c1.get(Calendar.MONTH);
            int originalDay = c1.get(Calendar.DAY_OF_MONTH);
            int originalHours = c1.get(Calendar.HOUR_OF_DAY);
            int originalMinutes = c1.get(Calendar.MINUTE);

            Calendar c = Calendar.getInstance();
            // Hours and minutes are copied as well; seconds and milliseconds stay at the current
            // clock, but they are not in the pattern.
            c.set(originalYear, originalMonth, originalDay, originalHours, originalMinutes);
            strDate = sdf.format(c.getTime());
        } catch (Exception pe) {

        }
        return strDate;
    }

    /**
     * format from yyyy-MM to MMM yyyy
     * @return
     */
    public String formatMonthYear(String strEpoch) {
        String format = "MMM yyyy";

        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);

        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String strDate = "";
        try {
            // The input has no day, so "-01" is appended to satisfy the yyyy-MM-dd parser:
            // "2016-07" becomes "2016-07-01" and prints "Jul 2016".
            Date d = sdf2.parse(strEpoch + "-01");//must be exact format
            Calendar c1 = Calendar.getInstance();
            c1.setTime(d);
            int originalYear = c1.get(Calendar.YEAR);
            int originalMonth = c1.get(Calendar.MONTH);
            int originalDay = c1.get(Calendar.DAY_OF_MONTH);

            Calendar c = Calendar.getInstance();
            c.set(originalYear, originalMonth, originalDay);
            strDate = sdf.format(c.getTime());
        } catch (Exception pe) {

        }
        return strDate;
    }

	//</editor-fold>

	//<editor-fold desc="Date formatters">
	
	/**
	 * @param strEpoch epoch in seconds
	 * @return
	 */
	public String formatDate(long strEpoch) {
		String format = "";
		switch (dateOrder) {
		case "d": format = "d MMM yyyy"; break;
		case "y": format = "yyyy MMM dd"; break;
		case "m": format = "MMM d, yyyy"; break;
		}
		
		// Epoch seconds become milliseconds. The product is a long, and it is formatted in the
		// default time zone.
		Date d = new Date(strEpoch * 1000);
		
		Locale locale = context.getResources().getConfiguration().locale;
		SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
		
		return sdf.format(d);
	}
	
	/**
	 * @param strEpoch yyyy-MM-dd or yyyy-MM-dd HH:mm
	 * @return
	 */
	public String formatDateTime(String strEpoch) {
		String format = "";
		switch (dateOrder) {
		case "d": format = "d MMM yyyy"; break;
		case "y": format = "yyyy MMM dd"; break;
		case "m": format = "MMM d, yyyy"; break;
		}
		
		String strTimeFormat = "";
		if(timeFormat.equals("12")) {
			strTimeFormat = "hh:mm a";
		} else if(timeFormat.equals("24")) {
			strTimeFormat = "HH:mm";
		}
		
		// Same length test as formatDateTimeBySeparator, but the date part uses the abbreviated
		// month: "2016-07-13 21:05" with order "m" and clock "24" gives "Jul 13, 2016 21:05".
		String strFinalFormat = "";
		if(strEpoch.length() > 10) { //2016-07-13
			strFinalFormat = format  + " " + strTimeFormat;
		} else {
			strFinalFormat = format;
		}
		
		Locale locale = context.getResources().getConfiguration().locale;
		SimpleDateFormat sdf = new SimpleDateFormat(strFinalFormat, locale);
		
		SimpleDateFormat sdf2;
		if(strEpoch.length() > 10) {
			sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		} else {			
			sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US); 
		}
		
		String strDate = "";
		try {
			Date d = sdf2.parse(strEpoch);//must be exact format
			Calendar c1 = Calendar.getInstance();
			c1.setTime(d);
			int originalYear = c1.get(Calendar.YEAR);
			int originalMonth = c1.get(Calendar.MONTH);
			int originalDay = c1.get(Calendar.DAY_OF_MONTH);
			int originalHours = c1.get(Calendar.HOUR_OF_DAY);
			int originalMinutes = c1.get(Calendar.MINUTE);
			Calendar c = Calendar.getInstance();			
			c.set(originalYear, originalMonth, originalDay, originalHours, originalMinutes);
			strDate = sdf.format(c.getTime());
		} catch (Exception pe) {
			
		}
		return strDate;
	}
	
	/**
	 * @param strEpoch epoch in seconds
	 * @return date and time
	 */
	public String formatDateTimeEpoch(long strEpoch) {
		// The pattern starts as day-first, so an unmatched dateOrder still yields a date, and any
		// clock value other than "12" falls back to 24-hour time. Order "y" with clock "24" builds
		// "yyyy MMM dd HH:mm".
		String format = "d MMM yyyy";
		switch (dateOrder) {
		case "d": format = "d MMM yyyy"; break;
		case "y": format = "yyyy MMM dd"; break;
		case "m": format = "MMM d, yyyy"; break;
		}
		
		String strTimeFormat = "";
		if(timeFormat.equals("12")) {
			strTimeFormat = "hh:mm a";
		} else {
			strTimeFormat = "HH:mm";
		}		
		
		Date d = new Date(strEpoch * 1000);
		
		Locale locale = context.getResources().getConfiguration().locale;
		SimpleDateFormat sdf = new SimpleDateFormat(format  + " " + strTimeFormat, locale);
		
		return sdf.format(d);
	}
	
	/**
	 * @param strEpoch epoch in seconds
	 * @return
	 */
	public String formatDateEpoch(long strEpoch, boolean withTime) {
		// Builds only the date pattern, with the same day-first fallback as formatDateTimeEpoch.
		String format = "d MMM yyyy";
		switch (dateOrder) {
		case "d": format = "d MMM yyyy"; break;
		case "y": format = "yyyy MMM dd"; break;
		case "m": format = "MMM d, yyyy"; break;
		}
		
		Date d = new Date(strEpoch * 1000);
		
		Locale locale = context.getResources().getConfiguration().locale;
		SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
		
		return sdf.format(d);
	}

    /**
     * just number filter
     * 10.000,30
     * 10000,30
     * .10.000,311
     */
    public String cleanNumberString(String strNum) {
        // Undoes the display styles. Under "1", grouping dots are removed first and then the comma
        // becomes the decimal point, so "10.000,30" gives "10000.30"; reversing the two steps
        // would delete the decimal point too. Otherwise commas are dropped, so "10,000.30" gives
        // "10000.30". Null or empty input becomes "0".
        try {
        	if(NumberUtils.isEmpty(strNum)) {
                strNum = "0";
            }

            if (numberLocale.equals("1")) {
                strNum = strNum.replace(".", "");//cleanup
                strNum = strNum.replace(",", ".");
            } else {
                strNum = strNum.replace(",", "");
            }

        } catch (Exception e) {
        }
        return strNum;
    }

    /**
     * Alias for cleanNumberString.
     */
    public String toPlainNumber(String strNum) {
        return cleanNumberString(strNum);
    }

    /**
     * Uses the same separator and order rules as formatDateBySeparator, but an unknown order falls
     * back to day-first and any clock other than "12" to 24-hour. Style "3", order "y" and clock
     * "12" build "yyyy.M.d hh:mm a".
     */
    public String formatDateTimeSeparated(long strEpoch) {
        String format = "";
        //separator
        String dateSeparator = " ";
        switch (dateSeparatorStyle) {
            case "1": dateSeparator = "/"; break;
            case "2": dateSeparator = "-"; break;
            case "3": dateSeparator = "."; break;
            default: dateSeparator = " "; break;
        }

        switch (dateOrder) {
            case "d":
                format = "d" + dateSeparator + "M" + dateSeparator + "yyyy";
                break;
            case "y":
                format = "yyyy" + dateSeparator + "M" + dateSeparator + "d";
                break;
            case "m":
                format = "M" +  dateSeparator + "d" +  dateSeparator + "yyyy";
                break;
            default:
                format = "d" + dateSeparator + "M" + dateSeparator + "yyyy";
                break;
        }

        String strTimeFormat = "";
        if(timeFormat.equals("12")) {
            strTimeFormat = "hh:mm a";
        } else {
            strTimeFormat = "HH:mm";
        }

        Date d = new Date(strEpoch * 1000);

        Locale locale = context.getResources().getConfiguration().locale;
        SimpleDateFormat sdf = new SimpleDateFormat(format  + " " + strTimeFormat, locale);

        return sdf.format(d);
    }

	/**
	 * @return time of day in the configured 12/24 hour format
	 */
	public String formatTime(long strEpoch) {
		String format = "";
		if(timeFormat.equals("12")) {
			format = "hh:mm a";
		} else if(timeFormat.equals("24")) {
			format = "HH:mm";
		}
		
		Date d = new Date(strEpoch * 1000);
		
		// Locale.US fixes the AM/PM markers in English, unlike the date methods that use the
		// device locale.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		
		return sdf.format(d);
	}

	/**
	 * parses a date, keeping the current time of day
	 * @param strEpoch "yyyy-MM-dd"
	 * @return null if it cannot be parsed
	 */
	public Date parseDate(String strEpoch) {
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US); 
		Date strDate = null;
		try {
			Date d = sdf2.parse(strEpoch);//must be exact format
			Calendar c1 = Calendar.getInstance();
			c1.setTime(d);
			int originalYear = c1.get(Calendar.YEAR);
			int originalMonth = c1.get(Calendar.MONTH);
			int originalDay = c1.get(Calendar.DAY_OF_MONTH);		
			// Starting from the current instant and setting only the date keeps the hour, minute,
			// second and millisecond of the moment of the call.
			Calendar c = Calendar.getInstance();
			
			c.set(originalYear, originalMonth, originalDay);
			strDate = c.getTime();
			return strDate;
		} catch (Exception pe) {
			// Null or unparseable input yields null rather than throwing.
			return null;
		} 
	}
	
	/**
	 * parses a date and sets the given hours and minutes
	 * @param strEpoch "yyyy-MM-dd"
	 * @return null if it cannot be parsed
	 */
	public Date parseDateTime(String strEpoch, int hours, int minutes) {
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US); 
		Date strDate = null;
		try {
			Date d = sdf2.parse(strEpoch);//must be exact format
			Calendar c1 = Calendar.getInstance();
			c1.setTime(d);
			int originalYear = c1.get(Calendar.YEAR);
			int originalMonth = c1.get(Calendar.MONTH);
			int originalDay = c1.get(Calendar.DAY_OF_MONTH);		
			Calendar c = Calendar.getInstance();
			
			// Hours and minutes come from the caller, while seconds and milliseconds remain those
			// of the current time. Calendar is lenient by default, so out-of-range values roll
			// over: hours 25 lands on the next day.
			c.set(originalYear, originalMonth, originalDay, hours, minutes);
			strDate = c.getTime();
			return strDate;
		} catch (Exception pe) {
			return null;
		} 
	}
	
	/**
	 * 
	 * @param strEpoch epoch in seconds
	 * @return yyyy-MM-dd
	 */
	public String formatIsoDate(long strEpoch) {
		String format = "yyyy-MM-dd";
		
		Date d = new Date(strEpoch * 1000);//to milliseconds
		
		// Locale.US keeps ASCII digits whatever the device locale, so the output matches the
		// "yyyy-MM-dd" text that the parsing methods accept.
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		
		return sdf.format(d);
	}
	
	/**
	 * 
	 * @param strEpoch epoch in seconds
	 * @return yyyy-MM-dd HH:mm
	 */
	public String formatIsoDateTime(long strEpoch) {
		// Produces the "yyyy-MM-dd HH:mm" form that formatDateTime and formatDateTimeBySeparator
		// read back.
		String format = "yyyy-MM-dd HH:mm";
		
		Date d = new Date(strEpoch * 1000);//to milliseconds
		
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
		
		return sdf.format(d);
	}

	//</editor-fold>

	//<editor-fold desc="Currency">

	/**
	 * @param amount
	 * @return currency symbol followed by the formatted amount
	 */
	public String formatCurrency(Double amount) {
		// The amount text follows formatNumber's rules. With currency "Rp", style "1" and no
		// decimals, 1500.0 gives "Rp 1.500", or "Rp1.500" when currencyPosition is "1".
		String strAmount = formatNumber(amount);
		String space_prefix = " "; // 1 = without space; otherwise with space
		if(currencyPosition.equals("1")) {
			space_prefix = "";
		}
		
		return currency + space_prefix + strAmount;		
	}	

	/**
	 * @param dbNum
	 * @return
	 */
	public String formatNumber(Double dbNum) {
		// A zero amount returns "0" before any pattern is applied, so it never shows decimals.
		if (dbNum == 0) {
            return "0";
        }
		
		try {
			
			Locale locale = Locale.US;
			if(numberLocale.equals("1")) {
				// The in-ID symbols use "." for grouping and "," for decimals, so 1234.5 formats
				// as "1.234,50" when decimals are shown.
				locale = new Locale("in", "ID");
			}
			
			DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(locale);

            String formatString = "";
            if(showDecimals.contentEquals("1")) {
                //2 digits
                DecimalFormat df = new DecimalFormat("#,##0.00", otherSymbols);
                formatString = df.format(dbNum);

                if(!keepDecimalZeros.equals("1")) {
                    // drop the decimal separator and "00" when there is no fraction
                    int three_after_point = formatString.length() - 2;
                    // "1,500.00" has length 8, so the two characters from index 6 are "00" and the
                    // text is cut before index 5; this drops the separator too and gives "1,500".
                    // "12.50" ends in "50" and is kept as it is.
                    if(formatString.substring(three_after_point, formatString.length()).equals("00")) {
                        formatString = formatString.substring(0, (three_after_point-1));
                    }
                }
            } else {
                //0 digits
                DecimalFormat df = new DecimalFormat("#,###", otherSymbols);
                // DecimalFormat rounds half-even by default, so 1234.5 gives "1,234" and 1235.5
                // gives "1,236".
                formatString = df.format(dbNum);
            }

            return formatString;
		} catch (Exception e) {
            // Any formatting failure is shown as "0".
            return "0";
		}				
	}


    public String formatDecimalAdaptive(double dbNum, int decimalLength) {
        if (dbNum == 0) {
            return "0";
        }

        Locale locale = Locale.US;
        if(numberLocale.equals("1")) {
            locale = new Locale("in", "ID");
        }
        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(locale);

        String strFormat = decimalLength==3? "#,##0.000":"#,##0.00";
        // The fractional part, rounded to 3 places, decides how many decimals to show. 12.5 gives
        // "0.5" (length 3) and one decimal, "12.5"; 12.25 gives "0.25" (length 4) and two
        // decimals. 12.125 gives "0.125" and keeps the pattern from decimalLength. A whole number
        // gives "0" and also keeps that pattern, so 12.0 shows "12.00".
        double newDbNum = dbNum %1;
        String intDecimal = NumberUtils.roundToString(newDbNum, 3);
        if(intDecimal.length() == 4) {
            strFormat = "#,##0.00";
        } else if(intDecimal.length() == 3) {
            strFormat = "#,##0.0";
        }
        DecimalFormat df = new DecimalFormat(strFormat, otherSymbols);

        return df.format(dbNum);
    }

    /**
     * Always drops the fraction, ignoring showDecimals, and uses the same symbols as formatNumber.
     */
    public String formatInteger(double dbNum) {
        if (dbNum == 0) {
            return "0";
        }

        Locale locale = Locale.US;
        if(numberLocale.equals("1")) {
            locale = new Locale("in", "ID");
        }
        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(locale);

        String intFormat = "#,###";
        DecimalFormat df = new DecimalFormat(intFormat, otherSymbols);

        return df.format(dbNum);
    }

	//</editor-fold>


	/**
	 *
	 * @param textInput
	 * @param maxLen
     * @return
     */
	public String truncate(String textInput, int maxLen) {
		try {
			// Null input throws here and comes back as null. A negative maxLen makes substring
			// throw, so the text comes back unchanged.
			if(textInput.length() > maxLen) {
				textInput = textInput.substring(0, maxLen);
			}
		} catch (Exception e) {

		}
		return textInput;
	}
}
