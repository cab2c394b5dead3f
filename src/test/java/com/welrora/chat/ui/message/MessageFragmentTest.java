/*
 * Logs in and opens a private chat once, so the conversation list has an earlier entry. It then
 * builds the main screen and polls its fragments until the message tab shows that chat under the
 * name and community room that the app's user lookup supplies. Tapping the row's portrait must
 * open the contact detail for that neighbour, and the tab's add button opens the add screen.
 */
package com.welrora.chat.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.ui.MainActivity;
import com.welrora.chat.utils.GlobalNoticeActivity;
import com.welrora.chat.ui.add.AddMidleActivity;
import com.welrora.chat.ui.contact.ContactDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;

import java.util.Map;
import java.util.concurrent.Callable;

public class MessageFragmentTest extends JobTestBase {

	@Test
	public void listsEarlierChatsByTheProvidersNamesAndPortraitOpensTheNeighbour() {
		Intent home = login("13800000001", "123456");
		// a chat with 王强 opened before, as the contact screen opens it
		Map<String, Object> wang = row("users", "account", "13800000003");
		RongIM.getInstance().startPrivateChat(RuntimeEnvironment.getApplication(), (String) wang.get("userUUID"), "王强");
		// The chat's started intent is taken here, so the next waitForStarted sees what the main
		// screen starts.
		waitForStarted();

		final MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		// the server's notice for everyone opens first; it is set aside here
		assertEquals(GlobalNoticeActivity.class.getName(), waitForStarted().getComponent().getClassName());
		// A one-element array lets the anonymous Callable pass the found view back out, since the
		// locals it captures must be final.
		final View[] tab = new View[1];
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The message fragment's view exists only once the tab is built, so the search
				// runs again on every poll rather than once.
				for (Fragment f : main.getSupportFragmentManager().getFragments()) {
					if (f instanceof MessageFragment && f.getView() != null) {
						tab[0] = f.getView();
					}
				}
				return tab[0] != null && texts(tab[0]).contains("王强(西湖花园 5-101)");
			}
		}));
		assertTrue(texts(tab[0]).startsWith("窝邻\n"));

		// The conversation list is the first child of the sessionDetails container. The first
		// child of its first row is the portrait whose click is tested.
		ListView conversations = (ListView) ((ViewGroup) tab[0].findViewById(R.id.sessionDetails)).getChildAt(0);
		((ViewGroup) conversations.getChildAt(0)).getChildAt(0).performClick();
		Intent detail = waitForStarted();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The user extra travels serialized in the intent, so the account read back shows which
		// seeded user the portrait stands for.
		assertEquals("13800000003", ((UserBo) detail.getSerializableExtra("user")).getAccount());
		ContactDetailActivity contact = Robolectric.buildActivity(ContactDetailActivity.class, detail).setup().get();
		assertTrue(texts(contact).contains("王强 详情"));

		tab[0].findViewById(R.id.add).performClick();
		assertEquals(AddMidleActivity.class.getName(), waitForStarted().getComponent().getClassName());
	}
}
