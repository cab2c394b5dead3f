package com.welrora.chat.baidupush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.persistent.dao.PushInfoDao;
import com.welrora.chat.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

public class MyPushMessageReceiverTest extends JobTestBase {

	@Test
	public void bindRegistersTheChannelAndAMessageIsShownOnce() {
		// The user's server id is read first so the token row stored by the bind can be matched to
		// this user.
		final Object userId = row("users", "account", "13800000006").get("id");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				login("13800000006", "123456")).setup();
		// The bind runs after MainActivity starts and reaches the server asynchronously, so the
		// test waits until a token row for the user appears.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row("pushTokens", "userId", userId) != null;
			}
		}));
		Map<String, Object> token = row("pushTokens", "userId", userId);
		assertTrue(String.valueOf(token.get("token")).matches("\\d+"));

		// custom_content carries its own title and message, and the asserts below expect those
		// over the outer title and description.
		pushMessage("{\"title\":\"窝邻\",\"description\":\"社区通知\",\"custom_content\":"
				+ "{\"title\":\"停水通知\",\"message\":\"明天上午9点到12点停水\",\"type\":\"broadcast\",\"remoteId\":\"77\"}}");
		Notification n = notification();
		assertEquals("停水通知", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("明天上午9点到12点停水", n.extras.getString(Notification.EXTRA_TEXT));
		// The toast prefixes the message text, while the notification shows it as is.
		assertEquals("窝邻提醒:明天上午9点到12点停水", ShadowToast.getTextOfLatestToast());
		assertEquals("77", PushInfoDao.getInstance().getFirstPushMessage().getRemoteId());

		// tapping the notification brings MainActivity back, which shows the message once
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// Toast count before the tap, so only toasts caused by the tap are counted.
		int toasts = ShadowToast.shownToastCount();
		// Delivering the tap intent makes MainActivity show the stored message and remove it from
		// PushInfoDao.
		main.newIntent(tap);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("明天上午9点到12点停水", ShadowToast.getTextOfLatestToast());
		assertNull(PushInfoDao.getInstance().getFirstPushMessage());
		// A second identical tap shows nothing, because the stored message is already gone.
		main.newIntent(tap);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void failedBindAndPlainOrEmptyMessages() {
		Application app = RuntimeEnvironment.getApplication();
		int tokens = server.store.table("pushTokens").size();
		// A bind reply carrying error code 10002 must not add a token row on the server.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.RECEIVE").setPackage(app.getPackageName())
				.putExtra("method", "method_bind").putExtra("error_code", 10002));
		// Broadcasts reach the receiver through the main looper, so idling it runs the receiver
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tokens, server.store.table("pushTokens").size());

		// no custom content: the title and description are shown
		pushMessage("{\"title\":\"物业通知\",\"description\":\"电梯检修\"}");
		Notification n = notification();
		assertEquals("物业通知", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("电梯检修", n.extras.getString(Notification.EXTRA_TEXT));

		// an empty message is dropped
		PushInfoDao.getInstance().deletePushMessage(0, true);
		int toasts = ShadowToast.shownToastCount();
		pushMessage("");
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNull(PushInfoDao.getInstance().getFirstPushMessage());
	}

	@Test
	public void plainTextMessageIsDroppedWithoutACrash() {
		int toasts = ShadowToast.shownToastCount();
		// Text that is not JSON gives no toast and stores nothing, and the test fails if the
		// receiver throws.
		pushMessage("明天上午停水");
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNull(PushInfoDao.getInstance().getFirstPushMessage());
	}

	/** The pass-through broadcast that the push service sends. */
	private static void pushMessage(String json) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
				.putExtra("message_string", json));
		// After idling, the receiver has run and any notification, toast or stored message exists.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every test here reads notification id 1, the id the receiver is expected to post under.
		return shadowOf(nm).getNotification(1);
	}
}
