/*
 * Converts a grayscale luminance source into a black-and-white BitMatrix using local thresholds.
 * getBlackMatrix splits the image into 8x8 blocks, rounding up at the edges. calculateBlackPoints
 * gives each block one black point, and binarizeBlocks averages the 5x5 neighbourhood of those
 * points into a threshold that setBlock applies to the block's pixels. Images under 40 pixels in
 * either dimension fall back to the inherited histogram method. The first result is kept in
 * cachedMatrix, so later calls on the same instance return that same matrix.
 */
package binarizer;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;

/**
 * Binaerisiert das Bild mit lokalen Schwellenwerten: fuer jeden 8x8-Block wird
 * ein Schwarzwert bestimmt und ueber die 5x5 benachbarten Bloecke gemittelt.
 * Kleine Bilder werden mit dem globalen Histogrammansatz binaerisiert.
 */
public final class AdaptiveBinarizer extends HistogramBinarizer {
    /**
     * Null until the first getBlackMatrix call, then holds the matrix that every later call
     * returns.
     */
    private BitMatrix cachedMatrix;

    public AdaptiveBinarizer(LuminanceSource source) {
        super(source);
    }

    /**
     * Returns one black point per block, indexed [blockRow][blockColumn]. A block whose luminance
     * range exceeds 24 gets its plain mean. Otherwise it gets half its minimum, raised to the
     * weighted neighbour value (top + 2*left + topLeft)/4 when the minimum is below that value.
     * For example, with minimum 60 and neighbours 80, 90 and 70, the neighbour value is 82, so the
     * block gets 82. With minimum 100 it gets 50.
     */
    private static int[][] calculateBlackPoints(byte[] luminances, int subWidth,
                                                int subHeight, int width,
                                                int height) {
        int[][] oben = new int[subHeight][subWidth];
        for (int y = 0; y < subHeight; y++) {
            int blockY = y << 3;
            int yoffset = blockY;
            // The last block row is shifted up so it ends at the image edge and overlaps the
            // previous one. For example, with height 45, block y=5 starts at 37 instead of 40.
            // This needs height of at least 8, which the 40-pixel check in getBlackMatrix ensures.
            if (blockY > height - 8) {
                yoffset = height - 8;
            }
            for (int x = 0; x < subWidth; x++) {
                int blockX = x << 3;
                int xoffset = blockX;
                if (blockX > width - 8) {
                    xoffset = width - 8;
                }
                int pixel = yoffset * width + xoffset;
                int mean = 0;
                int minm = 255;
                int maxm = 0;
                for (int yy = 0; yy < 8; yy++, pixel += width) {
                    for (int xx = 0; xx < 8; xx++) {
                        int pixel2 = luminances[pixel + xx] & 0xff;
                        mean += pixel2;
                        if (pixel2 < minm) {
                            minm = pixel2;
                        }
                        if (pixel2 > maxm) {
                            maxm = pixel2;
                        }
                    }

                    // Once the range exceeds 24, the remaining rows are only summed, without
                    // min/max tracking. The inner loop leaves yy at 8, so the outer loop ends
                    // after this row.
                    if (maxm - minm > 24) {
                        // Kontrastreicher Block: restliche Zeilen nur noch aufsummieren
                        for (yy++, pixel += width; yy < 8; yy++, pixel += width) {
                            for (int xx = 0; xx < 8; xx++) {
                                mean += luminances[pixel + xx] & 0xff;
                            }
                        }
                    }
                }

                int averageNeighborBlackPoint;
                if (maxm - minm <= 24) {
                    // Kontrastarmer Block: halbes Minimum oder Mittel der Nachbarbloecke
                    mean = minm / 2;
                    if (y > 0 && x > 0) {
                        averageNeighborBlackPoint = (oben[y - 1][x] + (2 * oben[y][x - 1]) + oben[y - 1][x - 1]) / 4;
                        if (minm < averageNeighborBlackPoint) {
                            mean = averageNeighborBlackPoint;
                        }
                    }
                } else {
                    // Divides the 64-pixel sum by 64.
                    mean >>= 6;
                }

                oben[y][x] = mean;
            }
        }
        return oben;
    }

    private static void binarizeBlocks(byte[] luminances, int subWidth,
                                       int subHeight, int width, int height,
                                       int[][] schwarz, BitMatrix matrix) {
        for (int y = 0; y < subHeight; y++) {
            int blockY = y << 3;
            int yoffset = blockY;
            if (blockY > height - 8) {
                yoffset = height - 8;
            }
            for (int x = 0; x < subWidth; x++) {
                int blockX = x << 3;
                int xoffset = blockX;
                if (blockX > width - 8) {
                    xoffset = width - 8;
                }
                // Clamps the window centre to [2, size-3] so the 5x5 window stays inside the grid.
                // For example, with subWidth 6, x=0 uses columns 0..4 and x=5 uses columns 1..5.
                // This needs at least 5 blocks per axis, which the 40-pixel minimum provides.
                int left = clamp(x, 2, subWidth - 3);
                int top = clamp(y, 2, subHeight - 3);
                int sum = 0;
                for (int z = -2; z <= 2; z++) {
                    int[] blackRow = schwarz[top + z];
                    sum += blackRow[left - 2] + blackRow[left - 1]
                            + blackRow[left] + blackRow[left + 1]
                            + blackRow[left + 2];
                }
                // Integer mean of the 25 neighbouring black points, used as this block's
                // threshold.
                int average = sum / 25;
                setBlock(luminances, xoffset, yoffset, average, width, matrix);
            }
        }
    }

    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Marks each pixel of the 8x8 block at (xoffset, yoffset) whose luminance is at or below the
     * threshold. stride is the image width. Pixels in overlapping edge blocks are tested by both
     * blocks, and once set they stay set because nothing here clears bits.
     */
    private static void setBlock(byte[] luminances, int xoffset, int yoffset,
                                 int threshold, int stride, BitMatrix matrix) {
        for (int y = 0, offset = yoffset * stride + xoffset; y < 8; y++, offset += stride) {
            for (int x = 0; x < 8; x++) {

                if ((luminances[offset + x] & 0xff) <= threshold) {
                    matrix.set(xoffset + x, yoffset + y);
                }
            }
        }
    }

    /**
     * The new instance starts with an empty cache, so it computes its own matrix.
     */
    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        return new AdaptiveBinarizer(source);
    }

    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException {
        // Die Matrix wird nur einmal berechnet und danach zwischengespeichert:
        if (cachedMatrix != null) {
            return cachedMatrix;
        }
        LuminanceSource source = getLuminanceSource();
        int width = source.getWidth();
        int height = source.getHeight();
        // Below 40 pixels, the 5x5 window of 8-pixel blocks would not fit inside the grid.
        if (width >= 40 && height >= 40) {
            byte[] luminances = source.getMatrix();
            // Ceiling division by 8; for example, width 45 gives 5 full blocks plus 1, so 6.
            int subWidth = width >> 3;
            if ((width & 0x07) != 0) {
                subWidth++;
            }
            int subHeight = height >> 3;
            if ((height & 0x07) != 0) {
                subHeight++;
            }
            int[][] schwarzWeiss = calculateBlackPoints(luminances, subWidth, subHeight, width, height);

            BitMatrix newMatrix = new BitMatrix(width, height);
            binarizeBlocks(luminances, subWidth, subHeight, width, height, schwarzWeiss, newMatrix);
            cachedMatrix = newMatrix;
        } else {
            // kleine Bilder: globaler Histogrammansatz
            cachedMatrix = super.getBlackMatrix();
        }
        return cachedMatrix;
    }
}
