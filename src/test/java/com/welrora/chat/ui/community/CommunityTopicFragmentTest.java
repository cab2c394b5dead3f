/*
 * Tests the 动态 page, where a header of recent activities sits above a paged list of topics. The
 * first test seeds five activities and eleven topics. It checks that the header shows the newest
 * three with a count of five, that topics arrive ten and then one more, and that both "more" views
 * open ActivityListActivity. The second test checks that two activities hide "more" and that no
 * topics shows the default view. The third checks that a topic whose author row is missing still
 * shows. rows counts data rows, leaving out header and footer views.
 */
package com.welrora.chat.ui.community;

import static com.welrora.chat.ui.community.CommunityFragmentTest.openCommunity;
import static com.welrora.chat.ui.community.CommunityFragmentTest.page;
import static com.welrora.chat.ui.community.CommunityFragmentTest.post;
import static com.welrora.chat.ui.community.CommunityFragmentTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.ui.MainActivity;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

public class CommunityTopicFragmentTest extends JobTestBase {

	@Test
	public void topicsPagedUnderThreeActivitiesWithMore() {
		for (int i = 1; i <= 5; i++) {
			post("activity", "13800000002", "活动" + i);
		}
		for (int i = 1; i <= 11; i++) {
			post("topic", "13800000002", String.format("动态%02d", i));
		}
		MainActivity main = openCommunity("13800000001", 1);
		View page = page(main, CommunityTopicFragment.class);
		final ListView list = (ListView) page.findViewById(R.id.topicList);
		// Ten topic rows plus the header's third activity show that both loads have come.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 10 && texts(list).contains("活动3");
			}
		}));
		String shown = texts(list);
		// The header runs from 活动5 down to 活动3; 活动2 is absent, so only three are shown.
		assertTrue(shown, shown.contains("活动5\n") && shown.indexOf("活动5") < shown.indexOf("活动3") && !shown.contains("活动2"));
		// The count shows all five activities, not just the three in the header.
		assertEquals("5", ((TextView) page.findViewById(R.id.more)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.moreAcView).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.topicDefaultView).getVisibility());
		list.setSelection(1);
		assertTrue(waitFor(shows(list, "动态11")));
		// Topics are listed newest first, 11 ahead of 10.
		assertTrue(texts(list).indexOf("动态11") < texts(list).indexOf("动态10"));

		// Reaching the end of the first page loads the rest, so there are 10 + 1 = 11 rows.
		list.setSelection(10);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 11;
			}
		}));
		list.setSelection(11);
		assertTrue(waitFor(shows(list, "动态01")));

		list.setSelection(0);
		assertTrue(waitFor(shows(list, "活动5")));
		// Both the header's "more" and the activity "more" view start ActivityListActivity.
		for (int more : new int[]{R.id.moreAcView, R.id.activityMoreView}) {
			page.findViewById(more).performClick();
			Intent started = waitForStarted();
			assertEquals(ActivityListActivity.class.getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void fewActivitiesHideMoreAndNoTopicsOffersTheFirst() {
		post("activity", "13800000005", "武林活动1");
		post("activity", "13800000005", "武林活动2");
		MainActivity main = openCommunity("13800000005", 1);
		View page = page(main, CommunityTopicFragment.class);
		final ListView list = (ListView) page.findViewById(R.id.topicList);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// the loading footer goes once the topics' answer has come
				return shows(list, "武林活动1").call() && list.getFooterViewsCount() == 0;
			}
		}));
		assertTrue(texts(list).contains("武林活动2"));
		assertEquals(View.GONE, page.findViewById(R.id.moreAcView).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.activityEmptyView).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.topicDefaultView).getVisibility());
		assertFalse(texts(list).contains("动态"));
		StringBuilder topics = new StringBuilder();
		// Collects the titles of any rows that should not be there as the failure message. getItem
		// is offset by the header count because adapter positions include header views.
		for (int i = 0; i < rows(list); i++) {
			topics.append(((LifeAroundModuleBo) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).getTitle()).append(' ');
		}
		assertEquals(topics.toString(), 0, rows(list));
	}

	@Test
	public void topicWhoseAuthorIsGoneStillShows() {
		Map<String, Object> topic = post("topic", "13800000002", "旧帖");
		// A fresh id that matches no user leaves the topic without an author; the finally removes
		// it from the store even if the wait fails.
		topic.put("userId", server.store.nextId());
		try {
			MainActivity main = openCommunity("13800000001", 1);
			ListView list = (ListView) page(main, CommunityTopicFragment.class).findViewById(R.id.topicList);
			assertTrue(waitFor(shows(list, "旧帖")));
		} finally {
			server.store.table("topics").remove(topic);
		}
	}

	private static int rows(ListView list) {
		// For example, 12 adapter items with 1 header and 1 loading footer give 10 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
