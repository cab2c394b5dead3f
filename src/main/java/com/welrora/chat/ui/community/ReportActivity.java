/*
 * Shows a dialog-sized screen where the user types a reason and reports a topic, broadcast,
 * activity, nearby-life entry or contact. onCreate reads the target and its kind from the
 * launching Intent, then initHeader wires the input and the two buttons. Pressing ok runs
 * reportTopic, which picks the endpoint and id parameter by kind and posts with task number 25.
 * updateUI receives that response and, on success, hands back a result with commitResult set to
 * true and closes the screen.
 */
package com.welrora.chat.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.Utilities;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class ReportActivity extends WelroraBaseActivity implements
View.OnClickListener {

	private EditText inputComment;
	private TextView title;
	/**
	 * Must run after setContentView, because every view it looks up lives in the topic_comment
	 * layout; TopicCommentActivity uses the same layout and sets its own title and hint.
	 */
	private void initHeader() {
		title = (TextView) findViewById(R.id.title);
		
		inputComment = (EditText) findViewById(R.id.inputComment);
		// The listener's callbacks are all empty, so typing triggers no extra behavior here.
		inputComment.addTextChangedListener(new EditTextChangeListener());
		inputComment.setHint("输入举报原因");
		title.setText("举报");
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_comment);
		// Sizes the window to the width held in dm minus 20dp, converted to pixels, with a height
		// that wraps its content.
		getWindow().setLayout(dm.widthPixels - Utilities.dip2px(this, 20), LayoutParams.WRAP_CONTENT);
		// Tapping outside the window closes it without setting a result.
		this.setFinishOnTouchOutside(true);
		// Any exception while reading extras is swallowed, leaving item, type or account null.
		try {
			item = (LifeAroundModuleBo) getIntent().getSerializableExtra("item");
			type = getIntent().getStringExtra("type");
			account = getIntent().getStringExtra("account");
		} catch (Exception e) {
		}
		this.initHeader();
	}

	  @Override
	  public void onClick(View v)
	  {
	    switch (v.getId())
	    {
	    case R.id.ok:
	      this.reportTopic(true);
	      break;
	    case R.id.cancel:
	      finish();
	      break;
	    }
	  }
	  /**
	   * type selects the kind of target and is compared case-insensitively in reportTopic; account
	   * is read only for the Contact kind.
	   */
	  private String type;
	  private String account;
	  private LifeAroundModuleBo item;
	  /**
	   * needLoading only controls the progress dialog; onClick always passes true.
	   */
	  private void reportTopic(boolean needLoading)
	  {
	    // An empty reason stops here, before any dialog or request.
	    if (StringUtil.isEmpty(this.inputComment.getText().toString()))
	    {
	      SystemDialogUtils.showErr( this, "请输入举报原因");
	      return;
	    }
	    if (needLoading) {
	      showLoadingBackDialogView(this, "拼命提交中...");
	    }
	    ArrayList<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
	    paramList.add(new BasicNameValuePair("reason", this.inputComment
	      .getText().toString()));
	    // Default endpoint: a type that matches no branch below, including null, posts only the
	    // reason to the topic report URL.
	    String urlPath = APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getReportTopic();
	    // topic, broadcast and activity all send the item id as topicId but post to different
	    // endpoints; lifeAround sends it as lifeAroundId instead.
	    if (CommunityTopicType.topic.toString().equalsIgnoreCase(type)) {
	      paramList.add(new BasicNameValuePair("topicId", item.getId()
	        + ""));
	      urlPath = APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getReportTopic();
	    } else if (CommunityTopicType.broadcast.toString().equalsIgnoreCase(type)) {
	      paramList.add(new BasicNameValuePair("topicId", item.getId()
	          + ""));
	      urlPath = APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getReportBroadcast();
	    } else if (CommunityTopicType.activity.toString().equalsIgnoreCase(type)) {
	      paramList.add(new BasicNameValuePair("topicId", item.getId()
	          + ""));
	      urlPath = APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getReportActivity();
	    } else if (CommunityTopicType.lifeAround.toString().equalsIgnoreCase(type)) {
	      paramList.add(new BasicNameValuePair("lifeAroundId", item.getId()
	          + ""));
	      urlPath = APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getReportLifeAroundData();
	    }
	    else if ("Contact".equalsIgnoreCase(type)) {
	      paramList.add(new BasicNameValuePair("account", account));
	      urlPath = APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getReportContact();
	    }
	    // 25 is the task number echoed back to updateUI, and the response is parsed as
	    // ServerLifeAroundData.
	    HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerLifeAroundData.class, 
	      25, urlPath, paramList, null, this);
	  }

	  @Override
	  public void updateUI(int taskNo, ServerResponse<?> response)
	  {
	    // The base class sees every response before the task-specific handling below.
	    super.updateUI(taskNo, response);
	    switch (taskNo) {
	    case 25:
	      // The loading dialog is dismissed on both success and failure.
	      stopLoadingDialog();
	      if ("success".equalsIgnoreCase(response.getStatus()))
	      {
	        Toast.makeText(this, "举报成功", Toast.LENGTH_SHORT).show();
	        Intent data = new Intent();
	        // The caller reads commitResult from the returned Intent when this screen finishes
	        // with RESULT_OK.
	        data.putExtra("commitResult", true);
	        ReportActivity.this.setResult(RESULT_OK, data);
	        finish();
	      } else {
	        SystemDialogUtils.showErr(this, response.getErrorMessage());
	      }
	    default:
	      break;
	    }
	  }
	class EditTextChangeListener implements TextWatcher {

		public EditTextChangeListener() {}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	}

}
