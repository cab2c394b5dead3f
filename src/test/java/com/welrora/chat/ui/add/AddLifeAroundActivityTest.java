/*
 * Adds a life-around entry from a type's list screen and from the add menu. The form loads its
 * spinner of types from the server with the list's own type preselected. The test picks an address
 * from the map screen's first fix and adds a picture before submitting, then checks the stored row
 * and that the list reloads on the form's result. A second test checks the refusals for a missing
 * name, a missing address and a seventh picture, and that none of them stores anything.
 */
package com.welrora.chat.ui.add;

import static com.welrora.chat.ui.community.LifeAroundListActivityTest.list;
import static com.welrora.chat.ui.community.LifeAroundListActivityTest.name;
import static com.welrora.chat.ui.community.LifeAroundListActivityTest.open;
import static com.welrora.chat.ui.community.LifeAroundListActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.community.LifeAroundListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class AddLifeAroundActivityTest extends JobTestBase {

	@Test
	public void addedEntryIsStoredAndListed() throws Exception {
		login("13800000001", "123456");
		// Opens the hospital list with display name 医院; list(screen, 0) waits for its empty list.
		LifeAroundListActivity screen = open("hospital", "医院");
		final ListView list = list(screen, 0);
		// the header's add button opens the form for this type
		screen.findViewById(R.id.add).performClick();
		// The header's button only starts the form, not for a result; its type extra is the
		// display name, not the code.
		Intent header = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddLifeAroundActivity.class.getName(), header.getComponent().getClassName());
		assertEquals("医院", header.getStringExtra("type"));
		// so does the empty list's one, which reloads the list when the entry is added
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(list.getRootView()).contains("还没有人添加医院信息");
			}
		}));
		// The empty-state button sits in the page three parents above the list.
		View page = (View) list.getParent().getParent().getParent();
		Button recommend = (Button) page.findViewById(R.id.addTopicBtn);
		assertEquals("推荐医院", recommend.getText().toString());
		recommend.performClick();
		// This launch asks for a result, which is what lets the list reload after an add.
		Intent opened = shadowOf(screen).getNextStartedActivityForResult().intent;
		final AddLifeAroundActivity add = form(opened);
		assertEquals("完善配套", ((TextView) add.findViewById(R.id.title)).getText().toString());
		// the types come from the server, the list's own type preselected
		Spinner types = (Spinner) add.findViewById(R.id.sp_life_around_type);
		// One spinner item for each type in the server seed.
		assertEquals(server.store.seed().getAsJsonArray("lifeAroundTypes").size(), types.getCount());
		assertEquals("医院", ((TextView) types.getSelectedView()).getText().toString());

		((EditText) add.findViewById(R.id.et_life_around_name)).setText("邻里诊所");
		((EditText) add.findViewById(R.id.et_life_around_detail)).setText("全科门诊");
		((EditText) add.findViewById(R.id.phone)).setText("0571-88886666");
		String address = pickAddress(add);
		addPicture(add, 1, picture("shop.jpg", 40, 30));
		add.findViewById(R.id.right).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		}));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		Map<String, Object> stored = row("lifeArounds", "name", "邻里诊所");
		// The row holds the type code hospital, although the form was opened with the display
		// name.
		assertEquals("hospital", stored.get("lifearoundType"));
		assertEquals(address, stored.get("address"));
		assertEquals("全科门诊", stored.get("detailInfo"));
		assertEquals("0571-88886666", stored.get("lifearoundPhone"));
		// Coordinates are stored as strings and compared as numbers within 1e-6.
		assertEquals(30.2741, Double.parseDouble((String) stored.get("lat")), 1e-6);
		assertEquals(120.1551, Double.parseDouble((String) stored.get("lng")), 1e-6);
		// The entry is tied to the logged-in account's user id.
		assertEquals(row("users", "account", "13800000001").get("id"), stored.get("userId"));
		assertEquals(1, ((List<?>) stored.get("imageBos")).size());

		// Passing back the form's RESULT_OK is what triggers the list's reload.
		shadowOf(screen).receiveResult(opened, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Needs one row, and the first row must be the new entry.
				return rows(list, 1).call() && "邻里诊所".equals(name(list, 0));
			}
		}));
	}

	@Test
	public void missingNameOrAddressAndSeventhPhotoAreRefused() throws Exception {
		login("13800000002", "123456");
		AddMidleActivity menu = Robolectric.buildActivity(AddMidleActivity.class).setup().get();
		GridView items = (GridView) menu.findViewById(R.id.menuListView);
		assertTrue(texts(items).contains("完善配套"));
		// Position 3 of the add menu opens this form.
		items.performItemClick(null, 3, 3);
		final AddLifeAroundActivity add = form(waitForStarted());
		assertEquals("完善配套", ((TextView) add.findViewById(R.id.title)).getText().toString());
		// Counted first so the refusals can be shown to store nothing.
		int before = server.store.table("lifeArounds").size();
		add.findViewById(R.id.right).performClick();
		// Name is checked before address, so an empty form reports the missing name.
		assertEquals("名称不能为空", message());
		((EditText) add.findViewById(R.id.et_life_around_name)).setText("无址小店");
		add.findViewById(R.id.right).performClick();
		assertEquals("地址不能为空", message());
		// Gives any request that was sent by mistake time to reach the server before the count is
		// compared.
		Thread.sleep(300);
		assertEquals(before, server.store.table("lifeArounds").size());

		for (int i = 0; i < 6; i++) {
			addPicture(add, 1, picture("shop.jpg", 40, 30));
		}
		// With six pictures the child at index 6 is the add-more cell.
		grid(add).getChildAt(6).findViewById(R.id.addMore).performClick();
		assertEquals("最多可以选择6张图片", message());
	}

	/** Starts the form and waits for the server's types in its spinner. */
	private static AddLifeAroundActivity form(Intent intent) {
		// The spinner is empty until the server's types arrive, so the form is returned only after
		// that.
		final AddLifeAroundActivity add = Robolectric.buildActivity(AddLifeAroundActivity.class, intent).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) add.findViewById(R.id.sp_life_around_type)).getCount() > 0;
			}
		}));
		return add;
	}

	/** Picks the address on the map screen: its first position fix, confirmed. Returns the address. */
	private static String pickAddress(AddLifeAroundActivity add) {
		add.findViewById(R.id.selectAddressView).performClick();
		// The address screen is started for a result, taken from the form's recorded starts.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		final SelectMapAddressActivity map = Robolectric.buildActivity(SelectMapAddressActivity.class, pick).setup().get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Confirming before the first fix would return no place.
				return ((MapView) map.findViewById(R.id.bmapView)).getMap().getMyLocationData() != null;
			}
		}));
		map.findViewById(R.id.right).performClick();
		Intent result = shadowOf(map).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		// The map's answer is handed back as RESULT_OK with its intent.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, result);
		String address = ((TextView) add.findViewById(R.id.et_life_around_address)).getText().toString();
		// The address field shows the map's location extra unchanged, and it must not be empty.
		assertEquals(result.getStringExtra("location"), address);
		assertTrue(address.length() > 0);
		return address;
	}

	private static GridView grid(AddLifeAroundActivity add) {
		return (GridView) add.findViewById(R.id.selectImages);
	}

	private static String message() {
		// Message of the latest alert dialog, where the form's refusals appear.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
