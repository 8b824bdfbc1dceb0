/*
 * Lets the user build subgroups inside one category handed over by GroupStandardDivideActivity,
 * where subgroup names are picked from a fixed list of reunification roles shown in a drop-down
 * under the name box. onCreate runs initView, then initVariable, then initListeners. That order
 * matters because initVariable fills the header views and builds the adapter over an empty list,
 * which the add button then fills. Adding a subgroup goes through the adapter, which rejects
 * duplicate names. Member picking goes out through the static handler to SelectPersonActivity and
 * comes back in onActivityResult, where the chosen IDs are handed to the adapter for the named
 * subgroup.
 */
package com.zallania.jalsatec.activity.creategroup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.SelectPersonActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.GroupSubDivideEpAdapter;
import com.zallania.jalsatec.adapter.ReunificationChooseRoleAdapter;
import com.zallania.jalsatec.entity.SubGroupEntity;
import com.zallania.jalsatec.entity.SubgroupCategoryEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class GroupReunificationDivideSetActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout lay_actionbar;

    private ImageView img_back;//返回
    private LinearLayout lay_common_right;//拿来隐藏
    private TextView tv_common_title;

    private ExpandableListView eplv_group;
    private ImageView iv_add_subgroup;
    private EditText et_subgroup_name;
    /**
     * Inflated once in initView and reused as the content of the lazily built role popup.
     */
    private View view_choose_re_role;

    /**
     * Created on the first tap of the name box and then kept, so the role list and its listeners
     * are set up only once.
     */
    private PopupWindow popupWindow;

    //一级列表
    private List<SubGroupEntity> list;
    /**
     * Owns the subgroup list shown in eplv_group; adds and member updates go through it, not
     * through list.
     */
    private GroupSubDivideEpAdapter adapter;

    private SubgroupCategoryEntity subgroupCategoryEntity;

    /**
     * Request code used for SelectPersonActivity; onActivityResult acts only on results with this
     * code and RESULT_OK.
     */
    private static final int REQUEST_CODE_SELECT_PERSON = 0;

    int currentGroupType;

    private  int groupType ;

    /**
     * Static so that code holding no reference to this activity can post to it; each new instance
     * replaces it in initVariable.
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
        setContentView(R.layout.activity_group_reunification_divide_set);
        initView();
        initVariable();
        initListeners();
    }

    @Override
    protected void onResume() {
        // Registers this screen as the shared current context and marks it running before the base
        // class resumes. If the shared isActive flag is off, the activity finishes itself, and the
        // unread reset below still runs.
        Constants.mContext = this;
        Constants.isStop = false;
        super.onResume();
        if (!Constants.isActive){
            finish();
        }
        Message msg;
        if (MsgHandler.mainHandler != null){
            msg = new Message();
            // The shared background unread count is zeroed only when the main handler exists, and
            // that handler is then sent message code 5.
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

        //初始化一级列表
        eplv_group = (ExpandableListView) findViewById(R.id.eplv_re_subgroup);
        //初始化添加按钮
        iv_add_subgroup = (ImageView)findViewById(R.id.iv_re_add_subgroup);
        //初始化组名字段编辑框
        et_subgroup_name = (EditText) findViewById(R.id.et_re_subgroup_name);

        //choose re role
        view_choose_re_role = inflater.inflate(R.layout.pop_re_choose_role, null);
    }

    private void initHeadView() {
        lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
        img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
        //用拿来隐藏
        lay_common_right = (LinearLayout) lay_actionbar.findViewById(R.id.lay_common_right);
        tv_common_title = (TextView) lay_actionbar.findViewById(R.id.tv_common_title);
    }

    private void initVariable() {

        //从GroupStandardDivideActivity传过来的参数,
        // 其中值为GroupStandardDivideActivity中点击的item
        Intent  intent = getIntent();
        // Needs the 'category' and 'groupType' extras set by GroupStandardDivideActivity, since
        // the category's name becomes the title.
        subgroupCategoryEntity = (SubgroupCategoryEntity) intent.getSerializableExtra("category");
        groupType=intent.getExtras().getInt("groupType");
        tv_common_title.setText(subgroupCategoryEntity.getCategoryName());

        img_back.setVisibility(View.VISIBLE);
        lay_common_right.setVisibility(View.GONE);
        //创建一级列表数据源和适配器
        list = new ArrayList<SubGroupEntity>();
        // The adapter starts over the empty list and also receives the groupType extra.
        adapter = new GroupSubDivideEpAdapter(this, list,groupType);
        eplv_group.setAdapter(adapter);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message code 2 carries a Bundle that is passed unchanged to
                // SelectPersonActivity, whose result returns to onActivityResult under
                // REQUEST_CODE_SELECT_PERSON; other codes are ignored.
                switch (msg.what) {
                case 2: 
                    Bundle data = msg.getData();
                    Intent intent = new Intent();
                    intent.putExtras(data);
                    intent.setClass(GroupReunificationDivideSetActivity.this, SelectPersonActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SELECT_PERSON);
                    break;
                default:
                    break;

                }
            }
        };
    }

    private void initListeners() {
        img_back.setOnClickListener(this);
        iv_add_subgroup.setOnClickListener(this);
        // Tapping the name box opens the role drop-down, so names are usually picked rather than
        // typed.
        et_subgroup_name.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                Intent intent = new Intent();
                // Back returns RESULT_OK with an empty intent; nothing built on this screen is
                // sent back in it.
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.iv_re_add_subgroup:
                //获取输入的新subgroupText
                String subgroupName = et_subgroup_name.getText().toString().trim();
                // Because of trim, a name made only of spaces counts as empty and is refused.
                if(subgroupName == null || "".equals(subgroupName)){
                    Toast.makeText(GroupReunificationDivideSetActivity.this, "Subgroup Name can not be null",
                            Toast.LENGTH_SHORT).show();
                }else{
                    //将新的名字加入adapter中
                    boolean result = adapter.addSubgroup(subgroupName);
                    if(!result){
                        Toast.makeText(GroupReunificationDivideSetActivity.this, "The Subgroup Name already exits",
                                Toast.LENGTH_SHORT).show();
                    }else{
                        //清空editText
                        et_subgroup_name.setText("");
                        hideSoftInputView();
                    }
                }
                break;
            case R.id.et_re_subgroup_name:
                // Opening the popup adds nothing; a picked role is only copied into the box and
                // still needs the add button.
                showReChooseRole();
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_CODE_SELECT_PERSON){

                //获取SelectPersonActivity传处来的Bundle,亦即子组名和选中的联系人的userID
                Bundle bundle = data.getExtras();
                String subgroupname = bundle.getString("subgroupname");
                String select = bundle.getString("select");

                Log.i("zhujian2", select);
                Log.i("zhujian2", subgroupname);

                //将得分userID传给适配器，简化工作量
                String[] groupMemberUserIDs = select.split(";");
                List<Integer> groupMemberUserIDList = new ArrayList<>();
                for (String id : groupMemberUserIDs)
                    groupMemberUserIDList.add(Integer.parseInt(id));
                adapter.updateSubgroup(subgroupname,groupMemberUserIDList);
            }
        }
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

    private void showReChooseRole() {
        if (popupWindow == null) {

            // The width is taken from the name box at the first show and kept for later shows, so
            // the drop-down lines up under the box.
            popupWindow = new PopupWindow(view_choose_re_role,et_subgroup_name.getWidth(),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // Together with the outside-touchable and focusable settings, the background lets a
            // touch outside the popup or the back key close it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Outside touches close the popup and are consumed; every other touch goes on
                    // to the role list.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        popupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            //get resource of reunification roles
            Resources res =getResources();
            // Roles come from the reunification_role string array, and the click handler indexes
            // that same array, so the copied text matches the row shown.
            final String[] re_roles = res.getStringArray(R.array.reunification_role);
            // This local adapter shadows the field adapter, which still refers to the subgroup
            // list.
            ReunificationChooseRoleAdapter adapter = new ReunificationChooseRoleAdapter(this, re_roles);
            ListView lv_re_roles = (ListView) view_choose_re_role.findViewById(R.id.lv_re_roles);
            lv_re_roles.setAdapter(adapter);
            lv_re_roles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String  re_role = re_roles[position];
                    et_subgroup_name.setText(re_role);
                    popupWindow.dismiss();
                }
            });
        }
        // Anchored under the name box with no offset; this runs on every tap and reuses the one
        // popup.
        popupWindow.showAsDropDown(et_subgroup_name, 0, 0);
    }
}
