package com.welrora.chat.ui.add;

import static com.welrora.chat.ui.community.CommunityFragmentTest.finished;
import static com.welrora.chat.ui.community.CommunityFragmentTest.openCommunity;
import static com.welrora.chat.ui.community.CommunityFragmentTest.page;
import static com.welrora.chat.ui.community.CommunityFragmentTest.picture;
import static com.welrora.chat.ui.community.CommunityFragmentTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.MainActivity;
import com.welrora.chat.ui.community.CommunityBroadcastFragment;
import com.welrora.chat.ui.community.CommunityTopicFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTopicActivityTest extends JobTestBase {

	@Test
	public void noticeNeedsATitleIsStoredAndShowsFirstInTheList() throws Exception {
		Map<String, Object> old = new LinkedHashMap<String, Object>();
		old.put("id", server.store.nextId());
		old.put("userId", row("users", "account", "13800000002").get("id"));
		old.put("type", "broadcast");
		old.put("communityId", "1");
		old.put("title", "旧公告");
		old.put("entryDatetime", "2020-01-01 08:00:00");
		server.store.table("topics").add(old);
		final MainActivity main = openCommunity("13800000001", 0);
		final ListView list = (ListView) page(main, CommunityBroadcastFragment.class).findViewById(R.id.topicList);
		assertTrue(waitFor(shows(list, "旧公告")));

		main.findViewById(R.id.addBtn).performClick();
		Intent started = waitForStarted();
		assertEquals("broadcast", started.getStringExtra("type"));
		final AddTopicActivity add = Robolectric.buildActivity(AddTopicActivity.class, started).setup().get();
		assertEquals("发布公告", ((TextView) add.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, add.findViewById(R.id.inputTag).getVisibility());

		add.findViewById(R.id.right).performClick();
		assertEquals("输入标题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(row("topics", "title", "停电通知"));

		((EditText) add.findViewById(R.id.inputTitle)).setText("停电通知");
		((EditText) add.findViewById(R.id.inputContent)).setText("周六9点到12点停电");
		addPicture(add, 1, picture("notice.jpg", 300, 200));
		add.findViewById(R.id.right).performClick();
		assertTrue(waitFor(finished(add)));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> stored = row("topics", "title", "停电通知");
		assertEquals("broadcast", stored.get("type"));
		assertEquals("周六9点到12点停电", stored.get("communityDesc"));
		assertEquals(1, ((List<?>) stored.get("imageBos")).size());

		shadowOf(main).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertTrue(waitFor(shows(list, "停电通知")));
		String rows = texts(list);
		assertTrue(rows, rows.indexOf("停电通知") < rows.indexOf("旧公告"));
	}

	@Test
	public void topicWithCameraAndGalleryPicturesIsStoredAndListed() throws Exception {
		final MainActivity main = openCommunity("13800000003", 1);
		final ListView list = (ListView) page(main, CommunityTopicFragment.class).findViewById(R.id.topicList);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.topicDefaultView).getVisibility() == View.VISIBLE;
			}
		}));
		main.findViewById(R.id.addTopicBtn).performClick();
		Intent started = waitForStarted();
		final AddTopicActivity add = Robolectric.buildActivity(AddTopicActivity.class, started).setup().get();
		assertEquals("我要晒图", ((TextView) add.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, add.findViewById(R.id.inputTitle).getVisibility());

		((EditText) add.findViewById(R.id.inputContent)).setText("小区的樱花开了");
		((EditText) add.findViewById(R.id.inputTag)).setText("风景");
		mediaStore();
		addPicture(add, 0, picture("camera.jpg", 1500, 600));
		addPicture(add, 1, picture("gallery.jpg", 300, 200));
		add.findViewById(R.id.right).performClick();
		assertTrue(waitFor(finished(add)));
		Map<String, Object> stored = row("topics", "communityDesc", "小区的樱花开了");
		assertEquals("topic", stored.get("type"));
		assertEquals("风景", stored.get("tag"));
		List<?> images = (List<?>) stored.get("imageBos");
		assertEquals(2, images.size());
		int widest = 0;
		for (Object image : images) {
			InputStream in = new URL((String) ((Map<?, ?>) image).get("url")).openStream();
			widest = Math.max(widest, BitmapFactory.decodeStream(in).getWidth());
			in.close();
		}
		assertEquals("the camera picture is shrunk to 1000 px", 1000, widest);

		shadowOf(main).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertTrue(waitFor(shows(list, "小区的樱花开了")));
		GridView pictures = (GridView) list.findViewById(R.id.imagesGridView);
		assertEquals(2, pictures.getAdapter().getCount());
	}

	/** Taps the grid's add cell, picks camera (0) or gallery (1) in the chooser and answers with the file. */
	public static void addPicture(final AddTopicActivity add, int choice, File file) throws Exception {
		final GridView grid = (GridView) add.findViewById(R.id.selectImages);
		final int before = grid.getAdapter().getCount();
		grid.getAdapter().getView(before - 1, null, grid).findViewById(R.id.addMore).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		ShadowActivity.IntentForResult asked = shadowOf(add).getNextStartedActivityForResult();
		Intent answer = null;
		if (choice == 0) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
			Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			assertEquals("content", out.getScheme());
			assertTrue(file.renameTo(new File(scanned)));
		} else {
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			answer = new Intent().setData(Uri.fromFile(file));
		}
		shadowOf(add).receiveResult(asked.intent, Activity.RESULT_OK, answer);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == before + 1;
			}
		}));
	}

	/** The file behind the content Uri that the media store gave for the camera's output file. */
	static String scanned;

	/**
	 * The system's media store (none under Robolectric): the platform has it scan the camera's output
	 * file and hands the camera a content Uri for it.
	 */
	public static void mediaStore() {
		ContentProvider media = new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
			public Bundle call(String method, String arg, Bundle extras) {
				scanned = arg;
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
				return out;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}
}
