package com.welrora.chat.ui.mine;

import static com.welrora.chat.ui.mine.MineFragmentTest.rowTexts;
import static com.welrora.chat.ui.mine.MineFragmentTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.ui.community.LifeAroundByUserActivity;
import com.welrora.chat.ui.community.TopicDetailActivity;
import com.welrora.chat.ui.contact.ContactDetailActivity;
import com.welrora.chat.view.ViewPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class AttentionListActivity2Test extends JobTestBase {

	/** A stored row owned by the user, and the follow of it by the follower. */
	static Map<String, Object> followed(Map<String, Object> follower, String kind, String table, Map<String, Object> row) {
		if (row.get("id") == null) {
			row.put("id", server.store.nextId());
			row.put("entryDatetime", "2024-05-01 10:00:00");
			row.put("imageBos", new ArrayList<Object>());
			server.store.table(table).add(row);
		}
		Map<String, Object> fav = new LinkedHashMap<String, Object>();
		fav.put("id", server.store.nextId());
		fav.put("userId", follower.get("id"));
		fav.put("kind", kind);
		fav.put("targetId", row.get("id"));
		server.store.table("favs").add(fav);
		return row;
	}

	static Map<String, Object> rowOf(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	private static ListView page(final ViewPager pager, final int position, int listId, final int rows) {
		final ListView list = (ListView) ((ViewPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(listId);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getCurrentItem() == position && list.getAdapter().getCount() >= rows;
			}
		}));
		return list;
	}

	@Test
	public void threeTabsListTheFollowedNeighboursPlacesAndTopicsAndRowsOpenTheirDetail() {
		Map<String, Object> me = JobTestBase.row("users", "account", "13800000001");
		Object author = JobTestBase.row("users", "account", "13800000003").get("id");
		followed(me, "contact", "users", JobTestBase.row("users", "account", "13800000002"));
		followed(me, "lifeAround", "lifeArounds", rowOf("userId", author, "communityId", "1", "lifearoundType", "food",
				"name", "楼下早餐铺", "address", "曙光路88号底商", "detailInfo", "豆浆油条"));
		followed(me, "topic", "topics", rowOf("userId", author, "communityId", "1", "type", "topic",
				"title", "周末一起打球", "communityDesc", "周六上午九点", "tag", ""));
		login("13800000001", "123456");

		AttentionListActivity2 follows = Robolectric.buildActivity(AttentionListActivity2.class).setup().get();
		ViewPager pager = (ViewPager) follows.findViewById(R.id.pst_viewpager);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) follows.findViewById(R.id.pst_tab)).getChildAt(0);
		assertEquals(3, tabs.getChildCount());
		assertTrue(texts(follows).contains("我的关注"));

		ListView neighbours = page(pager, 0, R.id.focusList, 1);
		assertTrue(rowTexts(neighbours).contains("李娜"));
		tapRow(neighbours, 0);
		Intent detail = shadowOf(follows).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("13800000002", ((UserBo) detail.getSerializableExtra("user")).getAccount());

		tabs.getChildAt(1).performClick();
		ListView places = page(pager, 1, R.id.lifeAroundList, 1);
		assertTrue(rowTexts(places).contains("楼下早餐铺"));
		tapRow(places, 0);
		detail = shadowOf(follows).getNextStartedActivity();
		assertEquals(LifeAroundByUserActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("楼下早餐铺", ((LifeAroundModuleBo) detail.getSerializableExtra("bean")).getName());

		tabs.getChildAt(2).performClick();
		ListView topics = page(pager, 2, R.id.focusList, 1);
		assertTrue(rowTexts(topics).contains("周末一起打球"));
		tapRow(topics, 0);
		detail = shadowOf(follows).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("周末一起打球", ((LifeAroundModuleBo) detail.getSerializableExtra("topic")).getTitle());
	}
}
