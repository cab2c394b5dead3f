/*
 * Splash screen that cancels this app's notifications, shows the version and requests splash
 * images from the server as task 17. If images are returned, they fill a pager that advances every
 * 2 s from a Timer, and login is scheduled after 6 s; the skip view triggers it sooner. With no
 * images, login follows after 200 ms. gotoLogin re-logs in with stored credentials as task 1 and
 * opens MainActivity on success, or opens LoginActivity when none are stored or a request fails.
 * Server replies arrive in updateUI keyed by task number, and the isGotoLogin flag lets only the
 * first login trigger proceed.
 */
package com.welrora.chat.ui;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.ImageBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.persistent.bo.ServerUserData;
import com.welrora.chat.persistent.dao.UserInfoDao;
import com.welrora.chat.persistent.dao.UserLoginDao;
import com.welrora.chat.ui.adapter.SplashViewPagerAdapter;
import com.welrora.chat.utils.RongCloudUtils;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.entitys.UserDbEntity;
import com.garrobex.xutils3lib.tools.JazzyViewPager;
import com.garrobex.xutils3lib.tools.UtilLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;

public class SplashActivity extends WelroraBaseActivity {

    /**
     * The adapter holds this same list, so updateUI refills it in place and then notifies the
     * adapter rather than replacing it.
     */
    private List<ImageBo> pictureUrls = new ArrayList<ImageBo>();// 保存轮播广告数据的Url
    private SplashViewPagerAdapter adapter;
    private LinearLayout adsView;
    private ImageView adImage;// 广告图片
    private TextView skipView;

    private JazzyViewPager viewPager;
    private TextView version;
    private Timer timer;
    /**
     * Page to show next; the Timer thread advances it and the main-thread handler reads it.
     */
    private int index = 0;
    private NotificationManager notificatinManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        version = (TextView) findViewById(R.id.version);

        skipView = (TextView) findViewById(R.id.skipView);
        version.setText("V" + getVersionName());

        skipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The skip tap and the delayed GOTOLOGIN message share this flag, so whichever
                // comes first runs gotoLogin and the other is ignored.
                if (!isGotoLogin) {
                    isGotoLogin = true;
                    gotoLogin();
                }
            }
        });
        notificatinManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        notificatinManager.cancelAll();
        initAds();
        getSplash();
    }

    private void initAds() {
        adsView = (LinearLayout) findViewById(R.id.adsView);
        adImage = (ImageView) findViewById(R.id.adImage);

        viewPager = (JazzyViewPager) findViewById(R.id.viewpager);
        adapter = new SplashViewPagerAdapter(pictureUrls, this);

        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(30);
        adapter.notifyDataSetChanged();
    }

    /**
     * 到登录页面
     */
    public void gotoLogin() {
        // A null result means no saved credentials, which leads straight to the login screen.
        UserDbEntity userDbEntity = UserLoginDao.getInstance().getLoginInfo();
        if (userDbEntity != null) {
            login(userDbEntity);
        } else {
            gotoLoginPage();
        }
    }

    private void gotoLoginPage() {

        startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        // Stops page cycling before the activity finishes.
        cancelTimer();
        finish();
    }

    private void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isGotoLogin = false;

    public void getSplash() {
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        // communityId is sent only when a cached user with a community exists; otherwise the
        // request goes out with no parameters.
        if (ApplicationCacheData.getInstance().getCacheUserInfo() != null
                && ApplicationCacheData.getInstance().getCacheUserInfo()
                .getCommunity() != null) {
            UtilLog.d("getUser communityID:"
                    + ApplicationCacheData.getInstance().getCacheUserInfo()
                    .getCommunity().getId());
            paras.add(new BasicNameValuePair("communityId", ApplicationCacheData
                    .getInstance().getCacheUserInfo().getCommunity().getId()));
        }

        // Task number 17 routes the reply to the matching case in updateUI, parsed as
        // ServerLifeAroundData.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(
                ServerLifeAroundData.class,
                17,
                APIUrls.getInstance(
                        ApplicationCacheData.getInstance().getUrlMode())
                        .getGetSplashConfig(), paras, null, this);

    }

    public void login(UserDbEntity userDbEntity) {
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        paras.add(new BasicNameValuePair("account", userDbEntity.getPhone()));
        paras.add(new BasicNameValuePair("password", userDbEntity.getPwd()));
        // Task number 1 routes the reply to the login case in updateUI.
        HttpRequestAPI.getInstance(this).httpPost(ServerUserData.class,
                1,
                APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode())
                        .getLogin(), paras, null, this);
        // The phone and password are stored again with the login URL as soon as the request is
        // sent, before its result is known.
        UserLoginDao.getInstance().saveLoginInfo("account",
                userDbEntity.getPhone(), "password", userDbEntity.getPwd(),
                APIUrls.getInstance(
                        ApplicationCacheData.getInstance().getUrlMode())
                        .getLogin());
    }

    private void startTimer() {
        MyTask myTask = new MyTask();
        timer = new Timer();
        // First run after 2000 ms, then every 2000 ms on the Timer's own thread.
        timer.schedule(myTask, 2000, 2000);
    }

    public class MyTask extends TimerTask {

        @Override
        public void run() {
            // Wraps round the image list: with 3 images the index goes 1, 2, 0, 1…; with a single
            // image it stays 0.
            if (index < pictureUrls.size() - 1) {
                index++;
            } else {
                index = 0;
            }
            Message message = new Message();
            message.what = GOTOCHANGESPLASH;
            // The pager is changed only through the handler, so the view is touched on the main
            // thread rather than the Timer thread.
            mHandler.sendMessage(message);
        }
    }

    private static final int GOTOCHANGESPLASH = 10002;

    private static final int GOTOLOGIN = 10001;

    /**
     * Created during construction on the main thread, so it handles messages on that thread's
     * looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GOTOLOGIN:
                    if (!isGotoLogin) {
                        isGotoLogin = true;
                        gotoLogin();
                    }
                    break;

                case GOTOCHANGESPLASH:
                    viewPager.setCurrentItem(index);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        super.updateUI(taskNo, response);
        switch (taskNo) {
            case 17:
                // Any status other than "success", compared case-insensitively, shows the error in
                // a dialog whose confirm button opens the login page.
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    @SuppressWarnings("unchecked")
                    ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) response;
                    // Images must be present and non-empty before the pager, skip view and timers
                    // are started.
                    if (userDataServerResponse.getData().getImages() != null
                            && userDataServerResponse.getData().getImages()
                            .size() > 0) {
                        skipView.setVisibility(View.VISIBLE);
                        pictureUrls.clear();
                        pictureUrls.addAll(userDataServerResponse.getData()
                                .getImages());
                        adapter.notifyDataSetChanged();
                        // 定时跳转到登录页面
                        Message goLogin = Message.obtain();
                        goLogin.what = GOTOLOGIN;
                        // Gives the user 6 s of cycling images before login begins, unless skip is
                        // tapped first.
                        mHandler.sendMessageDelayed(goLogin, 6000);
                        startTimer();
                        // The download URL is cached only when splash images were returned.
                        ApplicationCacheData
                                .getInstance()
                                .setDownloadUrl(
                                        userDataServerResponse.getData()
                                                .getDownloadUrl());
                    } else {
                        skipView.setVisibility(View.GONE);

                        Message goLogin = Message.obtain();
                        goLogin.what = GOTOLOGIN;
                        // With nothing to show, login starts almost at once.
                        mHandler.sendMessageDelayed(goLogin, 200);
                    }

                } else {
                    SystemDialogUtils.dialog(SplashActivity.this,
                            response.getErrorMessage(), "确认",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    gotoLoginPage();
                                }
                            });
                }

                break;

            case 1:
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    @SuppressWarnings("unchecked")
                    ServerResponse<ServerUserData> userDataServerResponse = (ServerResponse<ServerUserData>) response;
                    // Connects to RongCloud with the returned user's remote token before the user
                    // is cached in memory and in the database.
                    RongCloudUtils.connect(userDataServerResponse.getData()
                            .getUser().getRemoteToken());
                    ApplicationCacheData.getInstance().setCacheUserInfo(
                            userDataServerResponse.getData().getUser());
                    UserInfoDao
                            .getInstance()
                            .saveUserInfo(userDataServerResponse.getData().getUser());
                    gotoMainPage();

                } else {
                    SystemDialogUtils.dialog(SplashActivity.this,
                            response.getErrorMessage(), "确认",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {

                                    gotoLoginPage();
                                }
                            });

                }

                break;
            default:
                break;
        }

    }

    /**
     * 跳转到首页
     */
    public void gotoMainPage() {
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(mainIntent);
        cancelTimer();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped before messages are cleared, so no new page-change message can be
        // queued after the removal.
        cancelTimer();
        // A null token removes every pending message, so a delayed GOTOLOGIN cannot start login
        // after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
