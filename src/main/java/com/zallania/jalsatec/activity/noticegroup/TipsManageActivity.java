package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.TipsManageAdater;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.entity.TipEntity;
import com.zallania.jalsatec.entity.TipTypeEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SortUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TipsManageActivity extends BaseTabActivity implements View.OnClickListener {
    TextView tv_title,tv_create_tip,tv_title2,tv_title3,tv_close_tip;
    int listType = 0;
    ImageView backImageView,backImageView2,backImageView3;
    ListView lv_tips1,lv_tips2,lv_tips3;
    TipsManageAdater adater1,adater2,adater3;
    GroupEntity groupEntity;
    List<MyTipOption> myTipOptions;
    public List<ImageView> imageList = new ArrayList<ImageView>();
    int mCurSelectTabIndex = 0;
    public static Handler handler;
    private Handler ownHandler;
    TabHost tabHost;
    /**
     * Keyed by the tip id as a string; updateCloseTips looks tips up with ""+tipId.
     */
    public static Map<String,TipEntity> selectedTipEntities = new HashMap<String,TipEntity>();
    public static int delete_tip_req = 0;
    LoadingDialog operateProgress;

    @Override
    protected void onDestroy() {
        if (ownHandler != null)
            ownHandler.removeCallbacksAndMessages(null);
        if (handler == ownHandler)
            handler = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Constants.isChromeBook){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_tips_manage);
        setVolumeControlStream(AudioManager.STREAM_MUSIC); //控件media音量
        initView();
        initListener();
        initVarilad();
        Constants.mContext = this;
        mCurSelectTabIndex = 0;
        // Highlights the first tab's label. Tabs whose label lookup throws are skipped.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            int index = i;
            try {
                if (i == mCurSelectTabIndex) {
                    TextView tv = (TextView) tabHost.getTabWidget()
                            .getChildAt(index).findViewById(R.id.tab_tv);
                    Log.i("lujingang", "tv==null" + (tv == null));
                    tv.setTextColor(getResources().getColor(
                            R.color.tab_pressed_color));
                } else {
                    TextView tv = (TextView) tabHost.getTabWidget()
                            .getChildAt(i).findViewById(R.id.tab_tv);
                    tv.setTextColor(getResources().getColor(
                            R.color.tab_no_pressed_color));
                }
            } catch (Exception e) {
                continue;
            }
        }
        // Opening while offline shows a network error dialog that only needs acknowledging.
        if(getIntent().getBooleanExtra("isOffline", false)){
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                    this);
            builder.setCommentStr(R.string.network_error);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegtiveInVisiable(true);
            builder.create().show();
        }
    }

    /**
     * Builds a tab indicator. lay_tab is detached from lay_tab_parent because Android refuses to
     * attach a view that already has a parent. Icons are appended to imageList in tab order, and
     * the tab listener indexes them as 0, 1 and 2.
     */
    public View composeLayout(String labelString, int imageResId) {
        View convertView = LayoutInflater.from(this).inflate(
                R.layout.main_activity_tab_item, null);
        LinearLayout lay_tab_parent = (LinearLayout) convertView
                .findViewById(R.id.lay_tab_parent);
        RelativeLayout lay_tab = (RelativeLayout) convertView
                .findViewById(R.id.lay_tab);
        ImageView img = (ImageView) convertView.findViewById(R.id.tab_img);
        TextView tv_new = (TextView) convertView.findViewById(R.id.tv_new);
        TextView label = (TextView) convertView.findViewById(R.id.tab_tv);
        lay_tab_parent.removeAllViews();
        img.setImageResource(imageResId);
        imageList.add(img);
        label.setText(labelString);
        return lay_tab;
    }

    @Override
    protected void onResume() {
        // updateListData must run before initTabCount because the badges are counted from the
        // rebuilt lists.
        updateListData();
        initTabCount();
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        // The activity closes itself when the app is inactive or the user is no longer in the
        // group. This check runs after super.onResume.
        if(!Constants.isActive || !Constants.isInGroup){
            finish();
        }
        if(MsgHandler.mainHandler != null){
            Message msg = new Message();
            // The background unread count is zeroed before the main handler is notified with what
            // 5.
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        backImageView = (ImageView) findViewById(R.id.back_btn);
        tv_title2 = (TextView) findViewById(R.id.tv_common_title2);
        backImageView2 = (ImageView) findViewById(R.id.back_btn2);
        tv_title3 = (TextView) findViewById(R.id.tv_common_title3);
        backImageView3 = (ImageView) findViewById(R.id.back_btn3);
        // A listType of 0 selects one set of titles, and any other value selects the other. The
        // same value is passed to the create screen and the adapters.
        listType = getIntent().getIntExtra("listType", 0);
        if(listType == 0){
            tv_title.setText(R.string.TipManageActivity_str6);
            tv_title2.setText(R.string.TipManageActivity_str8);
            tv_title3.setText(R.string.TipManageActivity_str10);
        } else {
            tv_title.setText(R.string.TipManageActivity_str5);
            tv_title2.setText(R.string.TipManageActivity_str7);
            tv_title3.setText(R.string.TipManageActivity_str9);
        }
        lv_tips1 = (ListView)findViewById(R.id.lv_tips1);
        lv_tips2 = (ListView)findViewById(R.id.lv_tips2);
        lv_tips3 = (ListView)findViewById(R.id.lv_tips3);
        tv_close_tip = (TextView)findViewById(R.id.tv_send3);
        // The delete button stays hidden until the handler's what 8 reports a selection.
        tv_close_tip.setVisibility(View.GONE);
        tv_close_tip.setText(R.string.delete);
        tv_create_tip = (TextView)findViewById(R.id.tv_send);
        tv_create_tip.setText(R.string.Create);
        tv_create_tip.setVisibility(View.VISIBLE);
        // The tab ids "one", "two" and "three" must match the checks in onTabChanged.
        tabHost = this.getTabHost();
        tabHost.addTab(tabHost.newTabSpec("one").setIndicator(
                composeLayout(getString(R.string.TipManageActivity_tab_item1), R.mipmap.tab_tip_new1))
                .setContent(R.id.tab1));
        tabHost.addTab(tabHost.newTabSpec("two").setIndicator(
                composeLayout(getString(R.string.TipManageActivity_tab_item2), R.mipmap.tab_tip_open2))
                .setContent(R.id.tab2));
        tabHost.addTab(tabHost.newTabSpec("three").setIndicator(
                composeLayout(getString(R.string.TipManageActivity_tab_item3), R.mipmap.tab_tip_close2))
                .setContent(R.id.tab3));
    }

    public void initListener(){
        tv_create_tip.setOnClickListener(this);
        tv_close_tip.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        backImageView2.setOnClickListener(this);
        backImageView3.setOnClickListener(this);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId.equalsIgnoreCase("one")) {
                    TipsManageActivity.this.mCurSelectTabIndex = 0;
                } else if (tabId.equalsIgnoreCase("two")) {
                    TipsManageActivity.this.mCurSelectTabIndex = 1;
                } else if (tabId.equalsIgnoreCase("three")) {
                    TipsManageActivity.this.mCurSelectTabIndex = 2;
                    // Entering the third tab drops any selection and hides the delete button.
                    selectedTipEntities.clear();
                    tv_close_tip.setVisibility(View.GONE);
                    updateAdapter();
                }
                // A tab whose label cannot be found is skipped rather than aborting the
                // recolouring.
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    try {
                        if (i == mCurSelectTabIndex) {
                            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(mCurSelectTabIndex).findViewById(R.id.tab_tv);
                            Log.i("lujingang", "tv==null" + (tv == null));
                            tv.setTextColor(getResources().getColor(R.color.tab_pressed_color));
                        } else {
                            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv);
                            tv.setTextColor(getResources().getColor(R.color.tab_no_pressed_color));
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
                // The selected tab shows its "1" icon, and the others show their "2" icon.
                if (mCurSelectTabIndex == 0) {
                    imageList.get(0).setImageDrawable(getResources().getDrawable(R.mipmap.tab_tip_new1));
                    imageList.get(1).setImageDrawable(getResources().getDrawable(R.mipmap.tab_tip_open2));
                    imageList.get(2).setImageDrawable(getResources().getDrawable(R.mipmap.tab_tip_close2));
                } else if (mCurSelectTabIndex == 1) {
                    imageList.get(0).setImageDrawable(getResources().getDrawable(R.mipmap.tab_tip_new2));
                    imageList.get(1).setImageDrawable(getResources().getDrawable(R.mipmap.tab_tip_open1));
                    imageList.get(2).setImageDrawable(getResources().getDrawable(R.mipmap.tab_tip_close2));
                } else if (mCurSelectTabIndex == 2) {
                    imageList.get(0).setImageDrawable(getResources().getDrawable(R.mipmap.tab_tip_new2));
                    imageList.get(1).setImageDrawable(getResources().getDrawable(R.mipmap.tab_tip_open2));
                    imageList.get(2).setImageDrawable(getResources().getDrawable(R.mipmap.tab_tip_close1));
                }
            }
        });
    }

    /**
     * Flattened rows for the three tabs: TipTypeEntity headers mixed with TipEntity rows. This is
     * why every reader casts inside a try.
     */
    List<Object> submitTypeEntities = new ArrayList<Object>();
    List<Object> processTypeEntities = new ArrayList<Object>();
    List<Object> closeTypeEntities = new ArrayList<Object>();
    /**
     * Builds the loading dialogs, copies the non-empty categories from ChatActivity into the tab
     * lists, creates the adapters and installs the static handler.
     */
    public void initVarilad(){
        ChatActivity.loadingOpenTipsProgress = new LoadingDialog(
                TipsManageActivity.this,
                R.layout.view_tips_loading2);
        ChatActivity.loadingOpenTipsProgress
                .setCancelable(true);
        ChatActivity.loadingOpenTipsProgress
                .setCanceledOnTouchOutside(true);
        // The open-tip loading dialog is shown only while ChatActivity is still reading the open
        // tip list and the app is online.
        if (ChatActivity.isReadingOpenTipList
                && !Constants.isOffline
                && ChatActivity.loadingOpenTipsProgress != null
                && !ChatActivity.loadingOpenTipsProgress
                .isShowing())
        {
            ChatActivity.loadingOpenTipsProgress
                    .show();
        }
        operateProgress = new LoadingDialog(
                TipsManageActivity.this,
                R.layout.view_tips_loading2);
        operateProgress
                .setCancelable(true);
        operateProgress
                .setCanceledOnTouchOutside(true);
        // The selection is static and outlives earlier instances, so it is emptied on every
        // create.
        selectedTipEntities.clear();
        groupEntity = ChatActivity.groupEntity;
        // The fallback keeps the later getTipTyps call from dereferencing a null groupEntity.
        if(groupEntity == null){
            groupEntity = new GroupEntity();
        }
        if (ChatActivity.submitTypeEntities.size() > 1) {
            Collections.sort(ChatActivity.submitTypeEntities, SortUtils.tipListcomparator);
        }
        if (ChatActivity.processTypeEntities.size() > 1) {
            Collections.sort(ChatActivity.processTypeEntities, SortUtils.tipListcomparator);
        }
        if (ChatActivity.closeTypeEntities.size() > 1) {
            Collections.sort(ChatActivity.closeTypeEntities, SortUtils.tipListcomparator);
        }
        for(int i = 0; i < ChatActivity.submitTypeEntities.size(); i++){
            TipTypeEntity tipTypeEntity = ChatActivity.submitTypeEntities.get(i);
            // Only the first tab is filtered by listType: a category is kept when its mapped type
            // equals listType. The other two tabs keep every non-empty category.
            String type = ChatActivity.tipLsitTypeMaps.get(tipTypeEntity.getTipName().toLowerCase().trim());
            if(type != null && type.equals(""+listType) && tipTypeEntity.getTipEntities().size() > 0){
                // Every category starts collapsed when the screen opens, so only headers are
                // listed at first.
                tipTypeEntity.setExpand(false);
                submitTypeEntities.add(tipTypeEntity);
            }
        }
        for(int i = 0; i < ChatActivity.processTypeEntities.size(); i++){
            TipTypeEntity tipTypeEntity = ChatActivity.processTypeEntities.get(i);
            if(tipTypeEntity.getTipEntities().size() > 0){
                tipTypeEntity.setExpand(false);
                processTypeEntities.add(tipTypeEntity);
            }
        }
        for(int i = 0; i < ChatActivity.closeTypeEntities.size(); i++){
            TipTypeEntity tipTypeEntity = ChatActivity.closeTypeEntities.get(i);
            if(tipTypeEntity.getTipEntities().size() > 0){
                tipTypeEntity.setExpand(false);
                closeTypeEntities.add(tipTypeEntity);
            }
        }

        boolean isAllowStart1 = false;
        boolean isAllowSubmit1 = false;
        try{
            for(int i = 0; i < submitTypeEntities.size(); i++){
                try{
                    TipTypeEntity entity = (TipTypeEntity)submitTypeEntities.get(i);
                    String type = ChatActivity.tipLsitTypeMaps.get(entity.getTipName().toLowerCase().trim());
                    if(type != null && type.equals("0")){
                        isAllowSubmit1 = true;
                    } else if(type != null && type.equals("1")){
                        isAllowStart1 = true;
                    }
                    if(isAllowStart1 && isAllowSubmit1){
                        break;
                    }
                } catch (Exception e){

                }
            }
        } catch (Exception e){

        }
        adater1 = new TipsManageAdater(TipsManageActivity.this,submitTypeEntities,true,1,listType,isAllowStart1,isAllowSubmit1);

        boolean isAllowStart2 = false;
        boolean isAllowClose2  = false;
        try{
            for(int i = 0; i < submitTypeEntities.size(); i++){
                try{
                    TipTypeEntity entity = (TipTypeEntity)submitTypeEntities.get(i);
                    String type = ChatActivity.tipLsitTypeMaps.get(entity.getTipName().toLowerCase().trim());
                    if(type != null && type.equals("0")){
                        isAllowClose2 = true;
                    } else if(type != null && type.equals("1")){
                        isAllowStart2 = true;
                    }
                    if(isAllowStart2 && isAllowClose2){
                        break;
                    }
                } catch (Exception e){

                }
            }
        } catch (Exception e){

        }
        adater2 = new TipsManageAdater(TipsManageActivity.this,processTypeEntities,true,2,listType,isAllowStart2,isAllowClose2);

        boolean isAllowStart3 = false;
        boolean isAllowClose3  = false;
        try{
            for(int i = 0; i < submitTypeEntities.size(); i++){
                try{
                    TipTypeEntity entity = (TipTypeEntity)submitTypeEntities.get(i);
                    String type = ChatActivity.tipLsitTypeMaps.get(entity.getTipName().toLowerCase().trim());
                    if(type != null && type.equals("0")){
                        isAllowClose3 = true;
                    } else if(type != null && type.equals("1")){
                        isAllowStart3 = true;
                    }
                    if(isAllowStart3 && isAllowClose3){
                        break;
                    }
                } catch (Exception e){

                }
            }
        } catch (Exception e){

        }
        adater3 = new TipsManageAdater(TipsManageActivity.this,closeTypeEntities,true,3,listType,isAllowStart3,isAllowClose3);

        lv_tips1.setAdapter(adater1);
        lv_tips2.setAdapter(adater2);
        lv_tips3.setAdapter(adater3);

        // Recomputes every adapter's flags from its own list right after the adapters are
        // attached.
        updateAdapter();

        // The static handler is replaced on each create, so messages always reach the newest
        // instance. What 1, 2 and 5 are accepted and ignored.
        handler = ownHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // What 3 only refreshes the adapters with the current rows.
                if(msg.what == 1 || msg.what == 2){}
                else if(msg.what == 3){
                    updateAdapter();
                }
                else if(msg.what == 4){
                    int len = msg.getData().getInt("len");
                    byte[] data = msg.getData().getByteArray("data");
                    int msgSeq = msg.getData().getInt("msgSeq");
                    try{
                        // The progress dialog is dismissed before parsing, so it is closed even
                        // when the response reports failure.
                        if(operateProgress != null && operateProgress.isShowing()){
                            operateProgress.dismiss();
                        }
                    } catch (Exception e){}
                    // A zero or negative length only dismisses the progress dialog; the selection
                    // stays and no dialog is shown.
                    if(len > 0){
                        // The payload is a 2-byte item count, then per item a 1-byte type, a
                        // 2-byte length and that many bytes. For example, with count 1 and one
                        // item of type 1, length 1 and byte 1, the offset moves 2 → 3 → 5 → 6 and
                        // result becomes 1.
                        int result = 0;
                        byte[] cnts = new byte[2];
                        System.arraycopy(data, 0, cnts, 0, 2);
                        int count = ByteUtil.bytesToShort(cnts, 0);
                        Log.i("lujingang","tip delete res count=" + count);
                        int offset = 2;
                        if(count > 0){
                            for (int i = 0; i < count; i++) {
                                byte[] types = new byte[1];
                                System.arraycopy(data, offset, types, 0, 1);
                                offset = offset + 1;
                                byte type = types[0];
                                byte[] lens = new byte[2];
                                System.arraycopy(data, offset, lens, 0, 2);
                                offset = offset + 2;
                                int total = ByteUtil.bytesToShort(lens, 0);
                                byte[] respResult = new byte[total];
                                System.arraycopy(data, offset, respResult, 0, total);
                                offset = offset + total;
                                // Only the first byte of a type 1 item with a non-empty body sets
                                // the result. If several type 1 items arrive, the last one wins.
                                // Other types are skipped by advancing the offset past their
                                // bodies.
                                if(total > 0 && type == 1){
                                    result = respResult[0];
                                    Log.i("lujingang","tip delete res result=" + result);
                                }
                            }
                        }
                        // Any result other than 1, including no type 1 item at all, is treated as
                        // a failed delete.
                        if(result == 1){
                            // updateCloseTips must run before the selection is cleared because it
                            // reads the map and removes the ids it finds. It must also run before
                            // updateListData, which rebuilds the local lists from the ChatActivity
                            // lists it edits.
                            updateCloseTips(selectedTipEntities);
                            updateListData();
                            initTabCount();
                            updateAllNewTipCount();
                            updateAdapter();
                            tv_close_tip.setVisibility(View.GONE);
                            selectedTipEntities.clear();
                        } else {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipsManageActivity.this);
                            builder.setCommentStr(R.string.TipManageActivity_str1);
                            builder.setTitle(R.string.dialog_title);
                            builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegtiveInVisiable(true);
                            builder.create().show();
                        }
                    }
                } else if(msg.what == 5){

                } else if(msg.what == 6){
                    // What 6 keeps the expanded categories, rebuilds from the ChatActivity lists
                    // and then runs the full updateListData rebuild.
                    Map<String,String> closeTypeMap = new HashMap<String,String>();
                    try {
                        for(int i = 0; i < closeTypeEntities.size(); i++){
                            TipTypeEntity entity;
                            try{
                                entity = (TipTypeEntity)closeTypeEntities.get(i);
                            } catch (ClassCastException e){
                                continue;
                            }
                            if(entity.isExpand()){
                                closeTypeMap.put(entity.getTipName(), "");
                            }
                        }
                    } catch (Exception e){

                    }
                    Map<String,String> submitTypeMap = new HashMap<String,String>();
                    try {
                        for(int i = 0; i < submitTypeEntities.size(); i++){
                            TipTypeEntity entity;
                            try{
                                entity = (TipTypeEntity)submitTypeEntities.get(i);
                            } catch (ClassCastException e){
                                continue;
                            }
                            if(entity.isExpand()){
                                submitTypeMap.put(entity.getTipName(), "");
                            }
                        }
                    } catch (Exception e){

                    }
                    Map<String,String> processTypeMap = new HashMap<String,String>();
                    try {
                        for(int i = 0; i < processTypeEntities.size(); i++){
                            TipTypeEntity entity;
                            try{
                                entity = (TipTypeEntity)processTypeEntities.get(i);
                            } catch (ClassCastException e){
                                continue;
                            }
                            if(entity.isExpand()){
                                processTypeMap.put(entity.getTipName(), "");
                            }
                        }
                    } catch (Exception e){

                    }

                    submitTypeEntities.clear();
                    processTypeEntities.clear();
                    closeTypeEntities.clear();
                    for(int i = 0; i < ChatActivity.submitTypeEntities.size(); i++){
                        TipTypeEntity entity = ChatActivity.submitTypeEntities.get(i);
                        if(entity.getTipEntities().size() > 0){
                            submitTypeEntities.add(entity);
                            if(submitTypeMap.get(entity.getTipName()) != null){
                                entity.setExpand(true);
                                submitTypeEntities.addAll(entity.getTipEntities());
                            }
                        }
                    }
                    for(int i = 0; i < ChatActivity.processTypeEntities.size(); i++){
                        TipTypeEntity entity = ChatActivity.processTypeEntities.get(i);
                        if(entity.getTipEntities().size() > 0){
                            processTypeEntities.add(entity);
                            if(processTypeMap.get(entity.getTipName()) != null){
                                entity.setExpand(true);
                                processTypeEntities.addAll(entity.getTipEntities());
                            }
                        }
                    }
                    for(int i = 0; i < ChatActivity.closeTypeEntities.size(); i++){
                        TipTypeEntity entity = ChatActivity.closeTypeEntities.get(i);
                        if(entity.getTipEntities().size() > 0){
                            closeTypeEntities.add(entity);
                            if(closeTypeMap.get(entity.getTipName()) != null){
                                entity.setExpand(true);
                                closeTypeEntities.addAll(entity.getTipEntities());
                            }
                        }
                    }

                    if (ChatActivity.submitTypeEntities.size() > 1) {
                        Collections.sort(ChatActivity.submitTypeEntities, SortUtils.tipListcomparator);
                    }
                    if (ChatActivity.processTypeEntities.size() > 1) {
                        Collections.sort(ChatActivity.processTypeEntities, SortUtils.tipListcomparator);
                    }
                    if (ChatActivity.closeTypeEntities.size() > 1) {
                        Collections.sort(ChatActivity.closeTypeEntities, SortUtils.tipListcomparator);
                    }
                    initTabCount();
                    updateListData();
                    updateAdapter();
                } else if(msg.what == 7){
                    // tv_title is set in initView, so a null value means the views are not ready
                    // and the refresh is skipped.
                    if(tv_title != null){
                        updateListData();
                        updateAdapter();
                        initTabCount();
                    }
                } else if(msg.what == 8){
                    // The delete button is shown only while at least one tip is selected.
                    if(selectedTipEntities.size() > 0){
                        tv_close_tip.setVisibility(View.VISIBLE);
                    } else {
                        tv_close_tip.setVisibility(View.GONE);
                    }
                } else if(msg.what == 9){
                    // The timeout dialog appears only if the progress dialog is still showing,
                    // that is, no delete response has dismissed it yet.
                    if(operateProgress != null && operateProgress.isShowing()){
                        operateProgress.dismiss();

                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipsManageActivity.this);
                        builder.setCommentStr(R.string.timeout_info);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNegtiveInVisiable(true);
                        builder.create().show();
                    }
                }
                super.handleMessage(msg);
            }
        };

        // Warns once on open when the group has no tip types.
        if(groupEntity.getTipTyps().size() == 0){
            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipsManageActivity.this);
            builder.setCommentStr(R.string.no_tip_types_info1);
            builder.setTitle(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegtiveInVisiable(true);
            builder.create().show();
        }
    }

    /**
     * Rebuilds the three flattened lists shown by the adapters. Each category with at least one
     * tip contributes a header, followed by its tips when expanded. Categories with no tips are
     * left out, and the first tab keeps only the categories of this screen's listType.
     */
    public void updateListData(){
        if (ChatActivity.submitTypeEntities.size() > 1) {
            Collections.sort(ChatActivity.submitTypeEntities, SortUtils.tipListcomparator);
        }
        if (ChatActivity.processTypeEntities.size() > 1) {
            Collections.sort(ChatActivity.processTypeEntities, SortUtils.tipListcomparator);
        }
        if (ChatActivity.closeTypeEntities.size() > 1) {
            Collections.sort(ChatActivity.closeTypeEntities, SortUtils.tipListcomparator);
        }

        // Expanded states are read from the old flattened lists before they are cleared. Tip rows
        // in those lists fail the cast and are skipped.
        Map<String,String> closeTypeMap = new HashMap<String,String>();
        try {
            for(int i = 0; i < closeTypeEntities.size(); i++){
                TipTypeEntity entity;
                try{
                    entity = (TipTypeEntity)closeTypeEntities.get(i);
                } catch (ClassCastException e){
                    continue;
                }
                if(entity.isExpand()){
                    closeTypeMap.put(entity.getTipName(), "");
                }
            }
        } catch (Exception e){

        }
        Map<String,String> submitTypeMap = new HashMap<String,String>();
        try {
            for(int i = 0; i < submitTypeEntities.size(); i++){
                TipTypeEntity entity;
                try{
                    entity = (TipTypeEntity)submitTypeEntities.get(i);
                } catch (ClassCastException e){
                    continue;
                }
                if(entity.isExpand()){
                    submitTypeMap.put(entity.getTipName(), "");
                }
            }
        } catch (Exception e){

        }
        Map<String,String> processTypeMap = new HashMap<String,String>();
        try {
            for(int i = 0; i < processTypeEntities.size(); i++){
                TipTypeEntity entity;
                try{
                    entity = (TipTypeEntity)processTypeEntities.get(i);
                } catch (ClassCastException e){
                    continue;
                }
                if(entity.isExpand()){
                    processTypeMap.put(entity.getTipName(), "");
                }
            }
        } catch (Exception e){

        }

        submitTypeEntities.clear();
        processTypeEntities.clear();
        closeTypeEntities.clear();
        // These are the same TipTypeEntity objects held by ChatActivity, so setExpand changes the
        // shared entries. The rebuild only ever sets the flag to true, never back to false.
        for(int i = 0; i < ChatActivity.submitTypeEntities.size(); i++){
            TipTypeEntity entity = ChatActivity.submitTypeEntities.get(i);
            if(submitTypeMap.get(entity.getTipName()) != null){
                entity.setExpand(true);
            }
            String type = ChatActivity.tipLsitTypeMaps.get(entity.getTipName().toLowerCase().trim());
            if(type != null && type.equals(""+listType) && entity.getTipEntities().size() > 0){
                submitTypeEntities.add(entity);
                if(entity.isExpand()){
                    submitTypeEntities.addAll(entity.getTipEntities());
                }
            }
        }
        for(int i = 0; i < ChatActivity.processTypeEntities.size(); i++){
            TipTypeEntity entity = ChatActivity.processTypeEntities.get(i);
            if(processTypeMap.get(entity.getTipName()) != null){
                entity.setExpand(true);
            }
            if(entity.getTipEntities().size() > 0){
                processTypeEntities.add(entity);
                if(entity.isExpand()){
                    processTypeEntities.addAll(entity.getTipEntities());
                }
            }
        }
        for(int i = 0; i < ChatActivity.closeTypeEntities.size(); i++){
            TipTypeEntity entity = ChatActivity.closeTypeEntities.get(i);
            if(closeTypeMap.get(entity.getTipName()) != null){
                entity.setExpand(true);
            }
            if(entity.getTipEntities().size() > 0){
                closeTypeEntities.add(entity);
                if(entity.isExpand()){
                    closeTypeEntities.addAll(entity.getTipEntities());
                }
            }
        }
        updateAdapter();
    }

    /**
     * Shell sort of the first n tips by sender time, newest first. The gap halves each pass, so n
     * = 5 uses gaps 2 then 1. For example, times [1, 3, 2] become [3, 2, 1]. Any exception, such
     * as n larger than the list, stops the sort and leaves the list partly ordered.
     */
    public void shellSortTipTime(List<TipEntity> list, int n){
        try{
            int gap, i, j;
            TipEntity temp;
            for (gap = n / 2; gap > 0; gap /= 2)
                for (i = 0; i < gap; i++) {
                    int k = i + gap;
                    for (; k < n; k += gap) {
                        // Only an element newer than its gap neighbour starts an insertion, which
                        // shifts older elements one gap to the right.
                        if (list.get(k).getSenderTime() > list.get(k - gap).getSenderTime()) {
                            temp = list.get(k);
                            j = k - gap;
                            while (j >= 0 && list.get(j).getSenderTime() < temp.getSenderTime()) {
                                list.set(j + gap, list.get(j));
                                j = j - gap;
                            }
                            list.set(j + gap, temp);
                        }
                    }
                }
        } catch (Exception e){

        }
    }

    @Override
    public void onClick(final View v) {
        switch(v.getId()){
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.tv_send:
                Intent createIntent = new Intent(TipsManageActivity.this,TipTypesListActivity.class);
                createIntent.putExtra("listType",listType);
                startActivity(createIntent);
                break;

            case R.id.tv_send3:
                // Deleting is refused offline. No request is sent and the selection is kept.
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            this);
                    builder.setCommentStr(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                } else {
                    // Only the values of the selection map are sent, so one tip is sent per
                    // selected id key.
                    List<TipEntity> list = new ArrayList<TipEntity>();
                    for(String key:selectedTipEntities.keySet()){
                        list.add(selectedTipEntities.get(key));
                    }
                    Log.i("lujingang","delete tip size="+list.size());
                    if(list.size() > 0){
                        if(operateProgress != null){
                            operateProgress.show();
                        }
                        // The returned value is kept in the static delete_tip_req. The progress
                        // dialog stays open until what 4 or what 9 arrives.
                        delete_tip_req = MsgHandler.delete_tip_req(list);
                    } else {
                        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(TipsManageActivity.this);
                        builder.setCommentStr(R.string.TipManageActivity_str3);
                        builder.setTitle(R.string.dialog_title);
                        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setNegtiveInVisiable(true);
                        builder.create().show();
                    }
                }
                break;
            case R.id.back_btn2:
                onBackPressed();
                break;
            case R.id.back_btn3:
                onBackPressed();
                break;
        }
    }

    /**
     * Sets the count badge of each of the three tabs, hiding it when the count is 0. It assumes
     * exactly three tab children.
     */
    public void initTabCount(){
        int count1 = getAllNewTipCount(submitTypeEntities,1);
        TextView tv_new1 = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(R.id.tv_new);
        if (tv_new1 != null) {
            if(count1 > 0){
                tv_new1.setText(""+count1);
                tv_new1.setVisibility(View.VISIBLE);
            } else {
                tv_new1.setText("");
                tv_new1.setVisibility(View.GONE);
            }
        }
        int count2 = getAllNewTipCount(processTypeEntities,2);
        TextView tv_new2 = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(R.id.tv_new);
        if (tv_new2 != null) {
            if(count2 > 0){
                tv_new2.setText(""+count2);
                tv_new2.setVisibility(View.VISIBLE);
            } else {
                tv_new2.setText("");
                tv_new2.setVisibility(View.GONE);
            }
        }
        // Type 3 always counts 0, so the third tab's badge is always hidden.
        int count3 = getAllNewTipCount(closeTypeEntities,3);
        TextView tv_new3 = (TextView) tabHost.getTabWidget().getChildAt(2).findViewById(R.id.tv_new);
        if (tv_new3 != null) {
            if(count3 > 0){
                tv_new3.setText(""+count3);
                tv_new3.setVisibility(View.VISIBLE);
            } else {
                tv_new3.setText("");
                tv_new3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts tips in ChatActivity.submitTipMap and processTipMap that have no stored entry in the
     * "tip_<account>_<groupId>" preferences. The key is "<tipId>_<state>", so a tip that changes
     * state counts as unread again. Both maps add to the same total.
     */
    public int getAllNewTipCount(){
        int submitCount = 0;
        try{
            for(String key:ChatActivity.submitTipMap.keySet()){
                List<TipEntity> list = ChatActivity.submitTipMap.get(key);
                if(list != null && list.size() > 0){
                    for(int i = 0; i < list.size(); i++){
                        TipEntity tipEntity = list.get(i);
                        if(getSharedPreferences("tip_" + Constants.account + "_"
                                + ChatActivity.groupEntity.getGroupId(), MODE_PRIVATE).getString(tipEntity.getTipId()+"_"+tipEntity.getState(), "").equals("")){
                            submitCount++;
                        }
                    }
                }
            }
            for(String key:ChatActivity.processTipMap.keySet()){
                List<TipEntity> list = ChatActivity.processTipMap.get(key);
                if(list != null && list.size() > 0){
                    for(int i = 0; i < list.size(); i++){
                        TipEntity tipEntity = list.get(i);
                        if(getSharedPreferences("tip_" + Constants.account + "_"
                                + ChatActivity.groupEntity.getGroupId(), MODE_PRIVATE).getString(tipEntity.getTipId()+"_"+tipEntity.getState(), "").equals("")){
                            submitCount++;
                        }
                    }
                }
            }
        } catch (Exception e){

        }
        return submitCount;
    }

    /**
     * Clears this group's "_tip" unread counter in "<account>unread_info" and stores the new tip
     * total as "newTipCount". Nothing is written unless a context, a group and group membership
     * are present.
     */
    public void updateAllNewTipCount(){
        try{
            int count = getAllNewTipCount();
            if(Constants.mContext != null && ChatActivity.groupEntity != null && Constants.isInGroup){
                //群组信息
                SharedPreferences.Editor editor = Constants.mContext.getSharedPreferences(
                        Constants.account + "unread_info", Context.MODE_PRIVATE)
                        .edit();
                editor.putInt(ChatActivity.groupEntity.getGroupId()+ "_tip", 0);
                editor.commit();
                if(count > 0){
                    SharedPreferences.Editor editor2 = getSharedPreferences("tip_" + Constants.account + "_"
                            + ChatActivity.groupEntity.getGroupId(), MODE_PRIVATE).edit();
                    editor2.putInt("newTipCount", count);
                    editor2.commit();
                } else {
                    SharedPreferences.Editor editor2 = getSharedPreferences("tip_" + Constants.account + "_"
                            + ChatActivity.groupEntity.getGroupId(), MODE_PRIVATE).edit();
                    editor2.putInt("newTipCount", 0);
                    editor2.commit();
                }
            }
        } catch (Exception e){

        }
    }

    /**
     * Unread count for one tab's flattened list, using the same preference key rule as above. Tip
     * rows fail the cast and are skipped.
     */
    public int getAllNewTipCount(List<Object> tips,int type){
        if(type == 3){
            return 0;
        }
        int submitCount = 0;
        try{
            for(int i = 0; i < tips.size(); i++){
                try{
                    TipTypeEntity entity = (TipTypeEntity)tips.get(i);
                    List<TipEntity> list = entity.getTipEntities();
                    if(list != null && list.size() > 0){
                        for (int j = 0; j < list.size(); j++) {
                            TipEntity tipEntity = list.get(j);
                            if (getSharedPreferences("tip_" + Constants.account + "_"
                                            + ChatActivity.groupEntity.getGroupId(),
                                    MODE_PRIVATE).getString(
                                    tipEntity.getTipId() + "_" + tipEntity.getState(), "")
                                    .equals("")) {
                                submitCount++;
                            }
                        }
                    }
                } catch (Exception e){
                    continue;
                }
            }
        } catch (Exception e){

        }
        return submitCount;
    }

    /**
     * Removes every tip whose id, as a string, is a key of the map from ChatActivity.closeTipMap.
     * Matched keys are removed from the map as they are found. The close categories in
     * ChatActivity.closeTypeEntities are then brought in line with the remaining lists.
     */
    public void updateCloseTips(Map<String,TipEntity> map){
        // Records which close categories are expanded, by name, so a category rebuilt below keeps
        // its expanded state.
        Map<String,String> closeTypeMap = new HashMap<String,String>();
        for(int i = 0; i < ChatActivity.closeTypeEntities.size(); i++){
            if(ChatActivity.closeTypeEntities.get(i).isExpand()){
                closeTypeMap.put(ChatActivity.closeTypeEntities.get(i).getTipName(),"");
            }
        }
        for(String key:ChatActivity.closeTipMap.keySet()){
            String lowerKey = key.trim().toLowerCase(Locale.getDefault());
            TipTypeEntity tipTypeEntity = new TipTypeEntity();
            List<TipEntity> list = ChatActivity.closeTipMap.get(key);
            for(int i = 0; i < list.size(); i++){
                if(map.get(""+list.get(i).getTipId()) != null){
                    map.remove(""+list.get(i).getTipId());
                    // Stepping i back after the removal keeps the element that slid into slot i
                    // from being skipped.
                    list.remove(i);
                    i--;
                }
            }
            // A category is matched by its exact map key here, while deleteType below is looked up
            // with the trimmed, lower-cased key.
            if(list.size() == 0){//该关闭目录中无tip，从关闭列表中移除这个目录
                for(int i = 0; i < ChatActivity.closeTypeEntities.size(); i++){
                    if(ChatActivity.closeTypeEntities.get(i).getTipName().equals(key)){
                        ChatActivity.closeTypeEntities.remove(i);
                        break;
                    }
                }
            } else {
                Byte deleteType = ChatActivity.tipDeleteRoleType.get(lowerKey);
                if(deleteType != null){
                    tipTypeEntity.setDeleteType(deleteType);
                }
                if(list != null && list.size() > 1){
                    shellSortTipTime(list, list.size());
                }
                tipTypeEntity.setAllCount(list.size());
                tipTypeEntity.setTipName(key);
                tipTypeEntity.setTipEntities(list);
                // An existing category entry is updated in place so its expanded flag and position
                // survive. A new TipTypeEntity is added only when no entry with this name exists.
                boolean isHas = false;
                for(int i = 0; i < ChatActivity.closeTypeEntities.size(); i++){
                    if(ChatActivity.closeTypeEntities.get(i).getTipName().equals(key)){
                        isHas = true;
                        ChatActivity.closeTypeEntities.get(i).setAllCount(list.size());
                        ChatActivity.closeTypeEntities.get(i).setTipEntities(list);
                        if(deleteType != null){
                            ChatActivity.closeTypeEntities.get(i).setDeleteType(deleteType);
                        }
                        break;
                    }
                }
                if(!isHas){
                    if(closeTypeMap.get(tipTypeEntity.getTipName()) != null){
                        tipTypeEntity.setExpand(true);
                    }
                    ChatActivity.closeTypeEntities.add(tipTypeEntity);
                }
            }
        }
        // All three shared lists are re-sorted because entries may have been removed or added
        // above.
        if (ChatActivity.submitTypeEntities.size() > 1) {
            Collections.sort(ChatActivity.submitTypeEntities, SortUtils.tipListcomparator);
        }
        if (ChatActivity.processTypeEntities.size() > 1) {
            Collections.sort(ChatActivity.processTypeEntities, SortUtils.tipListcomparator);
        }
        if (ChatActivity.closeTypeEntities.size() > 1) {
            Collections.sort(ChatActivity.closeTypeEntities, SortUtils.tipListcomparator);
        }
    }

    /**
     * Recomputes each adapter's permission flags from its own flattened list and refreshes it. A
     * category name mapped to "0" enables submit or close, and "1" enables start. The scan stops
     * as soon as both are set.
     */
    public void updateAdapter(){
        boolean isAllowStart1 = false;
        boolean isAllowSubmit1 = false;
        try{
            for(int i = 0; i < submitTypeEntities.size(); i++){
                // Tip rows and entries with a null name throw here and are skipped by the inner
                // catch.
                try{
                    TipTypeEntity entity = (TipTypeEntity)submitTypeEntities.get(i);
                    String type = ChatActivity.tipLsitTypeMaps.get(entity.getTipName().toLowerCase().trim());
                    if(type != null && type.equals("0")){
                        isAllowSubmit1 = true;
                    } else if(type != null && type.equals("1")){
                        isAllowStart1 = true;
                    }
                    if(isAllowStart1 && isAllowSubmit1){
                        break;
                    }
                } catch (Exception e){

                }
            }
        } catch (Exception e){

        }
        adater1.notifyDataSetChanged(isAllowStart1,isAllowSubmit1);

        boolean isAllowStart2 = false;
        boolean isAllowClose2  = false;
        try{
            for(int i = 0; i < processTypeEntities.size(); i++){
                try{
                    TipTypeEntity entity = (TipTypeEntity)processTypeEntities.get(i);
                    String type = ChatActivity.tipLsitTypeMaps.get(entity.getTipName().toLowerCase().trim());
                    if(type != null && type.equals("0")){
                        isAllowClose2 = true;
                    } else if(type != null && type.equals("1")){
                        isAllowStart2 = true;
                    }
                    if(isAllowStart2 && isAllowClose2){
                        break;
                    }
                } catch (Exception e){

                }
            }
        } catch (Exception e){

        }
        adater2.notifyDataSetChanged(isAllowStart2,isAllowClose2);

        boolean isAllowStart3 = false;
        boolean isAllowClose3  = false;
        try{
            for(int i = 0; i < closeTypeEntities.size(); i++){
                try{
                    TipTypeEntity entity = (TipTypeEntity)closeTypeEntities.get(i);
                    String type = ChatActivity.tipLsitTypeMaps.get(entity.getTipName().toLowerCase().trim());
                    if(type != null && type.equals("0")){
                        isAllowClose3 = true;
                    } else if(type != null && type.equals("1")){
                        isAllowStart3 = true;
                    }
                    if(isAllowStart3 && isAllowClose3){
                        break;
                    }
                } catch (Exception e){

                }
            }
        } catch (Exception e){

        }
        adater3.notifyDataSetChanged(isAllowStart3,isAllowClose3);
    }
}
