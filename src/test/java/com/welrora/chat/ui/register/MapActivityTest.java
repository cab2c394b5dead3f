package com.welrora.chat.ui.register;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

public class MapActivityTest extends JobTestBase {

	@After
	public void resetLocation() {
		System.clearProperty("baidu.location");
	}

	@Test
	public void leftBeforeTheFirstFixItStillRecommendsOnReturnAndStopsLocatingWhenDestroyed() {
		// no position yet (error results); the user leaves, the device finds its place, the user comes back
		System.setProperty("baidu.location", "");
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		controller.pause().stop();
		System.clearProperty("baidu.location");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		controller.restart().resume();
		final ListView list = (ListView) controller.get().findViewById(R.id.locationList);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		}));
		assertTrue(texts(list).contains("西湖花园"));
		controller.pause().stop().destroy();
		assertTrue(nothingQueued());
	}

	/** Runs the main looper 5 s on: a location client still reporting would have its next fix queued. */
	private static boolean nothingQueued() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
