/*
 * Fragment version of the web page base: shows url in a WebView, copies the stored user's xUtils
 * cookies into it, and routes special link prefixes to reLogin, the dialer or openWebInnerPage.
 * Any other link loads in place. Context comes from getActivity(), so initWebView, reLogin and
 * updateUI must run while the fragment is attached. Unlike the activity version, goprepage: links
 * are ignored, and the login callback clears all WebView cookies before copying the refreshed
 * ones.
 */
package com.garrobex.xutils3lib.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrobex.xutils3lib.api.HttpRequestTool;
import com.garrobex.xutils3lib.api.ServerConfigDao;
import com.garrobex.xutils3lib.api.WebInterceptLinkDao;
import com.garrobex.xutils3lib.entitys.UserDbEntity;
import com.garrobex.xutils3lib.entitys.WebLinkInterceptEntity;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.UtilLog;
import com.garrobex.xutils3lib.tools.Utilities;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.xutils.http.cookie.DbCookieStore;

/**
 * web网页展示界面Fragment
 * <p>
 * 父类: 对数据操作，与网址加载过程等操作的处理。
 */
public class WebPageBaseFragment extends BaseFragment
        implements ServerCallBackListener {
    protected static String STATUS = "status";
    protected static String RESULT = "result";

    /**
     * Must be assigned by the subclass, normally from its inflated layout, before initWebView is
     * called.
     */
    protected WebView webView;
    /**
     * The page to load, and also the address the copied cookies are set for in CookieManager.
     */
    protected String url;

    /**
     * 判断是否包含拦截链接
     *
     * @param url 当前链接
     * @return true:包含。
     */
    @SuppressLint("DefaultLocale")
    private boolean containsType(String url) {
        boolean isResult = false;
        if (url.toLowerCase().startsWith("innerlink://")
                || url.toLowerCase().startsWith("staticurl://")
                || url.toLowerCase().startsWith("outurl://")
                || url.toLowerCase().startsWith("talktouser://")
                || url.toLowerCase().startsWith("action://")
                || url.toLowerCase().startsWith("addshoppingcart:")
                || url.toLowerCase().startsWith("talktoreseller://")
                || url.toLowerCase().startsWith("gosellerdet://")
                || url.toLowerCase().startsWith("showimages://")
                || url.toLowerCase().startsWith("sharevalue://")
                || url.toLowerCase().startsWith("discussgroupbuy://")
                || url.toLowerCase().startsWith("gouserdet:")
                || url.toLowerCase().startsWith("goresellerproductdetail://")
                || url.toLowerCase().startsWith("invokesms://")
                || isCustormAdded(url)) {
            isResult = true;
        }
        return isResult;
    }

    /**
     * 判断是否自定义添加的连接
     *
     * @param url
     * @return
     */
    @SuppressLint("DefaultLocale")
    private boolean isCustormAdded(String url) {
        boolean isResult = false;
        // The stored prefixes are compared against the lowercased url, so one with capital letters
        // never matches; a null or empty list gives false.
        List<WebLinkInterceptEntity> list = WebInterceptLinkDao
                .getWebLinkType();
        if (list != null && list.size() > 0) {
            for (WebLinkInterceptEntity type : list) {
                if (url.toLowerCase().startsWith(type.getUrl())) {//给定的链接是不是统一链接
                    isResult = true;
                    break;
                }
            }
        }
        return isResult;
    }

    /**
     * 初始化webView
     */
    protected void initWebView() {
        // 1.设置支持cookie
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The user record comes through the host activity; its server address selects which stored
        // cookies are copied to url.
        UserDbEntity muserDb = ServerConfigDao.getUserInfo(getActivity());//取出用户信息
        for (HttpCookie cookie : DbCookieStore.INSTANCE.get(URI.create(muserDb.getUrl()))) {
            cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue());
        }
        // Pushes the copied cookies to storage before the page is requested.
        CookieSyncManager.getInstance().sync();
        // 2.request focus
        webView.requestFocusFromTouch();
        // 3.WebSettings是WebView的设置类
        WebSettings ws = webView.getSettings();
        // 设置默认编码
        ws.setDefaultTextEncodingName("UTF-8");
        // 是否支持访问file:协议的 true:允许 false:禁止
        ws.setAllowFileAccess(true);
        // 是否支持Javascript true:支持 false:禁止
        ws.setJavaScriptEnabled(true);
        // 设置是否使用其内置的变焦机制
        ws.setBuiltInZoomControls(false);
        //将页面缩放到适合WebView的大小
        ws.setLoadWithOverviewMode(true);
        //使用宽视口
        ws.setUseWideViewPort(true);
        //支持DomStorage
        ws.setDomStorageEnabled(true);

        //开启Application Cache功能
        ws.setAppCacheEnabled(true);
        //设置Cache的路径
        String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        ws.setAppCachePath(appCachePath);
        //设置Application Cache的最大空间(这里设置8M)
        ws.setAppCacheMaxSize(8 * 1024 * 1024);

        // Online loads use normal HTTP caching; offline loads serve cached copies even when stale
        // and go to the network only on a miss.
        Boolean isConnectInternet = Utilities
                .checkConnectInternet(getActivity());
        if (isConnectInternet) {
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Loads the page with the cookies and settings above already applied.
        webView.loadUrl(url);
        // 4.使用setWebViewClient(WebViewClient client)对WebView进行配置
        // 使你的Client能够帮助WebView去处理一些事件。 如页面的响应事件。
        webView.setWebViewClient(new WebViewClient() {
            // 按链接前缀拦截处理，其他链接在当前WebView中加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UtilLog.d("LifeAroundTypeListFragmentWeb shouldOverrideUrlLoading url=" + url);
                // needlogin: and tel: keep case, so "Tel:123" is not dialed and is loaded in the
                // WebView instead.
                if (url.startsWith("needlogin:")) {//重新登录
                    reLogin();
                } else if (url.startsWith("tel:")) {//拨打电话
                    dialPhoneNumber(url);
                } else if (url.toLowerCase().startsWith("goprepage:")) {//返回上一页的链接在此忽略

                } else if (containsType(url)) {//按标记进行拦截
                    // The intercepted link goes to the subclass hook, which does nothing by
                    // default.
                    openWebInnerPage(url);
                } else {
                    //其他链接直接加载
                    view.loadUrl(url);// 如果html页面中有其他超链接，则不使用外部浏览器打开
                }
                // Always true, so every link is handled here; a goprepage: link, matched by the
                // empty branch above, is thus dropped without navigation.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                // Runs before the superclass callback, giving subclasses a hook at each page
                // start.
                WebPageBaseFragment.this.onPageStart(url);

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                WebPageBaseFragment.this.onPageFinish(url);

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // The arguments are reordered into the hook's url, code and description order.
                WebPageBaseFragment.this.onPageError(failingUrl, errorCode, description);
            }

            // Passing on to the default client cancels the load on any certificate error.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                /*SSL认证错误时取消加载*/
                super.onReceivedSslError(view, handler, error);
            }

        });

    }

    /**
     * 页面开始加载
     *
     * @param url
     */
    protected void onPageStart(String url) {

    }

    /**
     * 页面加载完成
     *
     * @param url
     */
    protected void onPageFinish(String url) {

    }

    /**
     * 页面打开出错
     *
     * @param url         当前url
     * @param errorCode:0 EERROR_HOST_LOOKUP
     * @param description
     */
    protected void onPageError(String url, int errorCode, String description) {

    }

    /**
     * 重新登录
     */
    protected void reLogin() {
        // The saved user record supplies both the form field names and their values.
        UserDbEntity muserDb = ServerConfigDao.getUserInfo(getActivity());
        ArrayList<BasicNameValuePair> param = new ArrayList<>();
        // A field is added only when its parameter name is non-empty; the stored phone and
        // password are sent as they are.
        if (muserDb.getLoginNoParaName() != null
                && !"".equals(muserDb.getLoginNoParaName())) {
            param.add(new BasicNameValuePair(
                    muserDb.getLoginNoParaName(), muserDb.getPhone()));
        }
        if (muserDb.getLoginPwdParaName() != null
                && !"".equals(muserDb.getLoginPwdParaName())) {
            param.add(new BasicNameValuePair(
                    muserDb.getLoginPwdParaName(), muserDb.getPwd()));
        }
        // The role field needs both a name and a value.
        if (!StringUtil.isEmpty(muserDb.getLoginRoleParaName())
                && !StringUtil.isEmpty(muserDb.getRole())) {
            param.add(new BasicNameValuePair(
                    muserDb.getLoginRoleParaName(), muserDb.getRole()));
        }


        // Index 0 ties this post to the cookie refresh in updateUI; this fragment receives the
        // callback.
        HttpRequestTool.getInstance(getActivity().getApplicationContext())
                .httpPostRequst(0, muserDb.getUrl(), param, this);
    }

    /**
     * 打开各种类型的界面
     *
     * @param url
     */
    protected void openWebInnerPage(String url) {
    }

    /**
     * 点击拨打电话
     *
     * @param phoneNumber
     */
    private void dialPhoneNumber(String phoneNumber) {
        // Opens the dialer with the number filled in, using the whole "tel:..." link as data.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(phoneNumber));
        // Starts the dialer only if an app can resolve the intent, since startActivity would
        // otherwise throw.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public void updateUI(Integer index, Map<String, ?> map) {
        // Only index 0, the reLogin post, is handled; the result map is not read.
        switch (index) {
            case 0://重新登录刷新cookie
                // 将cookie更新给webview
                CookieManager cookieManager = CookieManager.getInstance();
                // Every WebView cookie is cleared first, so only cookies from the fresh login
                // remain for url.
                cookieManager.removeAllCookie();
                cookieManager.setAcceptCookie(true);
                UserDbEntity muserDb = ServerConfigDao.getUserInfo(getActivity());
                for (HttpCookie cookie : DbCookieStore.INSTANCE.get(URI.create(muserDb.getUrl()))) {
                    cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue());
                }
                CookieSyncManager.getInstance().sync();
                // Logs the server address whose cookies were just copied.
                UtilLog.d("Frmae base updateUI url=" + muserDb.getUrl());
                break;
        }
    }

}
