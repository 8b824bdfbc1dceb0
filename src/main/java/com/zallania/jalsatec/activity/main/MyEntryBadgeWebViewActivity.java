/*
 * Shows an entry-badge web page in a WebView whose address comes from Constants.iPassMainUrl. When
 * that address is empty, a loading dialog is shown and a config request goes through HttpAPIUtils.
 * Its callback stores the iPass URL and switch in Constants, caches the raw JSON in per-account
 * preferences, and posts message 2 (or 3 on failure) to the static handler, which then loads the
 * page or shows the tappable error text. Page load errors also swap in about:blank and show that
 * text, and tapping it retries. A JavaScript bridge named "jalsatec" lets pages on the same host
 * as url open images or new web windows, and full-screen video is hosted over the window's decor
 * view.
 */
package com.zallania.jalsatec.activity.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.ShowPictureActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.universalvideoview.MyVideoViewActivity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.interfaces.HttpDataResListener;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.PermissionUtils;
import com.zallania.jalsatec.widget.qr.CaptureActivity;
import com.zallania.log.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MyEntryBadgeWebViewActivity extends BaseActivity {
	ImageView back_btn;
	ImageView iv_scan;
	ImageView img_back;
	TextView tv_title;
	TextView tv_error;

	WebView webView;
	ProgressBar bar;
	LoadingDialog operateProgress;

	/**
	 * Set by onReceivedError to the address of the page that failed to load.
	 */
	String errorUrl = "";
	HttpAPIUtils httpAPIUtils;

	/**
	 * Home page address; after initView it is never null, and the empty string means the config
	 * response has not yet supplied one. The message handler, error retry, onResume and
	 * isTrustedPage all branch on it.
	 */
	String url;
	/**
	 * Static so the HTTP callback and other classes can reach the live instance; onDestroy clears
	 * it only when it still equals this instance's ownHandler, so a newer instance's handler
	 * survives.
	 */
	public static Handler handler;
	private Handler ownHandler;
	/**
	 * True after onPageFinished and reset by onReceivedError; onResume uses it to choose between
	 * calling the page's updateWin() and reloading url.
	 */
	boolean isPageLoadFinished = false;
	/**
	 * Written on the UI thread in onPageStarted and read by bridge methods that WebView invokes on
	 * its own thread, so volatile makes the latest page address visible there.
	 */
	private volatile String currentPageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.write("lu", " MyEntryBadgeWebViewActivity onCreate");
		setContentView(R.layout.activity_my_entry_badge_web_view);
		// Built before initView and initVarilad because initWebView may send the config request
		// right away.
		httpAPIUtils = new HttpAPIUtils(new HttpDataResListener() {
			@Override
			public void getJalsatecConfigUrl_res(String data) {
				Log.i("lujingang",
						"MyEntryBadgeActivity getQRCode_info_res data=" + data);
				try {
					JSONObject ob = new JSONObject(data);
					JSONObject jsonData = ob.getJSONObject("data");
					JSONObject jsonmyOffice = jsonData
							.getJSONObject("myOffice");
					// Both values are discarded, but if myOffice lacks either key a JSONException
					// jumps to the catch, which skips both the iPass update and the cache write.
					jsonmyOffice.getInt("officeSwitch");
					jsonmyOffice.getString("myOfficeUrl");
					if (jsonData.has("iPass")) {
						JSONObject jsoniPass = jsonData.getJSONObject("iPass");

						int safetyiPassSwitch = jsoniPass.getInt("iPassSwitch");
						String iPassUrl = jsoniPass.getString("iPassUrl");
						Constants.iPassMainUrl = iPassUrl;
						Constants.safetyiPassSwitch = safetyiPassSwitch;
					}
					// The cache file name includes the account, so for account "42" the response
					// is stored in JalsatecConfigInfo42; commit writes synchronously.
					if (data != null && !data.equals("")) {
						SharedPreferences settings = getSharedPreferences(
								"JalsatecConfigInfo" + Constants.account,
								MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("data", data);
						editor.commit();
					}

				} catch (JSONException e) {
					Log.i("lujingang",
							"MyEntryBadgeActivity getQRCode_info_res error="
									+ e.toString());
					e.printStackTrace();
				}
				// Sent whether or not parsing succeeded, so the loading dialog is dismissed in
				// every case.
				if (handler != null)
					handler.sendEmptyMessage(2);
				super.getQRCode_info_res(data);
			}

			@Override
			public void requestFailed(long requestId) {
				if (handler != null)
					handler.sendEmptyMessage(3);
				super.requestFailed(requestId);
			}

		});
		initView();
		initVarilad();
		initListener();

		// Both fields hold the same instance so onDestroy can tell whether the static handler
		// still belongs to this activity.
		handler = ownHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {

				} else if (msg.what == 2) {
					try {
						if (operateProgress != null
								&& operateProgress.isShowing()) {
							operateProgress.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Only acts while no address is known. For example, with url "" and a response
					// that set iPassMainUrl, that address is loaded; if url was already set, the
					// response only dismisses the dialog.
					if (url.equals("")) {
						url = Constants.iPassMainUrl;
						if (url == null)
							url = "";
						Log.i("lujingang", "getQRCode_info_res loadUrl1");
						if (!isFinishing() && webView != null) {
							Log.i("lujingang", "getQRCode_info_res loadUrl2 url="+url);
							webView.loadUrl(url);
						}
					}

				} else if (msg.what == 3) {
					// A failure while a page address is already known changes nothing; otherwise
					// the dialog is closed, the page blanked and the error text shown so a tap can
					// retry.
					if (url.equals("")) {
						try {
							if (operateProgress != null
									&& operateProgress.isShowing()) {
								operateProgress.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (webView != null)
							webView.loadUrl("about:blank");
						tv_error.setVisibility(View.VISIBLE);
					}

				} else if (msg.what == 4) {// 红色快报按钮显示
					initFastAlertIcon();
				}
				super.handleMessage(msg);
			}

		};
	}

	/**
	 * Turns the view behind img_back into a fast-alert button when MainActivity's flags allow it,
	 * and tapping it sends message 98 to MainActivity.handler; any exception is swallowed, leaving
	 * the view as it was.
	 */
	public void initFastAlertIcon() {
		try {
			if (img_back != null) {
				if ((MainActivity.isSupportReport || MainActivity.isSupportCritical)
						&& !MainActivity.isSupportFastAlertFirstShow) {
					img_back.setVisibility(View.VISIBLE);
					img_back.setImageResource(R.mipmap.fast_alert_main_icon);

					int buttonPadding = getResources().getDimensionPixelOffset(
							R.dimen.padding_small);
					img_back.setPadding(buttonPadding / 2, 0, buttonPadding / 2, 0);
					img_back.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (MainActivity.handler != null)
								MainActivity.handler.sendEmptyMessage(98);
						}
					});
				} else {
					img_back.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
		}
	}

	public void initView() {
		// img_back and back_btn are the same view; back_btn is hidden here, but initFastAlertIcon
		// can show it again and, in its visible branch, replaces the click listener set in
		// initListener.
		img_back = (ImageView) findViewById(R.id.back_btn);
		iv_scan = (ImageView) findViewById(R.id.iv_update);
		iv_scan.setVisibility(View.VISIBLE);

		tv_title = (TextView) findViewById(R.id.tv_common_title);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.GONE);

		tv_error = (TextView) findViewById(R.id.tv_error);
		webView = (WebView) findViewById(R.id.web_view);
		try {
			SharedPreferences settings = getSharedPreferences("mysettings",
					MODE_PRIVATE);
			boolean isDeveloperMode = settings.getBoolean("isDeveloperMode",
					false);
			// Remote debugging is enabled only when the "isDeveloperMode" preference is true and
			// the device runs KitKat or later.
			if (isDeveloperMode) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					WebView.setWebContentsDebuggingEnabled(true);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		bar = (ProgressBar) findViewById(R.id.myProgressBar);
		// downloads are handed to an external viewer
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String downloadUrl, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				// Failures such as no app able to handle the address are ignored, so the download
				// tap simply does nothing.
				try {
					Uri uri = Uri.parse(downloadUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
		url = Constants.iPassMainUrl;
		Log.i("lujingang", "url="+url);
		// Normalised to "" so the many url.equals("") checks never meet null.
		if (url == null)
			url = "";

		tv_title.setText(R.string.entry_badge_str12);
		iv_scan.setVisibility(View.VISIBLE);
		iv_scan.setImageResource(R.mipmap.ipass_scan_icon);
	}

	public void initListener() {
		tv_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_error.setVisibility(View.GONE);
				// Retry path: reload a known address, otherwise create the dialog on first use and
				// request the config unless offline; the isShowing check keeps a second tap from
				// sending a duplicate request.
				if (!url.equals("")) {
					webView.loadUrl(url);
				} else {
					if (operateProgress == null) {
						operateProgress = new LoadingDialog(
								MyEntryBadgeWebViewActivity.this,
								R.layout.view_tips_loading2);
						operateProgress.setCancelable(true);
						operateProgress.setCanceledOnTouchOutside(true);

					}
					if (Constants.isOffline) {
						tv_error.setVisibility(View.VISIBLE);
					} else {
						if (operateProgress != null
								&& !operateProgress.isShowing()) {
							operateProgress.show();
							httpAPIUtils.getJalsatecConfigUrl();
						}
					}

				}

			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// History and cache are cleared before finishing so the next visit starts from a
				// fresh page.
				webView.clearHistory();
				webView.clearCache(true);
				finish();
			}
		});
		iv_scan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是否有某项权限
				String[] permissions = { Manifest.permission.CAMERA };
				// With camera permission the scanner opens with type 5; otherwise MainActivity is
				// asked, through message 119, to request the permission.
				String[] deniedPermissions = PermissionUtils.checkPermissions(
						MyEntryBadgeWebViewActivity.this, permissions);
				if (deniedPermissions.length == 0) {
					Intent intent = new Intent();
					intent.setClass(MyEntryBadgeWebViewActivity.this,
							CaptureActivity.class);
					intent.putExtra("type", 5);
					startActivity(intent);
				} else {
					// 申请权限
					if (MainActivity.handler != null)
						MainActivity.handler.sendEmptyMessage(119);
				}

			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		Log.i("lujingang", "onRequestPermissionsResult requestCode="
				+ requestCode + " grantResults.length=" + grantResults.length);
		if (grantResults.length > 0) {
			// Request code 3 is treated as the camera request; when granted, the scanner opens
			// just as a tap on iv_scan would.
			if (requestCode == 3) {
				String[] requestPermissions = new String[1];
				requestPermissions[0] = Manifest.permission.CAMERA;
				boolean isGetCameraPermission = PermissionUtils
						.checkPermission(grantResults);
				Log.i("lujingang",
						"onRequestPermissionsResult isGetCameraPermission="
								+ isGetCameraPermission);
				if (isGetCameraPermission) {
					Intent intent = new Intent();
					intent.setClass(MyEntryBadgeWebViewActivity.this,
							CaptureActivity.class);
					intent.putExtra("type", 5);
					startActivity(intent);
				}

			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initVarilad() {
		initWebView(url);

	}

	/**
	 * The parameter url shadows the field, and the anonymous WebViewClient below captures this
	 * parameter rather than the field.
	 */
	public void initWebView(String url) {

		WebSettings settings = webView.getSettings();
		// 支持js
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
		settings.setAllowFileAccess(false); // 不允许访问本地文件
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// Exposed to page scripts as window.jalsatec.
		webView.addJavascriptInterface(new JavascriptInterface(), "jalsatec");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Records the page being loaded so the bridge methods can check its host.
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("lujingang", "onPageFinished url=" + url);
				isPageLoadFinished = true;
				super.onPageFinished(view, url);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("lujingang", "shouldOverrideUrlLoading url=" + url);
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i("lujingang", "onReceivedError description=" + description);
				try {
					view.stopLoading();
				} catch (Exception e) {
				}
				try {
					view.clearView();
				} catch (Exception e) {
				}
				// errorUrl keeps the failing page unless it is about:blank itself; when the view
				// or its URL is null, it falls back to the address given to initWebView.
				if (view != null && view.getUrl() != null
						&& !view.getUrl().trim().toLowerCase().equals("about:blank")) {
					errorUrl = view.getUrl();
				} else if (view == null || view.getUrl() == null) {
					errorUrl = url;
				}

				// Clearing the flag makes onResume reload url instead of calling updateWin() on
				// the blank page.
				isPageLoadFinished = false;
				view.loadUrl("about:blank");
				tv_error.setVisibility(View.VISIBLE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// JavaScript is switched on again at every progress tick.
				view.getSettings().setJavaScriptEnabled(true);
				// The bar is hidden at 100 and otherwise shown with the current value, so a load
				// from 0 to 100 shows it, then hides it.
				if (progress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.VISIBLE);
					bar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);

			}

			@Override
			public View getVideoLoadingProgressView() {
				// An empty full-size frame is returned as the loading view for video.
				FrameLayout frameLayout = new FrameLayout(
						MyEntryBadgeWebViewActivity.this);
				frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				return frameLayout;
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				showCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();
			}

			@Override
			public void onReceivedTitle(WebView view, String titleUrl) {
				super.onReceivedTitle(view, titleUrl);

			}
		});
		// Same flow as the tv_error retry: load the address if known, otherwise request the
		// config.
		if (!url.equals("")) {
			webView.loadUrl(url);
		} else {
			if (operateProgress == null) {
				operateProgress = new LoadingDialog(MyEntryBadgeWebViewActivity.this,
						R.layout.view_tips_loading2);
				operateProgress.setCancelable(true);
				operateProgress.setCanceledOnTouchOutside(true);

			}
			if (Constants.isOffline) {
				tv_error.setVisibility(View.VISIBLE);
			} else {
				if (operateProgress != null && !operateProgress.isShowing()) {
					operateProgress.show();
					httpAPIUtils.getJalsatecConfigUrl();
				}
			}

		}

	}

	private View customView;
	private FrameLayout fullscreenContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;

	/**
	 * Black backdrop for full-screen video; onTouchEvent returns false so touches reaching it are
	 * not consumed.
	 */
	static class FullscreenHolder extends FrameLayout {

		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return false;
		}

	}

	private boolean isTrustedPage() {
		String page = currentPageUrl;
		String home = url;
		if (page == null || home == null)
			return false;
		String pageHost = Uri.parse(page).getHost();
		return pageHost != null
				&& pageHost.equalsIgnoreCase(Uri.parse(home).getHost());
	}

	public class JavascriptInterface {

		@android.webkit.JavascriptInterface
		public void openImage(String img) {
			if (!isTrustedPage())
				return;
			System.out.println(img);
			Log.i("lujingang", "openImage img=" + img);
			Intent intent = new Intent();
			intent.setClass(Constants.mContext, ShowPictureActivity.class);
			intent.putExtra("path", img);
			intent.putExtra("isWebImage", true);
			intent.putExtra("isShowPicture", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		@android.webkit.JavascriptInterface
		public void openNewWin(String title, String url) {
			if (!isTrustedPage())
				return;
			Intent intent1 = new Intent();
			intent1.setClass(MyEntryBadgeWebViewActivity.this, MyWebView.class);
			intent1.putExtra("type", 16);
			intent1.putExtra("title", title);
			intent1.putExtra("url", url);
			startActivity(intent1);
		}

	}

	private void addImageClickListener(WebView webView) {
		// 这段js函数的功能就是，遍历所有的img标签，并添加onClick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
		webView.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++) " + "{"
				+ " objs[i].onclick=function()  " + "{  "
				+ "window.imageListener.openImage(this.src);  "
				+ "} " + "}" + "})()");
	}

	/**
	 * The video view is wrapped in a FullscreenHolder laid over the decor view; then the status
	 * bar is hidden and landscape forced, and hideCustomView undoes these steps.
	 */
	private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// if a view already exists then immediately terminate the new one
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}

		getWindow().getDecorView();

		FrameLayout.LayoutParams layoutParameters = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView();
		fullscreenContainer = new FullscreenHolder(this);
		fullscreenContainer.addView(view, layoutParameters);
		frameLayout.addView(fullscreenContainer, layoutParameters);
		customView = view;
		setStatusBarVisibility(false);
		customViewCallback = callback;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	private void setStatusBarVisibility(boolean visible) {
		// FLAG_FULLSCREEN is the mask, so visible clears the flag and hidden sets it.
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void hideCustomView() {
		// Does nothing when no custom view is shown, so repeated hide calls are harmless.
		if (customView == null) {
			return;
		}

		setStatusBarVisibility(true);

		FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView();
		frameLayout.removeView(fullscreenContainer);

		fullscreenContainer = null;
		customView = null;
		// The WebView is told the custom view is gone only after it is removed from the decor
		// view; portrait is then forced rather than the earlier orientation restored.
		customViewCallback.onCustomViewHidden();
		webView.setVisibility(View.VISIBLE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 播放视频
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            视频路径
	 */
	public void showPoPVideo(Context context, String url) {
		// The context must be an Activity, because it is cast to one for the transition after the
		// video activity starts.
		Intent intent = new Intent(context, MyVideoViewActivity.class);
		intent.putExtra("videoPath", url);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(
				R.anim.my_scale_action, R.anim.my_alpha_action);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		try {
			if (webView != null) {
				// Resumes the JavaScript timers, which WebView pauses or resumes for all WebViews
				// in the process at once.
				webView.resumeTimers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The bridge's openImage builds its intent from Constants.mContext, so this keeps it
		// pointing at the visible activity.
		Constants.mContext = this;

		initFastAlertIcon();
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			// The background unread count is zeroed before message 5 goes to the main handler.
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
		// Re-requests only if a dialog already exists from an earlier attempt, is not showing, and
		// url is still empty.
		if (operateProgress != null && !operateProgress.isShowing()
				&& url.equals("")) {
			if (Constants.isOffline) {
				tv_error.setVisibility(View.VISIBLE);
			} else {
				if (operateProgress != null && !operateProgress.isShowing()) {
					operateProgress.show();
					httpAPIUtils.getJalsatecConfigUrl();
				}
			}
		}
		// A finished page is refreshed through its updateWin() function; otherwise the home
		// address, if known, is loaded again.
		if (isPageLoadFinished) {
			if (webView != null) {
				webView.loadUrl("javascript:updateWin()");
			}
		} else {
			if (!url.equals("") && webView != null) {
				webView.loadUrl(url);
			}
		}

		super.onResume();
		// Checked after super.onResume; when Constants.isActive is false the activity closes at
		// once.
		if(!Constants.isActive){
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MyLog.write("lu", " MyEntryBadgeWebViewActivity onDestroy");
		// Pending messages are dropped so none reach a destroyed activity, and the static handler
		// is cleared only if it is still this instance's.
		if (ownHandler != null) {
			ownHandler.removeCallbacksAndMessages(null);
		}
		if (handler == ownHandler) {
			handler = null;
		}
		destroyWebView();
		super.onDestroy();
	}

	/**
	 * Blanks the content, clears history, pauses timers and detaches the WebView from its parent
	 * before destroying it. It then sets the field to null so the null checks elsewhere skip it;
	 * any exception is caught and only printed.
	 */
	public void destroyWebView() {
		try {
			if (webView != null) {
				webView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
						null);
				webView.clearHistory();
				webView.pauseTimers();
				ViewGroup parent = (ViewGroup) webView.getParent();
				parent.removeView(webView);
				webView.destroy();
				webView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
