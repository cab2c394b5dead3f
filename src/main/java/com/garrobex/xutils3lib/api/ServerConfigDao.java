/*
 * Reads and writes the stored server configuration and user record through an xUtils DbManager
 * opened from the DaoConfigs configuration. The save methods first delete every row of their type,
 * so each table holds at most the last saved entity, and the getters return the first row or null.
 * Failures never reach the caller: they are printed, or silently dropped in the two ServerConfig
 * writers.
 */
package com.garrobex.xutils3lib.api;

import android.content.Context;

import com.garrobex.xutils3lib.entitys.ServerConfig;
import com.garrobex.xutils3lib.entitys.UserDbEntity;
import com.garrobex.xutils3lib.tools.DaoConfigs;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class ServerConfigDao {

    public static ServerConfig getServerConfig(Context mContext) {
        ServerConfig config;
        try {
            DbManager db = x.getDb(DaoConfigs.getInstance().getDaoConfig());
            config = db.selector(ServerConfig.class).findFirst();
        } catch (Exception e) {
            e.printStackTrace();
            config = null;
        }
        return config;
    }

    public static void updateInfo(ServerConfig config, Context mContext) {
        try {
            DbManager db = x.getDb(DaoConfigs.getInstance().getDaoConfig());
            // Deleting before saveOrUpdate makes the new config the only row; if the save then
            // fails, the table is left empty and nothing is reported.
            db.delete(ServerConfig.class);
            db.saveOrUpdate(config);

        } catch (Exception e) {
        }
    }

    public static void saveServerConfig(ServerConfig config, Context mContext) {
        try {
            DbManager db = x.getDb(DaoConfigs.getInstance().getDaoConfig());
            db.delete(ServerConfig.class);
            db.save(config);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first stored row, or null when there are none or the read fails; loginPost
     * relies on a non-null result.
     */
    public static UserDbEntity getUserInfo(Context mContext) {
        UserDbEntity entity = null;
        try {
            DbManager db = x.getDb(DaoConfigs.getInstance().getDaoConfig());
            List<UserDbEntity> usersInfo = db.findAll(UserDbEntity.class);
            if (usersInfo != null && usersInfo.size() > 0) {
                entity = usersInfo.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    public static void saveUserInfo(UserDbEntity entity, Context mContext) {
        try {
            DbManager db = x.getDb(DaoConfigs.getInstance().getDaoConfig());
            // Clearing the previous user first makes getUserInfo return this entity.
            db.delete(UserDbEntity.class);
            db.save(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearUserInfo(Context mContext) {
        try {
            DbManager db = x.getDb(DaoConfigs.getInstance().getDaoConfig());
            db.delete(UserDbEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
