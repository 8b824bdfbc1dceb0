/*
 * Lets the user edit the guide list held in the static CreateFileMainActivity.guides, which
 * GuideEditAdapter displays and which this screen appends to or changes in place. The title bar's
 * right icon opens a popup that either starts the system content picker for an image (request code
 * 1) or appends an empty text guide. onActivityResult turns the picked content URI into a file
 * path and adds or updates a picture guide. Every touch also passes through a GestureDetector:
 * onFling records a horizontal swipe in flingState, and the list's item-click handler reads it. A
 * swipe reveals the row's right panel, while a plain tap on a picture row opens
 * ShowPictureActivity.
 */
package com.zallania.jalsatec.activity.createfile.createGuide;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.createfile.CreateFileMainActivity;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.GuideEditAdapter;
import com.zallania.jalsatec.entity.Guide;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;

/**
 * 编辑指南
 */

public class GuideEditActivity extends BaseActivity implements View.OnClickListener,
		GestureDetector.OnGestureListener {
	ListView lv_guides;

	ImageView back_btn;

	TextView tv_title;
	LinearLayout lay_title;

	ImageView title_right_imageview;

	View view_create_menu;
	RelativeLayout lay_addpicture;
	RelativeLayout lay_addtext;

	PopupWindow popupWindow;

	/**
	 * flingState is written only by onFling and read by the item-click handler, which puts it back
	 * to FLING_CLICK after handling a swipe so the next tap counts as a click.
	 */
	private GestureDetector gd;
	private final char FLING_CLICK = 0; // 单击
	private final char FLING_LEFT = 1; // 向左快滑模式
	private final char FLING_RIGHT = 2; // 向右快滑模式
	private char flingState = FLING_CLICK; // 标识屏幕滑动状态

	GuideEditAdapter guideEditAdapter;

	/**
	 * Index into the shared guides list, used only when a picture result arrives with request code
	 * 2; it is assigned outside this file.
	 */
	public static int guidePostion = -1;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Feeds every event to the detector before normal dispatch, so flings are seen even over
		// the ListView, which would otherwise consume them.
		gd.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gd.onTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_edit);
		// Must be created before any touch arrives, because both touch overrides call gd without a
		// null check.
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
		tv_title = (TextView) lay_title.findViewById(R.id.tv_common_title);
		back_btn = (ImageView) lay_title.findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		lay_title.findViewById(R.id.tv_send).setVisibility(View.GONE);
		title_right_imageview = (ImageView) lay_title
				.findViewById(R.id.title_right_imageview);
		title_right_imageview.setVisibility(View.VISIBLE);

		tv_title.setText(R.string.main_str72);

		lv_guides = (ListView) findViewById(R.id.lv_editguide);

		// Inflated once and reused by every popup shown from showCreateMenu.
		view_create_menu = LayoutInflater.from(this).inflate(
				R.layout.pop_create_guide_menu, null);

	}

	public void initListener() {
		back_btn.setOnClickListener(this);
		lv_guides.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i("lujingang", "flingState=" + flingState);
				switch (flingState) {
				case FLING_CLICK:
					// 显示
					Guide guide = CreateFileMainActivity.guides.get(position);
					// Type 1 is a picture guide with a file path; type 0 text guides do nothing on
					// tap apart from the refresh.
					if (guide.getGuideType() == 1) {
						Intent intent = new Intent(GuideEditActivity.this,
								ShowPictureActivity.class);
						intent.putExtra("path", guide.getFilePath());
						startActivity(intent);
					}
					if (guideEditAdapter != null)
						guideEditAdapter.notifyDataSetChanged();
					break;

				case FLING_LEFT:
					// 向左快滑
					flingState = FLING_CLICK;
					// A left swipe reveals this row's right_lay panel instead of opening the item.
					view.findViewById(R.id.right_lay).setVisibility(
							View.VISIBLE);

					break;
				case FLING_RIGHT:
					// 向右快滑
					flingState = FLING_CLICK;
					break;
				default:
					break;
				}
			}
		});

		title_right_imageview.setOnClickListener(this);
	}

	private void initVarilad() {
		guideEditAdapter = new GuideEditAdapter(this,
				CreateFileMainActivity.guides);
		lv_guides.setAdapter(guideEditAdapter);

	}

	private void showCreateMenu() {
		// The popup and its two menu listeners are built only on first use, then reused.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(view_create_menu,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lay_addpicture = (RelativeLayout) view_create_menu
					.findViewById(R.id.lay_addpicture);
			lay_addtext = (RelativeLayout) view_create_menu
					.findViewById(R.id.lay_addtext);
			lay_addpicture.setOnClickListener(this);
			lay_addtext.setOnClickListener(this);

			// Outside touches arrive as ACTION_OUTSIDE in the interceptor below, which dismisses
			// the popup and consumes the event.
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						popupWindow.dismiss();
						return true;
					}
					return false;
				}
			});
		}
		popupWindow.showAsDropDown(lay_title, mScreenWidth
				- popupWindow.getWidth(), 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.title_right_imageview:// 点击添加内容
			showCreateMenu();
			break;
		case R.id.lay_addpicture:
			Intent picturIntent = new Intent();
			picturIntent.setType("image/*");
			picturIntent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1 makes onActivityResult append a new picture guide rather than replace
			// one.
			startActivityForResult(picturIntent, 1);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.lay_addtext:
			Guide guide = new Guide();
			guide.setGuideType(0);
			// A text guide is appended with no file path or length, and the adapter is refreshed
			// so it shows at once.
			CreateFileMainActivity.guides.add(guide);
			if (guideEditAdapter != null) {
				guideEditAdapter.notifyDataSetChanged();
			}

			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: a swipe from x=400 to x=200 with 10px vertical drift and velocityX -900 passes
		// all three tests, and beginX > endX gives FLING_LEFT. A 30px vertical drift fails and
		// leaves flingState unchanged.
		int minMove = 120; // 最小距离
		int minVelocity = 150; // 最小速度
		int beginX = (int) e1.getX(); // 起点横坐标
		int endX = (int) e2.getX(); // 终点横坐标
		int beginY = (int) e1.getY(); // 起点纵坐标
		int endY = (int) e2.getY(); // 终点纵坐标

		if (Math.abs(beginX - endX) > minMove
				&& Math.abs(beginY - endY) < 20
				&& Math.abs(velocityX) > minVelocity) {
			if (beginX > endX) {
				flingState = FLING_LEFT; // 向左滑屏
			} else {
				flingState = FLING_RIGHT; // 向右滑屏
			}
		}
		Log.i("lujingang", "onFling flingState=" + flingState);
		// Returning false leaves the event unconsumed, so the list still receives it.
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
	protected void onActivityResult(int rqCode, int rstCode, Intent data) {
		if (rstCode == RESULT_OK) {
			// The provider is queried for its MediaStore DATA column to get a filesystem path for
			// the picked image.
			Uri uri = data.getData();
			ContentResolver cr = getContentResolver();
			Cursor c = cr.query(uri, null, null, null, null);
			c.moveToFirst();
			String imgPath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			c.close();
			Log.i("lujingang", "imgPath=" + imgPath);
			Guide guide = new Guide();
			guide.setGuideType(1);
			guide.setFilePath(imgPath);
			File file = new File(imgPath);
			// The length is set only when the path exists on disk and is cast to int.
			if (file.exists())
				guide.setLen((int) file.length());
			try {
				// Code 1 appends the new guide, and code 2 only rewrites the file path of the
				// guide at guidePostion. Any exception from these list operations is swallowed,
				// and the adapter refresh still runs.
				if (rqCode == 1) {
					CreateFileMainActivity.guides.add(guide);
				} else if (rqCode == 2) {
					CreateFileMainActivity.guides.get(guidePostion).setFilePath(
							imgPath);
				}
			} catch (Exception e) {
			}
			if (guideEditAdapter != null) {
				guideEditAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(rqCode, rstCode, data);
	}
}
