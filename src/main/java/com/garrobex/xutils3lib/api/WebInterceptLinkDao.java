/*
 * Stores and lists web link intercept entries in the shared xUtils database. Unlike the
 * ServerConfigDao writers, the saves here append without clearing earlier rows, and write failures
 * are dropped silently.
 */
package com.garrobex.xutils3lib.api;

import android.content.Context;

import com.garrobex.xutils3lib.entitys.WebLinkInterceptEntity;
import com.garrobex.xutils3lib.tools.DaoConfigs;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class WebInterceptLinkDao {

    /**
     * Starting from an empty list means a failed read returns that empty list instead of throwing;
     * a successful read returns whatever findAll gives.
     */
    public static List<WebLinkInterceptEntity> getWebLinkType() {
        List<WebLinkInterceptEntity> list = new ArrayList<>();
        try {
            DbManager db = x.getDb(DaoConfigs.getInstance().getDaoConfig());
            list = db.selector(WebLinkInterceptEntity.class).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void saveWebLinkType(WebLinkInterceptEntity typeEntity, Context mContext) {
        try {
            DbManager db = x.getDb(DaoConfigs.getInstance().getDaoConfig());
            db.save(typeEntity);
        } catch (Exception e) {
        }
    }

    public static void saveWebLinkTypeList(List<WebLinkInterceptEntity> typeEntities, Context mContext) {
        try {
            DbManager db = x.getDb(DaoConfigs.getInstance().getDaoConfig());
            db.save(typeEntities);
        } catch (Exception e) {
        }
    }
}
