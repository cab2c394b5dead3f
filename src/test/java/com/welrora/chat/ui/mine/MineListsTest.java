/*
 * Covers the Me tab's server-backed lists: the follows screen with its three tabs, the user's
 * topics, notices and joined activities with ten-row paging, and two paging races. Rows are seeded
 * into the test server's store before login. Rows are tapped through tapRow, and the test reads
 * the intent of the detail screen they start. For the races, the server's own handler for a path
 * is read from its routes field by reflection and wrapped in one that blocks or fails. It is put
 * back in a finally block so later tests see the real route.
 */
package com.welrora.chat.ui.mine;

import static com.welrora.chat.ui.mine.MineFragmentTest.listWith;
import static com.welrora.chat.ui.mine.MineFragmentTest.rowOf;
import static com.welrora.chat.ui.mine.MineFragmentTest.rowTexts;
import static com.welrora.chat.ui.mine.MineFragmentTest.stored;
import static com.welrora.chat.ui.mine.MineFragmentTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.ui.community.ActivityDetailActivity;
import com.welrora.chat.ui.community.BroadcastDetailActivity;
import com.welrora.chat.ui.community.LifeAroundByUserActivity;
import com.welrora.chat.ui.community.TopicDetailActivity;
import com.welrora.chat.ui.contact.ContactDetailActivity;
import com.welrora.chat.view.ViewPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import homechat.ApiException;
import homechat.Call;
import homechat.Handler;
import homechat.HomeChatServer;

/** Lists of the Me tab that come from the server: my follows; my topics, notices and joined activities. */
public class MineListsTest extends JobTestBase {

	/**
	 * A favs row links the follower to the target's id under a kind. The kinds used here are
	 * contact, lifeAround and topic.
	 */
	private static void follow(Object follower, String kind, Map<String, Object> target) {
		server.store.table("favs").add(rowOf("id", server.store.nextId(), "userId", follower, "kind", kind,
				"targetId", target.get("id")));
	}

