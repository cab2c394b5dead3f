/*
 * Shows one broadcast item, passed in as a serialized LifeAroundModuleBo under the "broadcast"
 * extra, with its author, text, time and picture grid. onCreate binds the views in initHeader.
 * updateHeader then fills them after a short delay and shows a delete action to the item's author
 * and a report action to anyone else. Deleting asks for confirmation and posts the item's id as
 * task 24, and updateUI closes the screen when the server answers with success. Tapping the avatar
 * opens the author's contact page, and the report action opens ReportActivity with the item.
 */
package com.welrora.chat.ui.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.welrora.chat.ui.adapter.PicGridViewAdapter;
import com.welrora.chat.utils.GlobalIntentUtil;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.UtilLog;
import com.garrobex.xutils3lib.tools.Utilities;
import com.garrobex.xutils3lib.widget.NestedGridView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class BroadcastDetailActivity extends WelroraBaseActivity implements View.OnClickListener {
    private TextView title;
    private ImageView photo;
    private TextView personLevel;
    private TextView userName;
    private TextView userCompany;
    private TextView postTitle;
    private TextView content;
    private TextView createTime;
    private NestedGridView imageList;
    private View bottomView;
    /**
     * Item shown on this screen; stays null when the extra is missing or cannot be read, and then
     * updateHeader fills nothing.
     */
    private LifeAroundModuleBo topicBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.broadcast_detail);
        // Any failure reading the extra is swallowed, leaving topicBean null.
        try {
            topicBean = (LifeAroundModuleBo) getIntent().getSerializableExtra("broadcast");
        } catch (Exception ex) {
        }

        initHeader();

        updateHeader();
    }

    private void initHeader() {
        title = (TextView) findViewById(R.id.title);

        // The left logo acts as the back button through onClick; the right one is hidden.
        findViewById(R.id.leftLogo).setVisibility(View.VISIBLE);
        findViewById(R.id.leftLogo).setOnClickListener(this);
        findViewById(R.id.rightLogo).setVisibility(View.GONE);


        photo = (ImageView) findViewById(R.id.photo);
        personLevel = (TextView) findViewById(R.id.personLevel);
        userName = (TextView) findViewById(R.id.userName);
        userCompany = (TextView) findViewById(R.id.userCompany);
        postTitle = (TextView) findViewById(R.id.postTitle);

        content = (TextView) findViewById(R.id.content);
        createTime = (TextView) findViewById(R.id.createTime);

        imageList = (NestedGridView) findViewById(R.id.imageList);

        bottomView = findViewById(R.id.bottomView);
        // The bottom bar and the comment and like controls are hidden, so this screen offers only
        // delete or report.
        bottomView.setVisibility(View.GONE);
        findViewById(R.id.commentView).setVisibility(View.GONE);
        findViewById(R.id.likeView).setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        // Both delete and report get the listener here; which of them is visible is decided later
        // in updateHeader.
        findViewById(R.id.deleteView).setOnClickListener(this);
        findViewById(R.id.reportView).setOnClickListener(this);
        photo.setOnClickListener(this);
    }

    private void updateHeader() {
        // Filling runs on the UI thread, posted on the title view 200 ms after onCreate.
        title.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (topicBean != null) {
                    title.setText(topicBean.getTitle());
                    userName.setText(topicBean.getCreateUser().getName());
                    userCompany.setText(topicBean.getCreateUser().getRoomNo());
                    postTitle.setText(topicBean.getTitle());
                    postTitle.setTextColor(BroadcastDetailActivity.this.getResources().getColor(R.color.headTitleColor));

                    content.setText(topicBean.getCommunityDesc());

                    createTime.setText(StringUtil.formatDisplayTime(topicBean.getEntryDatetime(), ""));
                    // The level badge shows only when the author has a non-empty level; otherwise
                    // it is removed from the layout.
                    if (topicBean.getCreateUser() != null && !StringUtil.isEmpty(topicBean.getCreateUser().getLevel())) {
                        personLevel.setText(topicBean.getCreateUser().getLevel());
                        personLevel.setVisibility(View.VISIBLE);
                    } else {
                        personLevel.setVisibility(View.GONE);
                    }

                    buildHeaderImgs();
                    UtilLog.d("topicBean.getCreateUser().getAccount()=" + topicBean.getCreateUser().getAccount() + " user account=" + ApplicationCacheData.getInstance().getCacheUserInfo().getAccount());
                    // Ownership is decided by comparing the cached user's account with the
                    // author's, ignoring case. On a match, delete is shown and report hidden; any
                    // other user sees the reverse.
                    if ((ApplicationCacheData.getInstance().getCacheUserInfo().getAccount()).equalsIgnoreCase(topicBean.getCreateUser().getAccount())) {
                        findViewById(R.id.deleteView).setVisibility(View.VISIBLE);
                        findViewById(R.id.reportView).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.deleteView).setVisibility(View.GONE);
                        findViewById(R.id.reportView).setVisibility(View.VISIBLE);
                    }
                }
            }
        }, 200);
    }

    private void buildHeaderImgs() {
        // The avatar always loads; the picture grid shows only when the item has images.
        BitmapHelper.getInstance().display(photo, topicBean.getCreateUser().getIcon());
        if (topicBean.getImageBos() != null && topicBean.getImageBos().size() > 0) {
            imageList.setVisibility(View.VISIBLE);
            if (topicBean.getImageBos().size() >= 1) {
                PicGridViewAdapter picGridViewAdapter = new PicGridViewAdapter(this, topicBean.getImageBos(), Utilities.getScreenwidth(BroadcastDetailActivity.this));
                // The column count follows the image count: 3 or more images use 3 columns, and 1
                // or 2 use 2. Example: 4 images give 3 columns over two rows, and 2 images give 2
                // columns in one row. The adapter is given the same count as the grid.
                if (topicBean.getImageBos().size() > 2) {
                    imageList.setNumColumns(3);
                    picGridViewAdapter.setColumnNo(3);
                } else {
                    imageList.setNumColumns(2);
                    picGridViewAdapter.setColumnNo(2);
                }

                imageList.setAdapter(picGridViewAdapter);
            }
        } else {
            imageList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo:
                GlobalIntentUtil.gotoContactDetail(BroadcastDetailActivity.this, topicBean.getCreateUser());
                break;
            case R.id.reportView:
                gotoReport();
                break;
            case R.id.deleteView:
                // Deletion starts only from the positive button; the negative listener does
                // nothing.
                SystemDialogUtils.dialog(BroadcastDetailActivity.this, "确定删除该公告?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteBroadcast(true);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                break;
            case R.id.leftLogo:
                finish();
                break;
        }
    }

    /**
     * Posts the item's id as task 24 with this activity as the callback, so the answer arrives in
     * updateUI.
     */
    private void deleteBroadcast(boolean needLoading) {
        if (needLoading) {
            showLoadingBackDialogView(this, "操作中...");
        }

        ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("id", "" + topicBean.getId()));

        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerLifeAroundData.class, 24,
                APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getDeleteBroadcast(), param, null, this);
    }

    private void gotoReport() {
        Intent data = new Intent(BroadcastDetailActivity.this, ReportActivity.class);
        data.putExtra("type",CommunityTopicType.broadcast.toString());
        // The whole item goes to ReportActivity as an extra, with the type set to broadcast.
        data.putExtra("item",topicBean);
        startActivity(data);
    }


    @Override
    public void updateUI(int taskNo, ServerResponse<?> r) {
        // Only task 24 is handled, and the dialog is closed only inside that branch.
        switch (taskNo) {
            case 24:
                stopLoadingDialog();

                ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) r;
                // On success a toast is shown and the screen closes; otherwise the server's error
                // message is shown and the screen stays open.
                if ("success".equalsIgnoreCase(userDataServerResponse.getStatus())) {
                    Toast.makeText(BroadcastDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    SystemDialogUtils.showErr(BroadcastDetailActivity.this, userDataServerResponse.getErrorMessage());
                }
                break;

        }
    }
}
