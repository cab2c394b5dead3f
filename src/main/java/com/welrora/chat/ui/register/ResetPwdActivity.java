/*
 * Resets a password by phone number. The user asks the server for an SMS verification code, then
 * submits the phone number, the new password and that code. A java.util.Timer ticks once a second
 * on its own thread, decreasing the shared counter no and posting each value to mHandler. The
 * handler shows the countdown on the send-code button on the main thread and re-enables the button
 * when the count runs out. Both requests go through HttpRequestAPI with this activity as the
 * callback, and updateUI tells them apart by task number: 19 for the code request and 18 for the
 * reset.
 */
package com.welrora.chat.ui.register;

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
import com.welrora.chat.persistent.bo.ServerUserData;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.StringUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class ResetPwdActivity extends WelroraBaseActivity implements View.OnClickListener {
    private EditText inputPhone;
    private EditText inputVerificationCode;
    private EditText inputNewPwd;
    private EditText confirmNewPwd;
    private TextView sendVerificationCode;
    private TextView title;
    /**
     * Optional intent extra used to prefill the phone field.
     */
    private String  phone;
    private String userCountry;
    /**
     * Replaced by a new Timer each time a countdown starts. The handler cancels it when the count
     * drops below zero.
     */
    private Timer timer;
    public static final int UPDATEVIEW = 1000;
    public static final int GETCODE = 1001;
    /**
     * Seconds left in the countdown. It is decreased on the timer thread and read and reset to 60
     * on the main thread.
     */
    private int no = 60;
    private Handler  mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread with no looper argument, so handleMessage runs there and can
        // change views. It is built before any countdown can start, so MyTask always has a handler
        // to post to.
        mHandler = new Handler(){
            public void handleMessage(Message msg){
                switch (msg.what) {
                    case UPDATEVIEW:
                        Bundle bundle = msg.getData();
                        int showNo = bundle.getInt("showNo");
                        // Tested on the field, not on showNo. Starting at 60, ticks 1 to 60 show
                        // 59 down to 0; tick 61 brings it to -1, and the first message handled while
                        // it is below 0 re-enables the button, stops the timer and resets the count.
                        if (no < 0) {
                            sendVerificationCode.setText("获取验证码");
                            sendVerificationCode.setEnabled(true);
                            timer.cancel();
                            no = 60;
                        } else {
                            sendVerificationCode.setText("剩余" + showNo + "秒");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        setContentView(R.layout.reset_pwd);
        // A missing extra leaves phone null, and the phone field starts empty.
        try {
            phone = getIntent().getStringExtra("phone");
        } catch (Exception e) {

        }
        initHead();
        initView();
    }

    private void initHead() {
        title = (TextView) findViewById(R.id.title);
        title.setText("重置密码");
        findViewById(R.id.backView).setOnClickListener(this);
    }

    private void initView() {
        inputPhone = (EditText) findViewById(R.id.inputPhone);
        inputVerificationCode = (EditText) findViewById(R.id.inputVerificationCode);
        inputNewPwd = (EditText) findViewById(R.id.inputNewPwd);
        confirmNewPwd = (EditText) findViewById(R.id.confirmNewPwd);
        sendVerificationCode = (TextView) findViewById(R.id.sendVerificationCode);
        sendVerificationCode.setOnClickListener(this);
        inputPhone.setText(phone);
        findViewById(R.id.ok).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // One listener serves the confirm button, the back view and the send-code text, and
        // dispatches on the view id.
        switch (v.getId()) {
            case R.id.ok:
                resetPwd();
                break;
            case R.id.backView:
                this.finish();
                break;
            case R.id.sendVerificationCode:
                showSmsPage();
                break;
            default:
                break;
        }
    }

    private void showSmsPage() {
        if (StringUtil.isEmpty(inputPhone.getText().toString())) {
            SystemDialogUtils.showWarn(ResetPwdActivity.this, "电话号码不能为空");
        } else {
            // The button is disabled at once and shows the full count. The first timer tick, one
            // second later, shows one less, for example 60 and then 59.
            sendVerificationCode.setEnabled(false);
            sendVerificationCode.setText("剩余" + no + "秒");
            startTimer();
            getSmsToken();
        }
    }

    private void startTimer(){
        MyTask myTask = new MyTask();
        timer = new Timer();
        // The first run comes after one second, then one every second until the handler cancels
        // the timer.
        timer.schedule(myTask, 1000, 1000);
    }

    public class MyTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread, so it only changes the counter and posts a message. All
            // view changes happen in mHandler.
            Message message = new Message();
            Bundle bundle = new Bundle();
            message.what = UPDATEVIEW;
            no--;
            bundle.putInt("showNo", no);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
    }


    private void getSmsToken() {
        if (StringUtil.isEmpty(inputPhone.getText().toString())) {
            SystemDialogUtils.showErr(ResetPwdActivity.this, "手机号不能为空！");
        } else {
            ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
            paras.add(new BasicNameValuePair("phone", inputPhone.getText().toString()));
            // Task 19. Only the phone number is sent, and updateUI just reports success or the
            // server's error message.
            HttpRequestAPI.getInstance(this).httpPost(ServerUserData.class, 19, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getGetToken(), paras, null, this);
        }
    }
    /**
     * Validation stops at the first failing check: phone, password, confirmation, matching
     * passwords, then a code that is not blank after trimming. The code itself is sent untrimmed
     * as the token field under task 18.
     */
    private void resetPwd(){

        if (StringUtil.isEmpty(inputPhone.getText().toString())) {
            SystemDialogUtils.showErr(ResetPwdActivity.this, "手机号不能为空！");
        } else if (StringUtil.isEmpty(inputNewPwd.getText().toString())) {
            SystemDialogUtils.showErr(ResetPwdActivity.this, "密码不能为空");
        } else if (StringUtil.isEmpty(confirmNewPwd.getText().toString())) {
            SystemDialogUtils.showErr(ResetPwdActivity.this, "确认密码不能为空");
        } else if (!confirmNewPwd.getText().toString().equals(inputNewPwd.getText().toString())) {
            SystemDialogUtils.showErr(ResetPwdActivity.this, "密码和确认密码不一致");
        } else if (StringUtil.isEmpty(inputVerificationCode.getText().toString().trim())) {
            SystemDialogUtils.showErr(ResetPwdActivity.this, "验证码不能为空");
        } else {
            ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
            paras.add(new BasicNameValuePair("account", inputPhone.getText().toString()));
            paras.add(new BasicNameValuePair("password", inputNewPwd.getText().toString()));
            paras.add(new BasicNameValuePair("token", inputVerificationCode.getText().toString()));
            HttpRequestAPI.getInstance(this).httpPost(ServerUserData.class, 18, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getResetPWD(), paras, null, this);
        }
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        super.updateUI(taskNo, response);
        stopLoadingDialog();
        switch (taskNo) {
            case 18:
                ServerResponse<ServerUserData> userDataServerResponse = (ServerResponse<ServerUserData>) response;
                if ("success".equalsIgnoreCase(userDataServerResponse.getStatus())) {
                    // On success, a toast asks the user to log in again and this screen closes.
                    Toast.makeText(this,"重置成功,请重新登录!",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    SystemDialogUtils.showErr(ResetPwdActivity.this, userDataServerResponse.getErrorMessage());
                }
                break;
            case 19:
                // Uses the untyped response directly, because only its status and error message
                // are read.
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    Toast.makeText(this,"获取成功",Toast.LENGTH_SHORT).show();
                } else {
                    SystemDialogUtils.showErr(ResetPwdActivity.this, response.getErrorMessage());
                }
                break;
            default:
                break;
        }
    }
}
