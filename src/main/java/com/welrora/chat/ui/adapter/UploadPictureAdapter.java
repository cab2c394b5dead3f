/*
 * Shows a grid of pictures chosen for upload, where each map entry is either an add-more tile or a
 * picture with a delete control, and forwards taps as select-add or delete commands with the item
 * position to an optional ImageMenuCallback. Entries flagged as loading show the picture slot
 * without a delete control and without starting an image load.
 */
package com.welrora.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.ui.add.ImageMenuCallback;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.tools.UtilLog;

import java.util.List;
import java.util.Map;

public class UploadPictureAdapter extends BaseAdapter {

	private List<Map<String, String>> listData;
	private Context mContext;
	private ViewCache viewCache = null;
	private ImageMenuCallback menuCallback;//固定菜单接口回调函数

	public UploadPictureAdapter(Context mContext, List<Map<String, String>> listData) {
		this.mContext = mContext;
		this.listData = listData;
	}
	
	public void setMenuCallback(ImageMenuCallback menuCallback){
    	this.menuCallback=menuCallback;
    }

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Entries use the keys type, isLoading and url; only url is required, and only for a
		// non-loading picture, where a missing one fails on toString.
		final Map<String, String> map = listData.get(position);
		UtilLog.d("image getView="+map.get("type")+" position="+position);
		if (convertView != null) {
			viewCache = (ViewCache) convertView.getTag();
		} else {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.upload_picture_item, null);
			viewCache = new ViewCache();
			viewCache.showPicture = (ImageView) convertView.findViewById(R.id.showPicture);
			viewCache.addMorePicture = (ImageView) convertView.findViewById(R.id.addMore);
			viewCache.deletePicture = (TextView) convertView.findViewById(R.id.deletePicture);
		}
		
		// Only an exact type of addMore makes the add tile; any other or missing type is treated
		// as a picture.
		if (map.get("type")!=null && "addMore".equals(map.get("type").toString())){
			
			viewCache.deletePicture.setVisibility(View.GONE);
			viewCache.showPicture.setVisibility(View.GONE);
			viewCache.addMorePicture.setVisibility(View.VISIBLE);
			
			//展示 更多 图片按钮
			viewCache.addMorePicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(menuCallback!=null){
						menuCallback.onSelectMenu(ImageMenuCallback.selectAdd,position);
					}
				}
			});
		}else{
			viewCache.addMorePicture.setVisibility(View.GONE);
			viewCache.showPicture.setVisibility(View.VISIBLE);
			// Prefixing with an empty string makes a missing flag the text "null", which parses as
			// false, so such entries count as loaded.
			if(Boolean.parseBoolean(""+map.get("isLoading"))){
				viewCache.deletePicture.setVisibility(View.GONE);
			}else{
				viewCache.deletePicture.setVisibility(View.VISIBLE);
				// 加载图片
				BitmapHelper.getInstance().display(viewCache.showPicture,map.get("url").toString());
			}
		}
		
		//删除图片
		viewCache.deletePicture.setOnClickListener(new View.OnClickListener() {
			// The delete listener is attached on every bind, also to add-more rows where the
			// control is hidden, and reports the bound position.
			@Override
			public void onClick(View v) {
				if(menuCallback!=null){
					menuCallback.onSelectMenu(ImageMenuCallback.deletePic,position);
				}
			}
		});

		convertView.setTag(viewCache);
		return convertView;
	}

	class ViewCache {
		ImageView showPicture;
		ImageView addMorePicture;
		TextView deletePicture;
	}

}
