/*
 * Shows the current user's prize-exchange records. onCreate sets the title, binds the adapter to
 * listData and asks for the list. The answer arrives in updateUI as task 40, and its rows are
 * appended to the same list the adapter reads. updateUI also handles task 39 with a success toast
 * or an error dialog.
 */
package com.welrora.chat.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.ui.adapter.ExchangePrizeListAdapter;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.widget.NestedListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 兑换记录列表
 */
public class ExchangePrizeListActivity extends WelroraBaseActivity implements View.OnClickListener {

    private ExchangePrizeListAdapter listAdapter;
    private NestedListView decorationList;
    /**
     * Owned here and read by the adapter; change it, then call notifyDataSetChanged so the list
     * view redraws.
     */
    private List<LifeAroundModuleBo> listData = new ArrayList<>();

    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exchange_prize_list);
        title = (TextView)findViewById(R.id.title);
        title.setText("兑换记录");
        initList();
        getPrizeList(true);
    }

    /**
     * 初始化 List
     */
    private void initList(){
        decorationList = (NestedListView)findViewById(R.id.decorationList);

        listAdapter  =new ExchangePrizeListAdapter(this,listData,null);
        decorationList.setAdapter(listAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }


    /**
     * 获取 兑换 列表 item
     */

    public void getPrizeList(boolean needLoading) {
        if(needLoading) {
            showLoadingBackDialogView(this, "加载中...");
        }
        ArrayList<BasicNameValuePair> paras = new ArrayList<>();
        // The account comes from the cached user info, so a user must be cached before this screen
        // loads.
        paras.add(new BasicNameValuePair("account", ApplicationCacheData.getInstance().getCacheUserInfo().getAccount()));
        // 40 is the task number updateUI switches on; the class argument tells the library to
        // parse the reply as ServerLifeAroundData.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerLifeAroundData.class, 40,
                APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getExchangePrizeList(),
                paras,
                null,
                this);
    }


    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        super.updateUI(taskNo,response);
        switch (taskNo) {
            case 39:
                // The dialog is closed whatever the status, matching the one opened by
                // getPrizeList(true).
                stopLoadingDialog();
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    Toast.makeText(this,"兑换成功，等待平台处理中",Toast.LENGTH_SHORT).show();
                } else {

                    SystemDialogUtils.showErr(this, response.getErrorMessage());

                }
                break;
            case 40:
                stopLoadingDialog();
                if ("success".equalsIgnoreCase(response.getStatus())) {
                    // Unchecked cast that holds because task 40 was requested with
                    // ServerLifeAroundData.
                    ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>) response;
                    if (userDataServerResponse.getData().getListData() != null
                            && userDataServerResponse.getData().getListData().size() > 0) {
                        decorationList.setVisibility(View.VISIBLE);
                        // Rows are appended without clearing, so a second call to getPrizeList
                        // would list its rows after those already shown.
                        listData.addAll(userDataServerResponse.getData().getListData());
                        listAdapter.notifyDataSetChanged();
                    } else {
                        // A null or empty list hides the view rather than showing an empty list.
                        decorationList.setVisibility(View.GONE);
                    }
                } else {
                    SystemDialogUtils.showErr(this, response.getErrorMessage());
                }
                break;
        }
    }
}
