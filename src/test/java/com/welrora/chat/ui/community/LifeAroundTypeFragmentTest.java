/*
 * Tests for the third tab of the main screen, which lists the life-around types read from the
 * seeded server store, each with a name and a picture. The first test checks rows against the seed
 * by index and opens a type's list screen. The second checks that a recycled row takes the new
 * type's name. The third pulls once no types are left. Each `shows` call compares a row's
 * displayed bitmap with the picture fetched from the same URL. Fetched colours are cached in a
 * static map, so each URL is opened only once however often `waitFor` polls.
 */
package com.welrora.chat.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LifeAroundTypeFragmentTest extends JobTestBase {

	@Test
	public void typesShowWithPicturesAndOpenTheirList() {
		final MainActivity main = openMain("13800000001");
		((GridView) main.findViewById(R.id.tablebar)).performItemClick(null, 2, 2);
		// The expected count comes from the seed, so the test follows whatever types the store
		// holds rather than a fixed number.
		final int types = server.store.seed().getAsJsonArray("lifeAroundTypes").size();
		// Polls until the list exists, its adapter has every type and at least one row is laid
		// out. Only laid-out children are checked for pictures, because `getChildCount` covers
		// visible rows, not every adapter item.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.listWrapper);
				if (list == null || list.getAdapter().getCount() != types || list.getChildCount() == 0) {
					return false;
				}
				for (int i = 0; i < list.getChildCount(); i++) {
					if (!shows((ImageView) list.getChildAt(i).findViewById(R.id.photo), url(i))) {
						return false;
					}
				}
				return true;
			}
		}));
		// The list is looked up again because the one found inside the callable is not kept.
		ListView list = (ListView) main.findViewById(R.id.listWrapper);
		// the server's types in its order, each row with its name (and, above, its picture)
		for (int i = 0; i < list.getChildCount(); i++) {
			// Row i is compared with the seed's i-th type, so this fails if the screen reorders
			// the types.
			assertEquals(type(i).get("lifearoundName").getAsString(), ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}

		// Taps position 1. The expected `market` extra is the seed's second type. The screen is
		// then built by hand from the captured intent, because Robolectric does not launch started
		// activities on its own.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = waitForStarted();
		assertEquals(LifeAroundListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("market", open.getStringExtra("type"));
		LifeAroundListActivity screen = Robolectric.buildActivity(LifeAroundListActivity.class, open).setup().get();
		assertTrue(texts(screen).startsWith("超市\n"));
	}

	@Test
	public void typeWithoutGroupShowsItsOwnNameOnARecycledRow() {
		// The added type must reach the screen, so this array is the one the server serves from.
		// The finally block takes the entry out again so later tests see the seed unchanged.
		JsonArray types = server.store.seed().getAsJsonArray("lifeAroundTypes");
		// `deepCopy` keeps the removal of `groupNumber` from touching type 0 itself.
		JsonObject loose = type(0).deepCopy();
		loose.remove("groupNumber");
		loose.addProperty("lifearoundName", "洗衣");
		types.add(loose);
		try {
			final MainActivity main = openMain("13800000001");
			((GridView) main.findViewById(R.id.tablebar)).performItemClick(null, 2, 2);
			final int count = types.size();
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					ListView list = (ListView) main.findViewById(R.id.listWrapper);
					return list != null && list.getAdapter().getCount() == count;
				}
			}));
			ListView list = (ListView) main.findViewById(R.id.listWrapper);
			// Row 0 is built fresh and then passed as the convert view for the last row. Its old
			// name must be replaced, even though the last type has no group.
			View row = list.getAdapter().getView(0, null, list);
			row = list.getAdapter().getView(count - 1, row, list);
			assertEquals("洗衣", ((TextView) row.findViewById(R.id.name)).getText().toString());
		} finally {
			types.remove(loose);
		}
	}

	@Test
	public void pullWhenNoTypesAreLeftEmptiesTheList() {
		final MainActivity main = openMain("13800000001");
		((GridView) main.findViewById(R.id.tablebar)).performItemClick(null, 2, 2);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.listWrapper);
				return list != null && list.getChildCount() > 0;
			}
		}));
		final ListView list = (ListView) main.findViewById(R.id.listWrapper);
		// The seed key tells the shared helper which table to empty before its pull.
		pullWithNoneLeft(list, "lifeAroundTypes");
	}

	/**
	 * Reads the seed directly, so indexes match the order the server sends.
	 */
	private static JsonObject type(int i) {
		return server.store.seed().getAsJsonArray("lifeAroundTypes").get(i).getAsJsonObject();
	}

	private static String url(int i) {
		return type(i).get("lifearoundImgUrl").getAsString();
	}

	/** The colour of each picture that the server serves, by URL, fetched once. */
	private static final Map<String, Integer> served = new HashMap<String, Integer>();

	/**
	 * Whether the view shows the picture served at that URL, in its colour as the image loader decoded
	 * it (16 bits a pixel keep the top bits of each channel). The loader's memory holds one size of a
	 * picture only, so another view of the same picture may have dropped this view's from it.
	 */
	public static boolean shows(ImageView photo, String url) {
		// A placeholder or missing drawable is not a `BitmapDrawable`, so returning false keeps
		// `waitFor` polling instead of failing.
		if (!(photo.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		// The shown centre is compared with the served picture's corner. These agree only when the
		// served picture is one flat colour.
		int a = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		Integer b = served.get(url);
		if (b == null) {
			try {
				InputStream in = new URL(url).openStream();
				b = BitmapFactory.decodeStream(in).getPixel(0, 0);
				in.close();
			} catch (IOException e) {
				// An I/O failure becomes an `AssertionError`, so callers inside a `Callable` need
				// no `throws` clause.
				throw new AssertionError(e);
			}
			served.put(url, b);
		}
		// The tolerance is under 8 per channel. Dropping a channel's three low bits changes it by
		// at most 7, for example red 255 kept as 248, which is still accepted.
		return Math.abs(Color.red(a) - Color.red(b)) < 8 && Math.abs(Color.green(a) - Color.green(b)) < 8
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 8;
	}
}
