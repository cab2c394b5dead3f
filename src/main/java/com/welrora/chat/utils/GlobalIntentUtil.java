/*
 * Static helpers that open screens from any Context: a web page, a contact's details, a single
 * enlarged head icon in a popup, or a picture viewer for a list of images starting at a chosen
 * index. Each builds its Intent or popup from the arguments and starts it at once.
 */
package com.welrora.chat.utils;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.welrora.chat.base.WebActivity;
import com.welrora.chat.persistent.bo.ImageBo;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.ui.contact.ContactDetailActivity;
import com.welrora.chat.view.pop.HeadIconPopupWindow;
import com.garrobex.xutils3lib.api.BigPicActivity;
import com.garrobex.xutils3lib.entitys.BigPictureData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalIntentUtil {

	public static void gotoWEB(Context context, String title, String url) {
		Intent webIntent = new Intent(context, WebActivity.class);
		webIntent.putExtra("title", title);
		webIntent.putExtra("url", url);
		context.startActivity(webIntent);
	}

	public static void gotoContactDetail(Context context, UserBo friend) {
		Intent contactIntent = new Intent(context, ContactDetailActivity.class);
		// Passing UserBo as an extra requires it to be Serializable or Parcelable.
		contactIntent.putExtra("user", friend);
		context.startActivity(contactIntent);
	}

	public static void showBigPic(Context context, String icon, View view) {
		// 弹出大头像
		HeadIconPopupWindow mHeadIconPop = new HeadIconPopupWindow(context);
		mHeadIconPop.setHeadIcon(icon);
		// NO_GRAVITY with offsets 0 and 0 places the popup at the top-left of the window; the view
		// is used to reach that window.
		mHeadIconPop.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
	}

	public static void showBigPics(Context context, List<ImageBo> imageBos, int index) {
		Intent picIntent = new Intent(context, BigPicActivity.class);
		BigPictureData data = new BigPictureData();
		List<Map<String, String>> pictureUrls = new ArrayList<Map<String, String>>();
		// Each image becomes a one-entry map under the key url; an empty imageBos list gives an
		// empty url list.
		for (ImageBo imageDataBean : imageBos) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", imageDataBean.getUrl());
			pictureUrls.add(map);
		}
		data.setPictureUrls(pictureUrls);
		
		picIntent.putExtra("pics", data);
		// index is passed through without a range check, so callers must keep it within imageBos;
		// saving images is always allowed here.
		picIntent.putExtra("index", index);
		picIntent.putExtra("supportSaveImage", true);
		context.startActivity(picIntent);
	}

}
