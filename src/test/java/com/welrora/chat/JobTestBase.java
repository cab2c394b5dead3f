package com.welrora.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welrora.chat.ui.LoginActivity;
import com.welrora.chat.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	/** The first stored row of a server table whose key has the value, or null. */
	protected static Map<String, Object> row(String table, String key, Object value) {
		return server.store.find(table, key, value);
	}
}
