package com.garrobex.xutils3lib.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame a JazzyViewPager page may sit in. It draws a thin outline around the page; the pager
 * sets the outline's color and shows it while a page change is under way.
 */
public class OutlineContainer extends FrameLayout {

    private Paint outlinePaint;
    private float outlineAlpha = 0f;

    public OutlineContainer(Context context) {
        this(context, null);
    }

    public OutlineContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(Utilities.dip2px(context, 2));
        outlinePaint.setColor(Color.WHITE);
        setWillNotDraw(false);
    }

    public void setOutlineColor(int color) {
        outlinePaint.setColor(color);
        invalidate();
    }

    /**
     * 0 hides the outline, 1 shows it fully.
     */
    public void setOutlineAlpha(float alpha) {
        if (outlineAlpha != alpha) {
            outlineAlpha = alpha;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (outlineAlpha > 0f) {
            int color = outlinePaint.getColor();
            outlinePaint.setAlpha((int) (Color.alpha(color) * outlineAlpha));
            float half = outlinePaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, outlinePaint);
            outlinePaint.setColor(color);
        }
    }
}
