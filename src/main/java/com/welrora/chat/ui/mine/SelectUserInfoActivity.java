/*
 * A dialog-sized screen that lets the user pick either sex or level from radio buttons and saves
 * the pick to the server right away. The caller's "type" extra decides which radio group is shown.
 * Checking a button sends that button's text as the "sex" or "level" parameter and keeps the text
 * in curlValue. When updateUI gets the reply for task 14, success returns type and curlValue to
 * the caller with RESULT_OK and closes the screen. A failure shows the error and leaves the screen
 * open.
 */
package com.welrora.chat.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.ServerContactData;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.Utilities;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class SelectUserInfoActivity extends WelroraBaseActivity {

    /**
     * Read from the "type" extra, which defaults to 0 when absent. It is compared against the
     * EditUserType constants both here and when building the request.
     */
    private int type;
    private String defaultValue;

    /**
     * Set before each request because it is the value handed back to the caller on success. After
     * several quick checks it holds the text of the last one.
     */
    private String curlValue;

    private RadioGroup personLevel;
    private RadioGroup userSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_user_info);
        // The window width is the screen width from dm minus 20dp converted to pixels, and the
        // height fills the parent.
        getWindow().setLayout(dm.widthPixels - Utilities.dip2px(this, 20.0F), WindowManager.LayoutParams.MATCH_PARENT);

        personLevel = (RadioGroup)findViewById(R.id.personLevel);
        userSex = (RadioGroup)findViewById(R.id.userSex);

        try {
            type = getIntent().getIntExtra("type", 0);
            defaultValue = getIntent().getStringExtra("defaultValue");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If type matches neither constant, both groups keep the visibility set in the layout.
        if (type == EditUserType.updateSEX) {
            personLevel.setVisibility(View.GONE);
            userSex.setVisibility(View.VISIBLE);
        } else if (type == EditUserType.updateLevel) {
            personLevel.setVisibility(View.VISIBLE);
            userSex.setVisibility(View.GONE);
        }

        personLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // The button is found through the group's checked id, and its label text, not its
                // id, is what gets sent.
                RadioButton radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                curlValue = radioButton.getText().toString();
                submitPostDataToServer(curlValue);
            }
        });

        userSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                RadioButton radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                curlValue = radioButton.getText().toString();
                submitPostDataToServer(curlValue);
            }
        });
    }

    private void submitPostDataToServer(String value) {

        ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        // A type that matches neither case sends an empty parameter list.
        switch (type) {
            case EditUserType.updateSEX:
                param.add(new BasicNameValuePair("sex", value));
                break;
            case EditUserType.updateLevel:
                param.add(new BasicNameValuePair("level", value));
                break;
        }

        showLoadingBackDialogView(this, "提交中...");
        // Task number 14 is echoed to updateUI, which only handles that number.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerContactData.class
                ,14
                , APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getUpdateUserInfo()
                , param
                , null
                , this);
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        super.updateUI(taskNo, response);
        switch (taskNo) {
            case 14:
                stopLoadingDialog();
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    Toast.makeText(SelectUserInfoActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                    Intent data = new Intent();
                    data.putExtra("type", type);
                    data.putExtra("value", curlValue);
                    // The caller reads the extras "type" and "value" to learn which field changed
                    // and to what.
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // On failure the screen stays open with the radio button still checked.
                    SystemDialogUtils.showErr(this, response.getErrorMessage());
                }
                break;
        }
    }
}
