/*
 * Binds community topic records to rows of the topic_item layout, filling author name, room
 * number, level, post time, title, comment and praise counts, an author photo and a nested grid of
 * attached images. getView resolves the row's ViewCache into the shared viewCache field before
 * calling buildImags, which reads that field, so the two must run in that order. When the
 * adapter's type is topic, rows switch to a compact style with the bottom bar shown and the
 * content hidden. Tapping a row reports a detail request with its position to the optional
 * callback.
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
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.Utilities;
import com.garrobex.xutils3lib.widget.NestedGridView;

import java.util.ArrayList;
import java.util.List;

public class TopicCommonListAdapter extends BaseAdapter {

	private List<LifeAroundModuleBo> listData = new ArrayList<LifeAroundModuleBo>();
	private Context mContext;
	private ViewCache viewCache = null;
	private CommunityTopicType type ;
	private AdapterCallBack adapterCallBack;

	public TopicCommonListAdapter(Context mContext, List<LifeAroundModuleBo> listData,CommunityTopicType type) {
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

		if (convertView != null) {
			viewCache = (ViewCache) convertView.getTag();
		} else {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.topic_item, null);
			viewCache = new ViewCache();
			viewCache.userName = (TextView) convertView.findViewById(R.id.userName);
			viewCache.userBuildNo = (TextView) convertView.findViewById(R.id.userBuildNo);
			viewCache.personLevel = (TextView) convertView.findViewById(R.id.personLevel);
			viewCache.createTime = (TextView) convertView.findViewById(R.id.createTime);
			viewCache.topicTitle = (TextView) convertView.findViewById(R.id.topicTitle);
			viewCache.topicContent = (TextView) convertView.findViewById(R.id.topicContent);
			viewCache.imagesGridView = (NestedGridView) convertView.findViewById(R.id.imagesGridView);
			viewCache.bottomView = convertView.findViewById(R.id.bottomView);
			viewCache.commentNo = (TextView) convertView.findViewById(R.id.commentNo);
			viewCache.praiseNo = (TextView) convertView.findViewById(R.id.praiseNo);
			viewCache.photo=(ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(viewCache);
		}

		// A record with no creator shows an empty name and room number; a creator whose name is
		// null would fail on trim.
		viewCache.userName.setText(null == lifeAroundModuleBo.getCreateUser() ? "" : lifeAroundModuleBo.getCreateUser().getName().trim());
		viewCache.userBuildNo.setText(null == lifeAroundModuleBo.getCreateUser() ? "" : lifeAroundModuleBo.getCreateUser().getRoomNo());
		viewCache.createTime.setText(StringUtil.formatDisplayTime(lifeAroundModuleBo.getEntryDatetime(), ""));
		viewCache.topicTitle.setText(lifeAroundModuleBo.getTitle());
		viewCache.commentNo.setText(lifeAroundModuleBo.getCommentCount());
		viewCache.praiseNo.setText(lifeAroundModuleBo.getFavCount());
		
		// Enum names are compared case-insensitively, and type must be non-null because its
		// toString is called on every bind.
		if (CommunityTopicType.topic.toString().equalsIgnoreCase(type.toString())){
			viewCache.bottomView.setVisibility(View.VISIBLE);
			viewCache.topicContent.setVisibility(View.GONE);
			viewCache.topicTitle.setTextColor(mContext.getResources().getColor(R.color.centerGreyTextColor));
			viewCache.topicTitle.getPaint().setFakeBoldText(false); 
		}
		
		// The level badge appears only when a creator exists and has a non-empty level; otherwise
		// it is hidden so a recycled row drops an earlier author's level.
		if(null != lifeAroundModuleBo.getCreateUser() 
				&& !StringUtil.isEmpty(lifeAroundModuleBo.getCreateUser().getLevel())){
			viewCache.personLevel.setText(lifeAroundModuleBo.getCreateUser().getLevel());
			viewCache.personLevel.setVisibility(View.VISIBLE);
		}else{
			viewCache.personLevel.setVisibility(View.GONE);
		}
		
		this.buildImags(lifeAroundModuleBo);
		
		// 加载图片
		BitmapHelper.getInstance().display(viewCache.photo, null == lifeAroundModuleBo.getCreateUser() ? null : lifeAroundModuleBo.getCreateUser().getIcon());
		
		// The listener is set on the whole row and rebuilt each bind so its captured position
		// stays current.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapterCallBack != null) {
					adapterCallBack.adapterCallBack(position,AdapterCallBack.gotoDetail,"");
				}
			}
		});

		return convertView;
	}

	/**
	 * Shows the images grid with a new PicGridViewAdapter sized from the screen width when the
	 * record has at least one image, and hides the grid otherwise. For example, 2 images and 5
	 * images both give a three-column grid, since each branch sets 3.
	 */
	private void buildImags(LifeAroundModuleBo lifeAroundModuleBo) {

		if (lifeAroundModuleBo.getImageBos() != null && lifeAroundModuleBo.getImageBos().size() > 0) {
			viewCache.imagesGridView.setVisibility(View.VISIBLE);
			if (lifeAroundModuleBo.getImageBos().size() >= 1) {

				// A fresh adapter on each bind means a recycled grid does not keep the previous
				// record's images.
				PicGridViewAdapter picGridViewAdapter = new PicGridViewAdapter(mContext, lifeAroundModuleBo.getImageBos(),Utilities.getScreenwidth(mContext));
				if (lifeAroundModuleBo.getImageBos().size() > 2) {
					viewCache.imagesGridView.setNumColumns(3);
					picGridViewAdapter.setColumnNo(3);
				} else {
					viewCache.imagesGridView.setNumColumns(3);
					picGridViewAdapter.setColumnNo(3);
				}
				viewCache.imagesGridView.setAdapter(picGridViewAdapter);
			}

		} else {
			viewCache.imagesGridView.setVisibility(View.GONE);
		}

	}

	class ViewCache {
		TextView userName;
		TextView userBuildNo;
		TextView personLevel;
		TextView createTime;
		TextView topicTitle;
		TextView topicContent;
		NestedGridView imagesGridView;
		View bottomView;
		TextView commentNo;
		TextView praiseNo;
		ImageView photo;
	}

}
