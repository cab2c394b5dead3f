/*
 * Binds comment records to rows of the comment_item layout, filling in each comment's author name,
 * room number, avatar, content and formatted time. A row whose record has child comments shows
 * them in a nested list driven by a fresh CommentSubListAdapter. Rows are recycled: the ViewCache
 * holding a row's views is stored as that view's tag and fetched again on reuse. Taps go to the
 * optional CommentCallback as code 1 for the comment button and code 2 for a child comment, both
 * with the outer row index. The callback field is read only at tap time, so setCommentCallback may
 * be called after rows are bound.
 */
package com.welrora.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.widget.NestedGridView;
import com.garrobex.xutils3lib.widget.NestedListView;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list, and every count and lookup
     * reads that list directly, so a null list makes getCount throw.
     */
    private List<LifeAroundModuleBo> listData = new ArrayList<>();
    /**
     * Shared by all getView calls; it only holds the holder of the row currently being bound and
     * is overwritten on the next call.
     */
    private ViewCache viewCache = null;
    private CommentCallback commentCallback;
    private int type;

    public CommentListAdapter(Context mContext, List<LifeAroundModuleBo> listData,int type) {
        this.mContext = mContext;
        this.listData = listData;
        this.type=type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCommentCallback(CommentCallback commentCallback) {
        this.commentCallback = commentCallback;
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // Captured by both click listeners so they report the outer row, which the inner
        // listener's own position parameter would otherwise hide.
        final int index=position;
        LifeAroundModuleBo commentBo = listData.get(position);
        if (convertView != null) {
            viewCache = (ViewCache) convertView.getTag();
        } else {
            LayoutInflater systemService = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = systemService.inflate(R.layout.comment_item, null);
            viewCache = new ViewCache();
            viewCache.replyContent = (TextView) convertView.findViewById(R.id.replyContent);
            viewCache.createTime = (TextView) convertView.findViewById(R.id.createTime);
            viewCache.userName = (TextView) convertView.findViewById(R.id.userName);
            viewCache.userDeptName = (TextView) convertView.findViewById(R.id.userDeptName);
            viewCache.imagesGridView = (NestedGridView) convertView.findViewById(R.id.imagesGridView);
            viewCache.subCommentList = (NestedListView) convertView.findViewById(R.id.subCommentList);
            viewCache.photo = (ImageView) convertView.findViewById(R.id.photo);
            viewCache.commentBtn = (ImageView) convertView.findViewById(R.id.commentBtn);
        }
        // getCreateUser must not return null, since its name, room number and icon are read here
        // without a check.
        viewCache.userName.setText(commentBo.getCreateUser().getName());
        viewCache.userDeptName.setText(commentBo.getCreateUser().getRoomNo());
        BitmapHelper.getInstance().display(viewCache.photo, commentBo.getCreateUser().getIcon());
        viewCache.replyContent.setText(commentBo.getContent());
        viewCache.createTime.setText(StringUtil.formatDisplayTime(commentBo.getEntryDatetime(), ""));

        // A null or empty child list hides the nested list. Both branches set visibility because a
        // recycled row may still show the previous comment's replies.
        if (commentBo.getChildCommentList() != null && commentBo.getChildCommentList().size() > 0) {
            viewCache.subCommentList.setVisibility(View.VISIBLE);
            // A new sub-adapter is built on every bind, so the nested list always reflects the
            // current record's child list.
            CommentSubListAdapter commentSubListAdapter = new CommentSubListAdapter(mContext, commentBo.getChildCommentList());
            viewCache.subCommentList.setAdapter(commentSubListAdapter);
            viewCache.subCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    if(commentCallback!=null){
                        // Reports code 2, the outer row index, the tapped child's position within
                        // the nested list, no data and the tapped view.
                        commentCallback.onCallBack(2,index,position,null,view);
                    }
                }
            });
        } else {
            viewCache.subCommentList.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so that a recycled button reports the row it now
        // shows, not the one it was first built for.
        viewCache.commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(commentCallback!=null){
                    commentCallback.onCallBack(1,index,0,null,view);
                }
            }
        });

        // Done on both paths, so a freshly inflated row carries its holder for later reuse.
        convertView.setTag(viewCache);
        return convertView;

    }

    /**
     * Holds the view references looked up once when a row is inflated, so recycled rows skip
     * findViewById.
     */
    class ViewCache {
        TextView replyContent;
        TextView createTime;
        TextView userName;
        TextView userDeptName;
        NestedGridView imagesGridView;
        NestedListView subCommentList;
        ImageView photo;
        ImageView commentBtn;
    }

}
