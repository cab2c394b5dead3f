/*
 * Renders tab-bar entries from maps of attributes, switching icon and label color by each entry's
 * selected flag and showing an update badge when its flag is "Y". Each row's ViewCache is stored
 * as the view tag at the end of every bind.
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

import java.util.List;
import java.util.Map;

public class TableBarAdapter extends BaseAdapter {

	private List<Map<String, Object>> listData;
	private Context mContext;
	private ViewCache viewCache = null;
	private boolean isSelect = false;

	public TableBarAdapter(Context mContext, List<Map<String, Object>> listData) {
		this.mContext = mContext;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isSelect() {
		return isSelect;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> data = listData.get(position);

		if (convertView != null) {
			viewCache = (ViewCache) convertView.getTag();
		} else {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.table_bar_item, null);
			viewCache = new ViewCache();
			viewCache.icon = (ImageView) convertView.findViewById(R.id.imageView);
			viewCache.lable = (TextView) convertView.findViewById(R.id.imageTitle);
			viewCache.updateFlag=(TextView) convertView.findViewById(R.id.updateFlag);
		}

		// Each map needs a non-null Boolean under isSelect and Integer drawable ids under
		// selectedImage and imageView; a missing isSelect fails on unboxing.
		if ((Boolean) data.get("isSelect")) {
			viewCache.icon.setImageResource((Integer) data.get("selectedImage"));
			viewCache.lable.setTextColor(getColor(1));
		} else {
			viewCache.icon.setImageResource((Integer) data.get("imageView"));
			viewCache.lable.setTextColor(mContext.getResources().getColor(R.color.tabLabelCommonColor));
		}

		// Concatenating with an empty string turns a missing title into the text "null" instead of
		// throwing.
		viewCache.lable.setText(data.get("imageTitle") + "");
		
		// Only a value that trims to "Y" shows the badge; null, blank or any other value hides it
		// with GONE so it takes no space.
		if(data.get("updateFlag")!=null && !"".equals(data.get("updateFlag").toString().trim())
				&& "Y".equals(data.get("updateFlag").toString().trim())){
			
			viewCache.updateFlag.setVisibility(View.VISIBLE);
		}
		else{
			viewCache.updateFlag.setVisibility(View.GONE);
		}
		
		convertView.setTag(viewCache);
		return convertView;
	}

	/**
	 * Returns the headTitleColor resource used for selected labels; the index argument does not
	 * change the result.
	 */
	public int getColor(int index) {
		return mContext.getResources().getColor(R.color.headTitleColor);
	}

	class ViewCache {
		ImageView icon;
		TextView lable;
		TextView updateFlag;
	}

}
