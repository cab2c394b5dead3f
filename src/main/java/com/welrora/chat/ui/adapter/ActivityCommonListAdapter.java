/*
 * Binds a list of LifeAroundModuleBo items to rows of the activity_item layout, showing title,
 * formatted start time, location, description and the first image. getView either inflates a new
 * row and caches its child views in a ViewCache kept as the row's tag, or reuses a recycled row by
 * reading that tag back. A click on a row sends its position with the gotoDetail code to the
 * callback set through setAdapterCallBack, when one has been set.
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

import java.util.ArrayList;
import java.util.List;

public class ActivityCommonListAdapter extends BaseAdapter {
    private List<LifeAroundModuleBo> listData = new ArrayList<LifeAroundModuleBo>();
    /**
     * Holds the holder for the row being bound right now; every getView call overwrites it, so it
     * only means something during that call.
     */
    private ViewCache viewCache = null;
    private Context mContext;
    private CommunityTopicType type;

    public void setAdapterCallBack(AdapterCallBack adapterCallBack) {
        this.adapterCallBack = adapterCallBack;
    }

    private AdapterCallBack adapterCallBack;

    public ActivityCommonListAdapter(Context mContext, List<LifeAroundModuleBo> listData, CommunityTopicType type) {
        this.mContext = mContext;
        // The caller's list is kept by reference, so changes the caller makes to it appear after
        // notifyDataSetChanged.
        this.listData = listData;
        this.type = type;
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
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_item, null);
            viewCache = new ViewCache();
            viewCache.startTime = (TextView) convertView.findViewById(R.id.startTime);
            viewCache.topicTitle = (TextView) convertView.findViewById(R.id.topicTitle);
            viewCache.address = (TextView) convertView.findViewById(R.id.address);
            viewCache.photo = (ImageView) convertView.findViewById(R.id.activityImg);
            viewCache.topicDesc = (TextView) convertView.findViewById(R.id.topicDesc);
        }
        viewCache.topicTitle.setText(lifeAroundModuleBo.getTitle());
        viewCache.startTime.setText(StringUtil.formatDisplayTime(lifeAroundModuleBo.getEntryDatetime(), ""));
        viewCache.address.setText(lifeAroundModuleBo.getLocation());
        viewCache.topicDesc.setText(lifeAroundModuleBo.getCommunityDesc());

        // Only the first image is shown. A null or empty image list resets the view to the default
        // drawable, so a recycled row does not keep the previous item's picture.
        if (lifeAroundModuleBo.getImageBos() != null && lifeAroundModuleBo.getImageBos().size() > 0) {
            BitmapHelper.getInstance().display(viewCache.photo, lifeAroundModuleBo.getImageBos().get(0).getUrl());
        } else {
            viewCache.photo.setImageResource(R.drawable.img_dufult);
        }

        convertView.setTag(viewCache);

        // A new listener is attached on every bind so that it captures the current position; a
        // recycled row would otherwise report the position it was first bound to.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallBack != null) {
                    adapterCallBack.adapterCallBack(position, AdapterCallBack.gotoDetail, "");
                }
            }
        });
        return convertView;
    }

    class ViewCache {

        TextView topicTitle;
        ImageView photo;
        TextView startTime;
        TextView address;
        TextView topicDesc;
    }
}
