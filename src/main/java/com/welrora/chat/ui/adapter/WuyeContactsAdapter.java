/*
 * Binds a list of UserBo contacts to rows inflated from activity_contact_item. Each row's child
 * views are cached in a ViewHolder stored as the row's tag, so recycled rows skip the lookups.
 * getView fills in the avatar (loaded through BitmapHelper), the name, and the community period
 * plus room number. It shows the level, size and sex fields only when their values are non-empty.
 * The list passed to the constructor is held by reference and read on every call.
 */
package com.welrora.chat.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.utils.AdapterCallBack;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.tools.StringUtil;

import java.util.List;

@SuppressLint("InflateParams")
public class WuyeContactsAdapter extends BaseAdapter {
	/**
	 * Backing list held by reference, read directly by getCount, getItem and getView, so its
	 * current contents decide what each call sees.
	 */
	private List<UserBo> listContact;
	private Context context;
	private AdapterCallBack adapterCallBack;

	public void setAdapterCallBack(AdapterCallBack adapterCallBack) {
		this.adapterCallBack = adapterCallBack;
	}

	public WuyeContactsAdapter(Context mContext, List<UserBo> listContact) {
		this.context = mContext;
		this.listContact = listContact;
	}

	public int getCount() {
		return this.listContact.size();
	}

	public Object getItem(int position) {
		return listContact.get(position);
	}

	/**
	 * The row position doubles as the id, so a given contact's id changes if the list is
	 * reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// For a position past the list end, nothing is bound and convertView is returned as
			// passed in, which may be null.
			if (position < listContact.size()) {
				UserBo friend = listContact.get(position);
				ViewHolder viewHolder = null;
				// Only a fresh row inflates and looks up its views; the holder goes into the tag
				// so the else branch can reuse it for a recycled row.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.activity_contact_item, null);
					viewHolder = new ViewHolder();

					viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
					viewHolder.imageView = (ImageView) convertView
							.findViewById(R.id.photo);
					viewHolder.itemSplit = (ImageView) convertView
							.findViewById(R.id.itemSplit);
					viewHolder.name = (TextView) convertView
							.findViewById(R.id.name);
					viewHolder.buildNo = (TextView) convertView
							.findViewById(R.id.buildNo);
					viewHolder.personLevel = (TextView) convertView.findViewById(R.id.personLevel);


					viewHolder.buildSize = (TextView) convertView.findViewById(R.id.buildSize);
					viewHolder.buildSizeLabel = (TextView) convertView.findViewById(R.id.buildSizeLabel);
					viewHolder.userSex = (TextView) convertView.findViewById(R.id.userSex);
					viewHolder.signStatus = (TextView) convertView.findViewById(R.id.signStatus);
					viewHolder.photoView = (LinearLayout) convertView.findViewById(R.id.photoView);
					viewHolder.buildNoView = (LinearLayout) convertView.findViewById(R.id.buildNoView);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// The separator is hidden on the last row only. With 3 contacts, rows 0 and 1 show
				// it and row 2 does not; a one-item list is the same case, since position 0 is
				// last. Both branches set visibility explicitly because a recycled row keeps its
				// earlier state.
				if(listContact.size()==1){
					viewHolder.itemSplit.setVisibility(View.GONE);
				}else{
					if(position==listContact.size()-1){
						viewHolder.itemSplit.setVisibility(View.GONE);
					}else{
						viewHolder.itemSplit.setVisibility(View.VISIBLE);
					}
				}
				viewHolder.buildNoView.setVisibility(View.GONE);
				BitmapHelper.getInstance().display(viewHolder.imageView,friend.getIcon());
				viewHolder.name.setText(friend.getName());
				viewHolder.buildNo.setText(friend.getRoomNo());
				// The final text is period, the 期 suffix, a space, then room number; period 2 and
				// room 301 give "2期 301".
				viewHolder.buildNo.setText(friend.getCommunityPeriod() + "期 " + friend.getRoomNo());
				// Each optional field is hidden when empty; the hide branch matters because a
				// recycled row may still show the previous contact's value.
				if (!StringUtil.isEmpty(friend.getLevel())) {
					viewHolder.personLevel.setText(friend.getLevel());
					viewHolder.personLevel.setVisibility(View.VISIBLE);
				} else {
					viewHolder.personLevel.setVisibility(View.GONE);
				}
				// The size label follows the size value, so neither appears without the other.
				if (!StringUtil.isEmpty(friend.getBuildSize())) {
					viewHolder.buildSize.setText(friend.getBuildSize());
					viewHolder.buildSize.setVisibility(View.VISIBLE);
					viewHolder.buildSizeLabel.setVisibility(View.VISIBLE);
				} else {
					viewHolder.buildSize.setVisibility(View.GONE);
					viewHolder.buildSizeLabel.setVisibility(View.GONE);
				}

				if (!StringUtil.isEmpty(friend.getUserSex())) {
					viewHolder.userSex.setVisibility(View.VISIBLE);
					viewHolder.userSex.setText(friend.getUserSex());
				} else {
					viewHolder.userSex.setVisibility(View.GONE);
				}
				viewHolder.signStatus.setVisibility(View.GONE);

			}
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * Holds a row's child views once found, so binding a recycled row needs only field access.
	 */
	static class ViewHolder {
		TextView tvCatalog;// 目录
		ImageView imageView;
		ImageView itemSplit;
		TextView name;
		TextView buildNo;
		TextView personLevel;
		TextView buildSize;
		TextView buildSizeLabel;
		TextView userSex;
		TextView signStatus;
		LinearLayout photoView;
		LinearLayout buildNoView;
	}

}
