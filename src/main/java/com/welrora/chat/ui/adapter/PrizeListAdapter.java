/*
 * Binds a list of prize records to rows of the prize_item layout, showing level, description,
 * required score and an image, and reports taps on each row's exchange button to an optional
 * callback. Rows are recycled through the view's tag holding a ViewCache, so getView refills every
 * field on each call.
 */
package com.welrora.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PrizeListAdapter extends BaseAdapter{

	private List<LifeAroundModuleBo> listData = new ArrayList<LifeAroundModuleBo>();
	private Context mContext;
	/**
	 * Holds the cache for the row currently being bound; it is reassigned at the start of each
	 * getView, so it is only meaningful during that call.
	 */
	private ViewCache viewCache = null;
	private CommunityTopicType type ;
	private AdapterCallBack adapterCallBack;

	public PrizeListAdapter(Context mContext, List<LifeAroundModuleBo> listData,CommunityTopicType type) {
		this.mContext = mContext;
		this.listData = listData;
		this.type=type;
	}
	
	public void setAdapterCallBack(AdapterCallBack adapterCallBack) {
		this.adapterCallBack = adapterCallBack;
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
		LifeAroundModuleBo lifeAroundModuleBo = listData.get(position);

		// A recycled row already carries its ViewCache as its tag; only a freshly inflated row
		// looks up its child views and stores the cache with setTag.
		if (convertView != null) {
			viewCache = (ViewCache) convertView.getTag();
		} else {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.prize_item, null);
			viewCache = new ViewCache();
			viewCache.score = (TextView) convertView.findViewById(R.id.score);
			viewCache.desc = (TextView) convertView.findViewById(R.id.desc);
			viewCache.level = (TextView) convertView.findViewById(R.id.level);
			viewCache.prizeImg = (ImageView) convertView.findViewById(R.id.prizeImg);
			viewCache.exchangeBtn = (Button) convertView.findViewById(R.id.exchangeBtn);
			convertView.setTag(viewCache);
		}

		viewCache.level.setText(lifeAroundModuleBo.getLevel());
		viewCache.desc.setText(lifeAroundModuleBo.getLevelDesc());
		viewCache.score.setText("所需积分"+lifeAroundModuleBo.getScore());
		// Rows without an image URL get the default drawable, which also replaces any picture left
		// from the row's previous item.
		if(!StringUtil.isEmpty(lifeAroundModuleBo.getImgUrl())){
			// 加载图片
			BitmapHelper.getInstance().display(viewCache.prizeImg, lifeAroundModuleBo.getImgUrl());
		}
		else{
			viewCache.prizeImg.setImageResource(R.drawable.img_dufult);
		}

		// The listener is replaced on every bind so the captured position matches the item now
		// shown; with no callback set, taps do nothing.
		viewCache.exchangeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapterCallBack != null) {
					adapterCallBack.adapterCallBack(position,AdapterCallBack.exchangePrize,"");
				}
			}
		});
		return convertView;
	}

	class ViewCache {
		TextView score;
		TextView desc;
		TextView level;
		ImageView prizeImg;
		Button exchangeBtn;
	}

}
