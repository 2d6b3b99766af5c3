/*
 * Keeps receipt layout settings (line width in characters and font sizes) in static fields set by
 * the constructor, and pads text to that width for alignment. Because the fields are static,
 * constructing a PrintLayout changes the layout for every caller, and the most recent construction
 * wins. padText reads lineWidth, so a PrintLayout must be constructed first; until then the width
 * is 0, spaces goes negative and text comes back unpadded.
 */
package app.util;

public class PrintLayout {
    private static int lineWidth;
    private static int defaultFontSize = 12;
    private static int smallFontSize = 14;
    private static int largeFontSize = 18;
    private static boolean landscape;
    private static String padChar = " ";

    public PrintLayout(int charCount, boolean isLandscape) {
        landscape = isLandscape;
        // Widths up to 32 are raised to 32, so 24 becomes 32; in portrait the small size (18) is
        // larger than the large one (14), and landscape swaps them.
        if (charCount <= 32) {
            lineWidth = 32;
            smallFontSize = 18;
            largeFontSize = 14;
            if (landscape) {
                smallFontSize = 14;
                largeFontSize = 18;
            }
        }
        else {
            // Only 48 resets the font sizes; any other width above 32 keeps whatever sizes an
            // earlier construction left in the static fields.
            lineWidth = charCount;
            if (charCount == 48) {
                defaultFontSize = 18;
                smallFontSize = 26;
                largeFontSize = 22;
                if (landscape) {
                    smallFontSize = 22;
                    largeFontSize = 26;
                }
            }
        }
    }

    // Pads text to the line width: 2 = right, 3 = center, anything else = left.
    public static String padText(String text, int align ) {
        int count = lineWidth;
        StringBuilder sb = new StringBuilder();
        // The width is counted in bytes of the platform default charset, so with UTF-8 a two-byte
        // character counts as two columns until the loop below gives one back.
        int offset = (text != null) ? text.getBytes().length : 0;
        int spaces = count - offset;
        if (text == null) {
            text = "";
        }

        // characters encoded in more than one byte get one extra column back
        for (int i = 0; i < text.length(); i++) {
            String s = text.substring(i, i + 1);
            if (s.getBytes().length > 1) {
                spaces += 1;
            }
        }
        switch (align) {
            case 2:
                for (int g = 0; g < spaces; g++) {
                    sb.append(padChar);
                }
                sb.append(text);
                break;
            case 3:
                // spaces is already an int, so the division truncates before floor; with width 32
                // and "abc", spaces is 29, each side gets 14, and the result is 31 characters
                // long.
                int centerPad = (int) Math.floor(spaces/2);
                for (int h = 0; h < centerPad; h++) {
                    sb.append(padChar);
                }
                sb.append(text);
                for (int i = 0; i < centerPad; i++) {
                    sb.append(padChar);
                }
                break;
            default:
                sb.append(text);
                // If the text is wider than the line, spaces is negative and no loop runs, so the
                // text is returned whole and is not truncated.
                for (int i = 0; i < spaces; i++) {
                    sb.append(padChar);
                }
        }
        return sb.toString();
    }
}
