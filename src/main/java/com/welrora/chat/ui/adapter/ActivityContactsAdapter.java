/*
 * Binds a list of UserBo contacts to rows of the activity_contact_item layout, showing avatar,
 * name, period and room number, optional level, building size and sex, and a sign-in label. New
 * rows get a ViewHolder stored as their tag, and recycled rows read it back. getView checks the
 * position against the list size and wraps all binding in a try block. If the position is out of
 * range or binding throws, it returns convertView as it was passed in.
 */
package com.welrora.chat.ui.adapter;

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
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.tools.StringUtil;

import java.util.List;

public class ActivityContactsAdapter extends BaseAdapter {

    private Context context;// 运行上下文
    private List<UserBo> listContact;// 联系人列表
    private com.welrora.chat.utils.AdapterCallBack adapterCallBack;

    public void setAdapterCallBack(com.welrora.chat.utils.AdapterCallBack adapterCallBack) {
        this.adapterCallBack = adapterCallBack;
    }

    public ActivityContactsAdapter(Context mContext, List<UserBo> listData) {
        this.context = mContext;
        this.listContact = listData;
    }

    public int getCount() {
        return listContact.size();
    }

    public Object getItem(int position) {
        return listContact.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A position at or past the end of the list skips binding, and the convert view is
            // returned untouched.
            if (position < listContact.size()) {
                ViewHolder viewHolder;
                UserBo friend = listContact.get(position);
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.activity_contact_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.photo);
                    viewHolder.itemSplit = (ImageView) convertView.findViewById(R.id.itemSplit);
                    viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                    viewHolder.buildNo = (TextView) convertView.findViewById(R.id.buildNo);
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

                // The divider is hidden on the last row, and a one-item list's only row is that
                // last row, so both branches give GONE. Every other row sets VISIBLE again because
                // its view may be recycled from a former last row.
                if (listContact.size() == 1) {
                    viewHolder.itemSplit.setVisibility(View.GONE);
                } else if (position == listContact.size() - 1) {
                    viewHolder.itemSplit.setVisibility(View.GONE);
                } else {
                    viewHolder.itemSplit.setVisibility(View.VISIBLE);
                }
                // This area is hidden for every contact, whatever the data.
                viewHolder.buildNoView.setVisibility(View.GONE);
                BitmapHelper.getInstance().display(viewHolder.imageView, friend.getIcon());
                viewHolder.name.setText(friend.getName());
                viewHolder.buildNo.setText(friend.getRoomNo());
                // Shows the community period, then the "期" suffix, then the room number; for
                // example, period 3 and room 1-202 give "3期 1-202".
                viewHolder.buildNo.setText(friend.getCommunityPeriod() + "期 " + friend.getRoomNo());
                // Each optional field is shown only when StringUtil.isEmpty reports it non-empty;
                // otherwise its view is set GONE, and for building size its label too. The VISIBLE
                // branch undoes that on recycled rows.
                if (!StringUtil.isEmpty(friend.getLevel())) {
                    viewHolder.personLevel.setText(friend.getLevel());
                    viewHolder.personLevel.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.personLevel.setVisibility(View.GONE);
                }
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
                // Only "Y", in any letter case, counts as signed in. Null, "N" or any other value
                // shows the not-signed-in label, because equalsIgnoreCase on the literal returns
                // false for null.
                if ("Y".equalsIgnoreCase(friend.getSignStatus())) {
                    viewHolder.signStatus.setText("已签到");
                } else {
                    viewHolder.signStatus.setText("未签到");
                }
            }
        }catch (Exception e){
        }
        return convertView;
    }

    /**
     * Being a static nested class, a holder keeps no reference to the adapter; it only caches the
     * findViewById results for one row.
     */
    static class ViewHolder {
        TextView tvCatalog;//目录
        ImageView imageView;
        ImageView itemSplit;
        TextView name;
        TextView buildNo;
        TextView buildSize;//建筑面积
        TextView buildSizeLabel;//建筑面积标签
        TextView personLevel;//等级
        TextView userSex;
        TextView signStatus;
        LinearLayout buildNoView;//楼盘信息
        LinearLayout photoView;//用户头像+信息
    }
}
