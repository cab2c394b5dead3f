/*
 * Binds LifeAroundModuleBo broadcasts to broadcast_item rows, showing the creator's name, level
 * and room number, post time, title, optional description and an image grid. getView reuses the
 * ViewCache from a recycled row's tag or inflates a new row, binds the fields, and then calls
 * buildImags. buildImags works on the same viewCache field, so it depends on getView having set
 * that field for the current row first. A click on a row sends its position with gotoDetail to the
 * callback set through setAdapterCallBack, if any.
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
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.Utilities;
import com.garrobex.xutils3lib.widget.NestedGridView;

import java.util.ArrayList;
import java.util.List;

public class BroadcastCommonListAdapter extends BaseAdapter {
    private List<LifeAroundModuleBo> listData = new ArrayList<LifeAroundModuleBo>();
    private ViewCache viewCache = null;
    private Context mContext;
    private CommunityTopicType type;


    public void setAdapterCallBack(AdapterCallBack adapterCallBack) {
        this.adapterCallBack = adapterCallBack;
    }

    private AdapterCallBack adapterCallBack;

    public BroadcastCommonListAdapter(Context mContext, List<LifeAroundModuleBo> listData, CommunityTopicType type) {
        this.mContext = mContext;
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
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.broadcast_item, null);
            viewCache = new ViewCache();
            viewCache.userName = (TextView) convertView.findViewById(R.id.userName);
            viewCache.userBuildNo = (TextView) convertView.findViewById(R.id.userBuildNo);
            viewCache.createTime = (TextView) convertView.findViewById(R.id.createTime);
            viewCache.topicTitle = (TextView) convertView.findViewById(R.id.topicTitle);
            viewCache.topicContent = (TextView) convertView.findViewById(R.id.topicContent);
            viewCache.userLevel = (TextView) convertView.findViewById(R.id.userLevel);
            viewCache.imagesGridView = (NestedGridView) convertView.findViewById(R.id.imagesGridView);
        }
        // The creator's name is trimmed of leading and trailing whitespace before display.
        viewCache.userName.setText(lifeAroundModuleBo.getCreateUser().getName().trim());
        // The level appears only when the creator has a non-empty one; otherwise the view is
        // hidden, so a recycled row does not show the previous author's level.
        if (lifeAroundModuleBo.getCreateUser() != null && !StringUtil.isEmpty(lifeAroundModuleBo.getCreateUser().getLevel())) {
            viewCache.userLevel.setText(lifeAroundModuleBo.getCreateUser().getLevel());
            viewCache.userLevel.setVisibility(View.VISIBLE);
        } else {
            viewCache.userLevel.setVisibility(View.GONE);
        }
        // Appends "发布" to the room number; for example, room "3-101" shows as "3-101发布".
        viewCache.userBuildNo.setText(lifeAroundModuleBo.getCreateUser().getRoomNo() + "发布");
        viewCache.createTime.setText(StringUtil.formatDisplayTime(lifeAroundModuleBo.getEntryDatetime(), ""));
        viewCache.topicTitle.setText(lifeAroundModuleBo.getTitle());
        // An empty description hides the content view. The VISIBLE branch is needed because a
        // recycled row may have been hidden by an earlier item.
        if (!StringUtil.isEmpty(lifeAroundModuleBo.getCommunityDesc())) {
            viewCache.topicContent.setText(lifeAroundModuleBo.getCommunityDesc());
            viewCache.topicContent.setVisibility(View.VISIBLE);
        } else {
            viewCache.topicContent.setVisibility(View.GONE);
        }
        // Forces a non-bold title in the headTitleColor resource colour on every bind, overriding
        // whatever the layout declares.
        viewCache.topicTitle.getPaint().setFakeBoldText(false);
        viewCache.topicTitle.setTextColor(mContext.getResources().getColor(R.color.headTitleColor));
        buildImags(lifeAroundModuleBo);
        convertView.setTag(viewCache);
        // A fresh listener per bind captures the current position, so a recycled row reports the
        // item it now shows.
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

    /**
     * A null or empty image list hides the grid. Otherwise a new PicGridViewAdapter, sized from
     * the screen width, is attached with three columns for any image count, replacing the grid
     * content of a recycled row.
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

        TextView userName;
        TextView userBuildNo;
        TextView createTime;
        TextView topicTitle;
        TextView topicContent;
        TextView userLevel;
        NestedGridView imagesGridView;
    }
}
