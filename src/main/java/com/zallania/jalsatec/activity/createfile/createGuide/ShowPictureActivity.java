/*
 * Shows one image file, passed as the "path" extra, inside a zoomable WebView rather than an
 * ImageView. initPicture first decodes only the image bounds and uses computeSampleSize to pick a
 * power-of-two or multiple-of-eight sample size. It then decodes a scaled bitmap just to measure
 * its proportions and writes an HTML page that sizes the image by a height or width percentage. If
 * any of that throws, a default page at 100% width and height is loaded instead. Pressing back
 * clears the WebView cache and history before closing.
 */
package com.zallania.jalsatec.activity.createfile.createGuide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;

public class ShowPictureActivity extends Activity implements View.OnClickListener {
	ImageView backImageView;
	ImageView imageView;
	WebView webView;
	
	LinearLayout lay_title;

	public Handler delHandler;

	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		// Cache and history are cleared before the activity closes; failures there are ignored so
		// back navigation still proceeds.
		try {
			if (webView != null) {
				webView.clearCache(false);
				webView.clearHistory();
			}
		} catch (Exception e) {
		}
		
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_showpicture);
		super.onCreate(savedInstanceState);

		initView();
		initPicture();
		initListener();
	}

	public void initView() {
		lay_title = (LinearLayout) findViewById(R.id.common_actionbar);
		TextView tv_title = (TextView) lay_title
				.findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.notice_str15);
		backImageView = (ImageView) lay_title.findViewById(R.id.back_btn);
		backImageView.setVisibility(View.VISIBLE);

		webView = (WebView) findViewById(R.id.web_view);
	}

	public void initListener() {

		backImageView.setOnClickListener(this);
	}

	public void initPicture() {
		String str = "" + this.getIntent().getStringExtra("path");
		String url = "file://" + str;
		webView.getSettings().setBuiltInZoomControls(true); // 设置支持缩放
		webView.getSettings().setSupportZoom(true); // 设置能够双击放大或缩小
		webView.getSettings().setUseWideViewPort(true); // 支持可以任意比例缩放
		webView.getSettings().setLoadWithOverviewMode(true); // Required for
																// right scale.
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setScrollContainer(false);
		webView.setScrollbarFadingEnabled(false);
		// Default markup, kept whenever the sizing code below throws, for example when decoding
		// returns no bitmap.
		String data = "<HTML> <table border=0  align=center   width=100% height=100%><tr align=center><td style=\"vertical-align:middle\"><IMG src=\""
				+ url + "\" width=100% height=" + 100f + "%/></td></tr></table></HTML>";
		try {
			float windowWidth = this.getWindowManager().getDefaultDisplay()
					.getWidth();
			float windowHeight = this.getWindowManager().getDefaultDisplay()
					.getHeight();

			float y = 0;
			float p = 0;

			Log.i("lujingang", "path=" + str);
			int realwidth = 0;
			int realheight = 0;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			try {
				// 获取图片的原始大小，真实宽度和高度
				BitmapFactory.Options options2 = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				options2.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(str, options2);
				realwidth = options2.outWidth;
				realheight = options2.outHeight;
				
				// Example: a 4000x3000 image on a 1080x1920 window gives computeSampleSize(4000,
				// 3000, 1080, 2073600). That yields an initial size of 3, rounded up to 4, so the
				// bitmap decodes at about 1000x750.
				options.inSampleSize = computeSampleSize (realwidth, realheight, Math.min((int) windowWidth, (int) windowHeight), (int) (windowWidth * windowHeight));
				Log.i("lujingang", "options.inSampleSize=" + options.inSampleSize
						+ "realwidth=" + realwidth + "realheight="
						+ realheight);
				options.inJustDecodeBounds = false; // 设定为False的时候，就能取到bitMap对象。否则bitMap为null
			} catch (Exception e) {
				// Fallback sample size used when reading the bounds throws.
				options.inSampleSize = 9;
				options.inJustDecodeBounds = false;
			}

			// The scaled bitmap is only measured and then recycled; the WebView loads the original
			// file itself.
			Bitmap bitMap = BitmapFactory.decodeFile(str, options);

			float bitMapWidth = bitMap.getWidth();
			float bitMapHeight = bitMap.getHeight();
			Log.i("lujingang", "bitMapWidth=" + bitMapWidth + "bitMapHeight="
					+ bitMapHeight);
			float imageHight = bitMapHeight / bitMapWidth * windowWidth;

			float x1 = windowWidth / windowHeight;
			float x2 = bitMapWidth / bitMapHeight;
			if (imageHight <= windowHeight && x1 >= x2) {
				p = imageHight * 100 / windowHeight;/* 初始化高度 */
				Log.i("lujingang", "p1 " + "percent=" + p + "x1=" + x1
						+ "x2=" + x2);
				// For a positive bitmap width the condition reduces to p > 100, so the loop lowers
				// p in whole steps until it is at most 100.
				for (int i = 0; bitMapWidth * p / 100f > bitMapWidth
						&& p > 0; i++) {
					p--;
				}
				Log.i("lujingang", "p2 " + "percent=" + p);
				data = "<HTML> <table border=0  align=center   width=100% height=100%><tr align=center><td style=\"vertical-align:middle\"><IMG src=\""
						+ url + "\"height=" + p + "%/></td></tr></table></HTML>";
			} else {
				// Continuing the 1000x750 example: y = 1920 × 1.333 ≈ 2560 and p ≈ 237.04. The
				// loop then steps p down to about 99.04, so the image is drawn at roughly 99%
				// width.
				y = windowHeight * x2;
				p = y * 100 / windowWidth;
				Log.i("lujingang", "p2 " + "percent=" + p);

				for (int i = 0; bitMapHeight * p / 100f > bitMapHeight
						&& p > 0; i++) {
					p--;
				}
				data = "<HTML> <table border=0  align=center   width=100% height=100%><tr align=center><td style=\"vertical-align:middle\"><IMG src=\""
						+ url + "\" width=" + p + "% /></td></tr></table></HTML>";
			}
			// The bitmap was needed only for its dimensions, so it is freed right after sizing.
			bitMap.recycle();
			System.gc();
		} catch (Exception e) {
		}

		webView.loadDataWithBaseURL(url, data, "text/html", "utf-8", null);
	}

	/**
	 * 
	 * @param width 原始图片的宽
	 * @param height 原始图片的高
	 * @param minSideLength 希望生成的缩略图的宽和高的较小值
	 * @param maxNumOfPixels 生成的缩略图的最大总像素数
	 */
	public static int computeSampleSize(int width, int height,
			int minSideLength, int maxNumOfPixels) {
		// Initial sizes up to 8 round up to the next power of two, such as 3 to 4 or 5 to 8.
		// Larger ones round up to a multiple of 8, such as 13 to 16.
		int initialSize = computeInitialSampleSize(width, height,
				minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;//每次向左移动一位就相当于乘以2 
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(int width, int height,
			int minSideLength, int maxNumOfPixels) {
		double w = width;
		double h = height;
		//根据希望生成的缩略图的总像素数，将像素数开根号，计算出放缩的比例
		double pixels = w * h;
		// lowerBound is the smallest whole divisor that keeps the pixel count within
		// maxNumOfPixels; -1 means no pixel limit, giving 1.
		double sqrt = Math.sqrt(pixels/maxNumOfPixels);
		int lowerBound = (maxNumOfPixels == -1) ? 1 : 
			(int) Math.ceil(sqrt);
		//根据希望生成的缩略图的宽和高的较小值，计算出放缩的比例
		int upperBound;
		// upperBound is the largest whole divisor that keeps both sides at or above minSideLength;
		// -1 means no side limit, giving 128.
		if (minSideLength == -1) {
			upperBound = 128;
		} else {
			double wdiv = (w / minSideLength);
			double hdiv = (h / minSideLength);
			double min = Math.min(wdiv, hdiv);
			double floor = Math.floor(min);
			upperBound = (int) floor;
		}
      
		// When upperBound is below lowerBound, the pixel limit wins. Otherwise upperBound is
		// returned whenever a side limit was given.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}
      //返回较大的放缩比例
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;

		default:
			break;
		}
	}
}
