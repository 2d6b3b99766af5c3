/*
 * Builds the whole command in one array: an eight-byte header, then one row of packed bits per
 * pixel row, one bit per pixel and the leftmost pixel in the top bit. Pixels are read one row at a
 * time into a reused buffer.
 */
package app.prefs;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a bitmap into an ESC/POS raster image command (GS v 0). A pixel prints black when it is
 * opaque and darker than mid grey.
 */
public class ImageEncoder {

    public static byte[] encode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rounds the width up to whole bytes: a 10-pixel row takes 2 bytes, and its six unused
        // bits stay zero, which is white.
        int bytesPerRow = (width + 7) / 8;

        byte[] command = new byte[8 + bytesPerRow * height];
        command[0] = 0x1D;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0x00;
        // Width in bytes and height are written low byte first; a height of 300 gives 44, then 1.
        command[4] = (byte) (bytesPerRow & 0xFF);
        command[5] = (byte) ((bytesPerRow >> 8) & 0xFF);
        command[6] = (byte) (height & 0xFF);
        command[7] = (byte) ((height >> 8) & 0xFF);

        int[] row = new int[width];
        int offset = 8;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                // Weights are per thousand, so pure green (0, 255, 0) gives 149 and prints white.
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) > 127 && luminance < 128) {
                    // x / 8 picks the byte and x % 8 the bit, counted from the left.
                    command[offset + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            offset += bytesPerRow;
        }
        return command;
    }
}
