/*
 * Shows one web page inside the app. onCreate takes a URL and a title from the intent extras,
 * turns on cookies, JavaScript, zoom and DOM storage in the WebView, and loads the URL. The back
 * button closes the activity. mWebViewClient keeps every followed link inside the same WebView.
 * Network monitoring runs only between onResume and onPause.
 */
package com.dorrorio.qafv2;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrorio.qafv2.controller.NetworkMornitor;

public class WebViewActivity extends Activity {
	public static final String TAG = "WebViewActivity";
	public static final String LINK = "link";
	public static final String TITLE = "title";

	private String mLink;
	private String mTitle;
	private WebView mWebView;

	// ActionBar
	private ImageButton mBtnActionBarBack;
	private TextView mTvActionBarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		// LINK and TITLE are both read with getString from the extras, which must exist. The title
		// only labels the action bar.
		Bundle mBundle = getIntent().getExtras();
		mLink = mBundle.getString(LINK);
		mTitle = mBundle.getString(TITLE);

		Log.d(TAG, "mLink: " + mLink);
		Log.d(TAG, "mTitle: " + mTitle);

		mBtnActionBarBack = (ImageButton) findViewById(R.id.mBtnActionBarBack);
		mTvActionBarTitle = (TextView) findViewById(R.id.mTvActionBarTitle);

		// WebView
		// 初始化 设置 WebView 能够执行javascript 脚本
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		cookieManager = CookieManager.getInstance();
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(this);
	
		mWebView = (WebView) findViewById(R.id.mWebView);

		cookieManager.setAcceptCookie(true);
		cookieManager.acceptCookie();
		// startSync runs on the CookieSyncManager singleton, which the createInstance call above
		// must create first.
		cookieSyncManager.getInstance().startSync();

		WebSettings mWebSetting = mWebView.getSettings();
		mWebSetting.setSupportZoom(true);
		mWebSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mWebSetting.setJavaScriptEnabled(true); // 启用JS脚本
		mWebSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebSetting.setAppCacheEnabled(true);
		mWebSetting.setAllowContentAccess(true);
		mWebSetting.setDomStorageEnabled(true);
		mWebSetting.setPluginState(WebSettings.PluginState.ON);
		mWebSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(mWebViewClient);

		mWebView.loadUrl(mLink);

		mTvActionBarTitle.setText(mTitle);

		mBtnActionBarBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * This is a field initializer, so the client already exists when onCreate passes it to
	 * setWebViewClient.
	 */
	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps each navigation in this WebView
			// instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		NetworkMornitor.getInstance(this).unregister();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "***************network: " + NetworkMornitor.getInstance(this).register());
	}
}
