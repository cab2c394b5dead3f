/*
 * Binds AddMenuBo entries to add_menu_list_item rows, each with a label and a type icon. getView
 * either reuses the ViewCache tag of a recycled row or inflates a new row and caches its label and
 * icon views. It then sets the entry's name and picks the icon from the entry's type string.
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
import com.welrora.chat.persistent.bo.AddMenuBo;
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.garrobex.xutils3lib.tools.StringUtil;

import java.util.List;

public class AddMenuListAdapter extends BaseAdapter {

    private List<AddMenuBo> mdatas;
    private ViewCache viewCache = null;
    private Context mContext;

    public AddMenuListAdapter(Context mContext, List<AddMenuBo> mdatas) {
        this.mContext = mContext;
        this.mdatas = mdatas;
    }

    @Override
    public int getCount() {
        return mdatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the AddMenuBo at that
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddMenuBo entity = mdatas.get(position);
        if (convertView != null) {
            viewCache = (ViewCache) convertView.getTag();
        } else {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.add_menu_list_item, null);
            viewCache = new ViewCache();
            viewCache.label = (TextView) convertView
                    .findViewById(R.id.label);
            viewCache.topicTypeIcon = (ImageView) convertView
                    .findViewById(R.id.topicTypeIcon);
        }
        // The tag is set on every bind, for new and recycled rows alike, so the next time this row
        // is recycled it yields the same holder.
        convertView.setTag(viewCache);
        // The label is only written for a non-null entry, so a null entry leaves a recycled row's
        // previous label in place.
        if (entity != null) {
            viewCache.label.setText(entity.getName());
        }
        // Type is matched case-insensitively against the topic, broadcast and activity enum names
        // and the fixed strings below. An empty type, or one matching none of them, shows no icon.
        viewCache.topicTypeIcon.setImageDrawable(null);
        if (!StringUtil.isEmpty(entity.getType())) {
            if (CommunityTopicType.topic.toString().equalsIgnoreCase(entity.getType())) {
                viewCache.topicTypeIcon.setImageResource(R.mipmap.community_topic);
            } else if (CommunityTopicType.broadcast.toString().equalsIgnoreCase(entity.getType())) {
                viewCache.topicTypeIcon.setImageResource(R.mipmap.broadcast);
            } else if (CommunityTopicType.activity.toString().equalsIgnoreCase(entity.getType())) {
                viewCache.topicTypeIcon.setImageResource(R.mipmap.activity);
            } else if ("lifeAround".equalsIgnoreCase(entity.getType())) {
                viewCache.topicTypeIcon.setImageResource(R.mipmap.lifearoundmatch);
            } else if ("chatGroup".equalsIgnoreCase(entity.getType())) {
                viewCache.topicTypeIcon.setImageResource(R.mipmap.group_chat);
            } else if ("scan".equalsIgnoreCase(entity.getType())) {
                viewCache.topicTypeIcon.setImageResource(R.mipmap.scan);
            } else if ("response".equalsIgnoreCase(entity.getType())) {
                viewCache.topicTypeIcon.setImageResource(R.mipmap.user_response);
            }
        }
        return convertView;
    }

    /**
     * An inner class, so the outer adapter can read its private fields directly.
     */
    class ViewCache {

        private TextView label;
        private ImageView topicTypeIcon;
    }

}
