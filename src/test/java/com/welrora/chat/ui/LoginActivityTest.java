package com.welrora.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.garrobex.xutils3lib.entitys.UserDbEntity;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.persistent.dao.UserInfoDao;
import com.welrora.chat.persistent.dao.UserLoginDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;
import java.util.concurrent.Callable;

public class LoginActivityTest extends JobTestBase {

	@Test
	public void registeredUserReachesTheMessageTab() {
		Intent main = login("13800000005", "123456");
		assertEquals("陈静", ApplicationCacheData.getInstance().getCacheUserInfo().getName());
		assertEquals("武林小区", UserInfoDao.getInstance().getUserInfo().getCommunity().getCommunityName());
		// The accepted phone and password are stored locally, as the refilled password in the
		// other test relies on.
		UserDbEntity stored = UserLoginDao.getInstance().getLoginInfo();
		assertEquals("13800000005", stored.getPhone());
		assertEquals("123456", stored.getPwd());
		// the server counted the day's login
		Object id = row("users", "account", "13800000005").get("id");
		// Ids are compared as strings, because the stored userId and the user's id may be of
		// different types.
		boolean awarded = false;
		for (Map<String, Object> sc : server.store.table("scores")) {
			awarded |= String.valueOf(id).equals(String.valueOf(sc.get("userId"))) && "login".equals(sc.get("rule"));
		}
		assertTrue(awarded);

		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// The message tab has loaded once its details view shows the expected text; fragment
		// number 0 is the first tab.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(activity.findViewById(R.id.details)).contains("窝邻");
			}
		}));
		assertEquals(0, ApplicationCacheData.getInstance().getFragmentNo());
	}

	@Test
	public void wrongPasswordShowsTheServersErrorStaysAndKeepsTheAcceptedOne() {
		// A successful login first, so a stored password exists for the refused try to leave
		// alone.
		login("13800000001", "123456");
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.email)).setText("13800000001");
		((EditText) activity.findViewById(R.id.password)).setText("654321");
		activity.findViewById(R.id.email_sign_in_button).performClick();
		// The server's error arrives asynchronously and is shown in an alert dialog, so the test
		// waits for that dialog with the error text.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains("账号或密码错误");
			}
		}));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		// a refused try leaves the accepted password stored and refilled
		assertEquals("123456", UserLoginDao.getInstance().getLoginInfo().getPwd());
		// A fresh login screen fills its password field from the stored login, so it must still
		// show the accepted password.
		EditText refilled = (EditText) Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.password);
		assertEquals("123456", refilled.getText().toString());
	}
}
