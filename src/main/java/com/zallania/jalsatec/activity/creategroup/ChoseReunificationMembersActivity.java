/*
 * Shows the shared management user list for one selection type, read from the "type" intent extra.
 * The type chooses the title and is passed to the adapter, which gets
 * CreateGroupMainActivity.managementUserEntities directly rather than a copy. The title is sized
 * to five sevenths of the display width. On Chromebooks the screen is kept on. The back button
 * routes to onBackPressed. Each resume sets this screen as the current context, finishes it when
 * the app is inactive, and clears the unread count through message 5 to the main handler.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.ChooseReunificationMembersAdapter;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class ChoseReunificationMembersActivity extends BaseActivity implements View.OnClickListener{
    TextView tv_title;
    ImageView backImageView;
    ListView lv_managers;
    /**
     * Read from the intent in initVarilad; defaults to 0 when the extra is absent.
     */
    int selectType;
    ChooseReunificationMembersAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake only on Chromebooks.
        if (Constants.isChromeBook) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        Constants.mContext = this;
        setContentView(R.layout.activity_choose_reunification_members);
        initView();
        initVarilad();
        initListener();
    }

    public void initView(){
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        backImageView = (ImageView) findViewById(R.id.back_btn);
        lv_managers = (ListView) findViewById(R.id.lv_managers);
    }

    public void initVarilad(){
        selectType = getIntent().getIntExtra("type", 0);
        // Types 1 to 6 each pick a title string; any other value, including the default 0, leaves
        // the layout's own title.
        if (selectType==1) {
            tv_title.setText(R.string.ChoseReunificationMembersActivity_str1);
        }else if (selectType==2) {
            tv_title.setText(R.string.ChoseReunificationMembersActivity_str2);
        }else if (selectType==3) {
            tv_title.setText(R.string.ChoseReunificationMembersActivity_str3);
        }else if (selectType==4) {
            tv_title.setText(R.string.ChoseReunificationMembersActivity_str4);
        }else if (selectType==5) {
            tv_title.setText(R.string.ChoseReunificationMembersActivity_str5);
        }else if (selectType==6) {
            tv_title.setText(R.string.ChoseReunificationMembersActivity_str6);
        }
        WindowManager wManager = this.getWindowManager();
        Display display = wManager.getDefaultDisplay();
        int width = display.getWidth();
        LayoutParams tpLParams = tv_title.getLayoutParams();
        // Multiplies before dividing so integer math keeps precision, e.g. width 1080 gives 5400 /
        // 7 = 771.
        tpLParams.width = width*5/7;
        // The adapter gets the same type, so the title and list behaviour follow one value.
        adapter = new ChooseReunificationMembersAdapter(this, CreateGroupMainActivity.managementUserEntities, selectType);
        lv_managers.setAdapter(adapter);
    }

    public void initListener(){
        backImageView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        Constants.mContext = this;
        super.onResume();
        // An inactive app closes the screen, yet the unread reset below still runs.
        if (!Constants.isActive) {
            finish();
        }
        if (MsgHandler.mainHandler!=null) {
            // Sends what = 5 to the main handler after zeroing backgroundUnReadCount.
            Message toMain = new Message();
            Constants.backgroundUnReadCount = 0;
            toMain.what = 5;
            MsgHandler.mainHandler.sendMessage(toMain);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the back button id is handled; other clicks are ignored.
        switch (v.getId()) {
        case R.id.back_btn:
            onBackPressed();
            break;

        default:
            break;
        }
    }
}
