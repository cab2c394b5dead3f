/*
 * Walks registration end to end: from the login screen through the location permission, picking a
 * community on MapActivity, filling the form and confirming, to the user and community rows the
 * server stored. Robolectric does not deliver permission answers or activity results on its own,
 * so the test calls onRequestPermissionsResult and receiveResult with what the shadows recorded,
 * handing data from one activity to the next. Other tests inject the community through
 * onActivityResult and check the refusals, both the form's own and the server's for a taken phone.
 * Helpers fill the form, read adapter rows, count distinct marker positions by reflection and
 * click dialog buttons found by their label.
 */
package com.welrora.chat.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.persistent.bo.CommunityBo;
import com.welrora.chat.ui.LoginActivity;
import com.welrora.chat.ui.MainActivity;
import com.welrora.chat.utils.IntentRequstCode;
import com.welrora.chat.utils.IntentResultCode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.Callable;

public class RegisterActivityTest extends JobTestBase {

	@Test
	public void newUserFindsHisCommunityOnTheMapAndRegisters() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.registerView).performClick();
		// Built from the intent the login screen started, so any extras it set reach the register
		// screen.
		final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, waitForStarted()).setup().get();

		// the map needs the location permission: asked for, granted, then the map opens
		reg.findViewById(R.id.selectCommunity).performClick();
		ShadowActivity.PermissionsRequest asked = shadowOf(reg).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);
		// The grant is recorded on the application first so permission checks made inside the
		// callback see it, then the answer is delivered by hand.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		reg.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED});
		// This intent serves twice: to build the map and to route the map's result back.
		ShadowActivity.IntentForResult forMap = shadowOf(reg).getNextStartedActivityForResult();
		assertEquals(MapActivity.class.getName(), forMap.intent.getComponent().getClassName());

		// the first fix fetches the nearby communities: markers and a list
		final MapActivity map = Robolectric.buildActivity(MapActivity.class, forMap.intent).setup().get();
		final ListView list = (ListView) map.findViewById(R.id.locationList);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		}));
		assertTrue(rows(list).startsWith("西湖花园\n杭州市西湖区曙光路88号\n"));
		assertTrue(rows(list).contains("武林小区"));
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapView)).getMap();
		// markers counts distinct positions, so every list entry needs a marker at its own spot.
		assertEquals(list.getAdapter().getCount(), markers(baiduMap));

		// a keyword search goes through the suggestion search
		((EditText) map.findViewById(R.id.inputCommunity)).setText("桂香苑");
		map.findViewById(R.id.searchBtn).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The search replaces the list with suggestion results, first row the searched
				// name, and leaves one marker.
				return rows(list).startsWith("桂香苑小区");
			}
		}));
		assertEquals(1, markers(baiduMap));
		list.performItemClick(null, 0, 0);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
						&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否确定选择桂香苑小区?");
			}
		}));
		// click finds the button by its label and idles the main looper so work the click posts
		// has run before the asserts.
		click(ShadowDialog.getLatestDialog(), "确定");
		assertTrue(map.isFinishing());
		assertEquals(IntentResultCode.resultOK, shadowOf(map).getResultCode());
		// Hands the map's result intent to the register screen as the answer to the request that
		// started it; the community field then shows the chosen name.
		shadowOf(reg).receiveResult(forMap.intent, IntentResultCode.resultOK, shadowOf(map).getResultIntent());
		assertEquals("桂香苑小区", ((TextView) reg.findViewById(R.id.community)).getText().toString());

		fill(reg, "13700000001", "5-101", true);
		RadioGroup roles = (RadioGroup) reg.findViewById(R.id.personLevel);
		// The second radio button picks the role, checked later as the stored level.
		roles.getChildAt(1).performClick();
		reg.findViewById(R.id.ok).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("小区：桂香苑小区\n门牌：5-101"));
		// Clears intents queued so far, such as the map's, so the next one read is the one the
		// confirmation starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = waitForStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		Map<String, Object> user = row("users", "account", "13700000001");
		assertEquals("租户", user.get("level"));
		assertEquals("5-101", user.get("roomNo"));
		assertEquals("新邻居", user.get("name"));
		assertEquals("2", user.get("communityPeriod"));
		Map<String, Object> community = row("communities", "id", user.get("communityId"));
		assertEquals("桂香苑小区", community.get("communityName"));
		// Compared within 1e-6; the new community row carries the searched place's coordinates.
		assertEquals(30.2748, (Double) community.get("lat"), 1e-6);
		assertEquals("新邻居", ApplicationCacheData.getInstance().getCacheUserInfo().getName());
	}

	@Test
	public void refusedInputsAndATakenPhone() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The community the map would return, fed straight through onActivityResult with
		// requestMap and resultOK so the test never opens the map.
		CommunityBo chosen = new CommunityBo();
		chosen.setCommunityName("西湖花园");
		chosen.setLocation("杭州市西湖区曙光路88号");
		chosen.setLat("30.2775");
		chosen.setLng("120.149");
		reg.onActivityResult(IntentRequstCode.requestMap, IntentResultCode.resultOK, new Intent().putExtra("community", chosen));

		// "5101" lacks the dash and fails the room format; the next fill has a valid room but no
		// agreement; after both, no user row exists.
		fill(reg, "13700000009", "5101", true);
		assertError(reg, "门牌号格式不正确");
		fill(reg, "13700000009", "5-101", false);
		assertError(reg, "请仔细阅读用户协议内容！");
		assertNull(row("users", "account", "13700000009"));

		// the server refuses a phone that is registered already
		fill(reg, "13800000001", "5-101", true);
		// A valid form opens the confirmation, whose positive button sends it; the server's
		// refusal shows in a dialog and no activity starts.
		reg.findViewById(R.id.ok).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return texts(d.getWindow().getDecorView()).contains("该手机号已注册");
			}
		}));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void confirmationDifferingInCaseOrSpacesIsRefused() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// One confirmation differs only in case, the other only by a trailing space; both must be
		// refused, so the comparison neither folds case nor trims.
		String[] confirms = {"ABC123", "abc123 "};
		for (String confirm : confirms) {
			fill(reg, "13700000008", "5-101", true);
			((EditText) reg.findViewById(R.id.confirmNewPwd)).setText(confirm);
			assertError(reg, "密码和确认密码不一致");
		}
	}

	/**
	 * Both password fields get "abc123" and name and period are fixed; only phone, room and
	 * agreement vary between calls.
	 */
	private static void fill(RegisterActivity reg, String phone, String room, boolean agreed) {
		((EditText) reg.findViewById(R.id.inputPhone)).setText(phone);
		((EditText) reg.findViewById(R.id.inputNewPwd)).setText("abc123");
		((EditText) reg.findViewById(R.id.confirmNewPwd)).setText("abc123");
		((EditText) reg.findViewById(R.id.roomNo)).setText(room);
		((EditText) reg.findViewById(R.id.inputName)).setText("新邻居");
		((EditText) reg.findViewById(R.id.communityPeriod)).setText("2");
		((CheckBox) reg.findViewById(R.id.readCheckBox)).setChecked(agreed);
	}

	/**
	 * Dismissed after the check so it is not still showing when the next call opens another.
	 */
	private static void assertError(RegisterActivity reg, String message) {
		reg.findViewById(R.id.ok).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains(message));
		d.dismiss();
	}

	/** The texts of every row the list's adapter makes. */
	private static String rows(ListView list) {
		// Uses getView with no recycled view for each adapter position, so rows outside the
		// visible area are counted too.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** The places marked on the map (the map stand-in keeps its overlays in a package field). */
	private static int markers(BaiduMap map) throws Exception {
		// BaiduMap's overlays are read by reflection; each is cast to Marker, so any other overlay
		// type would throw ClassCastException.
		Field f = BaiduMap.class.getDeclaredField("overlays");
		f.setAccessible(true);
		Set<String> places = new HashSet<String>();
		for (Object o : (List<?>) f.get(map)) {
			LatLng p = ((Marker) o).getPosition();
			// Keyed as "lat,lng" in a set, so markers sharing a spot count once: three markers,
			// two on the same point, give 2.
			places.add(p.latitude + "," + p.longitude);
		}
		return places.size();
	}

	private static void click(Dialog dialog, String text) {
		// find returns null when no view has the label, so performClick then throws
		// NullPointerException.
		View button = find(dialog.getWindow().getDecorView(), text);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first in child order, returning the first TextView whose whole text equals the label.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
