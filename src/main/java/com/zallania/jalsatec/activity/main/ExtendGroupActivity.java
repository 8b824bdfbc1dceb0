/*
 * Lists news entries stored in JalsatecNewsDao in an ExpandableListView and keeps the list current
 * while the screen is visible. onCreate binds views and builds the adapter and a Handler. onResume
 * registers this activity in JNIMsgProxy.NEWS_LISTENERS, clears an unread counter and reloads from
 * the database, and onPause unregisters it. Pushes arrive in onUpdate, which forwards them through
 * the Handler so the database insert, delete and reload run on that Handler's thread. Each stored
 * entry's JSON content is parsed into detail rows sorted by ascending priority, and entries that
 * fail to parse are dropped from the shown list.
 */
package com.zallania.jalsatec.activity.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.db.JalsatecNewsDao;
import com.zallania.jalsatec.activity.setting.FeadBackActivity;
import com.zallania.jalsatec.adapter.NewDetailAdapter;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.NewDetailEntity;
import com.zallania.jalsatec.entity.NewsEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.interfaces.JalsatecNewsListener;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.JNIMsgProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows news entries stored in JalsatecNewsDao as an expandable list and refreshes it when news
 * pushes arrive through JNIMsgProxy.
 */
public class ExtendGroupActivity extends BaseActivity implements View.OnClickListener, JalsatecNewsListener {

