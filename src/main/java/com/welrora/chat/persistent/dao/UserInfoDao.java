package com.welrora.chat.persistent.dao;

import com.garrobex.xutils3lib.tools.DaoConfigs;
import com.google.gson.Gson;
import com.welrora.chat.persistent.bo.ChatRoomBo;
import com.welrora.chat.persistent.bo.CommunityBo;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.persistent.dto.User;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * The logged-in user, kept as one User row (UserBo.getUser()) in the library's database so the
 * cached user can be restored after the process restarts.
 */
public class UserInfoDao {

	private static UserInfoDao instance;

	private UserInfoDao() {
	}

	public static UserInfoDao getInstance() {
		if (instance == null) {
			instance = new UserInfoDao();
		}
		return instance;
	}

	public void saveUserInfo(UserBo userBo) {
		try {
			DbManager db = x.getDb(DaoConfigs.getInstance().getDaoConfig());
			db.delete(User.class);
			db.save(userBo.getUser());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored user rebuilt as a UserBo, with its community and default room read back from
	 * their JSON; null when none is stored.
	 */
	public UserBo getUserInfo() {
		try {
			DbManager db = x.getDb(DaoConfigs.getInstance().getDaoConfig());
			User user = db.findFirst(User.class);
			if (user == null) {
				return null;
			}
			Gson gson = new Gson();
			UserBo userBo = new UserBo();
			userBo.setId(user.getUserId());
			userBo.setUserUUID(user.getUserUUID());
			userBo.setAccount(user.getAccount());
			userBo.setName(user.getName());
			userBo.setIcon(user.getIcon());
			userBo.setType(user.getType());
			userBo.setRoomNo(user.getRoomNo());
			userBo.setRemoteToken(user.getRemoteToken());
			userBo.setLevel(user.getLevel());
			userBo.setUserSex(user.getUserSex());
			userBo.setBuildSize(user.getBuildSize());
			userBo.setCommunityPeriod(user.getCommunityPeriod());
			userBo.setOrderField(user.getOrderField());
			userBo.setCommunity(gson.fromJson(user.getCommunityDesc(), CommunityBo.class));
			userBo.setDefaultCommunityRoom(gson.fromJson(user.getDefaultRoomJson(), ChatRoomBo.class));
			return userBo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void deleteUserInfo() {
		try {
			DbManager db = x.getDb(DaoConfigs.getInstance().getDaoConfig());
			db.delete(User.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
