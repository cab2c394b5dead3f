/*
 * Turns IM push messages into system notifications. Each arriving message triggers a server lookup
 * of the sender's account, and on a success reply a notification is posted. Its title combines the
 * sender's name, community name and room number, and its text is the push content. The click
 * callback starts the splash screen when the app is marked exited, and the posted notifications
 * open the splash or main screen by the same flag.
 */
package com.welrora.chat.ui.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.welrora.chat.R;
import com.welrora.chat.base.APIUrls;
import com.welrora.chat.base.ApplicationCacheData;
import com.welrora.chat.base.WelroraApplication;
import com.welrora.chat.persistent.bo.ServerUserData;
import com.welrora.chat.persistent.bo.UserBo;
import com.welrora.chat.ui.MainActivity;
import com.welrora.chat.ui.SplashActivity;
import com.garrobex.xutils3lib.api.net.HttpRequestAPI;
import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.tools.UtilLog;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 融云推送消息接收器，收到推送消息时查询发送者信息并显示通知.
 */
public class RongPushMessageReceiver extends PushMessageReceiver {
	
	/**
	 * Fetched again from the context on each notification posted.
	 */
	private NotificationManager notificatinManager;
	@Override
	public boolean onNotificationMessageArrived(Context context,
			PushNotificationMessage pushNotificationMessage) {
		// The full message is logged as JSON through Gson before the lookup starts.
		UtilLog.d("onNotificationMessageArrived pushNotificationMessage="+new Gson().toJson(pushNotificationMessage));
		getUserById(context,pushNotificationMessage);
		// True is returned at once; the notification only appears later from the lookup callback,
		// and none appears if the lookup does not succeed.
		return true;
	}

	@Override
	public boolean onNotificationMessageClicked(Context context,
			PushNotificationMessage message) {
		// NEW_TASK is needed because the activity is started from a receiver context, not an
		// activity.
		boolean showSelf=false;
		if(ApplicationCacheData.getInstance().isExit()){
			 Intent intent = new Intent(context, SplashActivity.class);
			 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			 context.startActivity(intent);
			 showSelf=true;
		}
		return showSelf;
	}
	/**
	 * Static, so the counter is shared by every instance of the receiver; starting at 1, the first
	 * notification gets id 1 and the next id 2, so none replaces an earlier one.
	 */
	private static int id = 1;
	public void AddNotification(Context context,String title,String content){

	    try{
	         notificatinManager =
	                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // The splash screen when the app is marked exited, else the main screen.
	        Intent intent=null;
	        if(ApplicationCacheData.getInstance().isExit()){
	          intent = new Intent(context, SplashActivity.class);
			  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	        }else{
	          intent = new Intent(context, MainActivity.class);
			  intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
		                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        }
	        Notification.Builder builder=new Notification.Builder(context);
	        builder.setContentText(content);
	        builder.setContentTitle(title);
	        builder.setSmallIcon(R.mipmap.logo);
	        builder.setTicker("\u60a8\u6709\u65b0\u6d88\u606f");
	        builder.setAutoCancel(true);
	        builder.setWhen(System.currentTimeMillis());
	        // The request code is the notification's id, so FLAG_CANCEL_CURRENT leaves the pending
	        // intents of earlier notifications working.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, id,
	                intent, PendingIntent.FLAG_CANCEL_CURRENT);
	        builder.setContentIntent(pendingIntent);
	        Notification notification = builder.getNotification();
	        notificatinManager.notify(id, notification);
            id++;
	    }catch(Exception e){
	    	e.printStackTrace();
	    }

    }
	
	public void getUserById(final Context context,final PushNotificationMessage pushNotificationMessage){
		ArrayList<BasicNameValuePair> paras=new ArrayList<BasicNameValuePair>();
		paras.add(new BasicNameValuePair("account", pushNotificationMessage.getSenderId()));
		HttpRequestAPI.getInstance(WelroraApplication.getInstance().getApplicationContext()).httpPost(ServerUserData.class,
				3,
				APIUrls.getInstance(ApplicationCacheData.getInstance()
						.getUrlMode()).getGetUserInfo(), paras, null,new ServerCallBack() {

					@Override
					public void updateUI(int taskNo,
										 ServerResponse<?> response) {
						ServerResponse<ServerUserData> userDataServerResponse=(ServerResponse<ServerUserData>) response;
						if("success".equalsIgnoreCase(userDataServerResponse.getStatus())){
							UserBo userBo=userDataServerResponse.getData().getUser();
							// For example, name A, community B and room 101 give the title A(B
							// 101).
							String title=userBo.getName()+"("+userBo.getCommunity().getCommunityName()+" "+userBo.getRoomNo()+")";
							AddNotification(context, title, pushNotificationMessage.getPushContent());
						}
					}

				});

	}
}
