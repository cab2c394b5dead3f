/*
 * Shows the profile of the UserBo passed in the "user" extra together with fields from the cached
 * logged-in user, and lets the user change them, replace the avatar and manage a list of
 * decoration entries. Editable rows open other activities for a result, and onActivityResult
 * writes the returned value into the matching label. A new avatar goes gallery or camera, then
 * ImageCompressWorker, then onImageCompressed, then the handler, then an upload. Server calls go
 * through HttpRequestAPI.httpPost with a task number (13, 34 or 48) and come back to updateUI
 * under that same number. decorationListData is shared with the list adapter, and removePosition
 * carries the chosen row from the adapter callback to the delete request and its response.
 */
package com.welrora.chat.ui.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.ServerContactData;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.ui.ShowMapAddressActivity;
import com.welrora.chat.ui.adapter.AdapterCallBack;
import com.welrora.chat.ui.adapter.HomeDecorationListAdapter;
import com.welrora.chat.ui.add.AddDecorationActivity;
import com.welrora.chat.utils.FileUtil;
import com.welrora.chat.utils.IntentRequstCode;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.BitmapHelper;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.ImageCompressWorker;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.UtilLog;
import com.garrobex.xutils3lib.widget.NestedListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Passes itself as the click listener for every row, as the compression callback, and as the
 * response target of each httpPost, so results come back through updateUI.
 */
