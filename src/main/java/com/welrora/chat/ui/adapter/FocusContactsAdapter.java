/*
 * Binds a list of UserBo contacts to focus_contact_item rows, one row per entry in list order.
 * getView inflates a row once and caches its child views in a ViewHolder stored as the view tag.
 * Later calls reuse that holder to rebind the photo, the name, the period-and-room line and the
 * community name. The list is kept by reference, so changes to it show once the host calls
 * notifyDataSetChanged.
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
import com.welrora.chat.utils.AdapterCallBack;
import com.garrobex.xutils3lib.api.BitmapHelper;

import java.util.List;

/**
 * Desc:关注者列表适配器
 */
public class FocusContactsAdapter extends BaseAdapter {

    private Context context;
    private List<UserBo> listContact;

    private AdapterCallBack adapterCallBack;

    public void setAdapterCallBack(AdapterCallBack adapterCallBack) {
        this.adapterCallBack = adapterCallBack;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so getCount and getView always read its
     * current contents.
     */
    public FocusContactsAdapter(Context mContext, List<UserBo> listContact) {
        this.context = mContext;
        this.listContact = listContact;
    }

    @Override
    public int getCount() {
        return listContact.size();
    }

    @Override
    public Object getItem(int position) {
        return listContact.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an entry's id shifts when entries before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // A position at or past the end leaves convertView unbound and returns it as passed
            // in.
            if (position < listContact.size()) {
                UserBo friend = listContact.get(position);
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    // Inflated with a null parent, so the layout parameters of the layout's root
                    // are not applied from the list.
                    convertView = LayoutInflater.from(context).inflate(R.layout.focus_contact_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.photo);
                    viewHolder.itemSplit = (ImageView) convertView.findViewById(R.id.itemSplit);
                    viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                    viewHolder.buildNo = (TextView) convertView.findViewById(R.id.buildNo);
                    viewHolder.communityName = (TextView) convertView.findViewById(R.id.communityName);

                    viewHolder.photoView =  (LinearLayout)convertView.findViewById(R.id.photoView);
                    viewHolder.buildNoView =  (LinearLayout)convertView.findViewById(R.id.buildNoView);
                    convertView.setTag(viewHolder);
                }else{
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                BitmapHelper.getInstance().display(viewHolder.imageView, friend.getIcon());
                viewHolder.name.setText(friend.getName());
                // String concatenation turns a null part into the text null; for example, period 3
                // and room 1201 give 3期 1201.
                viewHolder.buildNo.setText(friend.getCommunityPeriod() + "期 "+friend.getRoomNo());
                // A contact without a community gets an empty name, so a recycled row keeps none.
                viewHolder.communityName.setText(friend.getCommunity() == null ? "" : friend.getCommunity().getCommunityName());
            }
        }catch(Exception e){// errors while binding a row are ignored
        }

        return convertView;
    }


    /**
     * Holds the child views found once per inflated row, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView name;
        TextView buildNo;
        TextView communityName;
        ImageView imageView;
        ImageView itemSplit;

        LinearLayout photoView;
        LinearLayout buildNoView;
    }
}
