/*
 * Shows the search layout on creation and adds no behaviour beyond the base activity.
 */
package com.welrora.chat.ui.add;

import android.os.Bundle;

import com.welrora.chat.R;
import com.welrora.chat.base.WelroraBaseActivity;

public class SearchActivity extends WelroraBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
	}
}
