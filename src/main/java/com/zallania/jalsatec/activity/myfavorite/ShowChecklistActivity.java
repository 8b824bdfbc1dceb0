/*
 * Shows the checklist items held in the static checkItems list, and tracks horizontal swipes so
 * that the next row tap can reveal that row's right panel. Every touch first goes through
 * dispatchTouchEvent into a GestureDetector. Its onFling records a direction in flingState, which
 * onItemClick then reads and resets. The adapter is given checkItems once in initVarilad, so the
 * list must already be filled when the activity is created.
 */
package com.zallania.jalsatec.activity.myfavorite;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.ShowChecklistAdapter;
import com.zallania.jalsatec.entity.CheckItem;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ShowChecklistActivity extends BaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener {
	LinearLayout lay_title;	
	ListView listView;
	ImageView back_btn;
	/**
	 * Filled by MyFavoriteFileListActivity's worker thread before it starts this activity. It is
	 * read here only when the adapter is built.
	 */
	public static List<CheckItem> checkItems = new ArrayList<CheckItem>();
	private GestureDetector gd;
	/**
	 * States for flingState. FLING_CLICK, the initial value, means the next tap is a plain click.
	 */
	private final char FLING_CLICK = 0, FLING_LEFT = 1, FLING_RIGHT = 2;
	private char flingState = 0;
	ShowChecklistAdapter showChecklistAdapter;
	TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Constants.isChromeBook) {
			this.getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_checklist_preview);
		// This activity is the detector's listener, so the detector calls the onFling and other
		// callbacks below.
		gd = new GestureDetector(this);
		initView();
		initListener();
		initVarilad();
	}

	@Override
	protected void onResume() {
		Constants.mContext = this;
		super.onResume();
	}

	public void initView() {
		lay_title = (LinearLayout) findViewById(R.id.common_actionbar);
		tv_title = (TextView)lay_title.findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.notice_str14);

        back_btn = (ImageView)lay_title.findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
		listView = (ListView)findViewById(R.id.lv_roster_preview);		
	}

	public void initListener() {
		back_btn.setOnClickListener(ShowChecklistActivity.this);
		// Lets focusable views inside a row take focus instead of the row itself.
		listView.setItemsCanFocus(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Log.i("lujingang", "flingState=" + flingState);
				// Example: a left swipe followed by a tap shows right_lay on the tapped row and
				// resets to FLING_CLICK. A second tap then takes the plain-click branch and
				// rebinds the rows through notifyDataSetChanged.
				switch (flingState) {
				case FLING_CLICK:
					if (showChecklistAdapter != null) 
						showChecklistAdapter.notifyDataSetChanged();
					break;
				case FLING_LEFT:
					flingState = FLING_CLICK;
					LinearLayout right_lay = (LinearLayout) view	.findViewById(R.id.right_lay);
					right_lay.setVisibility(View.VISIBLE);
					break;
				case FLING_RIGHT:
					// A right swipe only resets the state, so the tap after it does nothing else.
					flingState = FLING_CLICK;
					break;
				}

			}
		});
	}

	public void initVarilad() {
		showChecklistAdapter = new ShowChecklistAdapter(this, checkItems);
		listView.setAdapter(showChecklistAdapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn)
			onBackPressed();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int x1 = (int) e1.getX();
		int x2 = (int) e2.getX();
		int y1 = (int) e1.getY();
		int y2 = (int) e2.getY();
		// A fast, mostly horizontal swipe sets the fling direction for the next item click
		if (Math.abs(x1 - x2) > 120 && Math.abs(y1 - y2) < 20
				&& Math.abs(velocityX) > 150) {
			// Worked example: x from 400 to 200, y drift 10 and velocityX -800. This passes 200 >
			// 120, 10 < 20 and 800 > 150, and since x1 > x2 the state becomes FLING_LEFT.
			if (x1 > x2) {
				flingState = FLING_LEFT;
			} else {
				flingState = FLING_RIGHT;
			}
		}
		Log.i("lujingang", "onFling flingState=" + flingState);
		// Returning false leaves the event unconsumed.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override  
    public boolean dispatchTouchEvent(MotionEvent ev) { 
         // The detector sees every touch before normal dispatch, including swipes that the
         // ListView's rows would otherwise consume.
         gd.onTouchEvent(ev); 
         return super.dispatchTouchEvent(ev);  
    }   
    @Override 
    public boolean onTouchEvent(MotionEvent ev) { 
          // Only called for events that no child view consumed.
          return gd.onTouchEvent(ev); 
    }
}
