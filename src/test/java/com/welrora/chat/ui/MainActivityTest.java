/*
 * Runs MainActivity under Robolectric for seeded accounts against the test server and checks tab
 * switching, back handling, recreation, the version check and global notices. Each test starts the
 * screen with the intent that login returns, then waits for server replies either with settle or
 * by polling with waitFor. The ApplicationCacheData singleton carries the chosen tab and the exit
 * flag between the activity and the asserts. ShadowAlertDialog's latest dialog is how prompts are
 * found, and one test edits the server seed and puts it back in a finally block.
 */
package com.welrora.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.ui.community.CommunityFragment;
import com.welrora.chat.ui.contact.ContactFragment;
import com.welrora.chat.ui.message.MessageFragment;
import com.welrora.chat.ui.mine.MineFragment;
import com.welrora.chat.utils.GlobalNoticeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

public class MainActivityTest extends JobTestBase {

	@Test
	public void tabsShowTheirFragmentsAndBackLeavesFromTheFirst() {
		// setup runs create, start and resume, so the tab bar exists once the first server answers
		// have been let through.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000004", "123456")).setup().get();
		settle();
		GridView bar = (GridView) main.findViewById(R.id.tablebar);
		// The labels are read once, before any click, and each of the four titles must appear
		// among them.
		String labels = texts(bar);
		Class<?>[] fragments = {MessageFragment.class, ContactFragment.class, CommunityFragment.class, MineFragment.class};
		String[] titles = {"消息", "通讯录", "社区", "我的"};
		// Item i is the bar's i-th child, clicked with position and id i; for example i = 2 must
		// show CommunityFragment and leave fragment number 2 in the cache.
		for (int i = 0; i < 4; i++) {
			assertTrue(labels.contains(titles[i]));
			bar.performItemClick(bar.getChildAt(i), i, i);
			settle();
			assertEquals(fragments[i], visibleFragment(main).getClass());
			assertEquals(i, ApplicationCacheData.getInstance().getFragmentNo());
		}
		// The loop ends on the last tab, whose view in the details container holds the logout
		// entry.
		assertTrue(texts(main.findViewById(R.id.details)).contains("退出登录"));

		// Back from a tab other than the first returns to the message tab and leaves the activity
		// running.
		main.onBackPressed();
		settle();
		assertEquals(MessageFragment.class, visibleFragment(main).getClass());
		assertFalse(main.isFinishing());

		// Back on the first tab only asks; the activity finishes and the exit flag is set after
		// the positive button is pressed.
		main.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("确定要退出窝邻吗？"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the button click posted, so the finish can be observed.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(ApplicationCacheData.getInstance().isExit());
	}

	@Test
	public void recreatedScreenKeepsOneFragmentPerTab() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				login("13800000004", "123456")).setup();
		settle();
		GridView bar = (GridView) controller.get().findViewById(R.id.tablebar);
		// Tab 1 is selected before recreation, yet the recreated screen must show the message tab.
		bar.performItemClick(bar.getChildAt(1), 1, 1);
		settle();
		MainActivity main = controller.recreate().get();
		settle();
		assertEquals(MessageFragment.class, visibleFragment(main).getClass());
		// Fragments are counted by container: details holds the tabs and sessionDetails the
		// message tab's conversation list.
		int tabs = 0, lists = 0;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			tabs += f != null && f.getId() == R.id.details ? 1 : 0;
			lists += f != null && f.getId() == R.id.sessionDetails ? 1 : 0;
		}
		// Matches the two tabs shown before recreation; a fragment added again on restore would
		// raise the count.
		assertEquals(2, tabs);
		// the message tab's conversation list is not added over the restored one
		assertEquals(1, lists);
	}

	@Test
	public void newerVersionOffersTheDownload() {
		Intent intent = login("13800000001", "123456");
		// The seed's version object is raised to 2 so the server reports a newer build than the
		// app's.
		JsonObject version = server.store.seed().getAsJsonObject("version");
		version.addProperty("versionCode", 2);
		try {
			Robolectric.buildActivity(MainActivity.class, intent).setup();
			// Polls rather than settling once, since the update prompt arrives only after the
			// server answers.
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// another dialog may show first
					AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
					return dialog != null && texts(dialog.getWindow().getDecorView()).contains("发现新版本，请更新后使用。");
				}
			}));
		} finally {
			// Restored before the rest of the test so the second launch and later tests see
			// version 1 again.
			version.addProperty("versionCode", 1);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clears earlier launches so the next started activity can only be the one the positive
		// button opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().endsWith("/HomeChat/download/HomeChat.apk"));

		// the same version as the app's: nothing shows
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		settle();
		// reset dropped the earlier dialogs, so any dialog here would come from this launch.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void warnAlertShowsOnceAndOkMarksItInactive() {
		Intent intent = login("13800000003", "123456");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		// The warn alert starts GlobalNoticeActivity, and Robolectric does not launch it, so the
		// test builds it from the same intent.
		Intent noticeIntent = waitForStarted();
		assertEquals(GlobalNoticeActivity.class.getName(), noticeIntent.getComponent().getClassName());
		final GlobalNoticeActivity notice = Robolectric.buildActivity(GlobalNoticeActivity.class, noticeIntent).setup().get();
		String shown = texts(notice);
		assertTrue(shown.contains("温馨提示"));
		assertTrue(shown.contains("近期天气干燥，请注意用火安全。"));
		notice.findViewById(R.id.ok).performClick();
		// Polled because the notice finishes only after its server acknowledgement completes.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notice.isFinishing();
			}
		}));
		// The alert's status row must be InActive and belong to this user; ids are compared as
		// strings because their stored types may differ.
		Map<String, Object> st = row("alertStatus", "alertId", "1");
		assertEquals("InActive", st.get("status"));
		assertEquals(String.valueOf(row("users", "account", "13800000003").get("id")), String.valueOf(st.get("userId")));

		// A second launch for the same account must start no notice, because the alert is now
		// inactive.
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		settle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void selfAlertComesFirstAndIsAcknowledgedOnTheDevice() {
		Intent intent = login("13800000002", "123456");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		final GlobalNoticeActivity notice = Robolectric.buildActivity(GlobalNoticeActivity.class, waitForStarted()).setup().get();
		assertTrue(texts(notice).contains("您有一个快递已放在物业服务中心，请及时领取。"));
		notice.findViewById(R.id.ok).performClick();
		// Unlike the warn alert, this one finishes at once and records its acknowledgement only in
		// the app_config preferences, under the prefix, the account and alert id 2, with no server
		// row.
		assertTrue(notice.isFinishing());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE)
				.getBoolean("isNoticeself13800000002" + "2", false));
		assertNull(row("alertStatus", "alertId", "2"));
	}

	/** Runs the main looper about a second so the screen's server answers arrive. */
	private static void settle() {
		// Thirty rounds, each advancing the looper clock 50 ms and sleeping 30 ms for real, let
		// replies on background threads be posted and then run.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				// Wrapped so callers need no checked exception.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Returns the one unhidden fragment in the details container, or null if every one is hidden.
	 */
	private static Fragment visibleFragment(MainActivity main) {
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getId() == R.id.details && !f.isHidden()) {
				// Fails if a second visible fragment turns up, since only one tab may show at a
				// time.
				assertNull("two fragments shown", shown);
				shown = f;
			}
		}
		return shown;
	}
}
