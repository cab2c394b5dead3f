/*
 * Dialog-styled activity that shows the title and message of an alert passed in the notice extra.
 * Tapping ok either posts an InActive status for a warn alert and closes once the server reports
 * success, or, for any other alert type, stores a flag in the app_config preferences and closes at
 * once. Task number 54 ties the post in updateAlertMessage to its handling in updateUI.
 */
package com.welrora.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraApplication;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.LifeAroundModuleBo;
import com.welrora.chat.persistent.bo.ServerLifeAroundData;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.Utilities;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GlobalNoticeActivity extends WelroraBaseActivity {

	private LifeAroundModuleBo lifeAroundModuleBo;
	private TextView title, message, ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.global_notice);
		// Width is dm.widthPixels less Utilities.dip2px(this, 20); for example, 1080 and 60 give a
		// 1020-pixel window.
		getWindow().setLayout(dm.widthPixels - Utilities.dip2px(this, 20.0F),
				ViewGroup.LayoutParams.MATCH_PARENT);
		setFinishOnTouchOutside(true);
		try {
			// A missing extra leaves lifeAroundModuleBo null, and any failure in the cast is
			// swallowed, so the text views keep their layout text.
			lifeAroundModuleBo = (LifeAroundModuleBo) getIntent()
					.getSerializableExtra("notice");
		} catch (Exception e) {
		}
		initNotice();
	}

	public void updateAlertMessage() {
		// The loading dialog opened here is stopped in updateUI when task 54 answers.
		showLoadingBackDialogView(this, "操作中...");
		ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();

		paras.add(new BasicNameValuePair("id", ""
				+ lifeAroundModuleBo.getId()));
		paras.add(new BasicNameValuePair("status", "InActive"));

		// 执行请求
		HttpRequestAPI.getInstance(getApplicationContext()).httpPost(
				ServerLifeAroundData.class, 54,
				APIUrls.getInstance(ApplicationCacheData.getInstance().getUrlMode())
						.getUpdateAlertMessage(), paras, null, this);

	}

	@Override
	public void updateUI(int taskNo, ServerResponse<?> response) {
		switch (taskNo) {
		case 54:
			stopLoadingDialog();
			// Only a success status closes the screen; otherwise the dialog is dismissed and the
			// notice stays up so ok can be tapped again.
			if (ServerStatusTypes.success.equalsIgnoreCase(response.getStatus())) {
				finish();
			}
			break;

		default:
			break;
		}
	}

	private void initNotice() {
		title = (TextView) findViewById(R.id.title);
		message = (TextView) findViewById(R.id.message);
		ok = (TextView) findViewById(R.id.ok);

		if (lifeAroundModuleBo != null) {
			title.setText(lifeAroundModuleBo.getAlertTitle());
			message.setText(lifeAroundModuleBo.getAlertMessage());
		}

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The alert type picks the path: warn goes to the server, and any other type is
				// only recorded on the device.
				if ("warn"
						.equalsIgnoreCase(lifeAroundModuleBo.getAlertType())) {
					updateAlertMessage();
				} else {
					SharedPreferences sharedPreferences = WelroraApplication
							.getInstance().getSharedPreferences("app_config",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// The key joins isNotice, the alert type, the account and the alert id, e.g.
					// type info, account a1 and id 7 give isNoticeinfoa17, so the flag is separate
					// for each user and alert.
					editor.putBoolean(
							"isNotice"
									+ lifeAroundModuleBo.getAlertType()
									+ ApplicationCacheData.getInstance().getCacheUserInfo()
											.getAccount()
									+ lifeAroundModuleBo.getId(), true);
					// commit writes synchronously, so the flag is stored before the activity
					// finishes.
					editor.commit();
					finish();
				}
			}
		});
	}

}
