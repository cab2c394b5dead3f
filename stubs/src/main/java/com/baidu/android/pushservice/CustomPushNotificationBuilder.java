// Stand-in for the Baidu Push SDK's CustomPushNotificationBuilder: keeps the notification style
// it is given (the stand-in service posts no notifications itself).
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {
    final int layoutId;
    final int iconId;
    final int titleId;
    final int textId;
    int notificationFlags;
    int notificationDefaults;
    int statusbarIcon;
    int layoutDrawable;
    String notificationSound;

    public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
        this.layoutId = layoutId;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }

    public void setNotificationFlags(int flags) {
        notificationFlags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        notificationDefaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        statusbarIcon = icon;
    }

    public void setLayoutDrawable(int drawable) {
        layoutDrawable = drawable;
    }

    public void setNotificationSound(String sound) {
        notificationSound = sound;
    }
}
