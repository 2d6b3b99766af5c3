package binarizer;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;

/**
 * Benutzt einen Histogrammansatz zum Binaerisieren eines Bildes.
 */
public class HistogramBinarizer extends Binarizer {

    /**
     * Zero-length placeholder so that buffer is never null; resetBuffers replaces it once a row
     * width above zero is requested.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Puffer fuer das Zeilenbild (ein wiederverwendeter Byte-Puffer)
     */
    private byte[] buffer;

    /**
     * Histogramm (wiederverwendetes Histogramm mit 32 Buckets)
     */
    private final int histogram[] = new int[32];



    public HistogramBinarizer(LuminanceSource source) {
        super(source);
        buffer = EMPTY_BYTES;
    }

    @Override
    public Binarizer createBinarizer(LuminanceSource source) {
        return new HistogramBinarizer(source);
    }



    /**
     * Ein einfacher Algorithmus, um einen Schwellenwert zu finden: zwischen den
     * beiden hoechsten Spitzen des Histogramms wird das tiefste Tal gesucht.
     *
     * @param histogramm
     *            Array mit der Pixelanzahl je Helligkeitsbereich
     * @return Rueckgabe des Schwellenwertes
     * @throws NotFoundException
     *             wenn die beiden Spitzen zu nah beieinander liegen
     */
    private static int estimateThreshold(final int histogramm[]) throws NotFoundException {
        // flatMax is the index of the tallest bucket and bufferMax is its count; on a tie, the
        // lowest index wins because only a strictly greater count replaces it.
        int flatMax = 0;
        int bufferMax = 0;
        int histogramLength = histogramm.length;
        for (int i = 0; i < histogramLength; i++) {
            int h = histogramm[i];
            if (h > bufferMax) {
                bufferMax = h;
                flatMax = i;
            }
        }

        int secondMax = 0;
        int second = 0;
        for (int i = 0; i < histogramLength; i++) {
            int distance = i - flatMax;
            // Weighting the count by the squared distance from the first peak favours a second
            // peak far away; the first peak itself always scores 0.
            int score = histogramm[i] * distance * distance;
            if (score > second) {
                second = score;
                secondMax = i;
            }
        }

        // Order the peaks so that flatMax is the darker one and the valley loop can walk between
        // them.
        if (flatMax > secondMax) {
            // Die Max-Werte waren verwechselt, Tauschen
            int temp = flatMax;
            flatMax = secondMax;
            secondMax = temp;
        }

        // Wenn von max2 zu max1 weniger als ein 16tel des Histogramms liegen:
        if (secondMax - flatMax <= histogramLength / 16) {
            // With 32 buckets the limit is 2, so peaks at most two buckets apart give no
            // threshold.
            throw NotFoundException.getNotFoundInstance();
        }

        // The peaks are at least three buckets apart here, so the loop below sees at least two
        // candidates, and every score is at least 0, beating -1.
        int bestValley = secondMax - 1;
        int bestValleyScore = -1;
        // Rewards sparsely filled buckets, weighted towards the second peak by the squared
        // distance from the first.
        for (int i = secondMax - 1; i > flatMax; i--) {
            int fromFirst = i - flatMax;
            // Suchen nach einem Minimumwert in Hoehe:
            int score = fromFirst * fromFirst * (secondMax - i)
                    * (bufferMax - histogramm[i]);
            if (score > bestValleyScore) {
                bestValleyScore = score;
                bestValley = i;
            }
        }

        // Converts a bucket back to luminance, e.g. bucket 12 gives 96; pixels strictly below it
        // count as black.
        return bestValley << 3;
    }

    /**
     * legt den puffer fest oder erweitert diesen und leert das Histogramm
     *
     * @param size
     *            benoetigte puffergroesse
     */
    private void resetBuffers(int size) {
        // The buffer only grows and is reused for later, shorter rows.
        if (buffer.length < size) {
            buffer = new byte[size];
        }
        // The histogram is a shared field, so without clearing, counts would pile up across calls.
        for (int i = 0; i < 32; i++) {
            histogram[i] = 0;
        }
    }

