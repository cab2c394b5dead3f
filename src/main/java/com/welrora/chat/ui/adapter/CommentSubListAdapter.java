/*
 * Renders each child comment as one styled line of text in the comment_sub_item layout. When there
 * is no distinct reply target the line reads "sender:content"; otherwise it reads "sender 回复
 * replyTo:content". Each name is colored with headTitleColor through a ForegroundColorSpan whose
 * offsets come from the lengths of the strings built before it. Rows are recycled through a
 * ViewCache kept in the view tag.
 */
package com.welrora.chat.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.garrobex.xutils3lib.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentSubListAdapter extends BaseAdapter {

    private Context mContext;
    private AdapterCallBack questionCallback;
    private List<LifeAroundModuleBo> listData = new ArrayList<>();
    private ViewCache viewCache = null;

    public CommentSubListAdapter(Context mContext, List<LifeAroundModuleBo> listData) {
        this.mContext = mContext;
        this.listData = listData;
    }

    public void setQuestionCallback(AdapterCallBack questionCallback) {
        this.questionCallback = questionCallback;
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

        LifeAroundModuleBo subReplayBean = listData.get(position);
        if (convertView != null) {
            viewCache = (ViewCache) convertView.getTag();
        } else {
            LayoutInflater systemService = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = systemService.inflate(R.layout.comment_sub_item, null);
            viewCache = new ViewCache();
            viewCache.replyContent = (TextView) convertView.findViewById(R.id.replyContent);
        }
        // Set on both the inflate and reuse paths so the view always carries its holder.
        convertView.setTag(viewCache);
        String sender=subReplayBean.getCreateUser().getName();
        // The spaces around the label count toward the span offsets computed below.
        String middleLabel =" 回复 ";
        String replayContent=":"+subReplayBean.getContent();
        StringBuffer sb = new StringBuffer();
        // getReplyUser must not return null, and sender must not be null because equalsIgnoreCase
        // is called on it.
        String replyTo = subReplayBean.getReplyUser().getName();
        SpannableString reply;
        // An empty reply name, or one equal to the sender ignoring case, drops the middle part.
        // For example, sender "Ann" and content "hi" give "Ann:hi", with only offsets 0 to 3
        // colored.
        if(StringUtil.isEmpty(replyTo)||sender.equalsIgnoreCase(replyTo)){
            reply=new SpannableString(sb.append(sender).append(replayContent).toString());
            reply.setSpan(new ForegroundColorSpan(
                            mContext.getResources().getColor(R.color.headTitleColor)), 0, sender.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {
            // With sender "Ann", replyTo "Bob" and content "hi" the text is "Ann 回复 Bob:hi".
            reply=new SpannableString(sb.append(sender).append(middleLabel).append(replyTo).append(replayContent).toString());
            reply.setSpan(new ForegroundColorSpan(
                            mContext.getResources().getColor(R.color.headTitleColor)), 0, sender.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            // For that example the second span runs from the length of "Ann 回复 " (7) to the length
            // of "Ann 回复 Bob" (10), so only "Bob" is colored.
            reply.setSpan(new ForegroundColorSpan(
                    mContext.getResources().getColor(R.color.headTitleColor)),
                    (sender + middleLabel).length(),
                    (sender + middleLabel+replyTo).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        viewCache.replyContent.setText(reply);
        return convertView;
    }

    class ViewCache {
        TextView replyContent;
    }

}
