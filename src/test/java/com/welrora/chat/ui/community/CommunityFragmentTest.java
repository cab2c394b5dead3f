/*
 * Holds helpers the other community tests import, plus tests of the tab itself. openCommunity
 * signs in, switches to the community tab and taps a segment. page finds a fragment's view, post
 * writes topics, notices or activities straight into the server's store, and finished and shows
 * build the conditions handed to waitFor. The tests check that segment taps and swipes keep the
 * pager and the highlighted label in step. They also check that fragments made with "self" list
 * only the signed-in account's posts.
 */
package com.welrora.chat.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class CommunityFragmentTest extends JobTestBase {

	/** Logs in, opens the community tab and taps the segment (0 公告, 1 动态, 2 配套); waits for its page's list. */
	public static MainActivity openCommunity(String account, int segment) {
		final MainActivity main = openMain(account);
		((GridView) main.findViewById(R.id.tablebar)).performItemClick(null, 2, 2);
		// The community tab is item 2 of the bottom bar. Waiting for "美食", a 配套 category the
		// server sends, makes sure the tab has loaded before a segment is tapped.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(main).contains("美食");
			}
		}));
		// The segment indexes this three-button array, so only 0 to 2 are valid; any other value
		// throws ArrayIndexOutOfBoundsException.
		main.findViewById(new int[]{R.id.subTitleFirstButton, R.id.subTitleSecondButton, R.id.thirdTitleSecondButton}[segment]).performClick();
		return main;
	}

	/** The view of the community page that the fragment class shows. */
	public static View page(MainActivity main, Class<?> fragment) {
		// Returns the view of the first fragment of that class the manager holds, or null when
		// there is none.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (fragment.isInstance(f)) {
				return f.getView();
			}
		}
		return null;
	}

	/**
	 * Stores a topic, notice or activity (type) of the account's, as if posted earlier, with pictures the
	 * server serves.
	 */
	public static Map<String, Object> post(String type, String account, String title, String... pictures) {
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		// Each post takes the store's next id; the notice tests rely on later posts being listed
		// first.
		t.put("id", server.store.nextId());
		// The account must belong to a seeded user, whose id and community the post takes on, so
		// it shows in that community.
		t.put("userId", row("users", "account", account).get("id"));
		t.put("type", type);
		t.put("communityId", row("users", "account", account).get("communityId"));
		t.put("title", title);
		// Every description is the title plus "的内容", which the detail tests wait for to know the
		// content has been drawn.
		t.put("communityDesc", title + "的内容");
		// A fixed timestamp, which the screens show as 2020-01-01.
		t.put("entryDatetime", "2020-01-01 08:00:00");
		List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
		for (String picture : pictures) {
			// Each picture becomes a one-entry {"url": …} map under the server's upload path, for
			// example "splash-1.png" becomes baseUrl + "/HomeChat/upload/splash-1.png".
			images.add(Collections.<String, Object>singletonMap("url", server.baseUrl() + "/HomeChat/upload/" + picture));
		}
		t.put("imageBos", images);
		t.put("location", "小区会所");
		// Activities have their own table; topics and notices share "topics" and differ only by
		// type.
		server.store.table("activity".equals(type) ? "activities" : "topics").add(t);
		return t;
	}

	/** Types the text into the screen's field. */
	public static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** Hands the finished screen's result back to the one that started it with the intent. */
	public static void back(Activity to, Intent started, Activity from) {
		// Passes the finished screen's result code and intent to the starter, the way the system
		// would on return.
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	public static Callable<Boolean> finished(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	public static Callable<Boolean> shows(final View view, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return texts(view).contains(text);
			}
		};
	}

	@Test
	public void segmentsSwitchPagesAndSwipeMovesSegment() {
		final MainActivity main = openCommunity("13800000001", 2);
		ViewPager pages = (ViewPager) main.findViewById(R.id.communityPages);
		// The three segment labels appear together in this order.
		assertTrue(texts(main).contains("公告\n动态\n配套"));
		// opens on 配套, its categories loaded from the server
		assertEquals(2, pages.getCurrentItem());
		// assertSelected checks that only this segment's label is white.
		assertSelected(main, R.id.thirdTitleSecond);

		main.findViewById(R.id.subTitleFirstButton).performClick();
		assertEquals(0, pages.getCurrentItem());
		assertSelected(main, R.id.subTitleFirst);
		main.findViewById(R.id.subTitleSecondButton).performClick();
		assertEquals(1, pages.getCurrentItem());
		assertSelected(main, R.id.subTitleSecond);

		// a swipe to the left moves on to 配套 and the segment along
		pages.beginFakeDrag();
		// A drag of two thirds of the width to the left goes past halfway, so the pager settles on
		// the next page. Idling the main looper for a second lets the settle finish before the
		// assertions.
		pages.fakeDragBy(-pages.getWidth() * 2 / 3);
		pages.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, pages.getCurrentItem());
		assertSelected(main, R.id.thirdTitleSecond);
	}

	@Test
	public void pagesMadeForOnesOwnPostsAskForThem() {
		post("topic", "13800000001", "我的动态");
		post("topic", "13800000002", "邻居的动态");
		post("broadcast", "13800000001", "我的公告");
		post("broadcast", "13800000002", "邻居的公告");
		login("13800000001", "123456");
		// A bare FragmentActivity hosts both fragments, so they load without MainActivity's tabs.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment topics = CommunityTopicFragment.newInstance("self", 0);
		Fragment notices = CommunityBroadcastFragment.newInstance("self", 0);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, topics)
				.add(android.R.id.content, notices).commit();
		// Runs the commit now, so both fragments have views before getView is read.
		host.getSupportFragmentManager().executePendingTransactions();
		assertTrue(waitFor(shows(topics.getView(), "我的动态")));
		assertTrue(waitFor(shows(notices.getView(), "我的公告")));
		// The neighbour's topic and notice must be left out of the "self" pages.
		assertFalse(texts(topics.getView()).contains("邻居的动态"));
		assertFalse(texts(notices.getView()).contains("邻居的公告"));
	}

	private static void assertSelected(MainActivity main, int textId) {
		// The selected label is the one drawn in white. Each label's text is the assertion
		// message, so a failure names the wrong label.
		int white = main.getResources().getColor(R.color.white);
		for (int id : new int[]{R.id.subTitleFirst, R.id.subTitleSecond, R.id.thirdTitleSecond}) {
			TextView v = (TextView) main.findViewById(id);
			assertEquals(v.getText().toString(), id == textId, v.getCurrentTextColor() == white);
		}
	}
}
