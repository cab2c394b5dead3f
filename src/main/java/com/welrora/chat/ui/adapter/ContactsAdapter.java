/*
 * Renders UserBo contacts grouped by their getOrderField value. A building header ending in "栋"
 * shows when a row starts a new group, and a split line shows when the next row belongs to the
 * same group. Each row also shows the avatar, the name, "period期 room", and the optional level,
 * build size and sex, each hidden when empty. Rows are recycled through a ViewHolder kept in the
 * view tag. Any exception thrown while binding is caught and ignored, so the row is returned as
 * far as it got.
 */
package com.welrora.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.UserBo;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.tools.StringUtil;

import java.util.List;

public class ContactsAdapter extends BaseAdapter {

    private Context context;//运行上下文
    private List<UserBo> listContact;//联系人列表
    private com.welrora.chat.utils.AdapterCallBack adapterCallBack;

    public void setAdapterCallBack(com.welrora.chat.utils.AdapterCallBack adapterCallBack) {
        this.adapterCallBack = adapterCallBack;
    }

    public ContactsAdapter(Context mContext, List<UserBo> listContact) {
        this.context = mContext;
        this.listContact = listContact;
    }

    @Override
    public int getCount() {
        return listContact.size();
    }

    @Override
    public Object getItem(int position) {
        return listContact.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A position at or past the end of the list skips all binding, and convertView is
            // returned unchanged.
            if (position < listContact.size()) {
                final UserBo friend = listContact.get(position);//获取数据

                ViewHolder viewHolder;//声明viewHolder
                if (convertView == null) {//当View为空的时候
                    convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, null);//初始化View
                    viewHolder = new ViewHolder();//初始化viewHolder
                    viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);//字母栏的视图
                    viewHolder.imageView = (ImageView) convertView.findViewById(R.id.photo);//用户头像
                    viewHolder.itemSplit = (ImageView) convertView.findViewById(R.id.itemSplit);//分割线视图
                    viewHolder.name = (TextView) convertView.findViewById(R.id.name);//用户名称
                    viewHolder.buildNo = (TextView) convertView.findViewById(R.id.buildNo);//楼栋编号
                    viewHolder.personLevel = (TextView) convertView.findViewById(R.id.personLevel);
                    viewHolder.buildSize = (TextView) convertView.findViewById(R.id.buildSize);
                    viewHolder.buildSizeLabel = (TextView) convertView.findViewById(R.id.buildSizeLabel);
                    viewHolder.userSex = (TextView) convertView.findViewById(R.id.userSex);
                    viewHolder.photoView = (LinearLayout) convertView.findViewById(R.id.photoView);
                    viewHolder.buildNoView = (LinearLayout) convertView.findViewById(R.id.buildNoView);
                    convertView.setTag(viewHolder);//设置tag
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();//获取tag
                }
                // 根据position获取数据中的catalog
                String catalog = friend.getOrderField();

                // The first row always shows its header and split line, whatever the next row's
                // group is.
                if (position == 0) {//第一条联系人信息
                    viewHolder.buildNoView.setVisibility(View.VISIBLE);//设置textView为显示状态
                    viewHolder.tvCatalog.setVisibility(View.VISIBLE);//设置textView为显示状态
                    viewHolder.tvCatalog.setText(catalog + "栋");  //直接显示文本
                    viewHolder.itemSplit.setVisibility(View.VISIBLE);
                } else {
                    // Neighbours are read from the list on each call, so the header and split line
                    // depend on the list order, which should already be grouped by getOrderField.
                    String lastCatalog = listContact.get(position - 1).getOrderField();//position-1位置的catalog
                    String nextCatalog;
                    if(position!=(listContact.size()-1)) {
                        nextCatalog = listContact.get(position + 1).getOrderField();//position+1位置的catalog
                    }else {
                        // On the last row the next group is taken as its own, so the check below
                        // shows its split line whenever its own and the previous value are
                        // non-null.
                        nextCatalog = catalog;
                    }

                    // A null value, this row's or the previous one's, shows the header.
                    if (lastCatalog != null && lastCatalog.equals(catalog)) {//与上一条联系人同栋时
                        // Each branch sets visibility explicitly, so a recycled row cannot keep
                        // the previous row's header state.
                        viewHolder.buildNoView.setVisibility(View.GONE);//设置textView不可见
                    } else {
                        viewHolder.buildNoView.setVisibility(View.VISIBLE);//设置textView为显示状态
                        viewHolder.tvCatalog.setText(catalog + "栋");  //直接显示文本
                    }

                    // Example with groups [1, 1, 2]: row 0 shows header "1栋" and a split line. Row
                    // 1 hides its header and, since the next value is 2, hides the split line. Row
                    // 2 shows header "2栋" and, as the last row, shows the split line.
                    if (lastCatalog != null && catalog != null && catalog.equals(nextCatalog)) {//与下一条联系人同栋时
                        viewHolder.itemSplit.setVisibility(View.VISIBLE);//设置分割线可见
                    }
                    else {
                        viewHolder.itemSplit.setVisibility(View.GONE);//设置分割线不可见
                    }

                }

                BitmapHelper.getInstance().display(viewHolder.imageView, friend.getIcon());

                viewHolder.name.setText(friend.getName());//设置用户名称
                // A null period or room number is concatenated as the text "null".
                viewHolder.buildNo.setText(friend.getCommunityPeriod() + "期 " + friend.getRoomNo());
                // Each optional field sets visibility in both branches, so a recycled row does not
                // keep a previous contact's value.
                if (!StringUtil.isEmpty(friend.getLevel())) {
                    viewHolder.personLevel.setText(friend.getLevel());
                    viewHolder.personLevel.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.personLevel.setVisibility(View.GONE);
                }

                // The value and its label are shown or hidden together.
                if (!StringUtil.isEmpty(friend.getBuildSize())) {
                    viewHolder.buildSize.setText(friend.getBuildSize());
                    viewHolder.buildSize.setVisibility(View.VISIBLE);
                    viewHolder.buildSizeLabel.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.buildSize.setVisibility(View.GONE);
                    viewHolder.buildSizeLabel.setVisibility(View.GONE);
                }

                if (!StringUtil.isEmpty(friend.getUserSex())) {
                    viewHolder.userSex.setVisibility(View.VISIBLE);
                    viewHolder.userSex.setText(friend.getUserSex());
                } else {
                    viewHolder.userSex.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
        return convertView;
    }

    /**
     * Static so it holds no reference to the adapter; one is created per inflated row.
     */
    static class ViewHolder {
        ImageView imageView;//头像
        ImageView itemSplit;//分割线
        TextView tvCatalog;//分类
        TextView name;//名称
        TextView buildNo;//楼栋
        TextView personLevel;//人员级别
        TextView buildSize;//面积
        TextView buildSizeLabel;//面积标签
        TextView userSex;//性别
        LinearLayout photoView;//头像
        LinearLayout buildNoView;//楼栋号
    }


}
