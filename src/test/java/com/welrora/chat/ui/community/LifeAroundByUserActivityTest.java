/*
 * Tests the detail screen of a 配套 entry, reached from LifeAroundListActivity. Each test writes
 * entries with LifeAroundListActivityTest.entry, opens the type's list, and uses tap to click a
 * row by name and get back the started intent, from which the detail is built. The first test
 * covers a link entry that opens the browser, plus the detail's dial, permission-gated map,
 * big-picture and creator actions. The others check follow and unfollow against the favs table and
 * the label, the creator's confirmed delete, and another user's report. settle idles the main
 * looper so the delayed header is drawn; message reads the top dialog.
 */
package com.welrora.chat.ui.community;

import static com.welrora.chat.ui.community.LifeAroundListActivityTest.entry;
import static com.welrora.chat.ui.community.LifeAroundListActivityTest.list;
import static com.welrora.chat.ui.community.LifeAroundListActivityTest.names;
import static com.welrora.chat.ui.community.LifeAroundListActivityTest.open;
import static com.welrora.chat.ui.community.LifeAroundListActivityTest.rows;
import static com.welrora.chat.ui.community.LifeAroundTypeFragmentTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.garrobex.xutils3lib.api.BigPicActivity;
import com.garrobex.xutils3lib.entitys.BigPictureData;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.ui.ShowMapAddressActivity;
import com.welrora.chat.ui.contact.ContactDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LifeAroundByUserActivityTest extends JobTestBase {

	@Test
	public void rowOpensDetailWithPhoneMapPictureAndCreator() {
		login("13800000001", "123456");
		// The picture URL comes from the seed data, the image of the sixth lifeAroundTypes entry.
		String picture = server.store.seed().getAsJsonArray("lifeAroundTypes").get(5).getAsJsonObject().get("lifearoundImgUrl").getAsString();
		Map<String, Object> e = entry("老李修鞋铺", "repair", "13800000002");
		e.put("detailInfo", "老师傅，手艺好");
		e.put("lifearoundPhone", "13912345678");
		// One image map of the {"url": …} shape, which the detail's icon loads.
		e.put("imageBos", Collections.singletonList(Collections.singletonMap("url", picture)));
		// A second repair entry whose details are only a link, used for the browser case.
		entry("修理官网", "repair", "13800000002").put("detailInfo", "http://127.0.0.1/repair.html");
		LifeAroundListActivity screen = open("repair", "维修");
		ListView list = list(screen, 0);
		// Two repair entries belong to this community, so the first page has exactly two rows.
		assertTrue(waitFor(rows(list, 2)));
		// an entry whose details are a link opens the link in the browser
		Intent web = tap(list, "修理官网");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://127.0.0.1/repair.html", web.getDataString());

		// The detail is built from the intent that tapping the entry's row recorded.
		final LifeAroundByUserActivity detail = Robolectric.buildActivity(LifeAroundByUserActivity.class, tap(list, "老李修鞋铺")).setup().get();
		final ImageView icon = (ImageView) detail.findViewById(R.id.imv_icon);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// shows comes from LifeAroundTypeFragmentTest and checks the image view against
				// the picture URL; the report view shows once the header is drawn.
				return detail.findViewById(R.id.reportView).isShown() && shows(icon, picture);
			}
		}));
		String t = texts(detail);
		// The header carries the stored address, phone, details and the creator's name and unit,
		// plus follow and report for a viewer who is not the creator.
		for (String s : new String[]{"老李修鞋铺", "杭州市西湖区曙光路1号", "13912345678", "老师傅，手艺好", "李娜", "3-502", "关注", "举报"}) {
			assertTrue(t, t.contains(s));
		}
		// Delete is only for the creator.
		assertTrue(!detail.findViewById(R.id.deleteView).isShown());

		detail.findViewById(R.id.lifearoundPhoneView).performClick();
		// The phone view starts ACTION_DIAL with a tel: URI built from the stored phone.
		Intent dial = waitForStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13912345678", dial.getDataString());

		// the address asks for the location permission first, then opens the map with its marker
		ShadowActivity shadow = shadowOf(detail);
		detail.findViewById(R.id.tv_address).performClick();
		ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
		assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION));
		// Drains every started intent: none may be the map before the permission is granted, and
		// implicit intents without a component pass.
		for (Intent i; (i = shadow.getNextStartedActivity()) != null; ) {
			assertTrue(i.getComponent() == null || !ShowMapAddressActivity.class.getName().equals(i.getComponent().getClassName()));
		}
		settle();
		// The grant is set on the application shadow, then the result is delivered by hand with
		// every entry PERMISSION_GRANTED, because Robolectric does not call
		// onRequestPermissionsResult on its own.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		int[] granted = new int[asked.requestedPermissions.length];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		Intent map = waitForStarted();
		assertEquals(ShowMapAddressActivity.class.getName(), map.getComponent().getClassName());
		ShowMapAddressActivity shown = Robolectric.buildActivity(ShowMapAddressActivity.class, map).setup().get();
		assertTrue(texts(shown).contains("杭州市西湖区曙光路1号"));
		MapView mapView = (MapView) shown.findViewById(R.id.bmapView);
		// The map is centred on the entry's stored lat and lng, to within 1e-6.
		assertEquals(30.2776, mapView.getMap().getMapStatus().target.latitude, 1e-6);
		assertEquals(120.1491, mapView.getMap().getMapStatus().target.longitude, 1e-6);

		icon.performClick();
		Intent big = waitForStarted();
		assertEquals(BigPicActivity.class.getName(), big.getComponent().getClassName());
		// The big-picture screen gets the picture in the "pics" extra, as the first URL.
		assertEquals(picture, ((BigPictureData) big.getSerializableExtra("pics")).getPictureUrls().get(0).get("url"));

		detail.findViewById(R.id.createUserView).performClick();
		Intent contact = waitForStarted();
		assertEquals(ContactDetailActivity.class.getName(), contact.getComponent().getClassName());
		// The creator view opens their contact, carrying the creator's UserBo.
		assertEquals("13800000002", ((UserBo) contact.getSerializableExtra("user")).getAccount());
	}

	@Test
	public void followAndUnfollowToggleOnServerAndScreen() {
		login("13800000001", "123456");
		// Created by another account, so the signed-in user can follow it.
		final Map<String, Object> e = entry("湖边花店", "market", "13800000003");
		final LifeAroundByUserActivity detail = detail("market", "超市", "湖边花店");
		final TextView label = (TextView) detail.findViewById(R.id.likeLabel);
		detail.findViewById(R.id.likeView).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both the label and a favs row for this entry must change before the wait ends.
				return "已关注".equals(label.getText().toString()) && fav(e) != null;
			}
		}));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// The favs row belongs to the signed-in user.
		assertEquals(row("users", "account", "13800000001").get("id"), fav(e).get("userId"));
		// opened again from the list, it shows as followed
		assertEquals("已关注", ((TextView) detail("market", "超市", "湖边花店").findViewById(R.id.likeLabel)).getText().toString());

		// A second tap unfollows: the label goes back and the favs row is removed.
		detail.findViewById(R.id.likeView).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "关注".equals(label.getText().toString()) && fav(e) == null;
			}
		}));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());

		// the creator took it down meanwhile: the server's answer is shown, nothing changes
		server.store.table("lifeArounds").remove(e);
		// With the entry gone from the store, the follow request gets the server's error. The
		// label stays at 关注 because nothing was changed.
		detail.findViewById(R.id.likeView).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// message stays null while only a loading dialog, or none, is up.
				return message() != null;
			}
		}));
		assertEquals("该配套信息已被删除", message());
		assertEquals("关注", label.getText().toString());
	}

	@Test
	public void creatorDeletesAfterConfirm() {
		// Signed in as the creator, so delete is shown and report is hidden.
		login("13800000004", "123456");
		final Map<String, Object> e = entry("刘家药铺", "pharmacy", "13800000004");
		LifeAroundListActivity screen = open("pharmacy", "药店");
		final ListView list = list(screen, 0);
		assertTrue(waitFor(rows(list, 1)));
		final LifeAroundByUserActivity detail = Robolectric.buildActivity(LifeAroundByUserActivity.class, tap(list, "刘家药铺")).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.findViewById(R.id.deleteView).isShown();
			}
		}));
		assertTrue(!detail.findViewById(R.id.reportView).isShown());

		detail.findViewById(R.id.deleteView).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除?", message());
		// The negative button only closes the dialog; after settling, the row is still stored.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(server.store.table("lifeArounds").contains(e));

		detail.findViewById(R.id.deleteView).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		}));
		assertEquals("删除数据成功", ShadowToast.getTextOfLatestToast());
		assertTrue(!server.store.table("lifeArounds").contains(e));
		// The list's parent is its SwipeRefreshLayout. After the reload, no rows are left and the
		// empty text names the screen's type title.
		pull((SwipeRefreshLayout) list.getParent());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 0 && texts(list.getRootView()).contains("还没有人添加药店信息");
			}
		}));
	}

	@Test
	public void anotherUserReportsWithReason() {
		login("13800000001", "123456");
		Map<String, Object> e = entry("快修自行车", "express", "13800000003");
		LifeAroundByUserActivity detail = detail("express", "快递", "快修自行车");
		detail.findViewById(R.id.reportView).performClick();
		Intent intent = waitForStarted();
		assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());
		final ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
		// Counted before the report, so the new row is the one at index before.
		int before = server.store.table("reports").size();
		report.findViewById(R.id.ok).performClick();
		// An empty reason is refused before anything is sent.
		assertEquals("请输入举报原因", message());

		((EditText) report.findViewById(R.id.inputComment)).setText("电话是空号");
		report.findViewById(R.id.ok).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return report.isFinishing();
			}
		}));
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, server.store.table("reports").size());
		Map<String, Object> r = server.store.table("reports").get(before);
		assertEquals("lifeAround", r.get("kind"));
		// Both sides go through String.valueOf, so a numeric id and a text targetId can compare
		// equal.
		assertEquals(String.valueOf(e.get("id")), String.valueOf(r.get("targetId")));
		assertEquals("电话是空号", r.get("reason"));
		assertEquals(row("users", "account", "13800000001").get("id"), r.get("userId"));
	}

	/** Opens the type's list and taps the entry's row; returns its detail screen, header drawn. */
	private static LifeAroundByUserActivity detail(String type, String title, String name) {
		LifeAroundListActivity screen = open(type, title);
		final ListView list = list(screen, 0);
		// The type must have exactly one row in the community, or this wait fails.
		assertTrue(waitFor(rows(list, 1)));
		LifeAroundByUserActivity detail = Robolectric.buildActivity(LifeAroundByUserActivity.class, tap(list, name)).setup().get();
		settle();
		return detail;
	}

	/** The message of the dialog on top, unless it is a loading dialog. */
	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog is an AlertDialog too, so it is left out; a dismissed dialog also gives
		// null.
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	/** Runs the main looper for half a second (the detail draws its header 200 ms after opening). */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Taps the row of that name; returns the intent it starts. */
	private static Intent tap(ListView list, String name) {
		// Reads every row's name; a name not in the list gives -1, and getView then fails.
		int i = names(list).indexOf(name);
		// A freshly built row view is passed as the clicked view, so rows off screen can be tapped
		// too.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		return waitForStarted();
	}

	private static Map<String, Object> fav(Map<String, Object> e) {
		for (Map<String, Object> f : server.store.table("favs")) {
			// A fav matches on kind "lifeAround" and on the entry's id compared as text.
			if ("lifeAround".equals(f.get("kind")) && String.valueOf(e.get("id")).equals(String.valueOf(f.get("targetId")))) {
				return f;
			}
		}
		return null;
	}
}
