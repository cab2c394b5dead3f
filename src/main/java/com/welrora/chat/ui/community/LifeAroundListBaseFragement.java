/*
 * Shows a paged, pull-to-refresh list of life-around entries. Its arguments choose the data type
 * and the display mode. The "user" mode loads from the user list endpoint as task 7; every other
 * mode loads from the focus endpoint or the typed list endpoint as task 8. The fields pageNo,
 * needRefresh and mIsLoading drive paging: page 1 clears the list, each non-empty success moves
 * pageNo on, and onScroll asks for the next page when the end comes into view. requestNo makes
 * sure only the newest request's answer reaches updateUI. A pull, or a successful return from
 * AddLifeAroundActivity, starts again from page 1.
 */
package com.welrora.chat.ui.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseFragment;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.ui.adapter.LifeAroundCommonListAdapter;
import com.welrora.chat.ui.add.AddLifeAroundActivity;
import com.welrora.chat.utils.IntentRequstCode;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LifeAroundListBaseFragement extends WelroraBaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    protected View root;

    protected String type; // 数据拉取类型，决定具体那种LifeAround类型
    private String displayType; // 展示类型，例如：用户发布，外圈爬取，关注

    protected SwipeRefreshLayout refreshLayout;
    protected ListView eventList;
    protected View footerView;
    protected View emptyDefaultView;
    /**
     * The adapter is built on this same list instance, so each clear or addAll followed by
     * notifyDataSetChanged updates the rows.
     */
    protected List<LifeAroundModuleBo> listData = new ArrayList<>();

    /**
     * The next page to ask for. Page 1 means start over, and it only grows after a non-empty
     * successful answer.
     */
    protected int pageNo = 1;
    protected int pageSize = 10;

    /**
     * True from sending a list request until its answer arrives, so onScroll does not send a
     * second one meanwhile.
     */
    protected boolean mIsLoading = false;
    /**
     * Whether another page may exist. It turns false after a short page, an empty page or a
     * failure, and is set true again by a reload from page 1.
     */
    protected boolean needRefresh = true;
    /**
     * Counts the list requests. Only the latest one's answer is taken, so a refresh drops the
     * answer of a page asked for before it.
     */
    private int requestNo = 0;

    private LifeAroundCommonListAdapter lifeAroundCommonListAdapter;

    protected String title;

    /**
     * Without a title argument, onCreateView reads title as "", so the empty view shows the
     * generic text.
     */
    public static LifeAroundListBaseFragement newInstance(String displayType,String dataType) {

        LifeAroundListBaseFragement f = new LifeAroundListBaseFragement();

        // Supply data type as an argument.
        Bundle args = new Bundle();
        args.putString("type", dataType);
        args.putString("displayType", displayType);
        f.setArguments(args);

        return f;
    }

    public static LifeAroundListBaseFragement newInstance(String displayType,String dataType,String title) {

        LifeAroundListBaseFragement f = new LifeAroundListBaseFragement();

        // Supply data type as an argument.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("type", dataType);
        args.putString("displayType", displayType);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing keys fall back to type "all", displayType "user" and an empty title.
        if (getArguments() != null) {
            type = getArguments().getString("type", "all");
            displayType = getArguments().getString("displayType", "user");
            title=getArguments().getString("title","");
        }
        root = inflater.inflate(R.layout.lifearound_common_list, null);

        emptyDefaultView=root.findViewById(R.id.emptyDefaultView);

        TextView nullTitle=(TextView)root.findViewById(R.id.nullTitle);
        Button addTopicBtn=(Button)root.findViewById(R.id.addTopicBtn);
        // Focus mode has nothing to recommend, so the add button is hidden there.
        if("focus".equalsIgnoreCase(displayType)){
            nullTitle.setText("还没有关注配套");
            addTopicBtn.setVisibility(View.GONE);
        }else {
            addTopicBtn.setText("推荐" +title );
            addTopicBtn.setVisibility(View.VISIBLE);
            if(!StringUtil.isEmpty(title)){
                nullTitle.setText("还没有人添加"+title+"信息");
            }else{
                nullTitle.setText("还没有人添加该配套信息");
            }
        }
        root.findViewById(R.id.addTopicBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), AddLifeAroundActivity.class);
                mIntent.putExtra("title", "完善配套");
                mIntent.putExtra("type", title);
                // Request code addLifeAroundData is matched in onActivityResult to reload the list after
                // adding.
                startActivityForResult(mIntent,IntentRequstCode.addLifeAroundData);
            }
        });

        // One footer view is reused. onScroll adds it while a page loads, and updateUI removes it
        // when the answer comes.
        footerView = inflater.inflate(R.layout.listview_footer_loading, null);

        // This must run before the first load, because the loaders notify
        // lifeAroundCommonListAdapter, which is created here.
        initLifeList(root);

        // The first load, with pageNo still 1.
        getLifeListData();

        return root;
    }

    /**
     * "user" mode uses the user list endpoint; every other mode goes through getLifeListByBaidu.
     */
    private void getLifeListData() {
        if("user".equalsIgnoreCase(displayType)){
            getLifeUserList();
        }else{
            getLifeListByBaidu();
        }
    }

    private void initLifeList(View root) {
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refreshLayout);

        eventList = (ListView) root.findViewById(R.id.lifeAroundList);
        // The footer is added before setAdapter, which older platform versions require. It is also
        // visible during the first load until updateUI removes it.
        eventList.addFooterView(footerView);
        eventList.setOnScrollListener(this);

        lifeAroundCommonListAdapter = new LifeAroundCommonListAdapter(getActivity(), listData,null);
        eventList.setAdapter(lifeAroundCommonListAdapter);

        // A pull resets paging so the loader clears the list and fetches page 1 again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                pageNo = 1;
                needRefresh = true;
                getLifeListData();
            }
        });

        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the loading footer row has no data behind it
                if(position >= listData.size()){
                    return;
                }
                // A detail link starting with "http" opens outside the app. Otherwise only the
                // user and focus modes open LifeAroundByUserActivity, and other modes ignore the
                // tap.
                if(!StringUtil.isEmpty(listData.get(position).getDetailInfo())&&listData.get(position).getDetailInfo().startsWith("http")){
                    gotoWebDetail(listData.get(position).getDetailInfo(),listData.get(position).getName());
                }else if("user".equalsIgnoreCase(displayType)||"focus".equalsIgnoreCase(displayType)){
                    LifeAroundModuleBo lifeAroundModuleBo=(  LifeAroundModuleBo)lifeAroundCommonListAdapter.getItem(position);
                    Intent intent = new Intent(getActivity(),LifeAroundByUserActivity.class);
                    intent.putExtra("bean", lifeAroundModuleBo);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The URL goes to whatever app handles ACTION_VIEW for it.
     */
    private void gotoWebDetail(String url,String title) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    /** The callback of a new list request, which passes its answer on only while no later request was sent. */
    private ServerCallBack latestRequest() {
        // Example: a page request takes sent 1, then a pull takes sent 2. When answer 1 arrives,
        // requestNo is 2, so it is dropped, and answer 2 resets the loading state and footer.
        final int sent = ++requestNo;
        return new ServerCallBack() {
            @Override
            public void updateUI(int taskNo, ServerResponse<?> response) {
                if (sent == requestNo) {
                    LifeAroundListBaseFragement.this.updateUI(taskNo, response);
                }
            }
        };
    }

    private void getLifeListByBaidu(){
        mIsLoading = true;
        // A first page clears the rows at once and re-allows paging, so old rows do not stay above
        // the new page.
        if (pageNo == 1) {
            needRefresh = true;
            listData.clear();
            lifeAroundCommonListAdapter.notifyDataSetChanged();
        }
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        paras.add(new BasicNameValuePair("pageNo", "" + pageNo));
        paras.add(new BasicNameValuePair("pageSize", "" + pageSize));
        // The community id is read from the cached user info on each request.
        paras.add(new BasicNameValuePair("communityId", "" + ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getId()));
        // Focus mode sends no lifeAroundType. Both branches answer as task 8.
        if(displayType.equalsIgnoreCase("focus")){
            HttpRequestAPI.getInstance(getActivity().getApplicationContext()).httpPost(ServerLifeAroundData.class,
                    8,
                    APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getFocusLifeAround(),
                    paras, null, latestRequest());
        }else{
            paras.add(new BasicNameValuePair("lifeAroundType", type));
            HttpRequestAPI.getInstance(getActivity().getApplicationContext()).httpPost(ServerLifeAroundData.class,
                    8,
                    APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getGetLifeAroundList(),
                    paras, null, latestRequest());
        }

    }

    private void getLifeUserList() {
        mIsLoading = true;
        if (pageNo == 1) {
            needRefresh = true;
            listData.clear();
            lifeAroundCommonListAdapter.notifyDataSetChanged();
        }
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        paras.add(new BasicNameValuePair("pageNo", "" + pageNo));
        paras.add(new BasicNameValuePair("pageSize", "" + pageSize));
        paras.add(new BasicNameValuePair("lifeAroundType", type));
        paras.add(new BasicNameValuePair("communityId", "" + ApplicationCacheData.getInstance().getCacheUserInfo().getCommunity().getId()));
        // Answers as task 7, handled in updateUI.
        HttpRequestAPI.getInstance(getActivity().getApplicationContext()).httpPost(ServerLifeAroundData.class,
                7,
                APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getLifeAroundUserList(),
                paras, null, latestRequest());
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        super.updateUI(taskNo, response);
        switch (taskNo){
            // The loading flag, spinners and footer are reset before the status is checked, so a
            // failed request still allows a reload.
            case 7:{
                mIsLoading = false;
                refreshLayout.setRefreshing(false);
                stopLoadingDialog();
                eventList.removeFooterView(footerView);
                if("success".equalsIgnoreCase(response.getStatus())){
                    ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) response;
                    // Example with pageSize 10: ten rows move pageNo from 1 to 2 and keep
                    // needRefresh true. Seven rows also move pageNo on, but they set needRefresh
                    // false, so no further page is asked for.
                    if(userDataServerResponse.getData().getLifeAroundList() != null && userDataServerResponse.getData().getLifeAroundList().size() > 0){
                        if(userDataServerResponse.getData().getLifeAroundList().size() < pageSize){
                            needRefresh = false;
                        }
                        listData.addAll(userDataServerResponse.getData().getLifeAroundList());
                        lifeAroundCommonListAdapter.notifyDataSetChanged();
                        pageNo++;

                        // Once any rows have arrived, the empty view is hidden.
                        emptyDefaultView.setVisibility(View.GONE);

                    }else{
                        needRefresh = false;
                        // Only an empty first page shows the empty view; an empty later page keeps
                        // the rows already shown.
                        if(pageNo==1){
                            emptyDefaultView.setVisibility(View.VISIBLE);
                        }

                    }
                }else{
                    // A failure stops paging until a pull reloads page 1: else the footer's removal
                    // lays the list out again, and onScroll asks for the failing page on and on.
                    needRefresh = false;
                    SystemDialogUtils.showErr(getActivity(),
                            response.getErrorMessage());
                }
            }
                break;
            // Handled like task 7, except that the empty view is not touched.
            case 8:{
                mIsLoading = false;
                stopLoadingDialog();
                refreshLayout.setRefreshing(false);
                eventList.removeFooterView(footerView);
                if("success".equalsIgnoreCase(response.getStatus())){
                    ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) response;
                    if(userDataServerResponse.getData().getLifeAroundList() != null && userDataServerResponse.getData().getLifeAroundList().size() > 0){
                        if(userDataServerResponse.getData().getLifeAroundList().size() < pageSize ){
                            needRefresh = false;
                        }
                        listData.addAll(userDataServerResponse.getData().getLifeAroundList());
                        lifeAroundCommonListAdapter.notifyDataSetChanged();
                        pageNo++;
                    }else{
                        // No rows means no further pages.
                        needRefresh = false;
                    }
                }else{
                    // A failure stops paging until a pull reloads page 1: else the footer's removal
                    // lays the list out again, and onScroll asks for the failing page on and on.
                    needRefresh = false;
                    SystemDialogUtils.showErr(getActivity(),
                            response.getErrorMessage());
                }
            }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean mLoadMore = false;
        // Pull-to-refresh is allowed only when the list is at its top, so the pull gesture does
        // not take over upward scrolling.
        if(firstVisibleItem == 0){
            refreshLayout.setEnabled(true);
        }else{
            refreshLayout.setEnabled(false);
        }
        // Example: 10 rows, first visible 4, 6 visible gives 10 >= 9, so the end is near.
        if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)) {
            mLoadMore = true;
        }
        // pageNo != 1 means the first page has been answered, because page 1 is only ever asked
        // for by creation, a pull or a return from adding. firstVisibleItem > 0, or all rows
        // fitting on screen, confirms that the list is really at its end.
        if ((firstVisibleItem > 0 || visibleItemCount >= totalItemCount-1)
                && mLoadMore && !mIsLoading && needRefresh && pageNo != 1) {
            eventList.addFooterView(footerView);
            getLifeListData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position is checked against the adapter's count before the item is read.
        if (position > -1 && position < lifeAroundCommonListAdapter.getCount()) {
            LifeAroundModuleBo lifeAroundModuleBo = (LifeAroundModuleBo)lifeAroundCommonListAdapter.getItem(position);
            Intent intent = new Intent(getActivity(),ActivityDetailActivity.class);

            // The entry's id is sent as "activityId" to ActivityDetailActivity.
            intent.putExtra("activityId", lifeAroundModuleBo.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add request code is handled; other codes do nothing.
        switch (requestCode){
            case IntentRequstCode.addLifeAroundData:
                // After a successful add, the list reloads from page 1.
                if(resultCode==Activity.RESULT_OK){
                    pageNo = 1;
                    needRefresh = true;
                    getLifeListData();
                }
        }
    }
}
