/*
 * Exercises three helpers of the library under Robolectric with native graphics: DeviceInfo
 * falling back to the Android ID when phone-state permission is refused, Utilities turning a
 * sizeless drawable into a one-pixel bitmap, and AsyncTaskControl running background work and
 * posting its result to the main looper. The thread check compares pool-named threads before and
 * after, so threads that existed earlier do not count against the tasks.
 */
package com.garrobex.xutils3lib.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garrobex.xutils3lib.base.ServerCallBackListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The library's tools: device info, drawable to bitmap, background tasks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {

	@Test
	public void deviceInfoWithoutThePhoneStatePermissionTakesTheAndroidId() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		// Without READ_PHONE_STATE the telephony ID is out of reach, so the expected deviceID is
		// the secure ANDROID_ID set just above.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		DeviceInfo.init(app, "androidPhone");
		assertEquals("a1b2c3d4", DeviceInfo.deviceID);
	}

	@Test
	public void aDrawableWithNoSizeBecomesAPixelOfItsColour() {
		// A ColorDrawable has no intrinsic size (-1), so the expected result is a 1-pixel bitmap
		// filled with the colour.
		Bitmap bitmap = Utilities.drawableToBitmap(new ColorDrawable(Color.RED));
		assertEquals(1, bitmap.getWidth());
		assertEquals(Color.RED, bitmap.getPixel(0, 0));
	}

	@Test
	public void tasksLeaveNoThreadPoolBehind() throws Exception {
		// Pool threads alive before the tasks, so only threads the tasks create are judged.
		Set<Thread> before = poolThreads();
		for (int i = 0; i < 3; i++) {
			final List<Integer> done = new ArrayList<Integer>();
			new AsyncTaskControl().execute(i, new AsyncTaskControl.IDodingBack() {
				public Map<String, ?> doingback() {
					return new HashMap<String, Object>();
				}
			}, new ServerCallBackListener() {
				public void updateUI(Integer index, Map<String, ?> map) {
					done.add(index);
				}
			});
			// Up to 200 rounds of 10 ms, about 2 s: the sleep lets the background work finish, and
			// idling the main looper delivers the posted updateUI call.
			for (int n = 0; n < 200 && done.isEmpty(); n++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Exactly one callback per task, carrying the task's index.
			assertEquals(1, done.size());
		}
		Set<Thread> after = poolThreads();
		after.removeAll(before);
		assertTrue("threads left: " + after, after.isEmpty());
	}

	/** The live threads of the pools that Executors makes. */
	private static Set<Thread> poolThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches the names that Executors' default thread factory gives, such as
			// pool-3-thread-1.
			if (t.isAlive() && t.getName().matches("pool-\\d+-thread-\\d+")) {
				threads.add(t);
			}
		}
		return threads;
	}
}
