/*
 * Shows the fast alert screen: a ViewPager with up to three pages (critical alerts, important
 * alerts and report tips), each filled from a list held statically in MainActivity. initView
 * builds all three pages and their adapters. initFastListData chooses which pages are present from
 * the sizes of those lists and rebuilds the pager. initImageView and MyOnPageChangeListener keep
 * the tab colours and the sliding bar in step with currIndex. Tapping a critical alert or report
 * tip either opens a group picker or fetches a tip file on a worker thread through initTipFiles,
 * which returns its result through the static handler as numbered messages.
 */
package com.zallania.jalsatec.activity.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.adapter.FastAlertAdapter2;
import com.zallania.jalsatec.adapter.FastAlertImportantAdapter;
import com.zallania.jalsatec.adapter.FastAlertReportAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.FastAlertEntity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.jalsatec.utils.GetFileImageView;
import com.zallania.log.MyLog;
import com.zallania.support.HttpDownload;
import com.zallania.support.JNIMsgProxy;
import com.zallania.support.ReadSelfFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastAlertActivity extends BaseActivity {
    /**
     * In-memory bitmap cache filled by initImage. It is keyed by the image URL with surrounding
     * spaces trimmed, so "a.png " and "a.png" share one entry. An entry is dropped when the
     * FileUtils.checkIconIsSafety callback passes false for its disk copy.
     */
    Map<String, Bitmap> fastAlertIcons = new HashMap<String, Bitmap>();
    ImageSize imageSize;

    FastAlertAdapter2 fastAlertAdapter2;
    FastAlertImportantAdapter importantAdapter;
    FastAlertReportAdapter fastAlertReportAdapter;

    TextView tv_title;
    ImageView iv_loading;
    ImageView back_btn;
    RelativeLayout error_lay;
    LinearLayout lay_since_state;
    ImageView iv_critical_icon, iv_important_icon, iv_report_icon;
    TextView tv_critical_tag, tv_important_tag, tv_report_tag;
    View top_menu_view;
    View split_view;
    View critical_top_menu;
    View important_top_menu;
    View report_top_menu;
    int iconWidth;//路径图片的宽高
    /**
     * Lets onResume send the first notice group list request at most once per instance. It is
     * cleared as soon as that request is sent.
     */
    boolean isFirstOnResume = true;
    /**
     * Time in ms of the last report-list tap that was acted on. It is used to drop taps that come
     * less than a second apart.
     */
    long clickItemTime = 0;

    int fast_alert_send_seq = 0;

    ListView fast_alert_list_view;
    View view1;//第一个图层
    View view2;//第二个图层
    View view3;//第三个图层

    ListView lv_important;
    ListView lv_report;

    ViewPager fast_alert_viewpager;
    List<View> pageviews;//程序图层
    DisplayImageOptions options;

    /**
     * Static, so each call to initViewData replaces it. Code that posts to
     * FastAlertActivity.handler reaches the handler of the instance that ran initViewData last.
     * The message numbers it acts on are handled in handleMessage below.
     */
    public static Handler handler;

    PagerAdapter mPagerAdapter;
    LoadingDialog operateProgress;
    LoadingDialog fastAlertSendingProgress;

    /**
     * Counts tip-file requests. Each tap increments it before calling initTipFiles. A worker
     * thread's result is acted on only if the number it was given still equals this value when it
     * finishes.
     */
    int fastTipRequestSeq;
    /**
     * Group for the current tip request. initTipFiles writes it on the UI thread, and handler
     * message 1 reads it to set up ChatActivity before opening TipTypeActivity.
     */
    GroupEntity selectedReportGroupEntity;
    final int SEND_FAST_ALERT_REQ = 1;//发起fastalert请求
    final int SEND_FAST_ALERT_SUCCESS = 1;//fastalert请求成功
    final int SEND_FAST_REPORT_REQ = 2;//发起fastreport请求
    final int SEND_FAST_REPORT_SUCCESS = 1;//fastreport请求成功
    FastAlertEntity sendingFastAlertEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_alert);
        // Sets the shared context before any init step runs. initTopView checks its type, and
        // initProgressDialog builds its dialog on it.
        Constants.mContext = FastAlertActivity.this;
        // initView must run first, because initFastListData and initImageView use the views and
        // the pageviews list it creates. initViewData runs before initFastListData so the handler
        // exists when the delayed message below is posted.
        initView();

        initViewData();
        initImageView();
        initFastListData();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(8, 800);
        }
    }

    public void initViewData() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Result of initTipFiles. It is ignored unless the loading dialog is still
                // showing, so a user who cancelled the dialog before the file was read sees
                // nothing open.
                if (msg.what == 1) {//提示文件准备完成
                    if (operateProgress != null && operateProgress.isShowing()) {
                        operateProgress.dismiss();
                        String exploreUrl = msg.getData().getString("exploreUrl");
                        TipTypeEntity tipTypeEntity = (TipTypeEntity) msg.getData().getSerializable("tipTypeEntity");
                        // A non-empty explore URL takes priority and is passed to whichever app
                        // handles ACTION_VIEW for that URI. An empty string, which initTipFiles
                        // leaves when no file could be read, falls through to the tip screen as
                        // long as both the tip and the selected group are present.
                        if (exploreUrl != null && !exploreUrl.equals("")) {
                            Uri uri = Uri.parse(exploreUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            FastAlertActivity.this.startActivity(intent);
                        } else if (tipTypeEntity != null && selectedReportGroupEntity != null) {
                            // These shared statics tell the chat and tip screens which group they
                            // belong to. They are set before the activity starts so
                            // TipTypeActivity can read them from its first call.
                            ChatActivity.groupEntity = selectedReportGroupEntity;
                            Constants.inGroupId = selectedReportGroupEntity.getGroupId();
                            Constants.isInGroup = true;

                            Intent intent2 = new Intent(FastAlertActivity.this, TipTypeActivity.class);
                            intent2.putExtra("tip", tipTypeEntity);
                            intent2.putExtra("listType", (int) tipTypeEntity.getBullyType());
                            intent2.putExtra("isNeedShowGroupName", true);
                            // Request code 2 is also used for both ReportToGroupListActivity
                            // launches, so a result handler cannot tell the two screens apart by
                            // code.
                            FastAlertActivity.this.startActivityForResult(intent2, 2);
                            Log.i("appdebug", "StartTipActivity");
                        }
                    }
                } else if (msg.what == 2) {

                    // Stale request: only the loading dialog is closed, and any error while
                    // closing it is printed rather than thrown.
                    try {
                        if (operateProgress != null && operateProgress.isShowing()) {
                            operateProgress.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (msg.what == 3) {

                    // Recomputes which pages exist, refreshes all three adapters and, if needed,
                    // rebuilds the pager.
                    initFastListData();
                } else if (msg.what == 4) {

                } else if (msg.what == 5) {

                } else if (msg.what == 6) {
                    // Refreshes the title, spinner, mute bar and error layout for the current
                    // connection state.
                    initTopView();
                } else if (msg.what == 7) {
                    // Each bundle is queued on the shared RevGroupListDataThread list. A new
                    // thread starts only when the isRunning flag is false, so a burst of message 7
                    // posts while it is set only adds bundles to the queue.
                    Bundle data = msg.getData();

                    RevGroupListDataThread.listBundles.add(data);
                    if (!RevGroupListDataThread.isRunning) {
                        new RevGroupListDataThread().start();
                    }
                } else if (msg.what == 8) {

                } else if (msg.what == 9) {
                    try {
                        // Refreshes only the mute bar. Exceptions are printed so a failing refresh
                        // cannot break the message loop.
                        initSienceStateLay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     * Shows lay_since_state only when the app is online and Constants.onLineMute equals 1. Being
     * offline, or any other mute value, hides it. For example, online with onLineMute 0 hides it.
     * Nothing happens if the layout was not found.
     */
    public void initSienceStateLay() {
        if (lay_since_state != null) {
            if (Constants.isOffline || Constants.onLineMute != 1) {
                lay_since_state.setVisibility(View.GONE);
            } else {
                lay_since_state.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds the header and tab views, inflates one page per alert kind with its adapter, and wires
     * the tab and list click listeners. Pages are only created here; initFastListData decides
     * which ones are put into pageviews and shown.
     */
    public void initView() {
        tv_title = (TextView) FastAlertActivity.this.findViewById(R.id.tv_common_title);
        iv_loading = (ImageView) FastAlertActivity.this.findViewById(R.id.iv_loading);
        error_lay = (RelativeLayout) FastAlertActivity.this.findViewById(R.id.error_lay);
        lay_since_state = (LinearLayout) FastAlertActivity.this.findViewById(R.id.lay_since_state);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        // The back button is hidden on this screen.
        back_btn.setVisibility(View.GONE);

        fast_alert_viewpager = (ViewPager) FastAlertActivity.this.findViewById(R.id.fast_alert_viewpager);
        top_menu_view = findViewById(R.id.top_menu_view);
        split_view = findViewById(R.id.split_view);
        critical_top_menu = findViewById(R.id.critical_top_menu);
        important_top_menu = findViewById(R.id.important_top_menu);
        report_top_menu = findViewById(R.id.report_top_menu);
        tv_critical_tag = (TextView) findViewById(R.id.tv_critical_tag);
        tv_important_tag = (TextView) findViewById(R.id.tv_important_tag);
        tv_report_tag = (TextView) findViewById(R.id.tv_report_tag);
        iv_critical_icon = (ImageView) findViewById(R.id.iv_critical_icon);
        iv_important_icon = (ImageView) findViewById(R.id.iv_important_icon);
        iv_report_icon = (ImageView) findViewById(R.id.iv_report_icon);

        //获取滚动条
        scrollbar = (ImageView) findViewById(R.id.scrollbar);

        //将要分页显示的View装入数组中
        pageviews = new ArrayList<View>();

        if (true) {
            view1 = getLayoutInflater().inflate(R.layout.fast_alert_critical_view2, null);
            fast_alert_list_view = (ListView) view1.findViewById(R.id.fast_alert_list_view);
            // The adapter is given MainActivity.availiableList, the same list whose size
            // initFastListData uses to add or drop this page, together with the screen width in
            // pixels.
            fastAlertAdapter2 = new FastAlertAdapter2(MainActivity.availiableList, this, getWindowManager().getDefaultDisplay().getWidth(), new FastAlertAdapter2.ItemClickListener() {

                @Override
                public void onItemClick(FastAlertEntity fastAlertEntity) {

                    // Only items with fast type 1 respond to a tap; other types, and a null
                    // entity, are ignored.
                    if (fastAlertEntity != null && fastAlertEntity.getFastType() == 1) {

                        TipTypeEntity tipTypeEntity = new TipTypeEntity();
                        tipTypeEntity.setTipName(fastAlertEntity.getAlertType());
                        tipTypeEntity.setRevGroupList(fastAlertEntity.getRevGroups());
                        // With exactly one receiving group, the tip is fetched for that group
                        // straight away. With zero or several groups, the user picks one in
                        // ReportToGroupListActivity, which receives the entity under
                        // "tipTypeEntity".
                        if (tipTypeEntity.getRevGroupList().size() == 1) {
                            GroupEntity groupEntity = tipTypeEntity.getRevGroupList().get(0);
                            TipTypeEntity tipTypeEntity2 = groupEntity.getFastTipTypeEntity();
                            // If the single group has no fast tip entity, the tap does nothing: no
                            // dialog or request is started.
                            if (tipTypeEntity2 != null) {
                                // Incrementing before the call makes this request the newest. Any
                                // earlier request still running will then only dismiss a dialog
                                // when it finishes, instead of opening its result.
                                fastTipRequestSeq++;
                                String tipNameString = tipTypeEntity2.getTipName();
                                String filePathString = tipTypeEntity2.getFilePath();
                                initTipFiles(tipNameString, filePathString, tipTypeEntity2, fastTipRequestSeq, groupEntity);
                            }
                        } else {
                            Intent intent = new Intent(FastAlertActivity.this, ReportToGroupListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("tipTypeEntity", tipTypeEntity);
                            intent.putExtras(bundle);

                            startActivityForResult(intent, 2);
                        }
                    }

                }
            });

            fast_alert_list_view.setAdapter(fastAlertAdapter2);
        }

        if (true) {
            view2 = getLayoutInflater().inflate(R.layout.fast_alert_important_view, null);
            lv_important = (ListView) view2.findViewById(R.id.lv_important);
            importantAdapter = new FastAlertImportantAdapter(this, MainActivity.importantAlertTypes);
            lv_important.setAdapter(importantAdapter);
        }

        if (true) {
            view3 = getLayoutInflater().inflate(R.layout.fast_alert_report_view, null);
            lv_report = (ListView) view3.findViewById(R.id.lv_report);
            fastAlertReportAdapter = new FastAlertReportAdapter(this, MainActivity.reportTipTypeEntities);
            lv_report.setAdapter(fastAlertReportAdapter);
        }

        // Resets the shared tab count to 0. Until other code raises it, initImageView hides the
        // tab strip and the bar.
        MainActivity.topTabCount = 0;
        critical_top_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Critical is always page 0 when present, because initFastListData inserts view1
                // at index 0.
                fast_alert_viewpager.setCurrentItem(0);
            }
        });


        important_top_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page index depends on which kinds are shown. With all three, important is
                // page 1. With two, it is page 1 after critical, or page 0 when critical is
                // absent. For example, important plus report makes important page 0.
                if (MainActivity.topTabCount == 3) {
                    fast_alert_viewpager.setCurrentItem(1);
                } else if (MainActivity.topTabCount == 2) {
                    if (MainActivity.isSupportCritical && MainActivity.isSupportImportant) {
                        fast_alert_viewpager.setCurrentItem(1);
                    } else if (MainActivity.isSupportImportant && MainActivity.isSupportReport) {
                        fast_alert_viewpager.setCurrentItem(0);
                    }
                }
            }
        });


        report_top_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With three tabs, report is page 2. With two tabs, report is page 1 whether the
                // other tab is critical or important.
                if (MainActivity.topTabCount == 3) {
                    fast_alert_viewpager.setCurrentItem(2);
                } else if (MainActivity.topTabCount == 2) {
                    if (MainActivity.isSupportCritical && MainActivity.isSupportImportant) {

                    } else if (MainActivity.isSupportCritical && MainActivity.isSupportReport) {
                        fast_alert_viewpager.setCurrentItem(1);
                    } else if (MainActivity.isSupportImportant && MainActivity.isSupportReport) {
                        fast_alert_viewpager.setCurrentItem(1);
                    }
                }
            }
        });


        lv_important.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        lv_report.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps less than 1000 ms after the last one that was acted on are dropped. For
                // example, a tap at 10000 ms followed by one at 10600 ms is ignored, and one at
                // 11100 ms goes through. Math.abs also drops taps when the clock has moved back by
                // less than a second.
                if ((Math.abs(System.currentTimeMillis() - clickItemTime) < 1000)) {
                    return;
                }
                clickItemTime = System.currentTimeMillis();

                // Offline: a dialog showing only the OK button explains the network error, and no
                // request is made.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(FastAlertActivity.this);
                    builder.setCommentStr(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            dialog.dismiss();
                        }
                    });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                    return;
                }
                // position indexes MainActivity.reportTipTypeEntities, the list given to
                // fastAlertReportAdapter, so rows and entries line up while that list is
                // unchanged.
                TipTypeEntity tipTypeEntity = MainActivity.reportTipTypeEntities.get(position);
                // Same single-group rule as the critical list: one receiving group fetches its tip
                // file directly; any other count opens the group picker with request code 2.
                if (tipTypeEntity.getRevGroupList().size() == 1) {
                    GroupEntity groupEntity = tipTypeEntity.getRevGroupList().get(0);
                    TipTypeEntity tipTypeEntity2 = groupEntity.getFastTipTypeEntity();
                    if (tipTypeEntity2 != null) {
                        fastTipRequestSeq++;
                        String tipNameString = tipTypeEntity2.getTipName();
                        String filePathString = tipTypeEntity2.getFilePath();
                        initTipFiles(tipNameString, filePathString, tipTypeEntity2, fastTipRequestSeq, groupEntity);
                    }
                } else {
                    Intent intent = new Intent(FastAlertActivity.this, ReportToGroupListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tipTypeEntity", tipTypeEntity);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                }
            }
        });
    }


    /**
     * Selected page. It is updated by onPageSelected, and initImageView and initFastListData clamp
     * it to topTabCount - 1 when pages disappear.
     */
    int currIndex = 0;// 当前页卡编号
    ImageView scrollbar;// 动画图片
    /**
     * Set by initImageView to the screen width divided by the visible tab count. For example, 1080
     * px over 3 tabs gives 360. Each page step moves the bar by this many pixels.
     */
    int lineWidth = 0;// 动画图片宽度
    /**
     * Computed in initImageView as (w - w) / 2, which is 0, so a bar step equals lineWidth.
     */
    float offset = 0;// 动画图片偏移量
    /**
     * initFastListData rebuilds the pager adapter on every call while this is 0, in addition to
     * whenever the page list changed.
     */
    int viewPageViewWidth = 0;
    int imageViewWidth = 0;

    /**
     * Lays out the tab strip for the current MainActivity.topTabCount. With fewer than two tabs,
     * it hides the strip, divider and bar. Otherwise it highlights the tab at currIndex, sizes the
     * bar to one tab width, places the bar under that tab, and shows only the headers of supported
     * kinds.
     */
    private void initImageView() {
        int topTabCount = MainActivity.topTabCount;
        if (true) {
            Log.i("appdebug", "FastAlertActivity fast_alert_viewpager initImageView topTabCount=" + topTabCount + " currIndex=" + currIndex);
        }
        // Returning here also keeps a count of 0 away from the division by topTabCount further
        // down.
        if (topTabCount == 0 || topTabCount == 1) {
            top_menu_view.setVisibility(View.GONE);
            split_view.setVisibility(View.GONE);
            scrollbar.setVisibility(View.GONE);
            scrollbar.clearAnimation();
            return;
        }
        // After pages are removed, currIndex may point past the end. For example, currIndex 2 with
        // two tabs becomes 1.
        if (topTabCount > 0 && currIndex > (topTabCount - 1)) {
            currIndex = topTabCount - 1;
        }

        // Highlighting follows the same page-to-kind mapping as the tab click listeners. With two
        // tabs, index 0 is the first supported kind in the order critical, important, report. The
        // selected kind gets blue text and a blue icon; the others get black text and gray icons.
        if (topTabCount == 3) {
            if (currIndex == 0) {
                tv_critical_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));

                iv_critical_icon.setImageResource(R.mipmap.critical_blue);
                iv_important_icon.setImageResource(R.mipmap.important_gray);
                iv_report_icon.setImageResource(R.mipmap.report_gray);

            } else if (currIndex == 1) {
                tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                tv_important_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));

                iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                iv_important_icon.setImageResource(R.mipmap.important_blue);
                iv_report_icon.setImageResource(R.mipmap.report_gray);
            } else if (currIndex == 2) {
                tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                tv_report_tag.setTextColor(getResources().getColor(R.color.blue_text_color));

                iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                iv_important_icon.setImageResource(R.mipmap.important_gray);
                iv_report_icon.setImageResource(R.mipmap.report_blue);
            }
        } else if (topTabCount == 2) {
            if (MainActivity.isSupportCritical && MainActivity.isSupportImportant) {
                if (currIndex == 0) {
                    tv_critical_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                    tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));

                    iv_critical_icon.setImageResource(R.mipmap.critical_blue);
                    iv_important_icon.setImageResource(R.mipmap.important_gray);
                    iv_report_icon.setImageResource(R.mipmap.report_gray);
                } else if (currIndex == 1) {
                    tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    tv_important_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                    tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));

                    iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                    iv_important_icon.setImageResource(R.mipmap.important_blue);
                    iv_report_icon.setImageResource(R.mipmap.report_gray);
                }
            } else if (MainActivity.isSupportCritical && MainActivity.isSupportReport) {
                if (currIndex == 0) {
                    tv_critical_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                    tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));

                    iv_critical_icon.setImageResource(R.mipmap.critical_blue);
                    iv_important_icon.setImageResource(R.mipmap.important_gray);
                    iv_report_icon.setImageResource(R.mipmap.report_gray);
                } else if (currIndex == 1) {
                    tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    tv_report_tag.setTextColor(getResources().getColor(R.color.blue_text_color));

                    iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                    iv_important_icon.setImageResource(R.mipmap.important_gray);
                    iv_report_icon.setImageResource(R.mipmap.report_blue);
                }
            } else if (MainActivity.isSupportImportant && MainActivity.isSupportReport) {
                if (currIndex == 0) {
                    tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    tv_important_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                    tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));

                    iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                    iv_important_icon.setImageResource(R.mipmap.important_blue);
                    iv_report_icon.setImageResource(R.mipmap.report_gray);
                } else if (currIndex == 1) {
                    tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    tv_report_tag.setTextColor(getResources().getColor(R.color.blue_text_color));

                    iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                    iv_important_icon.setImageResource(R.mipmap.important_gray);
                    iv_report_icon.setImageResource(R.mipmap.report_blue);
                }
            }
        }

        //获取分辨率
        DisplayMetrics dm = new DisplayMetrics();
        // The bar width is one share of the full screen width. For example, 1080 px with 2 tabs
        // gives w = 540.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        w = w / topTabCount;
        lineWidth = w;
        //获取图片宽度
        scrollbar.getLayoutParams().width = w;
        offset = (w - w) / 2;
        Matrix matrix = new Matrix();
        // The matrix places the bar image at x = offset, which is 0, as its starting point before
        // any animation.
        matrix.postTranslate(offset, 0);

        // 设置动画初始位置
        scrollbar.setImageMatrix(matrix);
        // A TranslateAnimation with equal start and end x, plus setFillAfter, moves the bar
        // straight to its tab and keeps it there. For example, currIndex 2 with 360 px tabs places
        // it at 720. Page 0 needs no move because the bar already starts at x 0.
        if (currIndex != 0) {
            float f = 1.0f * (lineWidth + offset);
            float one = f * currIndex;
            float two = f * currIndex;
            Animation animation = new TranslateAnimation(one, two, 0, 0);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(500);
            scrollbar.startAnimation(animation);
        }

        if (topTabCount == 0 || topTabCount == 1) {
            top_menu_view.setVisibility(View.GONE);
            split_view.setVisibility(View.GONE);
            scrollbar.setVisibility(View.GONE);
        } else {
            // Each tab header is shown or hidden by its own MainActivity support flag, separately
            // from the count used to size the bar.
            top_menu_view.setVisibility(View.VISIBLE);
            split_view.setVisibility(View.VISIBLE);
            scrollbar.setVisibility(View.VISIBLE);
            if (MainActivity.isSupportCritical) {
                critical_top_menu.setVisibility(View.VISIBLE);
            } else {
                critical_top_menu.setVisibility(View.GONE);
            }

            if (MainActivity.isSupportImportant) {
                important_top_menu.setVisibility(View.VISIBLE);
            } else {
                important_top_menu.setVisibility(View.GONE);
            }

            if (MainActivity.isSupportReport) {
                report_top_menu.setVisibility(View.VISIBLE);
            } else {
                report_top_menu.setVisibility(View.GONE);
            }
        }
    }

    //viewpage数据初始化
    public void initFastListData() {
        // Recomputes the page list. Each page is present only when its MainActivity list is
        // non-empty, and a newly added page is inserted at the index its kind takes in the order
        // critical, important, report. A page already in the list is not moved.
        boolean isPageViewChanged = false;
        try {
            if (MainActivity.availiableList.size() > 0) {
                if (!pageviews.contains(view1)) {
                    isPageViewChanged = true;
                    pageviews.add(0, view1);
                    if (true) {
                        Log.i("appdebug", "FastAlertActivity fast_alert_viewpager addview1");
                    }
                }
            } else {
                if (pageviews.contains(view1)) {
                    isPageViewChanged = true;
                    pageviews.remove(view1);
                    if (true) {
                        Log.i("appdebug", "FastAlertActivity fast_alert_viewpager removeview1");
                    }
                }
            }

            if (MainActivity.importantAlertTypes.size() > 0) {
                if (!pageviews.contains(view2)) {
                    // The index counts the kinds ahead of this one by support flag: important goes
                    // to index 1 when critical is supported, otherwise to 0.
                    int index = 0;
                    if (MainActivity.isSupportCritical) {
                        index = 1;
                    }
                    isPageViewChanged = true;
                    pageviews.add(index, view2);
                    if (true) {
                        Log.i("appdebug", "FastAlertActivity fast_alert_viewpager addview2");
                    }
                }
            } else {
                if (pageviews.contains(view2)) {
                    isPageViewChanged = true;
                    pageviews.remove(view2);
                    if (true) {
                        Log.i("appdebug", "FastAlertActivity fast_alert_viewpager removeview2");
                    }
                }
            }

            if (MainActivity.reportTipTypeEntities.size() > 0) {
                if (!pageviews.contains(view3)) {
                    // For example, with critical and important both supported, report goes to
                    // index 2; with only important supported, it goes to index 1.
                    int index = 0;
                    if (MainActivity.isSupportCritical) {
                        index = 1;
                    }
                    if (MainActivity.isSupportImportant) {
                        index = index + 1;
                    }
                    isPageViewChanged = true;
                    pageviews.add(index, view3);
                    if (true) {
                        Log.i("appdebug", "FastAlertActivity fast_alert_viewpager addview3");
                    }
                }
            } else {
                if (pageviews.contains(view3)) {
                    isPageViewChanged = true;
                    pageviews.remove(view3);
                    if (true) {
                        Log.i("appdebug", "FastAlertActivity fast_alert_viewpager removeview3");
                    }
                }
            }
        } catch (Exception ex) {
            // An exception while editing pageviews is logged and printed. The title, adapters and
            // pager below are still refreshed with whatever the list holds at that point.
            if (true) {
                Log.i("appdebug", "update view page error=" + ex.toString());
            }
            ex.printStackTrace();
        }

        // The adapters were given the MainActivity lists, so notifying them shows new rows even
        // when no page was added or removed.
        initTopView();
        if (fastAlertAdapter2 != null) {
            fastAlertAdapter2.notifyDataSetChanged();
        }
        if (fastAlertReportAdapter != null) {
            fastAlertReportAdapter.notifyDataSetChanged();
        }
        if (importantAdapter != null) {
            importantAdapter.notifyDataSetChanged();
        }
        if (true) {
            Log.i("appdebug", "FastAlertActivity fast_alert_viewpager isPageViewChanged=" + isPageViewChanged);
        }
        // The pager is rebuilt only when the set of pages changed or viewPageViewWidth is still 0.
        // Otherwise the existing adapter keeps its current pages.
        if (isPageViewChanged || viewPageViewWidth == 0) {
            // Old children are detached first because instantiateItem adds the same View objects
            // again, and Android refuses to add a View that still has a parent.
            fast_alert_viewpager.removeAllViews();
            mPagerAdapter = new PagerAdapter() {

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    // Pages are their own keys: instantiateItem returns the View itself, so
                    // identity is the right comparison.
                    return arg0 == arg1;
                }

                @Override
                public int getCount() {
                    // Counts the live pageviews list, so the pager's page count follows whatever
                    // initFastListData left in that list.
                    return pageviews.size();
                }

                @Override
                public void destroyItem(View container, int position, Object object) {
                    // If pageviews has shrunk so that position is no longer valid, the resulting
                    // exception is printed rather than thrown.
                    try {
                        ((ViewPager) container).removeView(pageviews.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public Object instantiateItem(View container, int position) {
                    ((ViewPager) container).addView(pageviews.get(position));
                    return pageviews.get(position);
                }
            };

            fast_alert_viewpager.setAdapter(mPagerAdapter);
            // A new listener is attached with each new adapter, so later swipes move the bar and
            // update currIndex.
            fast_alert_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());


            // currIndex is clamped before setCurrentItem so the pager is never asked for a page
            // past the end. For example, if the report page vanished while selected on three tabs,
            // index 2 becomes 1.
            if (MainActivity.topTabCount > 0 && currIndex > (MainActivity.topTabCount - 1)) {
                currIndex = MainActivity.topTabCount - 1;
            }

            // With a single page there is nothing to select, and initImageView hides the tab
            // strip.
            if (MainActivity.topTabCount > 1) {
                fast_alert_viewpager.setCurrentItem(currIndex);
            }

            // Runs again so tab colours, bar width and bar position match the new set of pages.
            initImageView();
        }
    }


    /**
     * Puts the icon for imageUrl into imageView using, in order, the in-memory map, the image
     * loader's disk cache file, and finally a load through ImageLoader. Before that it checks the
     * cached disk file, and when the check callback passes false it drops the map entry so the map
     * stops supplying that bitmap.
     */
    public void initImage(final String imageUrl, final ImageView imageView, FastAlertEntity fastAlertEntity) {
        final ImageView img_group_icon = imageView;

        try {
            if (imageUrl != null && !imageUrl.trim().equals("")) {
                // The disk cache path for the URL is derived whether or not the file exists yet;
                // the check runs only when the file is present.
                String ImgiconPath = ImageLoader.getInstance().getDiscCache().get(imageUrl).getPath();
                final File iconFile = new File(ImgiconPath);
                if (iconFile.exists()) {
                    FileUtils.checkIconIsSafety(ImgiconPath, imageUrl, new FileUtils.CheckIconIsSafetyListener() {

                        @Override
                        public void checkIconResult(boolean isSafetyIcon, String arg1) {
                            if (true) {
                                Log.i("appdebug", "checkIconIsSafety=" + isSafetyIcon);
                            }
                            // The entry is removed only when the check fails and the file is still
                            // on disk.
                            if (!isSafetyIcon && iconFile.exists()) {
                                fastAlertIcons.remove(imageUrl.trim());
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String ImgiconPath = ImageLoader.getInstance().getDiscCache().get(imageUrl).getPath();
            File iconFile = new File(ImgiconPath);
            // The disk copy is decoded only when the map has no bitmap for this URL. imageSize's
            // width and height are passed to GetFileImageView, and the result is cached under the
            // trimmed URL.
            if (iconFile.exists() && fastAlertIcons.get(imageUrl.trim()) == null) {
                Bitmap bitmap = GetFileImageView.decodeSampledBitmapFromFd(iconFile.getAbsolutePath(), imageSize.getWidth(),
                        imageSize.getHeight());
                fastAlertIcons.put(imageUrl.trim(), bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A cached bitmap is shown at once. Otherwise the image is loaded asynchronously and
        // appears when loading completes.
        if (fastAlertIcons.get(imageUrl.trim()) != null) {
            img_group_icon.setImageBitmap(fastAlertIcons.get(imageUrl.trim()));
        } else {
            ImageLoader.getInstance().loadImage(imageUrl, imageSize, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                    if (true) {
                        Log.i("appdebug", "NoticeGroupAdapter onLoadingStarted");
                    }
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    if (true) {
                        Log.i("appdebug", "NoticeGroupAdapter onLoadingFailed");
                    }
                }

                @Override
                public void onLoadingComplete(String imageUrl, View imageView, Bitmap bitmap) {
                    // The bitmap is cached under the URL the loader passes back, trimmed, and set
                    // on the captured view. A null bitmap leaves the view unchanged.
                    if (bitmap != null) {
                        fastAlertIcons.put(imageUrl.trim(), bitmap);
                        img_group_icon.setImageBitmap(bitmap);
                    }
                    if (true) {
                        Log.i("appdebug", "NoticeGroupAdapter onLoadingComplete arg2==null" + (bitmap == null) + "arg0=" + imageUrl);
                    }

                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                    if (true) {
                        Log.i("appdebug", "NoticeGroupAdapter onLoadingCancelled");
                    }
                }
            });
        }

    }

    /**
     * Opens the dialer with 911 already entered. ACTION_DIAL lets the user confirm instead of
     * placing the call, and a failure to start the dialer is only printed.
     */
    public void CallEmergency() {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "911"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the sending dialog. Any dialog still showing is dismissed first so two never stack.
     * The new dialog is built on Constants.mContext, which onCreate and onResume point at this
     * activity, and the user can cancel it by touching outside it.
     */
    public void initProgressDialog() {
        if (fastAlertSendingProgress != null && fastAlertSendingProgress.isShowing()) {
            fastAlertSendingProgress.dismiss();
        }

        fastAlertSendingProgress = new LoadingDialog(Constants.mContext, R.layout.view_tips_loading2);

        fastAlertSendingProgress.setCancelable(true);
        fastAlertSendingProgress.setCanceledOnTouchOutside(true);
        fastAlertSendingProgress.show();
    }

    /**
     * Shows a cancelable loading dialog, then on a worker thread finds or downloads the tip file
     * under SD/JalsaTec/<account>/<groupId>/default_tips. It reads the file's explore URL and
     * posts message 1 for the newest request, or message 2 otherwise.
     */
    public void initTipFiles(String tipName, final String filePath, final TipTypeEntity tipTypeEntity, final int tipRequestSeq,
                             final GroupEntity selectedGroupEntity) {
        // Only one loading dialog is kept. A dialog from an earlier tap is closed before the new
        // one replaces the field, so message 1 and message 2 act on the newest dialog.
        if (operateProgress != null && operateProgress.isShowing()) {
            operateProgress.dismiss();
        }

        operateProgress = new LoadingDialog(FastAlertActivity.this, R.layout.view_tips_loading2);

        // Because the dialog can be cancelled, the user can also discard the result: message 1
        // does nothing once the dialog is no longer showing.
        operateProgress.setCancelable(true);
        operateProgress.setCanceledOnTouchOutside(true);
        operateProgress.show();

        // Stored on the UI thread before the worker starts, so handler message 1 sees the group
        // for this request. A later tap overwrites it.
        this.selectedReportGroupEntity = selectedGroupEntity;

        new Thread() {
            public void run() {
                // Stays empty if the file is neither present nor downloaded, which sends message 1
                // down the TipTypeActivity branch.
                String exploreUrl = "";
                // Tip files are kept per account and per group. For example, group 42 uses
                // <sd>/JalsaTec/<account>/42/default_tips.
                String dstPath = FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/"
                        + selectedGroupEntity.getGroupId() + "/" + "default_tips";
                File tipFile = new File(dstPath + "/" + filePath);
                if (!tipFile.exists()) {
                    String url = tipTypeEntity.getUrl();
                    File fileDir = new File(dstPath);
                    // The directory is created before the download so the file has a place to be
                    // written.
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }
                    String fileName = tipTypeEntity.getFilePath();
                    String timestamp = tipTypeEntity.getTimestamp() + "";
                    long groupId = selectedGroupEntity.getGroupId();
                    MyLog.write("appdebug", "downTipFile 1 groupId=" + groupId);
                    // The download gets the tip's URL, file name, directory, timestamp as a string
                    // and group id as a string, and is called with the argument 1.
                    new HttpDownload(url, fileName, dstPath, timestamp, groupId + "").downTipFile(1);
                    MyLog.write("appdebug", "downTipFile 2 dstPath=" + dstPath);
                    // In both callers filePath is tipTypeEntity.getFilePath(), so zipFile and
                    // tipFile name the same file. The explore URL is read only if that file exists
                    // after the download.
                    File zipFile = new File(dstPath + "/" + fileName);

                    // 只有下载成功时才读取
                    if (zipFile.exists())
                        exploreUrl = ReadSelfFile.readTipExploreUrl(tipFile);
                } else {
                    exploreUrl = ReadSelfFile.readTipExploreUrl(tipFile);
                }

                // Only the newest request reports its result. For example, if tap A takes number 5
                // and tap B takes 6, A finishing finds 5 ≠ 6 and posts message 2, while B posts
                // message 1 with its URL and tip.
                if (handler != null && tipRequestSeq == fastTipRequestSeq) {
                    Message mexploreUrlMsg = new Message();
                    mexploreUrlMsg.what = 1;
                    mexploreUrlMsg.getData().putString("exploreUrl", exploreUrl);
                    mexploreUrlMsg.getData().putSerializable("tipTypeEntity", tipTypeEntity);
                    handler.sendMessage(mexploreUrlMsg);
                } else if (handler != null) {

                    handler.sendEmptyMessage(2);
                }

                super.run();
            }
        }.start();
    }

    @Override
    protected void onResume() {
        // Posts message 27 to MainActivity and message 2 to MsgHandler.mainHandler, points
        // Constants.mContext back at this activity, and requests the notice group list when
        // needed.
        if (MainActivity.handler != null) {
            MainActivity.handler.sendEmptyMessage(27);
        }
        Constants.mContext = FastAlertActivity.this;
        if (MsgHandler.mainHandler != null) {
            MsgHandler.mainHandler.sendEmptyMessage(2);
        }
        if ((!Constants.isOffline)
                && (!JNIMsgProxy.is_notice_group_list_res)
                && isFirstOnResume) {

            //onLine
            isFirstOnResume = false;
            // While online, on the first resume, the list is requested if no response has arrived
            // yet. isFirstOnResume limits this to one attempt per instance.
            MsgHandler.NOTICE_GROUP_LIST_REQ();
        } else if (!Constants.isOffline && System.currentTimeMillis() - JNIMsgProxy.notice_group_list_res_time > 60 * 60 * 1000) {

            //onLine
            JNIMsgProxy.notice_group_list_res_time = System.currentTimeMillis();
            // Otherwise, while online, a new request is sent when the last response time is more
            // than 60 * 60 * 1000 = 3,600,000 ms (one hour) old. The time is stamped first so
            // resumes within the next hour do not send another request.
            MsgHandler.NOTICE_GROUP_LIST_REQ();
        }

        super.onResume();
        // The activity closes itself when the shared isActive flag is false. super.onResume has
        // already run at that point, as Android requires.
        if (!Constants.isActive) {
            finish();
        }
        if (MsgHandler.mainHandler != null) {
            Message mMsg = new Message();
            // The background unread count is zeroed before message 5 is posted, so the handler
            // reads the cleared value.
            Constants.backgroundUnReadCount = 0;
            mMsg.what = 5;
            MsgHandler.mainHandler.sendMessage(mMsg);
        }

    }

    /**
     * Sets the title and loading spinner from the connection state, and the mute bar through
     * initSienceStateLay. When Constants.mContext is a NoticeGroupsActivity, only the title is
     * updated; in every other case error_lay is updated too.
     */
    public void initTopView() {
        MyLog.write("appdebug", "noticegroupsActivity1 what=6");
        initSienceStateLay();
        if (Constants.mContext != null && Constants.mContext instanceof NoticeGroupsActivity && tv_title != null) {
            // Offline with a network available shows the loading title and a spinning icon.
            // Offline without a network shows the other offline string and stops the spinner.
            // Online shows the fast alert title with no spinner.
            if (Constants.isOffline) {
                if (MainActivity.hasNetWork) {
                    tv_title.setText(R.string.loading);
                    tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                    iv_loading.setVisibility(View.VISIBLE);
                    Animation tipAnim = AnimationUtils.loadAnimation(this, R.anim.round_anim);
                    LinearInterpolator lin = new LinearInterpolator();
                    tipAnim.setInterpolator(lin);
                    tipAnim.setAnimationListener(new Animation.AnimationListener() {

                        @SuppressLint("NewApi")
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            try {
                                if (iv_loading != null) {
                                    // When the spin ends, the icon's layer type is set back to
                                    // none; any error there is swallowed.
                                    iv_loading.setLayerType(View.LAYER_TYPE_NONE, null);
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                    if (iv_loading != null) {
                        // Clearing before starting means a repeated refresh restarts the spin from
                        // the beginning.
                        iv_loading.clearAnimation();
                        iv_loading.startAnimation(tipAnim);
                    }
                } else {
                    tv_title.setText(R.string.NoticeGroupsActivity_str2);
                    tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                    iv_loading.setVisibility(View.GONE);
                    iv_loading.clearAnimation();
                }
            } else {
                if (MainActivity.topTabCount == 1 && MainActivity.isSupportReport)
                    tv_title.setText(R.string.safe2speakup_fast_alert_str3);
                else
                    tv_title.setText(R.string.safe2speakup_fast_alert_str3);
                tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                iv_loading.setVisibility(View.GONE);
                iv_loading.clearAnimation();
            }

        } else {
            if (tv_title != null) {
                if (Constants.isOffline) {
                    if (MainActivity.hasNetWork) {
                        tv_title.setText(R.string.loading);
                        tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                        iv_loading.setVisibility(View.VISIBLE);
                        Animation tipAnim = AnimationUtils.loadAnimation(this, R.anim.round_anim);
                        LinearInterpolator lin = new LinearInterpolator();
                        tipAnim.setInterpolator(lin);
                        tipAnim.setAnimationListener(new Animation.AnimationListener() {

                            @SuppressLint("NewApi")
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @SuppressLint("NewApi")
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @SuppressLint("NewApi")
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                try {
                                    if (iv_loading != null) {
                                        iv_loading.setLayerType(View.LAYER_TYPE_NONE, null);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        });
                        if (iv_loading != null) {
                            iv_loading.clearAnimation();
                            iv_loading.startAnimation(tipAnim);
                        }
                    } else {
                        tv_title.setText(R.string.NoticeGroupsActivity_str2);
                        tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                        iv_loading.setVisibility(View.GONE);
                        iv_loading.clearAnimation();
                    }
                } else {
                    if (MainActivity.topTabCount == 1 && MainActivity.isSupportReport)
                        tv_title.setText(R.string.safe2speakup_fast_alert_str3);
                    else
                        tv_title.setText(R.string.safe2speakup_fast_alert_str3);
                    tv_title.setMaxWidth(getResources().getDimensionPixelSize(R.dimen.title_max_width));
                    iv_loading.setVisibility(View.GONE);
                    iv_loading.clearAnimation();
                }
            }

            // error_lay is shown only while offline with MainActivity.hasNetWork false. For
            // example, offline with a network available hides it because the title already shows
            // the loading spinner. Online always hides it.
            if (error_lay != null) {
                if (Constants.isOffline) {
                    if (error_lay != null)
                        error_lay.setVisibility(View.VISIBLE);
                } else {
                    if (error_lay != null)
                        error_lay.setVisibility(View.GONE);
                }
                if (MainActivity.hasNetWork)
                    error_lay.setVisibility(View.GONE);
            }
        }
        MyLog.write("appdebug", "noticegroupsActivity2 what=6");
    }

    /**
     * Keeps the sliding bar and tab colours in step with swipes and tab taps, and records the new
     * page in currIndex.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            if (true) {
                Log.i("appdebug", "MyOnPageChangeListener position=" + position + " topTabCount=" + MainActivity.topTabCount);
            }

            // The animation is built before currIndex is updated, because it slides from the old
            // page's x to the new page's x. For example, with 360 px tabs, moving from page 1 to
            // page 2 goes from 360 to 720, and setFillAfter keeps the bar there.
            float f = 1.0f * (lineWidth + offset);
            float one = f * currIndex;
            float two = f * position;
            Animation animation = new TranslateAnimation(one, two, 0, 0);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(500);
            scrollbar.startAnimation(animation);
            currIndex = position;
            // Uses the same colour mapping as initImageView, so a change to the tab order must be
            // made in both places.
            if (MainActivity.topTabCount == 3) {
                if (currIndex == 0) {
                    tv_critical_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                    tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));

                    iv_critical_icon.setImageResource(R.mipmap.critical_blue);
                    iv_important_icon.setImageResource(R.mipmap.important_gray);
                    iv_report_icon.setImageResource(R.mipmap.report_gray);
                } else if (currIndex == 1) {
                    tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    tv_important_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                    tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));

                    iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                    iv_important_icon.setImageResource(R.mipmap.important_blue);
                    iv_report_icon.setImageResource(R.mipmap.report_gray);
                } else if (currIndex == 2) {
                    tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                    tv_report_tag.setTextColor(getResources().getColor(R.color.blue_text_color));

                    iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                    iv_important_icon.setImageResource(R.mipmap.important_gray);
                    iv_report_icon.setImageResource(R.mipmap.report_blue);
                }
            } else if (MainActivity.topTabCount == 2) {
                if (MainActivity.isSupportCritical && MainActivity.isSupportImportant) {
                    if (currIndex == 0) {
                        tv_critical_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                        tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                        tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));

                        iv_critical_icon.setImageResource(R.mipmap.critical_blue);
                        iv_important_icon.setImageResource(R.mipmap.important_gray);
                        iv_report_icon.setImageResource(R.mipmap.report_gray);
                    } else if (currIndex == 1) {
                        tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                        tv_important_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                        tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));

                        iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                        iv_important_icon.setImageResource(R.mipmap.important_blue);
                        iv_report_icon.setImageResource(R.mipmap.report_gray);
                    }
                } else if (MainActivity.isSupportCritical && MainActivity.isSupportReport) {
                    if (currIndex == 0) {
                        tv_critical_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                        tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                        tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));

                        iv_critical_icon.setImageResource(R.mipmap.critical_blue);
                        iv_important_icon.setImageResource(R.mipmap.important_gray);
                        iv_report_icon.setImageResource(R.mipmap.report_gray);
                    } else if (currIndex == 1) {
                        tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                        tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                        tv_report_tag.setTextColor(getResources().getColor(R.color.blue_text_color));

                        iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                        iv_important_icon.setImageResource(R.mipmap.important_gray);
                        iv_report_icon.setImageResource(R.mipmap.report_blue);
                    }
                } else if (MainActivity.isSupportImportant && MainActivity.isSupportReport) {
                    if (currIndex == 0) {
                        tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                        tv_important_tag.setTextColor(getResources().getColor(R.color.blue_text_color));
                        tv_report_tag.setTextColor(getResources().getColor(R.color.normal_black_color));

                        iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                        iv_important_icon.setImageResource(R.mipmap.important_blue);
                        iv_report_icon.setImageResource(R.mipmap.report_gray);
                    } else if (currIndex == 1) {
                        tv_critical_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                        tv_important_tag.setTextColor(getResources().getColor(R.color.normal_black_color));
                        tv_report_tag.setTextColor(getResources().getColor(R.color.blue_text_color));

                        iv_critical_icon.setImageResource(R.mipmap.critical_gray);
                        iv_important_icon.setImageResource(R.mipmap.important_gray);
                        iv_report_icon.setImageResource(R.mipmap.report_blue);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {


        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        public void getListData() {

        }

    }

}
