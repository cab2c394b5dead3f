/*
 * Shows the prizes that can be bought with points, with the user's score from the cache at the
 * top. onCreate binds the adapter to the shared listData list and sends a prize-list request. The
 * adapter callback turns a tapped row into an exchange request that carries that row's level. Both
 * requests pass this activity as the receiver and a task number, 38 or 39, and updateUI uses that
 * number to tell the two replies apart. The two header views open MineScoreListActivity and
 * ExchangePrizeListActivity.
 */
package com.welrora.chat.ui.mine;

import android.content.Intent;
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
import com.welrora.chat.ui.adapter.AdapterCallBack;
import com.welrora.chat.ui.adapter.PrizeListAdapter;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.widget.NestedListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PrizeListActivity extends WelroraBaseActivity implements View.OnClickListener {

    private NestedListView decorationList;

    /**
     * The adapter gets this same list instance, so updateUI fills it in place and then notifies
     * the adapter. Assigning a new list to this field would leave the adapter showing the old one.
     */
    private List<LifeAroundModuleBo> listData = new ArrayList<>();

    private TextView title;
    private TextView curScore;

    private PrizeListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prize_list);
        title = (TextView)findViewById(R.id.title);
        title.setText("积分兑换");
        curScore = (TextView)findViewById(R.id.curScore);
        // The score comes from the cached user info, not from the prize-list reply, so it shows
        // whatever value was last cached.
        curScore.setText(ApplicationCacheData.getInstance().getCacheUserInfo().getScore());

        initList();
        getPrizeList(true);
    }

    private void initList(){
        decorationList = (NestedListView)findViewById(R.id.decorationList);
        listAdapter = new PrizeListAdapter(PrizeListActivity.this,listData,null);
        decorationList.setAdapter(listAdapter);
        listAdapter.setAdapterCallBack(new AdapterCallBack() {
            @Override
            public void adapterCallBack(int position, int flag, String callBackData) {
                // Only position is used, and it indexes listData, which matches the adapter rows
                // because both hold the same list. Tapping row 2 sends listData.get(2).getLevel().
                exchangePrizeList(true, listData.get(position).getLevel());
            }
        });
        findViewById(R.id.scoreView).setOnClickListener(this);
        findViewById(R.id.exchangeList).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.scoreView:
                startActivity(new Intent(PrizeListActivity.this, MineScoreListActivity.class));
                break;
            case R.id.exchangeList:
                startActivity(new Intent(PrizeListActivity.this, ExchangePrizeListActivity.class));
                break;
        }
    }

    public void getPrizeList(boolean needLoading){
        if (needLoading) {
            // The loading dialog is optional here, but updateUI calls stopLoadingDialog for task
            // 38 either way.
            showLoadingBackDialogView(this, "加载中...");
        }

        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        // Sends an empty parameter list. The reply is parsed as ServerLifeAroundData and returned
        // to updateUI under task number 38.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerLifeAroundData.class
                ,38
                , APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getPrizeList()
                , paras
                , null
                , this);
    }

    public void exchangePrizeList(boolean needLoading, String level){
        if (needLoading) {
            showLoadingBackDialogView(this, "兑换申请中...");
        }

        ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
        // The prize's level string is the only parameter that identifies what is being exchanged.
        paras.add(new BasicNameValuePair("level", level));
        // Task number 39 routes this reply to the exchange branch of updateUI.
        HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerLifeAroundData.class
                ,39
                , APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getExchangePrize()
                , paras
                , null
                , this);
    }

    @Override
    public void updateUI(int taskNo, ServerResponse<?> response) {
        super.updateUI(taskNo, response);
        switch (taskNo){
            case 38:
                stopLoadingDialog();
                // Status is compared to "success" ignoring case, so "SUCCESS" also passes. Any
                // other status shows the server's error message.
                if ("success".equalsIgnoreCase(response.getStatus())){
                    ServerResponse<ServerLifeAroundData> userDataServerResponse = (ServerResponse<ServerLifeAroundData>)response;
                    // A null or empty list hides the list view. Otherwise the new rows are
                    // appended after whatever listData already holds, then the view is shown and
                    // the adapter refreshed.
                    if (userDataServerResponse.getData().getListData() != null && userDataServerResponse.getData().getListData().size() > 0) {
                        decorationList.setVisibility(View.VISIBLE);
                        listData.addAll(userDataServerResponse.getData().getListData());
                        listAdapter.notifyDataSetChanged();
                    } else {
                        decorationList.setVisibility(View.GONE);
                    }
                }else{
                    SystemDialogUtils.showErr(this, response.getErrorMessage());
                }
                break;
            case 39:
                stopLoadingDialog();
                if ("success".equalsIgnoreCase(response.getStatus())){
                    // On success only a toast is shown. Neither the list nor the score on screen
                    // is reloaded.
                    Toast.makeText(PrizeListActivity.this, "兑换成功，等待平台处理中", Toast.LENGTH_SHORT).show();
                }else{
                    SystemDialogUtils.showErr(this, response.getErrorMessage());
                }
                break;
        }
    }
}
