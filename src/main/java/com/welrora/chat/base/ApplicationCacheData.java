package com.welrora.chat.base;

import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.persistent.dao.UserInfoDao;
import com.welrora.chat.persistent.dao.UserLoginDao;
import com.welrora.chat.utils.PrdDomainType;

/**
 * Process-wide state: the logged-in user, the server mode, whether the app was left, the tab
 * shown and a few flags passed between screens.
 */
public class ApplicationCacheData {

	private static ApplicationCacheData instance;

	private UserBo cacheUserInfo;
	private int urlMode = PrdDomainType.prd;
	private boolean exit;
	private int fragmentNo;
	private String downloadUrl;
	private boolean canSearch;
	private boolean needRefreshBroadcast;

	private ApplicationCacheData() {
	}

	public static ApplicationCacheData getInstance() {
		if (instance == null) {
			instance = new ApplicationCacheData();
		}
		return instance;
	}

	/**
	 * The logged-in user. After the process was restarted the cache is empty, and the user
	 * stored at the last login is read back.
	 */
	public UserBo getCacheUserInfo() {
		if (cacheUserInfo == null) {
			cacheUserInfo = UserInfoDao.getInstance().getUserInfo();
		}
		return cacheUserInfo;
	}

	public void setCacheUserInfo(UserBo cacheUserInfo) {
		this.cacheUserInfo = cacheUserInfo;
	}

	public int getUrlMode() {
		return urlMode;
	}

	public boolean isExit() {
		return exit;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}

	public int getFragmentNo() {
		return fragmentNo;
	}

	public void setFragmentNo(int fragmentNo) {
		this.fragmentNo = fragmentNo;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Search is not offered yet (SearchActivity is empty), so its buttons stay hidden.
	 */
	public boolean isCanSearch() {
		return canSearch;
	}

	public boolean isNeedRefreshBroadcast() {
		return needRefreshBroadcast;
	}

	public void setNeedRefreshBroadcast(boolean needRefreshBroadcast) {
		this.needRefreshBroadcast = needRefreshBroadcast;
	}

	/**
	 * Called once a pending refresh has been done.
	 */
	public void clearCache() {
		needRefreshBroadcast = false;
	}

	/**
	 * Forgets the logged-in user and the stored login, so the next start shows the login screen.
	 */
	public void logoutUserCache() {
		cacheUserInfo = null;
		UserInfoDao.getInstance().deleteUserInfo();
		UserLoginDao.getInstance().clearLoginInfo();
	}
}
