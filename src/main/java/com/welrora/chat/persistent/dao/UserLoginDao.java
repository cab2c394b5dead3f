package com.welrora.chat.persistent.dao;

import com.garrobex.xutils3lib.api.ServerConfigDao;
import com.garrobex.xutils3lib.entitys.UserDbEntity;

import org.xutils.x;

/**
 * The stored login: the one UserDbEntity row of the library's database, which the library also
 * reads to log in again by itself when the server answers NEEDLOGIN.
 */
public class UserLoginDao {

	private static UserLoginDao instance;

	private UserLoginDao() {
	}

	public static UserLoginDao getInstance() {
		if (instance == null) {
			instance = new UserLoginDao();
		}
		return instance;
	}

	/**
	 * Replaces the stored login with the login form's field names, the values typed in and the
	 * login URL.
	 */
	public void saveLoginInfo(String loginNoParaName, String phone, String loginPwdParaName, String pwd, String url) {
		UserDbEntity entity = new UserDbEntity();
		entity.setLoginNoParaName(loginNoParaName);
		entity.setPhone(phone);
		entity.setLoginPwdParaName(loginPwdParaName);
		entity.setPwd(pwd);
		entity.setUrl(url);
		ServerConfigDao.saveUserInfo(entity, x.app());
	}

	/**
	 * The stored login, or null when there is none.
	 */
	public UserDbEntity getLoginInfo() {
		return ServerConfigDao.getUserInfo(x.app());
	}

	public void clearLoginInfo() {
		ServerConfigDao.clearUserInfo(x.app());
	}
}
