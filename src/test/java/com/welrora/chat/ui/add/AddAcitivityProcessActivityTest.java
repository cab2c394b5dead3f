/*
 * Posts a progress update for an existing community activity from its detail screen. The test
 * creates the activity and an earlier update on the server, opens the update form from the
 * detail's button, fills in content, status, a place and a picture, and submits. It checks the
 * stored row, then hands the form's result back to the detail screen and expects the new update
 * listed above the earlier one.
 */
package com.welrora.chat.ui.add;

import static com.welrora.chat.ui.community.ActivityDetailActivityTest.newActivity;
import static com.welrora.chat.ui.community.ActivityDetailActivityTest.processRow;
import static com.welrora.chat.ui.community.ActivityDetailActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.community.ActivityDetailActivity;
import com.welrora.chat.ui.community.ActivityDetailActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class AddAcitivityProcessActivityTest extends JobTestBase {

	@Test
	public void creatorPostsUpdateShownFirstInDetail() throws Exception {
		login("13800000001", "123456");
		// Creates the activity owned by the same account, then an earlier update with status 未开始
		// that must end up second.
		String id = newActivity("13800000001", "楼道大扫除");
		processRow(id, "13800000001", "报名开始了", "未开始");
		final ActivityDetailActivity detail = ActivityDetailActivityTest.open(id);
		detail.findViewById(R.id.updateStatus).performClick();
		Intent intent = waitForStarted();
		AddAcitivityProcessActivity form = Robolectric.buildActivity(AddAcitivityProcessActivity.class, intent).setup().get();
		assertEquals("更新活动状态", ((TextView) form.findViewById(R.id.title)).getText().toString());
		((EditText) form.findViewById(R.id.inputUpdateContent)).setText("已清理完三号楼");
		((RadioGroup) form.findViewById(R.id.status)).getChildAt(1).performClick(); // 进行中
		// a place, as the map screen answers it
		form.findViewById(R.id.location).performClick();
		Intent mapIntent = waitForStarted();
		assertEquals(SelectMapAddressActivity.class.getName(), mapIntent.getComponent().getClassName());
		// The map screen is not run here; its answer is supplied directly as a place with lat and
		// lng extras.
		shadowOf(form).receiveResult(mapIntent, Activity.RESULT_OK, new Intent().putExtra("location", "杭州市拱墅区安居巷5号")
				.putExtra("lat", "30.2821").putExtra("lng", "120.1545"));
		addPicture(form, 1, picture("photo.jpg", 40, 30));
		form.findViewById(R.id.right).performClick();
		waitForToast("更新成功");
		assertTrue(form.isFinishing());
		// The form reports RESULT_OK, which the detail screen needs in order to reload.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Map<String, Object> stored = row("activityProcesses", "updateDesc", "已清理完三号楼");
		// The stored activity id is compared as text with the id returned when it was created.
		assertEquals(id, String.valueOf(stored.get("activityId")));
		assertEquals("进行中", stored.get("curStatus"));
		assertEquals("杭州市拱墅区安居巷5号", stored.get("location"));
		assertEquals("30.2821", stored.get("lat"));
		assertEquals(1, ((List<?>) stored.get("imageBos")).size());

		shadowOf(detail).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		final ListView updates = (ListView) detail.findViewById(R.id.updateMessageList);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polled until both updates are listed after the reload.
				return updates.getChildCount() == 2;
			}
		}));
		String first = texts(updates.getChildAt(0));
		// Stored status 进行中 is shown as 活动进行中, next to the new text and place.
		assertTrue(first, first.contains("已清理完三号楼") && first.contains("活动进行中") && first.contains("杭州市拱墅区安居巷5号"));
		assertTrue(texts(updates.getChildAt(1)).contains("报名开始了"));
	}
}
