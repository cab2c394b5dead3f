// Stand-in for the Baidu Push SDK's PushMessageReceiver: turns the broadcasts that the push
// service sends to the app's package into the callbacks an app receiver overrides.
//
// A sender (the stand-in PushManager, or a test) uses:
//  - action com.baidu.android.pushservice.action.MESSAGE (a pass-through message), String extras
//    "message_string" and "custom_content" -> onMessage(context, message_string, custom_content)
//  - action com.baidu.android.pushservice.action.notification.CLICK, String extras "title",
//    "description", "custom_content" -> onNotificationClicked(context, title, description, custom_content)
//  - action com.baidu.android.pushservice.action.RECEIVE with String extra "method":
//    "method_bind"   + int "error_code", Strings "app_id", "user_id", "channel_id", "request_id" -> onBind
//    "method_unbind" + int "error_code", String "request_id" -> onUnbind
//    "method_set_tags" / "method_del_tags" + int "error_code", String ArrayLists "success_tags",
//                      "fail_tags", String "request_id" -> onSetTags / onDelTags
//    "method_list_tags" + int "error_code", String ArrayList "tags", String "request_id" -> onListTags
//    "method_notification_arrived" + Strings "title", "description", "custom_content" -> onNotificationArrived
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
                                String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags,
                                   List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags,
                                   List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationArrived(Context context, String title, String description,
                                               String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
                                               String customContentString);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("message_string"), intent.getStringExtra("custom_content"));
        } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("custom_content"));
        } else if (ACTION_RECEIVE.equals(action)) {
            String method = intent.getStringExtra("method");
            int errorCode = intent.getIntExtra("error_code", 0);
            String requestId = intent.getStringExtra("request_id");
            if ("method_bind".equals(method)) {
                onBind(context, errorCode, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                        intent.getStringExtra("channel_id"), requestId);
            } else if ("method_unbind".equals(method)) {
                onUnbind(context, errorCode, requestId);
            } else if ("method_set_tags".equals(method)) {
                onSetTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
                        intent.getStringArrayListExtra("fail_tags"), requestId);
            } else if ("method_del_tags".equals(method)) {
                onDelTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
                        intent.getStringArrayListExtra("fail_tags"), requestId);
            } else if ("method_list_tags".equals(method)) {
                onListTags(context, errorCode, intent.getStringArrayListExtra("tags"), requestId);
            } else if ("method_notification_arrived".equals(method)) {
                onNotificationArrived(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                        intent.getStringExtra("custom_content"));
            }
        }
    }
}
