/*
 * Displays a bitmap fitted and centred through an image matrix, with pinch zoom between minZoom
 * and maxZoom, panning, and tap detection. onMeasure computes the fit scale, the margins, the
 * fitted content size and the overflow limits, and resets the zoom to 1. The scale listener
 * updates currentZoom and the overflow, and adjusts the translation when shrinking. The touch
 * listener clamps each pan so the translation stays within [-overflow, 0] on axes larger than the
 * view. setImageBitmap must supply the bitmap size before measuring, because onMeasure divides by
 * it.
 */
package com.galdanix.griyopos.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomableImageView extends AppCompatImageView {
    Matrix matrix = new Matrix();
    /**
     * 0 means no gesture, 1 means a one-finger drag, and 2 means a second pointer or scaling.
     */
    int touchMode = 0;

    PointF lastTouch = new PointF();
    PointF startTouch = new PointF();

    float minZoom = 1f, maxZoom = 4f;
    float currentZoom = 1f;
    float[] matrixValues;
    ScaleGestureDetector scaleDetector;
    Context context;

    /**
     * Offsets are the margins left on each side after centring the fitted image.
     */
    float offsetX, offsetY;

    float viewWidth, viewHeight;
    float imageWidth, imageHeight;

    /**
     * The fitted image size at zoom 1, which equals the view size minus both margins.
     */
    float contentWidth, contentHeight;

    boolean pendingReset = false;
    /**
     * The overflow equals the scaled content size minus the view size. Example: content 800 in a
     * 1000 view at zoom 2 gives 600, so the translation is clamped to [-600, 0].
     */
    float overflowX, overflowY;

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        Handler handler = new Handler();
        Runnable runnable = () -> {
            clearPending();
        };

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector is fed first so onScaleBegin can set touchMode to 2 before the
                // switch reads it.
                scaleDetector.onTouchEvent(event);

                // The current translation is read so each move can be clamped against the overflow
                // limits.
                matrix.getValues(matrixValues);
                float x_ = matrixValues[Matrix.MTRANS_X];
                float y_ = matrixValues[Matrix.MTRANS_Y];
                PointF currentTouch = new PointF(event.getX(), event.getY());

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = 1;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_DOWN: {
                        lastTouch.set(event.getX(), event.getY());
                        startTouch.set(lastTouch);
                        touchMode = 2;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // A single finger pans only when zoomed past minZoom. The two-pointer mode
                        // always pans.
                        if ((touchMode == 2) || (touchMode == 1 && currentZoom > minZoom)) {
                            float deltaX = currentTouch.x - lastTouch.x;
                            float deltaY = currentTouch.y - lastTouch.y;
                            final float scaledImageWidth = Math.round(contentWidth * currentZoom);
                            final float scaledImageHeight = Math.round(contentHeight * currentZoom);

                            // keep the image inside the view bounds while panning
                            if (scaledImageWidth < viewWidth) {
                                deltaX = 0f;
                                if (y_ + deltaY > 0) {
                                    deltaY = -y_;
                                } else if (y_ + deltaY < -overflowY) {
                                    deltaY = -(y_ + overflowY);
                                }
                            } else if (scaledImageHeight < viewHeight) {
                                deltaY = 0;
                                if (x_ + deltaX > 0) {
                                    deltaX = -x_;
                                } else if (x_ + deltaX < -overflowX) {
                                    deltaX = -(x_ + overflowX);
                                }

                            } else {
                                if (x_ + deltaX > 0) {
                                    deltaX = -x_;
                                } else if (x_ + deltaX < -overflowX) {
                                    deltaX = -(x_ + overflowX);
                                }
                                if (y_ + deltaY > 0) {
                                    deltaY = -y_;
                                } else if (y_ + deltaY < -overflowY) {
                                    deltaY = -(y_ + overflowY);
                                }
                            }

                            matrix.postTranslate(deltaX, deltaY);
                            lastTouch.set(currentTouch.x, currentTouch.y);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchMode = 0;
                        // A movement under 3 px on both axes between down and up counts as a tap
                        // and calls performClick.
                        int xDiff = (int) Math.abs(currentTouch.x - startTouch.x);
                        int yDiff = (int) Math.abs(currentTouch.y - startTouch.y);
                        if (xDiff < 3 && yDiff < 3) {
                            performClick();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: {
                        // Leaving mode 0 stops panning until the next ACTION_DOWN.
                        touchMode = 0;
                        break;
                    }
                }
                // The matrix is reapplied after every event, since the cases above change it in
                // place.
                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });
    }

    private void clearPending() {
        this.pendingReset = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Every measure pass refits the image and resets the zoom to 1, discarding any zoom or
        // pan.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        float scaleX = viewWidth / imageWidth;
        float scaleY = viewHeight / imageHeight;
        // The smaller ratio fits the whole image. Example: a 1000x1500 view with a 500x500 image
        // gives scale 2, offsetX 0, offsetY 250, content 1000x1000, overflowX 0 and overflowY
        // -500.
        float scale = Math.min(scaleX, scaleY);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        currentZoom = 1f;

        offsetY = (viewHeight - imageHeight * scale) / 2;
        offsetX = (viewWidth - imageWidth * scale) / 2;

        matrix.postTranslate(offsetX, offsetY);
        contentWidth = viewWidth - (2 * offsetX);
        contentHeight = viewHeight - (2 * offsetY);

        overflowX = (viewWidth * currentZoom) - viewWidth - (2 * offsetX * currentZoom);
        overflowY = (viewHeight * currentZoom) - viewHeight - (2 * offsetY * currentZoom);

        setImageMatrix(matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The bitmap size is recorded only here. onMeasure uses it for the fit scale.
        imageWidth = bm.getWidth();
        imageHeight = bm.getHeight();
    }

    public void setMaxZoom(float m) {
        maxZoom = m;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Scaling switches to mode 2, so later moves pan freely.
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float origScale = detector.getScaleFactor();
            float tempCurrentZoom = currentZoom;

            currentZoom *= origScale;
            // The factor is recomputed so the matrix lands exactly on the limit. Example: zoom 3.5
            // times 1.5 gives 5.25, which is capped to 4, and the factor becomes 4/3.5, about
            // 1.143.
            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                origScale = maxZoom / tempCurrentZoom;
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                origScale = minZoom / tempCurrentZoom;
            }

            // The overflow is recomputed for the new zoom before any clamping uses it.
            overflowX = (viewWidth * currentZoom) - viewWidth - (2 * offsetX * currentZoom);
            overflowY = (viewHeight * currentZoom) - viewHeight - (2 * offsetY * currentZoom);

            // While either axis still fits the view, scaling pivots on the view centre. When
            // shrinking, only the translation of the overflowing axis is pulled back into
            // [-overflow, 0].
            if ((contentWidth * currentZoom <= viewWidth) || (contentHeight * currentZoom <= viewHeight)) {
                matrix.postScale(origScale, origScale, viewWidth / 2, viewHeight / 2);
                if (origScale < 1) {
                    matrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];
                    if (origScale < 1) {
                        final float scaledImageWidth = Math.round(contentWidth * currentZoom);
                        if (scaledImageWidth < viewWidth) {
                            if (y < -overflowY) {
                                matrix.postTranslate(0, -(y + overflowY));
                            } else if (y > 0) {
                                matrix.postTranslate(0, -y);
                            }
                        } else {
                            if (x < -overflowX) {
                                matrix.postTranslate(-(x + overflowX), 0);
                            } else if (x > 0) {
                                matrix.postTranslate(-x, 0);
                            }
                        }
                    }
                }
            } else {
                // With both axes larger than the view, scaling pivots on the gesture focus. When
                // shrinking, both translations are clamped into [-overflow, 0].
                matrix.postScale(origScale, origScale, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                if (origScale < 1) {
                    if (x < -overflowX) {
                        matrix.postTranslate(-(x + overflowX), 0);
                    } else if (x > 0) {
                        matrix.postTranslate(-x, 0);
                    }
                    if (y < -overflowY) {
                        matrix.postTranslate(0, -(y + overflowY));
                    } else if (y > 0) {
                        matrix.postTranslate(0, -y);
                    }
                }
            }
            return true;
        }
    }
}
