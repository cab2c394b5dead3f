/*
 * Sends GET and POST requests through xUtils, adds device query parameters, parses each reply into
 * a ServerResponse and passes it to a ServerCallBack together with the caller's task number. The
 * two public request methods first check connectivity and, when offline, answer at once with an
 * N0_INTERNET response instead of sending. A reply whose status is NEEDLOGIN triggers loginPost,
 * which posts the stored credentials and, if the login succeeds, repeats the original request
 * under RepeatCallBack, so that at most one re-login happens per request. Transport errors and
 * unparseable replies become FAILED responses through returnErrorMessage.
 */
package com.garrobex.xutils3lib.api.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

import com.garrobex.xutils3lib.R;
import com.garrobex.xutils3lib.api.ServerConfigDao;
import com.garrobex.xutils3lib.base.BaseApplication;
import com.garrobex.xutils3lib.base.TaskResult;
import com.garrobex.xutils3lib.entitys.UserDbEntity;
import com.garrobex.xutils3lib.tools.DeviceInfo;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.UtilLog;
import com.garrobex.xutils3lib.tools.Utilities;

import info.guardianproject.netcipher.client.TlsOnlySocketFactory;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpRequestAPI {
    /**
     * Overwritten by every getInstance call; connectivity checks and the stored-user lookup in
     * loginPost use whichever context was passed last.
     */
    private static Context mContext;
    /**
     * Applied as the connect timeout only, 30000 ms being 30 seconds; no read timeout is set here.
     */
    public final static int timeoutMillions = 30000;//ms
    private static HttpRequestAPI mHttpRequestAPI;

    private HttpRequestAPI() {

    }

    /**
     * Creates the shared instance on first use; later calls return the same object but still
     * replace mContext.
     */
    public static HttpRequestAPI getInstance(Context context) {
        mContext = context;
        if (null == mHttpRequestAPI) {
            mHttpRequestAPI = new HttpRequestAPI();
        }
        return mHttpRequestAPI;
    }

    /**
     * When offline, the callback runs synchronously on the calling thread with the same text in
     * result and errorMessage; otherwise httpPost sends the request and its Cancelable is not
     * returned, so the caller cannot cancel a request started here.
     */
    public void httpPostRequst(Class<?> responseClass, int taskNo, String url,
                               List<BasicNameValuePair> dataList, List<Map<String, File>> listMap,
                               ServerCallBack serverCallBack) {
        Boolean isConnectInternet = Utilities.checkConnectInternet(mContext);
        if (!isConnectInternet) {
            ServerResponse<?> result = new ServerResponse<Object>();
            result.setStatus(TaskResult.N0_INTERNET.toString());
            result.setResult("Unable to Connect Server, please try later!");
            result.setErrorMessage("Unable to Connect Server, please try later!");
            serverCallBack.updateUI(taskNo, result);
        } else {
            httpPost(responseClass, taskNo, url, dataList, listMap, serverCallBack);
        }
    }

    /**
     * Same connectivity gate as httpPostRequst, sending through httpGet when online.
     */
    public void httpGetRequst(Class<?> responseClass, int taskNo, String url,
                              List<BasicNameValuePair> dataList,
                              ServerCallBack serverCallBack) {
        Boolean isConnectInternet = Utilities.checkConnectInternet(mContext);
        if (!isConnectInternet) {
            ServerResponse<?> result = new ServerResponse<Object>();
            result.setStatus(TaskResult.N0_INTERNET.toString());
            result.setResult("Unable to Connect Server, please try later!");
            result.setErrorMessage("Unable to Connect Server, please try later!");
            serverCallBack.updateUI(taskNo, result);
        } else {
            httpGet(responseClass, taskNo, url, dataList, serverCallBack);
        }
    }

    /**
     * Installs a TLS-only socket factory when the application asks for TLS only; a failure to
     * build it is printed, and the request keeps whatever factory it already had.
     */
    private void setSSLFactory(RequestParams params) {
        try {
            if (BaseApplication.getBaseInstance().isOnlySupportTls()) {
                TlsOnlySocketFactory sf = new TlsOnlySocketFactory();
                params.setSslSocketFactory(sf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public org.xutils.common.Callback.Cancelable httpPost(final Class<?> responseClass, final int taskNo, final String url,
                                                          final List<BasicNameValuePair> dataList, final List<Map<String, File>> listMap,
                                                          final ServerCallBack serverCallBack) {
        final RequestParams params = new RequestParams(url);
        setHttpsAndTimeoutParas(params, url);
        // A non-empty listMap switches the body to multipart, and every key/file pair of every map
        // becomes one file part with no explicit content type.
        if (listMap != null && listMap.size() > 0) {
            params.setMultipart(true);
            for (Map<String, File> map : listMap) {
                for (String key : map.keySet()) {
                    params.addBodyParameter(key, map.get(key), null);
                }
            }
        }
        // dataList is iterated without a null check, so callers must pass an empty list rather
        // than null.
        for (BasicNameValuePair item : dataList) {
            params.addBodyParameter(item.getName(), item.getValue());
        }

        // Device fields go in the query string even on POST; the version is added only when
        // non-empty.
        params.addQueryStringParameter("mobile_device", DeviceInfo.deviceID);
        params.addQueryStringParameter("mobile_os", DeviceInfo.mobileOS);
        if (DeviceInfo.versionNo != null && !"".equals(DeviceInfo.versionNo)) {
            params.addQueryStringParameter("mobile_version", DeviceInfo.versionNo);
        }
        // Only the query string is logged, so body fields such as form values and files do not
        // appear in this line.
        UtilLog.d("httpPost url=" + url + " paras:" + params.getQueryStringParams());
        // The returned Cancelable lets direct callers of httpPost stop the request.
        org.xutils.common.Callback.Cancelable cancelObj = x.http().post(params,
                new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        UtilLog.d("onSuccess result = " + result);
                        ServerResponse<?> r = null;
                        // If parsing succeeds but updateUI throws, r is already non-null, so the
                        // exception is only printed and no error update follows.
                        try {
                            r = getJosn(responseClass, result);
                            // A NEEDLOGIN status, compared case-insensitively, does not reach the
                            // caller. It starts a login that repeats this request as a POST, code
                            // 1001; on the repeated request it reaches the caller.
                            if (r != null && TaskResult.NEEDLOGIN.toString().equalsIgnoreCase(r.getStatus())
                                    && !(serverCallBack instanceof RepeatCallBack)) {
                                loginPost(responseClass, taskNo, url, dataList, listMap, serverCallBack, 1001);
                            } else {
                                // An empty reply parses to a null r, which is still passed to
                                // updateUI.
                                serverCallBack.updateUI(taskNo, r);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (r == null) { // the reply did not parse: the caller gets it as an error
                                returnErrorMessage(e, taskNo, serverCallBack);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Transport failures, including HTTP error codes, are reported as FAILED
                        // responses under the same task number.
                        returnErrorMessage(ex, taskNo, serverCallBack);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        // Cancellation shows a toast only; serverCallBack gets no updateUI for a
                        // cancelled request.
                        Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinished() {

                    }
                });

        return cancelObj;
    }

    private void setHttpsAndTimeoutParas (RequestParams params,String url){
        // for https
        if (url.startsWith("HTTPS") || url.startsWith("https")) {
            try {
                TlsOnlySocketFactory sf = new TlsOnlySocketFactory();
                params.setSslSocketFactory(sf);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setSSLFactory(params);
        }
        params.setConnectTimeout(timeoutMillions);
    }

    /**
     * Puts every dataList pair in the query string, then the device fields, and handles replies as
     * httpPost does, with 1000 as the retry code and no file list.
     */
    public org.xutils.common.Callback.Cancelable httpGet(final Class<?> responseClass, final int taskNo, final String url,
                                                         final List<BasicNameValuePair> dataList, final ServerCallBack serverCallBack) {
        final RequestParams params = new RequestParams(url);
        setHttpsAndTimeoutParas(params, url);
        for (BasicNameValuePair item : dataList) {
            params.addQueryStringParameter(item.getName(), item.getValue());
        }
        params.addQueryStringParameter("mobile_device", DeviceInfo.deviceID);
        params.addQueryStringParameter("mobile_os", DeviceInfo.mobileOS);
        if (DeviceInfo.versionNo != null && !"".equals(DeviceInfo.versionNo)) {
            params.addQueryStringParameter("mobile_version", DeviceInfo.versionNo);
        }

        org.xutils.common.Callback.Cancelable cancelObj = x.http().get(params,
                new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        ServerResponse<?> r = null;
                        try {
                            r = getJosn(responseClass, result);
                            if (r != null && TaskResult.NEEDLOGIN.toString().equalsIgnoreCase(r.getStatus())
                                    && !(serverCallBack instanceof RepeatCallBack)) {
                                // GET carries no file parts, so the retry passes null for listMap.
                                loginPost(responseClass, taskNo, url, dataList, null, serverCallBack, 1000);
                            } else {
                                serverCallBack.updateUI(taskNo, r);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (r == null) { // the reply did not parse: the caller gets it as an error
                                returnErrorMessage(e, taskNo, serverCallBack);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        returnErrorMessage(ex, taskNo, serverCallBack);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinished() {

                    }
                });

        return cancelObj;
    }

    /**
     * @param responseClass
     * @param taskNo
     * @param url
     * @param dataList
     * @param serverCallBack
     * @param requestMethodType 1000 = get, 1001 = post
     */
    public void loginPost(final Class<?> responseClass, final int taskNo, final String url,
                          final List<BasicNameValuePair> dataList, final List<Map<String, File>> listMap,
                          final ServerCallBack serverCallBack, final int requestMethodType) {
        // The login target and its field names all come from the stored user entity, not from the
        // request being retried.
        UserDbEntity muserDb = ServerConfigDao.getUserInfo(mContext);
        RequestParams params = new RequestParams(muserDb.getUrl());
        // TLS handling and the timeout are applied only when a login URL is stored.
        if (muserDb.getUrl() != null) {
            setHttpsAndTimeoutParas(params, muserDb.getUrl());
        }
        // Each credential is sent only when its field name is non-empty; the role needs both a
        // non-empty field name and a non-empty value.
        if (muserDb.getLoginNoParaName() != null && !"".equals(muserDb.getLoginNoParaName())) {
            params.addBodyParameter(muserDb.getLoginNoParaName(), muserDb.getPhone());
        }
        if (muserDb.getLoginPwdParaName() != null && !"".equals(muserDb.getLoginPwdParaName())) {
            params.addBodyParameter(muserDb.getLoginPwdParaName(), muserDb.getPwd());
        }
        if(!StringUtil.isEmpty(muserDb.getLoginRoleParaName())&&!StringUtil.isEmpty(muserDb.getRole())) {
            params.addBodyParameter(muserDb.getLoginRoleParaName(), muserDb.getRole());
        }
        params.addQueryStringParameter("mobile_device", DeviceInfo.deviceID);
        params.addQueryStringParameter("mobile_os", DeviceInfo.mobileOS);
        if (DeviceInfo.versionNo != null && !"".equals(DeviceInfo.versionNo)) {
            params.addQueryStringParameter("mobile_version", DeviceInfo.versionNo);
        }
        // The login's own Cancelable is discarded, so this exchange cannot be cancelled.
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                ServerResponse<?> r = null;
                try {
                    r = getJosn(responseClass, result);
                    // The original request is retried once, only when the login succeeded; any
                    // other login reply reaches the caller. A retried request that again receives
                    // NEEDLOGIN passes it to the caller and starts no further login.
                    if (r != null && "success".equalsIgnoreCase(r.getStatus())) {
                        // Any code other than 1000 repeats the request as a POST, with listMap
                        // carried over.
                        if (requestMethodType == 1000) {
                            httpGet(responseClass, taskNo, url, dataList, new RepeatCallBack(serverCallBack));
                        } else {
                            httpPost(responseClass, taskNo, url, dataList, listMap, new RepeatCallBack(serverCallBack));
                        }
                    } else {
                        // A failed login passes the login reply, not a reply to the original
                        // request, to the caller.
                        serverCallBack.updateUI(taskNo, r);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (r == null) { // the reply did not parse: the caller gets it as an error
                        returnErrorMessage(e, taskNo, serverCallBack);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors of the login request are reported under the original task number.
                returnErrorMessage(ex, taskNo, serverCallBack);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {

            }
        });

    }


    /**
     * The caller's callback on a request repeated after a re-login, so that a second NEEDLOGIN
     * reaches the caller instead of starting another login.
     */
    private static class RepeatCallBack implements ServerCallBack {
        private final ServerCallBack callBack;

        RepeatCallBack(ServerCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void updateUI(int taskNo, ServerResponse<?> response) {
            // Adds nothing to the wrapped callback; only its type matters, through the instanceof
            // checks in httpPost and httpGet.
            callBack.updateUI(taskNo, response);
        }
    }

    /**
     * Turns a failure into a FAILED response whose result and errorMessage hold the same text. An
     * HttpException maps its status code through Utilities.getErrorMessage, a message containing
     * "failed to connect" gives the timeout string, and anything else, including a null message,
     * gives the unknown-error string.
     */
    private void returnErrorMessage(Throwable ex, int taskNo, ServerCallBack serverCallBack) {
        String responseMsg;
        try {
            if (ex instanceof HttpException) { // 网络错误
                HttpException httpEx = (HttpException) ex;
                int responseCode = httpEx.getCode();
                String msg = httpEx.getResult();
                responseMsg = Utilities.getErrorMessage(responseCode);
            } else {
                if (ex.getMessage() != null && (ex.getMessage().toString().contains("failed to connect") ||
                        ex.getMessage().contains("failed to connect"))) { // 连接错误
                    responseMsg = BaseApplication.getBaseInstance().getResources().getString(R.string.netwokertimeout);
                } else { //其他错误
                    responseMsg = BaseApplication.getBaseInstance().getResources().getString(R.string.netwokerunkownerror);
                }
            }
            // Any exception while building or delivering this response is swallowed by the empty
            // catch, so the caller then gets no update at all.
            ServerResponse<?> result = new ServerResponse<Object>();
            result.setStatus(TaskResult.FAILED.toString());
            result.setResult(responseMsg);
            result.setErrorMessage(responseMsg);
            serverCallBack.updateUI(taskNo, result);
        } catch (Exception e1) {
        }
    }

    /**
     * Logs the raw reply before parsing it with the expected data class.
     */
    private ServerResponse<?> getJosn(Class<?> responseDataClass, String responseData) {
        UtilLog.d("ServerResponse result=" + responseData);
        return ServerResponse.fromJson(responseData, responseDataClass);
    }

}
