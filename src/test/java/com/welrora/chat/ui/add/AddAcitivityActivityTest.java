/*
 * Fills in and submits the activity-publishing form, reached from the community tab of
 * MainActivity. The test sets the start time through TimePickerDialog and the address through the
 * map screen, and it returns each screen's result to the form by hand. It then checks the server's
 * stored row, the activity list and the community page's reload. A second test checks the form's
 * refusals: no address, and more than three pictures.
 */
package com.welrora.chat.ui.add;

import static com.welrora.chat.ui.community.ActivityDetailActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.map.MapView;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.MainActivity;
import com.welrora.chat.ui.community.ActivityListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class AddAcitivityActivityTest extends JobTestBase {

	@Test
	public void publishFromTopicsPageShowsInListAndHeader() throws Exception {
		final MainActivity main = openMain("13800000001");
		((GridView) main.findViewById(R.id.tablebar)).performItemClick(null, 2, 2);
		// The add button exists only once the community tab, index 2, has built its view.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.addActivityBtn) != null;
			}
		}));
		// The second sub-title button shows the page whose add button opens the form.
		main.findViewById(R.id.subTitleSecondButton).performClick();
		main.findViewById(R.id.addActivityBtn).performClick();
		// Robolectric records the launch without starting it, so the form is built from the
		// captured intent.
		Intent addIntent = waitForStarted();
		AddAcitivityActivity form = Robolectric.buildActivity(AddAcitivityActivity.class, addIntent).setup().get();
		assertEquals("发布活动", text(form, R.id.title));
		((EditText) form.findViewById(R.id.inputTitle)).setText("中秋赏月晚会");
		((EditText) form.findViewById(R.id.inputContent)).setText("带上月饼来草坪集合");

		form.findViewById(R.id.startTimeView).performClick();
		Intent pick = waitForStarted();
		TimePickerDialog picker = Robolectric.buildActivity(TimePickerDialog.class, pick).setup().get();
		assertEquals("选择时间", text(picker, R.id.timeTitle));
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2030, 8, 18);
		((TimePicker) picker.findViewById(R.id.time_picker)).setHour(19);
		((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(5);
		picker.findViewById(R.id.okBtn).performClick();
		// The picker's result is passed back to the form by hand, as Robolectric does not deliver
		// it.
		shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("2030-09-18 19:05", text(form, R.id.startTime));

		// the address comes from the map screen's first fix
		form.findViewById(R.id.location).performClick();
		Intent mapIntent = waitForStarted();
		final SelectMapAddressActivity map = Robolectric.buildActivity(SelectMapAddressActivity.class, mapIntent).setup().get();
		// Confirming before the first fix would return no place, so the test waits for one.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((MapView) map.findViewById(R.id.bmapView)).getMap().getMyLocationData() != null;
			}
		}));
		map.findViewById(R.id.right).performClick();
		shadowOf(form).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("杭州市拱墅区桂香街18号", text(form, R.id.locationValue));
		addPicture(form, 1, picture("photo.jpg", 40, 30));

		// Before publishing, the main screen must not show the title yet, so its later appearance
		// comes from the reload.
		assertFalse(texts(main).contains("中秋赏月晚会"));
		form.findViewById(R.id.right).performClick();
		waitForToast("添加成功");
		assertTrue(form.isFinishing());
		Map<String, Object> stored = row("activities", "title", "中秋赏月晚会");
		assertEquals("带上月饼来草坪集合", stored.get("communityDesc"));
		assertEquals("2030-09-18 19:05", stored.get("entryDatetime"));
		assertEquals("杭州市拱墅区桂香街18号", stored.get("location"));
		// Coordinates are stored as strings taken from the map's fix.
		assertEquals("30.2741", stored.get("lat"));
		assertEquals("120.1551", stored.get("lng"));
		assertEquals(1, ((List<?>) stored.get("imageBos")).size());

		final ActivityListActivity list = Robolectric.buildActivity(ActivityListActivity.class).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A list row shows title, time, address and description on separate lines, in that
				// order.
				return texts(list).contains("中秋赏月晚会\n2030-09-18 19:05\n杭州市拱墅区桂香街18号\n带上月饼来草坪集合");
			}
		}));
		// the topics page's header reloads on the form's answer
		shadowOf(main).receiveResult(addIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// Polled because the header reloads from the server after the result arrives.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(main).contains("中秋赏月晚会");
			}
		}));
	}

	@Test
	public void noAddressAndFourthPhotoAreRefused() throws Exception {
		// Built straight from title and type extras, with no address ever picked.
		AddAcitivityActivity form = Robolectric.buildActivity(AddAcitivityActivity.class,
				new Intent().putExtra("title", "发布活动").putExtra("type", "activity")).setup().get();
		((EditText) form.findViewById(R.id.inputTitle)).setText("没有地点的活动");
		form.findViewById(R.id.right).performClick();
		// The address check fails before any request, so no row is stored.
		assertEquals("地址不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(row("activities", "title", "没有地点的活动"));

		addPicture(form, 1, picture("photo.jpg", 40, 30));
		addPicture(form, 1, picture("photo.jpg", 40, 30));
		addPicture(form, 1, picture("photo.jpg", 40, 30));
		GridView grid = (GridView) form.findViewById(R.id.selectImages);
		// With three pictures the cell at index 3 is the add-more cell; pressing it only raises
		// the limit message.
		grid.getChildAt(3).findViewById(R.id.addMore).performClick();
		assertEquals("Select a maximum of 3 photos", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No picker may start once the limit is reached.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Reads the text of a TextView found by id.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
