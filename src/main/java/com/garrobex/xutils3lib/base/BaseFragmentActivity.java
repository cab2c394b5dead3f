/*
 * Base fragment activity that runs xUtils view injection and stores the default display metrics in
 * dm on creation. Its onSaveInstanceState is empty and does not call super, so no view or fragment
 * state is saved for restore.
 */
package com.garrobex.xutils3lib.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import org.xutils.x;

public class BaseFragmentActivity extends FragmentActivity {
    public DisplayMetrics dm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //xutils3注解
        x.view().inject(this);
        dm=new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    // 不保存状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
