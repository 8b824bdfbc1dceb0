/*
 * Lists the static rosters sorted by their first property's value, ignoring case, and opens a
 * RosterDetailsDialog showing a tapped roster's properties. As on the guide screen, every touch
 * goes through a GestureDetector, onFling stores a horizontal swipe in flingState, and the next
 * item click either shows the dialog, reveals the row's right_lay, or only resets the state. The
 * back button in the shared action bar leaves through onBackPressed.
 */
package com.zallania.jalsatec.activity.myfavorite;

import android.content.DialogInterface;
import android.os.Bundle;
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
import com.zallania.jalsatec.adapter.ShowRosterAdapter;
import com.zallania.jalsatec.dialog.RosterDetailsDialog;
import com.zallania.jalsatec.entity.Property;
import com.zallania.jalsatec.entity.Roster;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShowRosterActivity extends BaseActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener {
	private final char FLING_CLICK = 0;
	private final char FLING_LEFT = 1;
	private final char FLING_RIGHT = 2;

	private char flingState = FLING_CLICK;
	private GestureDetector gd;

	/**
	 * Static and sorted in place by initVarilad, so the new order is seen by anything else holding
	 * this list.
	 */
	public static List<Roster> rosters = new ArrayList<Roster>();

	LinearLayout lay_title;
	TextView tv_title;
	ImageView back_btn;
	ListView lv_roster;
	ShowRosterAdapter showRosterAdapter;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Constants.isChromeBook)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_show_roster_list);
		gd = new GestureDetector(this);
		initView();
		initListener();
		// Sorting happens before the adapter is attached, so the first draw is already ordered.
		initVarilad();
	}

	@Override
	protected void onResume() {
		Constants.mContext=ShowRosterActivity.this;
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void initView() {
		lv_roster = (ListView) findViewById(R.id.lv_roster);
		lay_title = (LinearLayout) this.findViewById(R.id.common_actionbar);
		tv_title = (TextView) lay_title.findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.notice_str13);
		back_btn = (ImageView) lay_title.findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
	}

	public void initVarilad() {
		Comparator comparator = new AphaComparator();
		// Raw Comparator; it casts each element to Roster, so the list must hold only rosters.
		Collections.sort(rosters, comparator);
		showRosterAdapter = new ShowRosterAdapter(this, rosters);
		lv_roster.setAdapter(showRosterAdapter);
	}

	public void initListener() {
		back_btn.setOnClickListener(this);

		lv_roster.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Set by onFling from the same gesture before this click arrives, since
				// dispatchTouchEvent feeds gd first.
				switch (flingState) {
				case FLING_CLICK:// 单击每个listview，显示详情对话框
					// The dialog takes its data from a static field, so this must be assigned
					// before create() builds it.
					RosterDetailsDialog.Properties = rosters.get(position)
							.getProperties();
					RosterDetailsDialog.Builder builder = new RosterDetailsDialog.Builder(
							ShowRosterActivity.this);
					builder.setTitle(R.string.main_str69);
					builder.setNegtiveGone();
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();

					if (showRosterAdapter != null) {
						showRosterAdapter.notifyDataSetChanged();
					}
					break;
				case FLING_LEFT:// 显示删除按钮
					// Reset so that only the single click following a swipe is consumed.
					flingState = FLING_CLICK;
					LinearLayout right_lay = (LinearLayout) view
							.findViewById(R.id.right_lay);
					right_lay.setVisibility(View.VISIBLE);
					break;
				case FLING_RIGHT:// 重置滑动状态
					flingState = FLING_CLICK;
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Example: first values "beta" and "Alpha" compare as "beta" against "alpha", so Alpha sorts
	 * first. Each roster needs at least one property with a non-null value, or get(0) or
	 * toLowerCase throws while sorting.
	 */
	class AphaComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			Roster r1 = (Roster) lhs;
			Roster r2 = (Roster) rhs;
			return r1.getProperties().get(0).getValue().toLowerCase()
					.compareTo(r2.getProperties().get(0).getValue().toLowerCase());
		}
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		int start_x = (int) arg0.getX();
		int end_x = (int) arg1.getX();
		int start_y = (int) arg0.getY();
		int end_y = (int) arg1.getY();
		// A swipe needs more than 120 px horizontal travel, under 20 px vertical drift, and x
		// velocity above 150; anything else leaves flingState unchanged.
		if ((Math.abs(start_x - end_x) > 120)
				&& (Math.abs(start_y - end_y) < 20) && Math.abs(arg2) > 150) {
			if (start_x > end_x) {// 向左滑动，显示删除按钮
				flingState = FLING_LEFT;
			} else {// 向右滑动
				flingState = FLING_RIGHT;
			}
		}
		// The return value is ignored by dispatchTouchEvent, which passes every event on
		// regardless.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event reaches the detector first, even ones the list consumes, so swipes over rows
		// are still detected.
		gd.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gd.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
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
}
