/*
 * Checks the rounding, plain formatting and lenient parsing of NumberUtils on fixed values,
 * without Android.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberUtilsTest {

    @Test
    public void roundsAndDropsAWholeNumbersFraction() {
        assertEquals("2.35", NumberUtils.roundToString(2.346, 2));
        // 1.999 rounds to 2.00 and the zero fraction is dropped, giving "2".
        assertEquals("2", NumberUtils.roundToString(1.999, 2));
        assertEquals("5", NumberUtils.toPlainString(5.0));
        assertEquals("5.5", NumberUtils.toPlainString(5.5));
    }

    @Test
    public void keepsWholeAmountsAboveTheIntRange() {
        // 3000000000 is above Integer.MAX_VALUE, so a conversion through int would not keep it.
        assertEquals("3000000000", NumberUtils.toPlainString(3000000000d));
        assertEquals("3000000000", NumberUtils.parseAmount("3000000000"));
    }

    @Test
    public void parsesAmountsLongOnesToOneDecimal() {
        // Three decimals come back as one, "12.3", while two decimals stay as given. Text that
        // doesn't parse gives "0" or 0.
        assertEquals("12.3", NumberUtils.parseAmount("12.345"));
        assertEquals("1.25", NumberUtils.parseAmount("1.25"));
        assertEquals("0", NumberUtils.parseAmount("abc"));
        assertEquals(0, NumberUtils.parseIntSafe("x1"));
        // The name is cut at its first dot, so both extensions go.
        assertEquals("a", NumberUtils.stripFileExtension("a.db.txt"));
    }
}
