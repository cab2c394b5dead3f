/*
 * Builds a full-screen, transparent popup around an inflated layout holding a TouchImageView; the
 * constructors do all window setup, so setHeadIcon can be called any time afterwards to load an
 * image into it by URL.
 */
package com.welrora.chat.view.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welrora.chat.R;
import com.welrora.chat.view.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HeadIconPopupWindow extends PopupWindow {
	protected final String TAG = getClass().getSimpleName();
	protected final Context mContext;
	private View vPop;
	private TouchImageView mTouchImageView;

	/**
	 * 冒泡窗口
	 */
	public HeadIconPopupWindow(Context context) {
		this(context, null);
	}

	public HeadIconPopupWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeadIconPopupWindow(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	/**
	 * Every shorter constructor chains here with null attrs and zero styles, so initView runs once
	 * per window.
	 */
	public HeadIconPopupWindow(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		mContext = context;
		initView();
	}

	private void initView() {
		vPop = LayoutInflater.from(mContext).inflate(
				R.layout.view_popwindow_headicon, null);
		mTouchImageView = (TouchImageView) vPop
				.findViewById(R.id.imv_head_icon);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		setContentView(vPop);
		// The background's alpha is zero, so only the inflated layout is visible.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimScle);
	}

	/**
	 * Universal Image Loader loads asynchronously into the view and needs its singleton configured
	 * before this call.
	 */
	public void setHeadIcon(String headIconUrl) {
		ImageLoader.getInstance().displayImage(headIconUrl, mTouchImageView);
	}
}
