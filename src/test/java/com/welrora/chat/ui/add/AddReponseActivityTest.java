/*
 * Checks the feedback form against the test server's responses table. A description with a chosen
 * category and one photo is stored and the form finishes. An empty description is refused with a
 * dialog and nothing is stored. A tap on add-more with three photos already chosen shows a limit
 * dialog instead.
 */
package com.welrora.chat.ui.add;

import static com.welrora.chat.ui.mine.MineDetailActivityTest.finished;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.welrora.chat.JobTestBase;
import com.welrora.chat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddReponseActivityTest extends JobTestBase {

	/**
	 * Returns the latest alert's message only while that alert is still showing, so a dismissed
	 * earlier dialog reads as null rather than as a stale message.
	 */
	private static String latestDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void feedbackWithCategoryTextAndPhotoIsStored() throws Exception {
		login("13800000001", "123456");
		AddReponseActivity form = Robolectric.buildActivity(AddReponseActivity.class).setup().get();
		Spinner category = (Spinner) form.findViewById(R.id.sp_life_around_type);
		// Spinner position 2 is the category whose label the stored type is compared against
		// below.
		category.setSelection(2);
		((EditText) form.findViewById(R.id.inputContent)).setText("电梯经常停在三楼不动");
		addPicture(form, 0, picture("photo.jpg", 640, 480));
		form.findViewById(R.id.submitBtn).performClick();
		assertTrue(waitFor(finished(form)));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> stored = row("responses", "content", "电梯经常停在三楼不动");
		assertEquals("物业服务", stored.get("type"));
		assertEquals(1, ((List<?>) stored.get("imageBos")).size());
	}

	@Test
	public void descriptionIsRequiredAndAFourthPhotoIsRefused() throws Exception {
		login("13800000002", "123456");
		AddReponseActivity form = Robolectric.buildActivity(AddReponseActivity.class).setup().get();
		// The row count taken before the empty submit lets the test prove that the refused submit
		// stored nothing.
		int stored = server.store.table("responses").size();
		form.findViewById(R.id.submitBtn).performClick();
		assertEquals("输入问题描述", latestDialog());
		assertFalse(form.isFinishing());
		assertEquals(stored, server.store.table("responses").size());

		GridView photos = (GridView) form.findViewById(R.id.selectImages);
		for (int i = 0; i < 3; i++) {
			addPicture(form, 0, picture("photo.jpg", 640, 480));
		}
		// After three photos the grid has four cells, the fourth being the add-more cell. Tapping
		// it must raise the limit dialog and leave the count at four.
		photos.getAdapter().getView(3, null, photos).findViewById(R.id.addMore).performClick();
		assertEquals("最多可以选择三张图", latestDialog());
		assertEquals(4, photos.getAdapter().getCount());
	}
}
