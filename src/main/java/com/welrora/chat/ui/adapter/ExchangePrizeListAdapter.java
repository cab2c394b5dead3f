/*
 * Lists prize exchange records in the exchange_prize_item layout. Each row shows the prize level
 * description, the score with a leading minus sign, the status and the process description. The
 * prize image is loaded from its URL through BitmapHelper, or set to a bundled default image when
 * the URL is empty. Rows are recycled through a ViewCache that is tagged once, when the row is
 * inflated.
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

public class ExchangePrizeListAdapter extends BaseAdapter {

    private Context mContext;
    private List<LifeAroundModuleBo> listData = new ArrayList<>();
    private ViewCache viewCache = null;
    private AdapterCallBack adapterCallBack;
    private CommunityTopicType type;

    public ExchangePrizeListAdapter(Context mContext, List<LifeAroundModuleBo> listData,CommunityTopicType type) {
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // getPrize must not return null for any record, since its fields are read below without a
        // check.
        LifeAroundModuleBo lifeAroundModuleBo = listData.get(position);
        if (convertView != null) {
            viewCache = (ViewCache) convertView.getTag();
        } else {
            LayoutInflater systemService = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = systemService.inflate(R.layout.exchange_prize_item, null);
            viewCache = new ViewCache();
            viewCache.score = (TextView) convertView.findViewById(R.id.score);
            viewCache.desc = (TextView) convertView.findViewById(R.id.desc);
            viewCache.status = (TextView) convertView.findViewById(R.id.status);
            viewCache.curProcessDesc = (TextView) convertView.findViewById(R.id.curProcessDesc);
            viewCache.prizeImg = (ImageView) convertView.findViewById(R.id.prizeImg);
            // Tagged only on inflation because a view's holder never changes after that.
            convertView.setTag(viewCache);
        }

        viewCache.desc.setText(lifeAroundModuleBo.getPrize().getLevelDesc());
        // The score is prefixed with a minus sign, so a score of 50 displays as "-50".
        viewCache.score.setText("-"+lifeAroundModuleBo.getPrize().getScore());
        viewCache.status.setText(lifeAroundModuleBo.getStatus());
        viewCache.curProcessDesc.setText(lifeAroundModuleBo.getProcess_desc());

        // The else branch resets the image so a recycled row does not keep the previous prize's
        // picture.
        if(!StringUtil.isEmpty(lifeAroundModuleBo.getPrize().getImgUrl())){
            BitmapHelper.getInstance().display(viewCache.prizeImg, lifeAroundModuleBo.getPrize().getImgUrl());
        }else {
            viewCache.prizeImg.setImageResource(R.drawable.img_dufult);
        }
        return convertView;
    }


    /**
     * Holds the row's views, looked up once per inflated row.
     */
    class ViewCache {
        TextView curProcessDesc;
        TextView desc;
        TextView score;
        TextView status;
        ImageView prizeImg;

    }

}
