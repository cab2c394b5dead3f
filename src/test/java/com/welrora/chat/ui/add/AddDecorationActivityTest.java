/*
 * Adds a home-decoration entry from the profile screen with one picture and text, and checks it is
 * stored, listed when the profile is opened again, and deleted only after the confirm dialog. A
 * second test fills the form with six pictures and expects the add-more cell to refuse a seventh.
 * Native graphics mode applies to the whole class.
 */
package com.welrora.chat.ui.add;

import static com.welrora.chat.ui.mine.MineDetailActivityTest.finished;
import static com.welrora.chat.ui.mine.MineFragmentTest.listWith;
import static com.welrora.chat.ui.mine.MineDetailActivityTest.openProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;
import com.welrora.chat.ui.mine.MineDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDecorationActivityTest extends JobTestBase {

	@Test
	public void entryWithPhotoIsAddedShownInTheLogAndDeletedAfterConfirm() throws Exception {
		MineDetailActivity profile = openProfile("13800000002");
		profile.findViewById(R.id.addHomeDecorationBtn).performClick();
		// The add button's launch is taken from the profile's recorded starts.
		Intent started = shadowOf(profile).getNextStartedActivity();
		AddDecorationActivity form = Robolectric.buildActivity(AddDecorationActivity.class, started).setup().get();
		assertTrue(texts(form).contains("添加我家装修"));
		addPicture(form, 0, picture("photo.jpg", 640, 480));
		((EditText) form.findViewById(R.id.inputContent)).setText("水电改造完成");
		form.findViewById(R.id.right).performClick();
		// Waits until the form finishes after the server's reply.
		assertTrue(waitFor(finished(form)));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> stored = server.store.table("decorations");
		// Exactly one row, so the table must have held no decorations before this add.
		assertEquals(1, stored.size());
		assertEquals("水电改造完成", stored.get(0).get("stepDesc"));
		assertEquals(1, ((List<?>) stored.get(0).get("imageBos")).size());

		// the profile opened again lists it; its delete asks first, then the server drops it
		profile = openProfile("13800000002");
		// Waits until the reopened profile's list holds one entry.
		ListView log = listWith(profile, R.id.decorationList, 1);
		assertTrue(texts(profile).contains("水电改造完成"));
		// The row view is built from the adapter so that its delete button can be clicked.
		log.getAdapter().getView(0, null, log).findViewById(R.id.deleteBtn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除家居信息?", shadowOf(confirm).getMessage().toString());
		// Only the positive button of the confirm dialog sends the delete.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the list reloads with no rows.
		listWith(profile, R.id.decorationList, 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(stored.isEmpty());
	}

	@Test
	public void sixPicturesAtMost() throws Exception {
		// Started with no intent, since only the picture limit is tested.
		AddDecorationActivity form = Robolectric.buildActivity(AddDecorationActivity.class).setup().get();
		for (int i = 0; i < 6; i++) {
			addPicture(form, 1, picture("room.jpg", 40, 30));
		}
		GridView grid = (GridView) form.findViewById(R.id.selectImages);
		// After six pictures the adapter's position 6 is the add-more cell.
		grid.getAdapter().getView(6, null, grid).findViewById(R.id.addMore).performClick();
		assertEquals("最多可以选择6张图", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The refusal must not start a picker for a result.
		assertNull(shadowOf(form).getNextStartedActivityForResult());
	}
}
