/*
 * Binds a list of LifeAroundModuleBo to a Spinner using two framework layouts: a compact row for
 * the closed Spinner and a dropdown row for the open list. Both paths share bindView, which sets
 * only the entry's lifearoundName.
 */
package com.welrora.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrora.chat.persistent.bo.LifeAroundModuleBo;

import java.util.List;

/**
 * Life-around types for a Spinner, one row per type showing its name. The caller's list is kept by
 * reference: refill it and call notifyDataSetChanged.
 */
public class LifeAroundSpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<LifeAroundModuleBo> listData;

    public LifeAroundSpinnerAdapter(Context context, List<LifeAroundModuleBo> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the Spinner shows nothing instead of failing.
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this does no null check; it is only called for positions below
        // getCount.
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Inflates only when no recycled view is passed in; the cast relies on the root of both
     * framework layouts being a TextView.
     */
    private View bindView(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView).setText(listData.get(position).getLifearoundName());
        return convertView;
    }
}
