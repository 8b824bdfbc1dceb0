/*
 * Shows the current account's locally stored map image inside a WebView, fitted to the window,
 * with optional zoom buttons. onCreate builds the image path from the "url" extra and starts a
 * worker thread, which on old platforms can shrink an oversized file. The worker then posts
 * message 2 to the static delHandler, and that message sizes the image and loads an HTML page that
 * embeds it. The lifecycle methods keep the shared Constants flags (mContext, isStop) and
 * delHandler in step. Other code can post message 1 to close the screen, and nulling delHandler on
 * back or destroy stops the worker from shrinking further or posting.
 */
package com.zallania.android.mobile_emergency.app.activity.evacution;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class MapActivity extends BaseActivity {
    /**
     * Static so other components can reach this screen: what 1 closes it and relays arg1 to
     * BackGroundService.exitHandler, and what 2 lays out and loads the map. It is null once the
     * screen is left, and the worker thread reads null as a signal to stop.
     */
    public static Handler delHandler;
    WebView webView;
    ZoomControls zoom_control;
    ImageView imageView;
    Handler handler;
    String urlString;
    URLConnection conn;
    InputStream is;
    String schoolId = "";
    ProgressDialog myProgress;
    /**
     * When true, onStop sets Constants.isStop; onBackPressed clears it so that leaving by the back
     * key does not set that flag.
     */
    boolean isNeedStop = true;

    String url = "";

    String name = "";

    @Override
    protected void onResume() {
        // Registers this activity again as the current context and clears the stopped flag that
        // onStop may have set.
        Constants.isStop = false;
        Constants.mContext = this;
        try {
            if (webView != null) {
                webView.resumeTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isNeedStop = true;
        if (BackGroundService.handler != null) {
            // Message 16 reaches the background service one second after each resume.
            BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
        }
        super.onResume();
        // If the app is no longer marked active the screen finishes, but the rest of this method
        // still runs.
        if (!Constants.isActive) {//判断app是否存活
            finish();
        }
        if (MsgHandler.mainHandler != null) {
            Message gcmMsg = new Message();
            // The background unread count is reset before the main handler is told with message 5.
            Constants.backgroundUnReadCount = 0;
            gcmMsg.what = 5;
            MsgHandler.mainHandler.sendMessage(gcmMsg);
        }
    }


    @Override
    public void onBackPressed() {

        try {
            if (webView != null) {
                // Passing false clears only the in-memory cache and keeps disk files.
                webView.clearCache(false);
                webView.clearHistory();
            }
        } catch (Exception e) {

        }

        // Nulling the static handler ends the worker's shrink loop and its final post, and stops
        // outside senders from reaching a finishing screen; isNeedStop false keeps onStop from
        // setting Constants.isStop.
        delHandler = null;
        isNeedStop = false;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.map_activity);

        Constants.mContext = this;
        Constants.isStop = false;
        JNIMsgProxy.flag = "MapActivity";
        isNeedStop = true;
        urlString = this.getIntent().getStringExtra("url");
        // Spaces encoded as %20 become underscores, the same renaming ReadMapImage applies when
        // saving, so this name matches the downloaded file. The "url" extra must be non-null or
        // this line throws.
        urlString = urlString.replace("%20", "_");
        schoolId = this.getIntent().getStringExtra("id");
        webView = (WebView) findViewById(R.id.web_view);
        zoom_control = (ZoomControls) findViewById(R.id.zoom_control);//缩放工具
        name = urlString;
        url = "file://" + Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                + Constants.account + "/map/" + name;
        File file = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                + Constants.account + "/map/" + name);
        // A missing or empty file only shows a toast. The screen carries on, and the later layout
        // falls back to the plain full-size page.
        if (!file.exists() || file.length() <= 0) {
            Toast.makeText(MapActivity.this, R.string.emergency_str58, Toast.LENGTH_SHORT).show();
        }
        zoom_control.setOnZoomInClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 放大图片
                webView.zoomIn();

            }
        });

         zoom_control.setOnZoomOutClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View arg0) {
                 // 缩小图片
                 webView.zoomOut();

             }
         });

        // Created on the UI thread, so the WebView work for message 2 runs there even though the
        // worker thread posts it.
        delHandler = new Handler() {
            @SuppressLint("NewApi")
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Message 1 closes the screen and forwards its arg1 to the background service
                    // two seconds later.
                    finish();
                    if (BackGroundService.exitHandler != null) {
                        Message otherMsgAction = new Message();
                        otherMsgAction.what = 0;
                        otherMsgAction.arg1 = msg.arg1;
                        BackGroundService.exitHandler.sendMessageDelayed(otherMsgAction, 2000);
                    }
                } else if (msg.what == 2) {
                    webView.getSettings().setBuiltInZoomControls(true); // 屏幕宽度小于布局宽度，就自适应到布局了。
                    webView.getSettings().setSupportZoom(true);
                    webView.getSettings().setUseWideViewPort(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    webView.setScrollContainer(false);
                    webView.setScrollbarFadingEnabled(false);
                    // Off Chromebooks only the WebView's own pinch zoom is used. On Chromebooks
                    // its on-screen controls are hidden and the layout's ZoomControls buttons are
                    // shown instead.
                    if (!Constants.isChromeBook){
                        zoom_control.setVisibility(View.GONE);
                    }else{
                        webView.getSettings().setDisplayZoomControls(false);
                        zoom_control.setVisibility(View.VISIBLE);
                    }
                    // The default page stretches the image to 100% width and height. It is what
                    // gets loaded if any step below throws, for example when the file is missing
                    // and the decoded bitmap is null.
                    String html = "<HTML> <table border=0  align=center   width=100% height=100%><tr align=center><td style=\"vertical-align:middle\"><IMG src=\""
                            + url + "\" width=100% height=100.0%/></td></tr></table></HTML>";
                    try {
                        float windowWidth = MapActivity.this.getWindowManager().getDefaultDisplay().getWidth();
                        float windowHight = MapActivity.this.getWindowManager().getDefaultDisplay().getHeight();
                        Bitmap bitmap = null;
                        String file_path = url.replace("file://", "");
                        Log.i("MapDebug", "path=" + file_path);
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = false;
                        try {
                            // The first pass reads only the dimensions into outWidth and
                            // outHeight, without allocating pixels.
                            opts.inJustDecodeBounds = true;
                            bitmap = BitmapFactory.decodeFile(file_path, opts);
                            int realwidth = opts.outWidth;
                            int realheight = opts.outHeight;
                            // The sample size aims at the shorter window side and at the window's
                            // pixel count; the worked example is at computeSampleSize.
                            opts.inSampleSize = computeSampleSize(realwidth, realheight, Math.min(
                                    (int) windowWidth, (int) windowHight), (int) (windowWidth * windowHight));
                            opts.inJustDecodeBounds = false;
                            Log.i("MapDebug", "options.inSampleSize=" + opts.inSampleSize + "realwidth="
                                    + realwidth + "realheight=" + realheight);
                        } catch (Exception e) {
                            // On failure a fixed subsampling of 9 is used, so the full decode
                            // below still gets a reduced bitmap.
                            opts.inSampleSize = 9;
                            opts.inJustDecodeBounds = false;
                        }
                        // The second pass decodes pixels at the chosen sample size. Only the
                        // resulting aspect ratio is used, because the WebView loads the file
                        // itself.
                        bitmap = BitmapFactory.decodeFile(file_path, opts);
                        float bitMapWidth = (float) (bitmap.getWidth());
                        float bitMapHeight = (float) (bitmap.getHeight());
                        Log.i("MapDebug", "bitMapWidth=" + bitMapWidth + "bitMapHeight=" + bitMapHeight);
                        // result is the image height after its width is scaled to the window
                        // width.
                        float result = (bitMapHeight / bitMapWidth) * windowWidth;
                        float x1 = windowWidth / windowHight;
                        float x2 = bitMapWidth / bitMapHeight;
                        // Example with a 1080x1920 window and a 1000x500 bitmap: x2=2 is greater
                        // than x1=0.5625, so this branch runs. p2 = 1920*2*100/1080 ≈ 355.6, and
                        // the loop below lowers it to ≈ 99.6, so the image spans almost the full
                        // width.
                        if (result > windowHight || x1 < x2) {
                            float p2 = windowHight * x2 * 100 / windowWidth;// 根据图片的宽来设置百分比
                            Log.i("MapDebug", "p2 percent=" + p2);
                            // The condition reduces to p2 > 100, so the loop steps the percentage
                            // down by 1 until it is at most 100, keeping its fraction.
                            while ((bitMapHeight * p2 / 100) > bitMapHeight && p2 > 0) {
                                p2--;
                            }
                            html = "<HTML> <table border=0  align=center   width=100% height=100%><tr align=center><td style=\"vertical-align:middle\"><IMG src=\""
                                    + url + "\" width=" + p2 + "% /></td></tr></table></HTML>";
                        } else {
                            // result equals windowWidth / x2, so this branch needs result ≤
                            // windowHight and x1 ≥ x2 together. That holds only when both aspect
                            // ratios match (up to float rounding), and p1 then comes out near 100.
                            float p1 = result * 100 / windowHight;// 根据图片的高来设置百分比
                            Log.i("MapDebug", "p1 percent=" + p1+"x1="+x1+"x2="+x2);
                            while ((bitMapWidth * p1 / 100) > bitMapWidth && p1 > 0) {
                                p1--;
                            }
                            Log.i("MapDebug", "p2 percent=" + p1);
                            html = "<HTML> <table border=0  align=center   width=100% height=100%><tr align=center><td style=\"vertical-align:middle\"><IMG src=\""
                                    + url + "\"height=" + p1 + "%/></td></tr></table></HTML>";
                        }
                        // The bitmap was needed only for its size, so its pixels are released at
                        // once.
                        bitmap.recycle();
                        System.gc();
                    } catch (Exception e) {
                        Log.i("MapDebug", "map error=" + e.toString());
                    }
                    // Using the file URL as the base URL lets the page's img tag reach the local
                    // file.
                    webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);

                }
                super.handleMessage(msg);
            }
        };

        new Thread() {
            @Override
            public void run() {
                File oldFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
                        + name);
                int sdkVersion = android.os.Build.VERSION.SDK_INT; // 取得SDK版本
                // Only below API level 11, and only while the file exceeds 2097152 bytes and the
                // screen is still alive, the image is re-encoded smaller. Each pass checks the
                // size again, so a file that is still too big is shrunk again.
                while (oldFile.exists() && oldFile.length() > 2097152 && delHandler != null && sdkVersion < 11) {
                    // 判断文件是否存在
                    FileOutputStream fos = null;
                    try {
                        if (oldFile.exists()) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = false;
                            // The image is decoded at one sixth of each side and written as JPEG
                            // quality 80 to temp_<name>. The original is then deleted and the temp
                            // file is renamed to take its place.
                            opts.inSampleSize = 6;
                            Bitmap srcBitmap = BitmapFactory.decodeFile(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/"
                                    + Constants.account + "/map/" + name, opts);
                            fos = new FileOutputStream(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
                                    + "temp_" + name);
                            Log.i("MapDebug", "srcBitmap==null" + (srcBitmap == null));
                            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            srcBitmap.recycle();
                            oldFile.delete();

                            File newFile = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
                                    + "temp_" + name);
                            newFile.renameTo(new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/organization/" + Constants.account + "/map/"
                                    + name));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // stop shrinking after a failure
                        break;
                    } finally {
                        if (null != fos) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // A local copy means delHandler being nulled between the check and the send cannot
                // cause a call on null.
                Handler currentHandler = delHandler;
                if (currentHandler != null)
                    currentHandler.sendEmptyMessage(2);
                super.run();
            }
        }.start();
        super.onCreate(savedInstanceState);

    }

    /**
     * The initial size is rounded up to a power of two when it is 8 or less, and otherwise up to a
     * multiple of 8. Example: a 4000x3000 image with a 1080x1920 window gives an initial size of
     * 3, which rounds to 4.
     */
    public static int computeSampleSize(int width, int height, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(width, height, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private static int computeInitialSampleSize(int w, int h, int minSideLength, int maxNumOfPixels) {
        double w1 = (double) w;
        double h1 = (double) h;
        // lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels.
        // upperBound is the largest factor that keeps both sides at least minSideLength. A value
        // of -1 turns off that bound.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w1 * h1 / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w1 / minSideLength),
                Math.floor(h1 / minSideLength));

        // In the example above lowerBound is ceil(sqrt(12000000/2073600)) = 3 and upperBound is
        // min(3, 2) = 2, so 3 is returned.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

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
        if (delHandler != null) {
            // Dropping queued messages means a pending message 2 cannot touch the WebView of a
            // destroyed screen.
            delHandler.removeCallbacksAndMessages(null);
        }
        delHandler = null;
        super.onDestroy();
    }

    @Override
    protected void onRestart() {

        isNeedStop = true;
        Constants.mContext = this;
        Constants.isStop = false;
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Constants.isStop is set only when the screen stops without the back key having been
        // pressed.
        if (isNeedStop) {
            Constants.isStop = true;
        }
        super.onStop();
    }

    public void initListener() {

        // Downloads requested by the page are ignored.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {

            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView arg0, String arg1) {
                // The spinner opened in onPageStarted is closed once loading ends.
                if (myProgress != null && myProgress.isShowing()) {
                    myProgress.dismiss();
                }
                super.onPageFinished(arg0, arg1);
            }

            @Override
            public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
                // 创建ProgressDialog对象
                myProgress = new ProgressDialog(MapActivity.this);
                // 设置进度条风格，风格为圆形，旋转的
                myProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Cancelable, so the user can dismiss the spinner if loading hangs.
                myProgress.setCancelable(true);
                // 设置ProgressDialog 提示信息
                myProgress.setMessage(MapActivity.this.getString(R.string.emergency_str41));
                // 显示对话框
                myProgress.show();

                super.onPageStarted(arg0, arg1, arg2);
            }

        });

    }
}
