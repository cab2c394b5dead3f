/*
 * Tests for a neighbour's detail screen, reached by opening the contacts tab and tapping the row
 * whose text holds a name. The tests cover the profile and decoration log, the avatar popup and
 * the follow toggle. They also cover the menu's chat and report entries, one's own profile hiding
 * those actions, and following a user the server has since removed. `openFromRow` logs in once per
 * test and reuses the main screen for further rows. `menu` and `waitForToast` wrap repeated dialog
 * and toast checks.
 */
package com.welrora.chat.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.MainActivity;
import com.welrora.chat.ui.community.ReportActivity;
import com.welrora.chat.ui.message.ConversationActivity;
import com.welrora.chat.view.pop.HeadIconPopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ContactDetailActivityTest extends JobTestBase {

	/**
	 * JUnit creates a new instance for each test, so this is null at the start of every test and
	 * set by the first `openFromRow`.
	 */
	private MainActivity main;

	/** Logs in as 张伟 (once a test), opens the contacts tab and taps the row of the given neighbour. */
	private ContactDetailActivity openFromRow(final String name) {
		if (main == null) {
			main = openMain("13800000001");
			GridView tabs = (GridView) main.findViewById(R.id.tablebar);
			tabs.performItemClick(tabs.getChildAt(1), 1, 1);
		}
		// One-element arrays let the anonymous `Callable`, which can capture only final locals,
		// hand back the list and the matching position.
		final ListView[] list = new ListView[1];
		final int[] at = new int[1];
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : main.getSupportFragmentManager().getFragments()) {
					if (f instanceof ContactFragment && f.getView() != null) {
						list[0] = (ListView) f.getView().findViewById(R.id.friendList);
					}
				}
				// The search starts at position 1, so position 0 is never matched. Requiring a
				// newline after the name means the name must end a line of the row's text.
				for (at[0] = 1; list[0] != null && at[0] < list[0].getAdapter().getCount(); at[0]++) {
					if (texts(list[0].getAdapter().getView(at[0], null, list[0])).contains(name + "\n")) {
						return true;
					}
				}
				return false;
			}
		}));
		// The loop returns before incrementing, so `at[0]` still holds the matching position.
		list[0].performItemClick(null, at[0], at[0]);
		Intent detail = waitForStarted();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		return Robolectric.buildActivity(ContactDetailActivity.class, detail).setup().get();
	}

	private static void waitForToast(final String text) {
		// On timeout the failure message shows the latest toast actually seen.
		assertTrue(ShadowToast.getTextOfLatestToast(), waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	static String title(ConversationActivity conversation) {
		return ((TextView) conversation.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
	}

	/** Opens the menu (top right) and picks an entry. */
	private static void menu(ContactDetailActivity detail, int position) {
		detail.findViewById(R.id.rightView).performClick();
		ListView entries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// Whatever entry is picked, entry 1 must be 发消息, which checks the menu's order before
		// relying on positions.
		assertEquals("发消息", entries.getAdapter().getItem(1));
		entries.performItemClick(null, position, position);
	}

	@Test
	public void showsTheNeighbourAndHerDecorationLogAndFollowToggles() {
		final Map<String, Object> lina = row("users", "account", "13800000002");
		Map<String, Object> log = new LinkedHashMap<String, Object>();
		log.put("id", server.store.nextId());
		log.put("userId", lina.get("id"));
		log.put("stepDesc", "水电改造完成");
		log.put("imageBos", new ArrayList<Object>());
		log.put("entryDatetime", "2024-05-01 10:00:00");
		// The log is added with an empty picture list, so only its text can show.
		server.store.table("decorations").add(log);

		final ContactDetailActivity detail = openFromRow("李娜");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(detail).contains("水电改造完成");
			}
		}));
		String screen = texts(detail);
		for (String s : new String[] {"李娜 详情", "李娜", "业主", "女", "西湖花园 3-502", "户型：两室一厅", "发消息"}) {
			assertTrue(s + " in " + screen, screen.contains(s));
		}
		// a tap on the avatar shows it large
		detail.findViewById(R.id.photo).performClick();
		PopupWindow big = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(big instanceof HeadIconPopupWindow && big.isShowing());
		big.dismiss();

		// follow, then stop following: on the server and on screen
		final Map<String, Object> me = row("users", "account", "13800000001");
		detail.findViewById(R.id.likeView).performClick();
		waitForToast("关注成功");
		// A contact follow is stored as a `favs` row whose `targetId` is the user's id and whose
		// `userId` is the viewer's.
		Map<String, Object> fav = row("favs", "targetId", lina.get("id"));
		assertEquals(me.get("id"), fav.get("userId"));
		ImageView like = (ImageView) detail.findViewById(R.id.likeIcon);
		// The icon is identified by the resource its drawable was created from, which the
		// Robolectric shadow records.
		assertEquals(R.drawable.tab_like_focus, shadowOf(like.getDrawable()).getCreatedFromResId());
		detail.findViewById(R.id.likeView).performClick();
		waitForToast("取消关注成功");
		assertNull(row("favs", "targetId", lina.get("id")));
		assertEquals(R.drawable.tab_like, shadowOf(like.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void menuChatsWithTheNeighbourAndReportsHer() {
		ContactDetailActivity detail = openFromRow("李娜");
		menu(detail, 1);
		Intent chat = waitForStarted();
		// The chat is opened by URI: the last path segment gives the conversation type and
		// `targetId` gives the neighbour's `userUUID`.
		assertEquals("private", chat.getData().getLastPathSegment());
		assertEquals(row("users", "account", "13800000002").get("userUUID"), chat.getData().getQueryParameter("targetId"));
		ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
		assertEquals("李娜", title(conversation));

		menu(detail, 2);
		Intent report = waitForStarted();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		ReportActivity reportScreen = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
		((EditText) reportScreen.findViewById(R.id.inputComment)).setText("深夜噪音");
		reportScreen.findViewById(R.id.ok).performClick();
		waitForToast("举报成功");
		Map<String, Object> stored = row("reports", "reason", "深夜噪音");
		assertEquals("contact", stored.get("kind"));
		// Here `targetId` is the numeric user id, unlike the string id stored for a topic report.
		assertEquals(row("users", "account", "13800000002").get("id"), stored.get("targetId"));
	}

	@Test
	public void ownProfileHidesChatMenuAndFollowAndAFollowOfALeaverShowsTheError() {
		// The copy keeps the original's community fields, so the new user is listed among the
		// contacts under a new id and account.
		Map<String, Object> leaver = new LinkedHashMap<String, Object>(row("users", "account", "13800000002"));
		leaver.put("id", server.store.nextId());
		leaver.put("account", "13700000009");
		leaver.put("name", "孙悦");
		server.store.table("users").add(leaver);

		final ContactDetailActivity own = openFromRow("张伟");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return own.findViewById(R.id.likeView).getVisibility() == View.GONE;
			}
		}));
		assertEquals(View.GONE, own.findViewById(R.id.sendMessageBtn).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.rightView).getVisibility());

		ContactDetailActivity other = openFromRow("孙悦");
		// Removing the user after the screen is open makes the follow request name a user the
		// server no longer has.
		server.store.table("users").remove(leaver);
		other.findViewById(R.id.likeView).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("用户不存在");
			}
		}));
	}
}
