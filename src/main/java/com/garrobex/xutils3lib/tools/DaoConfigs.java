package com.garrobex.xutils3lib.tools;

import org.xutils.DbManager;
import org.xutils.x;

/**数据库配置
 */
public class DaoConfigs {
    private static String mDbName = "garrobex";
    private static DaoConfigs mInstance;
    private DbManager.DaoConfig daoConfig;

    public static DaoConfigs getInstance() {
        if (mInstance == null) {
            mInstance = new DaoConfigs();
        }
        return mInstance;
    }

    /**
     * x.app() must already be initialized. The last package segment is appended to the name, e.g.
     * "com.example.app" gives "garrobex_app"; a name without a dot or ending in "." keeps "garrobex".
     */
    private DaoConfigs() {
        String pkgName = x.app().getPackageName();
        if (pkgName != null) {
            int lastIndex = pkgName.lastIndexOf(".");
            if (lastIndex != -1 && lastIndex + 1 < pkgName.length()) {
                mDbName = mDbName + "_" + pkgName.substring(lastIndex + 1);
            }
        }
        daoConfig = new DbManager.DaoConfig()
                .setDbName(mDbName)
                .setDbVersion(1)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });
    }

    public DbManager.DaoConfig getDaoConfig() {
        return daoConfig;
    }
}
