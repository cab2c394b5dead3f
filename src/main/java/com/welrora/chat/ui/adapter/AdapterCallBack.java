/*
 * Callback that adapters invoke on a row action, with the position, an action code below and a
 * string parameter.
 */
package com.welrora.chat.ui.adapter;

public interface AdapterCallBack {

    static final int gotoDetail = 10000;
    static final int gotoContactDetail = 10001;
    static final int gotoMap = 10002;
    static final int exchangePrize = 10003;
    static final int delete = 10004;

    void adapterCallBack(int position, int button, String paramsStr);
}
