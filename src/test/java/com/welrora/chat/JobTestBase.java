package com.welrora.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.welrora.chat.ui.LoginActivity;
import com.welrora.chat.ui.MainActivity;
import com.welrora.chat.utils.GlobalNoticeActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import homechat.HomeChatServer;

/**
 * Runs the HomeChat stand-in server in this process and points the app at it; helps a test wait for the
 * answers that xUtils posts to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	protected static HomeChatServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new HomeChatServer(0);
		server.start();
		System.setProperty("homechat.domain", server.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("homechat.domain");
	}

	/** Lets the late answers of the image loaders and of xUtils land in this test, not in the next one's set-up. */
	@After
	public void settleLateAnswers() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper (its clock 50 ms a step) until the condition holds (10 s at most); returns whether it held. */
	protected static boolean waitFor(Callable<Boolean> condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				if (condition.call()) {
					return true;
				}
				Thread.sleep(25);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return false;
	}

	/** Waits for the next activity that the app starts and returns its intent, or null. */
	protected static Intent waitForStarted() {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** All the texts of the visible TextViews under a view, joined by new lines. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	protected static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Logs in through the login screen as a user does; returns the MainActivity intent it starts. */
	protected static Intent login(String account, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.email)).setText(account);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.email_sign_in_button).performClick();
		Intent main = waitForStarted();
		if (main == null || !MainActivity.class.getName().equals(main.getComponent().getClassName())) {
			throw new AssertionError("login failed: " + texts(activity));
		}
		return main;
	}

	/** Logs in and opens the main screen; waits for the server's notice for everyone, which it opens first. */
	protected static MainActivity openMain(String account) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(account, "123456")).setup().get();
		assertEquals(GlobalNoticeActivity.class.getName(), waitForStarted().getComponent().getClassName());
		return main;
	}

	/** The first stored row of a server table whose key has the value, or null. */
	protected static Map<String, Object> row(String table, String key, Object value) {
		return server.store.find(table, key, value);
	}

	/**
	 * Drags a finger down the layout from its top, as a user pulls a list to refresh it, then ends the
	 * spinner's animation (Robolectric draws no frames, so the spinner's onAnimationEnd is called here).
	 */
	protected static void pull(SwipeRefreshLayout layout) {
		// the screen settles first: a pull only starts on a list laid out at its top
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		for (int y = 25; y <= 600; y += 25) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
		try {
			Method end = View.class.getDeclaredMethod("onAnimationEnd");
			end.setAccessible(true);
			for (int i = 0; i < layout.getChildCount(); i++) {
				if (layout.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
					end.invoke(layout.getChildAt(i));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Empties the server's seeded list of that name, pulls the list to reload and waits till it shows no row; refills the seed. */
	protected static void pullWithNoneLeft(final ListView list, String seedList) {
		JsonArray data = server.store.seed().getAsJsonArray(seedList);
		JsonArray kept = data.deepCopy();
		while (data.size() > 0) {
			data.remove(0);
		}
		try {
			pull((SwipeRefreshLayout) list.getParent());
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !((SwipeRefreshLayout) list.getParent()).isRefreshing() && list.getChildCount() == 0;
				}
			}));
		} finally {
			data.addAll(kept);
		}
	}

	/** A one-colour JPEG picture file of that size in the app's cache, as a camera or the gallery hands over. */
	protected static File picture(String name, int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 80, 40));
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** Taps the add cell of the form's picture grid, answers the chooser with the file and waits for its cell. */
	protected static void addPicture(Activity form, int choice, File file) {
		final GridView grid = (GridView) form.findViewById(R.id.selectImages);
		final int before = grid.getAdapter().getCount();
		grid.getAdapter().getView(before - 1, null, grid).findViewById(R.id.addMore).performClick();
		choosePicture(form, choice, file);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == before + 1 && grid.getChildCount() == before + 1;
			}
		}));
	}

	/** Picks camera (0) or gallery (1) in the open photo chooser and answers the form with the picture file. */
	protected static void choosePicture(Activity form, int choice, File file) {
		if (choice == 0) {
			mediaStore();
		}
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
		// Robolectric lists each start twice: it goes from the other list too
		shadowOf(form).getNextStartedActivity();
		Intent answer = null;
		if (choice == 0) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
			assertEquals(Uri.parse(SCANNED), asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
			assertTrue(file.renameTo(new File(scanned)));
		} else {
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			answer = new Intent().setData(Uri.fromFile(file));
		}
		shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, answer);
	}

	private static final String SCANNED = "content://media/external/images/media/1";
	/** The file the media store scanned, behind its content Uri SCANNED. */
	private static String scanned;

	/**
	 * The system's media store (none under Robolectric): the platform has it scan the camera's output
	 * file and hands the camera a content Uri for it.
	 */
	private static void mediaStore() {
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
				out.putParcelable(Intent.EXTRA_STREAM, Uri.parse(SCANNED));
				return out;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}
}
