/*
 * Shows CommunityBo entries as map_location_item rows with the community name and location text.
 * getView recycles rows through a ViewCache saved in the view tag and also held in the viewCache
 * field during each bind.
 */
package com.welrora.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.CommunityBo;

import java.util.List;

public class LocationAdapter extends BaseAdapter {

    private Context mContext;
    private List<CommunityBo> listData;
    private ViewCache viewCache = null;

    private boolean isSelect = false;

    public LocationAdapter(Context mContext, List<CommunityBo> listData) {
        this.mContext = mContext;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    /**
     * Returns the position boxed as an Integer, not the CommunityBo, so callers wanting the entry
     * must look it up in their own list.
     */
    @Override
    public Object getItem(int position) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The position is expected to lie within listData, since it is read without a range check.
        final CommunityBo data = listData.get(position);
        if (convertView != null) {
            viewCache = (ViewCache) convertView.getTag();
        } else {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.map_location_item, null);
            viewCache = new ViewCache();
            viewCache.slideTitle = (TextView) convertView
                    .findViewById(R.id.slideTitle);
            viewCache.address = (TextView) convertView
                    .findViewById(R.id.address);
        }
        viewCache.slideTitle.setText(data.getCommunityName());
        viewCache.address.setText(data.getLocation());

        convertView.setTag(viewCache);
        return convertView;
    }

    /**
     * Gives the headTitleColor resource for any index; the argument does not affect the result.
     */
    public int getColor(int index) {
        return mContext.getResources().getColor(R.color.headTitleColor);
    }

    class ViewCache {
        TextView slideTitle;
        TextView address;
    }
}
