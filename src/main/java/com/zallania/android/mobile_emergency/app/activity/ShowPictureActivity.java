/*
 * Full-screen image viewer that pages through either one downloaded web image or every image file
 * in the folder of a local path, and follows device rotation by hand. The intent extras "path",
 * "isWebImage" and "isNeedAnim" drive it, and the pages are built once on the first window-focus
 * callback. An OrientationEventListener requests a new screen orientation when the sensor angle
 * enters another sector. It then hides the pager and posts message 1 to the static handler, which
 * 500 ms later rebuilds the pages and shows the pager again. Tapping the pager acts as back, and
 * onDestroy stops the listener and clears the handler.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.MyTouchImageView;
import com.zallania.jalsatec.MyView.MyViewPager;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.support.DownImageNotInThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowPictureActivity extends BaseActivity {
    PagerAdapter adapter;

    /**
     * Public and static so other code can post to it. It is set in onCreate and nulled in
     * onDestroy, so every sender must check for null. Message 1 rebuilds the pages and message 2
     * forces portrait.
     */
    public static Handler handler;
    boolean isNeedAnim = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Constants.mContext = this;
        isNeedAnim = getIntent().getBooleanExtra("isNeedAnim", false);
        setContentView(R.layout.activity_myviewpager_1);
        Log.i("lujingang","ShowPictureActivity onCreate");
        myOrientoinListener = new MyOrientoinListener(ShowPictureActivity.this);
        // autoRotateOn is only logged; the listener below changes orientation whether or not
        // system auto-rotate is on.
        boolean autoRotateOn = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
        Log.i("lujingang","autoRotateOn="+autoRotateOn);
        if(myOrientoinListener!=null)
            myOrientoinListener.enable();
        handler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                if(msg.what==1)
                {
                    // Rebuilds the adapter from scratch for the current mode, then makes the pager
                    // visible again after a rotation hid it.
                    if(isWebImage)
                    {
                        initWebViewImage();
                    }
                    else
                    {
                        initImageData();
                    }

                    viewPager.setVisibility(View.VISIBLE);
                }
                else if(msg.what==2)
                {
                    int screenOrientation = getResources().getConfiguration().orientation;
                    // Message 2: when the configuration is not portrait, request portrait. If the
                    // tracked rotation was not already ROTATION_0, hide the pager and schedule the
                    // same rebuild that a sensor-driven turn uses.
                    if(screenOrientation == Configuration.ORIENTATION_PORTRAIT || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT){}
                    else
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        if(SCREEN_ORIENTATION != Surface.ROTATION_0&&viewPager!=null)
                        {
                            Log.i("lyujingang","SCREEN_ORIENTATION 竖屏");
                            viewPager.setVisibility(View.GONE);
                            if(handler!=null)
                                handler.sendEmptyMessageDelayed(1,500);
                        }
                        SCREEN_ORIENTATION = Surface.ROTATION_0;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onDestroy()
    {
        if(myOrientoinListener!=null)
            myOrientoinListener.disable();
        // Removing queued messages and clearing the static field keeps a delayed message 1 from
        // rebuilding pages on a destroyed activity.
        if(handler!=null)
            handler.removeCallbacksAndMessages(null);
        handler = null;
        super.onDestroy();
    }
    /**
     * Reassigned by every rebuild and null until the first build, so the orientation code checks
     * it before hiding it.
     */
    private MyViewPager viewPager;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i("lujingang","onWindowFocusChanged");
        // This callback can fire many times. isInitData limits the build to the first call, and
        // isWebImage is re-read from the intent on each call.
        isWebImage = getIntent().getBooleanExtra("isWebImage", false);
        if(isWebImage){
            if(!isInitData){
                isInitData = true;
                initWebViewImage();
            }
        }else {
            if(!isInitData){
                isInitData = true;
                initImageData();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 当前的位置
     */

    private int currentPage = 0;
    List<View> views = new ArrayList<View>();
    /**
     * isInitData guards the one-time build; isWebImage chooses web or local mode for both the
     * first build and later rebuilds.
     */
    boolean isInitData = false;
    boolean isWebImage = false;
    /**
     * Web mode caches the image under the account's temp folder on external storage. It downloads
     * the image on a background task when the file is absent and shows it as a single page.
     */
    public void initWebViewImage(){
        final String path = getIntent().getStringExtra("path");
        Log.i("lujingang","initWebViewImage path"+path);

        String fileName = "";
        try {
            // The cache name is the last URL segment plus ".data", and the path below appends
            // ".data" again, so ".../img/a.jpg" maps to temp/a.jpg.data.data. A null path throws
            // here, is caught, and leaves the name empty.
            fileName = path.substring(path.lastIndexOf("/")+1);
            fileName += ".data";
        }catch (Exception e){}
        final String destFilePath = FileUtils.getSDPath()+"/JalsaTec/"+Constants.account+"/temp/"+fileName+".data";
        if(!new File(destFilePath).exists()){
            // The dialog is cancelable, and cancelling it does not stop the download;
            // onPostExecute still runs and builds the page if the file arrives.
            myProgress = new LoadingDialog(this,R.layout.view_tips_loading2);
            myProgress.setCancelable(true);
            myProgress.setCanceledOnTouchOutside(true);
            myProgress.show();
            new AsyncTask<Bitmap, Bitmap, Bitmap>(){
                @Override
                protected Bitmap doInBackground(Bitmap... params) {

                    DownImageNotInThread DownImage= new DownImageNotInThread(destFilePath, path,
                            new DownImageNotInThread.DownloadImageCallBack() {

                                @Override
                                public void onDownloadSuccess(String filePath) {}

                                @Override
                                public void onDownloadStart() {

                                }

                                @Override
                                public void onUpdateProgress(int progress)
                                {

                                }

                                @Override
                                public void onDownloadFail() {

                                }
                            });
                    // The download runs synchronously on the background thread. The callbacks are
                    // empty, so success is judged afterwards only by whether the file exists.
                    DownImage.run();

                    return null;

                }

                @Override
                protected void onPostExecute(Bitmap result)
                {
                    if(myProgress!=null&&myProgress.isShowing())
                        myProgress.dismiss();
                    // If the download produced no file, the dialog is closed and no adapter is set
                    // on the pager.
                    if(!new File(destFilePath).exists())
                        return;
                    viewPager=(MyViewPager) findViewById(R.id.viewpager1);
                    LinearLayout tipsBox=(LinearLayout) findViewById(R.id.tipsBox);

                    // A single page backed by the cached file; if loading throws, an empty
                    // MyTouchImageView is returned instead.
                    adapter=new PagerAdapter(){

                        @Override
                        public int getCount() {
                            return 1;
                        }

                        @Override
                        public boolean isViewFromObject(View arg0, Object arg1) {
                            return arg0==arg1;
                        }

                        @Override
                        public void destroyItem(ViewGroup container, int position,
                                                Object object) {
                            Log.i("lujingang","destroyItem position="+position+"count="+container.getChildCount());
                        }

                        @Override
                        public Object instantiateItem(ViewGroup container, int position) {
                            Log.i("lujingang","instantiateItem="+position+"path="+path);
                            try {
                                MyTouchImageView iv=new MyTouchImageView(ShowPictureActivity.this, destFilePath);
                                container.addView(iv);
                                return iv;
                            }catch (Exception e){
                                Log.i("lujingang","instantiateItem="+position+"path="+path+"e="+e.toString());
                                return new MyTouchImageView(ShowPictureActivity.this);
                            }
                        }


                    };

                    // A tap on the pager acts like the back key and closes the viewer.
                    viewPager.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            onBackPressed();
                        }
                    });

                    viewPager.setAdapter(adapter);
                    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
                        @Override
                        public void onPageScrollStateChanged(int arg0) {

                        }
                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {

                        }
                        @Override
                        public void onPageSelected(int position) {
                        }
                    });
                    viewPager.setCurrentItem(0);
                    super.onPostExecute(result);
                }
            }.execute();
        }else {
            // When the cached file already exists, the same single-page adapter is built at once,
            // with no dialog.
            viewPager=(MyViewPager) findViewById(R.id.viewpager1);
            LinearLayout tipsBox=(LinearLayout) findViewById(R.id.tipsBox);

            adapter=new PagerAdapter(){

                @Override
                public int getCount() {
                    return 1;
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0==arg1;
                }

                @Override
                public void destroyItem(ViewGroup container, int position,
                                        Object object) {
                    Log.i("lujingang","destroyItem position="+position+"count="+container.getChildCount());
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    Log.i("lujingang","instantiateItem="+position+"path="+path);
                    try {
                        MyTouchImageView iv=new MyTouchImageView(ShowPictureActivity.this, destFilePath);
                        container.addView(iv);
                        return iv;
                    }catch (Exception e){
                        Log.i("lujingang","instantiateItem="+position+"path="+path+"e="+e.toString());
                        return new MyTouchImageView(ShowPictureActivity.this);
                    }
                }


            };

            viewPager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });

            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }
                @Override
                public void onPageSelected(int position) {
                }
            });
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Shown only while a web image is downloading.
     */
    LoadingDialog myProgress;

    public void initImageData()
    {
        // Local mode: "path" names one image, the image files in its folder become the pages, and
        // the pager opens on that image.
        final String filePath = getIntent().getStringExtra("path");

        initFileList(filePath);


        viewPager=(MyViewPager) findViewById(R.id.viewpager1);
        LinearLayout tipsBox=(LinearLayout) findViewById(R.id.tipsBox);

        adapter=new PagerAdapter(){

            @Override
            public int getCount() {
                // The page count follows listFiles, which initFileList replaces before the adapter
                // is created. A path that does not exist gives zero pages.
                return listFiles.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0==arg1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                Log.i("lujingang","destroyItem position="+position+"count="+container.getChildCount());
                if(container!=null)
                    try {
                        // Pages are added in instantiateItem and removed here, so the pager holds
                        // only the views it currently keeps alive.
                        container.removeView((MyTouchImageView)object);
                    }catch (Exception e){
                        Log.i("lujingang","destroyItem error="+e.toString()+"  "+(container==null));
                    }

            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Log.i("lujingang","instantiateItem="+position);
                MyTouchImageView iv=new MyTouchImageView(ShowPictureActivity.this, listFiles.get(position).getAbsolutePath());
                container.addView(iv);
                return iv;
            }


        };

        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
            @Override
            public void onPageSelected(int position) {
                // Writing the shown file back into the intent's "path" means a rebuild after
                // rotation reads this file and reopens the same page rather than the first one.
                getIntent().putExtra("path", listFiles.get(position).getAbsolutePath());
            }
        });
        viewPager.setCurrentItem(selectPostion);

    }

    List<File> listFiles = new ArrayList<File>();
    int selectPostion = 0;

    /**
     * Collects the image files in the folder of filePath and records the index of filePath among
     * them in selectPostion.
     */
    public void initFileList(String filePath){

        listFiles = new ArrayList<File>();
        File f = new File(filePath);
        if (f.exists())
        {
            // Files keep the order listFiles returns, and that order is also the page order.
            File files[] = f.getParentFile().listFiles();

            for(int i=0;i<files.length;i++){
                File file = files[i];
                // The extension is the text after the last dot, lowercased; a name with no dot
                // gives the whole name. Example: "Photo.JPG" gives "jpg" and is kept.
                String extendName = file.getName().substring(file.getName().lastIndexOf(".")+1, file.getName().length()).toLowerCase();
                String pureName = file.getName().replace("."+extendName, "");
                if(extendName.equals("jpg")||extendName.equals("gif")||extendName.equals("png")||extendName.equals("jpeg")||extendName.equals("bmp"))
                {
                    listFiles.add(file);
                }

                else if(pureName.indexOf(".")>=0)
                {

                    // Second check for double extensions. "a.jpg.data" gives "data" first, then
                    // pureName "a.jpg" gives "jpg", so the file is kept. replace removes every
                    // occurrence of ".data" in the name, not only the last one.
                    String extendName2 = pureName.substring(pureName.lastIndexOf(".")+1, pureName.length()).toLowerCase();
                    if(extendName2.equals("jpg")||extendName2.equals("gif")||extendName2.equals("png")||extendName2.equals("jpeg")||extendName2.equals("bmp"))
                            listFiles.add(file);

                }

            }
        }

        for(int i=0;i<listFiles.size();i++){

            // Matching compares absolute paths. If nothing matches, selectPostion keeps its
            // previous value, which is 0 on first use.
            if(listFiles.get(i).getAbsolutePath().equals(f.getAbsolutePath())){
                selectPostion = i;
                break;
            }
        }

    }


    @Override
    protected void onResume() {
        // Registers as the shared context and finishes if the app is inactive. It then resets the
        // background unread count and posts message 5 to the main handler.
        Constants.mContext = this;
        super.onResume();

        if(!Constants.isActive)
        {
            finish();
        }
        if (MsgHandler.mainHandler != null )
        {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }


    @Override
    public void onBackPressed()
    {
        // System.gc() is only a hint to the collector. The close animation is applied after super
        // finishes the activity, and only when the caller asked for it.
        ChatActivity.isNeedFinished = false;
        System.gc();
        super.onBackPressed();
        if(isNeedAnim)
            overridePendingTransition(R.anim.my_scale_close_action, R.anim.my_alpha_action);
    }

    /**
     * Last rotation the listener requested, as a Surface.ROTATION_* value. The start value -1
     * matches no sector, so the first turn into any sector hides the pager and rebuilds it.
     */
    int SCREEN_ORIENTATION = -1;
    MyOrientoinListener myOrientoinListener;

    // 定义屏幕旋转监听器

    class MyOrientoinListener extends OrientationEventListener
    {
        public MyOrientoinListener(Context context)
        {
            super(context);
        }

        public MyOrientoinListener(Context context, int rate)
        {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int rotation)
        {
            try
            {
                // Each guard returns early while MainActivity shows an alert or panic dialog with
                // pending entities, so the screen does not turn under that dialog. An exception
                // inside a check is ignored and the next check runs.
                if (MainActivity.alertReleasedDialogEntities != null && MainActivity.alertReleasedDialogEntities.size() > 0  && MainActivity.handler != null && MainActivity.releasedAlertDialog != null && MainActivity.releasedAlertDialog.isShowing())
                {
                    return;
                }
            }catch (Exception e){}
            try
            {
                if (MainActivity.alertDialogEntities != null && MainActivity.alertDialogEntities.size() > 0  && MainActivity.handler != null && MainActivity.alertDialog != null && MainActivity.alertDialog.isShowing())
                {
                    return;
                }
            }catch (Exception e){}
            try
            {
                if (MainActivity.panicReleasedDialogEntities != null && MainActivity.panicReleasedDialogEntities.size() > 0  && MainActivity.handler != null && MainActivity.releasedPanicDialog != null && MainActivity.releasedPanicDialog.isShowing())
                {
                    return;
                }
            }catch (Exception e){}
            try {
                if (MainActivity.panicDialogEntities != null && MainActivity.panicDialogEntities.size() > 0  && MainActivity.handler != null && MainActivity.panicDialog != null && MainActivity.panicDialog.isShowing())
                {
                    return;
                }
            }catch (Exception e){}
            int screenOrientation = getResources().getConfiguration().orientation;
            Log.i("lyujingang","SCREEN_ORIENTATION screenOrientation="+screenOrientation);
            if (((rotation >= 0) && (rotation < 45)) || (rotation > 315))
            {
                // Portrait is skipped only when the configuration is already portrait and the last
                // request was not reverse portrait. Turning back from reverse portrait therefore
                // requests portrait again.
                if(screenOrientation == Configuration.ORIENTATION_PORTRAIT && SCREEN_ORIENTATION != Surface.ROTATION_270){}else{
                    //设置竖屏

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // Rebuilds only when the tracked sector changes and the pager exists: the
                    // pager is hidden now and redrawn 500 ms later through message 1.
                    if(SCREEN_ORIENTATION != Surface.ROTATION_0&&viewPager!=null)
                    {
                        Log.i("lyujingang","SCREEN_ORIENTATION 竖屏");
                        viewPager.setVisibility(View.GONE);
                        if(handler!=null)
                            handler.sendEmptyMessageDelayed(1,500);
                    }
                    SCREEN_ORIENTATION = Surface.ROTATION_0;

                }

            }
            else
            {
                // The 226–314 sector requests landscape and records ROTATION_90. The two sectors
                // below follow the same pattern of requesting, hiding, rebuilding and recording.
                if (rotation > 225 && rotation < 315)
                {

                    if(screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                        //设置横屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        if(SCREEN_ORIENTATION != Surface.ROTATION_90&&viewPager!=null)
                        {
                            Log.i("lyujingang","SCREEN_ORIENTATION 横屏");
                            viewPager.setVisibility(View.GONE);
                            if(handler!=null)
                                handler.sendEmptyMessageDelayed(1,500);
                        }
                        SCREEN_ORIENTATION = Surface.ROTATION_90;
                    }
                }
                else if (rotation > 45 && rotation < 135)
                {

                    if(screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
                        //设置反向横屏

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        if(SCREEN_ORIENTATION != Surface.ROTATION_180&&viewPager!=null)
                        {
                            Log.i("lyujingang","SCREEN_ORIENTATION 反向横屏");
                            viewPager.setVisibility(View.GONE);
                            if(handler!=null)
                                handler.sendEmptyMessageDelayed(1,500);
                        }
                        SCREEN_ORIENTATION = Surface.ROTATION_180;
                    }
                }
                else if (rotation > 135 && rotation < 225)
                {

                    if(screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT){
                        //设置反向竖屏

                        setRequestedOrientation(ActivityInfo. SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        if(SCREEN_ORIENTATION != Surface.ROTATION_270&&viewPager!=null)
                        {
                            Log.i("lyujingang","SCREEN_ORIENTATION 反向竖屏");
                            viewPager.setVisibility(View.GONE);
                            if(handler!=null)
                                handler.sendEmptyMessageDelayed(1,500);
                        }
                        SCREEN_ORIENTATION = Surface.ROTATION_270;
                    }
                }
            }
        }
    }
}
