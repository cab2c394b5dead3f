/*
 * Sends form POST requests through xUtils and turns every outcome into a map with status, result
 * and optional message keys, which goes to a ServerCallBackListener together with the caller's
 * task number. The plain path and the multipart upload path handle callbacks the same way. A
 * cancellation becomes CANCELLED, a transport error becomes FAILED with a localized text, and a
 * server reply is parsed by getJosn. When a reply says needLogin, loginPost signs in with the
 * stored user and replays the request once, wrapping the caller's listener in RepeatCallBack so
 * the replay cannot start another login. The Context from the latest getInstance call is the one
 * used by the connectivity check and the stored-user lookup.
 */
package com.garrobex.xutils3lib.api;

import android.content.Context;
import android.util.Log;

import com.garrobex.xutils3lib.R;
import com.garrobex.xutils3lib.base.BaseApplication;
import com.garrobex.xutils3lib.base.ServerCallBackListener;
import com.garrobex.xutils3lib.base.TaskResult;
import com.garrobex.xutils3lib.entitys.UserDbEntity;
import com.garrobex.xutils3lib.tools.DeviceInfo;
import com.garrobex.xutils3lib.tools.UtilLog;
import com.garrobex.xutils3lib.tools.Utilities;

import info.guardianproject.netcipher.client.TlsOnlySocketFactory;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpRequestTool{
	/**
	 * Replaced on each getInstance call, so it always holds the Context passed last;
	 * httpPostRequst's connectivity check and loginPost's user lookup read it.
	 */
	private static Context mContext;
	private static HttpRequestTool mHttpRequestTool;
	/**
	 * Map keys used in each map handed to updateUI. STATUS holds a TaskResult value, RESULT holds
	 * the raw reply JSON or a readable text, and MESSAGE holds the caller's msg when one is given.
	 */
	private static final String RESULT="result";
	private static final String STATUS="status";
	private static final String MESSAGE="message";

	private HttpRequestTool(){
		
	}
	
	/**
	 * Lazily creates the single instance, but stores the Context on every call, not only the
	 * first.
	 */
	public static HttpRequestTool getInstance(Context context){
		mContext=context;
		if(mHttpRequestTool==null){
			mHttpRequestTool=new HttpRequestTool();
		}
		return mHttpRequestTool;
	}
	
	/**
	 * Same as the full overload with a null msg, so result maps carry no MESSAGE key.
	 */
	public Cancelable httpPostRequst(final int taskNo,final String url,final List<BasicNameValuePair> paramsList,final ServerCallBackListener callBack){
		
		return httpPostRequst(taskNo, url, null, paramsList, callBack);
	}
	
	/**
	 * Returns null when offline, because updateUI has then already been called synchronously and
	 * no request exists; otherwise returns the xUtils handle that can cancel the POST. paramsList
	 * must be non-null even when it is empty.
	 */
	public Cancelable httpPostRequst(final int taskNo,final String url, final Object msg,final List<BasicNameValuePair> paramsList,final ServerCallBackListener callBack){
		Cancelable cancelable = null;
		Boolean isConnectInternet = Utilities.checkConnectInternet(mContext);
		//如果网络连接失败，提示网络问题
		if (!isConnectInternet) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(STATUS, TaskResult.N0_INTERNET);
			map.put(RESULT, "Unable to Connect Server, please try later!");
			if (msg != null) {
				map.put(MESSAGE, msg);
			}
			callBack.updateUI(taskNo, map);
		}else{
			//连接网络
			RequestParams params = new RequestParams(url);
			//设置兼容https
			setSSLFactory(params);
			// Caller parameters are added as query-string parameters, not as form body fields.
			for( BasicNameValuePair para : paramsList){
				params.addQueryStringParameter(para.getName(), para.getValue());
			}
			// Every request carries the device id and OS; the version is added only when it is
			// non-empty.
			params.addQueryStringParameter("mobile_device",DeviceInfo.deviceID);
			params.addQueryStringParameter("mobile_os",DeviceInfo.mobileOS);
			if(DeviceInfo.versionNo!=null&&!"".equals(DeviceInfo.versionNo)){
				params.addQueryStringParameter("mobile_version",DeviceInfo.versionNo);
			}

			// Each of onCancelled, onError and onSuccess builds its own map and calls updateUI;
			// onFinished does nothing.
			cancelable = x.http().post(params, new CommonCallback<String>() {
				@Override
				public void onCancelled(CancelledException arg0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(STATUS, TaskResult.CANCELLED);
					//调用方法获得 R里的netwokercancel
					map.put(RESULT, BaseApplication.getBaseInstance().getResources().getString(R.string.netwokercancel));
					if (msg != null) {
						map.put(MESSAGE, msg);
					}
					callBack.updateUI(taskNo, map);
				}

				@Override
				public void onError(Throwable throwable, boolean arg1) {
					try {
						String responseMsg = "";
						// An HttpException carries an HTTP error status: Utilities.getErrorMessage
						// turns its code into the text, and the error body is only logged.
						if (throwable instanceof HttpException) {

							@SuppressWarnings("all")
							int responseCode = ((HttpException) throwable).getCode();
							String errorResult = ((HttpException) throwable).getResult();
							responseMsg = Utilities.getErrorMessage(responseCode);

							UtilLog.d("onError responseCode="+responseCode+" responseMsg="+responseMsg+" errorResult="+errorResult);
						}else {
							// Any other throwable is classed by its message: one containing
							// "failed to connect" gets the timeout text, and a null or other
							// message gets the unknown-error text.
							if (throwable.getMessage() != null && (throwable.getMessage().toString().contains("failed to connect") || throwable.getMessage().contains("failed to connect"))) {
								responseMsg = BaseApplication.getBaseInstance().getResources().getString(R.string.netwokertimeout);
							} else {
								responseMsg = BaseApplication.getBaseInstance().getResources().getString(R.string.netwokerunkownerror);
							}
						}

						Map<String, Object> map = new HashMap<String, Object>();
						map.put(STATUS, TaskResult.FAILED);
						map.put(RESULT, responseMsg);
						if (msg != null) {
							map.put(MESSAGE, msg);
						}
						callBack.updateUI(taskNo, map);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {}

				@Override
				public void onSuccess(String responseInfo) {
					UtilLog.d("httpPostRequst onSuccess responseInfo="+responseInfo);
					try {
						// getJosn always returns a map; a reply that is not JSON or lacks status
						// comes back as NOT_FOLLOWED_ERROR instead of throwing.
						Map<String, Object> resultMap = getJosn(responseInfo);
						// A needLogin reply triggers a login with the stored user, and the same
						// request is sent again afterwards. The caller gets the retried request's
						// result, and this reply only when it answers the retried request.
						if (resultMap !=null && TaskResult.NEEDLOGIN.equals(resultMap.get(STATUS)) && !(callBack instanceof RepeatCallBack)) {
							// Passing null file data makes loginPost replay through this plain
							// POST path.
							loginPost(taskNo, url, msg, paramsList,null,callBack);
						}else {
							if (msg != null) {
								resultMap.put(MESSAGE, msg);
							}
							callBack.updateUI(taskNo, resultMap);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		return cancelable;
	}
	
	/**
	 * Logs in with the first stored UserDbEntity, which must not be null, then replays the
	 * original request once. It uses the upload path when postFileDate is non-null and the plain
	 * POST otherwise. A login reply other than OK is passed to callBack instead of the replay.
	 */
	public void loginPost(final int taskNo,final String url, final Object msg,final List<BasicNameValuePair> paramsList, final List<Map<String, File>> postFileDate, final ServerCallBackListener callBack){
		// getUserInfo returns null when no user is stored or the read fails, and the next line
		// then throws on that null.
		UserDbEntity muserDb = ServerConfigDao.getUserInfo(mContext);
		// The login goes to the URL stored with the user, not to the request's url.
		RequestParams params = new RequestParams(muserDb.getUrl());
		setSSLFactory(params);

		// The account number goes in the query string and the password goes in the body, each only
		// when its stored parameter name is non-empty.
		if (muserDb.getLoginNoParaName()!=null && !"".equals(muserDb.getLoginNoParaName())) {
			params.addQueryStringParameter(muserDb.getLoginNoParaName(), muserDb.getPhone());
		}
		if (muserDb.getLoginPwdParaName()!=null && !"".equals(muserDb.getLoginPwdParaName())) {
			params.addBodyParameter(muserDb.getLoginPwdParaName(), muserDb.getPwd());
		}

		params.addQueryStringParameter("mobile_device",DeviceInfo.deviceID);
		params.addQueryStringParameter("mobile_os",DeviceInfo.mobileOS);
		if(DeviceInfo.versionNo!=null&&!"".equals(DeviceInfo.versionNo)){
			params.addQueryStringParameter("mobile_version",DeviceInfo.versionNo);
		}

		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
				// A cancelled or failed login reports straight to callBack, and the original
				// request is not replayed.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(STATUS, TaskResult.CANCELLED);
				map.put(RESULT, BaseApplication.getBaseInstance().getResources().getString(R.string.netwokercancel));
				if (msg != null) {
					map.put(MESSAGE, msg);
				}
				callBack.updateUI(taskNo, map);
			}

			@Override
			public void onError(Throwable throwable, boolean arg1) {
				try {
					String responseMsg = "";
					if (throwable instanceof HttpException) {
						int responseCode = ((HttpException) throwable).getCode();
						String errorResult = ((HttpException) throwable).getResult();
						responseMsg = Utilities.getErrorMessage(responseCode);

						UtilLog.d("onError responseCode="+responseCode+" responseMsg="+responseMsg+" errorResult="+errorResult);
					}else {
						if (throwable.getMessage() != null && (throwable.getMessage().toString().contains("failed to connect") || throwable.getMessage().contains("failed to connect"))) {
							responseMsg = BaseApplication.getBaseInstance().getResources().getString(R.string.netwokertimeout);
						} else {
							responseMsg = BaseApplication.getBaseInstance().getResources().getString(R.string.netwokerunkownerror);
						}
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(STATUS, TaskResult.FAILED);
					map.put(RESULT, responseMsg);
					if (msg != null) {
						map.put(MESSAGE, msg);
					}
					callBack.updateUI(taskNo, map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished() {}

			@Override
			public void onSuccess(String responseInfo) {
				try {
					@SuppressWarnings("all")
					Map<String, Object> resultMap = getJosn(responseInfo);
					// Only an OK login reply replays the request, with callBack marked so that a
					// second needLogin reaches it. Any other status, FAILED included, goes to
					// callBack. getJosn never returns null, so the null check always passes.
					if (resultMap != null && TaskResult.OK.equals(resultMap.get(STATUS))) {
						//重新请求方法
						if (postFileDate != null) {
							httpUploadFilePostRequst(taskNo, url, msg, paramsList, postFileDate, new RepeatCallBack(callBack));
						} else {
						    httpPostRequst(taskNo, url, msg, paramsList, new RepeatCallBack(callBack));
						}

					} else {
						// resultMap here is the login reply's map, so the caller sees the login
						// outcome instead of the original request's reply; for example,
						// {"status":"fail","errorMessage":"bad password"} reaches callBack as
						// FAILED with "bad password".
						if (msg != null) {
							resultMap.put(MESSAGE, msg);
						}
						callBack.updateUI(taskNo, resultMap);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Upload with a null msg; result maps then carry no MESSAGE key.
	 */
	public Cancelable httpUploadFilePostRequst(final int taskNo,final String url,final List<BasicNameValuePair> paramsList,final List<Map<String, File>> postFileDate,final ServerCallBackListener callBack){
		
		return httpUploadFilePostRequst(taskNo, url, null, paramsList, postFileDate, callBack);
	}
	
	/**
	 * Makes no connectivity check first, unlike httpPostRequst. postFileDate and paramsList must
	 * both be non-null.
	 */
	public Cancelable httpUploadFilePostRequst(final int taskNo,final String url, final Object msg,final List<BasicNameValuePair> paramsList, final List<Map<String, File>> postFileDate,final ServerCallBackListener callBack){
		
		RequestParams params = new RequestParams(url);
		setSSLFactory(params);
		// Multipart lets the files travel as body parts while the plain parameters stay in the
		// query string.
		params.setMultipart(true);
		// Each map in the list may hold several entries; every key becomes a file part named by
		// that key.
		for( Map<String, File>  postfileMap : postFileDate){
			for(final String filekey:postfileMap.keySet()){
				params.addBodyParameter(filekey, postfileMap.get(filekey), null);
			}
		}
		for( BasicNameValuePair para : paramsList){
			params.addQueryStringParameter(para.getName(), para.getValue());
		}

		params.addQueryStringParameter("mobile_device",DeviceInfo.deviceID);
		params.addQueryStringParameter("mobile_os",DeviceInfo.mobileOS);
		if(DeviceInfo.versionNo!=null&&!"".equals(DeviceInfo.versionNo)){
			params.addQueryStringParameter("mobile_version",DeviceInfo.versionNo);
		}

		return x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(STATUS, TaskResult.CANCELLED);
				map.put(RESULT, BaseApplication.getBaseInstance().getResources().getString(R.string.netwokercancel));
				if (msg != null) {
					map.put(MESSAGE, msg);
				}
				callBack.updateUI(taskNo, map);
			}

			@Override
			public void onError(Throwable throwable, boolean arg1) {
				try {
					String responseMsg = "";
					if (throwable instanceof HttpException) {
						int responseCode = ((HttpException) throwable).getCode();
						String errorResult = ((HttpException) throwable).getResult();
						responseMsg = Utilities.getErrorMessage(responseCode);

						UtilLog.d("onError responseCode="+responseCode+" responseMsg="+responseMsg+" errorResult="+errorResult);
					}else {
						if (throwable.getMessage() != null && (throwable.getMessage().toString().contains("failed to connect") || throwable.getMessage().contains("failed to connect"))) {
							responseMsg = BaseApplication.getBaseInstance().getResources().getString(R.string.netwokertimeout);
						} else {
							responseMsg = BaseApplication.getBaseInstance().getResources().getString(R.string.netwokerunkownerror);
						}
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put(STATUS, TaskResult.FAILED);
					map.put(RESULT, responseMsg);
					if (msg != null) {
						map.put(MESSAGE, msg);
					}
					callBack.updateUI(taskNo, map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished() {}

			@Override
			public void onSuccess(String responseInfo) {
				UtilLog.d("httpPostRequst onSuccess responseInfo="+responseInfo);
				try {
					Map<String, Object> resultMap = getJosn(responseInfo);
					// Same needLogin handling as the plain POST, but the file list is passed on,
					// so the replay goes through this upload path again.
					if (resultMap !=null && TaskResult.NEEDLOGIN.equals(resultMap.get(STATUS)) && !(callBack instanceof RepeatCallBack)) {
						//登录
						loginPost(taskNo, url, msg, paramsList,postFileDate,callBack);
					}else {
						if (msg != null) {
							resultMap.put(MESSAGE, msg);
						}
						callBack.updateUI(taskNo, resultMap);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Parses replies that use a code field instead of status. A code of "0", or numeric 0 because
	 * getString converts numbers, gives OK with the whole JSON as the result; any other code gives
	 * FAILED with the message field. A missing code, a failure without a message, or invalid JSON
	 * all give NOT_FOLLOWED_ERROR. For example, {"code":1,"message":"x"} yields FAILED with "x".
	 */
	public Map<String, Object> getUrlJosn(String json){
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject root = new JSONObject(json);
			String status = root.getString("code");
			Log.d("devlog","status:" + status);
			if ("0".equalsIgnoreCase(status)) {
				map.put(STATUS, TaskResult.OK);
				map.put(RESULT, json);
			}else {
				String errormessage = root.getString("message");
				map.put(STATUS, TaskResult.FAILED);
				map.put(RESULT, errormessage);
			}
		} catch (Exception e) {
			map.put(STATUS, TaskResult.NOT_FOLLOWED_ERROR);
			map.put(RESULT, "Unable to Connect Server, please try later!");
		}
		return map;
	}

	/**
	 * Compares the status field without regard to case. SUCCESS gives OK and needLogin gives
	 * NEEDLOGIN, both keeping the full JSON as the result for the caller to parse; any other
	 * status gives FAILED with errorMessage as the text. For example, {"status":"error"} without
	 * errorMessage throws inside the try and becomes NOT_FOLLOWED_ERROR.
	 */
	public Map<String, Object> getJosn(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject root = new JSONObject(json);
			String status = root.getString("status");
			if ("SUCCESS".equalsIgnoreCase(status)) {
				map.put(STATUS, TaskResult.OK);
				map.put(RESULT, json);
			} else if("needLogin".equalsIgnoreCase(status)) {
				map.put(STATUS, TaskResult.NEEDLOGIN);
				map.put(RESULT, json);
			}else {
				String errormessage = root.getString("errorMessage");
				map.put(STATUS, TaskResult.FAILED);
				map.put(RESULT, errormessage);
			}
		} catch (Exception e) {
			map.put(STATUS, TaskResult.NOT_FOLLOWED_ERROR);
			map.put(RESULT, "Unable to Connect Server, please try later!");
		}
		return map;
	}

	/**
	 * The caller's callback on a request replayed after a re-login, so that a second needLogin
	 * reaches the caller instead of starting another login.
	 */
	private static class RepeatCallBack implements ServerCallBackListener {
		/**
		 * The caller's listener; updates are forwarded unchanged, and only the wrapper's type
		 * affects behaviour.
		 */
		private final ServerCallBackListener callBack;

		RepeatCallBack(ServerCallBackListener callBack) {
			this.callBack = callBack;
		}

		@Override
		public void updateUI(Integer index, Map<String, ?> map) {
			callBack.updateUI(index, map);
		}
	}

	/**
	 * 设置程序级别兼容
	 */
	private void setSSLFactory(RequestParams params){
		try {
			// The request gets a TlsOnlySocketFactory only when the application asks for TLS only;
			// otherwise the xUtils default socket factory stays.
			if (BaseApplication.getBaseInstance().isOnlySupportTls()) {
				TlsOnlySocketFactory factory = new TlsOnlySocketFactory();
				params.setSslSocketFactory(factory);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
