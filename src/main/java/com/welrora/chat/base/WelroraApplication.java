package com.welrora.chat.base;

import com.garrobex.xutils3lib.base.BaseApplication;

/**
 * The app's Application: the library's BaseApplication, reachable through getInstance().
 */
public class WelroraApplication extends BaseApplication {
    private static WelroraApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static WelroraApplication getInstance() {
        return instance;
    }
}
