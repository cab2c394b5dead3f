/*
 * Launches SplashActivity against the test server and checks where it goes next. With no stored
 * login it shows the server's slideshow and a skip link leading to LoginActivity. A stored login
 * signs in on its own and opens MainActivity, a refused one shows the error and then opens login.
 * Back during the slideshow, followed by destroy, must leave nothing launched later. Stored
 * credentials are set through UserLoginDao's singleton before each launch.
 */
package com.welrora.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garrobex.xutils3lib.tools.JazzyViewPager;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.persistent.dao.UserLoginDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

public class SplashActivityTest extends JobTestBase {

	@Test
	public void startsAgainstTheServerAndReachesLogin() {
		// No stored login, so the splash cannot sign in and must end on the login screen.
		UserLoginDao.getInstance().clearLoginInfo();
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("V1.0", ((TextView) splash.findViewById(R.id.version)).getText().toString());
		// the seeded splash config has two pictures: the carousel and the skip link show
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.findViewById(R.id.skipView).getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals(2, ((JazzyViewPager) splash.findViewById(R.id.viewpager)).getAdapter().getCount());
		// The download address is cached from the same startup replies.
		assertTrue(ApplicationCacheData.getInstance().getDownloadUrl().endsWith("/HomeChat/download/HomeChat.apk"));
		splash.findViewById(R.id.skipView).performClick();
		Intent next = waitForStarted();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The splash finishes itself when it moves on.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storedLoginLogsInByItself() {
		// Stored credentials make the splash sign in without any input.
		saveLogin("13800000003", "123456");
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = waitForStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("王强", ApplicationCacheData.getInstance().getCacheUserInfo().getName());
		// the server counted the day's login for him
		Object id = row("users", "account", "13800000003").get("id");
		// Scans every score row for one belonging to this user with rule login; the ids are
		// compared as strings.
		boolean awarded = false;
		for (Map<String, Object> sc : server.store.table("scores")) {
			awarded |= String.valueOf(id).equals(String.valueOf(sc.get("userId"))) && "login".equals(sc.get("rule"));
		}
		assertTrue(awarded);
	}

	@Test
	public void refusedStoredLoginShowsTheErrorAndOpensLogin() {
		// A wrong password, so the server refuses the stored login.
		saveLogin("13800000004", "wrong");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// isShowing is also required, so a dismissed dialog cannot satisfy the wait.
				return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains("账号或密码错误");
			}
		}));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
	}

	@Test
	public void backDuringTheSlideshowOpensNothingLater() {
		UserLoginDao.getInstance().clearLoginInfo();
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		final SplashActivity splash = controller.get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return splash.findViewById(R.id.skipView).getVisibility() == View.VISIBLE;
			}
		}));
		// Back is pressed while the slideshow is visible, before any automatic jump.
		splash.onBackPressed();
		controller.pause().stop().destroy();
		// Eight seconds of looper time pass any delayed move on, and still no activity may have
		// been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static void saveLogin(String account, String pwd) {
		// Stores the account and password under these keys together with the login URL for the
		// current URL mode, the form the splash reads back.
		UserLoginDao.getInstance().saveLoginInfo("account", account, "password", pwd,
				APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getLogin());
	}
}
