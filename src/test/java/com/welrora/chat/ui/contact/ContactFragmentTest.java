/*
 * Tests for the contacts tab, which lists neighbours of the user's community period grouped by
 * building. The tab loads ten rows a page, jumps by building from a side bar, reloads on a pull
 * and filters by period from a popup. `openContacts` sets the `main`, `contacts` and `list` fields
 * that the other helpers read. `rows` unwraps the header adapter, so row indexes count data rows
 * only. `addNeighbour` appends users straight to the store's users table.
 */
package com.welrora.chat.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.MainActivity;
import com.welrora.chat.ui.message.ConversationActivity;
import com.welrora.chat.ui.mine.MineListsTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ContactFragmentTest extends JobTestBase {

	private MainActivity main;
	private ContactFragment contacts;
	private ListView list;

	/** Logs in as 张伟 (西湖花园, period 1) and opens the contacts tab; waits for the first page. */
	private void openContacts() {
		main = openMain("13800000001");
		GridView tabs = (GridView) main.findViewById(R.id.tablebar);
		tabs.performItemClick(tabs.getChildAt(1), 1, 1);
		// This wait is not asserted. If the fragment never appears, `contacts` stays null and the
		// next line fails instead.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : main.getSupportFragmentManager().getFragments()) {
					if (f instanceof ContactFragment && f.getView() != null) {
						contacts = (ContactFragment) f;
					}
				}
				return contacts != null;
			}
		});
		list = (ListView) contacts.getView().findViewById(R.id.friendList);
		waitForRows(1);
	}

	private Adapter rows() {
		// The list wraps its data in a `HeaderViewListAdapter` because of the header views. A data
		// row's list position is its index plus the number of headers.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private void waitForRows(final int n) {
		assertTrue("rows: " + rows().getCount(), waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows().getCount() >= n;
			}
		}));
	}

	private String row(int i) {
		return texts(rows().getView(i, null, list));
	}

	/**
	 * Rooms must look like building-room, since `orderField` keeps the part before the dash. For
	 * example, `9-101` gives `9`.
	 */
	private static void addNeighbour(String name, String period, String roomNo) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("id", server.store.nextId());
		u.put("account", "137" + u.get("id"));
		u.put("password", "123456");
		u.put("name", name);
		u.put("communityId", 1L);
		u.put("communityPeriod", period);
		u.put("roomNo", roomNo);
		u.put("orderField", roomNo.substring(0, roomNo.indexOf('-')));
		u.put("type", "user");
		u.put("userUUID", "uuid-" + u.get("id"));
		server.store.table("users").add(u);
	}

	@Test
	public void neighboursByBuildingPagedRefreshedAndSideBarJumps() throws Exception {
		// Twelve neighbours are added in building 9, which sorts after the seeded building 3.
		for (int i = 1; i <= 12; i++) {
			addNeighbour("邻居" + i, "1", "9-" + (100 + i));
		}
		openContacts();
		// first page: 10 of the 14 neighbours of period 1, building 3 first, under its label
		assertEquals(10, rows().getCount());
		// Only the first row of a building carries its label, so row 1, in the same building, has
		// none.
		assertTrue(row(0), row(0).startsWith("3栋\n张伟"));
		assertTrue(row(0), row(0).contains("1期 3-201"));
		assertFalse(row(1), row(1).contains("3栋"));
		assertTrue(row(2), row(2).startsWith("9栋\n邻居1\n"));
		String screen = texts(main);
		assertTrue(screen, screen.contains("西湖花园1期") && screen.contains("西湖花园会议室"));
		// the property staff in the header
		assertTrue(screen, screen.contains("周师傅"));

		// the side bar jumps to building 9's first neighbour (row 2, list position 3)
		final AdapterView<?> side = (AdapterView<?>) contacts.getView().findViewById(R.id.sideBar);
		// The side bar's order is not assumed; whichever of the first two entries reads 9栋 is
		// tapped.
		int nine = texts(side.getChildAt(0)).equals("9栋") ? 0 : 1;
		side.performItemClick(side.getChildAt(nine), nine, nine);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Row 2 plus the one header gives list position 3.
				return list.getFirstVisiblePosition() == 3;
			}
		}));

		// scrolling to the end brings the next page
		list.setSelection(list.getCount() - 1);
		waitForRows(14);
		assertEquals(14, rows().getCount());
		assertTrue(row(13), row(13).contains("邻居12"));

		// a neighbour who joined meanwhile shows after a pull at the top
		addNeighbour("新邻居", "1", "9-120");
		// The list is scrolled back to the top first, since the pull is performed with the list at
		// its first position.
		list.setSelection(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFirstVisiblePosition() == 0;
			}
		});
		pull(contacts.getView().findViewById(R.id.refreshLayout));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A pull resets the list to a fresh first page of 10 rows. Scrolling again must
				// then include the new neighbour, whose room 9-120 sorts last.
				return rows().getCount() == 10;
			}
		}));
		list.setSelection(list.getCount() - 1);
		waitForRows(15);
		assertTrue(row(14), row(14).contains("新邻居"));
	}

	@Test
	public void periodFilterListsTheServersPeriodsAndReloadsWithOne() {
		openContacts();
		View menu = contacts.getView().findViewById(R.id.menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.performClick();
		PopupWindow pop = contacts.menuPopupWindow;
		assertTrue(pop.isShowing());
		assertTrue(texts(pop.getContentView()).contains("您在西湖花园 1期"));
		GridView periods = (GridView) pop.getContentView().findViewById(R.id.menu);
		assertEquals(2, periods.getAdapter().getCount());
		int two = -1;
		for (int i = 0; i < 2; i++) {
			// The period entries' order is not assumed either; the one whose text is exactly 2期 is
			// picked.
			if (texts(periods.getAdapter().getView(i, null, periods)).equals("2期\n")) {
				two = i;
			}
		}
		periods.performItemClick(null, two, two);
		// Picking a period closes the popup at once, before the reload finishes.
		assertFalse(pop.isShowing());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows().getCount() == 2;
			}
		}));
		assertTrue(row(0), row(0).contains("王强") && row(0).contains("2期 5-101"));
		assertTrue(row(1), row(1).contains("刘洋"));
		assertTrue(texts(main).contains("西湖花园2期"));
	}

	@Test
	public void aPullWhileTheNextPageLoadsShowsOnlyTheFreshFirstPage() throws Exception {
		List<Map<String, Object>> users = server.store.table("users");
		int before = users.size();
		// building 1 comes first: its 12 neighbours fill page 1 and start page 2
		for (int i = 101; i <= 112; i++) {
			addNeighbour("一号楼" + i, "1", "1-" + i);
		}
		try {
			openContacts();
			// The shared helper gets the contacts endpoint and a quoted room number that appears
			// in page two's response.
			MineListsTest.pullWhilePageTwoLoads(list, (SwipeRefreshLayout) contacts.getView().findViewById(R.id.refreshLayout),
					"/HomeChat/mobile/contact/getContactsByCommunity.do", "\"1-112\"");
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// After the pull, only the fresh first page may show: 10 rows starting at
					// 1-101, with no page-two rows appended.
					return rows().getCount() == 10 && row(0).contains("一号楼101");
				}
			}));
		} finally {
			// The store is locked while the added users are trimmed. Everything from the saved
			// size onward was added by this test.
			synchronized (server.store) {
				users.subList(before, users.size()).clear();
			}
		}
	}

	@Test
	public void conferenceRowOpensTheCommunityChatRoom() {
		openContacts();
		main.findViewById(R.id.conferenceView).performClick();
		Intent chat = waitForStarted();
		assertEquals("room-xihu-garden", chat.getData().getQueryParameter("targetId"));
		assertEquals(ConversationActivity.class.getName(),
				main.getPackageManager().resolveActivity(chat, 0).activityInfo.name);
		ConversationActivity room = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
		assertTrue(texts(room), texts(room).contains("会议室"));
	}
}
