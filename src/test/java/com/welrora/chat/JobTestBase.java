package com.welrora.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	/** Idles the main looper until the condition holds (10 s at most); returns whether it held. */
	protected static boolean waitFor(Callable<Boolean> condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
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

	/** The first stored row of a server table whose key has the value, or null. */
	protected static Map<String, Object> row(String table, String key, Object value) {
		return server.store.find(table, key, value);
	}
}
