package com.welrora.chat.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welrora.chat.R;
import com.welrora.chat.ui.widgets.dialog.DialogUtil;

/**
 * The app's message and confirm dialogs. A button with a null listener only closes the dialog.
 */
public class SystemDialogUtils {

	/**
	 * 确认框：确定 runs ok, 取消 runs cancel.
	 */
	public static void dialog(Context context, String msg, DialogInterface.OnClickListener ok,
							  DialogInterface.OnClickListener cancel) {
		dialog(context, msg, "确定", ok, "取消", cancel);
	}

	/**
	 * 单按钮提示框. It can only be left through its button, so the caller's next step always runs.
	 */
	public static void dialog(Context context, String msg, String okText, DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton(okText, ok)
				.setCancelable(false)
				.show();
	}

	public static void dialog(Context context, String msg, String okText, DialogInterface.OnClickListener ok,
							  String cancelText, DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton(okText, ok)
				.setNegativeButton(cancelText, cancel)
				.show();
	}

	/**
	 * 自定义样式的确认框 (CustomDialog with the app's colours): 确定 runs ok, 取消 closes it.
	 */
	public static void showDialogWithDefine(Context context, String title, String msg,
											DialogInterface.OnClickListener ok) {
		DialogUtil.getDefineTextColorDialog(context, title, msg, "确定", ok, "取消", null,
				context.getResources().getColor(R.color.headTitleColor),
				context.getResources().getColor(R.color.headTitleColor),
				context.getResources().getColor(R.color.lowGreyTextColor)).show();
	}

	public static void showErr(Context context, String msg) {
		new AlertDialog.Builder(context)
				.setTitle("错误")
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.show();
	}

	public static void showWarn(Context context, String msg) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("确定", null)
				.show();
	}
}
