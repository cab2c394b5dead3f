package com.welrora.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends JobTestBase {

	@Test
	public void startsAgainstTheServerAndReachesLogin() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = waitForStarted();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
