package com.welrora.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welrora.chat.ui.LoginActivity;
import com.welrora.chat.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import homechat.HomeChatServer;

/**
 * The start command (see README, "Start"): starts the app (its Application and the launcher SplashActivity) against
 * the HomeChat server of system property homechat.domain, or against a stand-in server started here when it is
 * unset, and follows the screens it opens until one waits for the user. Prints each screen's visible texts and
 * saves its picture as target/screens/NN-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		HomeChatServer server = null;
		if (System.getProperty("homechat.domain") == null) {
			server = new HomeChatServer(0);
			server.start();
			System.setProperty("homechat.domain", server.baseUrl());
		}
		try {
			System.out.println("HomeChat server: " + System.getProperty("homechat.domain"));
			File dir = new File("target/screens");
			dir.mkdirs();
			Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
			File png;
			for (int n = 1; ; n++) {
				Intent next = nextStarted();
				png = new File(dir, String.format("%02d-%s.png", n, screen.getClass().getSimpleName()));
				System.out.println("== " + n + " " + screen.getClass().getName() + "\n" + texts(screen.getWindow().getDecorView()));
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					System.out.println("-- dialog:\n" + texts(dialog.getWindow().getDecorView()));
				}
				save(screen.getWindow().getDecorView(), png);
				System.out.println("-> " + png.getAbsolutePath());
				if (next == null) {
					break;
				}
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
			}
			assertEquals(LoginActivity.class, screen.getClass());
			assertTrue(png.length() > 0);
		} finally {
			if (server != null) {
				server.stop();
				System.clearProperty("homechat.domain");
			}
		}
	}

	/** Runs the main looper (50 ms a step, 10 s of looper time) until the app starts an activity; its intent or null. */
	private static Intent nextStarted() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(25);
		}
		return null;
	}

	/** The texts (or, when empty, the hints of input fields) of the visible TextViews, one a line. */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (tv.getText().length() > 0) {
				sb.append(tv.getText()).append('\n');
			} else if (tv instanceof EditText && tv.getHint() != null) {
				sb.append('[').append(tv.getHint()).append("]\n");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Lays the view out at the display size, draws it into a bitmap and writes that as PNG. */
	private static void save(View view, File png) throws Exception {
		DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
