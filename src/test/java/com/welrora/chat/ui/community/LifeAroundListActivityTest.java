/*
 * Tests LifeAroundListActivity's two pages and provides the helpers the detail tests import. Page
 * 0 lists entries the community's users added, ten at a time and newest first, limited to the
 * screen's type and the user's community, and a pull reloads it. Page 1 lists places near the
 * community with their distance in metres, nearest first, and a pull with none left empties it.
 * entry writes lifeArounds rows, open starts the screen with type and title extras, list finds a
 * page's ListView, and rows, name and names read it.
 */
package com.welrora.chat.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LifeAroundListActivityTest extends JobTestBase {

	@Test
	public void userPageListsNewestFirstPagedAndPullRefreshes() {
		login("13800000001", "123456");
		for (int i = 1; i <= 12; i++) {
			// Twelve food entries; 面馆12 is added last and is listed first.
			entry("面馆" + i, "food", "13800000002");
		}
		// A market entry and a food entry from the 13800000005 account; neither may appear in this
		// food list.
		entry("邻家超市", "market", "13800000002");
		entry("武林面馆", "food", "13800000005");
		LifeAroundListActivity screen = open("food", "美食");
		assertTrue(texts(screen).startsWith("美食\n"));
		final ListView list = list(screen, 0);
		assertTrue(waitFor(rows(list, 10)));
		assertEquals("面馆12", name(list, 0));
		// Newest first, ten rows run from 面馆12 down to 面馆3.
		assertEquals("面馆3", name(list, 9));

		// scrolling to the end loads the next page: the rest of this type in the user's community
		list.setSelection(9);
		// Reaching the end of the first page loads the rest: 12 rows, ending with 面馆1.
		assertTrue(waitFor(rows(list, 12)));
		assertEquals("面馆1", name(list, 11));
		assertFalse(names(list).contains("邻家超市"));
		assertFalse(names(list).contains("武林面馆"));

		// a pull brings what was posted since
		entry("新开面馆", "food", "13800000003");
		list.setSelection(0);
		// The pull reloads the first page, so there are ten rows again with the new entry on top.
		pull((SwipeRefreshLayout) list.getParent());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return rows(list, 10).call() && "新开面馆".equals(name(list, 0));
			}
		}));
	}

	@Test
	public void mapPageListsPlacesNearTheCommunityWithDistance() {
		login("13800000001", "123456");
		LifeAroundListActivity screen = open("food", "美食");
		screen.findViewById(R.id.mapPublish).performClick();
		// The map button switches the pager to page 1.
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.lifeAroundPages)).getCurrentItem());
		ListView list = list(screen, 1);
		// The test server answers three food places for this community.
		assertTrue(waitFor(rows(list, 3)));
		assertEquals("[湖畔面馆, 知味小笼, 湖滨早餐店]", names(list).toString());
		View first = list.getChildAt(0);
		String t = texts(first);
		assertTrue(t, t.contains("杭州市西湖区曙光路90号") && t.contains("联系电话:0571-87000001"));
		int near = metres(first);
		int far = metres(list.getChildAt(2));
		// The nearest place is under 500 metres away, and the third lies farther off, so rows go
		// nearest first.
		assertTrue(near + " " + far, near > 0 && near < 500 && far > near);
	}

	@Test
	public void mapPagePulledWhenNoPlacesAreLeftEmpties() {
		login("13800000001", "123456");
		LifeAroundListActivity screen = open("food", "美食");
		screen.findViewById(R.id.mapPublish).performClick();
		final ListView list = list(screen, 1);
		assertTrue(waitFor(rows(list, 3)));
		pullWithNoneLeft(list, "places");
	}

	/** A row of the lifeArounds table as the add route stores it. */
	public static Map<String, Object> entry(String name, String type, String account) {
		Map<String, Object> user = row("users", "account", account);
		Map<String, Object> l = new LinkedHashMap<String, Object>();
		// Holding the store's lock while taking the id and adding the row keeps the two together
		// for any code locking the same store.
		synchronized (server.store) {
			l.put("id", server.store.nextId());
			l.put("userId", user.get("id"));
			l.put("entryDatetime", "2024-05-01 10:00:00");
			// A community id read back as a double loses its ".0", for example "3.0" becomes "3".
			l.put("communityId", String.valueOf(user.get("communityId")).replace(".0", ""));
			l.put("lifearoundType", type);
			l.put("name", name);
			l.put("address", "杭州市西湖区曙光路1号");
			l.put("detailInfo", "");
			l.put("lifearoundPhone", "");
			// Every entry shares this address and these coordinates, which the map test checks.
			l.put("lat", "30.2776");
			l.put("lng", "120.1491");
			l.put("imageBos", new ArrayList<Object>());
			server.store.table("lifeArounds").add(l);
		}
		return l;
	}

	public static LifeAroundListActivity open(String type, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeAroundListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		return Robolectric.buildActivity(LifeAroundListActivity.class, intent).setup().get();
	}

	/** The list of page 0 (用户发布) or 1 (地图). */
	public static ListView list(LifeAroundListActivity screen, int page) {
		ViewPager pages = (ViewPager) screen.findViewById(R.id.lifeAroundPages);
		// Asks the pager's adapter for the fragment at that page and reads the list from its view.
		LifeAroundListBaseFragement f = (LifeAroundListBaseFragement) pages.getAdapter().instantiateItem(pages, page);
		return (ListView) f.getView().findViewById(R.id.lifeAroundList);
	}

	public static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// the loading footer is gone once the page has come
				return list.getFooterViewsCount() == 0 && list.getAdapter().getCount() == n;
			}
		};
	}

	public static String name(ListView list, int i) {
		// Builds the row view from the adapter, so rows off screen can be read as well.
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.name)).getText().toString();
	}

	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Covers every adapter position, so any header or footer rows would be read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(name(list, i));
		}
		return names;
	}

	private static int metres(View row) {
		String d = ((TextView) row.findViewById(R.id.distance)).getText().toString();
		// The distance must read as digits followed by " 米", for example "320 米" gives 320.
		assertTrue(d, d.matches("\\d+ 米"));
		return Integer.parseInt(d.replace(" 米", ""));
	}
}
