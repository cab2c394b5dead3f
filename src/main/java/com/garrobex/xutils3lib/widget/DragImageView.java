package com.garrobex.xutils3lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView the user can drag with one finger while enableDrag is true. It stays within the
 * screen set by setScreen_W/setScreen_H, or, where it is larger than the screen, keeps covering
 * it. While it can still move sideways, an enclosing ViewPager leaves the drag to it.
 */
public class DragImageView extends ImageView {

    public boolean enableDrag = true;

    private int screen_W;
    private int screen_H;
    private float lastX;
    private float lastY;

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreen_W(int screen_W) {
        this.screen_W = screen_W;
    }

    public void setScreen_H(int screen_H) {
        this.screen_H = screen_H;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableDrag) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float tx = getTranslationX() + event.getRawX() - lastX;
                float ty = getTranslationY() + event.getRawY() - lastY;
                setTranslationX(limit(tx, minTranslation(getLeft(), getWidth(), screen_W),
                        maxTranslation(getLeft(), getWidth(), screen_W)));
                setTranslationY(limit(ty, minTranslation(getTop(), getHeight(), screen_H),
                        maxTranslation(getTop(), getHeight(), screen_H)));
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!enableDrag) {
            return super.canScrollHorizontally(direction);
        }
        // A finger moving right asks direction < 0, which moves the image right.
        if (direction < 0) {
            return getTranslationX() < maxTranslation(getLeft(), getWidth(), screen_W);
        }
        return getTranslationX() > minTranslation(getLeft(), getWidth(), screen_W);
    }

    /**
     * The translation range along one axis: a view smaller than the screen stays inside it, a
     * larger one keeps covering it.
     */
    private float minTranslation(int start, int size, int screen) {
        return Math.min(0, screen - size) - start;
    }

    private float maxTranslation(int start, int size, int screen) {
        return Math.max(0, screen - size) - start;
    }

    private float limit(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
