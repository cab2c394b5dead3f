/*
 * Tests the activity detail screen against rows seeded straight into the test server's store. The
 * scenarios are opening from the list, joining and exiting with confirmation, signing, reporting
 * and deleting, refusals from the server, taps on a detail that failed to load, and a
 * pull-to-refresh that empties the list. newActivity, joinRow, open and waitForAlert are shared
 * with the participant-list test. Accounts are looked up in the users table, and login switches
 * which one the screens act as. That choice decides between report and delete and between join and
 * exit.
 */
package com.welrora.chat.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.garrobex.xutils3lib.api.BigPicActivity;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.ShowMapAddressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ActivityDetailActivityTest extends JobTestBase {

	private static final String ZHANG = "13800000001";
	private static final String LI = "13800000002";

	@Test
	public void detailFromListShowsAllAndOpensMap() {
		login(ZHANG, "123456");
		String id = newActivity(ZHANG, "周末亲子游园会");
		joinRow(id, "13800000003", "Y");
		// One signed join and one progress entry give the count line and the progress text
		// something to show.
		processRow(id, LI, "场地已布置好", "进行中");
		final ActivityListActivity list = Robolectric.buildActivity(ActivityListActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(list).contains("周末亲子游园会");
			}
		});
		((ListView) list.findViewById(R.id.activityList)).getChildAt(0).performClick();
		Intent intent = waitForStarted();
		assertEquals(id, intent.getStringExtra("activityId"));

		// the user taps, so the screen opens in touch mode
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// The intent the list started is reused, so the detail opens with the id that the list
		// item carried.
		ActivityDetailActivity detail = open(intent);
		String t = texts(detail);
		for (String s : new String[]{"周末亲子游园会", "2030-06-01 14:30", "杭州市拱墅区桂香街18号", "张伟", "3-201",
				"总人数:1 已签到：1", "一起来玩", "李娜", "场地已布置好", "活动进行中", "删除"}) {
			assertTrue(s + " in " + t, t.contains(s));
		}
		// it opens at its top, the picture and title on screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The picture's grandparent is the scrolling container, and a Y scroll of 0 means the page
		// sits at its top.
		assertEquals(0, ((View) detail.findViewById(R.id.detail_subject_pic).getParent().getParent()).getScrollY());
		detail.findViewById(R.id.detail_subject_pic).performClick();
		assertEquals(BigPicActivity.class.getName(), waitForStarted().getComponent().getClassName());

		// the place asks for location first; once allowed, it opens the map with its marker
		detail.findViewById(R.id.locationItem).performClick();
		// Without location permission the tap starts the permission request instead of the map.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", waitForStarted().getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		detail.findViewById(R.id.locationItem).performClick();
		Intent mapIntent = waitForStarted();
		assertEquals(ShowMapAddressActivity.class.getName(), mapIntent.getComponent().getClassName());
		ShowMapAddressActivity map = Robolectric.buildActivity(ShowMapAddressActivity.class, mapIntent).setup().get();
		assertEquals("杭州市拱墅区桂香街18号", ((TextView) map.findViewById(R.id.title)).getText().toString());
		MapStatus status = ((MapView) map.findViewById(R.id.bmapView)).getMap().getMapStatus();
		// The map must centre on the lat and lng that newActivity stored.
		assertEquals(30.2748, status.target.latitude, 1e-9);
		assertEquals(120.1556, status.target.longitude, 1e-9);
	}

	@Test
	public void joinThenExitAfterConfirm() {
		login(LI, "123456");
		String id = newActivity(ZHANG, "社区篮球赛");
		ActivityDetailActivity detail = open(id);
		// A viewer who is not the creator sees report, and the sign row stays hidden until they
		// join.
		assertEquals("举报", text(detail, R.id.tv_report_or_delete));
		assertEquals(View.GONE, detail.findViewById(R.id.signView).getVisibility());
		detail.findViewById(R.id.btn_join_or_exit).performClick();
		waitForToast("加入活动成功");
		assertNotNull(joinOf(id, LI));
		assertEquals("退出活动", text(detail, R.id.txt_join_or_exit));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.signView).getVisibility());
		// A freshly opened detail reads its counts from the server, confirming that the join was
		// stored and not only displayed.
		assertTrue(texts(open(id)).contains("总人数:1 已签到：0"));

		// 取消 keeps the join; 确定 exits
		detail.findViewById(R.id.btn_join_or_exit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出该活动?", shadowOf(confirm).getMessage().toString());
		// Cancelling must leave the join in place. The second tap opens a new dialog, which is
		// then confirmed.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		detail.findViewById(R.id.btn_join_or_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("退出活动成功");
		assertNull(joinOf(id, LI));
		assertEquals("报名", text(detail, R.id.txt_join_or_exit));
	}

	@Test
	public void joinedUserSigns() {
		login(LI, "123456");
		String id = newActivity(ZHANG, "垃圾分类宣讲");
		joinRow(id, LI, "N");
		ActivityDetailActivity detail = open(id);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.signView).getVisibility());
		detail.findViewById(R.id.signBtn).performClick();
		waitForToast("签到成功");
		// Signing flips the join's signStatus from N to Y on the server and hides the sign row.
		assertEquals("Y", joinOf(id, LI).get("signStatus"));
		assertEquals(View.GONE, detail.findViewById(R.id.signView).getVisibility());
		assertTrue(texts(open(id)).contains("总人数:1 已签到：1"));
	}

	@Test
	public void otherUserReportsAndCreatorDeletes() {
		login(LI, "123456");
		String id = newActivity(ZHANG, "旧物交换市集");
		ActivityDetailActivity detail = open(id);
		detail.findViewById(R.id.btn_report_or_delete).performClick();
		Intent intent = waitForStarted();
		// The report screen receives the kind of target through the type extra, and the server
		// stores it as kind.
		assertEquals("activity", intent.getStringExtra("type"));
		ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		report.findViewById(R.id.ok).performClick();
		assertEquals("请输入举报原因", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) report.findViewById(R.id.inputComment)).setText("广告内容");
		report.findViewById(R.id.ok).performClick();
		waitForToast("举报成功");
		Map<String, Object> stored = row("reports", "reason", "广告内容");
		assertEquals("activity", stored.get("kind"));
		assertEquals(id, stored.get("targetId"));

		// Logging in as the creator turns the same button into delete.
		login(ZHANG, "123456");
		detail = open(id);
		assertEquals("删除", text(detail, R.id.tv_report_or_delete));
		detail.findViewById(R.id.btn_report_or_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除该活动?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除活动成功");
		assertTrue(detail.isFinishing());
		assertNull(row("activities", "id", id));
	}

	@Test
	public void serverRefusalsAreShown() {
		login(LI, "123456");
		String id = newActivity(ZHANG, "读书分享会");
		joinRow(id, LI, "N");
		ActivityDetailActivity detail = open(id);
		// the join is gone on the server: signing shows its error
		server.store.table("activityJoins").remove(joinOf(id, LI));
		detail.findViewById(R.id.signBtn).performClick();
		waitForAlert("请先报名参加该活动");
		// the activity is gone: exiting fails
		server.store.table("activities").remove(row("activities", "id", id));
		detail.findViewById(R.id.btn_join_or_exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("退出活动失败");
		assertEquals("退出活动", text(detail, R.id.txt_join_or_exit));
	}

	@Test
	public void tapsOnAnActivityThatFailedToLoadOpenNothing() {
		login(LI, "123456");
		ActivityDetailActivity detail = Robolectric.buildActivity(ActivityDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class).putExtra("activityId", "404")).setup().get();
		// the detail's answer has come once its loading dialog is gone
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof ProgressDialog && d.isShowing()) {
						return false;
					}
				}
				return true;
			}
		}));
		// Permissions are granted first, so the location tap cannot start a permission request in
		// place of doing nothing.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		for (int id : new int[]{R.id.detail_subject_pic, R.id.locationItem, R.id.createUserView, R.id.joinView,
				R.id.signBtn, R.id.updateStatus, R.id.btn_report_or_delete}) {
			detail.findViewById(id).performClick();
		}
		// None of the seven taps may start any activity.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void pullingTheActivityListWhenNoneAreLeftEmptiesIt() {
		login(ZHANG, "123456");
		newActivity(ZHANG, "春季义诊");
		ActivityListActivity screen = Robolectric.buildActivity(ActivityListActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.activityList);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(list).contains("春季义诊");
			}
		}));
		// The table is copied before clearing and restored in finally, so the rows come back even
		// when an assertion fails.
		List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>(server.store.table("activities"));
		server.store.table("activities").clear();
		try {
			final SwipeRefreshLayout refresh = (SwipeRefreshLayout) screen.findViewById(R.id.refreshLayout);
			pull(refresh);
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// Both conditions are needed: the refresh spinner must have stopped and the
					// list must have dropped its old row.
					return !refresh.isRefreshing() && list.getChildCount() == 0;
				}
			}));
		} finally {
			server.store.table("activities").addAll(kept);
		}
	}

	/** An activity of the creator's community as addActivity.do stores it, with one picture; returns its id. */
	public static String newActivity(String creator, String title) {
		Map<String, Object> user = row("users", "account", creator);
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		// Activity ids are stored as strings while joinRow stores the raw counter value, so joinOf
		// compares through String.valueOf to match either form.
		String id = String.valueOf(server.store.nextId());
		a.put("id", id);
		a.put("userId", user.get("id"));
		a.put("entryDatetime", "2030-06-01 14:30");
		// The community id is copied from the creator's user row, so the activity belongs to the
		// creator's community.
		a.put("communityId", String.valueOf(user.get("communityId")));
		a.put("title", title);
		a.put("communityDesc", "一起来玩");
		a.put("location", "杭州市拱墅区桂香街18号");
		a.put("lat", "30.2748");
		a.put("lng", "120.1556");
		List<Object> images = new ArrayList<Object>();
		Map<String, Object> image = new LinkedHashMap<String, Object>();
		// A single image entry under the server's upload path gives the detail a picture to open
		// in the big-picture viewer.
		image.put("url", server.baseUrl() + "/HomeChat/upload/none.png");
		images.add(image);
		a.put("imageBos", images);
		server.store.table("activities").add(a);
		return id;
	}

	/**
	 * Adds a join of the account's user to the activity with the given sign status, Y or N in
	 * these tests, and returns the row so callers can remove it later.
	 */
	public static Map<String, Object> joinRow(String activityId, String account, String signStatus) {
		Map<String, Object> j = new LinkedHashMap<String, Object>();
		j.put("id", server.store.nextId());
		j.put("userId", row("users", "account", account).get("id"));
		j.put("activityId", activityId);
		j.put("signStatus", signStatus);
		server.store.table("activityJoins").add(j);
		return j;
	}

	/** A progress update as addActivityProcess.do stores it. */
	public static Map<String, Object> processRow(String activityId, String account, String text, String status) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("id", server.store.nextId());
		p.put("userId", row("users", "account", account).get("id"));
		p.put("activityId", activityId);
		p.put("updateDesc", text);
		p.put("curStatus", status);
		// An empty location and no images keep the progress entry to its text and status.
		p.put("location", "");
		p.put("imageBos", new ArrayList<Object>());
		server.store.table("activityProcesses").add(p);
		return p;
	}

	/**
	 * Returns the first join matching both the activity and the account's user id, or null when
	 * none matches.
	 */
	private static Map<String, Object> joinOf(String activityId, String account) {
		Object user = row("users", "account", account).get("id");
		for (Map<String, Object> j : server.store.table("activityJoins")) {
			if (activityId.equals(String.valueOf(j.get("activityId"))) && String.valueOf(user).equals(String.valueOf(j.get("userId")))) {
				return j;
			}
		}
		return null;
	}

	public static ActivityDetailActivity open(String activityId) {
		return open(new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class).putExtra("activityId", activityId));
	}

	/**
	 * Builds the detail and waits until the count label appears, which the tests take as the sign
	 * that the server's answer has been shown.
	 */
	private static ActivityDetailActivity open(Intent intent) {
		final ActivityDetailActivity detail = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(detail).contains("总人数");
			}
		}));
		return detail;
	}

	private static String text(ActivityDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the latest alert is showing with exactly this message. String.valueOf turns a
	 * missing message into the text null, which none of the expected messages equal.
	 */
	public static void waitForAlert(final String message) {
		assertTrue(message, waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
			}
		}));
	}

	/**
	 * Polls until the latest toast's text equals the expected one; an earlier toast with the same
	 * text also satisfies it.
	 */
	public static void waitForToast(final String text) {
		assertTrue(text, waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}
}
