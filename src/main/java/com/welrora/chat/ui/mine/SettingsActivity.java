/*
 * A settings screen that shows the app version and five tappable views: back, logout, user
 * agreement, feedback and version check. Logout and version check each show a loading dialog and
 * post an empty parameter list tagged with task number 4 or 36. updateUI closes the dialog and
 * then branches on that number. A successful logout clears the cached user data and goes to
 * LoginActivity. A version-check reply shows either a toast or an update dialog, depending on its
 * update flag.
 */
package com.welrora.chat.ui.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.ServerContactData;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.persistent.bo.ServerUserBaseData;
import com.welrora.chat.ui.LoginActivity;
import com.welrora.chat.ui.add.AddReponseActivity;
import com.welrora.chat.utils.GlobalIntentUtil;
import com.welrora.chat.utils.IntentResultCode;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.DeviceInfo;
import com.garrobex.xutils3lib.tools.StringUtil;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 设置页
 */
public class SettingsActivity extends WelroraBaseActivity implements View.OnClickListener {

    private TextView title;
    private TextView versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        initHead();
    }


    private void initHead() {
        title = (TextView) findViewById(R.id.title);
        versionName = (TextView) findViewById(R.id.versionName);
        title.setText("设置");
        // The version name is prefixed with "V", so a versionName of "2.1" shows as "V2.1".
        versionName.setText("V" + DeviceInfo.versionName);
        findViewById(R.id.backView).setOnClickListener(this);
        findViewById(R.id.logoutBtn).setOnClickListener(this);
        findViewById(R.id.userAgreeView).setOnClickListener(this);
        findViewById(R.id.userResponseView).setOnClickListener(this);
        findViewById(R.id.checkUpdateView).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backView:
                finish();
                break;
            case R.id.logoutBtn:
                logout();
                break;
            case R.id.userAgreeView:
                // The agreement URL comes from APIUrls for the current URL mode and opens in the
                // web screen through GlobalIntentUtil.
                GlobalIntentUtil.gotoWEB(SettingsActivity.this,"用户协议",APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getUserAgreement());
                break;
            case R.id.userResponseView:
                startActivity(new Intent(SettingsActivity.this, AddReponseActivity.class));
                break;
            case R.id.checkUpdateView:
                versionCheck();
                break;
        }
    }


    public void logout(){
        showLoadingBackDialogView(SettingsActivity.this, "退出中...");
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        // Task number 4 routes the reply to the logout branch of updateUI.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerContactData.class
                ,4
                , APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getLogout()
                , paras
                , null
                , this);
    }

    public void versionCheck(){
        showLoadingBackDialogView(SettingsActivity.this, "版本检测中...");
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        // Task number 36 routes the reply to the version-check branch of updateUI.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerLifeAroundData.class
                ,36
                , APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getVersionCheck()
                , paras
                , null
                , this);
    }

    private void startLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP means that if LoginActivity is already in the task, the
        // activities above it are removed and it is brought forward instead of being stacked
        // again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Result code resultOK tells the caller that this screen closed because of a logout.
        setResult(IntentResultCode.resultOK);
        finish();
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        super.updateUI(taskNo, response);
        // Called before the switch, so the loading dialog closes for every reply, success or
        // failure, of either task.
        stopLoadingDialog();
        switch (taskNo){
            case 4:
                ServerResponse<ServerUserBaseData> userDataServerResponse = (ServerResponse<ServerUserBaseData>)response;
                if ("success".equalsIgnoreCase(userDataServerResponse.getStatus())){
                    Toast.makeText(getApplicationContext(), "退出成功", Toast.LENGTH_SHORT).show();
                    // The user cache is cleared before moving to the login screen, so no earlier
                    // user data is left in the cache.
                    ApplicationCacheData.getInstance().logoutUserCache();
                    startLogin();
                } else{
                    SystemDialogUtils.showErr(this, userDataServerResponse.getErrorMessage());
                }
                break;
            case 36:
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    // Declared final so the anonymous dialog listeners below can read it when a
                    // button is pressed later.
                    final ServerResponse<ServerLifeAroundData> versionResponse = (ServerResponse<ServerLifeAroundData>)response;
                    // The update flag chooses the case. "0" shows a toast. "1" offers update or
                    // later. "2" offers only an update button. Any other value, including null,
                    // shows nothing.
                    if ("0".equalsIgnoreCase(versionResponse.getData().getUpdateFlag())) {
                        Toast.makeText(getApplicationContext(), "已经是最新版本", Toast.LENGTH_SHORT).show();
                    } else if ("1".equalsIgnoreCase(versionResponse.getData().getUpdateFlag())) {
                        SystemDialogUtils.dialog(SettingsActivity.this, versionResponse.getData().getUpdateMessage(), "立即更细"
                                , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The browser is opened with ACTION_VIEW only when a download URL
                                // is present. An empty URL makes the button do nothing beyond what
                                // the dialog itself does.
                                if (!StringUtil.isEmpty(versionResponse.getData().getDownloadUrl())) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(versionResponse.getData().getDownloadUrl()));
                                    startActivity(browserIntent);
                                }
                            }
                        }, "稍后更新", new DialogInterface.OnClickListener() {
                            // The "later" listener does nothing on its own.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                    } else if ("2".equalsIgnoreCase(versionResponse.getData().getUpdateFlag())) {
                        // Unlike flag "1", only one button is passed here, so no "later" choice is
                        // offered.
                        SystemDialogUtils.dialog(SettingsActivity.this, versionResponse.getData().getUpdateMessage(), "更新"
                                , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (!StringUtil.isEmpty(versionResponse.getData().getDownloadUrl())) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(versionResponse.getData().getDownloadUrl()));
                                    startActivity(browserIntent);
                                }
                            }
                        });
                    }

                }else{
                    // A failed status from either task shows the server's error message through
                    // SystemDialogUtils.
                    SystemDialogUtils.showErr(this, response.getErrorMessage());
                }
                break;
        }
    }
}
