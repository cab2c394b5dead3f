/*
 * Request codes for startActivityForResult, kept distinct so onActivityResult can tell which
 * launch returned; they run from 10001 to 10015, with 10012 skipped.
 */
package com.welrora.chat.utils;

public interface IntentRequstCode {

	public static final int requestMap = 10001;
	public static final int settings = 10002;

	public static final int REQUEST_CODE_SELECT_GALLERY = 10003;
	public static final int REQUEST_CODE_TAKE_PIC = 10004;

	public static final int REQUEST_CODE_PICK_TIME = 10005;
	public static final int REQUEST_CODE_SELET_MAP = 10006;
	public static final int gotoComments = 10007;
	public static final int editUserInfo = 10008;

	public static final int addLifeAroundData = 10009;
	public static final int addBroadcast = 10010;
	public static final int addTopic = 10011;
	/**
	 * A new code must not reuse any value already listed here, or two launches would be
	 * indistinguishable on return.
	 */
	public static final int addActivity = 10013;
	public static final int UpdateProcess = 10014;

	public static final int addMode = 10015;

}
