/*
 * Lets the user create named categories and open one of them to split it into subgroups. The group
 * type read in initVariable decides which screen an item tap opens: type 2 opens
 * GroupStandardDivideSetActivity and type 6 opens GroupReunificationDivideSetActivity, each
 * receiving the tapped category and the type. Categories live in SubgroupCategoryAdapter, which
 * refuses duplicate names. onCreate must run initView before initVariable and initListeners, since
 * both use the views it finds.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.SubgroupCategoryAdapter;
import com.zallania.jalsatec.entity.SubgroupCategoryEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class GroupStandardDivideActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout lay_actionbar;

    private ImageView img_back;//返回
    private LinearLayout lay_common_right;//拿来隐藏
    private TextView tv_common_title;

    private ListView lv_category;
    private ImageView iv_add_category;
    private EditText et_category_name;

    private List<SubgroupCategoryEntity> list;

    /**
     * Holds the categories; the item tap reads a row back from it by position.
     */
    private SubgroupCategoryAdapter adapter;

    private int groupType;

    private static final int REQUEST_CODE_SELECT_PERSON = 0;

    int currentGroupType;

    /**
     * Static handler, replaced each time the activity is created; its handleMessage acts on no
     * message code.
     */
    public static Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }
        setContentView(R.layout.activity_group_standard_divide);
        initView();
        initVariable();
        initListeners();
    }

    @Override
    protected void onResume() {
        // Same resume steps as the other group screens. It becomes the shared current context and
        // finishes if the shared isActive flag is off. When the main handler exists, it also
        // zeroes the background unread count and sends that handler code 5.
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        if (!Constants.isActive){
            finish();
        }
        Message msg;
        if (MsgHandler.mainHandler != null){
            msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onPause() {
        // Marks the app as stopped in shared state before the base pause runs.
        Constants.isStop = true;
        super.onPause();
    }

    private void initView() {
        initHeadView();

        lv_category = (ListView) findViewById(R.id.lv_category);
        iv_add_category = (ImageView)findViewById(R.id.iv_add_category);

        et_category_name = (EditText) findViewById(R.id.et_category_name);
    }

    private void initHeadView() {
        lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
        img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
        //用拿来隐藏
        lay_common_right = (LinearLayout) lay_actionbar.findViewById(R.id.lay_common_right);
        tv_common_title = (TextView) lay_actionbar.findViewById(R.id.tv_common_title);
    }

    private void initVariable() {
        // Reads the type as a byte extra named 'type', defaulting to 1 when absent, and widens it
        // to int; with the default, neither routed type (2 or 6) matches.
        groupType = getIntent().getByteExtra("type", (byte) 1);

        tv_common_title.setText(R.string.notice_str66);

        img_back.setVisibility(View.VISIBLE);
        lay_common_right.setVisibility(View.GONE);
        //创建一级列表数据源和适配器
        list = new ArrayList<SubgroupCategoryEntity>();
        // The adapter starts over an empty list that the add button fills.
        adapter = new SubgroupCategoryAdapter(this, list);
        lv_category.setAdapter(adapter);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    private void initListeners() {
        img_back.setOnClickListener(this);
        iv_add_category.setOnClickListener(this);
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubgroupCategoryEntity subgroupCategoryEntity = adapter.getByPosition(position);
                Intent intent = new Intent();
                // Only types 2 and 6 choose a target class here.
                if(groupType == 2)
                    intent.setClass(GroupStandardDivideActivity.this, GroupStandardDivideSetActivity.class);
                else if(groupType == 6)
                    intent.setClass(GroupStandardDivideActivity.this, GroupReunificationDivideSetActivity.class);
                // The set screens read 'category' as a Serializable and 'groupType' with getInt,
                // so the type must be put as an int here.
                Bundle bundle = new Bundle();
                bundle.putSerializable("category", subgroupCategoryEntity);
                bundle.putInt("groupType",groupType);
                intent.putExtras(bundle);
                // Started without a request code, so nothing comes back to onActivityResult from
                // the set screens.
                startActivity(intent);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                Intent intent = new Intent();
                // Back returns RESULT_OK with an empty intent.
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.iv_add_category:
                //获取输入的新category名字
                String category_name = et_category_name.getText().toString().trim();
                // A name of only spaces trims to empty and is refused.
                if(category_name == null || "".equals(category_name)){
                    Toast.makeText(GroupStandardDivideActivity.this, "Category Name can not be null",
                            Toast.LENGTH_SHORT).show();
                }else{
                    //将新的名字加入adapter中
                    boolean result = adapter.addCategoryName(category_name);
                    if(!result){
                        Toast.makeText(GroupStandardDivideActivity.this, "The Category Name already exits",
                                Toast.LENGTH_SHORT).show();
                    }else{
                        //清空editText
                        et_category_name.setText("");
                        hideSoftInputView();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only defers to the base class; this screen starts nothing for a result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
