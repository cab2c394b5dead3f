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
import android.widget.ListView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.ui.community.ActivityDetailActivity;
import com.welrora.chat.ui.community.BroadcastDetailActivity;
import com.welrora.chat.ui.community.TopicDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class MineListActivitiesTest extends JobTestBase {

	private static Intent opened(Activity screen, ListView list, Class<?> detail) {
		tapRow(list, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(detail.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void myTopicsNoticesAndJoinedActivitiesComeFromTheServerPagedAndOpenTheirDetail() {
		Object me = row("users", "account", "13800000001").get("id");
		Object other = row("users", "account", "13800000002").get("id");
		stored("topics", rowOf("userId", other, "type", "topic", "title", "邻居的帖子", "communityDesc", ""));
		for (int i = 1; i <= 12; i++) {
			stored("topics", rowOf("userId", me, "type", "topic", "title", "我的晒图" + i, "communityDesc", ""));
		}
		stored("topics", rowOf("userId", me, "type", "broadcast", "title", "停水通知", "communityDesc", "周三停水"));
		Map<String, Object> party = stored("activities", rowOf("userId", other, "title", "中秋晚会", "communityDesc", "一起赏月",
				"location", "小区会所"));
		server.store.table("activityJoins").add(rowOf("activityId", party.get("id"), "userId", me, "signStatus", "N"));
		stored("activities", rowOf("userId", other, "title", "没报名的活动", "communityDesc", "", "location", ""));
		login("13800000001", "123456");

		// ten a page, newest first; scrolling to the end loads the rest
		Activity topics = Robolectric.buildActivity(MineTopicListActivity.class).setup().get();
		ListView list = listWith(topics, R.id.activityList, 10);
		assertTrue(rowTexts(list).contains("我的晒图12"));
		list.setSelection(list.getAdapter().getCount() - 1);
		list = listWith(topics, R.id.activityList, 12);
		assertTrue(rowTexts(list).contains("我的晒图1\n"));
		assertFalse(rowTexts(list).contains("邻居的帖子"));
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
		assertEquals(String.valueOf(party.get("id")), opened(joined, list, ActivityDetailActivity.class)
				.getStringExtra("activityId"));
	}
}
