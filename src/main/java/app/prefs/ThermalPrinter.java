package app.prefs;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Prints a whole bitmap, such as a rendered receipt, on an ESC/POS printer stream.
 */
public class ThermalPrinter {

    public static void printBitmap(Bitmap bitmap, OutputStream output) throws IOException {
        output.write(ImageEncoder.encode(bitmap));
        output.flush();
    }
}
