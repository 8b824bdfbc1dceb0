package com.zallania.android.mobile_emergency.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;

/**
 * Shows one web page. Extras: "url" (the page; server-provided addresses from Constants or from
 * messages) and "type", which picks the title: 0 features, 1 FAQ, 2 new version info, 3 terms,
 * 4 privacy, 5 users, 6 news, 8 forgotten password, 12 training centre, 13 my QR code. Types 9
 * (group web link), 11 (channel, sponsor or creator page) and 16 (entry badge) bring their own
 * "title"; type 10 (a link in a message) and any page without a title show the page's own title.
 */
public class MyWebView extends BaseActivity {
	ImageView back_btn;
	TextView tv_title;
	TextView tv_error;
	WebView webView;
	ProgressBar bar;
	String url = "";
	int type = 0;
	boolean hasTitle = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_web_view);
		type = getIntent().getIntExtra("type", 0);
		url = getIntent().getStringExtra("url");
		if (url == null) {
			url = "";
		}
		initView();
		initListener();
		initWebView();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
	}

	public void initView() {
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_error = (TextView) findViewById(R.id.tv_error);
		tv_error.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.web_view);
		bar = (ProgressBar) findViewById(R.id.myProgressBar);

		String title = getIntent().getStringExtra("title");
		int titleId = getTitleId(type);
		if (title != null && !title.equals("")) {
			tv_title.setText(title);
			hasTitle = true;
		} else if (titleId != 0) {
			tv_title.setText(titleId);
			hasTitle = true;
		}
	}

	/**
	 * Title string for the types that have a fixed one, else 0.
	 */
	private int getTitleId(int type) {
		switch (type) {
			case 0:
				return R.string.MyWebView_str0;
			case 1:
				return R.string.MyWebView_str1;
			case 2:
				return R.string.MyWebView_str2;
			case 3:
				return R.string.MyWebView_str3;
			case 4:
				return R.string.MyWebView_str4;
			case 5:
				return R.string.MyWebView_str5;
			case 6:
				return R.string.MyWebView_str6;
			case 8:
				return R.string.MyWebView_str8;
			case 12:
				return R.string.MyWebView_str12;
			case 13:
				return R.string.MyWebView_str13;
			default:
				return 0;
		}
	}

	public void initListener() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping the error text loads the page again.
		tv_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_error.setVisibility(View.GONE);
				if (!url.equals("")) {
					webView.loadUrl(url);
				}
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setAllowFileAccess(false);
		// Downloads are handed to another app.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String downloadUrl, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
				} catch (Exception e) {
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
				// Web pages stay in this view; other schemes (mailto:, tel:, ...) go to their apps.
				if (newUrl.startsWith("http://") || newUrl.startsWith("https://")) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl)));
				} catch (Exception e) {
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i("MyWebView", "onReceivedError " + description);
				view.loadUrl("about:blank");
				tv_error.setVisibility(View.VISIBLE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.VISIBLE);
					bar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (!hasTitle && title != null && !title.equals("about:blank")) {
					tv_title.setText(title);
				}
			}
		});
		if (!url.equals("")) {
			webView.loadUrl(url);
		} else {
			tv_error.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
		}
		super.onDestroy();
	}
}
