/*
 * Checks the title the conversation screen puts in its custom action bar for three ways of opening
 * it: a private chat shows the name passed to startPrivateChat, a chat room shows a fixed
 * meeting-room title, and a plain intent falls back to the default title. Each chat call is caught
 * with waitForStarted, and open builds that captured intent into a running activity.
 */
package com.welrora.chat.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;

public class ConversationActivityTest extends JobTestBase {

	private static ConversationActivity open(Intent intent) {
		// setup() runs create, start and resume, so the custom action bar view exists before title
		// reads from it.
		return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
	}

	private static String title(ConversationActivity chat) {
		return ((TextView) chat.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void titleFromTheUriMeetingRoomForAChatRoomDefaultOtherwiseAndBackCloses() {
		login("13800000002", "123456");
		RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), "uuid-1", "李娜");
		ConversationActivity chat = open(waitForStarted());
		assertEquals("李娜", title(chat));
		assertTrue(texts(chat).contains("李娜 (uuid-1)"));

		RongIM.getInstance().startChatRoomChat(RuntimeEnvironment.getApplication(), "room-xihu-garden", true);
		assertEquals("会议室", title(open(waitForStarted())));

		assertEquals("邻亲", title(open(new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class))));

		// The back click goes to the first screen, which was opened before the other two, so
		// isFinishing is checked on that screen alone.
		chat.getActionBar().getCustomView().findViewById(R.id.backBtn).performClick();
		assertTrue(chat.isFinishing());
	}
}
