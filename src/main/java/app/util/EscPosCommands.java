/*
 * Holds raw ESC/POS command sequences as shared public static byte arrays, which callers write to
 * a receipt printer's output stream, usually concatenated in order, to set up, format, feed, cut
 * or query it. There are no methods; each field is one complete command or a fixed fragment. Every
 * caller gets the same array instance, so its contents must never be modified, because any change
 * would reach every later print job, and the fields not marked final can even be reassigned.
 */
package app.util;

public class EscPosCommands {
   public static final byte[] INIT_PRINTER = { 0x1b, 0x40 };
   public static byte[] LINE_FEED = { 0x0A };
   public static byte[] PRINT_MODE_NORMAL = { 0x1b, 0x21, 0x00 };
   public static byte[] CHAR_SIZE_NORMAL = { 0x1d, 0x21, 0x00 };
   public static byte[] CHAR_SIZE_DOUBLE_HEIGHT = { 0x1d, 0x21, 0x08 };
   public static byte[] CHAR_SIZE_DOUBLE_WIDTH = { 0x1d, 0x21, 0x10 };
   public static byte[] FONT_EMPHASIZED = { 0x1b, 0x21, 0x08 };
   public static byte[] BARCODE_HEIGHT = { 0x1d, 0x68, 0x64 };
   public static byte[] BARCODE_PRINT_TYPE = { 0x1d, 0x6b, 0x02 };
   public static byte[] NULL_BYTE = { 0x00 };
   public static byte[] DISABLE_PANEL_BUTTON = { 0x1b, 0x63, 0x30, 0x02 };

   public static byte[] CUT_PAPER_FEED = { 0x1d, 0x56, 0x42, 0x00 };
   public static byte[] CODE_PAGE_TABLE_17 = { 0x1b, 0x74, 0x11 };
   /**
    * The cast is needed because 0x80 is 128, above Java's signed byte maximum of 127, so it is
    * stored as -128.
    */
   public static byte[] BITMAP_MODE = { 0x1b, 0x2a, 0x21, (byte) 0x80, 0x00 };

   /**
    * The last byte is the spacing value, written in decimal here (24, and 30 below) rather than
    * hex.
    */
   public static byte[] LINE_SPACING_24 = new byte[] {0x1B, 0x33, 24};
   public static byte[] LINE_SPACING_30 = new byte[] {0x1B, 0x33, 30};

   //notification command buffer transfer status
   public static byte[] REALTIME_STATUS_1 = new byte[] {0x10, 0x04, 1};
   /**
    * These four commands share the same two-byte prefix and differ only in the final selector
    * byte, 1 to 4.
    */
   public static byte[] REALTIME_STATUS_2 = new byte[] {0x10, 0x04, 2};
   public static byte[] REALTIME_STATUS_3 = new byte[] {0x10, 0x04, 3};
   public static byte[] REALTIME_STATUS_4 = new byte[] {0x10, 0x04, 4};

   public static final byte[] SELECT_PAPER_SOURCE_0 = { 0x1B, 0x72, 0x00 };

   /**
    * Six bytes holding two three-byte commands, so a single write sends both.
    */
   public static final byte[] KANJI_MODE_DOUBLE = { (byte) 0x1C, (byte) 0x21, 0x01, (byte) 0x1B, (byte) 0x21, 0x01 };
   public static final byte[] ALIGN_LEFT = { (byte) 0x1B, (byte) 0x61, (byte) 0x00 };
   public static final byte[] ALIGN_RIGHT = { (byte) 0x1B, (byte) 0x61, (byte) 0x02 };
   public static final byte[] ALIGN_CENTER = { (byte) 0x1B, (byte) 0x61, (byte) 0x01 };
    public static final byte[] BOLD_OFF = { (byte) 0x1B, (byte) 0x45, (byte) 0x00};

   /**
    * The two values before the trailing zero are the tab positions, and the zero ends the list;
    * the clear command below is the same command with nothing before the zero.
    */
   public static final byte[] TAB_POSITIONS = {0x1B, (byte)'D', (byte)20, (byte)28, (byte)0 };
   public static final byte[] CLEAR_TAB_POSITIONS = {0x1B, (byte)'D', (byte)0 };
   public static final byte[] PRINT_AND_FEED_DOTS = {0x1B, (byte)'J', (byte)64 };
   public static final byte[] QR_CODE_COMMAND = {0x1D, (byte)'(', (byte)'A' };

   /**
    * Holds the same bytes as INIT_PRINTER, so either constant sends the same command.
    */
   public static final byte[] RESET_PRINTER = new byte[] { 0x1B, 0x40 };

    public static final byte[] CODE_PAGE_16 = {0x1B, 0x74, 0x10};
    /**
     * Holds the same bytes as CODE_PAGE_TABLE_17.
     */
    public static final byte[] CODE_PAGE_17 = {0x1B, 0x74, 0x11};

    public static final byte[] CHINESE_MODE_ON = new byte[] { 0x1C, 0x26};
    public static final byte[] CHINESE_MODE_OFF = new byte[] { 0x1C, 0x2E};

    public static final byte[] CODE_PAGE_63 = new byte[] { 0x1B, 0x74, 0x3f};

    public static final byte[] CODE_PAGE_52 = new byte[] { 0x1B, 0x74, 0x34};

    public static final byte[] CODE_PAGE_96 = new byte[] { 0x1B, 0x74, 0x60};

    public static final byte[] INTERNATIONAL_CHARSET_13 = new byte[] { 0x1B, 0x52, 0x0D };

    public static final byte[] CODE_PAGE_14 = new byte[] { 0x1B, 0x74, 0x0E };

    /**
     * -6 is written as a negative literal because Java bytes are signed; it goes out on the wire
     * as the unsigned value 250.
     */
    public static final byte[] CASH_DRAWER_PULSE = new byte[] { 0x1B, 0x70, 0x00, 100, -6 };

}
