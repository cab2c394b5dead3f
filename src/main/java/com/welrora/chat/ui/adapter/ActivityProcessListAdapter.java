/*
 * Binds LifeAroundModuleBo progress entries to rows of activity_process_item, showing the
 * creator's name and room number, update text, time, status, optional location and an image grid.
 * getView reuses a ViewCache from the row tag or inflates and fills a new one, then binds fields
 * and calls buildImags. buildImags reads the same viewCache field, so it must run after the holder
 * for the current row is in place. A tap on the location area sends gotoMap, and a tap on the user
 * area sends gotoContactDetail, each with the row position, to the callback set through
 * setAdapterCallBack.
 */
package com.welrora.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.Utilities;
import com.garrobex.xutils3lib.widget.NestedGridView;

import java.util.ArrayList;
import java.util.List;

public class ActivityProcessListAdapter extends BaseAdapter {
    private List<LifeAroundModuleBo> listData = new ArrayList<LifeAroundModuleBo>();
    private ViewCache viewCache = null;
    private Context mContext;
    private AdapterCallBack adapterCallBack;
    private int type = 0;

    public ActivityProcessListAdapter(Context mContext, List<LifeAroundModuleBo> listData, int type) {
        this.mContext = mContext;
        this.listData = listData;
        this.type = type;
    }

    public void setAdapterCallBack(AdapterCallBack adapterCallBack) {
        this.adapterCallBack = adapterCallBack;
    }

    public void setType(int type) {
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
        // Throws IndexOutOfBoundsException if the position is not below listData.size().
        LifeAroundModuleBo processBo = listData.get(position);
        if (convertView != null) {
            viewCache = (ViewCache) convertView.getTag();
        } else {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_process_item, null);
            viewCache = new ViewCache();
            viewCache.replyContent = (TextView) convertView.findViewById(R.id.replyContent);
            viewCache.createTime = (TextView) convertView.findViewById(R.id.createTime);
            viewCache.userName = (TextView) convertView.findViewById(R.id.userName);
            viewCache.userView = convertView.findViewById(R.id.userView);
            viewCache.locationView = convertView.findViewById(R.id.locationView);
            viewCache.locationValue = (TextView) convertView.findViewById(R.id.locationValue);
            viewCache.userDeptName = (TextView) convertView.findViewById(R.id.userDeptName);
            viewCache.curStatus = (TextView) convertView.findViewById(R.id.curStatus);
            viewCache.imagesGridView = (NestedGridView) convertView.findViewById(R.id.imagesGridView);
        }
        // Every item needs a non-null create user, because its name and room number are read with
        // no check.
        viewCache.userName.setText(processBo.getCreateUser().getName());
        viewCache.userDeptName.setText(processBo.getCreateUser().getRoomNo());
        viewCache.replyContent.setText(processBo.getUpdateDesc());
        viewCache.createTime.setText(StringUtil.formatDisplayTime(processBo.getEntryDatetime(), ""));
        // Prefixes the status with "活动"; for example, a status of "进行中" reads "活动进行中".
        viewCache.curStatus.setText("活动" + processBo.getCurStatus());
        // When the location is empty, the whole location area is set GONE, so its tap listener
        // below receives no touches.
        if (!StringUtil.isEmpty(processBo.getLocation())) {
            viewCache.locationView.setVisibility(View.VISIBLE);
            viewCache.locationValue.setText(processBo.getLocation());
        } else {
            viewCache.locationView.setVisibility(View.GONE);
        }
        // Both listeners are replaced on every bind, so each one captures the current position
        // rather than the position from when the recycled row was first bound.
        viewCache.locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallBack != null) {
                    adapterCallBack.adapterCallBack(position, AdapterCallBack.gotoMap, "");
                }
            }
        });

        viewCache.userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallBack != null) {
                    adapterCallBack.adapterCallBack(position, AdapterCallBack.gotoContactDetail, "");
                }
            }
        });
        buildImags(processBo);
        convertView.setTag(viewCache);
        return convertView;
    }

    /**
     * Rebuilds the nested grid for the row in viewCache. A null or empty image list hides the
     * grid. Otherwise a fresh PicGridViewAdapter, sized from the screen width, is set with three
     * columns whatever the image count. Because a new adapter is made on every bind, a recycled
     * row never shows the previous item's images.
     */
    private void buildImags(LifeAroundModuleBo lifeAroundModuleBo) {
        if (lifeAroundModuleBo.getImageBos() != null && lifeAroundModuleBo.getImageBos().size() > 0) {
            viewCache.imagesGridView.setVisibility(View.VISIBLE);
            if (lifeAroundModuleBo.getImageBos().size() >= 1) {
                PicGridViewAdapter picGridViewAdapter = new PicGridViewAdapter(mContext, lifeAroundModuleBo.getImageBos(), Utilities.getScreenwidth(mContext));
                if (lifeAroundModuleBo.getImageBos().size() > 2) {
                    viewCache.imagesGridView.setNumColumns(3);
                    picGridViewAdapter.setColumnNo(3);
                } else {
                    viewCache.imagesGridView.setNumColumns(3);
                    picGridViewAdapter.setColumnNo(3);
                }
                viewCache.imagesGridView.setAdapter(picGridViewAdapter);
            }
        } else {
            viewCache.imagesGridView.setVisibility(View.GONE);
        }
    }

    class ViewCache {
        TextView replyContent;//活动回复状态及内容
        TextView createTime;
        TextView userName;
        View userView;
        View locationView;
        TextView locationValue;
        TextView userDeptName;
        TextView curStatus;
        NestedGridView imagesGridView;
    }
}
