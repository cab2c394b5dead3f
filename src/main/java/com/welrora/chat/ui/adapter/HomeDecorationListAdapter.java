/*
 * Shows LifeAroundModuleBo entries as decoration_item rows, each with a step description, a delete
 * button and a nested grid of images. getView takes a recycled row's ViewCache from its tag or
 * builds a new one and puts it in the shared viewCache field. buildImags then reads that field to
 * fill the grid through a fresh PicGridViewAdapter. A delete tap is reported through the optional
 * AdapterCallBack with the row position, and the removal itself is left to the host.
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
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.garrobex.xutils3lib.tools.Utilities;
import com.garrobex.xutils3lib.widget.NestedGridView;

import java.util.ArrayList;
import java.util.List;

public class HomeDecorationListAdapter extends BaseAdapter {

    private Context mContext;
    private List<LifeAroundModuleBo> listData = new ArrayList<LifeAroundModuleBo>();
    /**
     * Points at the cache of the row being bound; buildImags reads it, so it only means something
     * during a getView call.
     */
    private ViewCache viewCache = null;
    private CommunityTopicType type;

    private AdapterCallBack adapterCallBack;
    public HomeDecorationListAdapter(Context mContext, List<LifeAroundModuleBo> listData,CommunityTopicType type) {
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
        // The position is expected to lie within listData, since it is read without a range check.
        final LifeAroundModuleBo lifeAroundModuleBo = listData.get(position);
        if (convertView != null) {
            // The tag was set at the end of an earlier bind, so a recycled row carries its
            // ViewCache.
            viewCache = (ViewCache) convertView.getTag();
        } else {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.decoration_item, null);
            viewCache = new ViewCache();
            viewCache.deleteBtn = (ImageView) convertView
                    .findViewById(R.id.deleteBtn);
            viewCache.topicTitle = (TextView) convertView
                    .findViewById(R.id.topicTitle);
            viewCache.imagesGridView = (NestedGridView) convertView
                    .findViewById(R.id.imagesGridView);
        }
        viewCache.topicTitle.setText(lifeAroundModuleBo.getStepDesc());
        // The delete button appears only when the entry's account matches the logged-in account
        // from the cache, ignoring case. The entry's getAccount must be non-null for this
        // comparison.
        if(lifeAroundModuleBo.getAccount().equalsIgnoreCase(ApplicationCacheData.getInstance().getCacheUserInfo().getAccount())){
            viewCache.deleteBtn.setVisibility(View.VISIBLE);
        }else{
            viewCache.deleteBtn.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so it captures this row's position rather than the
        // position the recycled view was first built for.
        viewCache.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (adapterCallBack != null) {
                        // Reports the position with the delete action and an empty payload.
                        adapterCallBack.adapterCallBack(position, AdapterCallBack.delete, "");
                    }

            }
        });

        // Must run after viewCache is assigned above, because buildImags binds into whatever
        // viewCache holds.
        buildImags(lifeAroundModuleBo);

        // Re-tagging a recycled row stores the same cache again; for a new row, this is what lets
        // later recycling find the cache.
        convertView.setTag(viewCache);
        return convertView;
    }

    /**
     * Hides the grid for a null or empty image list. Otherwise it shows the grid with three
     * columns in either branch and a new PicGridViewAdapter sized from the screen width, so each
     * bind replaces the grid's previous adapter.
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
        TextView topicTitle;
        NestedGridView imagesGridView;
        ImageView deleteBtn;
    }
}
