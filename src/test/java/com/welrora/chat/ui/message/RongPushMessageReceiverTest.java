/*
 * Fakes push arrivals by broadcasting the push intent to the app's own package, carrying sender,
 * text, target and a private conversation type, and then watches the shadow notification manager.
 * With the main screen stopped, a sender the server does not know adds no notification. A known
 * sender's message posts one whose title joins the sender's name with community and room, and
 * whose text is the pushed content. With the main screen running, the tap intent of the posted
 * notification leads to the main screen.
 */
package com.welrora.chat.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.Callable;

public class RongPushMessageReceiverTest extends JobTestBase {

	private static void push(String senderId, String text) {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("io.rong.push.intent.MESSAGE_ARRIVED");
		// setPackage limits the broadcast to receivers inside this app.
		intent.setPackage(app.getPackageName());
		intent.putExtra("senderId", senderId);
		intent.putExtra("pushContent", text);
		intent.putExtra("targetId", senderId);
		intent.putExtra("conversationType", "private");
		app.sendBroadcast(intent);
	}

	@Test
	public void aMessageInTheBackgroundShowsTheSendersNameCommunityAndRoom() {
		// 张伟 is signed in and the app goes to the background
		Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup().pause().stop();
		final ShadowNotificationManager notifications = shadowOf((NotificationManager)
				RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		// Counts start from this baseline, because earlier steps may already have posted
		// notifications.
		final int before = notifications.size();

		// a sender the server does not know brings no notification
		push("no-such-user", "喂");
		// The result of this wait is ignored: it is expected to run out, which gives the receiver
		// time to handle the push before the equality check below.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notifications.size() > before;
			}
		});
		assertEquals(before, notifications.size());

		push((String) row("users", "account", "13800000002").get("userUUID"), "今晚业主大会别忘了");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notifications.size() > before;
			}
		}));
		// The newest notification is last in the list, so it is the one this push posted.
		Notification shown = notifications.getAllNotifications().get(notifications.size() - 1);
		assertEquals("李娜(西湖花园 3-502)", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("今晚业主大会别忘了", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void tappingAMessageWhileTheAppRunsOpensTheMainScreen() {
		Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup();
		final ShadowNotificationManager notifications = shadowOf((NotificationManager)
				RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		final int before = notifications.size();
		push((String) row("users", "account", "13800000002").get("userUUID"), "在吗");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notifications.size() > before;
			}
		}));
		// get(before) takes the first notification posted after the baseline. The shadow of its
		// content PendingIntent exposes the intent a tap would send.
		Intent tap = shadowOf(notifications.getAllNotifications().get(before).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
	}
}
