/*
 * Each edit reaches afterTextChanged, which rebuilds the text with format and writes it back only
 * when the result differs. The listener is removed around setText, so its own write does not start
 * another pass. The cursor keeps its distance from the end of the text.
 */
package app.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Regroups the amount typed into an EditText as the user types, in the number style of the
 * settings: "1" uses '.' for thousands and ',' for decimals, any other style ',' and '.'.
 * At most maxDecimals digits are kept after the decimal mark. LocaleFormatter.cleanNumberString
 * reads the text back.
 */
public class CurrencyTextWatcher implements TextWatcher {

    private final EditText editText;
    private final int maxDecimals;
    private final char groupingMark;
    private final char decimalMark;

    public CurrencyTextWatcher(Context context, EditText editText, int maxDecimals) {
        this.editText = editText;
        this.maxDecimals = maxDecimals;
        // The style is read once, so a later change in the settings does not reach this watcher.
        boolean commaDecimals = new LocaleFormatter(context).numberLocale.equals("1");
        this.groupingMark = commaDecimals ? '.' : ',';
        this.decimalMark = commaDecimals ? ',' : '.';
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String formatted = format(text);
        if (formatted.equals(text)) {
            return;
        }
        int end = editText.getSelectionEnd();
        // Counting from the end keeps the cursor after the digit just typed while marks shift:
        // typing 4 at the end of "1,234" gives "12,344" with the cursor still last.
        int fromEnd = end < 0 ? 0 : text.length() - end;
        editText.removeTextChangedListener(this);
        editText.setText(formatted);
        int selection = formatted.length() - fromEnd;
        editText.setSelection(Math.max(0, Math.min(formatted.length(), selection)));
        editText.addTextChangedListener(this);
    }

    private String format(String text) {
        if (text.isEmpty()) {
            return text;
        }
        boolean negative = text.charAt(0) == '-';
        // With no decimals allowed, a typed decimal mark is dropped like any other non-digit.
        int decimalAt = maxDecimals > 0 ? text.indexOf(decimalMark) : -1;
        String integerPart = decimalAt < 0 ? text : text.substring(0, decimalAt);
        // Leading zeros go but one digit stays: "007" becomes "7", and "0" stays "0".
        String digits = integerPart.replaceAll("[^0-9]", "").replaceFirst("^0+(?=[0-9])", "");

        StringBuilder out = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A mark goes before each digit that has a multiple of three digits after it, so
            // "1234567" becomes "1,234,567".
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                out.append(groupingMark);
            }
            out.append(digits.charAt(i));
        }
        if (decimalAt >= 0) {
            String fraction = text.substring(decimalAt + 1).replaceAll("[^0-9]", "");
            if (fraction.length() > maxDecimals) {
                fraction = fraction.substring(0, maxDecimals);
            }
            // A bare decimal mark gets a leading zero, so with '.' as the decimal mark "." becomes
            // "0.".
            if (out.length() == 0) {
                out.append('0');
            }
            out.append(decimalMark).append(fraction);
        }
        // The digit filter also removes the minus, so only a leading one is put back.
        if (negative) {
            out.insert(0, '-');
        }
        return out.toString();
    }
}
