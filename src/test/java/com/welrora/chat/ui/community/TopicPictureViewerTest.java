/*
 * A test of the topic picture viewer. It posts a topic with a tall and a wide picture through the
 * add screen. It then taps the row's second picture to open `BigPicActivity`, swipes back to the
 * first and checks that the wide picture is scaled to the screen width. Finally it saves the
 * picture twice to shared storage. `showing` builds a `waitFor` condition that a pager page
 * displays a bitmap with the given proportions.
 */
package com.welrora.chat.ui.community;

import static com.welrora.chat.ui.community.CommunityFragmentTest.back;
import static com.welrora.chat.ui.community.CommunityFragmentTest.finished;
import static com.welrora.chat.ui.community.CommunityFragmentTest.openCommunity;
import static com.welrora.chat.ui.community.CommunityFragmentTest.page;
import static com.welrora.chat.ui.community.CommunityFragmentTest.shows;
import static com.welrora.chat.ui.community.CommunityFragmentTest.type;
import static com.welrora.chat.ui.community.TopicDetailActivityTest.rowWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garrobex.xutils3lib.api.BigPicActivity;
import com.garrobex.xutils3lib.tools.JazzyViewPager;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.MainActivity;
import com.welrora.chat.ui.add.AddTopicActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicPictureViewerTest extends JobTestBase {

	@Test
	public void tapOpensThePictureSwipePagesAndSaveSaysWhere() throws Exception {
		MainActivity main = openCommunity("13800000001", 1);
		page(main, CommunityTopicFragment.class).findViewById(R.id.addTopicBtn).performClick();
		Intent started = waitForStarted();
		AddTopicActivity add = Robolectric.buildActivity(AddTopicActivity.class, started).setup().get();
		type(add, R.id.inputContent, "湖边日落");
		// The row is expected to show the tall picture second and the wide one first, which the
		// checks at 389 and 398 rely on.
		addPicture(add, 1, picture("tall.jpg", 200, 300));
		addPicture(add, 1, picture("wide.jpg", 640, 200));
		add.findViewById(R.id.right).performClick();
		assertTrue(waitFor(finished(add)));
		// The add screen's result is handed back to the main screen so the topics page reloads.
		back(main, started, add);
		ListView list = (ListView) page(main, CommunityTopicFragment.class).findViewById(R.id.topicList);
		list.setSelection(1);
		assertTrue(waitFor(shows(list, "湖边日落")));

		// the second picture of the row
		GridView pictures = (GridView) rowWith(list, "湖边日落").findViewById(R.id.imagesGridView);
		// Grid child 1 is the second picture, so the viewer must open at page 1.
		pictures.getChildAt(1).findViewById(R.id.showIcon).performClick();
		Intent viewerIntent = waitForStarted();
		assertEquals(BigPicActivity.class.getName(), viewerIntent.getComponent().getClassName());
		BigPicActivity viewer = Robolectric.buildActivity(BigPicActivity.class, viewerIntent).setup().get();
		JazzyViewPager pager = (JazzyViewPager) viewer.findViewById(R.id.viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(waitFor(showing(pager, 1, 200, 300)));

		// a swipe to the right shows the first, wide picture across the screen, its height in proportion
		pager.beginFakeDrag();
		// Dragging right by two thirds of the width passes the halfway point, so the pager settles
		// on the previous page.
		pager.fakeDragBy(pager.getWidth() * 2 / 3);
		pager.endFakeDrag();
		// Running the main looper for a second lets the settle animation finish before the current
		// item is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, pager.getCurrentItem());
		assertTrue(waitFor(showing(pager, 0, 640, 200)));
		View wide = pager.findViewFromObject(0).findViewById(R.id.item_image);
		int screenW = viewer.getResources().getDisplayMetrics().widthPixels;
		assertEquals(screenW, wide.getLayoutParams().width);
		// The height keeps the 640 by 200 ratio using integer division. For example, a 1080-pixel
		// screen gives 1080 × 200 / 640 = 337.
		assertEquals(screenW * 200 / 640, wide.getLayoutParams().height);

		// the device's shared storage is there (Robolectric starts with it removed)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		viewer.findViewById(R.id.saveImage).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// `String.valueOf` turns a missing toast into `"null"`, so the poll returns false
				// instead of throwing.
				return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到：");
			}
		}));
		// The saved file's path is read from the toast text after its fixed prefix.
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存到：".length()));
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), saved.getParentFile());
		InputStream in = new FileInputStream(saved);
		// A width of 640 shows the picture was saved at its served size, not at the size scaled
		// for the screen.
		assertEquals(640, BitmapFactory.decodeStream(in).getWidth());
		in.close();

		// a second tap saves the picture, now cached, once more: one copy and one toast
		final int toasts = ShadowToast.shownToastCount();
		viewer.findViewById(R.id.saveImage).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		}));
		// After late answers settle, exactly one new toast must exist. Two files in DCIM means
		// this tap added a second copy.
		settleLateAnswers();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(2, saved.getParentFile().list().length);
	}

	/** The pager's page at the position shows a picture of the proportions (scaled to the screen). */
	private static Callable<Boolean> showing(final JazzyViewPager pager, final int position, final int width, final int height) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// A page the pager has not created yet gives null, which keeps the condition
				// false.
				View page = pager.findViewFromObject(position);
				ImageView image = page == null ? null : (ImageView) page.findViewById(R.id.item_image);
				Drawable shown = image == null ? null : image.getDrawable();
				// The proportions are compared by cross-multiplying to avoid division. For a 640
				// by 200 picture shown 320 wide, a height of 101 gives 320 × 200 − 101 × 640 =
				// −640, which is under 2 × 640 and so is accepted.
				return shown instanceof BitmapDrawable
						&& Math.abs(shown.getIntrinsicWidth() * height - shown.getIntrinsicHeight() * width) < 2 * width;
			}
		};
	}
}
