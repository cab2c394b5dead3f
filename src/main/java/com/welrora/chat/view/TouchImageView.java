/*
 * A Matrix applied through ScaleType.MATRIX carries the picture's current placement, together with
 * currentScale, its zoom over the fitted size. fitImage resets both whenever the drawable or view
 * size changes. Pinch and double tap go through zoomBy, dragging translates the matrix, and each
 * change ends in keepInView, which clamps or centres the mapped picture bounds before the matrix
 * is applied.
 */
package com.welrora.chat.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture fits the view and can be zoomed with two fingers (up to MAX_SCALE
 * times the fitted size), dragged while zoomed, and zoomed in or back with a double tap.
 */
public class TouchImageView extends ImageView {

    /**
     * Both limits are relative to the fitted picture, not to its pixel size.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private Matrix matrix;
    // zoom relative to the fitted picture: 1 is fitted
    private float currentScale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        // Without the MATRIX scale type, setImageMatrix would have no effect on how the picture is
        // drawn.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is the change since the previous scale event, so successive
                // calls multiply into currentScale.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what makes GestureDetector go on to report scrolls and
                // double taps for the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (currentScale > 1f) {
                    // The distances are the previous position minus the current one, hence the
                    // negation to move the picture with the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    keepInView();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (currentScale > 1f) {
                    // A double tap toggles: when zoomed at all it returns to the fitted view,
                    // otherwise it zooms twofold around the tap.
                    fitImage();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
        // At this point the view has no size, so this only sets an identity matrix; onSizeChanged
        // fits the picture once the size is known.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // called by ImageView's constructor before init
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While a pinch is in progress, drags and double taps are not reported, so two fingers do
        // not also pan the picture.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Every event is consumed, so parents receive no touch input from this view.
        return true;
    }

    /**
     * Centres the whole picture in the view at the largest size that fits.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        matrix.reset();
        // Any new drawable or view size resets the zoom to the fitted state.
        currentScale = 1f;
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();
            // Example: a view of 1080×1920 and a picture of 2000×1000 give min(0.54, 1.92) = 0.54.
            // The picture becomes 1080×540 and is moved down (1920 − 540) / 2 = 690 px.
            float scale = Math.min((float) viewWidth / dw, (float) viewHeight / dh);
            matrix.postScale(scale, scale);
            matrix.postTranslate((viewWidth - dw * scale) / 2f, (viewHeight - dh * scale) / 2f);
        }
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The result is clamped to the range 1 to MAX_SCALE, and the factor is recomputed so the
        // matrix lands exactly on the limit. Example: scale 3 with factor 2 becomes 4, applied as
        // 4/3; scale 1.5 with factor 0.5 becomes 1, applied as 1/1.5.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, currentScale * factor));
        factor = newScale / currentScale;
        currentScale = newScale;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInView();
    }

    /**
     * A picture smaller than the view stays centred; a larger one may not leave a gap at an edge.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            setImageMatrix(matrix);
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Mapping the intrinsic bounds through the matrix gives the picture's current on-screen
        // rectangle.
        matrix.mapRect(rect);
        matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    /**
     * Returns the shift along one axis. Example: a span from 100 to 600 in a view of 1080 fits, so
     * it moves by 290 − 100 = 190 and is centred. A span from 50 to 1500 moves by −50, and a span
     * from −600 to 900 moves by 180.
     */
    private float offset(float start, float end, float viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
