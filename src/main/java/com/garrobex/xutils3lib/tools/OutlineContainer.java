package com.garrobex.xutils3lib.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame a JazzyViewPager page may sit in; the pager adapters take its first child as the page.
 */
public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
