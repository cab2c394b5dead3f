/*
 * Binds score history records to rows of the score_item layout, showing the awarded points with a
 * leading plus sign, the rule description and a formatted entry time. Rows reuse a ViewCache
 * stored in the view tag, and the shared viewCache field is refreshed at the start of each
 * getView.
 */
package com.welrora.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.garrobex.xutils3lib.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ScoreListAdapter extends BaseAdapter{

	private List<LifeAroundModuleBo> listData = new ArrayList<LifeAroundModuleBo>();
	private Context mContext;
	private ViewCache viewCache = null;
	private CommunityTopicType type ;
	private AdapterCallBack adapterCallBack;

	public ScoreListAdapter(Context mContext, List<LifeAroundModuleBo> listData,CommunityTopicType type) {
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
		// Each record must carry a non-null rule, since both the score and its description are
		// read from it.
		LifeAroundModuleBo lifeAroundModuleBo = listData.get(position);

		// Recycled rows reuse their cached child views; new rows are inflated once and tagged with
		// their cache.
		if (convertView != null) {
			viewCache = (ViewCache) convertView.getTag();
		} else {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.score_item, null);
			viewCache = new ViewCache();
			viewCache.score = (TextView) convertView.findViewById(R.id.score);
			viewCache.scoreDesc = (TextView) convertView.findViewById(R.id.scoreDesc);
			viewCache.createTime = (TextView) convertView.findViewById(R.id.createTime);
			convertView.setTag(viewCache);
		}

		// String concatenation turns a score of 5 into the text "+5".
		viewCache.score.setText("+"+lifeAroundModuleBo.getRule().getScore());
		viewCache.scoreDesc.setText(lifeAroundModuleBo.getRule().getRuleDesc());
		viewCache.createTime.setText(StringUtil.formatDisplayTime(lifeAroundModuleBo.getEntryDatetime(), ""));
		return convertView;
	}

	class ViewCache {
		TextView score;
		TextView scoreDesc;
		TextView createTime;
	}

}
