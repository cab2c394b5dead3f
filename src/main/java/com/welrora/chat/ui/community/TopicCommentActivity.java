/*
 * Shows a dialog-sized screen for writing a comment on a topic, optionally as a reply to an
 * existing comment and its author. onCreate reads the topic id, comment id, account and an
 * optional hint from the Intent before initHeader builds the views. Pressing ok calls
 * submitPostDataToServer, which posts with task number 22, and updateUI turns a successful
 * response into a result carrying the new reply id and the typed text.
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
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.Utilities;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class TopicCommentActivity extends WelroraBaseActivity implements
View.OnClickListener {

	private EditText inputComment;
	private TextView title;
	private String topicID;
	/**
	 * Holds the commentUserAccount extra, the account of the user being replied to, while
	 * childTopicID holds the commentId extra.
	 */
	private String replyID;
	private String childTopicID;
	/**
	 * Used as the input hint, not as the screen title.
	 */
	private String titleText;
	private void initHeader() {
		title = (TextView) findViewById(R.id.title);
		
		inputComment = (EditText) findViewById(R.id.inputComment);
		inputComment.addTextChangedListener(new EditTextChangeListener());
		
		// When the title extra is missing or empty, a fixed hint is shown instead.
		if (!StringUtil.isEmpty(titleText)) {
			inputComment.setHint(titleText);
		} else {
			inputComment.setHint("输入评论内容");
		}
		title.setText("评论");
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	 @Override
	  protected void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.topic_comment);
	    
		// Same sizing as the report screen: the width in dm minus 20dp, with the height wrapping
		// content.
		getWindow().setLayout(dm.widthPixels - Utilities.dip2px(this, 20), LayoutParams.WRAP_CONTENT);
		this.setFinishOnTouchOutside(true);
		// Failures are only logged, so any field not yet read stays null.
		try {
			topicID = getIntent().getStringExtra("topicId");
			childTopicID = getIntent().getStringExtra("commentId");
			replyID = getIntent().getStringExtra("commentUserAccount");
			titleText = getIntent().getStringExtra("title");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.initHeader();
	 }

	  @Override
	  public void onClick(View v)
	  {
	    switch (v.getId())
	    {
	    case R.id.ok:
	      this.submitPostDataToServer();
	      break;
	    case R.id.cancel:
	      finish();
	      break;
	    }
	  }
	  /**
	   * Unlike the report screen, there is no loading flag; the dialog is shown only after the
	   * content passes the empty check.
	   */
	  private void submitPostDataToServer()
	  {
	    if (StringUtil.isEmpty(this.inputComment.getText().toString()))
	    {
	      SystemDialogUtils.showErr( this, "请输入评论内容");
	      return;
	    }

	    ArrayList<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>( );
	    paramList.add(new BasicNameValuePair("content", this.inputComment
	      .getText().toString()));
	    // topicId is always added; if the extra was missing, the string concatenation turns null
	    // into the text null.
	    paramList.add(new BasicNameValuePair("topicId", this.topicID + ""));

	    // commentId and commentUserAccount are added only when non-empty, so a top-level comment
	    // sends just content and topicId.
	    if (!StringUtil.isEmpty(this.childTopicID)) {
	      paramList.add(new BasicNameValuePair("commentId", this.childTopicID + ""));
	    }
	    if (!StringUtil.isEmpty(this.replyID))
	    {
	      paramList.add(new BasicNameValuePair("commentUserAccount", this.replyID + ""));
	    }
	    
	    showLoadingBackDialogView(this, "拼命提交中...");
	    // 22 is the task number that updateUI matches to recognize this response.
	    HttpRequestAPI.getInstance(getApplicationContext()).httpPost(ServerLifeAroundData.class,
	      22, APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode()).getCommentTopic(), paramList, null, this);
	  }

	  @Override
	  public void updateUI(int taskNO, ServerResponse<?> response)
	  {
	    super.updateUI(taskNO, response);
	    switch (taskNO) {
	    case 22:
	    {
	      stopLoadingDialog();
	      if ("success".equalsIgnoreCase(response.getStatus()))
	      {
	        Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
	        // The cast relies on the request having named ServerLifeAroundData as the response
	        // type.
	        @SuppressWarnings("unchecked")
			ServerResponse<ServerLifeAroundData> result = (ServerResponse<ServerLifeAroundData>)response;
	        Intent data = new Intent();
	        data.putExtra("commentId", result.getData().getReplyId());
	        // The text is read from the input again at response time, so it is whatever the field
	        // holds when the reply arrives.
	        data.putExtra("content", this.inputComment.getText().toString());
	        TopicCommentActivity.this.setResult(RESULT_OK, data);
	        finish();
	      } else {
	        SystemDialogUtils.showErr(this, response.getErrorMessage());
	      }
	    }
	    break;
	    }
	  }

	/**
	 * All callbacks are empty, so attaching this watcher changes nothing while typing.
	 */
	class EditTextChangeListener implements TextWatcher {

		public EditTextChangeListener() {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		public void afterTextChanged(Editable s) {
		}
	}

}
