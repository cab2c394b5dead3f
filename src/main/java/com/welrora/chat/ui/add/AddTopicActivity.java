/*
 * Composes and posts either a community topic or a broadcast, chosen by the "type" intent extra.
 * The picture grid is backed by imagesData, whose last entry is an "addMore" placeholder. Gallery
 * or camera results are compressed by ImageCompressWorker, whose callback hands the new path to a
 * Handler that inserts it at the front of the list. Tapping the right header view posts the form
 * fields and image files under task number 9 for topics or 12 for broadcasts. updateUI matches
 * those numbers to finish with RESULT_OK on success or show the server's error.
 */
package com.welrora.chat.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraBaseActivity;
import com.welrora.chat.persistent.bo.ServerContactData;
import com.welrora.chat.persistent.enums.CommunityTopicType;
import com.welrora.chat.ui.adapter.UploadPictureAdapter;
import com.welrora.chat.utils.FileUtil;
import com.welrora.chat.utils.IntentRequstCode;
import com.welrora.chat.utils.SystemDialogUtils;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.ImageCompressWorker;
import com.garrobex.xutils3lib.tools.StringUtil;
import com.garrobex.xutils3lib.tools.UtilLog;
import com.garrobex.xutils3lib.widget.NestedGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class AddTopicActivity extends WelroraBaseActivity implements
		ImageCompressWorker.OnImageCompressFinished, View.OnClickListener {
	/**
	 * Message.what value shared by onImageCompressed and the handler to mark a finished
	 * compression.
	 */
	private static final int IMAGE_COMRESSED = 1;

	/**
	 * Each map has a "type" key, and picked pictures also carry a "url" holding the compressed
	 * file path. The "addMore" entry is added first and pictures are inserted before it, so it
	 * stays last.
	 */
	private List<Map<String, String>> imagesData = new ArrayList<Map<String, String>>();
	private NestedGridView images;
	private UploadPictureAdapter imagesAdapter;
	/**
	 * Compared case-insensitively with CommunityTopicType.topic to choose the visible fields, the
	 * sent values, the endpoint and the task number. It is null when the extra is absent, which
	 * selects the broadcast path.
	 */
	private String type;
	private String titleText;
	private TextView title;
	private EditText inputTitle;
	private EditText inputContent;
	private EditText inputTag;
	private View left;
	private View right;
	private View inputTagView;
	private TextView rightTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_topic);
		try {
			titleText = getIntent().getStringExtra("title");
			type = getIntent().getStringExtra("type");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		initHeader();
	}

	private void initHeader() {
		left = findViewById(R.id.left);
		right = findViewById(R.id.right);
		inputTagView=findViewById(R.id.inputTagView);
		rightTextView = (TextView) findViewById(R.id.rightTextView);
		title = (TextView) findViewById(R.id.title);
		inputTitle = (EditText) findViewById(R.id.inputTitle);
		inputContent = (EditText) findViewById(R.id.inputContent);
		inputTag = (EditText) findViewById(R.id.inputTag);
		// Topic posts show the tag field and hide the title; every other type, null included,
		// shows the title instead. The tag wrapper view is hidden in both branches.
		if (CommunityTopicType.topic.toString().equalsIgnoreCase(type)) {
			inputTitle.setVisibility(View.GONE);
			inputTag.setVisibility(View.VISIBLE);
			inputTagView.setVisibility(View.GONE);
		} else {
			inputTag.setVisibility(View.GONE);
			inputTitle.setVisibility(View.VISIBLE);
			inputTagView.setVisibility(View.GONE);
		}
		title.setText(titleText);
		images = (NestedGridView) findViewById(R.id.selectImages);
		Map<String, String> addMore = new HashMap<String, String>();
		addMore.put("type", "addMore");
		imagesData.add(addMore);
		imagesAdapter = new UploadPictureAdapter(this, imagesData);
		images.setAdapter(imagesAdapter);
		imagesAdapter.setMenuCallback(new ImageMenuCallback() {
			@Override
			public void onSelectMenu(int type, int postion) {
				switch (type) {
				case selectAdd: {
					// the "addMore" entry counts too, so 7 entries means 6 pictures
					if(imagesData.size()>=7){
						SystemDialogUtils.showWarn(AddTopicActivity.this,"最多选择6张图片");
						return;
					}
					showPopMenuDialog();

					break;
				}
				// Removes the entry at the position the adapter reports and refreshes the grid; as
				// the last case it needs no break.
				case deletePic: {
					imagesData.remove(postion);
					imagesAdapter.notifyDataSetChanged();
				}
				}
			}
		});
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left: {
				finish();
				break;
			}
			case R.id.right: {
				submitPostDataToServer();
				break;
			}
		}
	}
	private void submitPostDataToServer() {
		// Only non-topic posts require a title; topic posts send the content text as both title
		// and content.
		if(!CommunityTopicType.topic.toString().equalsIgnoreCase(type) && StringUtil.isEmpty(inputTitle.getText().toString())){
			SystemDialogUtils.showErr(this,"输入标题");
			return;
		}
		ArrayList<BasicNameValuePair> param = new ArrayList<>();
		if(CommunityTopicType.topic.toString().equalsIgnoreCase(type)){
			param.add(new BasicNameValuePair("title",inputContent.getText().toString()));
			param.add(new BasicNameValuePair("content",inputContent.getText().toString()));
			param.add(new BasicNameValuePair("tag",inputTag.getText().toString()));
		}else{
			param.add(new BasicNameValuePair("title",inputTitle.getText().toString()));
			param.add(new BasicNameValuePair("content",inputContent.getText().toString()));
			param.add(new BasicNameValuePair("tag","topic"));
		}
		param.add(new BasicNameValuePair("type",type));

		List<Map<String, File>> postFileDate = new ArrayList<Map<String, File>>();
		// Skips the "addMore" placeholder and wraps each picture path in a one-entry map under the
		// key "image", in grid order, newest first.
		for (int i = 0; i < imagesData.size(); i++) {
			Map<String, String> map = imagesData.get(i);
			if (!"addMore".equals(map.get("type").toString())) {
				Map<String, File> fileMap = new HashMap<String, File>();
				String url = map.get("url");
				File file = new File(url);
				fileMap.put("image", file);
				postFileDate.add(fileMap);
			}
		}
		// The selectAdd check already caps the grid at six pictures, so this is a second guard
		// before uploading.
		if (postFileDate.size() > 6) {
			SystemDialogUtils.showErr(this, "最多选择6张图片");
			return;
		} else {
			// The loading dialog stays up until updateUI receives the matching task number.
			showLoadingBackDialogView(this, "提交中...");
			if(CommunityTopicType.topic.toString().equalsIgnoreCase(type)){
				// Task number 9 tags the topic request so updateUI can route its response; 12
				// below does the same for broadcasts, and "this" receives both callbacks.
				HttpRequestAPI
						.getInstance(getApplicationContext())
						.httpPost(
								ServerContactData.class,
								9,APIUrls.getInstance(
										ApplicationCacheData.getInstance().getUrlMode())
										.getAddTopic(), param, postFileDate,
								this);
			}else{
				HttpRequestAPI
						.getInstance(getApplicationContext())
						.httpPost(
								ServerContactData.class,
								12,APIUrls.getInstance(
										ApplicationCacheData.getInstance().getUrlMode())
										.getAddBroadcast(), param, postFileDate,
								this);
			}

		}
	}
	
	@Override
	public void updateUI(int taskNo, ServerResponse<?> response) {
		super.updateUI(taskNo,response);
		// Both cases close the loading dialog first. On success they return an empty RESULT_OK
		// intent and finish, and case 12 also flags broadcasts for refresh in
		// ApplicationCacheData.
		switch (taskNo) {
			case 9:{
				stopLoadingDialog();
				if("success".equalsIgnoreCase(response.getStatus())){
					Toast.makeText(this,"添加成功",Toast.LENGTH_SHORT).show();
					Intent data=new Intent();
					setResult(Activity.RESULT_OK,data);
					finish();
				}else{
					SystemDialogUtils.showErr(this,response.getErrorMessage());
				}
				break;
			}
			case 12:{
				stopLoadingDialog();
				if("success".equalsIgnoreCase(response.getStatus())){
					Toast.makeText(this,"添加成功",Toast.LENGTH_SHORT).show();
					Intent data=new Intent();
					setResult(Activity.RESULT_OK,data);
					finish();
					ApplicationCacheData.getInstance().setNeedRefreshBroadcast(true);
				}else{
					SystemDialogUtils.showErr(this,response.getErrorMessage());
				}
				break;
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// picture picked from the gallery
			case IntentRequstCode.REQUEST_CODE_SELECT_GALLERY:
				// Resolves the picked Uri to a file path and keeps its suffix for the compressed
				// copy. The request code is passed to the worker and comes back as userObject. Any
				// exception is only logged, so the pick is dropped.
				try {
					if (data != null && data.getData() != null) {
						imageCaptureTempFilePath = FileUtil.getPathFromUri(this,
								data.getData());
						String imageSuffix = FileUtil
								.getImageSuffix(imageCaptureTempFilePath);
						ImageCompressWorker compressWorker = new ImageCompressWorker(
								this, this, requestCode);
						compressWorker.put(imageCaptureTempFilePath, new File(
								FileUtil.getLocalImageFileName(this,
										imageSuffix)).getAbsolutePath());
						compressWorker.start();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			// picture taken with the camera
			case IntentRequstCode.REQUEST_CODE_TAKE_PIC:
				try {
					// The camera photo is read from imageCaptureTempFilePath. A missing or empty
					// file has length 0, meaning no photo was taken, so nothing is compressed.
					File mFile = new File(imageCaptureTempFilePath);
					if (mFile != null && mFile.length() > 0) {
						ImageCompressWorker compressWorker = new ImageCompressWorker(
								this, this, requestCode);
						compressWorker.put(imageCaptureTempFilePath, new File(
								FileUtil.getLocalImageFileName(this, null))
								.getAbsolutePath());
						compressWorker.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
		}
	}


	@Override
	public void onImageCompressed(int userObject, Object srcPath,
								  String dstPath, Bitmap bitmap) {
		// Empty destination paths are ignored. The path goes through the handler instead of
		// changing imagesData here, so the list and adapter change only on the handler's thread.
		if (!StringUtil.isEmpty(dstPath)) {
			UtilLog.d("onImageCompressed dstPath=" + dstPath);
			Message message = Message.obtain();
			message.what = IMAGE_COMRESSED;
			message.obj = dstPath;
			handler.sendMessage(message);
		}
	}

	/**
	 * Built without a Looper argument, so it handles messages on the thread that constructs the
	 * activity, the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case IMAGE_COMRESSED: {
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", "selectFromSystem");
					map.put("url", msg.obj.toString());
					// Inserting at index 0 keeps "addMore" last; for example, after two picks the
					// list is [second, first, addMore].
					imagesData.add(0, map);
					imagesAdapter.notifyDataSetChanged();
					break;
				}
			}
		}

	};

}
