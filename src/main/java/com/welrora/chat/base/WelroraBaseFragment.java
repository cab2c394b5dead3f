package com.welrora.chat.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.garrobex.xutils3lib.api.net.ServerCallBack;
import com.garrobex.xutils3lib.api.net.ServerResponse;

/**
 * Base of the app's fragments: the loading dialog, the server callback and the hooks the host
 * screens call.
 */
public class WelroraBaseFragment extends Fragment implements ServerCallBack {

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
	 * MainActivity shows and hides its tabs; this tells the fragment which happened.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		onShowFrg(!hidden);
	}

	/**
	 * Called with true when the fragment is shown again, false when it is hidden.
	 */
	protected void onShowFrg(boolean select) {
	}

	/**
	 * Reloads the fragment's data from the first page.
	 */
	public void refreshData() {
	}

	/**
	 * Closes the fragment's popup, if it has one.
	 */
	public void hidePopWindow() {
	}
}
