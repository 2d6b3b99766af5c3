/*
 * Abstract base for sampling a grid out of a BitMatrix. One operation uses four point
 * correspondences and the other a given PerspectiveTransform. A single shared instance, a
 * DefaultBinarizer, is created when the class loads and is returned by getInstance. clampPoints is
 * a helper for subclasses that pulls coordinate pairs lying exactly one pixel outside the image
 * back onto the border, and rejects pairs lying further out.
 */
package binarizer;

import barcode.NotFoundException;

public abstract class ImageProcessor {

    /**
     * Created eagerly and never reassigned in this class.
     */
    private static ImageProcessor instance = new DefaultBinarizer();

    public static ImageProcessor getInstance() {
        return instance;
    }

    public abstract BitMatrix sampleGridQuad(BitMatrix bild, int groesseX, int groesseY,
                                           float p1ToX, float p1ToY,
                                           float p2ToX, float p2ToY,
                                           float p3ToX, float p3ToY,
                                           float p4ToX, float p4ToY,
                                           float p1FromX, float p1FromY,
                                           float p2FromX, float p2FromY,
                                           float p3FromX, float p3FromY,
                                           float p4FromX, float p4FromY);

    public abstract BitMatrix sampleGridWithTransform(BitMatrix bild, int groesseX,
                                                    int groesseY, PerspectiveTransform transform);

    /**
     * points holds x,y pairs. Each coordinate is truncated to int, so -0.5 counts as 0 and stays
     * untouched, while -1.7 becomes -1 and is moved to 0. A coordinate equal to the width or
     * height becomes width-1 or height-1. For example, with width 100 the point (100.4, 50)
     * becomes (99, 50). Any pair further outside throws NotFoundException.
     */
    protected static void clampPoints(BitMatrix bm, float[] points)
            throws NotFoundException {
        int width = bm.getWidth();
        int height = bm.getHeight();
        boolean nowInside = true;
        // The forward scan stops after the first pair that needed no change, so only a leading run
        // of border points is adjusted.
        for (int offset = 0; offset < points.length && nowInside; offset += 2) {
            int x = (int) points[offset];
            int y = (int) points[offset+1];
            if (x < -1 || x > width || y < -1 || y > height) {
                throw NotFoundException.getNotFoundInstance();
            }
            nowInside = false;
            if (x == -1) {
                points[offset] = 0.0F;
                nowInside = true;
            } else if (x == width) {
                points[offset] = width - 1;
                nowInside = true;
            }
            if (y == -1) {
                points[offset+1] = 0.0F;
                nowInside = true;
            } else if (y == height) {
                points[offset+1] = height - 1;
                nowInside = true;
            }
        }
        // Von hinten nach vorne die restlichen Punkte bearbeiten:
        nowInside = true;
        // The same check runs from the last pair backwards and stops at the first unchanged pair,
        // covering a trailing run of border points.
        for (int offset = points.length - 2; offset >= 0 && nowInside; offset -= 2) {
            int x = (int) points[offset];
            int y = (int) points[offset+1];
            if (x < -1 || x > width || y < -1 || y > height)  {
                throw NotFoundException.getNotFoundInstance();
            }
            nowInside = false;
            if (x == -1) {
                points[offset] = 0.0F;
                nowInside = true;
            } else if (x == width) {
                points[offset] = width - 1;
                nowInside = true;
            }
            if (y == -1) {
                points[offset + 1] = 0.0F;
                nowInside = true;
            } else if (y == height) {
                points[offset + 1] = height - 1;
                nowInside = true;
            }
        }
    }
}
