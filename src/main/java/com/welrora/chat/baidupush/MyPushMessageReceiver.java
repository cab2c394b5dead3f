/*
 * Receives the push SDK's callbacks. After a successful bind, it sends the channel id to the app
 * server as this device's token. For a pass-through message, it parses the JSON into a
 * PushMessageBo, shows a system notification and a toast, and stores the message through
 * PushInfoDao. Tapping the notification opens the splash screen when ApplicationCacheData reports
 * the app has exited, and the main screen otherwise. The tag, unbind and
 * notification-arrival/click callbacks log their arguments; the last two also try to parse the
 * custom content as JSON.
 */
package com.welrora.chat.baidupush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.persistent.bo.PushMessageBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.persistent.dao.PushInfoDao;
import com.welrora.chat.ui.MainActivity;
import com.welrora.chat.ui.SplashActivity;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.DeviceInfo;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPushMessageReceiver extends PushMessageReceiver {
    public static final String TAG = MyPushMessageReceiver.class.getSimpleName();
    /**
     * Reassigned from the context at the start of every AddNotification call, so no value carries
     * over from one notification to the next.
     */
    private NotificationManager notificatinManager;

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
     * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id。errorCode非0时为null
     * @param userId    应用user id。errorCode非0时为null
     * @param channelId 应用channel id。errorCode非0时为null
     * @param requestId 向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        UtilLog.d(responseString);
        // On success, the channel id (not the user id) is what registerToken sends as the token.
        // On any non-zero code, the failure is logged and nothing is sent to the server.
        if (errorCode == 0) {
            UtilLog.d("绑定成功");
            registerToken(context, channelId);
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        String messageString = "透传消息 onMessage=\"" + message + "\" customContentString=" + customContentString;
        UtilLog.d(messageString);
        // An empty or null message, or one that is not JSON, is dropped: no notification is shown
        // and nothing is stored.
        if (!StringUtil.isEmpty(message)) {
            Gson gson = new Gson();
            PushMessageBo messageBo = null;
            try {
                // Gson fills PushMessageBo by matching JSON field names. A JsonSyntaxException is
                // only printed, which leaves messageBo null.
                messageBo = gson.fromJson(message, PushMessageBo.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (messageBo != null) {
                // When the payload carries a custom_content object, its message, type and remote
                // id are copied up to the top-level object. The whole nested object is also
                // re-serialized into detailInfo, so the stored row holds both the flat fields and
                // the full nested JSON. The notification then uses the nested title and message
                // instead of the top-level ones.
                if (messageBo.getCustom_content() != null) {
                    messageBo.setDetailInfo(gson.toJson(messageBo.getCustom_content()));
                    messageBo.setMessage(messageBo.getCustom_content().getMessage());
                    messageBo.setType(messageBo.getCustom_content().getType());
                    messageBo.setRemoteId(messageBo.getCustom_content().getRemoteId());
                    AddNotification(context, messageBo.getCustom_content().getTitle(), messageBo.getCustom_content().getMessage());
                } else {
                    // Without custom content, the top-level title and description are shown and
                    // the object is stored as Gson parsed it.
                    AddNotification(context, messageBo.getTitle(), messageBo.getDescription());
                }
                // The delete always runs before the save, so whatever deletePushMessage(0, true)
                // removes cannot include the message saved on the next line. Both run even if
                // AddNotification failed, because that method catches its own exceptions.
                PushInfoDao.getInstance().deletePushMessage(0, true);
                PushInfoDao.getInstance().savePushMessage(messageBo);
            }
        }
    }

    /**
     * 接收通知到达的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContentString) {
        String notifyString = "通知到达 onNotificationArrived  title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
        UtilLog.d(notifyString);
        // 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                // Malformed custom content only prints a stack trace; the callback returns
                // normally.
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        String notifyString = "通知点击 onNotificationClicked title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
        UtilLog.d(notifyString);

        // 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                // As in onNotificationArrived, a JSON error is printed and not rethrown.
                e.printStackTrace();
            }
        }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context      上下文
     * @param errorCode    错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param sucessTags   设置成功的tag
     * @param failTags     设置失败的tag
     * @param requestId    分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
        UtilLog.d(responseString);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context      上下文
     * @param errorCode    错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param sucessTags   成功删除的tag
     * @param failTags     删除失败的tag
     * @param requestId    分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId=" + requestId;
        UtilLog.d(responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示列举tag成功；非0表示失败。
     * @param tags  当前应用设置的所有tag。
     * @param requestId    分配给对云推送的请求的id。
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
        UtilLog.d(responseString);
    }

    /**
     * PushManager.stopWork() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId 分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        UtilLog.d(responseString);

        // Unbinding does not call the app server; success and failure differ only in the extra log
        // line.
        if (errorCode == 0) {
            UtilLog.d("解绑成功");
        }
    }

    private void updateContent(Context context, String content) {
        UtilLog.d("updateContent isExit===============" + ApplicationCacheData.getInstance().isExit());
        if (!ApplicationCacheData.getInstance().isExit()) {
            Intent intent = new Intent();
            intent.setClass(context.getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(context.getApplicationContext(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        }
    }

    /**
     * Shows the text twice: as a system notification and as a long toast. Any exception thrown
     * while building or posting them is printed and swallowed, so the caller goes on to store the
     * message either way.
     */
    public void AddNotification(Context context, String title, String message) {
        try {
            notificatinManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent;
            // The exit flag is read when the notification is built, not when it is tapped. A
            // notification posted while the app was open still targets MainActivity even if the
            // app has exited by the time it is tapped.
            if (ApplicationCacheData.getInstance().isExit()) { // 如果应用退出，则启动启动页。
                intent = new Intent(context, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else { // 如果应用是活跃状态，则立即启动主页
                intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentText(message);
            builder.setContentTitle(title);
            builder.setSmallIcon(R.mipmap.logo);
            builder.setTicker("窝邻提醒:您的小区有新消息");
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());

            // Request code 0 combined with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent
            // with the same request code and builds a new one. The tap therefore uses the intent
            // chosen on this call, and an older notification's tap target is cancelled along with
            // it.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.getNotification();
            // The fixed id 1 means each new push replaces the previous notification instead of
            // stacking a second one.
            notificatinManager.notify(1, notification);
            Toast.makeText(context, "窝邻提醒:" + message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the token together with DeviceInfo's device id and OS name. The request is
     * fire-and-forget: the callback only logs the result, and nothing retries the request or
     * stores the outcome.
     */
    public void registerToken(Context context, String token) {
        ArrayList<BasicNameValuePair> paras = new ArrayList<>();
        paras.add(new BasicNameValuePair("token", token));
        paras.add(new BasicNameValuePair("deviceID", DeviceInfo.deviceID));
        paras.add(new BasicNameValuePair("deviceOs", DeviceInfo.mobileOS));
        // The URL is resolved with ApplicationCacheData's current URL mode. Passing that mode to
        // APIUrls.getInstance also replaces APIUrls' shared static mode for every other caller.
        HttpRequestAPI.getInstance(context.getApplicationContext()).httpPost(ServerLifeAroundData.class,
                51, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getRegisterToken(), paras, null, new ServerCallBack() {
                    @Override
                    public void updateUI(int taskNo, ServerResponse<?> resp) {
                        UtilLog.d("registerToken result=" + resp.getResult());
                    }
                });
    }
}
