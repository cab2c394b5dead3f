/*
 * Shows a login form prefilled from the last saved credentials and posts the account and password
 * to the login endpoint. If the server accepts them, it saves the credentials and user, connects
 * the RongCloud client and opens MainActivity. HttpRequestAPI reports the result back through
 * updateUI under task number 1, the only task number this screen sends. The register link replaces
 * this screen, while the reset-password link opens on top of it. Pressing back finishes the screen
 * and sets the shared exit flag.
 */
package com.welrora.chat.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.ServerUserData;
import com.welrora.chat.persistent.dao.UserInfoDao;
import com.welrora.chat.persistent.dao.UserLoginDao;
import com.welrora.chat.ui.register.RegisterActivity;
import com.welrora.chat.ui.register.ResetPwdActivity;
import com.welrora.chat.utils.RongCloudUtils;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.entitys.UserDbEntity;
import com.garrobex.xutils3lib.tools.UtilLog;
import com.garrobex.xutils3lib.tools.Utilities;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * A login screen that offers login via account and password.
 */
public class LoginActivity extends WelroraBaseActivity implements ServerCallBack {
    // UI references.
    private EditText mEmailView;
    private EditText mPasswordView;
    private View mProgressView;
    private View mLoginFormView;
    private View headerLogoView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared exit flag that onBackPressed sets, so a fresh entry starts with it
        // off.
        ApplicationCacheData.getInstance().setExit(false);
        setContentView(R.layout.activity_login);
        // initUI has to run before initLoginInfo, because initLoginInfo writes into the text
        // fields that initUI looks up.
        initUI();
        initLoginInfo();
    }

    private void initUI() {
        // Set up the login form.
        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        headerLogoView = findViewById(R.id.headerLogoView);

        // The logo spans the screen width less dip2px(20) and a quarter of the screen height; dm
        // comes from the base activity. For example, a 1920 px tall screen gives 1920 / 4 = 480
        // px, using integer division.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels - Utilities.dip2px(this, 20), dm.heightPixels / 4);
        headerLogoView.setLayoutParams(params);

        Button mEmailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);
        ((TextView) findViewById(R.id.registerView)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((TextView) findViewById(R.id.resetPwd)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        findViewById(R.id.registerView).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                // Finishing here takes the login screen off the back stack while registering,
                // unlike the reset link below.
                finish();
            }
        });
        findViewById(R.id.resetPwd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent resetIntent = new Intent(LoginActivity.this, ResetPwdActivity.class);
                // Whatever is in the account field is passed as the "phone" extra, even if it is
                // empty.
                resetIntent.putExtra("phone", mEmailView.getText().toString());
                startActivity(resetIntent);
            }
        });
    }

    private void initLoginInfo() {
        UserDbEntity userDbEntity = UserLoginDao.getInstance().getLoginInfo();
        // With no saved login, both fields stay empty.
        if (userDbEntity != null) {
            mEmailView.setText(userDbEntity.getPhone());
            mPasswordView.setText(userDbEntity.getPwd());
        }
    }


    /**
     * Sends the login request; the entered credentials are stored once the server accepts them.
     */
    public void login() {
        // The loading dialog is dismissed in updateUI once the response arrives.
        showLoadingBackDialogView(this, "登录中...");
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        // The account is trimmed but the password is sent exactly as typed, so leading or trailing
        // spaces in it count.
        paras.add(new BasicNameValuePair("account", mEmailView.getText().toString().trim()));
        paras.add(new BasicNameValuePair("password", mPasswordView.getText().toString()));
        // Task number 1 routes the reply to case 1 of updateUI, with this activity as the
        // callback.
        HttpRequestAPI.getInstance(this).httpPost(ServerUserData.class, 1, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getLogin(), paras, null, this);

    }


    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        // The dialog is stopped before the switch, so it closes for any task number and for failed
        // logins too.
        stopLoadingDialog();
        switch (taskNo) {
            case 1:// 登陆请求
                ServerResponse<ServerUserData> userDataServerResponse = (ServerResponse<ServerUserData>) response;
                UtilLog.d("getLogin:" + userDataServerResponse.getResult());
                // The status is compared ignoring case; any other status, including null, falls to
                // the error branch.
                if ("success".equalsIgnoreCase(userDataServerResponse.getStatus())) {
                    // The credentials are read again from the fields when the response arrives,
                    // trimmed the same way as in login. They are stored together with the login
                    // URL for the current URL mode.
                    UserLoginDao.getInstance().saveLoginInfo("account", mEmailView.getText().toString().trim(), "password", mPasswordView.getText().toString(), APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getLogin());
                    // The success branch expects data and user to be present; the user's remote
                    // token opens the IM connection before the user is cached and saved.
                    RongCloudUtils.connect(userDataServerResponse.getData().getUser().getRemoteToken());
                    ApplicationCacheData.getInstance().setCacheUserInfo(userDataServerResponse.getData().getUser());
                    UserInfoDao.getInstance().saveUserInfo(userDataServerResponse.getData().getUser());
                    gotoMainPage();
                } else {
                    SystemDialogUtils.showErr(this, userDataServerResponse.getErrorMessage());
                }
                break;

            default:
                break;
        }
    }


    /**
     * Finishing after the start keeps the login screen out of the back stack behind the main page.
     */
    public void gotoMainPage() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
        // The exit flag is set after finish; this screen does not read it itself.
        ApplicationCacheData.getInstance().setExit(true);
    }

}
