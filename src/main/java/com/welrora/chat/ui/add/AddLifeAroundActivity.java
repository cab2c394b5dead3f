/*
 * Lets the user add a nearby place by entering a name, detail and phone, picking a location on a
 * map, choosing a type from a server-loaded spinner and attaching up to six compressed photos.
 * onCreate builds the views and requests the type list as task 50. updateUI fills the spinner from
 * that reply and preselects the row whose name matches the "type" extra. Photos follow the same
 * camera/gallery → compression worker → Handler path into imageDatas, and the map picker fills the
 * address, lat and lng. The right button validates name and address, then posts everything as task
 * 32, and the screen finishes with RESULT_OK on success.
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
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.ui.adapter.LifeAroundSpinnerAdapter;
import com.welrora.chat.ui.adapter.UploadPictureAdapter;
import com.welrora.chat.utils.FileUtil;
import com.welrora.chat.utils.IntentRequstCode;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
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

public class AddLifeAroundActivity extends WelroraBaseActivity implements ImageCompressWorker.OnImageCompressFinished, View.OnClickListener,ServerCallBack
{
    private NestedGridView selectedImageGV;
    private TextView title,laAdress;
    private String typeTxt,titleTxt;
    private EditText laName,laDetail,phone;
    private View selectAddressView;
    private Spinner spType;
    private LifeAroundSpinnerAdapter lifeAroundSpinnerAdapter;
    private UploadPictureAdapter imageAdapter;
    /**
     * Shared with UploadPictureAdapter. Entries carry "type" and, for real images, "url". The
     * "addMore" entry is the add tile and stays last because compressed images are inserted at
     * index 0.
     */
    private List<Map<String, String>> imageDatas = new ArrayList<Map<String, String>>();
    /**
     * Spinner rows, filled only from the task-50 reply. The adapter holds this same list, which is
     * why it is cleared and refilled in place rather than replaced.
     */
    private List<LifeAroundModuleBo> lifeTypes = new ArrayList<LifeAroundModuleBo>();
    private static final int IMAGE_COMRESSED = 1;
    /**
     * The type code of the spinner row last reported by the selection listener. It stays null
     * until the spinner reports a row.
     */
    private String selectedType;
    /**
     * Set only from the map result (REQUEST_CODE_SELET_MAP), together with the address text.
     */
    private String lat,lng;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_life_around);
        try {
            titleTxt = getIntent().getStringExtra("title");
            // typeTxt is the name of the type to preselect once the list arrives (see
            // getTypeIndex). It is null when the extra is absent.
            typeTxt = getIntent().getStringExtra("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
        getLifeAroundTypeList();
    }

    private void initView()
    {
        title = (TextView) findViewById(R.id.title);
        title.setText(titleTxt);
        selectAddressView = findViewById(R.id.selectAddressView);
        laName = (EditText) findViewById(R.id.et_life_around_name);
        laAdress = (TextView) findViewById(R.id.et_life_around_address);
        laDetail = (EditText) findViewById(R.id.et_life_around_detail);
        phone = (EditText) findViewById(R.id.phone);
        spType = (Spinner) findViewById(R.id.sp_life_around_type);
        lifeTypes.clear();
        lifeAroundSpinnerAdapter = new LifeAroundSpinnerAdapter(this, lifeTypes);
        spType.setAdapter(lifeAroundSpinnerAdapter);
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                 // position indexes lifeTypes directly because the spinner adapter was built on
                 // that list.
                 selectedType = lifeTypes.get(position).getLifearoundType();
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
        selectedImageGV = (NestedGridView) findViewById(R.id.selectImages);
        Map<String, String> addMore = new HashMap<String, String>();
        addMore.put("type", "addMore");
        imageDatas.add(addMore);
        imageAdapter = new UploadPictureAdapter(this, imageDatas);
        selectedImageGV.setAdapter(imageAdapter);
        imageAdapter.setMenuCallback(new ImageMenuCallback()
        {

            @Override
            public void onSelectMenu(int type, int postion)
            {
                switch (type)
                {
                // add more images
                case selectAdd:
                    // The add tile counts as one entry, so seven entries mean six photos and the
                    // picker is refused.
                    if (imageDatas.size() >= 7)
                    {
                        SystemDialogUtils.showWarn(AddLifeAroundActivity.this, "最多可以选择6张图片");
                    }
                    else
                    {
                        showPopMenuDialog();
                    }
                    break;
                // delete image
                case deletePic:
                    // Removes the tapped entry by its adapter position, which matches imageDatas
                    // because both share the list.
                    imageDatas.remove(postion);
                    imageAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
                }
            }

        });
        findViewById(R.id.left).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
        selectAddressView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.left:
            this.finish();
            break;
        case R.id.right:
            postDataToServer();
            break;
        case R.id.selectAddressView:
            Intent locationIntent = new Intent(this,SelectMapAddressActivity.class);
            // The chosen location comes back under request code REQUEST_CODE_SELET_MAP in onActivityResult.
            startActivityForResult(locationIntent, IntentRequstCode.REQUEST_CODE_SELET_MAP);
            break;            
        }
    }

    private void postDataToServer()
    {
        // Name is checked first, then address, and only the first failure is shown. Nothing is
        // sent until both are non-empty.
        if (StringUtil.isEmpty(laName.getText().toString()))
        {
            SystemDialogUtils.showErr(AddLifeAroundActivity.this, "名称不能为空");
        }
        else if (StringUtil.isEmpty(laAdress.getText().toString()))
        {
            // The address text is normally filled by the map result, so this check effectively
            // requires picking a location first.
            SystemDialogUtils.showErr(AddLifeAroundActivity.this, "地址不能为空");
        }
        else
        {
            ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
            param.add(new BasicNameValuePair("name", laName.getText().toString()));
            param.add(new BasicNameValuePair("location", laAdress.getText().toString()));
            param.add(new BasicNameValuePair("detail", laDetail.getText().toString()));
            // String.valueOf turns a null selectedType into the text "null", which is what gets
            // sent if the spinner never reported a row.
            param.add(new BasicNameValuePair("type", String.valueOf(selectedType)));
            // lat and lng are only set by a successful map result, so they are null here if no
            // location was picked.
            param.add(new BasicNameValuePair("lat", lat));
            param.add(new BasicNameValuePair("lng", lng));
            param.add(new BasicNameValuePair("phone", phone.getText().toString()));
            List<Map<String, File>> postFileDate = new ArrayList<Map<String, File>>();
            // Turns each real image into a file part under the key "image" and skips the add tile.
            // For example, two photos plus the tile give two parts.
            for (int i = 0; i < imageDatas.size(); i++)
            {
                Map<String, String> map = imageDatas.get(i);
                if (!"addMore".equals(map.get("type").toString()))
                {
                    Map<String, File> fileMap = new HashMap<String, File>();
                    String url = map.get("url");
                    File file = new File(url);
                    fileMap.put("image", file);
                    postFileDate.add(fileMap);
                }
            }
            // Counts only real images, so seven photos block the post even though the grid menu
            // normally stops at six.
            if (postFileDate.size() > 6)
            {

                SystemDialogUtils.showErr(this, "最多可以选择6张图片");
            }
            else
            {
                showLoadingBackDialogView(this, "提交中...");

                // Tagged as task 32, and the reply is handled in the 32 branch of updateUI, which
                // also closes the loading dialog.
                HttpRequestAPI
                        .getInstance(getApplicationContext())
                        .httpPost(
                                ServerLifeAroundData.class,
                                32,
                                APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getAddLifeAround(),
                                param, postFileDate, this);
            }
        }
    }
    
    /**
     * Requests the type list with no parameters and no files. The reply arrives in updateUI as
     * task 50, and the spinner stays empty until then.
     */
    public void getLifeAroundTypeList(){
        lifeTypes.clear();
        ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        
        HttpRequestAPI
                .getInstance(getApplicationContext())
                .httpPost(
                        ServerLifeAroundData.class,
                        50,
                        APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getLifeAroundTypeList(),
                        param, null, this);
        
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response)
    {
        super.updateUI(taskNo, response);
        switch (taskNo)
        {
        case 32:
            stopLoadingDialog();

            // Success returns RESULT_OK with an empty Intent and closes the screen. Failure shows
            // the server's message and keeps the form.
            if ("success".equalsIgnoreCase(response.getStatus()))
            {
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                Intent data = new Intent();

                this.setResult(RESULT_OK, data);
                this.finish();
            }
            else
            {
                SystemDialogUtils.showErr(this, response.getErrorMessage());
            }
            break;
        case 50:
            // The list is cleared again before refilling, so a repeated reply replaces the rows
            // rather than appending duplicates.
            lifeTypes.clear();
            ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) response;
            if ("success".equalsIgnoreCase(userDataServerResponse.getStatus()))
            {
                // An empty or null list leaves the spinner empty without notifying the adapter or
                // changing the selection.
                if (userDataServerResponse.getData().getListData() != null && userDataServerResponse.getData().getListData().size() > 0)
                {
                    lifeTypes.addAll(userDataServerResponse.getData().getListData());
                    lifeAroundSpinnerAdapter.notifyDataSetChanged();
                    // Selecting the matched row makes the spinner report it through the listener,
                    // which records that row's type code in selectedType.
                    spType.setSelection(getTypeIndex());
                }
            }
            else
            {
                SystemDialogUtils.showErr(this, userDataServerResponse.getErrorMessage());
            }
            break;
        default:
            break;
        }
    }
    /**
     * Does a linear, case-insensitive search of the loaded type names for typeTxt. For example,
     * typeTxt "food" against names ["Shop", "Food"] returns 1, while an empty typeTxt or no match
     * returns 0, the first row.
     */
    private int getTypeIndex(){
        int index = 0;
        if(!StringUtil.isEmpty(typeTxt)){
            for(int i=0;i<lifeTypes.size();i++){
               if(typeTxt.equalsIgnoreCase(lifeTypes.get(i).getLifearoundName())){
                   index = i;
                   break;
               }
            }
            return index;
        } else{
            return 0;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        // photo taken with the camera
        case IntentRequstCode.REQUEST_CODE_TAKE_PIC:

            try
            {
                // File.length() is 0 for a missing or empty file, so a cancelled camera capture
                // starts no compression.
                File mFile = new File(imageCaptureTempFilePath);
                if (mFile != null && mFile.length() > 0)
                {
                    // requestCode is passed as the worker's user object, and the compressed copy
                    // is written to a fresh local file name.
                    ImageCompressWorker iw = new ImageCompressWorker(this, this, requestCode);

                    iw.put(imageCaptureTempFilePath, new File(FileUtil.getLocalImageFileName(this, null)).getAbsolutePath());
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
            try
            {

                if (data != null && data.getData() != null)
                {

                    // Resolves the gallery URI to a file path and keeps its suffix so the
                    // compressed copy gets a matching extension.
                    imageCaptureTempFilePath = FileUtil.getPathFromUri(this, data.getData());
                    String imageSuffix = FileUtil.getImageSuffix(imageCaptureTempFilePath);
                    ImageCompressWorker iw = new ImageCompressWorker(this, this, requestCode);
                    iw.put(imageCaptureTempFilePath, new File(FileUtil.getLocalImageFileName(this, imageSuffix)).getAbsolutePath());
                    iw.start();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            break;
        // location picked on the map
        case IntentRequstCode.REQUEST_CODE_SELET_MAP:
            try{
                // A result counts only when it carries a non-empty "location". In that case lat,
                // lng and the address text are all updated together, and otherwise they keep their
                // previous values.
                boolean isSucces = data != null && !StringUtil.isEmpty(data.getStringExtra("location"));
                if(isSucces){
                    lat = data.getStringExtra("lat");
                    lng = data.getStringExtra("lng");
                    laAdress.setText(data.getStringExtra("location"));
                }
            }catch(Exception e){
                
            }
            break;
        }
    }

    @Override
    public void onImageCompressed(int userObject, Object srcPath, String dstPath, Bitmap bitmap)
    {
        // An empty dstPath means compression yielded nothing, and no image entry is added.
        if (!StringUtil.isEmpty(dstPath))
        {
            UtilLog.d("onImageCompressed dstPath=" + dstPath);
            Message message = Message.obtain();
            message.what = IMAGE_COMRESSED;
            message.obj = dstPath;
            handler.sendMessage(message);
        }
    }

    /**
     * Created on the main thread with the activity, so list and adapter changes run there
     * regardless of which thread the worker calls back on.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case IMAGE_COMRESSED:
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "selectFromSystem");
                map.put("url", msg.obj.toString());
                // Index 0 puts the newest photo first and keeps the add tile as the last cell.
                imageDatas.add(0, map);
                imageAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };
    
}
