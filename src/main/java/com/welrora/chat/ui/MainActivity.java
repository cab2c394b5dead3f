/*
 * Hosts four tab fragments that a grid-view tab bar switches between. listData keeps one map per
 * tab for TableBarAdapter, and setListSelect marks the chosen map and calls changeFragmentOp,
 * which hides every fragment and shows or adds the chosen one under the tag "0" to "3". onCreate
 * also sends a version check (task 36) and an alert-message request (task 53); updateUI turns
 * their replies into an update dialog or a notice screen. Baidu push is started with a custom
 * notification layout, and the first stored push message is shown as a toast on creation and on
 * each new intent. Back first closes the contacts popup, then returns to tab 0, and only from tab
 * 0 offers to exit.
 */
package com.welrora.chat.ui;

import android.app.Activity;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraApplication;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.PushMessageBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.persistent.dao.PushInfoDao;
import com.welrora.chat.ui.adapter.TableBarAdapter;
import com.welrora.chat.ui.community.CommunityFragment;
import com.welrora.chat.ui.contact.ContactFragment;
import com.welrora.chat.ui.message.MessageFragment;
import com.welrora.chat.ui.mine.MineFragment;
import com.welrora.chat.ui.widgets.dialog.DialogUtil;
import com.welrora.chat.utils.GlobalNoticeActivity;
import com.welrora.chat.utils.IntentRequstCode;
import com.welrora.chat.utils.IntentResultCode;
import com.welrora.chat.utils.SystemDialogUtils;
import com.welrora.chat.utils.Utility;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.StringUtil;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends FragmentActivity implements ServerCallBack{
    private static final int UPDATEFLAG = 1000;
    private GridView gridView;
    // FragmentManager
    private FragmentManager fragmentManager;
    private String[] title = null;
    private Integer[] images = null;
    private Integer[] selectImages = null;
    /**
     * Holds one map per tab under the keys imageView, selectedImage, imageTitle, haveNote,
     * isSelect and updateFlag, which TableBarAdapter renders.
     */
    private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    private TableBarAdapter tableBarAdapter;

    private ContactFragment contactsFragment;// 通讯录、
    private MessageFragment indexFragment;
    private CommunityFragment topicList;
    private MineFragment mineNewFragment;
    /**
     * Index of the current tab, kept in step with the shared fragment number by changeFragmentOp.
     */
    int cutIndex = 0;
    public DisplayMetrics dm;
    private String mode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        ApplicationCacheData.getInstance().setExit(false);
        DialogUtil.setActivityHoloTheme(this);
        try {
            // Without extras the activity opens on tab 0. Any exception while reading the extras
            // is swallowed and leaves the defaults.
            if (getIntent().getExtras() != null) {
                cutIndex = getIntent().getIntExtra("index", 0);
                mode = getIntent().getStringExtra("mode");
            }
        } catch (Exception e) {
        }

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        fragmentManager = getSupportFragmentManager();
        // after a recreation the fragment manager has brought the tabs' fragments back
        indexFragment = (MessageFragment) fragmentManager.findFragmentByTag("0");
        contactsFragment = (ContactFragment) fragmentManager.findFragmentByTag("1");
        topicList = (CommunityFragment) fragmentManager.findFragmentByTag("2");
        mineNewFragment = (MineFragment) fragmentManager.findFragmentByTag("3");

        // The order matters: listData must be filled before the adapter is built, and the adapter
        // must exist before setListSelect notifies it.
        getGridList();
        initTableBarList();
        setListSelect(cutIndex);
        versionCheck();
        startBaiduPush();
        notificationWarn();
        getUserAlertMessages();
    }

    private void getGridList() {
        images = new Integer[]{R.mipmap.message, R.mipmap.contacts, R.mipmap.community, R.mipmap.mine};
        selectImages = new Integer[]{R.mipmap.messagesolid, R.mipmap.contactssolid,
                R.mipmap.communitysolid, R.mipmap.minesolid};
        title = getResources().getStringArray(R.array.tableBar);
        // The loop is driven by the tableBar string array. That array needs exactly four entries:
        // more would run past the four-element image arrays, and fewer would break updateIndex,
        // which uses index 3.
        int j = title.length;
        for (int i = 0; i < j; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("imageView", images[i]);
            map.put("selectedImage", selectImages[i]);
            map.put("imageTitle", title[i]);
            // Each tab starts unselected with updateFlag "N"; setListSelect and updateIndex change
            // these values later.
            map.put("haveNote", "");
            map.put("isSelect", false);
            map.put("updateFlag", "N");
            listData.add(map);
        }
    }

    private void initTableBarList() {
        gridView = (GridView) findViewById(R.id.tablebar);
        tableBarAdapter = new TableBarAdapter(this, listData);
        gridView.setAdapter(tableBarAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used directly as the tab index, so the order of the tab bar
                // has to match cases 0 to 3 in changeFragmentOp.
                setListSelect(position);
            }
        });

    }


    /**
     * selectNo must be a valid index into listData, or get throws. Exactly one map ends up with
     * isSelect true before the fragment is switched.
     */
    public void setListSelect(int selectNo) {
        for (int i = 0; i < listData.size(); i++) {
            listData.get(i).put("isSelect", false);
        }
        listData.get(selectNo).put("isSelect", true);
        tableBarAdapter.notifyDataSetChanged();

        changeFragmentOp(selectNo);
    }

    @Override
    public void onBackPressed() {
        try {
            // If the contacts tab was never opened, contactsFragment is null and the catch below
            // swallows the resulting exception, so back handling simply goes on.
            if (contactsFragment.isVisible() && contactsFragment.menuPopupWindow != null
                    && contactsFragment.menuPopupWindow.isShowing()) {
                contactsFragment.hidePopWindow();
                return;
            }
        } catch (Exception e) {

        }
        // The shared fragment number is the last index passed to changeFragmentOp. Only tab 0
        // offers to exit; back from any other tab returns to tab 0.
        if (ApplicationCacheData.getInstance().getFragmentNo() == 0) {
            SystemDialogUtils.dialog(
                    this,
                    getResources().getString(R.string.exitAlert),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (RongIM.getInstance() != null) {
                                    // Disconnects the IM client before the screen is finished and
                                    // the exit flag is set; an exception in this block is
                                    // swallowed and the dialog stays open.
                                    RongIM.getInstance().disconnect(true);
                                }
                                finish();
                                ApplicationCacheData.getInstance().setExit(true);
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }, null);
        } else {
            setListSelect(0);
        }
    }

    /**
     * 隐藏所有的Fragment 避免fragment混乱
     */
    private void hideFrgement(FragmentTransaction transaction) {
        // Each fragment is hidden only if it has been created, since unopened tabs are still null.
        if (contactsFragment != null) {
            transaction.hide(contactsFragment);
        }
        if (indexFragment != null) {
            transaction.hide(indexFragment);
        }
        if (topicList != null) {
            transaction.hide(topicList);
        }
        if (mineNewFragment != null) {
            transaction.hide(mineNewFragment);
        }
    }

    /**
     * 动态到加载跳页面
     */
    public void changeFragmentOp(int index) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFrgement(fragmentTransaction);
        // The index is recorded both globally and in cutIndex before the switch, so it is recorded
        // even for an out-of-range index, which shows no fragment.
        ApplicationCacheData.getInstance().setFragmentNo(index);
        cutIndex = index;
        switch (index) {
            case 0:
                if (indexFragment != null) {
                    fragmentTransaction.show(indexFragment);
                } else {
                    // A fragment is created on the first visit only. For example, the first
                    // selection of tab 2 adds a CommunityFragment tagged "2", and later selections
                    // just show it again.
                    indexFragment = new MessageFragment();
                    fragmentTransaction.add(R.id.details, indexFragment, "0");
                }
                break;
            case 1:
                if (contactsFragment != null) {
                    fragmentTransaction.show(contactsFragment);
                } else {
                    contactsFragment = new ContactFragment();
                    fragmentTransaction.add(R.id.details, contactsFragment, "1");
                }
                break;
            case 2:
                if (topicList != null) {
                    fragmentTransaction.show(topicList);
                } else {
                    topicList = new CommunityFragment();
                    fragmentTransaction.add(R.id.details, topicList, "2");
                }
                break;

            case 3:
                if (mineNewFragment != null) {
                    fragmentTransaction.show(mineNewFragment);
                } else {
                    mineNewFragment = new MineFragment();
                    fragmentTransaction.add(R.id.details, mineNewFragment, "3");
                }
                break;

            default:
                break;
        }

        // The transaction commits while allowing state loss, so a tab switch after the state has
        // been saved does not throw, but that switch may not be restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void updateIndex(boolean update) {
        if (update) {
            // Index 3 is the fourth tab; "Y" or "N" is left for TableBarAdapter to render.
            listData.get(3).put("updateFlag", "Y");
        } else {
            listData.get(3).put("updateFlag", "N");
        }

        tableBarAdapter.notifyDataSetChanged();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case IntentRequstCode.settings:
                // Finishes this activity only when the settings request returns resultOK; any
                // other request code or result is only passed on to super.
                if (resultCode == IntentResultCode.resultOK) {
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //检查版本更新
    public void versionCheck() {
        // The parameter list is left empty; the reply comes back to updateUI as task 36, parsed as
        // ServerLifeAroundData.
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerLifeAroundData.class, 36, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getVersionCheck(), paras, null, this);
    }

    public void getUserAlertMessages() {
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        // Same form as versionCheck, but task 53 routes the reply to the alert-message branch of
        // updateUI.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerLifeAroundData.class, 53, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getUserAlertMessages(), paras, null, this);
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        switch (taskNo) {
            case 36:
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    final ServerResponse<ServerLifeAroundData> versionResponse = (ServerResponse<ServerLifeAroundData>) response;
                    // updateFlag "0" means no dialog, "1" gives a dialog with update and later
                    // buttons, and "2" gives a single update button. Any other value also shows
                    // nothing.
                    if (!"0".equalsIgnoreCase(versionResponse.getData().getUpdateFlag())) {
                        if ("1".equalsIgnoreCase(versionResponse.getData().getUpdateFlag())) {
                            SystemDialogUtils.dialog(this, versionResponse.getData().getUpdateMessage(), "立即更细", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The browser opens only when the server sent a
                                            // non-empty download URL; otherwise the button just
                                            // closes the dialog.
                                            if (!StringUtil.isEmpty(versionResponse.getData().getDownloadUrl())) {
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(versionResponse.getData().getDownloadUrl()));
                                                startActivity(browserIntent);
                                            }
                                        }
                                    },
                                    "稍后更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                        } else if ("2".equalsIgnoreCase(versionResponse.getData().getUpdateFlag())) {
                            SystemDialogUtils.dialog(this, versionResponse.getData().getUpdateMessage(), "更新",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (!StringUtil.isEmpty(versionResponse.getData().getDownloadUrl())) {
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(versionResponse.getData().getDownloadUrl()));
                                                startActivity(browserIntent);
                                            }
                                        }
                                    });
                        }
                    }
                }
                break;
            case 53:
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) response;
                    // A notice is opened only when at least one alert came back.
                    if(userDataServerResponse.getData().getListData()!=null&&userDataServerResponse.getData().getListData().size()>0){
                        gotoShowNotice(userDataServerResponse.getData());
                    }
                }
                break;
        }
    }

    private void gotoShowNotice(ServerLifeAroundData data) {
        if(data.getListData()!=null&&data.getListData().size()>0){
            // An alert of type "self" is always shown, with no check of the stored flag;
            // getSelfWarn runs twice here, once to test and once to fetch.
            if(getSelfWarn(data)!=null){
                showNotice(getSelfWarn(data));
            }else{
                LifeAroundModuleBo lifeAroundModuleBo = data.getListData().get(0);
                SharedPreferences sharedPreferences = WelroraApplication.getInstance().getSharedPreferences("app_config", Activity.MODE_PRIVATE);
                // The flag key joins the alert type, the cached user's account and the alert id.
                // For example, type "news", account "a1" and id 9 give "isNoticenewsa19"; the flag
                // defaults to false, so an alert with no stored flag is shown.
                boolean isNoticed = sharedPreferences.getBoolean("isNotice" + lifeAroundModuleBo.getAlertType() + ApplicationCacheData.getInstance().getCacheUserInfo().getAccount()+lifeAroundModuleBo.getId(), false);
                if (!isNoticed) {
                    showNotice(lifeAroundModuleBo);
                }
            }
        }
    }

    private void showNotice(LifeAroundModuleBo lifeAroundModuleBo) {
        Intent data = new Intent(this,GlobalNoticeActivity.class);

        // The notice object goes to GlobalNoticeActivity as the "notice" extra, which requires
        // LifeAroundModuleBo to be Serializable or Parcelable.
        data.putExtra("notice",lifeAroundModuleBo);

        startActivity(data);
    }

    private LifeAroundModuleBo getSelfWarn(ServerLifeAroundData data) {
        LifeAroundModuleBo self = null;
        if(data.getListData()!=null&&data.getListData().size()>0){
            // Returns the first alert whose type equals "self" ignoring case, or null when there
            // is none or the list is empty.
            for(LifeAroundModuleBo notice:data.getListData()){
                if("self".equalsIgnoreCase(notice.getAlertType())){
                    self = notice;
                    break;
                }
            }
        }
        return self;
    }


    private void startBaiduPush() {
        // 以apikey的方式登录，一般放在主Activity的onCreate中
        PushManager.startWork(getApplicationContext(),
                0,
                Utility.getMetaValue(this, "api_key"));

        // The notification layout and view ids are looked up by name at runtime; getIdentifier
        // returns 0 for a name that is not found.
        Resources resource = this.getResources();
        String pkgName = this.getPackageName();

        // 自定义notification Builder

        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                resource.getIdentifier(
                        "notification_custom_builder", "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName)
        );

        // Tapping the notification clears it, and the default vibration is used.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);// 设置振动效果
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);

        cBuilder.setLayoutDrawable(
                resource.getIdentifier("simple_notification_icon", "drawable", pkgName)
        );
        // The sound is given as a URI string for an entry of the device's internal audio media.
        cBuilder.setNotificationSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());

        // 推送高级设置，通知栏样式设置为下面的ID,type =1 表示 自定义notification
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs again whenever a new intent reaches this running instance, so messages stored since
        // creation are shown.
        notificationWarn();
    }

    private void notificationWarn(){
        // At most one stored message is shown per call, as a long toast, followed by the
        // deletePushMessage call.
        PushMessageBo messageBo = PushInfoDao.getInstance().getFirstPushMessage();
        if(messageBo!=null){
            Toast.makeText(this,  messageBo.getMessage(), Toast.LENGTH_LONG).show();
            PushInfoDao.getInstance().deletePushMessage(0, true);
        }
    }
}
