/*
 * Shows map-backed menu entries as single text rows in the contact_menu_item layout. An entry
 * whose "selected" value is "Y", in any case, gets the focus background and white text. Every
 * other entry gets the normal background and headTitleColor text. The label is the entry's "no"
 * value, with "期" appended unless setOtherMenu(true) was called. Rows are recycled through a
 * ViewCache kept in the view tag.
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

public class ContactMenuAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, String>> listData;
    private ViewCache viewCache = null;
    private boolean isSelect = false;
    private boolean isOtherMenu = false;

    public ContactMenuAdapter(Context mContext, List<Map<String, String>> listData) {
        this.mContext = mContext;
        this.listData = listData;
    }

    /**
     * Read on every getView, so the change takes effect on the next bind of each row.
     */
    public void setOtherMenu(boolean otherMenu) {
        isOtherMenu = otherMenu;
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
            convertView = systemService.inflate(R.layout.contact_menu_item, null);
            viewCache = new ViewCache();
            viewCache.slideTitle = (TextView) convertView.findViewById(R.id.slideTitle);

        }

        // Comparing from the literal side treats a missing "selected" key (null) as unselected.
        // Both branches set background and color, because a recycled row may still carry the other
        // state.
        if ("Y".equalsIgnoreCase(data.get("selected"))) {
            viewCache.slideTitle.setBackgroundResource(R.drawable.contact_menu_focus);
            viewCache.slideTitle.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            viewCache.slideTitle.setTextColor(mContext.getResources().getColor(R.color.headTitleColor));
            viewCache.slideTitle.setBackgroundResource(R.drawable.contact_menu_normal);
        }
        if(isOtherMenu){
            viewCache.slideTitle.setText(data.get("no"));
        }else {
            // String concatenation turns a missing "no" value into the text "null期".
            viewCache.slideTitle.setText(data.get("no") + "期");
        }
        convertView.setTag(viewCache);
        return convertView;
    }

    /**
     * Ignores index and always returns headTitleColor.
     */
    public int getColor(int index) {
        return mContext.getResources().getColor(R.color.headTitleColor);
    }

    /**
     * Caches the single title view so a recycled row skips findViewById.
     */
    class ViewCache {
        TextView slideTitle;
    }

}
