/*
 * Builds the server endpoint addresses the app calls. Each getter asks DomainConfig for the domain
 * of the current mode, appends a fixed path, stores the result in a matching field and returns it.
 * There is one lazily created instance, and mode is a static field that every getInstance call
 * overwrites. A getter therefore uses the mode from the most recent getInstance or setMode call,
 * not the one in effect when the instance was made or when the caller obtained its reference.
 * Nothing is computed up front: the domain is looked up again on every getter call.
 */
package com.welrora.chat.base;

import com.welrora.chat.utils.DomainConfig;

/**
 * The string fields are written only by their own getters and read back immediately, so a field
 * holds null until its getter first runs. Nothing else in the class reads them.
 */
public class APIUrls {
    /**
     * Created on the first getInstance call and then returned by every later call, whatever mode
     * is passed.
     */
    private static APIUrls apiUrls;
    /**
     * Each endpoint field below is assigned by its getter just before being returned. Callers see
     * the value only through that getter because the fields are private.
     */
    private String login;
    private String getUserInfo;
    private String getContacts;
    private String logout;
    private String register;
    private String nearByCommunity;
    private String getLifeAroundList;
    private String addTopic;
    private String getTopic;
    private String getBroadcast;
    private String addBroadcast;
    private String updateUserIcon;
    private String updateUserInfo;
    private String addActivity;
    private String getActivityList;
    private String getSplashConfig;
    private String resetPWD;
    private String getToken;
    private String getCountInfo;
    private String getTopicDetail;
    private String listCommentTopic;
    private String exchangePrize;
    private String commentTopic;
    private String favTopic;
    private String deleteTopic;
    private String reportTopic;
    private String getActivityDetail;
    private String activityJoinedUserList;
    private String activitySign;
    private String favContacts;
    private String favContact;
    private String joinActivity;
    private String reportActivity;
    private String reportContact;
    private String exitActivity;
    private String deleteActivity;
    private String deleteBroadcast;
    private String reportBroadcast;
    private String addLifeAround;
    private String activityUpdate;
    private String lifeAroundUserList;
    private String recordHomeDecorations;
    private String decorationLogs;
    private String removeDecorationLog;
    private String versionCheck;
    private String scoreHistoryList;
    private String prizeList;
    private String exchangePrizeList;
    private String focusTopicList;
    private String focusLifeAround;
    private String favLifeAround;
    private String reportLifeAroundData;
    private String deleteLifeAroundData;
    private String userAgreement;
    private String userResponse;
    private String lifeAroundTypeList;
    private String registerToken;
    private String userAlertMessages;
    private String updateAlertMessage;
    /**
     * Static, so it belongs to the class rather than the instance. It is written by setMode
     * directly and by every getInstance call, and read by every getter.
     */
    private static int mode;

    /**
     * Private, so getInstance is the only way to obtain the shared object.
     */
    private APIUrls() {}

    /**
     * Affects all later getter calls on the shared instance, including calls through references
     * obtained earlier with a different mode.
     */
    public static void setMode(int mode){
        APIUrls.mode = mode;
    }

    /**
     * Example: getInstance(1) and a later getInstance(2) return the same object. After the second
     * call, getLogin on the reference from the first call builds its address from
     * DomainConfig.getInstance(2).
     */
    public static APIUrls getInstance(int mode) {
        if (apiUrls == null) {
            apiUrls = new APIUrls();
        }
        // Runs on every call, not only when the instance is first created, so the argument always
        // replaces the stored mode.
        setMode(mode);
        return apiUrls;
    }

    /**
     * Pattern used by every getter that follows: the domain for the current mode plus a relative
     * path that begins with a slash. No separator is added, so a domain with no trailing slash
     * yields exactly one slash between the two.
     */
    public String getLogin() {
        login = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/loginAction.do";
        return login;
    }

    public String getGetContacts() {
        getContacts = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/contact/getContactsByCommunity.do";
        return getContacts;
    }

    public String getGetUserInfo() {
        getUserInfo = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/getUserInfo.do";
        return getUserInfo;
    }

    public String getLogout() {
        logout = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/logout.do";
        return logout;
    }

    public String getRegister() {
        register = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/register.do";
        return register;
    }

    public String getNearByCommunity() {
        nearByCommunity = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/getNearbyCommunity.do";
        return nearByCommunity;
    }

