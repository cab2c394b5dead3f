/*
 * Lists life-around categories as lifearound_type_item rows, each with an image and a name,
 * grouped by group number. getView recycles rows through a ViewHolder in the view tag. It then
 * decides per row whether to show a group header and a split line by comparing the row's group
 * number with its neighbours in listData. Entries of one group get a single header only when they
 * sit next to each other in the list.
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
import com.welrora.chat.utils.AdapterCallBack;
import com.garrobex.xutils3lib.api.BitmapHelper;

import java.util.List;

public class LifeAroundTypeAdapter extends BaseAdapter {

    private Context context;
    private List<LifeAroundModuleBo> listData;

    private AdapterCallBack adapterCallBack;

    public void setAdapterCallBack(AdapterCallBack adapterCallBack) {
        this.adapterCallBack = adapterCallBack;
    }

    public LifeAroundTypeAdapter(Context mContext, List<LifeAroundModuleBo> listData) {
        this.context = mContext;
        this.listData = listData;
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
        try {
            // A position at or past the end returns convertView unbound. An exception during
            // binding also returns whatever convertView holds at that point.
            if (position < listData.size()) {
                LifeAroundModuleBo lifeTye = listData.get(position);
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.lifearound_type_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.catalogView = convertView.findViewById(R.id.catalogView);
                    viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);

                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.photo);
                    viewHolder.itemSplit = (ImageView) convertView.findViewById(R.id.itemSplit);
                    viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                    convertView.setTag(viewHolder);
                }else{
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // A null group number differs from every other row's, the previous row's included.
                String catalog = lifeTye.getGroupNumber();
                // a group header is shown when the group differs from the previous row
                if(position==0){
                    // The first row always gets the header, its label and the split line.
                    viewHolder.catalogView.setVisibility(View.VISIBLE);
                    viewHolder.tvCatalog.setVisibility(View.VISIBLE);
                    viewHolder.itemSplit.setVisibility(View.VISIBLE);
                }else{
                    String lastCatalog = listData.get(position - 1).getGroupNumber();
                    // The last row has no next entry and compares with itself, so its split line
                    // depends only on its own group number and the previous one being non-null.
                    String nextCatalog = (position==listData.size()-1) ? catalog : listData.get(position + 1).getGroupNumber();
                    // Example with groups A, A, B: row 1 hides the header because A matches A, and
                    // row 2 shows it because A differs from B.
                    if (null != lastCatalog && lastCatalog.equals(catalog)) {
                        viewHolder.catalogView.setVisibility(View.GONE);
                    } else {
                        viewHolder.catalogView.setVisibility(View.VISIBLE);
                    }
                    // The split line shows when this row's group continues into the next row. For
                    // A, A, B, row 1 hides it because B follows, and row 2, being last, shows it.
                    if (null != lastCatalog && null != catalog && catalog.equals(nextCatalog)) {
                        viewHolder.itemSplit.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.itemSplit.setVisibility(View.GONE);
                    }
                }

                BitmapHelper.getInstance().display(viewHolder.imageView, lifeTye.getLifearoundImgUrl());
                viewHolder.name.setText(lifeTye.getLifearoundName());
            }
        }catch(Exception e){// errors while binding a row are ignored
        }

        return convertView;
    }


    /**
     * catalogView is looked up as a plain View, so any view type in the layout works there.
     */
    static class ViewHolder {
        TextView name;
        ImageView imageView;
        ImageView itemSplit;

        View catalogView;
        TextView tvCatalog;
    }
}
