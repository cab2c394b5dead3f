/*
 * Drives the community tab's notice page and the notice detail screen against rows written
 * straight into the test server's store. The first test seeds twelve notices and checks that the
 * first page holds the newest ten. It then scrolls to load the last two, pulls to refresh so a
 * notice posted meanwhile comes first, opens a detail with two pictures, and files a report
 * through ReportActivity. The second test signs in as the author and deletes a notice after
 * confirming. It then tries to delete one the store has already dropped, and checks that the
 * server's error is shown and the screen stays open.
 */
package com.welrora.chat.ui.community;

import static com.welrora.chat.ui.community.CommunityFragmentTest.finished;
import static com.welrora.chat.ui.community.CommunityFragmentTest.openCommunity;
import static com.welrora.chat.ui.community.CommunityFragmentTest.page;
import static com.welrora.chat.ui.community.CommunityFragmentTest.post;
import static com.welrora.chat.ui.community.CommunityFragmentTest.shows;
import static com.welrora.chat.ui.community.CommunityFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

public class BroadcastDetailActivityTest extends JobTestBase {

	@Test
	public void newestTenThenNextPageRefreshDetailAndReport() throws Exception {
		// The two-digit format keeps each title distinct as a substring: without it, shows(list,
		// "通知1") would also match inside 通知12. Only the twelfth notice gets pictures, and the
		// detail's image grid later counts them.
		for (int i = 1; i <= 12; i++) {
			post("broadcast", "13800000002", String.format("通知%02d", i), i == 12 ? new String[]{"splash-1.png", "splash-2.png"} : new String[0]);
		}
		MainActivity main = openCommunity("13800000001", 0);
		final ListView list = (ListView) page(main, CommunityBroadcastFragment.class).findViewById(R.id.topicList);
		assertTrue(waitFor(shows(list, "通知12")));
		// Notice 12 leads the list, so notices come newest first, with the author's header and the
		// date taken from the seeded entryDatetime.
		assertTrue(texts(list), texts(list).startsWith("李娜\n业主\n3-502发布\n2020-01-01\n通知12\n通知12的内容\n"));
		// A page holds ten rows, so twelve seeded notices leave two for the next page.
		assertEquals(10, list.getAdapter().getCount());

		// scrolling to the end brings the next page
		list.setSelection(9);
		// Selecting index 9, the last row of the first page, reaches the end of the list, which
		// asks for the next page; the count grows from 10 to 12.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 12;
			}
		}));
		list.setSelection(11);
		assertTrue(waitFor(shows(list, "通知01")));

		// pulling down at the top reloads: a notice posted meanwhile comes first
		post("broadcast", "13800000003", "通知13");
		// The notice above is posted by another account after the list has loaded; the list goes
		// back to the top before the pull.
		list.setSelection(0);
		assertTrue(waitFor(shows(list, "通知12")));
		// The refresh reloads from the first page, so 通知13 appears, placed ahead of 通知12.
		pull(page(main, CommunityBroadcastFragment.class).findViewById(R.id.refreshLayout));
		assertTrue(waitFor(shows(list, "通知13")));
		assertTrue(texts(list).indexOf("通知13") < texts(list).indexOf("通知12"));

		// After the refresh, row 0 is 通知13, so row 1 is 通知12, the notice with two pictures.
		BroadcastDetailActivity detail = open(list, 1);
		// The viewer is not the author, so the detail ends with the report action rather than
		// delete.
		assertTrue(texts(detail).endsWith("通知12\n李娜\n业主\n3-502\n2020-01-01\n通知12\n通知12的内容\n举报\n"));
		assertEquals(2, ((GridView) detail.findViewById(R.id.imageList)).getAdapter().getCount());

		detail.findViewById(R.id.reportView).performClick();
		// Robolectric does not launch the started activity by itself, so the report screen is
		// built from the intent the click recorded.
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, waitForStarted()).setup().get();
		report.findViewById(R.id.ok).performClick();
		// With no reason typed, the report is refused with a dialog.
		assertEquals("请输入举报原因", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(report, R.id.inputComment, "广告");
		report.findViewById(R.id.ok).performClick();
		assertTrue(waitFor(finished(report)));
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		// The stored report points back with kind "broadcast" and the topic's id, compared as a
		// string.
		Map<String, Object> stored = row("reports", "reason", "广告");
		assertEquals("broadcast", stored.get("kind"));
		assertEquals(String.valueOf(row("topics", "title", "通知12").get("id")), stored.get("targetId"));
	}

	@Test
	public void authorDeletesAfterConfirmAndSeesTheErrorWhenItIsGone() {
		// Posted first, this notice ends up in row 1, under the later 停水通知; the map is kept so it
		// can be removed from the store later.
		Map<String, Object> gone = post("broadcast", "13800000002", "已删公告");
		post("broadcast", "13800000002", "停水通知");
		// Signed in as the author of both notices, so the detail offers delete and hides report.
		MainActivity main = openCommunity("13800000002", 0);
		ListView list = (ListView) page(main, CommunityBroadcastFragment.class).findViewById(R.id.topicList);
		assertTrue(waitFor(shows(list, "已删公告")));

		BroadcastDetailActivity detail = open(list, 0);
		assertTrue(texts(detail).contains("停水通知的内容\n删除\n"));
		assertEquals(View.GONE, detail.findViewById(R.id.reportView).getVisibility());
		detail.findViewById(R.id.deleteView).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除该公告?", shadowOf(confirm).getMessage().toString());
		// Only the positive button sends the delete; the detail then finishes with a toast and the
		// row leaves the store.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(finished(detail)));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(row("topics", "title", "停水通知"));

		// removed meanwhile: the server's answer is shown and the screen stays
		detail = open(list, 1);
		// Removing the row behind the open screen makes the server answer the delete request with
		// an error instead of a success.
		server.store.table("topics").remove(gone);
		detail.findViewById(R.id.deleteView).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf turns a missing message into text that simply fails the
				// comparison, so the wait keeps polling instead of stopping.
				return "该帖已被删除".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			}
		}));
		assertFalse(detail.isFinishing());
	}

	/**
	 * Clicks the on-screen child at that position, builds the detail from the started intent, and
	 * waits for "的内容", the suffix post gives every description, so the detail's content is drawn
	 * before it is returned.
	 */
	private static BroadcastDetailActivity open(ListView list, int row) {
		list.getChildAt(row).performClick();
		BroadcastDetailActivity detail = Robolectric.buildActivity(BroadcastDetailActivity.class, waitForStarted()).setup().get();
		assertTrue(waitFor(shows(detail.getWindow().getDecorView(), "的内容")));
		return detail;
	}
}
