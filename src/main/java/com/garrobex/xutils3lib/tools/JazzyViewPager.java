package com.garrobex.xutils3lib.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.garrobex.xutils3lib.R;

import java.util.HashMap;

/**
 * A ViewPager that animates the two pages of a page change with one of the TransitionEffect
 * effects. Its adapter registers each page with setObjectForPosition so the pager can find the
 * views around the current position.
 */
public class JazzyViewPager extends ViewPager {

    /**
     * The attribute "style" holds the ordinal of one of these, and R.array.jazzy_effects holds
     * their names.
     */
    public enum TransitionEffect {
        Standard,
        Tablet,
        CubeIn,
        CubeOut,
        FlipVertical,
        FlipHorizontal,
        Stack,
        ZoomIn,
        ZoomOut,
        RotateUp,
        RotateDown,
        Accordion
    }

    private TransitionEffect mEffect = TransitionEffect.Standard;
    private boolean mFadeEnabled = false;
    private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
        int effect = ta.getInt(R.styleable.JazzyViewPager_style, 0);
        mEffect = TransitionEffect.values()[effect];
        mFadeEnabled = ta.getBoolean(R.styleable.JazzyViewPager_fadeEnable, false);
        ta.recycle();
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
        for (int i = 0; i < getChildCount(); i++) {
            resetView(getChildAt(i));
        }
    }

    /**
     * Registers the page the adapter made for position.
     */
    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(Integer.valueOf(position), obj);
    }

    /**
     * The child view that shows the page registered for position, or null.
     */
    public View findViewFromObject(int position) {
        Object o = mObjs.get(Integer.valueOf(position));
        if (o == null || getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getAdapter().isViewFromObject(child, o)) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        View left = findViewFromObject(position);
        View right = findViewFromObject(position + 1);

        // At rest every page is shown plainly.
        if (positionOffset < 0.0001f) {
            for (int i = 0; i < getChildCount(); i++) {
                resetView(getChildAt(i));
            }
        } else {
            if (left != null) {
                resetView(left);
                animatePage(left, positionOffset, positionOffsetPixels, true);
            }
            if (right != null) {
                resetView(right);
                animatePage(right, positionOffset, positionOffsetPixels, false);
            }
        }
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Places one page of a change. p runs from 0 to 1 as the left (outgoing) page gives way to
     * the right (incoming) one.
     */
    private void animatePage(View v, float p, int offsetPixels, boolean isLeft) {
        int w = v.getWidth();
        int h = v.getHeight();
        // q is how far this page is from its resting place.
        float q = isLeft ? p : 1 - p;
        // The left page turns one way, the right page the other.
        float sign = isLeft ? 1 : -1;

        switch (mEffect) {
            case Tablet:
                v.setPivotX(w / 2f);
                v.setPivotY(h / 2f);
                v.setRotationY(sign * 30 * q);
                break;
            case CubeIn:
                v.setPivotX(isLeft ? w : 0);
                v.setPivotY(h / 2f);
                v.setRotationY(sign * 90 * q);
                break;
            case CubeOut:
                v.setPivotX(isLeft ? w : 0);
                v.setPivotY(h / 2f);
                v.setRotationY(-sign * 90 * q);
                break;
            case FlipVertical:
            case FlipHorizontal:
                // Both pages stay in place and turn over; each shows only during its half.
                v.setTranslationX(isLeft ? offsetPixels : offsetPixels - w - getPageMargin());
                v.setPivotX(w / 2f);
                v.setPivotY(h / 2f);
                if (mEffect == TransitionEffect.FlipVertical) {
                    v.setRotationX(sign * 180 * q);
                } else {
                    v.setRotationY(-sign * 180 * q);
                }
                v.setVisibility(q < 0.5f ? View.VISIBLE : View.INVISIBLE);
                break;
            case Stack:
                // The outgoing page stays put and shrinks a little under the incoming one.
                if (isLeft) {
                    v.setTranslationX(offsetPixels);
                    v.setScaleX(1 - 0.2f * q);
                    v.setScaleY(1 - 0.2f * q);
                    v.setAlpha(1 - q);
                }
                break;
            case ZoomIn:
                v.setPivotX(w / 2f);
                v.setPivotY(h / 2f);
                v.setScaleX(1 - 0.5f * q);
                v.setScaleY(1 - 0.5f * q);
                break;
            case ZoomOut:
                v.setPivotX(w / 2f);
                v.setPivotY(h / 2f);
                v.setScaleX(1 + 0.5f * q);
                v.setScaleY(1 + 0.5f * q);
                break;
            case RotateUp:
                v.setPivotX(w / 2f);
                v.setPivotY(0);
                v.setRotation(sign * 15 * q);
                break;
            case RotateDown:
                v.setPivotX(w / 2f);
                v.setPivotY(h);
                v.setRotation(-sign * 15 * q);
                break;
            case Accordion:
                // The outgoing page folds toward the left edge while the incoming one unfolds beside it.
                v.setPivotX(isLeft ? w : 0);
                v.setPivotY(0);
                v.setScaleX(1 - q);
                break;
            default:
                break;
        }

        if (mFadeEnabled) {
            v.setAlpha(1 - q);
        }
    }

    private void resetView(View v) {
        v.setTranslationX(0);
        v.setRotation(0);
        v.setRotationX(0);
        v.setRotationY(0);
        v.setScaleX(1);
        v.setScaleY(1);
        v.setAlpha(1);
        v.setVisibility(View.VISIBLE);
    }
}