    LinearLayout lay_title;
    TextView tv_title;
    TextView tv_submit, tv_users, tv_faq, tv_feedback;
    ExpandableListView lv_news;
    NewDetailAdapter adapter;
    ImageView backImageView;
    /**
     * The only message type that handler acts on.
     */
    private static final int MESSAGE_ID_REFRESH_NEWS = 1;
    private Handler handler;
    /**
     * True until the first refresh scrolls to the bottom, so later refreshes leave the scroll
     * position alone.
     */
    boolean isScrollToLast = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_extendgroup);
        initView();
        initListener();
        // Runs last and creates adapter and handler, so both exist before onResume refreshes the
        // list or registers for pushes.
        initVarilad();
    }

    public void initView() {

        lay_title = (LinearLayout) findViewById(R.id.common_actionbar);
        tv_title = (TextView) lay_title.findViewById(R.id.tv_common_title);
        backImageView = (ImageView) lay_title.findViewById(R.id.back_btn);
        tv_submit = (TextView) lay_title.findViewById(R.id.tv_send);
        // The send action is hidden; only the back arrow is shown in the action bar.
        tv_submit.setVisibility(View.GONE);
        backImageView.setVisibility(View.VISIBLE);


        tv_users = (TextView) findViewById(R.id.tv_users);
        tv_faq = (TextView) findViewById(R.id.tv_faq);
        tv_feedback = (TextView) findViewById(R.id.tv_feedback);

        lv_news = (ExpandableListView) findViewById(R.id.lv_news);

    }

    public void initVarilad() {
        // The group extra is optional. A group id of -2 gets the teams title, and any other id
        // leaves the title as laid out.
        GroupEntity group = (GroupEntity) getIntent().getSerializableExtra("group");
        if (group != null) {
            if (group.getGroupId() == -2L) {
                tv_title.setText(R.string.teams);
            }
        }

        // The adapter starts empty; initRefresh, called from onResume, fills it from the database.
        ArrayList<NewsEntity> news = new ArrayList<NewsEntity>();

        adapter = new NewDetailAdapter(ExtendGroupActivity.this, news);

        // Detail taps open MyWebView with type 6. onExpandAll opens every group, because group
        // header clicks are consumed in initListener.
        adapter.setNewsListener(new NewDetailAdapter.NewsListener() {

            @Override
            public void onGotoDetail(String url) {
                // 跳转至详情页面
                Intent intent = new Intent();
                intent.setClass(ExtendGroupActivity.this, MyWebView.class);
                intent.putExtra("type", 6);
                intent.putExtra("url", url);
                startActivity(intent);

            }

            @Override
            public void onExpandAll() {
                int groupCount = adapter.getGroupCount();
                for (int index = 0; index < groupCount; index++) {
                    lv_news.expandGroup(index);
                }
            }
        });
        lv_news.setAdapter(adapter);
        // Created without a Looper argument, so it binds to the thread running onCreate, and
        // handleMessage runs there.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MESSAGE_ID_REFRESH_NEWS:
                        Bundle bundle = msg.getData();
                        // Unchecked casts; both values are put into the Bundle by onUpdate.
                        List<NewsEntity> news = (List<NewsEntity>) bundle
                                .getSerializable("news");
                        List<String> deleteids = (List<String>) bundle.getSerializable("deleteids");
                        JalsatecNewsDao db = new JalsatecNewsDao(
                                ExtendGroupActivity.this);
                        // New rows are inserted and deleteids are removed. The list reloads only
                        // when db.add returns a positive count, so a push whose add returns 0 does
                        // not refresh the screen even if it deleted rows.
                        int ins = db.add(news);
                        db.deleteById(deleteids);
                        if (ins > 0) {
                            initRefresh();
                        }
                        break;

                    default:
                        break;
                }

            }

        };

    }

    public void initListener() {
        backImageView.setOnClickListener(this);
        tv_users.setOnClickListener(this);
        tv_faq.setOnClickListener(this);
        tv_feedback.setOnClickListener(this);

        lv_news.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view,
                                        int groupPosition, long id) {
                // Returning true consumes the click, so tapping a group header neither expands nor
                // collapses it.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        Constants.mContext = ExtendGroupActivity.this;
        // Marks the screen as running; onStop sets isStop back to true.
        Constants.isStop = false;
        // Registered on every resume and removed in onPause, so the listener set holds this
        // activity only between those two calls.
        JNIMsgProxy.NEWS_LISTENERS.add(ExtendGroupActivity.this);
        // Per-account preferences file named account + "unread_info" (mode 0 is private). Key "-2"
        // is reset to 0 and committed synchronously before the list reloads.
        SharedPreferences setting_badge = Constants.mContext
                .getSharedPreferences(Constants.account + "unread_info",
                        0);
        SharedPreferences.Editor editor = setting_badge.edit();
        editor.putInt("-2",
                0);
        editor.commit();
        initRefresh();
        super.onResume();
        // Closes the screen when Constants.isActive is false; finishing triggers onPause, which
        // removes the listener again.
        if(!Constants.isActive){
            finish();
        }

        // Zeroes Constants.backgroundUnReadCount and sends what=5 to MsgHandler.mainHandler, only
        // when that handler exists.
        if (MsgHandler.mainHandler != null) {
            Message msgbMessage = new Message();
            Constants.backgroundUnReadCount = 0;
            msgbMessage.what = 5;
            MsgHandler.mainHandler.sendMessage(msgbMessage);
        }

    }

    /**
     * Reloads every stored entry and parses its newsContent JSON {"items":[...]} into
     * NewDetailEntity rows attached to that entry. It then hands the surviving list to the
     * adapter.
     */
    private void initRefresh() {

        JalsatecNewsDao dao = new JalsatecNewsDao(ExtendGroupActivity.this);
        List<NewsEntity> listJalsatecNews = dao.findAll();

        try {
            if (listJalsatecNews != null) {
                for (int index = 0; index < listJalsatecNews.size(); index++) {
                    try {
                        NewsEntity entity = listJalsatecNews.get(index);
                        String content = entity.getNewsContent();
                        Log.i("zhujian", "newsContent" + ":" + content);
                        // Any error in this entry drops the whole entry through the catch below.
                        // That includes bad JSON, a missing "items", or a missing id, title,
                        // priority, image_url or html_url in any item.
                        JSONObject object = new JSONObject(content);
                        JSONArray items = object.getJSONArray("items");
                        Log.i("lujingang", "initRefresh1");
                        if (items != null) {
                            List<NewDetailEntity> listDetails = new ArrayList<NewDetailEntity>();
                            Log.i("lujingang", "initRefresh2");
                            for (int j = 0; j < items.length(); j++) {
                                Log.i("lujingang", "initRefresh3");
                                JSONObject item = items.getJSONObject(j);
                                NewDetailEntity detail = null;
                                String id = item.getString("id");
                                String title = item.getString("title");
                                int priority = item.getInt("priority");
                                Log.i("zhujian", "ExtendGroupActivity priority :" + priority);
                                String image_url = item.getString("image_url");
                                String html_url = item.getString("html_url");
                                // date is optional: a missing or non-numeric value leaves 0.
                                long date = 0;
                                try{
                                	date = item.getLong("date");
                                }catch(Exception e){
                                	
                                }
                                
                                detail = new NewDetailEntity();
                                detail.setId(id);
                                detail.setTitle(title);
                                detail.setPriority(priority);
                                detail.setImageUrl(image_url);
                                detail.setHtmlUrl(html_url);
                                detail.setDate(date);
                                listDetails.add(detail);
                            }
                            // Collections.sort is stable, so items with equal priority keep their
                            // JSON order; priorities 3, 1, 2 become 1, 2, 3.
                            Collections.sort(listDetails, new SortCrosisgoNewsAsc());
                            for (NewDetailEntity ne : listDetails) {
                                Log.i("zhujian", "ExtendGroupActivity2 priority :" + ne.getPriority());
                            }
                            entity.setDetailList(listDetails);
                        }
                        Log.i("zhujian", "ExtendGroupActivity over");
                    } catch (Exception e) {
                        // 解析失败的新闻从列表中移除
                        listJalsatecNews.remove(index);
                        // Steps back so the element that shifted into this slot is checked next.
                        // With 3 entries, a failure at index 1 removes it, and the former index 2
                        // is checked as index 1.
                        index--;
                    }
                }
            }
        } catch (Exception e) {
            // An error outside the per-entry catch is only logged, and the list built so far is
            // still shown.
            Log.i("lujingang", "initRefresh  error=" + e.toString());
        }
        if (adapter == null) {
            adapter = new NewDetailAdapter(ExtendGroupActivity.this, listJalsatecNews);
            adapter.setNewsListener(new NewDetailAdapter.NewsListener() {

                @Override
                public void onGotoDetail(String url) {
                    // 跳转至详情页面
                    Intent intent = new Intent();
                    intent.setClass(ExtendGroupActivity.this, MyWebView.class);
                    intent.putExtra("type", 6);
                    intent.putExtra("url", url);
                    startActivity(intent);

                }

                @Override
                public void onExpandAll() {
                    int groupCount = adapter.getGroupCount();
                    for (int index = 0; index < groupCount; index++) {
                        lv_news.expandGroup(index);
                    }
                }
            });
            lv_news.setAdapter(adapter);
        } else {
            adapter.addAll(listJalsatecNews);
        }
        // Only the first refresh jumps to the last row, and only when there are at least two rows.
        if(isScrollToLast && lv_news != null){

            isScrollToLast = false;
            if (lv_news.getCount() - 1 > 0) {
                lv_news.setSelection(lv_news.getCount() - 1);
            }
        }
    }

    @Override
    protected void onStop() {
        Constants.isStop = true;
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        // The users and FAQ links open only when their URL constant is non-null and non-empty,
        // using MyWebView types 5 and 1; feedback always opens.
        int id = v.getId();
        switch (id) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.tv_users:
                if (Constants.URL_USERS != null && !"".equals(Constants.URL_USERS)) {
                    Intent it = new Intent();
                    it.setClass(ExtendGroupActivity.this, MyWebView.class);
                    it.putExtra("type", 5);
                    it.putExtra("url", Constants.URL_USERS);
                    startActivity(it);
                }
                break;

            case R.id.tv_faq:
                if (Constants.URL_FAQ != null && !"".equals(Constants.URL_FAQ)) {
                    Intent it = new Intent();
                    it.setClass(ExtendGroupActivity.this, MyWebView.class);
                    it.putExtra("type", 1);
                    it.putExtra("url", Constants.URL_FAQ);
                    startActivity(it);
                }
                break;

            case R.id.tv_feedback:
                Intent it = new Intent();
                it.setClass(ExtendGroupActivity.this, FeadBackActivity.class);
                startActivity(it);
                break;

            default:
                break;
        }

    }

    @Override
    protected void onPause() {

        super.onPause();

        // Matches the add in onResume.
        JNIMsgProxy.NEWS_LISTENERS.remove(ExtendGroupActivity.this);
    }

    @Override
    public void onUpdate(List<NewsEntity> news, List<String> deleteids) {
        // Pushes that arrive before onCreate creates handler are ignored. The lists are cast to
        // Serializable for the Bundle, so the caller must pass Serializable implementations such
        // as ArrayList, or the cast throws.
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = MESSAGE_ID_REFRESH_NEWS;
            Bundle bundle = new Bundle();
            bundle.putSerializable("news", (Serializable) news);
            bundle.putSerializable("deleteids", (Serializable) deleteids);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /**
     * Raw Comparator that orders NewDetailEntity by ascending priority; any other element type
     * fails the casts with ClassCastException.
     */
    public class SortCrosisgoNewsAsc implements Comparator {
        public SortCrosisgoNewsAsc() {

        }

        @Override
        public int compare(Object obj1, Object obj2) {
            NewDetailEntity msg1 = (NewDetailEntity) obj1;
            NewDetailEntity msg2 = (NewDetailEntity) obj2;
            // Explicit comparisons return only -1, 0 or 1, and equal priorities compare as 0 so
            // the stable sort keeps their order.
            if (msg1.getPriority() > msg2.getPriority()) {
                return 1;
            } else if (msg1.getPriority() == msg2.getPriority()) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
