/*
 * Exercises the map address picker, with the device position set through the baidu.location system
 * property. The After hook clears that property so one test's position cannot leak into the next.
 * The tests cover centring on the first fix with reverse geocoding of a tap, a keyword search
 * whose markers lead to a confirm dialog, empty and unknown keywords, and a fix that arrives after
 * failed attempts followed by teardown. Results are read from the intent the screen sets when
 * confirmed.
 */
package com.welrora.chat.ui.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

public class SelectMapAddressActivityTest extends JobTestBase {

	@After
	public void resetLocation() {
		System.clearProperty("baidu.location");
	}

	@Test
	public void firstFixCentresMapAndTapReverseGeocodes() {
		// the device stands beside 邻家惠民超市 (杭州市拱墅区桂香街26号)
		System.setProperty("baidu.location", "30.2745,120.1562");
		final SelectMapAddressActivity screen = open();
		MapStatus status = map(screen).getMap().getMapStatus();
		assertEquals(30.2745, status.target.latitude, 1e-9);
		assertEquals(120.1562, status.target.longitude, 1e-9);
		assertEquals("点击地图选择地址", ShadowToast.getTextOfLatestToast());

		// a tap on 桂香苑小区 reverse-geocodes that point
		tap(map(screen), 30.2748, 120.1556);
		// The wait ends once no dialog is showing, which the test takes as the reverse-geocode
		// answer having come back before confirming.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		screen.findViewById(R.id.right).performClick();
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("杭州市拱墅区桂香街18号", result.getStringExtra("location"));
		// Tapped coordinates pass through pixel rounding, so only four decimals are compared,
		// unlike the exact strings of a marker tap.
		assertEquals(30.2748, Double.parseDouble(result.getStringExtra("lat")), 1e-4);
		assertEquals(120.1556, Double.parseDouble(result.getStringExtra("lng")), 1e-4);
	}

	@Test
	public void keywordShowsMarkersAndPlaceDetailConfirms() {
		final SelectMapAddressActivity screen = open();
		((EditText) screen.findViewById(R.id.inputCommunity)).setText("翠柳");
		screen.findViewById(R.id.searchBtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "搜索到您相关的地址，请选择".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("", ((EditText) screen.findViewById(R.id.inputCommunity)).getText().toString());
		// the three places of 翠柳路 are markers: a tap on 翠柳小区销售中心's asks for its detail
		tap(map(screen), 30.2772, 120.1532);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否确定");
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		String t = texts(dialog.getWindow().getDecorView());
		assertTrue(t, t.contains("地址：杭州市拱墅区翠柳路70号\n是否确定选择翠柳小区销售中心?"));
		// Confirming the dialog finishes the screen with the marker's own coordinates, so lat and
		// lng match as exact strings.
		click(dialog.getWindow().getDecorView(), "确定");
		assertTrue(screen.isFinishing());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("杭州市拱墅区翠柳路70号", result.getStringExtra("location"));
		assertEquals("30.2772", result.getStringExtra("lat"));
		assertEquals("120.1532", result.getStringExtra("lng"));
	}

	@Test
	public void emptyOrUnknownKeywordIsAnswered() {
		SelectMapAddressActivity screen = open();
		screen.findViewById(R.id.searchBtn).performClick();
		assertEquals("请输入地址！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) screen.findViewById(R.id.inputCommunity)).setText("火星基地");
		screen.findViewById(R.id.searchBtn).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "没有找到您的地址.".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	@Test
	public void aFixAfterErrorResultsCountsAndLeavingStopsLocating() {
		// no position at first: the device answers with error results, then it finds its place
		System.setProperty("baidu.location", "");
		ActivityController<SelectMapAddressActivity> controller = Robolectric.buildActivity(SelectMapAddressActivity.class).setup();
		final SelectMapAddressActivity screen = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.setProperty("baidu.location", "30.2745,120.1562");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map(screen).getMap().getMyLocationData() != null
						&& map(screen).getMap().getMyLocationData().latitude == 30.2745;
			}
		}));
		screen.findViewById(R.id.right).performClick();
		Intent result = shadowOf(screen).getResultIntent();
		// The address comes from the fix alone, since no tap was made.
		assertEquals("杭州市拱墅区桂香街26号", result.getStringExtra("location"));
		assertEquals("30.2745", result.getStringExtra("lat"));
		assertEquals("120.1562", result.getStringExtra("lng"));
		// Tearing the screen down must stop the location client; nothingQueued then checks that no
		// further fix is scheduled.
		controller.pause().stop().destroy();
		assertTrue(nothingQueued());
	}

	/** Runs the main looper 5 s on: a location client still reporting would have its next fix queued. */
	private static boolean nothingQueued() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Robolectric's paused looper reports Duration.ZERO as the next task time when nothing is
		// scheduled.
		return Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	private static SelectMapAddressActivity open() {
		final SelectMapAddressActivity screen = Robolectric.buildActivity(SelectMapAddressActivity.class).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Width is awaited too, because tap converts coordinates to pixels using the
				// view's size.
				return map(screen).getMap().getMyLocationData() != null && map(screen).getWidth() > 0;
			}
		}));
		return screen;
	}

	private static MapView map(Activity screen) {
		return (MapView) screen.findViewById(R.id.bmapView);
	}

	/** A finger tap just above a point (where its marker's icon stands), from the map's status. */
	private static void tap(MapView map, double lat, double lng) {
		MapStatus s = map.getMap().getMapStatus();
		// Degrees per pixel for a 256-pixel world tile that doubles at each zoom level. At zoom 18
		// this is 360 / 67108864, about 5.36e-6, so a point 0.0006 degrees east of centre lands
		// about 112 pixels right.
		double deg = 360.0 / (256 * Math.pow(2, s.zoom));
		float x = map.getWidth() / 2f + (float) ((lng - s.target.longitude) / deg);
		// Latitude offsets are scaled by the cosine of the centre latitude as a local
		// approximation, and the fixed 3 pixels give the upward offset.
		float y = map.getHeight() / 2f - 3
				+ (float) ((s.target.latitude - lat) / (deg * Math.cos(Math.toRadians(s.target.latitude))));
		// Only an ACTION_UP is dispatched, at time 0 with no meta state, and the map treats it as
		// the tap.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Searches depth-first for the first TextView whose text equals the label and clicks it. It
	 * returns what performClick returned, or false if no view matched.
	 */
	private static boolean click(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
