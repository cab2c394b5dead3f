/*
 * Shows one life-around entry passed in the launching Intent and lets the user act on it. onCreate
 * inflates the layout, binds the views, and fills them from the "bean" extra in initData. It then
 * calls updateHeader, which sets the delete/report and fav controls after a short delay. Clicks
 * arrive in onEventClick, which opens the image viewer, map, dialer, comment or report screens, or
 * sends a fav or delete request. Those requests report back through updateUI under task numbers 43
 * and 44. mLifeAroundModuleBo is the shared state: updateUI changes its fav status and count, then
 * redraws the header from it.
 */
package com.welrora.chat.ui.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.ImageBo;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.welrora.chat.ui.ShowMapAddressActivity;
import com.welrora.chat.utils.GlobalIntentUtil;
import com.welrora.chat.utils.IntentRequstCode;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.BigPicActivity;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.entitys.BigPictureData;
import com.garrobex.xutils3lib.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 引入类:TopicCommentActivity
 */
public class LifeAroundByUserActivity extends WelroraBaseActivity {
    // head title Start
    @Bind(R.id.backView)
    ImageView backView;
    @Bind(R.id.title)
    TextView title;
    // head title End

    @Bind(R.id.imv_icon)
    ImageView imvIcon;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_dec)
    TextView tvDec;
    @Bind(R.id.tv_address)
    TextView tvAddress;
    @Bind(R.id.commentView)
    LinearLayout commentView;
    @Bind(R.id.reportView)
    LinearLayout reportView;
    @Bind(R.id.deleteView)
    LinearLayout deleteView;
    @Bind(R.id.likeIcon)
    ImageView likeIcon;
    @Bind(R.id.createUserPhoto)
    ImageView createUserPhoto;
    @Bind(R.id.likeLabel)
    TextView likeLabel;
    @Bind(R.id.likeView)
    LinearLayout likeView;
    @Bind(R.id.btnCommentView)
    LinearLayout btnCommentView;
    @Bind(R.id.createUserView)
    LinearLayout createUserView;
    @Bind(R.id.createUseName)
    TextView createUseName;
    @Bind(R.id.createUseBuildNo)
    TextView createUseBuildNo;
    @Bind(R.id.lifearoundPhone)
    TextView lifearoundPhone;
    @Bind(R.id.lifearoundPhoneView)
    LinearLayout lifearoundPhoneView;

    /**
     * Entry shown on this screen, read once from the "bean" extra. The click handlers and request
     * methods read it without a null check, so they rely on the extra being present.
     */
    private LifeAroundModuleBo mLifeAroundModuleBo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_around_by_user_detail);
        // Binding must follow setContentView so the views exist, and must precede initData, which
        // writes into them.
        ButterKnife.bind(this);
        initData();
        // updateHeader runs after initData because it reads mLifeAroundModuleBo, which initData
        // assigns.
        updateHeader();
    }

    private void initData() {
        mLifeAroundModuleBo = (LifeAroundModuleBo) getIntent().getSerializableExtra("bean");
        // If the extra is missing, the views keep their layout defaults.
        if (mLifeAroundModuleBo != null) {
            title.setText(mLifeAroundModuleBo.getName());
            tvTitle.setText(mLifeAroundModuleBo.getName());
            tvDec.setText(mLifeAroundModuleBo.getDetailInfo());

            this.tvAddress.setText(mLifeAroundModuleBo.getAddress());
            // Only the first image is used as the cover. A null or empty image list falls back to
            // the default drawable.
            if (mLifeAroundModuleBo.getImageBos() != null && mLifeAroundModuleBo.getImageBos().size() > 0) {
                BitmapHelper.getInstance().display(imvIcon, mLifeAroundModuleBo.getImageBos().get(0).getUrl());
            } else {
                imvIcon.setImageResource(R.drawable.img_dufult);
            }
            // commentView is hidden here, and nothing in this class shows it again.
            commentView.setVisibility(View.GONE);
            // The creator row is shown only when the entry has a creator. Tapping the row opens
            // that user's contact detail.
            if (mLifeAroundModuleBo.getCreateUser() != null) {
                createUserView.setVisibility(View.VISIBLE);
                BitmapHelper.getInstance().display(createUserPhoto, mLifeAroundModuleBo.getCreateUser().getIcon());
                createUseName.setText(mLifeAroundModuleBo.getCreateUser().getName());
                createUseBuildNo.setText(mLifeAroundModuleBo.getCreateUser().getRoomNo());
                this.createUserView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GlobalIntentUtil.gotoContactDetail(LifeAroundByUserActivity.this, mLifeAroundModuleBo.getCreateUser());
                    }
                });
            } else {
                createUserView.setVisibility(View.GONE);
            }
            // The phone row appears only for a non-empty number, so the dial case in onEventClick
            // is reachable only when a number exists.
            if (!StringUtil.isEmpty(mLifeAroundModuleBo.getLifearoundPhone())) {
                lifearoundPhoneView.setVisibility(View.VISIBLE);
                lifearoundPhone.setText(mLifeAroundModuleBo.getLifearoundPhone());
            } else {
                lifearoundPhoneView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one map per image, keyed "url", in list order, and passes index as the starting
     * position. For example, with three images, index 0 opens the viewer on the first. It assumes
     * getImageBos is not null, which the caller checks.
     */
    private void showBigPics(int index) {
        Intent picIntent = new Intent(this, BigPicActivity.class);
        BigPictureData data = new BigPictureData();
        List<Map<String, String>> pictureUrls = new ArrayList<Map<String, String>>();
        for (ImageBo imageDataBean : mLifeAroundModuleBo.getImageBos()) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("url", imageDataBean.getUrl());
            pictureUrls.add(map);
        }
        data.setPictureUrls(pictureUrls);
        picIntent.putExtra("pics", data);
        picIntent.putExtra("index", index);
        picIntent.putExtra("supportSaveImage", true);
        startActivity(picIntent);
    }

    @OnClick({R.id.imv_icon, R.id.tv_address, R.id.lifearoundPhoneView, R.id.backView, R.id.commentView, R.id.reportView, R.id.deleteView, R.id.likeView})
    public void onEventClick(View view) {
        switch (view.getId()) {
            case R.id.imv_icon:
                // The size check keeps the viewer from opening with an empty picture list.
                if (mLifeAroundModuleBo.getImageBos() != null && mLifeAroundModuleBo.getImageBos().size() > 0) {
                    showBigPics(0);
                }
                break;
            case R.id.tv_address:
                // The map screen opens only when requestGPSPermission, inherited from the base
                // activity, returns true for this tap.
                if (requestGPSPermission(tvAddress)) {
                    gotoMapAddress(mLifeAroundModuleBo.getAddress(), mLifeAroundModuleBo.getLat(), mLifeAroundModuleBo.getLng());
                }
                break;
            case R.id.lifearoundPhoneView:
                // ACTION_DIAL only fills the number into the dialer; it does not place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + mLifeAroundModuleBo.getLifearoundPhone());
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.backView:
                this.finish();
                break;
            case R.id.commentView:
                // Passing all nulls makes the comment apply to the entry itself rather than reply
                // to an existing comment.
                this.gotoComment(null, null, null);
                break;
            case R.id.reportView:
                this.gotoReport();
                break;
            case R.id.deleteView:
                // The positive button sends the delete request with a loading dialog. The negative
                // button does nothing, so the dialog simply closes.
                SystemDialogUtils.dialog(this, "确定删除?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                del(true);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                );
                break;
            case R.id.likeView:
                // Sends the opposite of the current status: "Y" in any case becomes "N", and
                // anything else, including null, becomes "Y". The local status is not changed
                // until updateUI sees a success.
                if ("Y".equalsIgnoreCase(mLifeAroundModuleBo.getFavStatus())) {
                    this.fav(true, "N");
                } else {
                    this.fav(true, "Y");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 喜欢帖子
     *
     * @param needLoading
     */
    private void fav(boolean needLoading, String status) {
        // Posts the requested status with the entry id. Task number 43 routes the response to the
        // matching case in updateUI, which also closes the loading dialog shown here.
        if (needLoading) {
            showLoadingBackDialogView(this, "操作中...");
        }
        ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("status", status));
        param.add(new BasicNameValuePair("lifeAroundId", "" + this.mLifeAroundModuleBo.getId()));
        // The response is parsed as ServerLifeAroundData and delivered to this activity as the
        // callback.
        HttpRequestAPI.getInstance(this.getApplicationContext()).httpPost(ServerLifeAroundData.class, 43, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getFavLifeAround(), param, null, this);
    }

    /**
     * 删除帖子
     *
     * @param needLoading
     */
    private void del(boolean needLoading) {
        // Same pattern as fav, but with task number 44 and only the entry id as a parameter.
        if (needLoading) {
            showLoadingBackDialogView(this, "操作中...");
        }
        ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("lifeAroundId", "" + this.mLifeAroundModuleBo.getId()));
        HttpRequestAPI.getInstance(this.getApplicationContext()).httpPost(ServerLifeAroundData.class, 44, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getDeleteLifeAroundData(), param, null, this);
    }

    /**
     * 跳转到评论界面
     *
     * @param commentId       评论Id 如果帖子不设置
     * @param replyUserAccount 回复人的用户Account
     * @param commentUserName 回复人的姓名 如果NULL 代表不是回复留言人 如果不为NULL 代表是回复留言数据
     */
    private void gotoComment(String commentId, String replyUserAccount, String commentUserName) {
        // topicId is always sent. title, commentId and commentUserAccount are added only when
        // non-empty, so the comment screen can tell a new comment from a reply.
        Intent data = new Intent(this, TopicCommentActivity.class);
        data.putExtra("topicId", this.mLifeAroundModuleBo.getId());
        if (!StringUtil.isEmpty(commentUserName)) {
            data.putExtra("title", commentUserName);
        }
        if (!StringUtil.isEmpty(commentId)) {
            data.putExtra("commentId", commentId);
        }
        if (!StringUtil.isEmpty(replyUserAccount)) {
            data.putExtra("commentUserAccount", replyUserAccount);
        }
        // gotoComments is the request code under which the comment screen's result comes back.
        startActivityForResult(data, IntentRequstCode.gotoComments);
    }

    /**
     * The report screen receives the topic type as a string together with the whole entry.
     */
    private void gotoReport() {
        Intent data = new Intent(this, ReportActivity.class);
        data.putExtra("type", CommunityTopicType.lifeAround.toString());
        data.putExtra("item", this.mLifeAroundModuleBo);
        startActivity(data);
    }

    /**
     * lat and lng are passed on as strings exactly as stored on the entry.
     */
    private void gotoMapAddress(String location, String lat, String lng) {
        Intent data = new Intent(this, ShowMapAddressActivity.class);
        data.putExtra("lat", lat);
        data.putExtra("lng", lng);
        data.putExtra("location", location);
        startActivity(data);
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        // taskNo matches the number given to httpPost in fav (43) or del (44). Other numbers are
        // ignored.
        switch (taskNo) {
            case 43:
                stopLoadingDialog();
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    // The branch is chosen from the status held before the request, which is the
                    // opposite of what fav sent. For example, status "Y" with count "5" becomes
                    // "N" and "4", while status "N" with count "5" becomes "Y" and "6". An empty
                    // count is left unchanged.
                    if ("Y".equalsIgnoreCase(mLifeAroundModuleBo.getFavStatus())) {
                        Toast.makeText(this, "取消关注成功", Toast.LENGTH_SHORT).show();
                        mLifeAroundModuleBo.setFavStatus("N");
                        if (!StringUtil.isEmpty(mLifeAroundModuleBo.getFavCount())) {
                            mLifeAroundModuleBo.setFavCount("" + (Integer.parseInt(mLifeAroundModuleBo.getFavCount()) - 1));
                        }
                    } else {
                        mLifeAroundModuleBo.setFavStatus("Y");
                        if (!StringUtil.isEmpty(mLifeAroundModuleBo.getFavCount())) {
                            mLifeAroundModuleBo.setFavCount("" + (Integer.parseInt(mLifeAroundModuleBo.getFavCount()) + 1));
                        }
                        Toast.makeText(this, "关注成功", Toast.LENGTH_SHORT).show();
                    }
                    // Redraws the fav label and icon from the updated status.
                    updateHeader();
                } else {
                    SystemDialogUtils.showErr(this, response.getErrorMessage());
                }
                break;
            case 44:
                stopLoadingDialog();
                // On success the screen closes. On failure it stays open so the user can try
                // again.
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    Toast.makeText(this, "删除数据成功", Toast.LENGTH_LONG).show();
                    this.finish();
                } else {
                    Toast.makeText(this, "删除数据失败", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The header work is posted to title and runs on the UI thread 200 ms later. It reads
     * mLifeAroundModuleBo at run time, so it reflects any change made before it runs.
     */
    private void updateHeader() {
        title.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLifeAroundModuleBo != null) {
                    // Only the creator may delete; everyone else may report
                    if (mLifeAroundModuleBo.getCreateUser() != null
                            && ApplicationCacheData.getInstance().getCacheUserInfo().getAccount().equalsIgnoreCase(LifeAroundByUserActivity.this.mLifeAroundModuleBo.getCreateUser().getAccount())) {
                        deleteView.setVisibility(View.VISIBLE);
                        reportView.setVisibility(View.GONE);
                    } else {
                        deleteView.setVisibility(View.GONE);
                        reportView.setVisibility(View.VISIBLE);
                    }

                    // A status of "Y" in any case shows the fav label, colour and icon. Any other
                    // value shows the unfavourited state.
                    if ("Y".equalsIgnoreCase(mLifeAroundModuleBo.getFavStatus())) {
                        likeLabel.setText("已关注");
                        likeLabel.setTextColor(getResources().getColor(R.color.headTitleColor));
                        likeIcon.setImageResource(R.drawable.tab_like_focus);
                    } else {
                        likeLabel.setText("关注");
                        likeLabel.setTextColor(getResources().getColor(R.color.centerGreyTextColor));
                        likeIcon.setImageResource(R.drawable.tab_like);
                    }
                }
            }
        }, 200);
    }
}
