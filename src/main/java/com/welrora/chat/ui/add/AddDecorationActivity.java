/*
 * Lets the user write a text entry, attach up to six compressed photos and post them to the
 * server's home-decoration endpoint. initHeader fills imagesData with a single add tile, and the
 * grid's menu callback either opens the photo picker or removes a picture. Camera or gallery
 * results come back through onActivityResult and go to an ImageCompressWorker. Its callback sends
 * each compressed path through the Handler, which adds it to the list. The right header button
 * turns every non-tile entry into a file part and posts it with task number 35, and updateUI
 * closes the screen with RESULT_OK when the server reports success.
 */
package com.welrora.chat.ui.add;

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

public class AddDecorationActivity extends WelroraBaseActivity implements ImageCompressWorker.OnImageCompressFinished,View.OnClickListener {
    private TextView rightTextView,title;
    private View right,left;
    private String titleText,type;
    private EditText inputTitle,inputTag,inputContent;
    private View inputTagView;
    private NestedGridView images;
    private UploadPictureAdapter imagesAdapter;
    /**
     * Backing list shared with UploadPictureAdapter, so adapter positions index straight into it.
     * Each entry has a "type" key, and picked images also carry a "url" with the compressed file
     * path. The single "addMore" entry is the add tile, and it stays last because new images are
     * inserted at index 0.
     */
    private List<Map<String, String>> imagesData = new ArrayList<Map<String, String>>();
    /**
     * The message code that marks a finished compression when the worker callback hands a path to
     * the Handler.
     */
    private static final int IMAGE_COMRESSED = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_decoration);
        try {
            // Missing extras leave titleText and type null, and initHeader then shows a null
            // title.
            titleText = getIntent().getStringExtra("title");
            type = getIntent().getStringExtra("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initHeader();
    }
    private void initHeader() {
        left=findViewById(R.id.left);
        right=findViewById(R.id.right);
        inputTagView=findViewById(R.id.inputTagView);
        rightTextView = (TextView) findViewById(R.id.rightTextView);
        title = (TextView) findViewById(R.id.title);
        inputTitle=(EditText) findViewById(R.id.inputTitle);
        inputContent=(EditText) findViewById(R.id.inputContent);
        inputTag=(EditText) findViewById(R.id.inputTag);
        title.setText(titleText);
        
        images=(NestedGridView) findViewById(R.id.selectImages);
        // Seeds the list with the add tile only, so an empty selection still shows one cell for
        // adding pictures.
        Map<String, String> addMore = new HashMap<String, String>();
        addMore.put("type", "addMore");
        imagesData.add(addMore);
        imagesAdapter = new UploadPictureAdapter(this,imagesData);
        images.setAdapter(imagesAdapter);
        imagesAdapter.setMenuCallback(new ImageMenuCallback(){
            @Override
            public void onSelectMenu(int type, int postion) {
                switch(type){
                    // add more images
                    case selectAdd:
                        // Six images plus the add tile make 7 entries.
                        if (imagesData.size() >= 7)
                        {
                            SystemDialogUtils.showWarn(AddDecorationActivity.this, "最多可以选择6张图");
                        }
                        else
                        {
                            showPopMenuDialog();
                        }
                        break;
                    // delete image
                    case deletePic:
                        // postion comes from the adapter built on imagesData, so this removes
                        // exactly the tapped entry before the grid is redrawn.
                        imagesData.remove(postion);
                        imagesAdapter.notifyDataSetChanged();
                        break;
                    default:break;
            }
            }
            
        });
        findViewById(R.id.left).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                this.finish();
                break;
            case R.id.right:
                submitPostDataToServer();
                break;
        }
    }

    private void submitPostDataToServer() {
        
        ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        
        // The text body is sent under the key "step".
        param.add(new BasicNameValuePair("step",inputContent.getText().toString()));
        List<Map<String, File>> postFileDate = new ArrayList<Map<String, File>>();
        // Collects one file part per real image and skips the add tile. For example, three photos
        // plus the tile give three maps, each holding one File under the key "image".
        for(int i=0; i<imagesData.size(); i++){
            Map<String, String> map = imagesData.get(i);
            if(!"addMore".equals(map.get("type").toString())){
                Map<String, File> fileMap = new HashMap<String, File>();
                String url = map.get("url");
                File file = new File(url);
                fileMap.put("image", file);
                postFileDate.add(fileMap);
            }
        }
        // A second cap at submit time, counting only real images, so seven photos still block the
        // post even though the menu normally stops at six.
        if (postFileDate.size() > 6){

            SystemDialogUtils.showErr(this, "最多可以选择6张图");
        }
        else{
            showLoadingBackDialogView(this, "提交中...");
    
            // Task number 35 tags this request, and the response comes back to updateUI under that
            // same number. The loading dialog shown above is closed there on both success and
            // failure.
            HttpRequestAPI.
             getInstance(getApplicationContext()).
             httpPost(ServerContactData.class,
                     35,
                     APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getRecordHomeDecorations(),
                     param, postFileDate, this);
        }
        
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        super.updateUI(taskNo, response);
        switch (taskNo) {
            case 12:
                stopLoadingDialog();

                if ("success".equalsIgnoreCase(response.getStatus())) {
                    Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                    Intent data = new Intent();
                   
                    this.setResult(RESULT_OK, data);
                    this.finish();
                } else {
                    SystemDialogUtils.showErr(this, response.getErrorMessage());
                }
                break;
                case 35:
                    stopLoadingDialog();

                    // On success the caller receives RESULT_OK with an empty Intent. Otherwise the
                    // dialog shows the server's error text, and the user stays on the screen with
                    // their input kept.
                    if ("success".equalsIgnoreCase(response.getStatus())) {
                        Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                         Intent data = new Intent();
                        
                         this.setResult(RESULT_OK, data);
                         this.finish();
                    } else {
                        SystemDialogUtils.showErr(this, response.getErrorMessage());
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
            // photo taken with the camera
            case IntentRequstCode.REQUEST_CODE_TAKE_PIC:
            
                try{
                    // The camera writes to imageCaptureTempFilePath. File.length() returns 0 for a
                    // missing or empty file, so a cancelled capture starts no compression.
                    File mFile = new File(imageCaptureTempFilePath);
                    if (mFile != null && mFile.length() > 0) {
                        // requestCode is passed through as the worker's user object, and the
                        // compressed copy goes to a new local file name from FileUtil.
                        ImageCompressWorker iw = new ImageCompressWorker(this, this, requestCode);
                         
                        iw.put(imageCaptureTempFilePath,
                                new File(FileUtil.getLocalImageFileName(this, null)).getAbsolutePath());
                        iw.start();
                    }
                }
                 catch (Exception e)
                 {
                 e.printStackTrace();
                 }
            break;
         // image picked from the gallery
         case IntentRequstCode.REQUEST_CODE_SELECT_GALLERY:
            try {
                                       
                if (data != null && data.getData() != null) {
                
                   
                    // The picked content URI is resolved to a file path, and its suffix is kept so
                    // the compressed copy gets a matching name.
                    imageCaptureTempFilePath = FileUtil.getPathFromUri(this, data.getData());
                    String imageSuffix = FileUtil.getImageSuffix(imageCaptureTempFilePath);
                    ImageCompressWorker iw = new ImageCompressWorker(this, this, requestCode);
                    iw.put(imageCaptureTempFilePath,new File(FileUtil.getLocalImageFileName(this, imageSuffix)).getAbsolutePath());
                    iw.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
         }
    }
    @Override
    public void onImageCompressed(int userObject, Object srcPath, String dstPath, Bitmap bitmap) {
        // An empty dstPath means compression produced nothing, so no entry is added.
        if (!StringUtil.isEmpty(dstPath)) {
            UtilLog.d("onImageCompressed dstPath=" + dstPath);
            Message message = Message.obtain();
            message.what = IMAGE_COMRESSED;
            message.obj = dstPath;
            handler.sendMessage(message);
        }
    }

    /**
     * Bound to the main thread's looper because the activity creates it there, so the list and
     * adapter are only changed on that thread, whatever thread delivers the compression callback.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IMAGE_COMRESSED:
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("type", "selectFromSystem");
                    map.put("url", msg.obj.toString());
                    // Inserting at index 0 keeps the add tile at the end. Each new photo appears
                    // first, so the newest shows at the top of the grid.
                    imagesData.add(0, map);
                    imagesAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
}
