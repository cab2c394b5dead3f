/*
 * Sets up a chat screen whose action bar is replaced by a custom title view with a back button
 * that finishes the activity. The title comes from the "title" query parameter of the launching
 * intent's data URI, with a fixed default. A fixed label replaces it whenever the URI path is
 * /conversation/chatroom.
 */
package com.welrora.chat.ui.message;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.welrora.chat.R;
import com.garrobex.xutils3lib.tools.StringUtil;

public class ConversationActivity extends FragmentActivity{

	private TextView title;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		initTitleBar();
	}
	
	 private void initTitleBar() {
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.headTitleColor));
			getActionBar().setCustomView(R.layout.activity_base_title);
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			title = (TextView) getActionBar().getCustomView().findViewById(R.id.title);
			getActionBar().getCustomView().findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The default stays only when the intent has no data or the lookup throws; data
			// without a title parameter yields null instead.
			String titleName="\u90bb\u4eb2";
			try{
				if (getIntent().getData() != null)
					titleName=getIntent().getData().getQueryParameter("title");
			}catch(Exception e){
				e.printStackTrace();
			}
			String type=null;
			if (getIntent().getData() != null)
				type=getIntent().getData().getEncodedPath();
			if(!StringUtil.isEmpty(type) && "/conversation/chatroom".equalsIgnoreCase(type)){
				title.setText("\u4f1a\u8bae\u5ba4");
			}else{
				title.setText(titleName);
			}
	}

}
