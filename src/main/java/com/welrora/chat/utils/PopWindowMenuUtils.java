/*
 * Singleton that shows a full-size menu popup below an anchor view and reports the tapped entry's
 * no value to a callback. getInstance replaces the stored entries on every call, so the next
 * showPopWindow uses them. showPopWindow toggles: a popup that is showing is dismissed; otherwise
 * a new one is built, and its dismiss listener clears the popup and adapter fields so the
 * following call builds again.
 */
package com.welrora.chat.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.welrora.chat.R;
import com.welrora.chat.ui.adapter.ContactMenuAdapter;
import com.garrobex.xutils3lib.widget.NestedGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PopWindowMenuUtils {

	private ContactMenuAdapter contactMenuAdapter;
	private static PopWindowMenuUtils popWindowMenuUtils;
	private PopupWindow menuPopupWindow;
	/**
	 * Each entry is a map whose no key is what the callback receives.
	 */
	private List<Map<String, String>> menus = new ArrayList<Map<String, String>>();

	private PopWindowMenuUtils() {
	}

	public static PopWindowMenuUtils getInstance(
			List<Map<String, String>> menus) {
		if (popWindowMenuUtils == null)
			popWindowMenuUtils = new PopWindowMenuUtils();
		// clear then addAll copies the caller's entries, so later changes to the caller's list do
		// not reach the menu; a null list throws at addAll.
		popWindowMenuUtils.menus.clear();
		popWindowMenuUtils.menus.addAll(menus);
		return popWindowMenuUtils;
	}

	public void showPopWindow(final Context context, View view,
			final PopMenuCallBack popMenuCallBack) {
		// When the popup is already showing, this call only closes it, so calling twice with the
		// same anchor opens and then closes the menu.
		if (menuPopupWindow != null && menuPopupWindow.isShowing())
			menuPopupWindow.dismiss();
		else {
			View popupWindow_view = LayoutInflater.from(
					context.getApplicationContext()).inflate(
					R.layout.menu_fillter, null);

			NestedGridView menuGridView = (NestedGridView) popupWindow_view
					.findViewById(R.id.menu);
			contactMenuAdapter = new ContactMenuAdapter(context,
					menus);
			// 显示其它社区
			contactMenuAdapter.setOtherMenu(true);
			menuGridView.setAdapter(contactMenuAdapter);

			// 点击下方背景
			popupWindow_view.findViewById(R.id.bottomPlaceHolder)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (menuPopupWindow != null
									&& menuPopupWindow.isShowing())
								menuPopupWindow.dismiss();
						}
					});
			menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes the same menus list the adapter was built from; a map
					// without a no key passes null to the callback.
					Map<String, String> map = menus.get(position);
					if (popMenuCallBack != null)
						popMenuCallBack.onItemClick(map.get("no"));
					menuPopupWindow.dismiss();
				}
			});
			int[] location = new int[2];
			view.getLocationInWindow(location);
			// The popup fills width and height, and the true argument makes it focusable, which
			// setFocusable(false) turns off before it is shown.
			menuPopupWindow = new PopupWindow(popupWindow_view,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			// 点击外部关闭窗口
			menuPopupWindow.setOutsideTouchable(true);
			// once closed, the menu lets go of the screen that showed it
			menuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Clearing menuPopupWindow is what lets the next showPopWindow build a new
					// popup instead of taking the dismiss branch.
					menuPopupWindow = null;
					contactMenuAdapter = null;
				}
			});

			menuPopupWindow.setFocusable(false);
			// update applies the focus change made just above; the popup then opens anchored under
			// view.
			menuPopupWindow.update();
			menuPopupWindow.showAsDropDown(view);

		}

	}
}
