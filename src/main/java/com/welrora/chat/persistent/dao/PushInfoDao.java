package com.welrora.chat.persistent.dao;

import com.garrobex.xutils3lib.tools.DaoConfigs;
import com.welrora.chat.persistent.bo.PushMessageBo;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Push messages received while the app may not be on screen, shown once MainActivity comes to
 * the front.
 */
public class PushInfoDao {

	private static PushInfoDao instance;

	private PushInfoDao() {
	}

	public static PushInfoDao getInstance() {
		if (instance == null) {
			instance = new PushInfoDao();
		}
		return instance;
	}

	public void savePushMessage(PushMessageBo messageBo) {
		try {
			DbManager db = x.getDb(DaoConfigs.getInstance().getDaoConfig());
			db.save(messageBo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The oldest stored message, or null when none is stored.
	 */
	public PushMessageBo getFirstPushMessage() {
		try {
			DbManager db = x.getDb(DaoConfigs.getInstance().getDaoConfig());
			return db.selector(PushMessageBo.class).orderBy("id").findFirst();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Deletes the message with the given id, or every stored message when all is true.
	 */
	public void deletePushMessage(int id, boolean all) {
		try {
			DbManager db = x.getDb(DaoConfigs.getInstance().getDaoConfig());
			if (all) {
				db.delete(PushMessageBo.class);
			} else {
				db.deleteById(PushMessageBo.class, id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