    public String getGetLifeAroundList() {
        getLifeAroundList = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/lifearound/getLifeAroundListByBaidu.do";
        return getLifeAroundList;
    }

    public String getAddTopic() {
        addTopic = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/topic/addTopic.do";
        return addTopic;
    }

    /**
     * Named getTopic rather than getGetTopic, unlike the other getters backing get-prefixed
     * fields; it returns the topic list endpoint.
     */
    public String getTopic() {
        getTopic = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/topic/getTopicList.do";
        return getTopic;
    }

    public String getGetBroadcast() {
        getBroadcast = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/topic/getBroadcastList.do";
        return getBroadcast;
    }

    public String getAddBroadcast() {
        addBroadcast = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/topic/addBroadcast.do";
        return addBroadcast;
    }

    public String getUpdateUserIcon() {
        updateUserIcon = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/updateUserIcon.do";
        return updateUserIcon;
    }

    public String getUpdateUserInfo() {
        updateUserInfo = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/updateUserInfo.do";
        return updateUserInfo;
    }

    public String getAddActivity() {
        addActivity = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/activity/addActivity.do";
        return addActivity;
    }

    public String getGetActivityList() {
        getActivityList = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/activity/getActivityList.do";
        return getActivityList;
    }

    /**
     * This and the next two getters build paths under an external api segment instead of the
     * mobile segment that most other getters use.
     */
    public String getGetSplashConfig() {
        getSplashConfig = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/external/api/getSplashConfig.do";
        return getSplashConfig;
    }

    public String getResetPWD() {
        resetPWD = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/external/api/resetPWD.do";
        return resetPWD;
    }

    public String getGetToken() {
        getToken = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/external/api/getSmsToken.do";
        return getToken;
    }

    public String getGetCountInfo() {
        getCountInfo = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/userAccountInfo.do";
        return getCountInfo;
    }

    public String getListCommentTopic() {
        listCommentTopic = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/topic/listCommentTopic.do";
        return listCommentTopic;
    }

    public String getExchangePrize() {
        exchangePrize = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/score/exchangePize.do";
        return exchangePrize;
    }

    public String getCommentTopic() {
        commentTopic = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/topic/commentTopic.do";
        return commentTopic;
    }

    public String getFavTopic() {
        favTopic = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/topic/favTopic.do";
        return favTopic;
    }

    public String getDeleteTopic() {
        deleteTopic = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/topic/deleteTopic.do";
        return deleteTopic;
    }

    public String getReportTopic() {
        reportTopic = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/topic/reportTopic.do";
        return reportTopic;
    }

    public String getGetTopicDetail() {
        getTopicDetail = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/topic/getTopicDetail.do";
        return getTopicDetail;
    }

    /**
     * The method shares its name with the field it assigns and returns the activity detail
     * endpoint.
     */
    public String getActivityDetail() {
        getActivityDetail = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/activity/activityDetail.do";
        return getActivityDetail;
    }

    public String getJoinActivity() {
        joinActivity = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/activity/joinActivity.do";
        return joinActivity;
    }

    public String getExitActivity() {
        exitActivity = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/activity/exitActivity.do";
        return exitActivity;
    }

    public String getReportActivity() {
        reportActivity = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/activity/reportActivity.do";
        return reportActivity;
    }

    public String getDeleteActivity() {
        deleteActivity = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/activity/deleteActivity.do";
        return deleteActivity;
    }

    public String getDeleteBroadcast() {
        deleteBroadcast = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/topic/deleteBroadcast.do";
        return deleteBroadcast;
    }

    public String getReportBroadcast() {
        reportBroadcast = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/topic/reportBroadcast.do";
        return reportBroadcast;
    }

    public String getAddLifeAround() {
        addLifeAround = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/lifearound/addLifeAroundData.do";
        return addLifeAround;
    }

    /**
     * Returns the endpoint that lists users who joined an activity, grouped with the other
     * activity paths.
     */
    public String getActivityJoinedUserList() {
        activityJoinedUserList = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/activity/getJoinedUserList.do";
        return activityJoinedUserList;
    }

    /**
     * Despite the name, the path points at the add-activity-process action; there is no separate
     * update action in this class.
     */
    public String getActivityUpdate() {
        activityUpdate = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/activity/addActivityProcess.do";
        return activityUpdate;
    }

