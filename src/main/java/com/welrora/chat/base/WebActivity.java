package com.welrora.chat.base;

import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.garrobex.xutils3lib.base.WebPageBaseActivity;

/**
 * Shows a web page: extra "url" is loaded by the library's web page screen, extra "title" is
 * the screen title.
 */
public class WebActivity extends WebPageBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		url = getIntent().getStringExtra("url");
		webView = new WebView(this);
		setContentView(webView);
		// initWebView syncs the session cookie through CookieSyncManager, which must exist first.
		CookieSyncManager.createInstance(this);
		initWebView();
	}
}
