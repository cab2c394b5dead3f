package com.welrora.chat.ui.adapter;

import android.view.View;

/**
 * Comment action on a row, with action type, comment index, reply index, user name and view.
 */
public interface CommentCallback {
    void onCallBack(int type, int commentIndex, int replyIndex, String userName, View
            view);
}
