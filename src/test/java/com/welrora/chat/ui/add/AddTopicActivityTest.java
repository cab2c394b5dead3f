/*
 * Covers the publish form in its notice and topic forms. Each flow starts from the community page,
 * publishes through AddTopicActivity, and checks the row stored in the server's topics table. It
 * then goes back to the page and waits for the list to show the new entry. The type extra decides
 * which inputs appear: the notice form hides the tag field and needs a title, while the topic form
 * hides the title field. The last test caps the picture grid at six and checks that deleting one
 * frees a slot.
 */
package com.welrora.chat.ui.add;

import static com.welrora.chat.ui.community.CommunityFragmentTest.back;
import static com.welrora.chat.ui.community.CommunityFragmentTest.finished;
import static com.welrora.chat.ui.community.CommunityFragmentTest.openCommunity;
import static com.welrora.chat.ui.community.CommunityFragmentTest.page;
import static com.welrora.chat.ui.community.CommunityFragmentTest.post;
import static com.welrora.chat.ui.community.CommunityFragmentTest.shows;
import static com.welrora.chat.ui.community.CommunityFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.MainActivity;
import com.welrora.chat.ui.community.CommunityBroadcastFragment;
import com.welrora.chat.ui.community.CommunityTopicFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTopicActivityTest extends JobTestBase {

	@Test
	public void noticeNeedsATitleIsStoredAndShowsFirstInTheList() throws Exception {
		// A notice already on the server gives the new one something to be ordered against at the
		// end.
		post("broadcast", "13800000002", "旧公告");
		MainActivity main = openCommunity("13800000001", 0);
		ListView list = (ListView) page(main, CommunityBroadcastFragment.class).findViewById(R.id.topicList);
		assertTrue(waitFor(shows(list, "旧公告")));
		main.findViewById(R.id.addBtn).performClick();
		Intent started = waitForStarted();
		AddTopicActivity add = Robolectric.buildActivity(AddTopicActivity.class, started).setup().get();
		assertEquals("取消\n发布公告\n发布\n", texts(add));
		assertEquals(View.GONE, add.findViewById(R.id.inputTag).getVisibility());

		type(add, R.id.inputContent, "周六停电");
		add.findViewById(R.id.right).performClick();
		assertEquals("输入标题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Idling the looper lets any delayed work after the dialog run, so the not-finishing check
		// is not merely early.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(add.isFinishing());
		// No topics row may carry the typed description, which proves the refused submit sent
		// nothing.
		assertNull(row("topics", "communityDesc", "周六停电"));

		type(add, R.id.inputTitle, "停电通知");
		addPicture(add, 1, picture("notice.jpg", 300, 200));
		add.findViewById(R.id.right).performClick();
		assertTrue(waitFor(finished(add)));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> stored = row("topics", "title", "停电通知");
		assertEquals("broadcast", stored.get("type"));
		assertEquals("周六停电", stored.get("communityDesc"));
		// The one picture added before submitting must be the only imageBos entry.
		assertEquals(1, ((List<?>) stored.get("imageBos")).size());

		back(main, started, add);
		assertTrue(waitFor(shows(list, "停电通知")));
		// The new notice must come before the older one in the list's text.
		assertTrue(texts(list).indexOf("停电通知") < texts(list).indexOf("旧公告"));
	}

	@Test
	public void topicWithCameraAndGalleryPicturesIsStoredAndListed() throws Exception {
		final MainActivity main = openCommunity("13800000003", 1);
		ListView list = (ListView) page(main, CommunityTopicFragment.class).findViewById(R.id.topicList);
		assertTrue(waitFor(shows(list, "我要晒图")));
		main.findViewById(R.id.addTopicBtn).performClick();
		Intent started = waitForStarted();
		AddTopicActivity add = Robolectric.buildActivity(AddTopicActivity.class, started).setup().get();
		assertEquals("取消\n我要晒图\n发布\n", texts(add));
		assertEquals(View.GONE, add.findViewById(R.id.inputTitle).getVisibility());

		type(add, R.id.inputContent, "樱花开了");
		type(add, R.id.inputTag, "风景");
		addPicture(add, 0, picture("camera.jpg", 1500, 600));
		addPicture(add, 1, picture("gallery.jpg", 300, 200));
		add.findViewById(R.id.right).performClick();
		assertTrue(waitFor(finished(add)));
		Map<String, Object> stored = row("topics", "communityDesc", "樱花开了");
		assertEquals("topic", stored.get("type"));
		assertEquals("风景", stored.get("tag"));
		List<?> images = (List<?>) stored.get("imageBos");
		assertEquals(2, images.size());
		// Each stored image is fetched back from its url and decoded, and only the largest width
		// is kept.
		int widest = 0;
		for (Object image : images) {
			InputStream in = new URL((String) ((Map<?, ?>) image).get("url")).openStream();
			widest = Math.max(widest, BitmapFactory.decodeStream(in).getWidth());
			in.close();
		}
		// The 1500-pixel-wide source must come back 1000 wide, and the 300-wide one cannot exceed
		// that, so the maximum is exactly 1000.
		assertEquals("the camera's picture is shrunk", 1000, widest);

		back(main, started, add);
		assertTrue(waitFor(shows(list, "樱花开了")));
		assertEquals(2, ((GridView) list.findViewById(R.id.imagesGridView)).getAdapter().getCount());
	}

	@Test
	public void sixPicturesAtMostAndADeletedOneMakesRoom() throws Exception {
		// The form is built straight from an intent with type topic, without going through the
		// community page.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTopicActivity.class);
		AddTopicActivity add = Robolectric.buildActivity(AddTopicActivity.class, intent.putExtra("type", "topic")).setup().get();
		File picked = picture("pick.jpg", 120, 80);
		for (int i = 0; i < 6; i++) {
			addPicture(add, 1, picked);
		}
		GridView grid = (GridView) add.findViewById(R.id.selectImages);
		// Six pictures fill positions 0 to 5, so position 6 is the add-more cell. Tapping it must
		// show the limit dialog and start no picker.
		grid.getAdapter().getView(6, null, grid).findViewById(R.id.addMore).performClick();
		assertEquals("最多选择6张图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(add).getNextStartedActivityForResult());

		grid.getAdapter().getView(0, null, grid).findViewById(R.id.deletePicture).performClick();
		// Deleting one leaves five pictures plus the add-more cell, hence six. Adding one brings
		// the count back to seven.
		assertEquals(6, grid.getAdapter().getCount());
		addPicture(add, 1, picked);
		assertEquals(7, grid.getAdapter().getCount());
	}
}
