package com.welrora.chat.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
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
		intent.putExtra("user", ApplicationCacheData.getInstance().getCacheUserInfo());
		return Robolectric.buildActivity(MineDetailActivity.class, intent).setup().get();
	}

	/** A one-colour JPEG picture file the size given, as a camera or the gallery would hand over. */
	public static File picture(String name, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 160, 90));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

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

	/** Taps a row, edits the value in the screen it opens and hands the answer back. */
	private static Activity change(MineDetailActivity profile, int row, String was, String value) {
		profile.findViewById(row).performClick();
		ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
		Activity editor;
		if (value != null) {
			editor = Robolectric.buildActivity(EditUserInfoActivity.class, started.intent).setup().get();
			assertEquals(was, text(editor, R.id.inputTitle));
			((EditText) editor.findViewById(R.id.inputTitle)).setText(value);
			editor.findViewById(R.id.right).performClick();
		} else {
			editor = Robolectric.buildActivity(SelectUserInfoActivity.class, started.intent).setup().get();
		}
		return editor;
	}

	private static void answer(MineDetailActivity profile, Activity editor) {
		assertTrue(waitFor(finished(editor)));
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		shadowOf(profile).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	@Test
	public void profileShowsTheUserAndEachEditIsStoredAndShown() {
		MineDetailActivity profile = openProfile("13800000003");
		Map<String, Object> me = row("users", "account", "13800000003");
		String shown = texts(profile);
		for (String s : new String[] {"王强 详情", "王强", "西湖花园", "杭州市西湖区曙光路88号", "5-101", "未知", "租户", "男", "2期"}) {
			assertTrue(s + " in " + shown, shown.contains(s + "\n"));
		}

		int[] rows = {R.id.setNameView, R.id.setRoomNoView, R.id.buildSizeView, R.id.setCommunityNoView};
		int[] labels = {R.id.userName, R.id.buildNo, R.id.buildSize, R.id.communityNo};
		String[] values = {"王小强", "5-102", "两室一厅", "1"};
		String[] keys = {"name", "roomNo", "buildSize", "communityPeriod"};
		String[] was = {"王强", "5-101", "", "2"};
		for (int i = 0; i < rows.length; i++) {
			Activity editor = change(profile, rows[i], was[i], values[i]);
			answer(profile, editor);
			assertEquals(values[i], me.get(keys[i]));
			assertEquals(i == 3 ? "1期" : values[i], text(profile, labels[i]));
		}

		// sex and identity: the dialog shows only the group asked for, a tap stores the choice
		int[] selectRows = {R.id.setSexView, R.id.setLevelView};
		int[] groups = {R.id.userSex, R.id.personLevel};
		int[] others = {R.id.personLevel, R.id.userSex};
		String[] chosen = {"女", "业主"};
		String[] selectKeys = {"userSex", "level"};
		int[] selectLabels = {R.id.personSex, R.id.personLevel};
		for (int i = 0; i < 2; i++) {
			Activity select = change(profile, selectRows[i], null, null);
			assertEquals(View.GONE, select.findViewById(others[i]).getVisibility());
			RadioGroup group = (RadioGroup) select.findViewById(groups[i]);
			group.getChildAt(i == 0 ? 1 : 0).performClick();
			answer(profile, select);
			assertEquals(chosen[i], me.get(selectKeys[i]));
			assertEquals(chosen[i], text(profile, selectLabels[i]));
		}
	}

	@Test
	public void galleryPictureIsCompressedUploadedAndShownAsTheAvatar() throws Exception {
		final MineDetailActivity profile = openProfile("13800000004");
		final Map<String, Object> me = row("users", "account", "13800000004");
		final Object oldIcon = me.get("icon");
		File picked = picture("gallery.jpg", 2000, 1000);

		profile.findViewById(R.id.photo).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "更新成功".equals(ShadowToast.getTextOfLatestToast()) && !oldIcon.equals(me.get("icon"));
			}
		}));
		InputStream in = new URL((String) me.get("icon")).openStream();
		Bitmap served = BitmapFactory.decodeStream(in);
		in.close();
		assertEquals(1000, served.getWidth());
		assertEquals(500, served.getHeight());
		final ImageView photo = (ImageView) profile.findViewById(R.id.photo);
		assertTrue("the new avatar is shown", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// the picture's 2:1 shape: not the square seed avatar nor a placeholder
				return photo.getDrawable() != null && photo.getDrawable().getIntrinsicWidth() == 2 * photo.getDrawable().getIntrinsicHeight();
			}
		}));
	}

	@Test
	public void communityRowOpensTheMapAtTheCommunity() {
		MineDetailActivity profile = openProfile("13800000005");
		profile.findViewById(R.id.communityMapView).performClick();
		Intent map = shadowOf(profile).getNextStartedActivity();
		assertEquals(ShowMapAddressActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("30.2741", map.getStringExtra("lat"));
		assertEquals("120.164", map.getStringExtra("lng"));
		ShowMapAddressActivity shown = Robolectric.buildActivity(ShowMapAddressActivity.class, map).setup().get();
		assertEquals("杭州市下城区体育场路120号", text(shown, R.id.title));
		MapStatus status = ((MapView) shown.findViewById(R.id.bmapView)).getMap().getMapStatus();
		assertEquals(30.2741, status.target.latitude, 1e-6);
		assertEquals(120.164, status.target.longitude, 1e-6);
	}
}
