/*
 * Shows LifeAroundModuleBo entries as event_item rows with a name, distance, first photo, phone
 * and address. Rows are recycled through a ViewCache kept in each view's tag, and also in the
 * viewCache field while a row is bound. Optional parts are hidden rather than left empty. Each
 * optional view is set to visible or gone on every bind, so a recycled row never keeps the state
 * of the entry it showed before.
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
import com.welrora.chat.persistent.enums.CommunityLifeAroundType;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LifeAroundCommonListAdapter extends BaseAdapter {

    private Context mContext;
    private List<LifeAroundModuleBo> listData = new ArrayList<LifeAroundModuleBo>();
    private ViewCache viewCache = null;
    private CommunityLifeAroundType type;

    private AdapterCallBack adapterCallBack;
    public LifeAroundCommonListAdapter(Context mContext, List<LifeAroundModuleBo> listData,CommunityLifeAroundType type) {
        this.mContext = mContext;
        this.listData = listData;
        this.type = type;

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
        final LifeAroundModuleBo lifeAroundModuleBo = listData.get(position);
        if (convertView != null) {
            viewCache = (ViewCache) convertView.getTag();
        } else {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.event_item, null);
            viewCache = new ViewCache();
            viewCache.distance = (TextView) convertView
                    .findViewById(R.id.distance);
            viewCache.name = (TextView) convertView
                    .findViewById(R.id.name);
            viewCache.address = (TextView) convertView
                    .findViewById(R.id.address);
            viewCache.photo = (ImageView) convertView
                    .findViewById(R.id.photo);
            viewCache.lifearoundPhone = (TextView) convertView
                    .findViewById(R.id.lifearoundPhone);
        }
        // Whitespace around the name is trimmed before display.
        viewCache.name.setText(lifeAroundModuleBo.getName().trim());
        // Distance is shown with a meter suffix only when it is non-empty; for example, a distance
        // of 350 is shown as 350 米.
        if(!StringUtil.isEmpty(lifeAroundModuleBo.getDistance())){
            viewCache.distance.setText(lifeAroundModuleBo.getDistance()+" 米");
            viewCache.distance.setVisibility(View.VISIBLE);
        }else{
            viewCache.distance.setVisibility(View.GONE);
        }

        // Only the first image's URL is loaded; the rest of the image list is not used in this
        // row.
        if(lifeAroundModuleBo.getImageBos() != null && lifeAroundModuleBo.getImageBos().size()>0){
            viewCache.photo.setVisibility(View.VISIBLE);
            BitmapHelper.getInstance().display(viewCache.photo, lifeAroundModuleBo.getImageBos().get(0).getUrl());
        }else{
            viewCache.photo.setVisibility(View.GONE);
        }

        // The phone line carries a fixed label prefix and is gone when the number is empty.
        if(!StringUtil.isEmpty(lifeAroundModuleBo.getLifearoundPhone())){
            viewCache.lifearoundPhone.setVisibility(View.VISIBLE);
            viewCache.lifearoundPhone.setText("联系电话:"+lifeAroundModuleBo.getLifearoundPhone());
        }else{
            viewCache.lifearoundPhone.setVisibility(View.GONE);
        }
        // The address is set on every bind without any visibility change.
        viewCache.address.setText(lifeAroundModuleBo.getAddress());
        convertView.setTag(viewCache);
        return convertView;
    }

    class ViewCache {
        TextView distance;
        TextView name;
        TextView address;
        TextView lifearoundPhone;
        ImageView photo;
    }
}