    /**
     * Berechnet die Matrix mit einem globalen Schwellenwert, der aus dem
     * Histogramm von vier Bildzeilen geschaetzt wird.
     *
     * @return BitMatrix ein ein- oder ausgeschaltetes Bit fuer jeden Pixel im Bild
     * @throws NotFoundException wenn kein Schwellenwert gefunden wird
     */
    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException {
        LuminanceSource source = getLuminanceSource();
        final int groesse = source.getWidth();
        final int hoehe = source.getHeight();

        final BitMatrix matrix = new BitMatrix(groesse, hoehe);

        resetBuffers(groesse);
        final int histogram[] = this.histogram;
        // Samples the rows at 1/5, 2/5, 3/5 and 4/5 of the height.
        for (int x = 1; x < 5; x++) {
            byte[] localBuffer = source.getRow(hoehe * x / 5, buffer);
            // Only the middle three fifths of each row are counted; e.g. width 100 gives columns
            // 20 to 79.
            int right = (groesse << 2) / 5;
            for (int y = groesse / 5; y < right; y++) {
                // Shifting by 3 maps 0..255 onto the 32 buckets, 8 luminance values each.
                histogram[(localBuffer[y] & 0xff) >> 3]++;
            }

        }
        // Throws before the matrix is filled, when the sample has no two distinct peaks.
        int blackPoint = estimateThreshold(histogram);

        // Fuellt die Matrix mit dem globalen Schwellenwert.
        final byte[] matrixBuffer = source.getMatrix();
        for (int i = 0; i < hoehe; i++) {
            final int offset = i * groesse;
            for (int j = 0; j < groesse; j++) {
                if ((matrixBuffer[offset + j] & 0xff) < blackPoint) {
                    matrix.set(j, i);
                }
            }
        }

        return matrix;
    }

    /**
     * Binaerisiert eine einzelne Zeile mit einem Schwellenwert, der aus dem
     * Histogramm dieser Zeile geschaetzt wird.
     *
     * @param y
     *            Indikation der Zeile.
     * @param zeile
     *            wiederverwendbare Zeile, darf null sein
     * @return die binaerisierte Zeile
     * @throws NotFoundException
     *             wenn kein Schwellenwert gefunden wird
     */
    @Override
    public BitArray getBlackRow(int y, BitArray zeile) throws NotFoundException {
        LuminanceSource source = getLuminanceSource();
        final int breite = source.getWidth();
        // A passed row is reused only if it is wide enough; otherwise a new one is made.
        if (zeile == null || zeile.getSize() < breite) {
            zeile = new BitArray(breite);
        } else {
            zeile.clear();
        }

        resetBuffers(breite);
        byte[] localBuffers = source.getRow(y, buffer);
        final int[] localHistogram = histogram;
        for (int i = 0; i < breite; i++) {
            // Unlike getBlackMatrix, every pixel of the row enters the histogram.
            localHistogram[(localBuffers[i] & 0xff) >> 3]++;
        }
        int blackPoint = estimateThreshold(localHistogram);

        // Sehr schmale Zeilen direkt vergleichen, sonst mit einem einfachen Schaerfungsfilter ueber drei Pixel
        if (breite < 3) {
            for (int i = 0; i < breite; i++) {
                if ((localBuffers[i] & 0xff) < blackPoint) {
                    zeile.set(i);
                }
            }
        } else {
            // The filter computes (4*center - left - right) / 2, which equals center on a flat
            // stretch; e.g. 100, 100, 100 gives 100. The first and last pixels are never set in
            // this branch.
            int left = localBuffers[0] & 0xff;
            int center = localBuffers[1] & 0xff;
            for (int i = 1; i < breite - 1; i++) {
                int right = localBuffers[i + 1] & 0xff;
                if ((center * 4 - left - right) / 2 < blackPoint) {
                    zeile.set(i);
                }
                left = center;
                center = right;
            }
        }
        return zeile;
    }
}
