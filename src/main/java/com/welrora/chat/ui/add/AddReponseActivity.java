/*
 * Collects a feedback text, a category from a spinner and up to three images, then posts them as a
 * request with files attached and closes when the server reports success. imagesData is shared by
 * the grid adapter, the image-menu callback, the compression handler and the submit step, and it
 * starts with a single "addMore" placeholder entry. Picked images return through onActivityResult
 * and go to an ImageCompressWorker, and the compressed path is then passed to the handler, which
 * adds it to imagesData and refreshes the grid. submitPostDataToServer sends its request with task
 * number 9, and updateUI matches that number to report the result.
 */
package com.welrora.chat.ui.add;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.ServerContactData;
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.welrora.chat.persistent.enums.LifeAroundTypeMapManager;
import com.welrora.chat.ui.adapter.LifeAroundSpinnerAdapter;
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

public class AddReponseActivity extends WelroraBaseActivity implements
                ImageCompressWorker.OnImageCompressFinished, View.OnClickListener{
    /**
     * Message code that the compression callback uses and the handler checks.
     */
    private static final int IMAGE_COMRESSED = 1;
    private TextView title;
    private EditText inputContent;
    private UploadPictureAdapter imagesAdapter;
    private NestedGridView images;
    private LifeAroundSpinnerAdapter lifeAroundSpinnerAdapter;
    private Spinner spType;
    private String type;
    /**
     * Each map has a "type" key, which holds "addMore" for the placeholder or "selectFromSystem"
     * for a picked image. Picked images also carry a "url" key holding the local path of the
     * compressed file.
     */
    private List<Map<String, String>> imagesData = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_reponse);
        try {
            // The type can be null here, because AddMidleActivity starts this screen without
            // extras. Once the spinner listener fires, it replaces this value.
            type = getIntent().getStringExtra("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initHeader();
    }

    private void initHeader() {
        title = (TextView) findViewById(R.id.title);
        inputContent = (EditText) findViewById(R.id.inputContent);
        title.setText("用户反馈");
        images = (NestedGridView) findViewById(R.id.selectImages);
        // This placeholder lets the grid show an add cell. The submit loop recognises it by its
        // "addMore" type and never uploads it.
        Map<String, String> data = new HashMap<String, String>();
        data.put("type", "addMore");
        imagesData.add(data);
        imagesAdapter = new UploadPictureAdapter(this, imagesData);
        images.setAdapter(imagesAdapter);

        imagesAdapter.setMenuCallback(new ImageMenuCallback() {
            @Override
            public void onSelectMenu(int type,int postion) {
                switch (type) {
                // selectAdd is the add tap. Three images plus the placeholder give size 4, so a fourth
                // pick is refused.
                case selectAdd:
                    if (imagesData.size() >= 4) {
                        SystemDialogUtils.showWarn(AddReponseActivity.this, "最多可以选择三张图");
                    } else {
                        showPopMenuDialog();
                    }
                    break;
                // deletePic removes at the adapter position, which matches the imagesData index.
                case deletePic:
                    imagesData.remove(postion);
                    imagesAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
                }

            }
        });
        spType = (Spinner) findViewById(R.id.sp_life_around_type);
        lifeAroundSpinnerAdapter = new LifeAroundSpinnerAdapter(this,
                        LifeAroundTypeMapManager.Default().getResponseDatas());
        spType.setAdapter(lifeAroundSpinnerAdapter);
        // The listener reads getResponseDatas() at the same position the adapter was built from,
        // so type becomes the getLifearoundName of the entry shown in the spinner.
        spType.setSelection(0);
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                            int position, long id) {
                type = LifeAroundTypeMapManager.Default().getResponseDatas()
                                .get(position).getLifearoundName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.backView).setOnClickListener(this);
        findViewById(R.id.submitBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backView:
            finish();
            break;
        case R.id.submitBtn:
            submitPostDataToServer();
            break;
        default:
            break;
        }

    }

    private void submitPostDataToServer() {
        // Text is required unless type equals the topic name, ignoring case. A null type makes
        // equalsIgnoreCase return false, so empty text is still refused in that case.
        if (!CommunityTopicType.topic.toString().equalsIgnoreCase(type)
                        && StringUtil.isEmpty(inputContent.getText().toString())) {
            SystemDialogUtils.showErr(this, "输入问题描述");
            return;
        }
        ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        param.add(new BasicNameValuePair("content", inputContent.getText().toString()));
        param.add(new BasicNameValuePair("type", type));
        // Each image gets its own map with the single key "image", so every file goes to the
        // request under that same name.
        List<Map<String, File>> postFileDate = new ArrayList<Map<String, File>>();
        {
            for (int i = 0; i < imagesData.size(); i++) {
                Map<String, String> map = imagesData.get(i);
                // Calling toString on map.get("type") needs every entry to have a "type" key, and
                // every map built in this class sets one.
                if (!"addMore".equals(map.get("type").toString())) {
                    Map<String, File> pMap = new HashMap<String, File>();
                    String url = map.get("url");
                    File file = new File(url);
                    pMap.put("image", file);
                    postFileDate.add(pMap);
                }
            }
        }
        // The add-tap check already stops a fourth pick, so this is a second cap on the count just
        // before upload. For example, three images give a postFileDate size of 3 and pass this
        // check.
        if (postFileDate.size() > 3) {
            SystemDialogUtils.showErr(this, "最多上传3张图片");
            return;
        }
        showLoadingBackDialogView(this, "提交中...");
        // Task number 9 comes back as taskNo in updateUI. Passing this activity makes it the
        // receiver of that callback.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(
                        ServerContactData.class,
                        9,
                        APIUrls.getInstance(
                                        ApplicationCacheData.getInstance().getUrlMode()).getUserResponse(),
                        param, postFileDate, this);
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> serverResponse) {
        super.updateUI(taskNo, serverResponse);
        switch (taskNo) {
        // The status is compared ignoring case. On success the caller gets RESULT_OK with an empty
        // Intent. Otherwise the server's error message is shown and the screen stays open, so the
        // user can submit again.
        case 9:
            stopLoadingDialog();
            if ("success".equalsIgnoreCase(serverResponse.getStatus())) {
				Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            } else {
                SystemDialogUtils.showErr(this, serverResponse.getErrorMessage());
            }
            break;

        case 12:
            stopLoadingDialog();
            if ("success".equalsIgnoreCase(serverResponse.getStatus())) {
				Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                setResult(RESULT_OK, data);
                finish();
            } else {
                SystemDialogUtils.showErr(this, serverResponse.getErrorMessage());
            }
            break;

        default:
            break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Gallery pick: the returned Uri is turned into a path, and the compressed copy keeps the
        // source's suffix. The requestCode goes to the worker as its user object.
        case IntentRequstCode.REQUEST_CODE_SELECT_GALLERY:
            try {
                if (data != null && data.getData() != null) {
                    // Assigning the gallery path here replaces whatever value
                    // imageCaptureTempFilePath held before.
                    imageCaptureTempFilePath = FileUtil.getPathFromUri(this, data.getData());
                    final String suffix = FileUtil.getImageSuffix(imageCaptureTempFilePath);
                    final ImageCompressWorker compressWorker = new ImageCompressWorker(this,
                                    this, requestCode);

                    // The worker compresses the source path into a new local file name from
                    // FileUtil, and that name uses the same suffix as the source.
                    compressWorker.put(imageCaptureTempFilePath,
                                    new File(FileUtil.getLocalImageFileName(this, suffix)).getAbsolutePath());
                    compressWorker.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        // Camera: reads imageCaptureTempFilePath. A null path makes the File constructor throw, and
        // the catch swallows it. A missing or empty file has length 0 and is skipped.
        case IntentRequstCode.REQUEST_CODE_TAKE_PIC:
            try {
                final File mFile = new File(imageCaptureTempFilePath);
                if (mFile != null && mFile.length() > 0) {
                    final ImageCompressWorker compressWorker = new ImageCompressWorker(this,
                                    this, requestCode);
                    compressWorker.put(imageCaptureTempFilePath,
                                    new File(FileUtil.getLocalImageFileName(this, null)).getAbsolutePath());
                    compressWorker.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        default:
            break;
        }

    }


    @Override
    public void onImageCompressed(int userObject, Object srcPath, String dstPath, Bitmap bitmap) {
        // An empty destination means there is no compressed file to show, so no entry is added.
        if (StringUtil.isEmpty(dstPath)) {
            return;
        }
        UtilLog.d("onImageCompressed dstPath=" + dstPath);
        Message message = Message.obtain();
        message.what = IMAGE_COMRESSED;
        message.obj = dstPath;
        // Sending through the handler moves the list change onto the thread that created the
        // activity, because a Handler built with no arguments binds to that thread's Looper.
        handler.sendMessage(message);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case IMAGE_COMRESSED:
                Map<String, String> data = new HashMap<String, String>();
                data.put("type", "selectFromSystem");
                data.put("url", msg.obj.toString());
                // Inserting at index 0 puts the newest image first and keeps the placeholder after
                // every picked image. For example, with one image already present, the list
                // becomes new image, old image, addMore.
                imagesData.add(0, data);
                imagesAdapter.notifyDataSetChanged();
                break;
            }
        }
    };
}
