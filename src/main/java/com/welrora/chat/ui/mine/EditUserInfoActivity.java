/*
 * Lets the user edit one profile field and sends the new value to the server. onCreate reads the
 * title, the field code and the starting text from the launching intent. initHeader then fills the
 * header and input box and hooks up both buttons. The right button posts a single name/value pair,
 * picked by the field code, as task 14. updateUI stops the loading dialog; on a success status it
 * hands the code and the typed text back as the result and closes, otherwise it shows the server's
 * error.
 */
package com.welrora.chat.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.ServerContactData;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class EditUserInfoActivity extends WelroraBaseActivity implements View.OnClickListener{

    private String titleText;
    private int type;
    private EditText inputTitle;
    private String defaultValue;
    private View left;
    private View right;
    private TextView title;
    private TextView rightTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user);
        try{
            this.titleText = getIntent().getStringExtra("title");
            // With no extra the code is 0, which matches no case in submitPostDataToServer, so the
            // post then carries an empty parameter list.
            this.type = getIntent().getIntExtra("type",0);
            this.defaultValue  =getIntent().getStringExtra("defaultValue");
        }catch (Exception e){
            e.printStackTrace();
        }
        initHeader();
    }

    private void initHeader(){
        left = findViewById(R.id.left);
        right = findViewById(R.id.right);
        rightTextView = (TextView)findViewById(R.id.rightTextView);
        title = (TextView)findViewById(R.id.title);
        inputTitle = (EditText)findViewById(R.id.inputTitle);
        inputTitle.setText(defaultValue);
        title.setText(titleText);
        // Both buttons route to onClick, which tells them apart by view id: left closes without a
        // result, right submits.
        findViewById(R.id.left).setOnClickListener(this);
        findViewById(R.id.right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left :
                finish();
                break;
            case R.id.right:
                submitPostDataToServer();
                break;
        }
    }

    private void submitPostDataToServer(){
        ArrayList<BasicNameValuePair> param = new ArrayList<>();
        // Only four codes add a field; for the others, such as updateSEX or updateLevel, the list
        // stays empty but the request is still sent.
        switch (this.type){
            case EditUserType.updateRoomNo:
                param.add(new BasicNameValuePair("roomNo",inputTitle.getText().toString()));
                break;
            case EditUserType.updateName:
                param.add(new BasicNameValuePair("name",inputTitle.getText().toString()));
                break;
            case EditUserType.updateBuildSize:
                param.add(new BasicNameValuePair("buildSize",inputTitle.getText().toString()));
                break;
            case EditUserType.updateCommunityNo:
                param.add(new BasicNameValuePair("communityPeriod",inputTitle.getText().toString()));
                break;
        }

        showLoadingBackDialogView(this,"提交中...");
        // Task number 14 is what updateUI matches to recognise this answer, and the reply is
        // parsed into ServerContactData.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerContactData.class,14,
                APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getUpdateUserInfo(),
                param,
                null,
                this);
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        super.updateUI(taskNo,response);
        switch (taskNo) {
            case 14:
                stopLoadingDialog();
                if("success".equalsIgnoreCase(response.getStatus())) {
                    Toast.makeText(this,"更新成功",Toast.LENGTH_SHORT).show();
                    Intent data = new Intent();
                    data.putExtra("type",this.type);
                    // The text is read again when the answer arrives, so the caller gets whatever
                    // the box holds at that moment, not necessarily what was sent.
                    data.putExtra("value",inputTitle.getText().toString());
                    this.setResult(Activity.RESULT_OK,data);
                    this.finish();
                } else {
                   SystemDialogUtils.showErr(this,response.getErrorMessage());
                }
                break;
        }
    }
}