public class MineDetailActivity extends WelroraBaseActivity implements View.OnClickListener, ImageCompressWorker.OnImageCompressFinished{
    private UserBo user;
    private TextView title;
    private TextView userName, buildSize;
    private TextView communityName, personLevel, personSex, communityNo, communityAddress;
    private TextView buildNo;
    private ImageView photo;
    /**
     * The adapter holds this same list instance, so the code changes it in place and then calls
     * notifyDataSetChanged.
     */
    private List<LifeAroundModuleBo> decorationListData = new ArrayList<>();
    private NestedListView decorationList;
    private HomeDecorationListAdapter decorationListAdapter;
    /**
     * The row index waiting to be deleted, or -1 when no delete is pending; it is set by the
     * adapter callback and read by delDecorationLogs and by the task 48 response.
     */
    private int removePosition = -1;
    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * creates the activity; message 1 brings the compressed image path from onImageCompressed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // The local path is uploaded first, and then the same file is shown at once,
                    // before the server replies.
                    String url = msg.obj.toString();
                    changeUserIcon(url);
                    BitmapHelper.getInstance().display(photo, url);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_detail);
        // Expects a UserBo under "user"; the title, name and room number come from it, while the
        // remaining fields come from the cached logged-in user.
        user = (UserBo) getIntent().getSerializableExtra("user");
        title = (TextView) findViewById(R.id.title);
        buildSize = (TextView) findViewById(R.id.buildSize);
        title.setText(user.getName() + " 详情");
        userName = (TextView) findViewById(R.id.userName);
        communityName = (TextView) findViewById(R.id.communityName);
        communityAddress = (TextView) findViewById(R.id.communityAddress);
        buildNo = (TextView) findViewById(R.id.buildNo);
        photo = (ImageView) findViewById(R.id.photo);
        communityNo = (TextView) findViewById(R.id.communityNo);
        userName.setText(user.getName());
        // Community name and address are read from the community object of the cached user.
        communityName.setText(ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getCommunityName());
        buildNo.setText(user.getRoomNo());
        communityAddress.setText(ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getLocation());

        // An empty build size shows the fallback text "未知" instead; level and sex below follow the
        // same rule.
        if(!StringUtil.isEmpty(ApplicationCacheData.getInstance().getCacheUserInfo().getBuildSize())){
            buildSize.setText(ApplicationCacheData.getInstance().getCacheUserInfo().getBuildSize());
        }else {
            buildSize.setText("未知");
        }

        personLevel = (TextView) findViewById(R.id.personLevel);
        personSex = (TextView) findViewById(R.id.personSex);
        if(!StringUtil.isEmpty(ApplicationCacheData.getInstance().getCacheUserInfo().getLevel()))
            personLevel.setText(ApplicationCacheData.getInstance().getCacheUserInfo().getLevel());
        else
            personLevel.setText("未知");
        if(!StringUtil.isEmpty(ApplicationCacheData.getInstance().getCacheUserInfo().getUserSex()))
            personSex.setText(ApplicationCacheData.getInstance().getCacheUserInfo().getUserSex());
        else
            personSex.setText("未知");
        // Adds the same "期" suffix that onActivityResult uses for updateCommunityNo, so both paths
        // show the period the same way.
        communityNo.setText(ApplicationCacheData.getInstance().getCacheUserInfo().getCommunityPeriod() + "期");
        BitmapHelper.getInstance().display(photo, user.getIcon());
        photo.setOnClickListener(this);
        findViewById(R.id.addHomeDecorationBtn).setOnClickListener(this);
        findViewById(R.id.buildSizeView).setOnClickListener(this);
        findViewById(R.id.setNameView).setOnClickListener(this);
        findViewById(R.id.setSexView).setOnClickListener(this);
        findViewById(R.id.setRoomNoView).setOnClickListener(this);
        findViewById(R.id.setLevelView).setOnClickListener(this);
        findViewById(R.id.communityMapView).setOnClickListener(this);
        findViewById(R.id.setCommunityNoView).setOnClickListener(this);
        initList();

        // The first load shows the loading dialog; the list fills when task 34 comes back.
        getDecorationLogs(true);
    }

    private void initList() {
        decorationList = (NestedListView) findViewById(R.id.decorationList);

        decorationListAdapter = new HomeDecorationListAdapter(MineDetailActivity.this, decorationListData, null);
        decorationListAdapter.setAdapterCallBack(new AdapterCallBack() {
            @Override
            public void adapterCallBack(int position, int type, String value) {
                // The position is stored before the dialog opens so the confirm handler can read
                // it. The cancel button does nothing, so the index stays stored until the next tap
                // overwrites it.
                removePosition = position;
                SystemDialogUtils.dialog(MineDetailActivity.this, "确定删除家居信息?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delDecorationLogs(true);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        });
        decorationList.setAdapter(decorationListAdapter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.photo:
                // The chosen or captured image comes back in onActivityResult under request codes
                // REQUEST_CODE_SELECT_GALLERY and REQUEST_CODE_TAKE_PIC.
                showPopMenuDialog();//返回狀態值在onActivityResult处理
                break;
            case R.id.addHomeDecorationBtn:
                // No result is awaited here, so the list on this screen changes only through
                // getDecorationLogs or a delete.
                Intent mIntent = new Intent(this, AddDecorationActivity.class);
                mIntent.putExtra("title", "添加我家装修");
                startActivity(mIntent);
                break;
            case R.id.setNameView:
                // Each edit row passes the current cached value as "defaultValue" so the editor
                // opens with it filled in.
                gotoEditUser("更新昵称", EditUserType.updateName,ApplicationCacheData.getInstance().getCacheUserInfo().getName());
                break;
            case R.id.setSexView:
                gotoSelectUser("选择性别", EditUserType.updateSEX, ApplicationCacheData.getInstance().getCacheUserInfo().getUserSex());
                break;
            case R.id.setCommunityNoView:
                gotoEditUser("更新所在期数", EditUserType.updateCommunityNo, ApplicationCacheData.getInstance().getCacheUserInfo().getCommunityPeriod());
                break;
            case R.id.setRoomNoView:
                gotoEditUser("更新房间号", EditUserType.updateRoomNo, ApplicationCacheData.getInstance().getCacheUserInfo().getRoomNo());
                break;
            case R.id.buildSizeView:
                gotoEditUser("更新户型", EditUserType.updateBuildSize, ApplicationCacheData.getInstance().getCacheUserInfo().getBuildSize());
                break;
            case R.id.setLevelView:
                gotoSelectUser("选择身份", EditUserType.updateLevel, ApplicationCacheData.getInstance().getCacheUserInfo().getLevel());
                break;
            case R.id.communityMapView:
                gotoMapAddress(ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getLocation()
                        ,ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getLat(),
                        ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getLng());
                break;
        }
    }
    /**
     * Used for the sex and level rows; every other editable row goes through gotoEditUser.
     */
    private void gotoSelectUser(String title, int type, String defaultValue){
        Intent data = new Intent(MineDetailActivity.this, SelectUserInfoActivity.class);
        data.putExtra("title", title);
        data.putExtra("defaultValue", defaultValue);
        data.putExtra("type", type);
        // Select and edit share request code editUserInfo; the "type" extra sent back picks the field to
        // refresh.
        startActivityForResult(data, IntentRequstCode.editUserInfo);
    }
    private void gotoEditUser(String title, int type, String defaultValue){
        Intent data = new Intent(MineDetailActivity.this, EditUserInfoActivity.class);
        data.putExtra("title", title);
        data.putExtra("defaultValue", defaultValue);
        data.putExtra("type", type);
        startActivityForResult(data, IntentRequstCode.editUserInfo);
    }
    /**
     * Latitude and longitude are passed as strings, in the form the cached community object holds
     * them.
     */
    private void gotoMapAddress(String location, String lat, String lng){
        Intent data = new Intent(MineDetailActivity.this, ShowMapAddressActivity.class);
        data.putExtra("lat", lat);
        data.putExtra("lng", lng);
        data.putExtra("location", location);
        startActivity(data);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IntentRequstCode.editUserInfo:
                // A cancelled or empty result leaves the labels unchanged. Only the labels are
                // updated here, not the cached user info. A "type" that matches no case changes
                // nothing.
                if(resultCode == RESULT_OK && data != null) {
                    try{
                        int type = data.getIntExtra("type", 0);
                        String contentValue = data.getStringExtra("value");
                        switch (type){
                            case EditUserType.updateSEX:
                                personSex.setText(contentValue);
                                break;
                            case EditUserType.updateRoomNo:
                                buildNo.setText(contentValue);
                                break;
                            case EditUserType.updateName:
                                userName.setText(contentValue);
                                break;
                            case EditUserType.updateBuildSize:
                                buildSize.setText(contentValue);
                                break;
                            case EditUserType.updateLevel:
                                personLevel.setText(contentValue);
                                break;
                            case EditUserType.updateCommunityNo:
                                communityNo.setText(contentValue + "期");
                                break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case IntentRequstCode.REQUEST_CODE_SELECT_GALLERY:
                try {
                    // The content Uri is turned into a file path, and its suffix is kept for the
                    // output file name. The requestCode goes to the worker as its user object, and
                    // compression runs until onImageCompressed is called.
                    if(data != null && data.getData() != null) {//使用相册从图库取照片
                        imageCaptureTempFilePath = FileUtil.getPathFromUri(this, data.getData());
                        String imageSuffix = FileUtil.getImageSuffix(imageCaptureTempFilePath);
                        ImageCompressWorker compressWorker = new ImageCompressWorker(this, this, requestCode);
                        compressWorker.put(imageCaptureTempFilePath, new File(FileUtil.getLocalImageFileName(this, imageSuffix)).getAbsolutePath());
                        compressWorker.start();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case IntentRequstCode.REQUEST_CODE_TAKE_PIC:
                try {
                    // The camera path uses the file already named by imageCaptureTempFilePath; a
                    // file of length 0 skips compression. The output name is built with a null
                    // suffix.
                    File mFile = new File(imageCaptureTempFilePath);
                    if(mFile != null && mFile.length() > 0){
                        ImageCompressWorker compressWorker = new ImageCompressWorker(this, this, requestCode);
                        compressWorker.put(imageCaptureTempFilePath, new File(FileUtil.getLocalImageFileName(this, null)).getAbsolutePath());
                        compressWorker.start();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * Asks for the decoration entries of the cached account; the reply is handled as task 34 in
     * updateUI.
     */
    public void getDecorationLogs(boolean needLoading){
        if(needLoading){
            showLoadingBackDialogView(MineDetailActivity.this, "加载中...");
        }
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        paras.add(new BasicNameValuePair("account", ApplicationCacheData.getInstance().getCacheUserInfo().getAccount()));
        // ServerLifeAroundData is the type the response is parsed into, and updateUI casts task 34
        // to that same type.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerLifeAroundData.class,
                34, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getDecorationLogs(), paras, null, this);
    }
    public void delDecorationLogs(boolean needLoading){
        if(needLoading){
            showLoadingBackDialogView(MineDetailActivity.this, "加载中...");
        }
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        // Reads the entry at removePosition, so this must only run after the adapter callback has
        // set it to a valid index.
        paras.add(new BasicNameValuePair("id", decorationListData.get(removePosition).getId()));
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerLifeAroundData.class,
                48, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getRemoveDecorationLog(), paras, null, this);
    }
    /**
     * Despite its name, url is a local file path; it is sent as the multipart part "image" with no
     * other parameters, and the reply is task 13.
     */
    private void changeUserIcon(String url){
        showLoadingBackDialogView(MineDetailActivity.this, "提交中...");
        List<Map<String, File>> postFileDate = new ArrayList<Map<String, File>>();
        Map<String, File> fileMap = new HashMap<String, File>();
        File file = new File(url);
        fileMap.put("image", file);
        postFileDate.add(fileMap);
        ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerContactData.class,
                13, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getUpdateUserIcon(), param, postFileDate, this);

    }
    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        super.updateUI(taskNo, response);
        switch (taskNo){
            case 13:
                stopLoadingDialog();
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    // The new avatar is already on screen from the handler, so success only shows
                    // a toast.
                    Toast.makeText(MineDetailActivity.this, "更新成功",
                            Toast.LENGTH_SHORT).show();
                }else {
                    SystemDialogUtils.showErr(MineDetailActivity.this, response.getErrorMessage());
                }
                break;
            case 34:
                stopLoadingDialog();
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    // This cast matches the ServerLifeAroundData class passed to httpPost for task
                    // 34.
                    ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) response;
                    // A null or empty list hides the list view. Otherwise the returned entries are
                    // added to the end of the entries already held, and then the adapter is
                    // refreshed.
                    if (userDataServerResponse.getData().getListData() != null && userDataServerResponse.getData().getListData().size() > 0) {
                        decorationList.setVisibility(View.VISIBLE);
                        decorationListData.addAll(userDataServerResponse.getData().getListData());
                        decorationListAdapter.notifyDataSetChanged();
                    } else {
                        decorationList.setVisibility(View.GONE);
                    }

                } else {
                    SystemDialogUtils.showErr(MineDetailActivity.this, response.getErrorMessage());
                }
                break;
            case 48:
                stopLoadingDialog();
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    Toast.makeText(MineDetailActivity.this, "删除成功",
                            Toast.LENGTH_SHORT).show();
                    // Removes the same index whose id was sent to the server, then clears
                    // removePosition; the failure branch clears it too, so no stale index is left
                    // after either reply.
                    decorationListData.remove(removePosition);
                    decorationListAdapter.notifyDataSetChanged();
                    removePosition = -1;
                } else {
                    removePosition = -1;
                    SystemDialogUtils.showErr(MineDetailActivity.this, response.getErrorMessage());
                }
                break;
        }
    }

    @Override
    public void onImageCompressed(int userObject, Object srcPath, String dstPath, Bitmap bitmap) {
        // An empty destination path means no upload is made; userObject and bitmap are not used
        // here.
        if(!StringUtil.isEmpty(dstPath)){
            UtilLog.d("onImageCompressed dstPath=" + dstPath);
            // Message.obtain takes a message from the shared pool instead of creating a new one;
            // its "what" must be 1 to match the handler's case.
            Message message = Message.obtain();
            message.what = 1;
            message.obj = dstPath;
            handler.sendMessage(message);
        }
    }
}