    /**
     * Both this getter and getGetLifeAroundList use the lifearound group but return different list
     * actions, so the two are not interchangeable.
     */
    public String getLifeAroundUserList() {
        lifeAroundUserList = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/lifearound/getLifeAroundList.do";
        return lifeAroundUserList;
    }

    public String getDecorationLogs() {
        decorationLogs = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/getHomeDecorationLogs.do";
        return decorationLogs;
    }

    public String getRecordHomeDecorations() {
        recordHomeDecorations = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/recordHomeDecoration.do";
        return recordHomeDecorations;
    }

    /**
     * Returns the version check endpoint under the user group; like every getter, it follows
     * whatever mode was set last.
     */
    public String getVersionCheck() {
        versionCheck = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/checkVersion.do";
        return versionCheck;
    }

    /**
     * This getter and the next two build paths under the user score sub-group, one level deeper
     * than the plain user paths.
     */
    public String getScoreHistoryList() {
        scoreHistoryList = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/score/getUserScoreHistory.do";
        return scoreHistoryList;
    }

    public String getPrizeList() {
        prizeList = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/score/getPrizeList.do";
        return prizeList;
    }

    public String getExchangePrizeList() {
        exchangePrizeList = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/score/getExchangePizeHistoryList.do";
        return exchangePrizeList;
    }

    /**
     * The focus getters return the favourite-list endpoints for topics and for life-around items.
     * getFavLifeAround, below, returns the action endpoint for a single item instead.
     */
    public String getFocusTopicList() {
        focusTopicList = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/topic/getFavTopicList.do";
        return focusTopicList;
    }

    public String getFocusLifeAround() {
        focusLifeAround = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/lifearound/getFavLifeAroundList.do";
        return focusLifeAround;
    }

    public String getFavLifeAround() {
        favLifeAround = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/lifearound/favLifeAround.do";
        return favLifeAround;
    }

    public String getReportLifeAroundData() {
        reportLifeAroundData = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/lifearound/reportLifeAroundData.do";
        return reportLifeAroundData;
    }

    public String getDeleteLifeAroundData() {
        deleteLifeAroundData = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/lifearound/deleteLifeAroundData.do";
        return deleteLifeAroundData;
    }

    /**
     * The plural getter returns the favourite contacts list endpoint; getFavContact, singular,
     * returns the single-contact action endpoint.
     */
    public String getFavContacts() {
        favContacts = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/contact/getFavContacts.do";
        return favContacts;
    }

    public String getFavContact() {
        favContact = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/contact/favContact.do";
        return favContact;
    }

    public String getRemoveDecorationLog() {
        removeDecorationLog = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/removeDecorationLog.do";
        return removeDecorationLog;
    }

    public String getReportContact() {
        reportContact = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/contact/reportContact.do";
        return reportContact;
    }

    /**
     * Unlike every other getter, this path puts mobile before HomeChat and ends in an html page
     * rather than a .do action, so it returns the address of a static page.
     */
    public String getUserAgreement() {
        userAgreement = DomainConfig.getInstance(mode).getDomain() + "/mobile/HomeChat/agreement/userAgreement.html";
        return userAgreement;
    }

    /**
     * This and the two alert message getters build paths under the support group instead of user,
     * topic or activity.
     */
    public String getUserResponse() {
        userResponse = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/support/userResponse.do";
        return userResponse;
    }

    public String getLifeAroundTypeList() {
        lifeAroundTypeList = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/lifearound/getLifeAroundTypeList.do";
        return lifeAroundTypeList;
    }

    /**
     * Called by the push receiver's registerToken, which posts the push channel id to this address
     * right after a successful bind.
     */
    public String getRegisterToken() {
        registerToken = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/user/registerToken.do";
        return registerToken;
    }

    public String getActivitySign() {
        activitySign = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/activity/activitySign.do";
        return activitySign;
    }

    public String getUserAlertMessages() {
        userAlertMessages = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/support/getUserAlertMessages.do";
        return userAlertMessages;
    }

    /**
     * As with the other getters, the field is rebuilt on each call, so the last returned value
     * reflects the mode and domain at the time of that call.
     */
    public String getUpdateAlertMessage() {
        updateAlertMessage = DomainConfig.getInstance(mode).getDomain() + "/HomeChat/mobile/support/updateAlertMessage.do";
        return updateAlertMessage;
    }
}
