/*
 * Base activity that runs xUtils view injection on creation, then fills the public dm field with
 * the default display's metrics for subclasses to read.
 */
package com.garrobex.xutils3lib.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import org.xutils.x;

public class BaseActivity extends Activity {
    /**
     * Filled only at the end of onCreate, so it is null before super.onCreate has run in a
     * subclass.
     */
    public DisplayMetrics dm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //xutils3注解
        x.view().inject(this);
        dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    }
}