	/** The list of the pager's page, once that page is shown with its first row (not only the loading footer). */
	private static ListView page(final ViewPager pager, final int position, int listId) {
		// The list is looked up once. The wait then polls both the pager's current page and the
		// list's item count.
		final ListView list = (ListView) ((ViewPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(listId);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More items than headers plus footers means at least one data row, so a loading
				// footer on its own does not count.
				return pager.getCurrentItem() == position
						&& list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		}));
		return list;
	}

	@Test
	public void threeTabsListTheFollowedNeighboursPlacesAndTopicsAndRowsOpenTheirDetail() {
		Object me = row("users", "account", "13800000001").get("id");
		Object author = row("users", "account", "13800000003").get("id");
		follow(me, "contact", row("users", "account", "13800000002"));
		follow(me, "lifeAround", stored("lifeArounds", rowOf("userId", author, "lifearoundType", "food",
				"name", "楼下早餐铺", "address", "曙光路88号底商", "detailInfo", "豆浆油条")));
		follow(me, "topic", stored("topics", rowOf("userId", author, "type", "topic", "title", "周末一起打球",
				"communityDesc", "周六上午九点", "tag", "")));
		login("13800000001", "123456");

		AttentionListActivity2 follows = Robolectric.buildActivity(AttentionListActivity2.class).setup().get();
		assertTrue(texts(follows).contains("我的关注"));
		ViewPager pager = (ViewPager) follows.findViewById(R.id.pst_viewpager);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) follows.findViewById(R.id.pst_tab)).getChildAt(0);
		// The tab strip's first child holds one tab view per page, and the three pages are checked
		// below in the same order.
		assertEquals(3, tabs.getChildCount());

		// Pages 0 and 2 both use the focusList id, while the places page uses lifeAroundList.
		ListView list = page(pager, 0, R.id.focusList);
		assertTrue(rowTexts(list).contains("李娜"));
		assertEquals("13800000002", ((UserBo) opened(follows, list, ContactDetailActivity.class).getSerializableExtra("user")).getAccount());

		// Clicking a tab switches the pager, and page waits until getCurrentItem reports that
		// position.
		tabs.getChildAt(1).performClick();
		list = page(pager, 1, R.id.lifeAroundList);
		assertTrue(rowTexts(list).contains("楼下早餐铺"));
		assertEquals("楼下早餐铺", ((LifeAroundModuleBo) opened(follows, list, LifeAroundByUserActivity.class).getSerializableExtra("bean")).getName());

		tabs.getChildAt(2).performClick();
		list = page(pager, 2, R.id.focusList);
		assertTrue(rowTexts(list).contains("周末一起打球"));
		assertEquals("周末一起打球", ((LifeAroundModuleBo) opened(follows, list, TopicDetailActivity.class).getSerializableExtra("topic")).getTitle());
	}


	/**
	 * Taps the first row and checks that the started screen is of the given class. The intent is
	 * returned so callers can read its extra.
	 */
	private static Intent opened(Activity screen, ListView list, Class<?> detail) {
		tapRow(list, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(detail.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The server's own handler of the path. */
	@SuppressWarnings("unchecked")
	static Handler handler(String path) throws Exception {
		// Each value in the private routes map is an array whose element at index 1 is the
		// handler. A path with no route would give null and fail on the array access.
		Field routes = HomeChatServer.class.getDeclaredField("routes");
		routes.setAccessible(true);
		return (Handler) ((Map<String, Object[]>) routes.get(server)).get(path)[1];
	}

	/** Has the server hold its answers to the path's calls for that page until the latch opens, as a slow network does. */
	static void hold(String path, final String pageNo, final CountDownLatch open) throws Exception {
		// The current handler is captured before it is replaced, so the wrapper can pass calls on
		// to it.
		final Handler own = handler(path);
		server.route(path, true, new Handler() {
			public Object handle(Call call) throws Exception {
				// Only calls for the given page wait. Calls for other pages go straight to the
				// real handler.
				if (pageNo.equals(call.param("pageNo"))) {
					// The wait is capped at ten seconds, and its false result on timeout is
					// ignored: the call goes on to the real handler either way.
					open.await(10, TimeUnit.SECONDS);
				}
				return own.handle(call);
			}
		});
	}

	/**
	 * Scrolls the list to its end, which asks for page 2, and pulls it at the top before that page comes;
	 * lets page 2's answer (with the text) reach the app (HttpRequestAPI logs each answer), then page 1's.
	 */
	public static void pullWhilePageTwoLoads(final ListView list, SwipeRefreshLayout layout, String path, final String text)
			throws Exception {
		// Kept to restore the route at the end, because hold replaces it twice.
		Handler own = handler(path);
		CountDownLatch pageTwo = new CountDownLatch(1), pageOne = new CountDownLatch(1);
		try {
			hold(path, "2", pageTwo);
			// Selecting the last item scrolls to the end, which makes the list ask for page 2. The
			// single footer shows that request is pending.
			list.setSelection(list.getAdapter().getCount() - 1);
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return list.getFooterViewsCount() == 1;
				}
			}));
			// Page 1 is held only now, after page 2 has been asked for, so only the pull's page 1
			// call blocks.
			hold(path, "1", pageOne);
			// The list is scrolled back and waited on until position 0 shows, so the pull below
			// starts from the top.
			list.setSelection(0);
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return list.getFirstVisiblePosition() == 0;
				}
			}));
			pull(layout);
			// Page 2 is released while the fresh page 1 is still held, so page 2's answer reaches
			// the app first.
			pageTwo.countDown();
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// With 12 rows, newest first, page 2 holds the rows numbered 2 and 1. The
					// quoted title ending in 1 matches only that row, because the closing quote
					// keeps it from matching a title ending in 12.
					for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("devlog")) {
						if (item.msg.startsWith("msg:onSuccess result = ") && item.msg.contains(text)) {
							return true;
						}
					}
					return false;
				}
			}));
		} finally {
			// Page 1 is released only here, after page 2's answer has been logged, which gives the
			// order the test needs. Both latches are opened again so that no server thread is left
			// waiting after a failure.
			pageTwo.countDown();
			pageOne.countDown();
			server.route(path, true, own);
		}
	}

	@Test
	public void aPullWhileTheNextPageLoadsShowsOnlyTheFreshFirstPage() throws Exception {
		Object me = row("users", "account", "13800000002").get("id");
		// Twelve rows at ten per page make a full first page and a second page of two rows.
		for (int i = 1; i <= 12; i++) {
			stored("topics", rowOf("userId", me, "type", "broadcast", "title", "公告" + i, "communityDesc", ""));
			Map<String, Object> party = stored("activities", rowOf("userId", me, "title", "活动" + i, "communityDesc", "",
					"location", ""));
			// A join row for the same user puts each activity into that user's joined list.
			server.store.table("activityJoins").add(rowOf("activityId", party.get("id"), "userId", me, "signStatus", "N"));
		}
		login("13800000002", "123456");
		String[] names = {"公告", "活动"};
		String[] paths = {"/HomeChat/mobile/topic/getBroadcastList.do", "/HomeChat/mobile/activity/getActivityList.do"};
		Activity[] screens = {Robolectric.buildActivity(MineBroadcastListActivity.class).setup().get(),
				Robolectric.buildActivity(MineActvityListActivity.class).setup().get()};
		for (int i = 0; i < 2; i++) {
			ListView list = listWith(screens[i], R.id.activityList, 10);
			pullWhilePageTwoLoads(list, (SwipeRefreshLayout) screens[i].findViewById(R.id.refreshLayout), paths[i],
					"\"" + names[i] + "1\"");
			// the late page 2 is dropped: the list holds page 1 alone
			list = listWith(screens[i], R.id.activityList, 10);
			// Row 12 is the newest, so it belongs to page 1. The trailing newline keeps it from
			// matching a longer title, and the message shows the rows on failure.
			assertTrue(rowTexts(list), rowTexts(list).contains(names[i] + "12\n"));
		}
	}

	@Test
	public void aFailedNextPageIsToldOnceAndNotAskedForAgainByItself() throws Exception {
		Object me = row("users", "account", "13800000002").get("id");
		for (int i = 1; i <= 12; i++) {
			stored("topics", rowOf("userId", me, "type", "topic", "title", "晒图" + i, "communityDesc", ""));
		}
		login("13800000002", "123456");
		Activity topics = Robolectric.buildActivity(MineTopicListActivity.class).setup().get();
		ListView list = listWith(topics, R.id.activityList, 10);
		String path = "/HomeChat/mobile/topic/getTopicList.do";
		Handler own = handler(path);
		final CountDownLatch back = new CountDownLatch(1);
		// Counts calls to the path. The first call fails at once, and any later call blocks until
		// back opens, for ten seconds at most.
		final AtomicInteger asked = new AtomicInteger();
		// offline: the first call fails; a later one would wait for the network
		server.route(path, true, new Handler() {
			public Object handle(Call call) throws Exception {
				if (asked.incrementAndGet() > 1) {
					back.await(10, TimeUnit.SECONDS);
				}
				// Every call ends in this exception, and its message is the text the dialog must
				// show.
				throw new ApiException("网络不可用");
			}
		});
		try {
			// Scrolling to the end asks for the next page, which reaches the failing handler.
			list.setSelection(list.getAdapter().getCount() - 1);
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null
							&& "网络不可用".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
				}
			}));
			// Advances the main looper by one second of fake time, so any retry the app had
			// scheduled would have run by now.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// no new request by itself: the loading footer stays away
			assertEquals(0, list.getFooterViewsCount());
			assertEquals(1, asked.get());
			// Ten adapter items means page 1's ten data rows with no footer and nothing added.
			assertEquals(10, list.getAdapter().getCount());
		} finally {
			// Opening back lets any blocked call return before the real route is put back.
			back.countDown();
			server.route(path, true, own);
		}
	}

	@Test
	public void myTopicsNoticesAndJoinedActivitiesComeFromTheServerPagedAndOpenTheirDetail() {
		Object me = row("users", "account", "13800000001").get("id");
		Object other = row("users", "account", "13800000002").get("id");
		// A topic by another user, which must not appear in this user's topics.
		stored("topics", rowOf("userId", other, "type", "topic", "title", "邻居的帖子", "communityDesc", ""));
		for (int i = 1; i <= 12; i++) {
			stored("topics", rowOf("userId", me, "type", "topic", "title", "我的晒图" + i, "communityDesc", ""));
		}
		// The broadcast type sends this row to the notices list, not to the topics list.
		stored("topics", rowOf("userId", me, "type", "broadcast", "title", "停水通知", "communityDesc", "周三停水"));
		Map<String, Object> party = stored("activities", rowOf("userId", other, "title", "中秋晚会", "communityDesc", "一起赏月",
				"location", "小区会所"));
		server.store.table("activityJoins").add(rowOf("activityId", party.get("id"), "userId", me, "signStatus", "N"));
		// An activity this user has no join row for, so the joined list must leave it out.
		stored("activities", rowOf("userId", other, "title", "没报名的活动", "communityDesc", "", "location", ""));
		login("13800000001", "123456");

		// ten a page, newest first; scrolling to the end loads the rest
		Activity topics = Robolectric.buildActivity(MineTopicListActivity.class).setup().get();
		ListView list = listWith(topics, R.id.activityList, 10);
		assertTrue(rowTexts(list).contains("我的晒图12"));
		// Scrolling to the end loads the second page with the remaining two rows.
		list.setSelection(list.getAdapter().getCount() - 1);
		list = listWith(topics, R.id.activityList, 12);
		// Newest first, row 1 comes last. The trailing newline stops it matching rows 10 to 12.
		assertTrue(rowTexts(list).contains("我的晒图1\n"));
		assertFalse(rowTexts(list).contains("邻居的帖子"));
		// The first row is the newest, row 12.
		assertEquals("我的晒图12", ((LifeAroundModuleBo) opened(topics, list, TopicDetailActivity.class)
				.getSerializableExtra("topic")).getTitle());

		Activity notices = Robolectric.buildActivity(MineBroadcastListActivity.class).setup().get();
		list = listWith(notices, R.id.activityList, 1);
		assertTrue(rowTexts(list).contains("停水通知"));
		assertEquals("停水通知", ((LifeAroundModuleBo) opened(notices, list, BroadcastDetailActivity.class)
				.getSerializableExtra("broadcast")).getTitle());

		Activity joined = Robolectric.buildActivity(MineActvityListActivity.class).setup().get();
		list = listWith(joined, R.id.activityList, 1);
		assertTrue(rowTexts(list).contains("中秋晚会"));
		// The activity detail screen receives only the activity id, as a string extra.
		assertEquals(String.valueOf(party.get("id")), opened(joined, list, ActivityDetailActivity.class)
				.getStringExtra("activityId"));
	}

	@Test
	public void followedNeighbourWithoutCommunityShowsNoCommunityOnARecycledRow() {
		Object me = row("users", "account", "13800000001").get("id");
		follow(me, "contact", row("users", "account", "13800000002"));
		// This user's communityId gives no community on the list side; the loop below tells the
		// two followed users apart by whether getCommunity is null.
		Map<String, Object> moved = rowOf("id", server.store.nextId(), "account", "13800000098", "name", "搬走的邻居",
				"type", "user", "communityId", 9);
		server.store.table("users").add(moved);
		follow(me, "contact", moved);
		login("13800000001", "123456");
		AttentionListActivity2 follows = Robolectric.buildActivity(AttentionListActivity2.class).setup().get();
		ListView list = page((ViewPager) follows.findViewById(R.id.pst_viewpager), 0, R.id.focusList);
		android.widget.ListAdapter rows = list.getAdapter();
		int with = -1, without = -1;
		// Only UserBo items are considered, which skips headers, footers and any other item types.
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) instanceof UserBo) {
				if (((UserBo) rows.getItem(i)).getCommunity() == null) {
					without = i;
				} else {
					with = i;
				}
			}
		}
		android.view.View row = rows.getView(with, null, list);
		assertEquals("西湖花园", ((android.widget.TextView) row.findViewById(R.id.communityName)).getText().toString());
		// The view built for the user with a community is passed back as convertView. The adapter
		// must clear the community name on reuse instead of leaving the old text in place.
		row = rows.getView(without, row, list);
		assertEquals("", ((android.widget.TextView) row.findViewById(R.id.communityName)).getText().toString());
	}
}
