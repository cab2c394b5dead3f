package com.welrora.chat.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.ui.MainActivity;
import com.welrora.chat.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class MineFragmentTest extends JobTestBase {

	/** Logs in and opens the Me tab by tapping it. */
	static MainActivity openMeTab(String account) {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, login(account, "123456")).setup().get();
		((GridView) main.findViewById(R.id.tablebar)).performItemClick(null, 3, 3);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.inviteView) != null;
			}
		});
		return main;
	}

	/** Does what a pull on a SwipeRefreshLayout does: calls its refresh listener. */
	static void pull(SwipeRefreshLayout layout) throws Exception {
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
	}

	/** Taps a row of a list as a user does: the row's own click listener, else the list's item click. */
	static void tapRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		if (!row.performClick()) {
			list.performItemClick(row, position, list.getAdapter().getItemId(position));
		}
	}

	/** The texts of every row of a list. */
	static String rowTexts(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	private static Callable<Boolean> shows(final MainActivity main, final int id, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				TextView v = (TextView) main.findViewById(id);
				return v != null && text.equals(v.getText().toString());
			}
		};
	}

	@Test
	public void meTabShowsTheServersUserAndItsRowsOpenTheirScreens() throws Exception {
		Map<String, Object> me = row("users", "account", "13800000001");
		Map<String, Object> fav = new LinkedHashMap<String, Object>();
		fav.put("id", server.store.nextId());
		fav.put("userId", me.get("id"));
		fav.put("kind", "contact");
		fav.put("targetId", row("users", "account", "13800000002").get("id"));
		server.store.table("favs").add(fav);

		MainActivity main = openMeTab("13800000001");
		assertTrue(waitFor(shows(main, R.id.focusCount, "1")));
		String shown = texts(main);
		assertTrue(shown, shown.contains("张伟\n"));
		assertTrue(shown, shown.contains("西湖花园 3-201"));
		assertTrue(shown, shown.contains("杭州市西湖区曙光路88号"));
		assertTrue(shown, shown.contains("业主"));
		assertEquals(String.valueOf(me.get("score")), ((TextView) main.findViewById(R.id.scoreCount)).getText().toString());
		assertEquals("0", ((TextView) main.findViewById(R.id.myReleaseCount)).getText().toString());

		// changed on the server meanwhile: a pull shows it
		me.put("name", "张伟伟");
		me.put("score", 99);
		pull((SwipeRefreshLayout) main.findViewById(R.id.refreshLayout));
		assertTrue(waitFor(shows(main, R.id.userName, "张伟伟")));
		assertEquals("99", ((TextView) main.findViewById(R.id.scoreCount)).getText().toString());

		int[] rows = {R.id.header, R.id.myfocusView, R.id.myScoreView, R.id.mySettingView, R.id.myReleaseBroadcastView,
				R.id.myReleaseView, R.id.myActivty, R.id.scorePrizeView};
		Class<?>[] screens = {MineDetailActivity.class, AttentionListActivity2.class, MineScoreListActivity.class,
				SettingsActivity.class, MineBroadcastListActivity.class, MineTopicListActivity.class,
				MineActvityListActivity.class, PrizeListActivity.class};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void inviteRowSharesTheDownloadLink() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitForStarted();
		MainActivity main = openMeTab("13800000002");
		main.findViewById(R.id.inviteView).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("窝邻，生活更便利，下载地址\n" + server.baseUrl() + "/HomeChat/download/HomeChat.apk",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
