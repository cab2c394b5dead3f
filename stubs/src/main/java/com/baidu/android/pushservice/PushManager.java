// Stand-in for the Baidu Push SDK's PushManager (a push service). startWork binds at once: it
// broadcasts the bind answer (action RECEIVE, method "method_bind", see PushMessageReceiver) to
// the app's own package, with ids made from the api key and the device. It posts no
// notifications, so it keeps no notification builder.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        UUID ids = UUID.nameUUIDFromBytes((apiKey + "/" + device).getBytes(Charset.forName("UTF-8")));
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("method", "method_bind");
        intent.putExtra("error_code", 0);
        intent.putExtra("app_id", String.valueOf(String.valueOf(apiKey).hashCode() & 0x7fffffff));
        intent.putExtra("user_id", String.valueOf(ids.getLeastSignificantBits() & Long.MAX_VALUE));
        intent.putExtra("channel_id", String.valueOf(ids.getMostSignificantBits() & Long.MAX_VALUE));
        intent.putExtra("request_id", String.valueOf(System.currentTimeMillis()));
        context.sendBroadcast(intent);
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
    }
}
