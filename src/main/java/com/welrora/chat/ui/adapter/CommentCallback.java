package com.welrora.chat.ui.adapter;

import android.view.View;

/**
 * Comment action on a row, with comment type, id, user name and view.
 */
public interface CommentCallback {
    void onCallBack(int position, int commentType, int commentId, String userName, View
            view);
}
