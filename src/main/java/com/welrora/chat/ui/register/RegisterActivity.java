/*
 * Collects new-user registration details, lets the user pick a residential community on a map
 * screen, and posts the form to the register endpoint. The map screen is opened for a result once
 * coarse location permission is held, and the CommunityBo it returns is kept in communityBo until
 * register() runs. register() validates the fields in a fixed order and asks the user to confirm
 * the community and room number. Confirming calls registerDataToServer(), which posts the form as
 * task 5. updateUI() handles that task by storing the session and credentials and then opening the
 * main screen. The back button and the title-bar back button both return to the login screen.
 */
package com.welrora.chat.ui.register;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.CommunityBo;
import com.welrora.chat.persistent.bo.ServerUserData;
import com.welrora.chat.persistent.dao.UserInfoDao;
import com.welrora.chat.persistent.dao.UserLoginDao;
import com.welrora.chat.ui.LoginActivity;
import com.welrora.chat.ui.MainActivity;
import com.welrora.chat.utils.GlobalIntentUtil;
import com.welrora.chat.utils.IntentRequstCode;
import com.welrora.chat.utils.IntentResultCode;
import com.welrora.chat.utils.RequestPermissionUtil;
import com.welrora.chat.utils.RongCloudUtils;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.UtilLog;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends WelroraBaseActivity {
    private TextView title;
    private TextView community = null;
    /**
     * Set only from the map screen's result in onActivityResult and null until then, which makes
     * register() stop with an error.
     */
    private CommunityBo communityBo = null;
    /**
     * The label text of its checked button is sent as the level field. initMainView checks
     * R.id.yezhu, so a button is checked from the start.
     */
    private RadioGroup personLevel;
    private EditText communityPeriod;
    private EditText roomNo;
    private EditText inputName;
    private EditText inputPhone;
    private EditText inputNewPwd;
    private EditText confirmNewPwd;
    private CheckBox readCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initTitleBar();
        initMainView();
    }


    @Override
    public void onBackPressed() {
        // backLogin() starts the login screen and finishes this activity before the default back
        // handling runs.
        backLogin();
        super.onBackPressed();
    }

    private void backLogin() {
        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
        startActivity(intent);
        this.finish();
    }

    private void initTitleBar() {
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.headTitleColor));
        getActionBar().setCustomView(R.layout.activity_base_title);
        getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
        getActionBar().getCustomView().findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backLogin();
            }
        });

        // Default title. If the launching intent has a data URI, the URI's title query parameter
        // replaces it, and any exception while reading it keeps the default.
        String titleName = "新用户注册";
        try {
            if (this.getIntent().getData() != null) {
                titleName = getIntent().getData().getQueryParameter("title");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        title.setText(titleName);
        community = (TextView) findViewById(R.id.community);
        readCheckBox = (CheckBox) findViewById(R.id.readCheckBox);
        ((TextView) findViewById(R.id.interestChoosedTitle)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Opens the map right away only if location permission is already held. Otherwise
        // requestPermission() asks for it and opens the map from its grant callback.
        findViewById(R.id.selectCommunity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestPermission()) {
                    startActivityForResult(new Intent(RegisterActivity.this, MapActivity.class), IntentRequstCode.requestMap);
                }
            }
        });
    }

    private void initMainView() {
        personLevel = (RadioGroup) findViewById(R.id.personLevel);
        personLevel.check(R.id.yezhu);
        communityPeriod = (EditText) findViewById(R.id.communityPeriod);
        inputName = (EditText) findViewById(R.id.inputName);
        inputPhone = (EditText) findViewById(R.id.inputPhone);
        inputNewPwd = (EditText) findViewById(R.id.inputNewPwd);
        confirmNewPwd = (EditText) findViewById(R.id.confirmNewPwd);
        roomNo = (EditText) findViewById(R.id.roomNo);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        findViewById(R.id.interestChoosedTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a title and the user agreement URL, chosen by the cached URL mode, to
                // GlobalIntentUtil.gotoWEB.
                GlobalIntentUtil.gotoWEB(RegisterActivity.this, "用户协议", APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getUserAgreement());
            }
        });


    }

    // 门牌号需包含“数字-数字”的形式,如1-201
    private boolean checkRoomNumberFormat(String roomNo) {
        // find() matches anywhere in the string, so "3-1202" and "A3-1202" pass, while "1202" and
        // "3-" fail.
        String regex = "\\d+\\-\\d+";
        return Pattern.compile(regex).matcher(roomNo).find();
    }

    /**
     * Checks run in order and stop at the first failure, which is shown as an error dialog. The
     * order is: agreement checkbox, phone, password, confirmation, matching passwords, room number
     * present, room number in digit-dash-digit form, nickname, and a chosen community. The
     * community period field is not checked. Only when every check passes is a confirmation dialog
     * shown. Its confirm button submits the form and its cancel button does nothing.
     */
    public void register() {
        if (!readCheckBox.isChecked()) {
            SystemDialogUtils.showErr(RegisterActivity.this, "请仔细阅读用户协议内容！");
        } else if (StringUtil.isEmpty(inputPhone.getText().toString())) {
            SystemDialogUtils.showErr(RegisterActivity.this, "手机号不能为空！");
        } else if (StringUtil.isEmpty(inputNewPwd.getText().toString())) {
            SystemDialogUtils.showErr(RegisterActivity.this, "密码不能为空");
        } else if (StringUtil.isEmpty(confirmNewPwd.getText().toString())) {
            SystemDialogUtils.showErr(RegisterActivity.this, "确认密码不能为空");
        } else if (!confirmNewPwd.getText().toString().equals(inputNewPwd.getText().toString())) {
            SystemDialogUtils.showErr(RegisterActivity.this, "密码和确认密码不一致");
        } else if (StringUtil.isEmpty(roomNo.getText().toString())) {
            SystemDialogUtils.showErr(RegisterActivity.this, "门牌号不能为空");
        } else if (!checkRoomNumberFormat(roomNo.getText().toString())) {
            SystemDialogUtils.showErr(RegisterActivity.this, "门牌号格式不正确");
        } else if (StringUtil.isEmpty(inputName.getText().toString())) {
            SystemDialogUtils.showErr(RegisterActivity.this, "用户昵称不能为空");
        } else if (communityBo == null) {
            SystemDialogUtils.showErr(RegisterActivity.this, "请选择所在的小区");
        } else {
            String noteInfo = "请确认您选择的小区信息\n"
                    + "小区：" + communityBo.getCommunityName() + "\n门牌：" + roomNo.getText().toString();
            SystemDialogUtils.dialog(RegisterActivity.this, noteInfo, "确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    registerDataToServer();
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    private void registerDataToServer() {
        // Depends on a button in personLevel being checked, which initMainView arranges. The
        // button's visible label becomes the level value.
        RadioButton rb = (RadioButton)findViewById(personLevel.getCheckedRadioButtonId());
        String level= rb.getText().toString();
        // The loading dialog shown here is dismissed in updateUI when the response arrives.
        showLoadingBackDialogView(this, " 注册...");
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        paras.add(new BasicNameValuePair("account", inputPhone.getText().toString()));
        paras.add(new BasicNameValuePair("password", inputNewPwd.getText().toString()));
        paras.add(new BasicNameValuePair("name", inputName.getText().toString()));
        paras.add(new BasicNameValuePair("roomNo", roomNo.getText().toString()));
        paras.add(new BasicNameValuePair("level", level));
        paras.add(new BasicNameValuePair("communityName", communityBo.getCommunityName()));
        paras.add(new BasicNameValuePair("location", communityBo.getLocation()));
        // Latitude and longitude are sent as their string forms.
        paras.add(new BasicNameValuePair("lat", communityBo.getLat() + ""));
        paras.add(new BasicNameValuePair("lng", communityBo.getLng() + ""));
        paras.add(new BasicNameValuePair("type", "RealCommunity"));
        paras.add(new BasicNameValuePair("communityPeriod", communityPeriod.getText().toString()));
        // Task number 5 identifies this request when the response comes back to updateUI, because
        // this activity is passed as the callback. The response is parsed as ServerUserData.
        HttpRequestAPI.getInstance(this).httpPost(ServerUserData.class, 5, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getRegister(), paras, null, this);
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        super.updateUI(taskNo, response);
        // The loading dialog is stopped for every response, before the task number is checked.
        stopLoadingDialog();
        switch (taskNo) {
            case 5:
                ServerResponse<ServerUserData> userDataServerResponse = (ServerResponse<ServerUserData>) response;
                // The status comparison ignores case. On success, the returned user's remote token
                // connects RongCloudUtils, and the user is cached in memory and saved through
                // UserInfoDao. The phone and password typed in the form are saved with the login
                // URL. All of this happens before the main screen opens. On failure, the server's
                // error message is shown and the form stays filled in.
                if ("success".equalsIgnoreCase(userDataServerResponse.getStatus())) {
                    //保存用户信息到数据库
                    RongCloudUtils.connect(userDataServerResponse.getData().getUser().getRemoteToken());
                    ApplicationCacheData.getInstance().setCacheUserInfo(userDataServerResponse.getData().getUser());
                    UserLoginDao.getInstance().saveLoginInfo("account", inputPhone.getText().toString(),
                            "password", inputNewPwd.getText().toString(),
                            APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getLogin());
                    UserInfoDao.getInstance().saveUserInfo(userDataServerResponse.getData().getUser());
                    gotoMainPage();
                } else {
                    SystemDialogUtils.showErr(RegisterActivity.this, userDataServerResponse.getErrorMessage());
                }
                break;
            default:
                break;
        }
    }

    public void gotoMainPage() {
        Intent mainIntent = new Intent(RegisterActivity.this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing takes this screen out of the back stack, so Back from the main screen does not
        // return here.
        RegisterActivity.this.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IntentRequstCode.requestMap:
                // Only result code resultOK from the map screen carrying a "community" extra sets
                // communityBo; any other result keeps the earlier choice, and register() refuses
                // to continue while it is null.
                if (resultCode == IntentResultCode.resultOK) {
                    UtilLog.d("onActivityResult IntentResultCode.resultOK " + (data != null));
                    if (data != null) {
                        UtilLog.d("onActivityResult IntentResultCode.resultOK data!=null");
                        communityBo = (CommunityBo) data.getSerializableExtra("community");
                        UtilLog.d("onActivityResult IntentResultCode.resultOK data!=null" + (communityBo != null));
                        if (communityBo != null) {
                            UtilLog.d("onActivityResult IntentResultCode.resultOK data!=null" +
                                    "communityBo!=null" + communityBo.getCommunityName());
                            // Only the displayed name changes here. The whole object stays in
                            // communityBo for the submission.
                            community.setText(communityBo.getCommunityName());
                        }
                    }
                }

                break;
            default:
                break;
        }

    }

    /**
     * Returns true only when coarse location is already granted. Otherwise it starts a permission
     * request and returns false, and the map is opened from the grant callback, so the caller does
     * not open it a second time.
     */
    private boolean requestPermission() {
        boolean permissionStatus = false;
        if (!RequestPermissionUtil.checkPermissions(RegisterActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)){
            RequestPermissionUtil.requestPermission(RegisterActivity.this, new RequestPermissionUtil.IRequestCallBack() {
                @Override
                public void onPermissionGranted() {
                    // Opens the map with the same request code requestMap, so the result reaches the
                    // same branch of onActivityResult.
                    startActivityForResult(new Intent(RegisterActivity.this, MapActivity.class), IntentRequstCode.requestMap);
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION);
        }else{
            permissionStatus = true;
        }
        return  permissionStatus;
    }
}
