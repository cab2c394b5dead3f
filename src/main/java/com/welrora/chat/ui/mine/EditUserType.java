package com.welrora.chat.ui.mine;

/**
 * Values for the "type" extra of EditUserInfoActivity, echoed back in its result.
 */
public interface EditUserType {
    int updateSEX = 0x1;
    int updateRoomNo = 0x2;
    int updateName = 0x3;
    int updateBuildSize = 0x4;
    int updateLevel = 0x5;
    int updateCommunityNo = 0x6;
}
