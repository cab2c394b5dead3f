/*
 * Reports a grid menu action, selectAdd or deletePic, with the item position.
 */
package com.welrora.chat.ui.add;

public interface ImageMenuCallback {
    int selectAdd = 100;
    int deletePic = 101;
    public void onSelectMenu(int type, int postion);
}
