/*
 * Tests the participant list reached from an activity's detail screen. The first test seeds one
 * signed and one unsigned join, then steps through the filter popup and checks which participants
 * remain. It also opens a contact's detail from the first row and starts the activity's group
 * chat. The second test shows that a sign attempt by a user with no join is refused and that the
 * sign button stays visible.
 */
package com.welrora.chat.ui.community;

import static com.welrora.chat.ui.community.ActivityDetailActivityTest.joinRow;
import static com.welrora.chat.ui.community.ActivityDetailActivityTest.newActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.ui.contact.ContactDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class ActivityContactListActivityTest extends JobTestBase {

	@Test
	public void participantsFilterOpenContactAndChat() {
		login("13800000001", "123456");
		String id = newActivity("13800000001", "小区消夏晚会");
		joinRow(id, "13800000002", "Y");
		joinRow(id, "13800000003", "N");
		ActivityDetailActivity detail = ActivityDetailActivityTest.open(id);
		detail.findViewById(R.id.joinView).performClick();
		Intent intent = waitForStarted();
		// The sign flag handed to the list for this logged-in user is N.
		assertEquals("N", intent.getStringExtra("isSign"));
		final ActivityContactListActivity list = Robolectric.buildActivity(ActivityContactListActivity.class, intent).setup().get();
		shows(list, true, true);
		String t = texts(list);
		// The rows are checked as one block of text, so the order of rows and of fields within
		// each row is fixed by this assertion.
		assertTrue(t, t.contains("李娜\n业主\n女\n1期 3-502\n户型\n两室一厅\n已签到\n王强\n租户\n男\n2期 5-101\n未签到"));

		filter(list, 1); // 已签到
		shows(list, true, false);
		filter(list, 2); // 未签到
		shows(list, false, true);
		filter(list, 0); // 所有
		shows(list, true, true);

		ListView rows = (ListView) list.findViewById(R.id.friendList);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent contact = waitForStarted();
		assertEquals(ContactDetailActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals("李娜", ((UserBo) contact.getSerializableExtra("user")).getName());

		list.findViewById(R.id.sendMessageBtn).performClick();
		Intent chat = waitForStarted();
		// The chat target id is the activity id prefixed with activity, and the path must name a
		// chat room.
		assertEquals("activity" + id, chat.getData().getQueryParameter("targetId"));
		assertTrue(chat.getData().toString(), chat.getData().getPath().contains("chatroom"));
	}

	@Test
	public void signByUserNotJoinedIsRefused() {
		login("13800000004", "123456");
		String id = newActivity("13800000001", "义诊进社区");
		ActivityDetailActivity detail = ActivityDetailActivityTest.open(id);
		detail.findViewById(R.id.joinView).performClick();
		ActivityContactListActivity list = Robolectric.buildActivity(ActivityContactListActivity.class, waitForStarted()).setup().get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.signBtn).getVisibility());
		list.findViewById(R.id.signBtn).performClick();
		ActivityDetailActivityTest.waitForAlert("请先报名参加该活动");
		assertEquals(View.VISIBLE, list.findViewById(R.id.signBtn).getVisibility());
	}

	/**
	 * Opens the filter popup, finds its list by the same id inside the popup's content, and clicks
	 * an item position directly with no row view.
	 */
	private static void filter(ActivityContactListActivity list, int item) {
		list.findViewById(R.id.menu).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu);
		((AdapterView<?>) menu).performItemClick(null, item, item);
	}

	/** Waits until the list shows just the joined users asked for (李娜 signed, 王强 not). */
	private static void shows(final ActivityContactListActivity list, final boolean li, final boolean wang) {
		// Each flag states whether that participant must be present or absent, so one call checks
		// both inclusion and exclusion.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String t = texts(list);
				return t.contains("李娜") == li && t.contains("王强") == wang;
			}
		}));
	}
}
