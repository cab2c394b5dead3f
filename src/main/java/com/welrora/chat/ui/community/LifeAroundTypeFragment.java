/*
 * Loads the list of life-around categories with one request, task 50. It opens
 * LifeAroundListActivity for a tapped category, passing that category's type and name as the
 * "type" and "title" extras. The list is emptied before each request and refilled from the answer,
 * both on creation and on pull-to-refresh. The fragment passes itself as the request callback, so
 * answers arrive in its updateUI.
 */
package com.welrora.chat.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseFragment;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.ui.adapter.LifeAroundTypeAdapter;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LifeAroundTypeFragment extends WelroraBaseFragment {

    private View root;
    private SwipeRefreshLayout refreshLayout;
    private ListView eventList;

    private LifeAroundTypeAdapter lifeAroundTypeAdapter;
    /**
     * The adapter shares this list instance, so clearing or adding here and then notifying updates
     * the rows.
     */
    private List<LifeAroundModuleBo> listData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.community_lifearound_type, null);
        initView(root);
        getLifeAroundTypeList();
        return root;
    }

    private void initView(View root){
        refreshLayout=(SwipeRefreshLayout)root.findViewById(R.id.refreshLayout);
        eventList=(ListView)root.findViewById(R.id.listWrapper);
        lifeAroundTypeAdapter=new LifeAroundTypeAdapter(getActivity(),listData);
        eventList.setAdapter(lifeAroundTypeAdapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                getLifeAroundTypeList();
            }
        });
        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header or footer, so the tapped position indexes listData
                // directly.
                gotoLifeAroundList(listData.get(position).getLifearoundType(),listData.get(position).getLifearoundName());
            }
        });
    }
    private void gotoLifeAroundList(String type,String title) {
        Intent intent = new Intent(getActivity(), LifeAroundListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        getActivity().startActivity(intent);
    }

    /**
     * The list is cleared before sending, so a refresh replaces the rows instead of adding to
     * them.
     */
    public void getLifeAroundTypeList(){
            listData.clear();
            lifeAroundTypeAdapter.notifyDataSetChanged();
        // The category request sends no parameters.
        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        HttpRequestAPI.getInstance(getActivity().getApplicationContext()).httpPost(ServerLifeAroundData.class,
                50,
                APIUrls.getInstance(
                            ApplicationCacheData.getInstance()
                                    .getUrlMode()).getLifeAroundTypeList(),
                paras, null, LifeAroundTypeFragment.this);
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        // The loading dialog is stopped for any task before the task number is checked.
        stopLoadingDialog();
        switch (taskNo){
            case 50:{
                refreshLayout.setRefreshing(false);
                ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) response;
                if("success".equalsIgnoreCase(userDataServerResponse.getStatus())){
                    // A null or empty category list leaves the list empty, and no message is
                    // shown.
                    if(userDataServerResponse.getData().getListData() != null && userDataServerResponse.getData().getListData().size() > 0){
                        listData.addAll(userDataServerResponse.getData().getListData());
                        lifeAroundTypeAdapter.notifyDataSetChanged();
                    }
                }else{
                    SystemDialogUtils.showErr(getActivity(),
                            userDataServerResponse.getErrorMessage());
                }
                break;
            }
        }
    }
}
