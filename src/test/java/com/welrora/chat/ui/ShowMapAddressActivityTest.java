/*
 * Opens ShowMapAddressActivity with only a place name and no coordinates, feeds a device location
 * through the baidu.location system property, and expects the map's own-location data and centre
 * to come from that fix. After the back logo is clicked and the lifecycle is taken to destroy, the
 * main looper must hold nothing scheduled. The property is cleared after each test.
 */
package com.welrora.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

public class ShowMapAddressActivityTest extends JobTestBase {

	@After
	public void resetLocation() {
		// Cleared so other tests do not receive this fake position.
		System.clearProperty("baidu.location");
	}

	@Test
	public void withoutCoordinatesItCentresOnTheDeviceAndStopsLocatingWhenLeft() {
		// Given as latitude and longitude separated by a comma.
		System.setProperty("baidu.location", "30.2745,120.1562");
		ActivityController<ShowMapAddressActivity> screen = Robolectric.buildActivity(ShowMapAddressActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowMapAddressActivity.class).putExtra("location", "活动地点")).setup();
		final MapView map = (MapView) screen.get().findViewById(R.id.bmapView);
		// Polled because the fix arrives asynchronously through the looper.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.getMap().getMyLocationData() != null;
			}
		}));
		MapStatus status = map.getMap().getMapStatus();
		assertEquals(30.2745, status.target.latitude, 1e-9);
		screen.get().findViewById(R.id.leftLogo).performClick();
		assertTrue(screen.get().isFinishing());
		// Robolectric does not end the lifecycle on finish, so pause, stop and destroy are driven
		// by hand before the queue is checked.
		screen.pause().stop().destroy();
		assertTrue(nothingQueued());
	}

	/** Runs the main looper 5 s on: a location client still reporting would have its next fix queued. */
	private static boolean nothingQueued() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// A next scheduled time of zero means the looper has no pending task.
		return Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
