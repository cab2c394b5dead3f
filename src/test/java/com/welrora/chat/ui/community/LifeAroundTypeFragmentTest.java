package com.welrora.chat.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class LifeAroundTypeFragmentTest extends JobTestBase {

	@Test
	public void typesShowWithPicturesAndOpenTheirList() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, login("13800000001", "123456")).setup().get();
		((GridView) main.findViewById(R.id.tablebar)).performItemClick(null, 2, 2);
		final int types = server.store.seed().getAsJsonArray("lifeAroundTypes").size();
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
		ListView list = (ListView) main.findViewById(R.id.listWrapper);
		// the server's types in its order, each row with its name (and, above, its picture)
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(type(i).get("lifearoundName").getAsString(), ((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}

		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// drops what the main screen started on its own
		}
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = waitForStarted();
		assertEquals(LifeAroundListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("market", open.getStringExtra("type"));
		LifeAroundListActivity screen = Robolectric.buildActivity(LifeAroundListActivity.class, open).setup().get();
		assertTrue(texts(screen).startsWith("超市\n"));
	}

	private static JsonObject type(int i) {
		return server.store.seed().getAsJsonArray("lifeAroundTypes").get(i).getAsJsonObject();
	}

	private static String url(int i) {
		return type(i).get("lifearoundImgUrl").getAsString();
	}

	/** Whether the view shows the picture that the image loader fetched from that URL. */
	public static boolean shows(ImageView photo, String url) {
		if (!(photo.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		for (String key : cache.keys()) {
			if (key.startsWith(url + "_") && cache.get(key) == ((BitmapDrawable) photo.getDrawable()).getBitmap()) {
				return true;
			}
		}
		return false;
	}
}
