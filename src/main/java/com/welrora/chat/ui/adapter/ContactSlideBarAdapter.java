/*
 * Lists building labels in a side bar, one contact_slide_bar_item row per map. Each row shows the
 * map's "label" value followed by "栋". Rows are recycled through a ViewCache kept in the view tag,
 * and no row state other than the text is set.
 */
package com.welrora.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrora.chat.R;

import java.util.List;
import java.util.Map;

public class ContactSlideBarAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, String>> listData;
    private ViewCache viewCache = null;
    private boolean isSelect=false;

    public ContactSlideBarAdapter(Context mContext, List<Map<String, String>> listData) {
        this.mContext = mContext;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the map at that position.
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        Map<String, String> data = listData.get(position);
        if (convertView != null) {
            viewCache = (ViewCache) convertView.getTag();
        } else {
            LayoutInflater systemService = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = systemService.inflate(R.layout.contact_slide_bar_item, null);
            viewCache = new ViewCache();
            viewCache.slideTitle = (TextView) convertView.findViewById(R.id.slideTitle);

        }

        // A missing "label" key is concatenated as "null", giving "null栋".
        viewCache.slideTitle.setText(data.get("label")+"栋");
        convertView.setTag(viewCache);
        return convertView;
    }

    /**
     * Ignores index and always returns headTitleColor.
     */
    public int getColor(int index){
        return mContext.getResources().getColor(R.color.headTitleColor);
    }

    /**
     * Caches the single title view so a recycled row skips findViewById.
     */
    class ViewCache {
        TextView slideTitle;
    }

}
