/*
 * Shows every roster in CreateFileMainActivity.rosters, sorted in place by the first property's
 * value ignoring case, and decides what a row tap does from the last horizontal fling. Every touch
 * passes through dispatchTouchEvent into a GestureDetector. Its onFling callback stores a left or
 * right swipe in flingState, which the next item click reads. A plain click opens
 * RosterDetailsDialog with that roster's properties. A click after a left fling reveals the row's
 * right_lay panel, and a click after a right fling only resets the flag.
 */
package com.zallania.jalsatec.activity.createfile.createRoster;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.createfile.CreateFileMainActivity;
import com.zallania.jalsatec.adapter.ShowRosterListAdapter;
import com.zallania.jalsatec.dialog.RosterDetailsDialog;
import com.zallania.jalsatec.entity.Roster;
import com.zallania.jalsatec.utils.Constants;

import java.util.Collections;
import java.util.Comparator;

/**
 * 展示名单列表
 */
public class ShowRosterListActivity extends Activity implements OnClickListener,OnGestureListener{
	/**
	 * 名单列表
	 */
	ListView lv_roster;
	ShowRosterListAdapter showRosterListAdapter;
	LinearLayout lay_title;
	TextView tv_title;
	ImageView back_btn;
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_roster_list);
		// The detector gets this activity as its listener, so onFling here receives its fling
		// callbacks.
		gd = new GestureDetector(this);//创建手势识别对象
		initView();
		initListener();
		initVarilad();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		Constants.mContext=this;
		super.onResume();
	}
	
	/**
	 * initview
	 */
	public void initView() {
		lv_roster=(ListView)findViewById(R.id.lv_roster);
		lay_title=(LinearLayout)findViewById(R.id.common_actionbar);
		tv_title=(TextView)lay_title.findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.notice_str97);
		back_btn=(ImageView)lay_title.findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * init varilad
	 */
	public void initVarilad() {
		 // The sort rearranges the shared static rosters list itself. Any index into rosters taken
		 // before this point may now refer to a different roster, while the adapter and item
		 // clicks use the sorted order.
		 AphaComparator comparator = new AphaComparator(); 
		   Collections.sort(CreateFileMainActivity.rosters, comparator); 
		showRosterListAdapter=new ShowRosterListAdapter(this, CreateFileMainActivity.rosters);
		lv_roster.setAdapter(showRosterListAdapter);
	}
	
	/**
	 * init listener
	 */
	public void initListener() {
		back_btn.setOnClickListener(this);
		lv_roster.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				// flingState was set by onFling during the touch that led to this click, so the
				// same tap gesture chooses the action.
				switch(flingState){
				case FLING_CLICK://点击
					// Passes the tapped roster's property list to the dialog through its static
					// Properties field, assigned before the builder is made.
					RosterDetailsDialog.Properties=CreateFileMainActivity.rosters.get(position).getProperties();
					RosterDetailsDialog.Builder builder=new RosterDetailsDialog.Builder(ShowRosterListActivity.this);
					builder.setTitle(R.string.main_str69);
				// Hides the negative button, leaving OK as the only button, which just dismisses
				// the dialog.
				builder.setNegtiveGone();
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				if(showRosterListAdapter!=null){
					showRosterListAdapter.notifyDataSetChanged();
				}
					break;
				case FLING_LEFT://左滑
					// Resets the flag so the next plain tap opens the details dialog again.
					flingState = FLING_CLICK;
					// The view is the tapped row, so right_lay is looked up inside that row only.
					LinearLayout lay=(LinearLayout)view.findViewById(R.id.right_lay);
					lay.setVisibility(View.VISIBLE);
					break;
				case FLING_RIGHT://右滑
					flingState = FLING_CLICK;
					break;
				default:
					break;
				}
			
			}
		});
	}
	
	//重写手势监听
		private GestureDetector gd;
		/**
		 * Gesture states are kept as char codes; flingState holds one of these three values.
		 */
		private final char FLING_CLICK = 0;//点击
		private final char FLING_LEFT = 1;//左滑
		private final char FLING_RIGHT = 2;//右滑
		private char flingState = FLING_CLICK;//初始化flag
		
		@Override
		public boolean onDown(MotionEvent arg0) {
			// The return value does not matter here: dispatchTouchEvent feeds every event to the
			// detector whatever it returns.
			return false;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int start_x = (int)e1.getX();
			int end_x = (int)e2.getX();
			int start_y = (int)e1.getY();
			int end_y = (int)e2.getY();
			// A fling counts only with more than 120 px horizontal travel, less than 20 px
			// vertical drift and a horizontal speed above 150. For example, x moving from 300 to
			// 150 with 10 px drift at velocityX -400 becomes FLING_LEFT. A 100 px drag leaves the
			// flag unchanged.
			if(Math.abs(start_x-end_x)>120&&Math.abs(start_y-end_y)<20){
				if(Math.abs(velocityX)>150){
					if(start_x>end_x){
						flingState = FLING_LEFT;
					}else{
						flingState = FLING_RIGHT;
					}
				}
			}
			// Returns false so the fling is not treated as consumed; the list still handles the
			// event.
			return false;
		}
		@Override
		public void onLongPress(MotionEvent arg0) {
			
		}
		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}
		@Override
		public void onShowPress(MotionEvent arg0) {
			
		}
		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return false;
		}
		public boolean dispatchTouchEvent(MotionEvent ev) {
			 // Every event goes to the detector first, then normal dispatch continues, so the
			 // ListView still sees its taps; the detector's return value is ignored.
			 gd.onTouchEvent(ev);
			 return super.dispatchTouchEvent(ev);
		}
		public boolean onTouchEvent(MotionEvent event) {
			// Feeds touches that no child view consumed into the same detector.
			return gd.onTouchEvent(event);
			}
		
		/**
		 * 名单排序
		 */
		class AphaComparator implements Comparator{ 
		    @Override 
		    public int compare(Object obj1, Object obj2) { 
		        Roster roster1 = (Roster)obj1; 
		        Roster roster2 = (Roster)obj2; 
		        // Orders by the lowercased value of each roster's first property; for example,
		        // "alice" sorts before "Bob". Every roster needs at least one property with a
		        // non-null value.
		        return roster1.getProperties().get(0).getValue().toLowerCase().compareTo(roster2.getProperties().get(0).getValue().toLowerCase()); 
		    } 
		}
}
