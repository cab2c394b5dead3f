/*
 * Drives the signed-in user's profile screen. openProfile builds the screen with the cached user
 * as its extra. edit and choose each tap a row, build the editor or picker from the intent that
 * row started for result, enter a value, and then let stored check the toast, the server row and
 * the label once the result is handed back. Other tests check that a wide gallery picture reaches
 * the server at half size and shows as the avatar, and that the community row opens a map centred
 * on the community. Native graphics mode gives real pixel sizes when bitmaps are decoded.
 */
package com.welrora.chat.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.ui.ShowMapAddressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineDetailActivityTest extends JobTestBase {

	/** Logs in and opens the profile as the Me tab's header does. */
	public static MineDetailActivity openProfile(String account) {
		login(account, "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineDetailActivity.class);
		// The extra is the user object that login cached, so the profile starts from the same data
		// the app holds after sign-in.
		intent.putExtra("user", ApplicationCacheData.getInstance().getCacheUserInfo());
		return Robolectric.buildActivity(MineDetailActivity.class, intent).setup().get();
	}

	/**
	 * Used as a waitFor condition. It reads isFinishing on each poll, so it turns true once the
	 * editor closes after saving.
	 */
	public static Callable<Boolean> finished(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a row, types the value in the editor it opens (showing the old one), saves, returns. */
	private static void edit(MineDetailActivity profile, int row, String was, String value, String key, int label, String shown) {
		profile.findViewById(row).performClick();
		// getNextStartedActivityForResult takes the intent the row click recorded, so each call to
		// edit or choose consumes exactly one started screen.
		ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
		Activity editor = Robolectric.buildActivity(EditUserInfoActivity.class, started.intent).setup().get();
		// The editor must open prefilled with the current value, given as was. An empty string
		// means the field had no value yet, as for the build size.
		assertEquals(was, text(editor, R.id.inputTitle));
		((EditText) editor.findViewById(R.id.inputTitle)).setText(value);
		// The right-hand title button saves the typed value.
		editor.findViewById(R.id.right).performClick();
		stored(profile, editor, key, value, label, shown);
	}

	/** Taps a row, picks a choice of the one group the dialog shows, returns. */
	private static void choose(MineDetailActivity profile, int row, int group, int hidden, int choice, String key, int label) {
		profile.findViewById(row).performClick();
		ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
		Activity select = Robolectric.buildActivity(SelectUserInfoActivity.class, started.intent).setup().get();
		// The picker screen holds both radio groups and hides the one not asked for. hidden names
		// that other group.
		assertEquals(View.GONE, select.findViewById(hidden).getVisibility());
		// choice is a child index within the group, so 1 picks the second sex option and 0 picks
		// the first level option. The button's own text becomes the value expected both in the
		// server row and on the label.
		TextView button = (TextView) ((RadioGroup) select.findViewById(group)).getChildAt(choice);
		button.performClick();
		String value = button.getText().toString();
		stored(profile, select, key, value, label, value);
	}

	private static void stored(MineDetailActivity profile, Activity editor, String key, String value, int label, String shown) {
		// The editor finishes only after its save call, so waiting here puts the toast and row
		// checks after the server has answered.
		assertTrue(waitFor(finished(editor)));
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		// The users row is found by the cached account rather than by the name, so a name edit
		// does not break the lookup.
		assertEquals(value, row("users", "account", ApplicationCacheData.getInstance().getCacheUserInfo().getAccount()).get(key));
		// Robolectric does not deliver results by itself. receiveResult hands the editor's result
		// code and intent to the profile, which then updates the label checked below.
		shadowOf(profile).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals(shown, text(profile, label));
	}

	@Test
	public void profileShowsTheUserAndEachEditIsStoredAndShown() {
		MineDetailActivity profile = openProfile("13800000003");
		String shown = texts(profile);
		for (String s : new String[] {"王强 详情", "王强", "西湖花园", "杭州市西湖区曙光路88号", "5-101", "未知", "租户", "男", "2期"}) {
			// The trailing newline makes each value match a whole view's text, not just part of a
			// longer one.
			assertTrue(s + " in " + shown, shown.contains(s + "\n"));
		}
		edit(profile, R.id.setNameView, "王强", "王小强", "name", R.id.userName, "王小强");
		edit(profile, R.id.setRoomNoView, "5-101", "5-102", "roomNo", R.id.buildNo, "5-102");
		edit(profile, R.id.buildSizeView, "", "两室一厅", "buildSize", R.id.buildSize, "两室一厅");
		// The period is typed as a bare number but the label shows it with the period suffix, so 1
		// is shown as 1期.
		edit(profile, R.id.setCommunityNoView, "2", "1", "communityPeriod", R.id.communityNo, "1期");
		choose(profile, R.id.setSexView, R.id.userSex, R.id.personLevel, 1, "userSex", R.id.personSex);
		choose(profile, R.id.setLevelView, R.id.personLevel, R.id.userSex, 0, "level", R.id.personLevel);
		assertEquals("女", text(profile, R.id.personSex));
		assertEquals("业主", text(profile, R.id.personLevel));
	}

	@Test
	public void galleryPictureIsCompressedUploadedAndShownAsTheAvatar() throws Exception {
		MineDetailActivity profile = openProfile("13800000004");
		final Map<String, Object> me = row("users", "account", "13800000004");
		final Object oldIcon = me.get("icon");
		profile.findViewById(R.id.photo).performClick();
		// The photo tap opens the picture choice. The picture handed in is 2000 by 1000, twice as
		// wide as it is tall, unlike the square seed avatar.
		choosePicture(profile, 1, picture("gallery.jpg", 2000, 1000));

		final ImageView photo = (ImageView) profile.findViewById(R.id.photo);
		// All three conditions must hold at once, because the toast, the new icon value on the
		// server row and the redrawn avatar each arrive at different times.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// shown: the picture's 2:1 shape, not the square seed avatar nor a placeholder
				return "更新成功".equals(ShadowToast.getTextOfLatestToast()) && !oldIcon.equals(me.get("icon"))
						&& photo.getDrawable().getIntrinsicWidth() == 2 * photo.getDrawable().getIntrinsicHeight();
			}
		}));
		// The stored icon is a URL served by the test server, so reading it back shows exactly
		// what was uploaded.
		InputStream in = new URL((String) me.get("icon")).openStream();
		Bitmap served = BitmapFactory.decodeStream(in);
		in.close();
		// 2000 by 1000 comes back as 1000 by 500: both sides are halved and the 2:1 shape is kept.
		assertEquals(1000, served.getWidth());
		assertEquals(500, served.getHeight());
	}

	@Test
	public void communityRowOpensTheMapAtTheCommunity() {
		MineDetailActivity profile = openProfile("13800000005");
		profile.findViewById(R.id.communityMapView).performClick();
		Intent map = shadowOf(profile).getNextStartedActivity();
		assertEquals(ShowMapAddressActivity.class.getName(), map.getComponent().getClassName());
		ShowMapAddressActivity shown = Robolectric.buildActivity(ShowMapAddressActivity.class, map).setup().get();
		assertEquals("杭州市下城区体育场路120号", text(shown, R.id.title));
		// The map status target is the point the map is centred on. The coordinates are doubles,
		// so they are compared within 1e-6.
		MapStatus status = ((MapView) shown.findViewById(R.id.bmapView)).getMap().getMapStatus();
		assertEquals(30.2741, status.target.latitude, 1e-6);
		assertEquals(120.164, status.target.longitude, 1e-6);
	}
}
