package com.welrora.chat.ui.add;

import static com.welrora.chat.ui.mine.MineDetailActivityTest.finished;
import static com.welrora.chat.ui.mine.MineFragmentTest.listWith;
import static com.welrora.chat.ui.mine.MineDetailActivityTest.openProfile;
import static com.welrora.chat.ui.mine.MineDetailActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.mine.MineDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDecorationActivityTest extends JobTestBase {

	/** Taps the grid's add tile, takes a photo with the camera (the test writes the picture) and waits for its tile. */
	static void takePhoto(Activity form, final GridView grid) throws Exception {
		final int tiles = grid.getAdapter().getCount();
		grid.getAdapter().getView(tiles - 1, null, grid).findViewById(R.id.addMore).performClick();
		// the device's media store: Android hands a file:// camera output to it to scan (targetSdk < 30)
		ContentProvider media = new ContentProvider() {
			public Bundle call(String method, String path, Bundle extras) {
				Bundle scanned = new Bundle();
				scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return scanned;
			}
			public boolean onCreate() {
				return true;
			}
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				return null;
			}
			public String getType(Uri u) {
				return null;
			}
			public Uri insert(Uri u, ContentValues v) {
				return null;
			}
			public int delete(Uri u, String s, String[] a) {
				return 0;
			}
			public int update(Uri u, ContentValues v, String s, String[] a) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(form, info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()), 640, 480);
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == tiles + 1;
			}
		}));
	}

	@Test
	public void entryWithPhotoIsAddedShownInTheLogAndDeletedAfterConfirm() throws Exception {
		MineDetailActivity profile = openProfile("13800000002");
		profile.findViewById(R.id.addHomeDecorationBtn).performClick();
		Intent started = shadowOf(profile).getNextStartedActivity();
		AddDecorationActivity form = Robolectric.buildActivity(AddDecorationActivity.class, started).setup().get();
		assertTrue(texts(form).contains("添加我家装修"));
		takePhoto(form, (GridView) form.findViewById(R.id.selectImages));
		((EditText) form.findViewById(R.id.inputContent)).setText("水电改造完成");
		form.findViewById(R.id.right).performClick();
		assertTrue(waitFor(finished(form)));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> stored = server.store.table("decorations");
		assertEquals(1, stored.size());
		assertEquals("水电改造完成", stored.get(0).get("stepDesc"));
		assertEquals(1, ((List<?>) stored.get(0).get("imageBos")).size());

		// the profile opened again lists it; its delete asks first, then the server drops it
		profile = openProfile("13800000002");
		ListView log = listWith(profile, R.id.decorationList, 1);
		assertTrue(texts(profile).contains("水电改造完成"));
		log.getAdapter().getView(0, null, log).findViewById(R.id.deleteBtn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除家居信息?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		listWith(profile, R.id.decorationList, 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(stored.isEmpty());
	}
}
