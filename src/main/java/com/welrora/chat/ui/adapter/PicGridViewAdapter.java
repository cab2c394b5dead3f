/*
 * Supplies image cells for a grid from a list of ImageBo. Each cell is sized from the screen width
 * and the column count set through setColumnNo. A tap on any cell opens BigPicActivity with every
 * image URL and the tapped index, so the viewer can start at that picture. Cells are recycled
 * through a ViewCache in the view tag, and the viewCache field points at the cache of the cell
 * being bound.
 */
package com.welrora.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.ImageBo;
import com.welrora.chat.utils.Utility;
import com.garrobex.xutils3lib.api.BigPicActivity;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.entitys.BigPictureData;
import com.garrobex.xutils3lib.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<ImageBo> mdatas;
    private ViewCache viewCache = null;
    /**
     * Screen width in pixels as passed in; all cell sizes are derived from it.
     */
    private int screenW;

    /**
     * Zero until setColumnNo is called, and zero selects the free-size layout in getView.
     */
    private int columnNo;
    public PicGridViewAdapter(Context mContext, List<ImageBo> mdatas, int screenW) {
        this.mContext = mContext;
        this.mdatas = mdatas;
        this.screenW = screenW;
    }

    public int getColumnNo() {
        return columnNo;
    }

    public void setColumnNo(int columnNo) {
        this.columnNo = columnNo;
    }

    @Override
    public int getCount() {
        return mdatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mdatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageBo imageBo=mdatas.get(position);

        if (convertView != null) {
            viewCache = (ViewCache) convertView.getTag();
        } else {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.pic_griditem, null);
            viewCache = new ViewCache();
            viewCache.icon=(ImageView)convertView.findViewById(R.id.showIcon);
        }

        // Fixed grid: the screen width less 40dp is split evenly into square cells with 3dp
        // margins. For example, 1080px with 40dp at 120px and three columns gives (1080 - 120) / 3
        // = 320px per side.
        if(columnNo > 0){
            int gridViewW = (screenW - Utility.dip2px(mContext,40)) / columnNo;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    gridViewW, gridViewW);
            layoutParams.topMargin = Utility.dip2px(mContext,3);
            layoutParams.bottomMargin = Utility.dip2px(mContext,3);
            layoutParams.leftMargin = Utility.dip2px(mContext,3);
            layoutParams.rightMargin = Utility.dip2px(mContext,3);
            viewCache.icon.setLayoutParams(layoutParams);
            viewCache.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }else{
            // Without a column count, the image keeps its aspect ratio, capped at the screen width
            // less 100dp and at least 50dp on each side. For 1080px with 100dp at 300px, the cap
            // is 780px.
            int gridViewW = screenW - Utility.dip2px(mContext,100);
            viewCache.icon.setMaxHeight(gridViewW);
            viewCache.icon.setMaxWidth(gridViewW);
            viewCache.icon.setMinimumHeight(Utility.dip2px(mContext, 50));
            viewCache.icon.setMinimumWidth(Utility.dip2px(mContext, 50));
            viewCache.icon.setAdjustViewBounds(true);
        }

        // An empty URL shows the bundled placeholder instead, so a recycled cell does not keep the
        // previous image.
        if(!StringUtil.isEmpty(imageBo.getUrl())){
            BitmapHelper.getInstance().display(viewCache.icon,imageBo.getUrl());
        }else{
            viewCache.icon.setImageResource(R.drawable.img_dufult);
        }


        // Set on every bind, so the listener carries this cell's position.
        viewCache.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showBigPics(position);
            }
        });

        convertView.setTag(viewCache);
        return convertView;
    }


    /**
     * Passes all URLs in list order, each as a map under the url key, together with the start
     * index and a flag that enables saving.
     */
    private void showBigPics(int index){
        Intent picIntent = new Intent(mContext, BigPicActivity.class);
        BigPictureData data = new BigPictureData();
        List<Map<String,String>> pictureUrls = new ArrayList<Map<String,String>>();
        for (ImageBo imageDataBean : mdatas) {
            Map<String,String> map = new HashMap<String,String>();
            map.put("url",imageDataBean.getUrl());
            pictureUrls.add(map);
        }
        data.setPictureUrls(pictureUrls);
        picIntent.putExtra("pics", data);
        picIntent.putExtra("index",index);
        picIntent.putExtra("supportSaveImage",true);
        mContext.startActivity(picIntent);
    }

    class ViewCache {
        ImageView icon;
    }


}
