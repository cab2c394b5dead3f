/*
 * Checks the settings screen against the test server: the version label, the user agreement in
 * WebActivity, the feedback link, both outcomes of the update check, and logout. The get helper
 * makes its own HttpURLConnection request outside the app's HTTP client, sending only the cookie
 * it is given. That lets a test see how the server itself treats a session cookie: accepted while
 * logged in, answered with needLogin after logout.
 */
package com.welrora.chat.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WebActivity;
import com.welrora.chat.ui.LoginActivity;
import com.welrora.chat.ui.add.AddReponseActivity;
import com.welrora.chat.utils.IntentResultCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.http.cookie.DbCookieStore;

import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

public class SettingsActivityTest extends JobTestBase {

	/**
	 * With a null cookie no Cookie header is sent. The "\\A" delimiter makes Scanner return the
	 * whole body as one token, so an empty body makes next() throw; an error status makes
	 * getInputStream throw.
	 */
	private static String get(String url, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		InputStream in = c.getInputStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return body;
	}

	/**
	 * A waitFor condition; calling equals on the expected text stays false, not failing, while no
	 * toast has been shown yet.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	@Test
	public void versionAgreementFeedbackAndCheckUpdate() throws Exception {
		login("13800000001", "123456");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Read from the package manager so the check follows the build's versionName, shown with a
		// "V" prefix.
		String version = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
		assertTrue(texts(settings).contains("V" + version + "\n"));

		settings.findViewById(R.id.userAgreeView).performClick();
		Intent web = shadowOf(settings).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		assertEquals("用户协议", page.getTitle().toString());
		// The WebView is the first child of the content frame.
		String url = shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "/mobile/HomeChat/agreement/userAgreement.html", url);
		assertTrue(get(url, null).contains("窝邻用户协议"));
		// the page has the session cookie as name=value, which the server knows
		String account = server.baseUrl() + "/HomeChat/mobile/user/userAccountInfo.do";
		// The page's cookie, sent as name=value to an endpoint that needs a login, must be
		// accepted, so the page carries the logged-in session.
		assertTrue(get(account, CookieManager.getInstance().getCookie(url)).contains("\"success\""));
		// an ordinary link of the page loads in it (no intercept links are stored)
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// Calls the page's WebViewClient directly; the link must end up loaded in the same view.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.baseUrl() + "/mobile/HomeChat/agreement/other.html");
		assertEquals(server.baseUrl() + "/mobile/HomeChat/agreement/other.html", shadowOf(view).getLastLoadedUrl());

		settings.findViewById(R.id.userResponseView).performClick();
		assertEquals(AddReponseActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		settings.findViewById(R.id.checkUpdateView).performClick();
		// With the stored version not newer, the check ends in the up-to-date toast.
		assertTrue(waitFor(toast("已经是最新版本")));

		// a newer version on the server: the dialog offers it now or later, and "now" opens its download
		server.store.seed().getAsJsonObject("version").addProperty("versionCode", 2);
		settings.findViewById(R.id.checkUpdateView).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && "发现新版本，请更新后使用。".equals(shadowOf(d).getMessage().toString());
			}
		}));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("稍后更新", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The positive button must start a VIEW intent for the apk's URL on the test server.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent download = waitForStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.baseUrl() + "/HomeChat/download/HomeChat.apk", download.getDataString());
	}

	@Test
	public void logoutEndsTheSessionClearsTheUserAndReturnsToLogin() throws Exception {
		login("13800000002", "123456");
		String session = null;
		// Takes the JSESSIONID that the app's xUtils cookie store kept after login; the last match
		// wins, and with none session stays null and get sends no cookie.
		for (HttpCookie c : DbCookieStore.INSTANCE.getCookies()) {
			if ("JSESSIONID".equals(c.getName())) {
				session = "JSESSIONID=" + c.getValue();
			}
		}
		String account = server.baseUrl() + "/HomeChat/mobile/user/userAccountInfo.do";
		// The same cookie must work before logout for the later needLogin answer to mean anything.
		assertTrue(get(account, session).contains("\"success\""));

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.logoutBtn).performClick();
		assertTrue(waitFor(toast("退出成功")));
		// The old cookie now gets needLogin, so logout ended the session on the server, not only
		// in the app.
		assertTrue(get(account, session).contains("needLogin"));
		assertNull(ApplicationCacheData.getInstance().getCacheUserInfo());
		Intent login = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is started with CLEAR_TOP, and settings sets resultOK and finishes.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(IntentResultCode.resultOK, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());
	}
}
