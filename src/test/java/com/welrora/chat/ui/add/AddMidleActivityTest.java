/*
 * Drives the community page's add button to the publish menu. For each of the menu's five grid
 * items in turn, it checks that the menu finishes, that the matching form starts with the expected
 * type extra, and that the form's header shows its whole title. The three arrays are indexed
 * together by grid position, so reordering the menu means reordering all of them.
 */
package com.welrora.chat.ui.add;

import static com.welrora.chat.ui.community.CommunityFragmentTest.openCommunity;
import static com.welrora.chat.ui.community.CommunityFragmentTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.MainActivity;
import com.welrora.chat.ui.community.CommunityFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AddMidleActivityTest extends JobTestBase {

	@Test
	public void fiveItemsOpenTheirFormsWithTitles() {
		MainActivity main = openCommunity("13800000001", 2);
		page(main, CommunityFragment.class).findViewById(R.id.add).performClick();
		Intent menuIntent = waitForStarted();
		@SuppressWarnings("unchecked")
		Class<? extends Activity>[] forms = new Class[]{AddTopicActivity.class, AddTopicActivity.class, AddAcitivityActivity.class,
				AddLifeAroundActivity.class, AddReponseActivity.class};
		String[] titles = {"新鲜事", "发布公告", "发布活动", "完善配套", "用户反馈"};
		// The feedback form is started with no type extra, so getStringExtra gives null for the
		// last item.
		String[] types = {"topic", "broadcast", "activity", "lifeAround", null};
		for (int i = 0; i < 5; i++) {
			// The menu is rebuilt from the same intent on each pass, because each item click
			// finishes the previous instance.
			AddMidleActivity menu = Robolectric.buildActivity(AddMidleActivity.class, menuIntent).setup().get();
			assertTrue(texts(menu), texts(menu).contains("小区新鲜事\n发布公告\n发布活动\n完善配套\n用户反馈\n"));
			GridView items = (GridView) menu.findViewById(R.id.menuListView);
			items.performItemClick(items.getChildAt(i), i, i);
			assertTrue(menu.isFinishing());
			Intent form = waitForStarted();
			assertEquals(forms[i].getName(), form.getComponent().getClassName());
			assertEquals(types[i], form.getStringExtra("type"));
			Activity shown = Robolectric.buildActivity(forms[i], form).setup().get();
			TextView title = (TextView) shown.findViewById(R.id.title);
			assertEquals(titles[i], title.getText().toString());
			// the header gives the title room for its text
			assertTrue(titles[i], title.getWidth() >= title.getPaint().measureText(titles[i]));
		}
	}
}
