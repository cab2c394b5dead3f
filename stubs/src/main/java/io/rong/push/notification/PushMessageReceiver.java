// Stand-in for RongCloud push 2.x io.rong.push.notification.PushMessageReceiver: the receiver base
// class that turns the Rong push service's broadcasts into callbacks.
//
// How a sender (the push service, or a test) builds the broadcast:
//   Intent intent = new Intent("io.rong.push.intent.MESSAGE_ARRIVED");  // or MI_MESSAGE_ARRIVED,
//                                             // MESSAGE_CLICKED, MI_MESSAGE_CLICKED
//   intent.setPackage(context.getPackageName());  // or setClass(context, TheReceiver.class)
//   then the message's fields as string extras:
//   intent.putExtra("senderId", …); intent.putExtra("pushContent", …); intent.putExtra("targetId", …);
//   intent.putExtra("targetUserName", …); intent.putExtra("conversationType", "private"); // lower-case
//   context.sendBroadcast(intent);
//
// *_ARRIVED calls onNotificationMessageArrived, *_CLICKED calls onNotificationMessageClicked.
// Returning true means the app handled it. An unhandled arrival is dropped (the stand-in draws no
// notification of its own); an unhandled click opens the conversation when the message names a
// target and a type (recording it as RongIM does), else the app's launch intent.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
	public static final String ACTION_MI_MESSAGE_ARRIVED = "io.rong.push.intent.MI_MESSAGE_ARRIVED";
	public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
	public static final String ACTION_MI_MESSAGE_CLICKED = "io.rong.push.intent.MI_MESSAGE_CLICKED";

	public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

	public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE_ARRIVED.equals(action) || ACTION_MI_MESSAGE_ARRIVED.equals(action)) {
			onNotificationMessageArrived(context, readMessage(intent));
		} else if (ACTION_MESSAGE_CLICKED.equals(action) || ACTION_MI_MESSAGE_CLICKED.equals(action)) {
			PushNotificationMessage message = readMessage(intent);
			if (!onNotificationMessageClicked(context, message))
				openDefault(context, message);
		}
	}

	private static PushNotificationMessage readMessage(Intent intent) {
		String type = intent.getStringExtra("conversationType");
		return new PushNotificationMessage(intent.getStringExtra("senderId"),
				intent.getStringExtra("pushContent"), intent.getStringExtra("targetId"),
				intent.getStringExtra("targetUserName"),
				type == null ? null : Conversation.ConversationType.valueOf(type.toUpperCase(Locale.US)));
	}

	private static void openDefault(Context context, PushNotificationMessage message) {
		if (message.getTargetId() != null && message.getConversationType() != null) {
			RongIM.openConversation(context, message.getConversationType(), message.getTargetId(),
					message.getTargetUserName());
			return;
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}
}
