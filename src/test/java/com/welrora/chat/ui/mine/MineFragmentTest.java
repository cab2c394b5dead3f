/*
 * Checks the Me tab. Its header and counters come from the server, a pull to refresh shows changes
 * made on the server, each row starts its own screen, and the invite row shares a download link
 * fetched when the app starts. The file also holds helpers that the other list tests import:
 * tapping a row, joining every row's text, waiting for a list to reach a number of data rows, and
 * seeding server rows shaped like the ones the app's screens create.
 */
package com.welrora.chat.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.MainActivity;
import com.welrora.chat.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class MineFragmentTest extends JobTestBase {

	/** Logs in and opens the Me tab by tapping it. */
	static MainActivity openMeTab(String account) {
		final MainActivity main = openMain(account);
		((GridView) main.findViewById(R.id.tablebar)).performItemClick(null, 3, 3);
		// The wait's result is not asserted. It only lets the tab build, and the invite row
		// appearing shows that the Me layout is in place.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.inviteView) != null;
			}
		});
		return main;
	}

	/** Taps a row as a user does: the row's own click listener, else the list's item click. */
	static void tapRow(ListView list, int position) {
		// The row is made fresh from the adapter rather than taken from the list, so this works
		// even for rows scrolled out of view. performClick returns false when the row has no click
		// listener of its own, and the list's item click with the adapter's id is used then.
		View row = list.getAdapter().getView(position, null, list);
		if (!row.performClick()) {
			list.performItemClick(row, position, list.getAdapter().getItemId(position));
		}
	}

	/** The texts of every row of a list (headers and footers too). */
	static String rowTexts(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes getView build a new view for each position, headers and
			// footers included.
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** The screen's list once it holds that many data rows. */
	public static ListView listWith(Activity screen, int id, final int rows) {
		final ListView list = (ListView) screen.findViewById(id);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Data rows are the adapter count minus header and footer views. For example, 11
				// items with one loading footer count as 10 data rows.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
			}
		}));
		return list;
	}

	/**
	 * Keys and values alternate, so the argument count must be even and every key a String.
	 */
	static Map<String, Object> rowOf(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	/** Stores a row as the app's screens would have made it: id, time, community 1, no pictures. */
	static Map<String, Object> stored(String table, Map<String, Object> row) {
		// The id comes from the store's own counter, so seeded rows do not collide with existing
		// ids.
		row.put("id", server.store.nextId());
		row.put("entryDatetime", "2024-05-01 10:00:00");
		row.put("communityId", "1");
		row.put("imageBos", new ArrayList<Object>());
		server.store.table(table).add(row);
		// The row is returned so callers can read its id, for example to link a follow or a join
		// to it.
		return row;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void meTabShowsTheServersUserAndItsRowsOpenTheirScreens() throws Exception {
		final Map<String, Object> me = row("users", "account", "13800000001");
		// One follow row for this user is why the focus counter below must read 1.
		server.store.table("favs").add(rowOf("id", server.store.nextId(), "userId", me.get("id"), "kind", "contact",
				"targetId", row("users", "account", "13800000002").get("id")));

		final MainActivity main = openMeTab("13800000001");
		final ImageView photo = (ImageView) main.findViewById(R.id.photo);
		// A RoundedDrawable shows the avatar was loaded through the image loader's rounded
		// displayer, not left as a placeholder.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the counters and the avatar (rounded) come from the server
				return "1".equals(text(main, R.id.focusCount)) && photo.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
			}
		}));
		String shown = texts(main);
		for (String s : new String[] {"张伟", "业主", "西湖花园 3-201", "杭州市西湖区曙光路88号"}) {
			assertTrue(s + " in " + shown, shown.contains(s + "\n"));
		}
		assertEquals(String.valueOf(me.get("score")), text(main, R.id.scoreCount));
		assertEquals("0", text(main, R.id.myReleaseCount));

		// changed on the server meanwhile: a pull (the layout's refresh listener) shows it
		me.put("name", "张伟伟");
		// The tab has already loaded by this point, so only a refresh can show these new values.
		me.put("score", 99);
		pull(main.findViewById(R.id.refreshLayout));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "张伟伟".equals(text(main, R.id.userName)) && "99".equals(text(main, R.id.scoreCount));
			}
		}));

		// rows and screens are paired by index: a row added here needs its screen at the same
		// position in screens.
		int[] rows = {R.id.header, R.id.myfocusView, R.id.myScoreView, R.id.mySettingView, R.id.myReleaseBroadcastView,
				R.id.myReleaseView, R.id.myActivty, R.id.scorePrizeView};
		Class<?>[] screens = {MineDetailActivity.class, AttentionListActivity2.class, MineScoreListActivity.class,
				SettingsActivity.class, MineBroadcastListActivity.class, MineTopicListActivity.class,
				MineActvityListActivity.class, PrizeListActivity.class};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			// getNextStartedActivity takes one intent per click, so each click is checked against
			// its own screen.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void inviteRowSharesTheDownloadLink() {
		// the app's start fetches the download link
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitForStarted();
		MainActivity main = openMeTab("13800000002");
		main.findViewById(R.id.inviteView).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The expected text ends with the test server's base URL plus the download path, so it
		// follows whatever address the server runs on.
		assertEquals("窝邻，生活更便利，下载地址\n" + server.baseUrl() + "/HomeChat/download/HomeChat.apk",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
