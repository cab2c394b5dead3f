/*
 * Lets the user compose a new activity with title, content, start time, a map location and up to
 * three photos, then uploads it as a multipart POST. Gallery and camera results in
 * onActivityResult go to an ImageCompressWorker. Its onImageCompressed callback passes the
 * compressed path to the handler, which inserts it at the front of imagesData, the list shared
 * with UploadPictureAdapter. The time picker and map screens return their values through
 * onActivityResult too. submitPostDataToServer sends everything under task number 15; updateUI
 * receives the response and closes the screen with RESULT_OK on success.
 */
package com.welrora.chat.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.ServerContactData;
import com.welrora.chat.ui.adapter.UploadPictureAdapter;
import com.welrora.chat.utils.FileUtil;
import com.welrora.chat.utils.IntentRequstCode;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.ImageCompressWorker;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.UtilLog;
import com.garrobex.xutils3lib.widget.NestedGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 添加活动界面
 */
public class AddAcitivityActivity extends  WelroraBaseActivity implements
        ImageCompressWorker.OnImageCompressFinished,View.OnClickListener {
    /**
     * The only what code the handler acts on; it carries a compressed image path in msg.obj.
     */
    private static final int IMAGE_COMRESSED = 1;

    private View right;
    private View left;
    private TextView title;
    private View location;
    private TextView rightTextView;
    private String titleText;
    private String type;
    private NestedGridView images;
    private UploadPictureAdapter imagesAdapter;
    /**
     * Rows for the photo grid, shared by reference with imagesAdapter. Each map has a "type" key:
     * "addMore" for the add tile, or "selectFromSystem" with a "url" holding a file path.
     */
    private List<Map<String, String>> imagesData = new ArrayList<Map<String, String>>();

    private EditText inputTitle;
    private EditText inputContent;
    private View startTimeView;
    private TextView startTime;

    private TextView locationValue;
    /**
     * Coordinates from the map picker, as strings; they stay null until a location is chosen and
     * are sent as they are.
     */
    private String lat;
    private String lng;
    /**
     * Built during field initialization on the main thread, so it handles messages there; list and
     * adapter changes requested from onImageCompressed therefore run on the UI thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case IMAGE_COMRESSED: // 图片压缩好了就直接显示，同时加入上传列表
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", "selectFromSystem");
                    map.put("url", msg.obj.toString());
                    // Inserting at index 0 keeps the add tile last: after two photos the list is
                    // [photo2, photo1, addMore].
                    imagesData.add(0, map);

                    imagesAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_activity);
        try {
            // Either extra may be null; type is later sent to the server unchanged as the "type"
            // field.
            titleText = getIntent().getStringExtra("title");
            type = getIntent().getStringExtra("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        initHeader();
    }

    private void initHeader() {
        left = findViewById(R.id.left);
        right = findViewById(R.id.right);
        rightTextView = (TextView) findViewById(R.id.rightTextView);
        title = (TextView) findViewById(R.id.title);
        inputTitle = (EditText) findViewById(R.id.inputTitle);
        inputContent = (EditText) findViewById(R.id.inputContent);
        startTimeView = findViewById(R.id.startTimeView);

        location = findViewById(R.id.location);
        startTime = (TextView) findViewById(R.id.startTime);
        locationValue = (TextView) findViewById(R.id.locationValue);

        title.setText(titleText);

        images = (NestedGridView) findViewById(R.id.selectImages);

        // The grid starts with only the add tile, so imagesData.size() is always the photo count
        // plus one.
        Map<String, String> addMore = new HashMap<String, String>();
        addMore.put("type", "addMore");
        imagesData.add(addMore);

        imagesAdapter = new UploadPictureAdapter(this, imagesData);
        images.setAdapter(imagesAdapter);
        imagesAdapter.setMenuCallback(new ImageMenuCallback() {

            @Override
            public void onSelectMenu(int type, int postion) {
                switch (type) {
                    case selectAdd: // 添加图片

                        // The size includes the add tile, so 4 means three photos are already
                        // chosen. With 3 photos the size is 4 and the warning shows instead of the
                        // picker.
                        if (imagesData.size() >= 4) {
                            SystemDialogUtils.showWarn(AddAcitivityActivity.this, "Select a maximum of 3 photos");
                            break;
                        }
                        showPopMenuDialog();
                        break;
                    case deletePic: // 删除图片
                        // postion comes from the adapter and indexes imagesData directly.
                        imagesData.remove(postion);
                        imagesAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });
        findViewById(R.id.left).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);

        startTimeView.setOnClickListener(this);
        location.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:// 取消
                finish();
                break;
            case R.id.right:// 发布
                submitPostDataToServer();
                break;
            case R.id.startTimeView:// 选择时间
                Intent pickTime = new Intent(this, TimePickerDialog.class);
                pickTime.putExtra("type", "allTime");
                pickTime.putExtra("title", "选择时间");
                // The current text is passed so the picker can start from the chosen time; it is
                // empty on first use.
                pickTime.putExtra("time", startTime.getText().toString());
                startActivityForResult(pickTime, IntentRequstCode.REQUEST_CODE_PICK_TIME);
                break;
            case R.id.location:// 地图选择地址
                Intent locationIntent = new Intent(this, SelectMapAddressActivity.class);
                startActivityForResult(locationIntent, IntentRequstCode.REQUEST_CODE_SELET_MAP);
                break;
        }
    }

    private void submitPostDataToServer() {
        // Location is the only field checked here; title, content and time may be sent empty.
        if (StringUtil.isEmpty(locationValue.getText().toString())) {
            SystemDialogUtils.showErr(AddAcitivityActivity.this, "地址不能为空");
        } else {
            ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
            param.add(new BasicNameValuePair("title", inputTitle.getText().toString()));
            param.add(new BasicNameValuePair("content", inputContent.getText().toString()));
            param.add(new BasicNameValuePair("entryDatetime", startTime.getText().toString()));
            param.add(new BasicNameValuePair("location", locationValue.getText().toString()));
            param.add(new BasicNameValuePair("lat", lat));
            param.add(new BasicNameValuePair("lng", lng));
            param.add(new BasicNameValuePair("type", type));

            List<Map<String, File>> postFileDate = new ArrayList<Map<String, File>>();

            for (int i = 0; i < imagesData.size(); i++) {
                Map<String, String> map = imagesData.get(i);
                // Every row that is not the add tile becomes one "image" file part, built from its
                // url path.
                if (!"addMore".equals(map.get("type").toString())) {
                    Map<String, File> fileMap = new HashMap<String, File>();
                    String url = map.get("url");
                    File file = new File(url);
                    fileMap.put("image", file);
                    postFileDate.add(fileMap);
                }
            }
            // A second limit on the built list: more than 3 files stops the post before any
            // loading dialog appears.
            if (postFileDate.size() > 3) {
                SystemDialogUtils.showErr(AddAcitivityActivity.this, "Select a maximum of 3 photos");
            } else {
                showLoadingBackDialogView(AddAcitivityActivity.this, "提交中...");
                // The activity is passed as the receiver and 15 tags the request, which is how
                // updateUI tells this response apart.
                HttpRequestAPI.getInstance(getApplicationContext()).httpPost(
                        ServerContactData.class,
                        15,
                        APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getAddActivity(), param, postFileDate, this);
            }
        }
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        super.updateUI(taskNo, response);
        switch (taskNo) {
            case 15:
                stopLoadingDialog();
                // The status is compared ignoring case. Any other status shows the server's error
                // message and leaves the form filled in for another try.
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    Toast.makeText(AddAcitivityActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    Intent data = new Intent();
                    // The caller gets only RESULT_OK, with an intent that carries no extras.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    SystemDialogUtils.showErr(AddAcitivityActivity.this, response.getErrorMessage());
                }
                break;

        }
    }

    /**
     * 拍照或从相册返回后的处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each case acts on the returned data or the captured file rather than on resultCode.
        switch (requestCode) {
            case IntentRequstCode.REQUEST_CODE_SELECT_GALLERY: // 从系统选择照片
                try {

                    if (data != null && data.getData() != null) {
                        // The content Uri is resolved to a file path. Its suffix is reused for the
                        // new local file that receives the compressed copy.
                        imageCaptureTempFilePath = FileUtil.getPathFromUri(
                                AddAcitivityActivity.this, data.getData());
                        String imageSuffix = FileUtil
                                .getImageSuffix(imageCaptureTempFilePath);
                        ImageCompressWorker compressWorker = new ImageCompressWorker(
                                this, this, requestCode);
                        compressWorker
                                .put(imageCaptureTempFilePath,
                                        new File(FileUtil.getLocalImageFileName(
                                                AddAcitivityActivity.this,
                                                imageSuffix)).getAbsolutePath());
                        compressWorker.start();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case IntentRequstCode.REQUEST_CODE_TAKE_PIC: // 拍照
                try {

                    // File.length() returns 0 when the file does not exist, so a missing or empty
                    // capture at imageCaptureTempFilePath is skipped.
                    File mFile = new File(imageCaptureTempFilePath);
                    if (mFile != null && mFile.length() > 0) {
                        ImageCompressWorker compressWorker = new ImageCompressWorker(
                                this, this, requestCode);
                        compressWorker.put(imageCaptureTempFilePath,
                                new File(FileUtil.getLocalImageFileName(
                                        AddAcitivityActivity.this, null))
                                        .getAbsolutePath());
                        compressWorker.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case IntentRequstCode.REQUEST_CODE_PICK_TIME:// 时间
                try {
                    // A missing or empty time leaves the previous value in place.
                    if (data != null && !StringUtil.isEmpty(data.getStringExtra("time"))) {
                        startTime.setText(data.getStringExtra("time"));
                    }
                } catch (Exception e) {
                }
                break;
            case IntentRequstCode.REQUEST_CODE_SELET_MAP:// 地址
                try {
                    // lat, lng and the label change together, and only when a non-empty location
                    // came back.
                    if (data != null && !StringUtil.isEmpty(data.getStringExtra("location"))) {
                        lat = data.getStringExtra("lat");
                        lng = data.getStringExtra("lng");
                        locationValue.setText(data.getStringExtra("location"));
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    public void onImageCompressed(int userObject, Object srcPath,
                                  String dstPath, Bitmap bitmap) {
        // An empty dstPath adds nothing to the grid.
        if (!StringUtil.isEmpty(dstPath)) {
            UtilLog.d("onImageCompressed dstPath=" + dstPath);

            // Handing the path to the handler moves the list change onto the handler's thread.
            Message message = Message.obtain();
            message.what = IMAGE_COMRESSED;
            message.obj = dstPath;
            handler.sendMessage(message);
        }
    }
}
