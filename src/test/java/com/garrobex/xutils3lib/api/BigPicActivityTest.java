/*
 * Robolectric tests of the picture viewer activity. The first builds it with two one-colour
 * picture files, checks the dot row and the save button, swipes to the second page, and checks
 * both the focused dot and the shown bitmap. The second starts it through
 * Utilities.gotoShowBigPics with a picture twice the screen width, then checks the fitted layout
 * size and that no global layout listener of the page adapter remains on the window. Time moves by
 * idling the main looper, and the short real sleeps give the image loaders' background threads
 * time to finish.
 */
package com.garrobex.xutils3lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrobex.xutils3lib.R;
import com.garrobex.xutils3lib.base.BaseApplication;
import com.garrobex.xutils3lib.entitys.BigPictureData;
import com.garrobex.xutils3lib.tools.JazzyViewPager;
import com.garrobex.xutils3lib.tools.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * NATIVE graphics gives bitmaps real pixel data, so files are written and decoded for real and
 * getPixel can tell the pictures apart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BigPicActivityTest {

	@Test
	public void showsTwoLocalPicturesAndPagesToTheSecond() throws Exception {
		List<Map<String, String>> pictures = new ArrayList<Map<String, String>>();
		// Each picture is a single colour, so the centre pixel alone shows which file a page
		// displays.
		pictures.add(picture("first.png", Color.RED));
		pictures.add(picture("second.png", Color.BLUE));
		BigPictureData data = new BigPictureData();
		data.setPictureUrls(pictures);
		// as PicGridViewAdapter and GlobalIntentUtil open it: no usePointGroup extra, so the dot row shows
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigPicActivity.class);
		intent.putExtra("pics", data);
		intent.putExtra("index", 0);
		intent.putExtra("supportSaveImage", true);
		// setup() takes the activity through create, start, resume and visible, so the pager has
		// its adapter and a size.
		BigPicActivity activity = Robolectric.buildActivity(BigPicActivity.class, intent).setup().get();
		// Idling lets posted work, such as the first page's image load callbacks, run on the main
		// looper.
		idle(300);

		JazzyViewPager pager = (JazzyViewPager) activity.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.pointGroup);
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.pageCount).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.saveImage).getVisibility());
		assertEquals(2, dots.getChildCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.viewpage_point_focused, backgroundRes(dots.getChildAt(0)));
		assertEquals(R.drawable.viewpage_point_normal, backgroundRes(dots.getChildAt(1)));
		assertTrue("the first picture is shown", shows(pager, 0, Color.RED));

		// swipe right to left across the pager
		int width = pager.getWidth();
		// The swipe goes straight to the pager: down at 90% of its width, eight moves 10% further
		// left at 10 ms intervals, then up at 10%.
		int y = pager.getHeight() / 2;
		long down = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
					width * (0.9f - 0.1f * i), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
		// Looper time for the pager's settle animation and for the second picture's load.
		idle(1000);

		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.viewpage_point_normal, backgroundRes(dots.getChildAt(0)));
		assertEquals(R.drawable.viewpage_point_focused, backgroundRes(dots.getChildAt(1)));
		assertTrue("the second picture is shown", shows(pager, 1, Color.BLUE));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY) // xUtils decodes files only in this mode here
	public void gotoShowBigPicsOpensTheViewerAndFitsAWidePictureToTheScreenWidth() throws Exception {
		// loader way 1000: the picture loads through xUtils at its own size
		BaseApplication.getBaseInstance().setLoaderImageWay(1000);
		// The wide picture is sized from the emulated screen, so the expected layout width is the
		// screen width in any configuration.
		int screenW = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
		// ImageIO writes the file because the test runs in LEGACY graphics mode; an RGB image of
		// default pixels is enough here since only its size is checked.
		ImageIO.write(new BufferedImage(screenW * 2, 200, BufferedImage.TYPE_INT_RGB), "png", file);
		Map<String, String> wide = new HashMap<String, String>();
		wide.put("path", file.getAbsolutePath());
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Utilities.gotoShowBigPics(Collections.singletonList(wide), 0, from);
		// Robolectric records the started intent instead of launching it, so the activity is then
		// built from that recorded intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(BigPicActivity.class.getName(), intent.getComponent().getClassName());
		BigPicActivity activity = Robolectric.buildActivity(BigPicActivity.class, intent).setup().get();

		JazzyViewPager pager = (JazzyViewPager) activity.findViewById(R.id.viewpager);
		ImageView image = (ImageView) pager.findViewFromObject(0).findViewById(R.id.item_image);
		// Polls at most 100 times, 50 ms of looper time and 20 ms of real time each, until the
		// loader has set a drawable.
		for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
			idle(50);
			Thread.sleep(20);
		}
		// twice the screen width wide: shown at the screen width and half its height
		assertEquals(screenW, image.getLayoutParams().width);
		// Scaled to the screen width, 200 px in height becomes 200 · screenW / (2 · screenW) =
		// 100.
		assertEquals(100, image.getLayoutParams().height);
		// once laid out, the page leaves no layout listener on the window
		idle(300);
		// Reads the observer's private listener list by reflection; it is null if no global layout
		// listener was ever added.
		Object listeners = field(activity.getWindow().getDecorView().getViewTreeObserver(), "mOnGlobalLayoutListeners");
		String left = String.valueOf(listeners == null ? null : field(listeners, "mData"));
		// The list's text form includes each listener's class name, so any listener class nested
		// in the page adapter appears by name.
		assertFalse("layout listeners left: " + left, left.contains("PopViewPagerAdapter"));
	}

	/**
	 * getDeclaredField looks only at the object's runtime class, not its superclasses.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** A picture file of 200x120 px in one colour, as an entry with key "path". */
	private static Map<String, String> picture(String name, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect and the colour survives exactly.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Map<String, String> map = new HashMap<String, String>();
		map.put("path", file.getAbsolutePath());
		return map;
	}

	private static int backgroundRes(View view) {
		// The shadow reports the resource id the background drawable was created from, which tells
		// the focused dot from the normal one.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** Waits (looper time, at most 5 s) until the page of the position shows the picture of that colour. */
	private static boolean shows(JazzyViewPager pager, int position, int color) throws Exception {
		// 100 rounds of 50 ms looper time give the 5 s limit; the sleeps give real time to loader
		// threads.
		for (int i = 0; i < 100; i++) {
			View page = pager.findViewFromObject(position);
			ImageView image = page == null ? null : (ImageView) page.findViewById(R.id.item_image);
			if (image != null && image.getDrawable() instanceof BitmapDrawable) {
				Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
				// The centre pixel must equal the colour exactly, which works because the source
				// was a lossless single-colour PNG.
				if (shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == color) {
					return true;
				}
			}
			idle(50);
			Thread.sleep(20);
		}
		return false;
	}

	private static void idle(long millis) {
		// Advances the main looper's clock by the given time and runs the tasks that come due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
