/*
 * A three-segment tab header. It inflates a layout holding three clickable segments, each with a
 * title and a count text, and adds that layout as a full-size child. A click on a segment, or a
 * call to setChecked, first runs setSelected to restyle all three segments and then reports the
 * index (0, 1 or 2) to the onChangeListener, if one is set. setSelected on its own restyles
 * without notifying anyone, so callers can sync the highlight silently. init runs from the
 * constructor, so every view field is set once construction finishes.
 */
package com.welrora.chat.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrora.chat.R;

public class ActivitySubViewTitle extends LinearLayout {
	private View firstButton;
	private View secondButton;
	private View thirdButton;
	private TextView firstButtonText;
	private TextView secondButtonText;
	private TextView thirdButtonText;
	private TextView firstButtonCount;
	private TextView secondButtonCount;
	private TextView thirdButtonCount;
	/**
	 * Receives the segment index after each click or setChecked call; while null, changes are
	 * restyled but not reported.
	 */
	private onChangeListener mChangeListener;
	private DisplayMetrics dm;
	/**
	 * This two-argument form is the one layout inflation calls, so the widget can be declared in
	 * XML; init must run here because every other method dereferences the views it looks up.
	 */
	public ActivitySubViewTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	
	private void init(Context mContext){
		// The layout is inflated without a parent, so its root's own layout params are dropped;
		// the explicit MATCH_PARENT params added at the end make it fill this widget.
		View view = LayoutInflater.from(mContext).inflate(R.layout.activity_sub_view_layout, null);
		firstButton = view.findViewById(R.id.subTitleFirstButton);
		secondButton = view.findViewById(R.id.subTitleSecondButton);
		thirdButton = view.findViewById(R.id.thirdTitleSecondButton);
		firstButtonText = (TextView) view.findViewById(R.id.subTitleFirst);
		secondButtonText = (TextView) view.findViewById(R.id.subTitleSecond);
		thirdButtonText = (TextView) view.findViewById(R.id.thirdTitleSecond);
		firstButtonCount = (TextView) view.findViewById(R.id.subTitleFirstCount);
		secondButtonCount = (TextView) view.findViewById(R.id.subTitleSecondCount);
		thirdButtonCount = (TextView) view.findViewById(R.id.thirdTitleSecondCount);
		// Each click handler restyles before notifying, so the highlight has already moved by the
		// time the listener runs.
		firstButton.setOnClickListener(new OnClickListener() {
			@Override  
			public void onClick(View v) {
				setSelected(0);
				if(mChangeListener != null){
					mChangeListener.onChangeChecked(0);
				}
			}

		});
		secondButton.setOnClickListener(new OnClickListener() {
			@Override  
			public void onClick(View v) {
				setSelected(1);
				if(mChangeListener != null){
					mChangeListener.onChangeChecked(1);
				}
			}

		});
		thirdButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(2);
				if(mChangeListener != null){
                    mChangeListener.onChangeChecked(2);
                }
			}
		});
		LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view,layoutParams);
	}
	/**
	 * Unlike setSelected, this also notifies the listener. The index is passed on even when it is
	 * outside 0 to 2; in that case the styling stays as it was, but the listener still fires.
	 */
	public void setChecked(int positon){
		setSelected(positon);
		if(mChangeListener != null){
			mChangeListener.onChangeChecked(positon);
		}
	}
	/**
	 * Overloads View.setSelected(boolean) and leaves the view's own selected state untouched. The
	 * chosen segment gets the highlighted background and white fake-bold text and count, while the
	 * other two get the normal background, lowGreyTextColor and regular weight. Position 0 uses a
	 * left-edge drawable and positions 1 and 2 use right-edge drawables. Any other value matches
	 * no branch and changes nothing.
	 */
	public void setSelected(int position){
		if(position == 0){
			firstButton.setBackgroundResource(R.drawable.activity_public_left);
			secondButton.setBackgroundResource(R.drawable.activity_public_nomal_right);
			thirdButton.setBackgroundResource(R.drawable.activity_public_nomal_right);
			
			firstButtonText.setTextColor(getResources().getColor(R.color.white));
			firstButtonCount.setTextColor(getResources().getColor(R.color.white));
			firstButtonText.getPaint().setFakeBoldText(true);
			firstButtonCount.getPaint().setFakeBoldText(true);
			secondButtonText.setTextColor(getResources().getColor(R.color.lowGreyTextColor));
			secondButtonCount.setTextColor(getResources().getColor(R.color.lowGreyTextColor));
			secondButtonText.getPaint().setFakeBoldText(false);
	    	secondButtonCount.getPaint().setFakeBoldText(false);
	    	thirdButtonText.setTextColor(getResources().getColor(R.color.lowGreyTextColor));
			thirdButtonCount.setTextColor(getResources().getColor(R.color.lowGreyTextColor));
			thirdButtonText.getPaint().setFakeBoldText(false);
	    	thirdButtonCount.getPaint().setFakeBoldText(false);
		}else if(position == 1){
			firstButton.setBackgroundResource(R.drawable.activity_public_nomal_left);
			secondButton.setBackgroundResource(R.drawable.activity_public_right);
			thirdButton.setBackgroundResource(R.drawable.activity_public_nomal_right);
			
			firstButtonText.setTextColor(getResources().getColor(R.color.lowGreyTextColor));
			firstButtonCount.setTextColor(getResources().getColor(R.color.lowGreyTextColor));
	    	firstButtonText.getPaint().setFakeBoldText(false);
	    	firstButtonCount.getPaint().setFakeBoldText(false);
			secondButtonText.setTextColor(getResources().getColor(R.color.white));
			secondButtonCount.setTextColor(getResources().getColor(R.color.white));
			secondButtonText.getPaint().setFakeBoldText(true);
			secondButtonCount.getPaint().setFakeBoldText(true);
			thirdButtonText.setTextColor(getResources().getColor(R.color.lowGreyTextColor));
			thirdButtonCount.setTextColor(getResources().getColor(R.color.lowGreyTextColor));
			thirdButtonText.getPaint().setFakeBoldText(false);
	    	thirdButtonCount.getPaint().setFakeBoldText(false);
		}else if(position == 2){
			firstButton.setBackgroundResource(R.drawable.activity_public_nomal_left);
			secondButton.setBackgroundResource(R.drawable.activity_public_nomal_right);
			thirdButton.setBackgroundResource(R.drawable.activity_public_right);
			firstButtonText.setTextColor(getResources().getColor(R.color.lowGreyTextColor));
			firstButtonCount.setTextColor(getResources().getColor(R.color.lowGreyTextColor));
	    	firstButtonText.getPaint().setFakeBoldText(false);
	    	firstButtonCount.getPaint().setFakeBoldText(false);
			secondButtonText.setTextColor(getResources().getColor(R.color.lowGreyTextColor));
			secondButtonCount.setTextColor(getResources().getColor(R.color.lowGreyTextColor));
			secondButtonText.getPaint().setFakeBoldText(false);
	    	secondButtonCount.getPaint().setFakeBoldText(false);
			thirdButtonText.setTextColor(getResources().getColor(R.color.white));
			thirdButtonCount.setTextColor(getResources().getColor(R.color.white));
	    	thirdButtonText.getPaint().setFakeBoldText(true);
	    	thirdButtonCount.getPaint().setFakeBoldText(true);
		}
	}
	public void setTitle(String firstTitle,String secondTitle, String thirdTitle){
		firstButtonText.setText(firstTitle);
		secondButtonText.setText(secondTitle);
		thirdButtonText.setText(thirdTitle);
	}
	/**
	 * Every call also makes all three counts visible, so passing an empty string leaves a blank
	 * but visible count rather than hiding it.
	 */
	public void setCount(String count1,String count2,String count3){
		firstButtonCount.setText(count1);
		secondButtonCount.setText(count2);
		thirdButtonCount.setText(count3);
		firstButtonCount.setVisibility(View.VISIBLE);
		secondButtonCount.setVisibility(View.VISIBLE);
		thirdButtonCount.setVisibility(View.VISIBLE);
	}
	/**
	 * Callback for segment changes; position is the same 0-based index that setSelected takes.
	 */
	public interface onChangeListener{
		public void onChangeChecked(int position);
	}
	public void setChangeListener(onChangeListener mChangeListener){
		this.mChangeListener = mChangeListener;
	}
	
}
