/*
 * Sets up a panic alert screen: the user picks one alert group from a list and edits a fixed time
 * and a countdown, each through a wheel picker in a bottom popup. The group list is built in code
 * with three entries and shown through PanicSelectAdapter. A row tap marks that row in the adapter
 * and records its group type. Tapping the back image returns that type to the caller with
 * RESULT_OK. Two switch images toggle between the on and off drawables. Each time text opens its
 * own popup, whose wheels are wired through WheelUtils.
 */
package com.zallania.jalsatec.activity.sos;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.PanicSelectAdapter;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.widget.datewheel.WheelUtils;
import com.zallania.jalsatec.widget.datewheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class PanicSetActivity extends BaseActivity implements OnClickListener{

	private LinearLayout lay_panic_set;
	private RelativeLayout lay_actionbar;
	private ImageView img_back,iv_switch_fixed_time,iv_switch_countdown;
	private LinearLayout lay_common_right;
	private TextView tv_common_title,tv_common_right;
	private ListView lv_select_panic_group;
	private TextView tv_set_time1,tv_set_countdown;
	/**
	 * Content views inflated for the two popups: the date-and-time picker and the countdown
	 * picker.
	 */
	private View mTimeView1,mTimeView2;
	PopupWindow pop_select_time,pop_select_countdown;
	/**
	 * Holds the three hard-coded groups in the order the adapter shows them, so a list position
	 * indexes straight into it.
	 */
	List<GroupEntity> list;
	PanicSelectAdapter adapter;
	/**
	 * 当前报警的groupType
	 */
	int currentGroupType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panic_set);
		
		// Views must be bound before initVariable fills them and before initListeners attaches
		// handlers to them.
		initView();
		initVariable();
		initListeners();
		
		
	}
	private void initView(){
		initHeadView();
		lay_panic_set = (LinearLayout)findViewById(R.id.lay_panic_set);
		iv_switch_fixed_time = (ImageView)findViewById(R.id.iv_switch_fixed_time);
		iv_switch_countdown = (ImageView)findViewById(R.id.iv_switch_countdown);
		lv_select_panic_group = (ListView)findViewById(R.id.lv_select_panic_group);
		tv_set_time1 = (TextView)findViewById(R.id.measureTimeText1);
		tv_set_countdown = (TextView)findViewById(R.id.measureTimeText2);
	}
	private void initHeadView(){
		lay_actionbar = (RelativeLayout)findViewById(R.id.common_actionbar);
		img_back = (ImageView)lay_actionbar.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout)lay_actionbar.findViewById(R.id.lay_common_right);
		tv_common_title = (TextView)lay_actionbar.findViewById(R.id.tv_common_title);
		tv_common_right = (TextView)lay_actionbar.findViewById(R.id.tv_common_right);
	}
	private void initVariable(){
		tv_common_title.setText(R.string.notice_str83);
		tv_common_right.setText(R.string.notice_str84);
		
		img_back.setVisibility(View.VISIBLE);
		lay_common_right.setVisibility(View.VISIBLE);
		tv_common_right.setVisibility(View.VISIBLE);
		
		initList();
		adapter = new PanicSelectAdapter(this, list);
		lv_select_panic_group.setAdapter(adapter);
		// inflater and mScreenWidth are not declared in this class; they come from the base
		// activity.
		mTimeView1 =inflater.inflate(R.layout.choose_time, null);
		// The size given here is replaced below by MATCH_PARENT width and WRAP_CONTENT height.
		pop_select_time = new PopupWindow(mTimeView1, mScreenWidth, 600);
		// 设置点击窗口外边窗口消失
		pop_select_time.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// An outside touch closes the popup and is consumed. Any other event returns false
				// and goes on to the popup's normal handling.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pop_select_time.dismiss();

					return true;
				}
				return false;
			}
		});

		pop_select_time.setWidth(LayoutParams.MATCH_PARENT);
		pop_select_time.setHeight(LayoutParams.WRAP_CONTENT);
		pop_select_time.setTouchable(true);
		pop_select_time.setFocusable(true);
		pop_select_time.setOutsideTouchable(true);
		// A background drawable is set along with the touchable, focusable and outside-touchable
		// flags, so taps outside the popup reach it.
		pop_select_time.setBackgroundDrawable(new BitmapDrawable());
		pop_select_time.setAnimationStyle(R.style.pop_style);
		// Must run after pop_select_time is created, because the popup object is handed to the
		// wheel setup.
		initWheelDate(mTimeView1,tv_set_time1);
		mTimeView2 = inflater.inflate(R.layout.choose_countdown, null);
		pop_select_countdown = new PopupWindow(mTimeView2, mScreenWidth, 600);
		// 设置点击窗口外边窗口消失
		pop_select_countdown.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pop_select_countdown.dismiss();

					return true;
				}
				return false;
			}
		});

		pop_select_countdown.setWidth(LayoutParams.MATCH_PARENT);
		pop_select_countdown.setHeight(LayoutParams.WRAP_CONTENT);
		pop_select_countdown.setTouchable(true);
		pop_select_countdown.setFocusable(true);
		pop_select_countdown.setOutsideTouchable(true);
		pop_select_countdown.setBackgroundDrawable(new BitmapDrawable());
		pop_select_countdown.setAnimationStyle(R.style.pop_style);
		// Same ordering as above: pop_select_countdown must exist before initWheelDate2 receives
		// it.
		initWheelDate2(mTimeView2,tv_set_countdown);
	}
	private void initList(){
		list = new ArrayList<GroupEntity>();
		// Each entry gets a fixed name, unread count and group type (4, 5 and 7). currentGroupType
		// only ever takes one of these values after a tap.
		GroupEntity Entity = new GroupEntity();
		Entity.setNewMsgNums(3);
		Entity.setNoticeGroupName("Bully Notice Group");
		Entity.setGroupType((byte) 4);
		list.add(Entity);
		GroupEntity Entity1 = new GroupEntity();
		Entity1.setNewMsgNums(0);
		Entity1.setNoticeGroupName("Tips Notice Group");
		Entity1.setGroupType((byte) 5);
		list.add(Entity1);
		GroupEntity Entity2 = new GroupEntity();
		Entity2.setNewMsgNums(0);
		Entity2.setNoticeGroupName("Report Management Group");
		Entity2.setGroupType((byte) 7);
		list.add(Entity2);
	}
	private void initListeners(){
		img_back.setOnClickListener(this);
		iv_switch_fixed_time.setOnClickListener(this);
		iv_switch_countdown.setOnClickListener(this);
		lv_select_panic_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selection state lives in the adapter; a row tap forwards its position and records the group type.
				adapter.selectOne(position);
				// The byte group type is widened to int. Until a row is tapped, currentGroupType
				// keeps its default of 0.
				currentGroupType = list.get(position).getGroupType();

			}
		});
		tv_set_time1.setOnClickListener(this);
		tv_set_countdown.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// The chosen type goes back under the "groupType" extra. If no row was tapped, the
			// value sent is 0.
			Intent intent = new Intent();
			intent.putExtra("groupType",currentGroupType);
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.iv_switch_countdown:
			// The switch state is read by comparing the background's constant state with the on
			// and off drawables. If the background matches neither, the tap changes nothing.
			if(iv_switch_countdown.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.on).getConstantState())){
				iv_switch_countdown.setBackgroundResource(R.drawable.off);
			}else if(iv_switch_countdown.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.off).getConstantState())){
				iv_switch_countdown.setBackgroundResource(R.drawable.on);
			}
			break;
		case R.id.iv_switch_fixed_time:
			if(iv_switch_fixed_time.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.on).getConstantState())){
				iv_switch_fixed_time.setBackgroundResource(R.drawable.off);
			}else if(iv_switch_fixed_time.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.off).getConstantState())){
				iv_switch_fixed_time.setBackgroundResource(R.drawable.on);
			}
			break;
		case R.id.measureTimeText1:
			// Both pickers open anchored to the bottom of the root layout, with no offset.
			pop_select_time.showAtLocation(lay_panic_set, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.measureTimeText2:
			pop_select_countdown.showAtLocation(lay_panic_set, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 功  能 :初始化wheel控件
	 */

	public void initWheelDate(View view, TextView mTextView) {

		// Six wheels are bound, but only the first three get the centre highlight drawable; the
		// last three are passed on without it.
		WheelView yearWv = (WheelView) view.findViewById(R.id.wheelView1);
		WheelView monthWv = (WheelView) view.findViewById(R.id.wheelView2);
		WheelView dayWv = (WheelView) view.findViewById(R.id.wheelView3);
		WheelView hourWv = (WheelView) view.findViewById(R.id.wheelView4);
		WheelView minuteWv = (WheelView) view.findViewById(R.id.wheelView5);
		WheelView monringWv = (WheelView) view.findViewById(R.id.wheelView6);
		Button  okBtn = (Button) view.findViewById(R.id.okBtn);
		Button  cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		yearWv.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		monthWv.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		dayWv.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));

		// Passes the target text view, all six wheels, both buttons, the value 120 and
		// pop_select_time to WheelUtils.initWheelDatePicker.
		WheelUtils.initWheelDatePicker(PanicSetActivity.this,mTextView, yearWv, monthWv, dayWv, hourWv, minuteWv, monringWv, okBtn, cancelBtn,120,pop_select_time);
	}

	/**
	 * 功  能 :初始化wheel控件
	 */

	public void initWheelDate2(View view, TextView mTextView) {
		// The countdown uses three wheels, for hours, minutes and seconds, and all three get the
		// centre highlight.
		WheelView hourWv = (WheelView) view.findViewById(R.id.wv_hour);
		WheelView minuteWv = (WheelView) view.findViewById(R.id.wv_min);
		WheelView secondWv = (WheelView) view.findViewById(R.id.wv_sec);
		Button okBtn = (Button) view.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		hourWv.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		minuteWv.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		secondWv.setCenterSelectDrawable(getResources().getDrawable(R.drawable.wheel_select));
		// Wires the countdown wheels and buttons to the text view and to pop_select_countdown
		// through WheelUtils.initCountDownPicker.
		WheelUtils.initCountDownPicker(PanicSetActivity.this, mTextView, hourWv, minuteWv, secondWv, okBtn, cancelBtn,pop_select_countdown);
	}
}
