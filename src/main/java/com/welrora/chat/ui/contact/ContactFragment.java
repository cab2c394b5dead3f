/*
 * Shows the community's contacts as a paged list, with a header holding a conference-room entry
 * and a "wuye" contact list, a side bar of order-field labels to jump to, and a popup to switch
 * the community period. onCreateView builds the header, list and side bar, then refreshContact
 * resets paging and calls getContacts. getContacts posts task 2, and only the newest request's
 * answer reaches updateUI. updateUI appends the users, advances pageNo and rebuilds the side bar
 * and the period menu. onScroll asks for the next page near the end of the list. pageNo,
 * mIsLoading, needRefresh, requestNo and communityPeriod are shared by all of these steps.
 */
package com.welrora.chat.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseFragment;
import com.welrora.chat.persistent.bo.ServerContactData;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.ui.adapter.ContactMenuAdapter;
import com.welrora.chat.ui.adapter.ContactSlideBarAdapter;
import com.welrora.chat.ui.adapter.ContactsAdapter;
import com.welrora.chat.ui.adapter.WuyeContactsAdapter;
import com.welrora.chat.ui.add.AddMidleActivity;
import com.welrora.chat.ui.add.SearchActivity;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.widget.NestedGridView;
import com.garrobex.xutils3lib.widget.NestedListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class ContactFragment  extends WelroraBaseFragment implements ServerCallBack,AbsListView.OnScrollListener{
    /**
     * Holds every user loaded so far, in server order. The list adapter and the side bar both read
     * it, and list positions are one higher than its indexes because of the header view.
     */
    private List<UserBo> listData = new ArrayList<>();
    /**
     * One map per distinct order field, under the key "label", as shown by the side bar.
     */
    private List<Map<String,String>> slideData = new ArrayList<>();
    /**
     * One map per period, with keys "no" and "selected" ("Y" or "N"). The popup's grid adapter is
     * built on this same list.
     */
    private List<Map<String,String>> communityPeriods = new ArrayList<>();
    private ContactsAdapter contactAdapter;
    private ContactSlideBarAdapter contactSlideBarAdapter;
    private NestedListView searchView;
    private View root;
    private ListView friendList;
    /**
     * pageNo is the next page to request. It starts at 1 and advances only after a successful,
     * non-empty page. pageSize also marks the last page: an answer with fewer than 10 users means
     * no more pages.
     */
    private int pageNo = 1, pageSize = 10;
    /**
     * Counts the contact requests. Only the latest one's answer is taken, so a refresh drops the
     * answer of a page asked for before it.
     */
    private int requestNo = 0;
    private SwipeRefreshLayout refreshLayout;
    /**
     * mIsLoading blocks a second request while one is in flight. needRefresh stays true only while
     * more pages may exist and none has failed.
     */
    protected boolean mIsLoading = false,needRefresh = true;
    private View footerView,menu;
    public PopupWindow menuPopupWindow;
    private View headerView,wuyeView;
    private View conferenceView,showHead;
    /**
     * The period currently shown. It starts from the cached user info, is replaced when a period
     * is picked in the popup, and is sent with every contacts request.
     */
    private String communityPeriod;
    private TextView title,conferenceTitle;
    private View add, search;
    private List<UserBo> listWuye = new ArrayList<>();
    private WuyeContactsAdapter contactWuyeAdapter;
    private ContactMenuAdapter contactMenuAdapter;
    private NestedListView wuyeList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of calls matters: initHeadView inflates headerView, initContactList then reads
        // wuyeView from it and adds it to the list, and refreshContact needs refreshLayout to
        // exist.
        root = inflater.inflate(R.layout.contact, null);
        showHead = root.findViewById(R.id.showHead);
        footerView = inflater.inflate(R.layout.listview_footer_loading,null);
        communityPeriod = ApplicationCacheData.getInstance().getCacheUserInfo().getCommunityPeriod();
        initHeadView(root);
        initContactList(root);
        initSearchView(root);
        refreshContact();
        return root;
    }



    private void initHeadView( View root){
        //初始化菜单
        search = root.findViewById(R.id.search);
        add = root.findViewById(R.id.add);
        if(ApplicationCacheData.getInstance().isCanSearch()){
            search.setVisibility(View.VISIBLE);
        }else {
            search.setVisibility(View.GONE);
        }
        add.setVisibility(View.VISIBLE);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), SearchActivity.class);
                startActivity(mIntent);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), AddMidleActivity.class);
                startActivity(mIntent);
            }
        });
        title = (TextView) root.findViewById(R.id.title);
        // The title joins the community name, the current period and a suffix;
        // updateCommunityPeriods rewrites it the same way after each successful load.
        title.setText((ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getCommunityName()+
                communityPeriod + "期"));

        headerView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.contact_header, null);

        conferenceView = headerView.findViewById(R.id.conferenceView);
        conferenceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty-string concatenation turns the default room's id into the String the
                // chat-room call takes.
                RongIM.getInstance().startChatRoomChat(getActivity(),
                        ApplicationCacheData.getInstance().getCacheUserInfo().getDefaultCommunityRoom().getRoomUUID() + "",true);
            }
        });
        conferenceTitle = (TextView) headerView.findViewById(R.id.conferenceTitle);
        conferenceTitle.setText(ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getCommunityName()+"会议室");
        menu = root.findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow(showHead);
            }
        });
    }



    private void initContactList(View root){
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Reloads from page 1; refreshContact itself turns the spinner off again.
                refreshContact();
            }
        });

        wuyeView = headerView.findViewById(R.id.wuyeView);
        wuyeList = (NestedListView) headerView.findViewById(R.id.wuyeList);
        contactWuyeAdapter = new WuyeContactsAdapter(getActivity(),
                listWuye);
        wuyeList.setAdapter(contactWuyeAdapter);
        wuyeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserBo friend = listWuye.get(position);
                Intent contactIntent = new Intent(getActivity(), ContactDetailActivity.class);
                contactIntent.putExtra("user", friend);
                startActivity(contactIntent);
            }
        });

        friendList = (ListView) root.findViewById(R.id.friendList);
        // Header and footer are added before setAdapter. The header takes position 0, so list
        // position n shows listData index n-1.
        friendList.addHeaderView(headerView);
        friendList.addFooterView(footerView);
        contactAdapter = new ContactsAdapter(getActivity(),
              listData);
        friendList.setAdapter(contactAdapter);
        friendList.setOnScrollListener(this);
        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and opens nothing; position 3, for example, opens
                // listData index 2.
                if(position >  0) {
                    UserBo friend = listData.get(position-1);
                    Intent contactIntent = new Intent(getActivity(), ContactDetailActivity.class);
                    contactIntent.putExtra("user", friend);
                    startActivity(contactIntent);
                }
            }
        });
    }



    private void initSearchView(View root){
        searchView = (NestedListView) root.findViewById(R.id.sideBar);
        contactSlideBarAdapter = new ContactSlideBarAdapter(getActivity(),
                slideData);
        searchView.setAdapter(contactSlideBarAdapter);
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gotoContact(slideData.get(position));
            }
        });

    }

    /**
     * Scans listData for the first user whose order field matches the label, ignoring case. i
     * starts at 1 for the header, so a match at index 2 selects list position 3. With no match, i
     * ends at listData.size()+1. Any exception, such as a null order field, is caught and the list
     * is left where it is.
     */
    private void gotoContact(Map<String,String> map){
        if(map ==null){
            return;
        }
        try {
            String label = map.get("label");
            int i=1;
            for(UserBo user:listData){
                if(user.getOrderField().equalsIgnoreCase(label)){
                    break;
                }
                i++;
            }
            friendList.setSelection(i);


        }catch (Exception e){
        }
    }

    private void refreshContact(){
        // Resetting mIsLoading lets getContacts run even while an older request is still in
        // flight; requestNo makes sure that older answer is then ignored.
        pageNo = 1;
        refreshLayout.setRefreshing(false);
        needRefresh = true;
        mIsLoading = false;
        getContacts();

    }

    public void getContacts() {

        // Page 1 empties the list before the request, so users of a previously shown period do not
        // stay on screen.
        if(pageNo == 1){
            listData.clear();
            contactAdapter.notifyDataSetChanged();
        }
        mIsLoading = true;
        ArrayList<BasicNameValuePair> paras = new ArrayList<>();
        paras.add(new BasicNameValuePair("communityId", ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getId() + ""));
        paras.add(new BasicNameValuePair("communityPeriod", communityPeriod));
        paras.add(new BasicNameValuePair("pageNo", pageNo + ""));
        paras.add(new BasicNameValuePair("pageSize", pageSize + ""));

        // Example: request 3 answered after request 4 was sent finds sent 3 against requestNo 4
        // and is dropped, leaving mIsLoading and pageNo untouched.
        final int sent = ++requestNo;
        // Task number 2 is the case updateUI handles, and the body is parsed into
        // ServerContactData.
        HttpRequestAPI.getInstance(getActivity().getApplicationContext()).httpPost(ServerContactData.class, 2, APIUrls.getInstance(ApplicationCacheData .getInstance().getUrlMode()).getGetContacts(), paras, null, new ServerCallBack() {
            @Override
            public void updateUI(int taskNo, ServerResponse<?> response) {
                if (sent == requestNo) {
                    ContactFragment.this.updateUI(taskNo, response);
                }
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onShowFrg(boolean select) {

    }

    private void updateSlideBar(){
        // The side bar is rebuilt from the whole of listData each time, so after page 2 it holds
        // labels from both pages.
        slideData.clear();
        Map<String,String> map = new LinkedHashMap<>();
        for(UserBo user:listData){
            // The map only removes duplicate order fields. Its values are never read. It keeps the
            // labels in the order they first appear in the list.
            map.put(user.getOrderField(), user.getUser().getName());
        }
        for(String title:map.keySet()){
            Map<String,String> mapTitle = new HashMap<>();
            mapTitle.put("label",title);
            slideData.add(mapTitle);
        }
        contactSlideBarAdapter.notifyDataSetChanged();
    }

    /**
     * The HashMap drops duplicate periods, but its keys come back in hash order, not server order.
     * A lone period is always selected. Otherwise, the period equal to communityPeriod (ignoring
     * case) is selected, or, when communityPeriod is empty, the cached user's period. Example:
     * periods "1" and "2" with communityPeriod "2" give "2" Y and "1" N.
     */
    private void updateCommunityPeriods(List<String> periods){
        communityPeriods.clear();
        this.title.setText((ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getCommunityName()+
                communityPeriod + "期"));
        if(periods != null && periods.size() >0 ){
            Map<String,String> mapPeriods = new HashMap<>();
            for(String period:periods){
                mapPeriods.put(period,"1");
            }
            for(String title : mapPeriods.keySet()){
                Map<String,String > mapTitle = new HashMap<>();
                mapTitle.put("no", title);
                if(mapPeriods.size() == 1){
                    mapTitle.put("selected", "Y");
                }else if(!StringUtil.isEmpty(communityPeriod) && communityPeriod.equalsIgnoreCase(title)){
                    mapTitle.put("selected", "Y");
                }else if(StringUtil.isEmpty(communityPeriod)
                        && title.equalsIgnoreCase(ApplicationCacheData.getInstance().getCacheUserInfo()
                        .getCommunityPeriod())){
                    mapTitle.put("selected", "Y");
                }else{
                    mapTitle.put("selected", "N");
                }
                communityPeriods.add(mapTitle);

            }

        }
        // The menu button shows only when at least one period came back.
        if(communityPeriods.size() > 0){
            menu.setVisibility(View.VISIBLE);
        }else{
            menu.setVisibility(View.GONE);
        }
    }
    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        stopLoadingDialog();
        switch (taskNo) {
            case 2:
                mIsLoading = false;
                // The footer is taken off on every answer; onScroll adds it back just before
                // asking for the next page.
                friendList.removeFooterView(footerView);
                refreshLayout.setRefreshing(false);
                ServerResponse<ServerContactData> userDataServerResponse = (ServerResponse<ServerContactData>) response;

                if ("success".equalsIgnoreCase(userDataServerResponse.getStatus())) {


                    // The wuye list is replaced on each successful page and hidden when that
                    // page's answer has none, so a later page without wuye entries hides the
                    // section.
                    if(userDataServerResponse.getData().getWuye()!=null&&userDataServerResponse.getData().getWuye().size()>0){
                        wuyeView.setVisibility(View.VISIBLE);
                        listWuye.clear();
                        listWuye.addAll(userDataServerResponse.getData().getWuye());
                        contactWuyeAdapter.notifyDataSetChanged();
                    }else{
                        wuyeView.setVisibility(View.GONE);
                    }


                    if(userDataServerResponse.getData().getUsers() != null
                            && userDataServerResponse.getData().getUsers().size() >0) {
                        // Example: a page of 7 users sets needRefresh false and paging stops; a
                        // full page of 10 keeps it true, and pageNo moves on to the next page.
                        if(userDataServerResponse.getData().getUsers().size() < pageSize){
                            needRefresh = false;
                        }
                        listData.addAll(userDataServerResponse.getData().getUsers());

                        contactAdapter.notifyDataSetChanged();
                        pageNo++;
                    }else{
                        needRefresh = false;
                    }
                    // The side bar and period menu are rebuilt even when the page held no users.
                    updateSlideBar();
                    updateCommunityPeriods(userDataServerResponse.getData().getCommunityPeriods());

                }else{
                    // A failure stops paging until a refresh reloads page 1: else the footer's removal lays
                    // the list out again, and onScroll asks for the failing page on and on.
                    needRefresh = false;
                    SystemDialogUtils.showErr(getActivity(),userDataServerResponse.getErrorMessage());
                }
                break;
        }
    }
    /**弹框**/
    private void showPopWindow(View view) {

        // The menu button toggles: a tap while the popup shows closes it, otherwise a new popup is
        // built.
        if (menuPopupWindow != null && menuPopupWindow.isShowing()) {
            menuPopupWindow.dismiss();
        } else {
            View popupWindow_view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.contact_fillter, null);
            NestedGridView menuGridView = (NestedGridView) popupWindow_view.findViewById(R.id.menu);
            TextView contactNoteFilter =   (TextView) popupWindow_view.findViewById(R.id.contactNoteFilter);
            contactNoteFilter.setText("您在"+ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getCommunityName()  + " "+ ApplicationCacheData.getInstance().getCacheUserInfo().getCommunityPeriod()+"期");
            // The grid adapter is built on communityPeriods itself, so changes to its maps show up
            // on notifyDataSetChanged.
            contactMenuAdapter = new ContactMenuAdapter(getActivity(), this.communityPeriods);
            menuGridView.setAdapter(contactMenuAdapter);
            popupWindow_view.findViewById(R.id.bottomPlaceHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(menuPopupWindow != null && menuPopupWindow.isShowing()){
                        menuPopupWindow.dismiss();
                    }
                }
            });
            menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map<String,String> map = communityPeriods.get(position);
                    // Only the tapped entry is set to "Y" here. The reload that follows runs
                    // updateCommunityPeriods, which rebuilds every entry against the new
                    // communityPeriod.
                    map.put("selected","Y");
                    communityPeriod = map.get("no");
                    contactMenuAdapter.notifyDataSetChanged();
                    menuPopupWindow.dismiss();
                    refreshContact();
                }
            });
            int[] location = new int[2];
            showHead.getLocationInWindow(location);
            //创建并显示popWindow
            menuPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            menuPopupWindow.setOutsideTouchable(true);
            // The popup is built focusable and then set non-focusable; update() applies that
            // change.
            menuPopupWindow.setFocusable(false);
            menuPopupWindow.update();
            menuPopupWindow.showAsDropDown(showHead);
        }
    }

    @Override
    public void hidePopWindow() {
        super.hidePopWindow();
        // Closes the period popup as well when the base class hides popups.
        if(menuPopupWindow != null && menuPopupWindow.isShowing()){
            menuPopupWindow.dismiss();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean mLoadMore = false;
        // Pull-to-refresh works only while position 0, the header, is the first visible item, so a
        // downward swipe mid-list scrolls the list instead.
        if(firstVisibleItem == 0){
            refreshLayout.setEnabled(true);
        }else{
            refreshLayout.setEnabled(false);
        }
        // Counts include the header and footer. Example: first 5, visible 6, total 12 gives 11 >=
        // 11, so loading more is due.
        if(firstVisibleItem + visibleItemCount >= totalItemCount -1){
            mLoadMore = true;
        }
        // The list must be scrolled, or nearly all of it must fit on screen. No request may be in
        // flight, and more pages must be expected. pageNo != 1 means page 1 has already loaded, so
        // the first load is not asked for twice.
        if((firstVisibleItem > 0  || visibleItemCount >= totalItemCount - 1)
                && mLoadMore && !mIsLoading && needRefresh
                && pageNo != 1){
            /**加载更多**/
            friendList.addFooterView(footerView);
            // getContacts sets mIsLoading at once, so further scroll events do not send the same
            // page again.
            getContacts();
        }

    }
}
