/*
 * Shows a web page in a WebView with JavaScript and pinch zoom enabled, and offers sharing through
 * the Umeng share panel to WeChat, WeChat Moments and QQ. The "url", "type" and "title" extras
 * decide what is loaded and how the screen is titled: type 1 hides sharing, and type 0 appends the
 * user id to the loaded address but shares the bare one. The page's own title replaces the bar
 * title only when no "title" extra was given, and it is kept as the share text. Link clicks load
 * inside the same WebView, and share results come back through onActivityResult to the Umeng API.
 */
package com.evdevan.makerspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evdevan.makerspace.R;
import com.evdevan.makerspace.base.BaseActivity;
import com.evdevan.makerspace.util.T;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Webview loading page
 */
public class WebActivity extends BaseActivity {
	
	private WebView wv_web;
	private String url = "";
	/**
	 * Stays -1 when the extra is missing; only the values 0, 1 and 5 change behaviour.
	 */
	private int type = -1;
	private ImageView iv_share;
	private String titleStr;
	/**
	 * Filled from the page's reported title only when there is no title extra. If it is still
	 * empty at share time, titleStr is used instead.
	 */
	private String htmlTitle = "";
	/**
	 * The address without the uid query; it is set only for type 0.
	 */
	private String shareUrl;
	/**
	 * onStart does nothing. The other callbacks show a short toast naming the platform for
	 * success, failure or cancel.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			T.showShort(WebActivity.this, platform + " 分享成功啦");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			T.showShort(WebActivity.this, platform + " 分享失败啦");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			T.showShort(WebActivity.this, platform + " 分享取消了");
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
	}

	@Override
	protected void initView() {
		wv_web = (WebView)findViewById(R.id.wv_web);
		iv_share = (ImageView)findViewById(R.id.iv_share);
		iv_share.setImageResource(R.mipmap.icon_share_group);
		iv_share.setVisibility(View.VISIBLE);
		wv_web.getSettings().setDefaultTextEncodingName("UTF-8");
		
		wv_web.getSettings().setJavaScriptEnabled(true);
		wv_web.getSettings().setSupportZoom(true);
		wv_web.getSettings().setDisplayZoomControls(false);
		wv_web.getSettings().setBuiltInZoomControls(true);
		
		//设置自适应屏幕
		wv_web.getSettings().setUseWideViewPort(true);
		wv_web.getSettings().setLoadWithOverviewMode(true);
		wv_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	@Override
	protected void initData() {
		// iv_share is used below, so initView must have run before this method.
		if (getIntent().hasExtra("url")) {
			url = getIntent().getStringExtra("url");
		}
		if (getIntent().hasExtra("type")) {
			type = getIntent().getIntExtra("type",-1);
		}
		if (type == 1) {
			setMiddleTitle("用户协议");
			iv_share.setVisibility(View.GONE);
		} else if (type == 5) {
			setMiddleTitle("图文详情");
		} else if (type == 0) {
			shareUrl = url;
			// For example, a url ending in "/page" becomes "/page?uid=" followed by the stored
			// uid; the query is appended whatever the url already contains.
			url += "?uid="+preferenceConfig.getUid();
		}
		titleStr = getIntent().getStringExtra("title");
		if (titleStr != null) {
			setMiddleTitle(titleStr);
		}

		WebChromeClient wcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView webView, String title) {
				super.onReceivedTitle(webView, title);
				// A title supplied by the caller wins over the page title, and in that case
				// htmlTitle stays empty.
				if (titleStr != null) {
					setMiddleTitle(titleStr);
					return;
				}
				setMiddleTitle(title);
				htmlTitle = title;
			}

			@Override
			public void onProgressChanged(WebView webView, int newProgress) {
				super.onProgressChanged(webView, newProgress);
			}
		};
		wv_web.setWebChromeClient(wcc);
		WebViewClient wvc = new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the new url in this view and returning true keeps navigation inside this
				// WebView instead of passing the link to another app.
				wv_web.loadUrl(url);
				return true;
			}
		};
		wv_web.setWebViewClient(wvc);
		
		wv_web.loadUrl(url);
	}

	@Override
	protected void initLisener() {
		setBackEnable();
		iv_share.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_share:
				String tempUrl;
				// For type 0, sharing uses the address without the user's uid. Other types share
				// the loaded url, together with the app name, the page title and an empty fourth
				// argument.
				if (type == 0) {
					tempUrl = shareUrl;
				}  else {
					tempUrl = url;
				}
				if (TextUtils.isEmpty(htmlTitle)) {
					htmlTitle = titleStr;
				}
				new ShareAction(WebActivity.this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
						, SHARE_MEDIA.QQ)
						.withMedia(shareUrl(tempUrl, getString(R.string.app_name), htmlTitle, ""))
						.setCallback(umShareListener)
						.open();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on so the Umeng SDK can finish a share that returned through another
		// app.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
