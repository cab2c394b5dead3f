package com.welrora.chat.base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;
import com.garrobex.xutils3lib.base.BaseActivity;
import com.welrora.chat.utils.IntentRequstCode;
import com.welrora.chat.utils.RequestPermissionUtil;

import java.io.File;

/**
 * Base of the app's screens: the loading dialog, the server callback, the camera-or-gallery
 * chooser and the location permission.
 */
public class WelroraBaseActivity extends BaseActivity implements ServerCallBack {

	/**
	 * The photo file: where the camera writes (set by showPopMenuDialog), or the picked image's
	 * path once a subclass has resolved it.
	 */
	protected String imageCaptureTempFilePath;

	private ProgressDialog loadingDialog;

	/**
	 * Shows a loading dialog with the message; Back closes it.
	 */
	public void showLoadingBackDialogView(Context context, String message) {
		stopLoadingDialog();
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(message);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	public void stopLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	@Override
	public void updateUI(int taskNo, ServerResponse<?> response) {
		stopLoadingDialog();
	}

	/**
	 * Asks whether to take a photo or pick one. The camera writes into a new
	 * imageCaptureTempFilePath and answers request 10004; the gallery answers request 10003 with
	 * the picked image's Uri.
	 */
	protected void showPopMenuDialog() {
		new AlertDialog.Builder(this)
				.setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
							if (dir == null) {
								dir = new File(getCacheDir(), Environment.DIRECTORY_PICTURES);
							}
							dir.mkdirs();
							File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
							imageCaptureTempFilePath = file.getAbsolutePath();
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							startActivityForResult(intent, IntentRequstCode.REQUEST_CODE_TAKE_PIC);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, IntentRequstCode.REQUEST_CODE_SELECT_GALLERY);
						}
					}
				}).show();
	}

	/**
	 * True when location may be used. Otherwise asks for it and returns false; once it is
	 * granted, the view is clicked again so the caller goes on.
	 */
	protected boolean requestGPSPermission(final TextView view) {
		if (RequestPermissionUtil.checkPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			return true;
		}
		RequestPermissionUtil.requestPermission(this, new RequestPermissionUtil.IRequestCallBack() {
			@Override
			public void onPermissionGranted() {
				view.performClick();
			}
		}, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		RequestPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
