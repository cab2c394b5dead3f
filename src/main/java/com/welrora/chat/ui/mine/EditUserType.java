/*
 * Integer codes naming the field EditUserInfoActivity edits, passed as its "type" extra.
 */
package com.welrora.chat.ui.mine;

public interface EditUserType {
    int updateSEX = 1;
    int updateRoomNo = 2;
    int updateName = 3;
    int updateBuildSize = 4;
    int updateLevel = 5;
    int updateCommunityNo = 6;
}
