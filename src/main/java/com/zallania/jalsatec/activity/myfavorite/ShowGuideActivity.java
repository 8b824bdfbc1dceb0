/*
 * Shows the static guides list in a ListView and lets the user add text or picture entries from a
 * drop-down menu opened in the title bar. Every touch event goes to a GestureDetector first;
 * onFling records a horizontal swipe in flingState, and the next list item click reads that state
 * to open a picture, reveal the row's right_lay, or only reset. An image pick comes back through
 * onActivityResult, which turns the content URI into a file path and adds or updates an entry in
 * CreateFileMainActivity.guides. guides and guidePostion are static, so they are shared with any
 * other class that reads or sets them.
 */
package com.zallania.jalsatec.activity.myfavorite;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.createfile.CreateFileMainActivity;
import com.zallania.jalsatec.activity.createfile.createGuide.ShowPictureActivity;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.ShowGuideAdapter;
import com.zallania.jalsatec.entity.Guide;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowGuideActivity extends BaseActivity implements View.OnClickListener,GestureDetector.OnGestureListener{
	
	/**
	 * Gesture states; FLING_CLICK means no swipe is pending, so a tap acts as a normal click.
	 */
	private final char FLING_CLICK=0;
	private final char FLING_LEFT=1;
	private final char FLING_RIGHT=2;
	
	private char flingState=FLING_CLICK;
	private GestureDetector gd;
	
	/**
	 * Backing list for the adapter; being static, its contents persist across launches of this
	 * activity.
	 */
	public static List<Guide> guides=new ArrayList<Guide>();
	
	LinearLayout lay_title;
	TextView tv_title;
	ImageView back_btn;
	ListView lv_guides;
	ShowGuideAdapter showGuideAdapter;
	
	View view_create_menu;
	PopupWindow popupWindow;
	RelativeLayout lay_addpicture,lay_addtext;
	
	ImageView title_right_imageview;
	/**
	 * Index into CreateFileMainActivity.guides whose picture path is replaced when an image pick
	 * returns with request code 2; -1 until set.
	 */
	public static int guidePostion=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Constants.isChromeBook)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_guide_edit);
		
		// This constructor makes the activity itself the gesture listener, so onFling below
		// receives the swipes.
		gd = new GestureDetector(this);
		initView();
		initListener();
		// Must follow initView, because the adapter is attached to lv_guides found there.
		initVarilad();
	}
	
	@Override
	protected void onResume() {
		Constants.mContext=ShowGuideActivity.this;
		super.onResume();
	}
	
	public void initView()
	{
		lay_title=(LinearLayout)this.findViewById(R.id.common_actionbar);
		tv_title=(TextView)lay_title.findViewById(R.id.tv_common_title);	
		back_btn=(ImageView)lay_title.findViewById(R.id.back_btn);			
		back_btn.setVisibility(View.VISIBLE);
		
		TextView tv_send=(TextView)lay_title.findViewById(R.id.tv_send);
		tv_send.setVisibility(View.GONE);
		
		title_right_imageview=(ImageView)lay_title.findViewById(R.id.title_right_imageview);
		title_right_imageview.setVisibility(View.GONE);
		
		tv_title.setText(R.string.notice_str15);
		
		lv_guides=(ListView)findViewById(R.id.lv_editguide);
		
		// Inflated once with no parent; showCreateMenu wraps it in the popup on first use.
		view_create_menu = LayoutInflater.from(this).inflate(R.layout.pop_create_guide_menu,
				null);
	}
	
	public void initListener()
	{
		back_btn.setOnClickListener(this);
		
		lv_guides.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("lujingang", "flingState="+flingState);
				// onFling has already seen the same gesture, because dispatchTouchEvent hands each
				// event to gd before the list, so a swipe turns this click into a state change
				// instead of an open.
				switch (flingState) {
				case FLING_CLICK:// 单击图片条目，打开图片
					final Guide guide=guides.get(position);
					
					// Only type 1 (the picture type set in onActivityResult) opens a viewer; text
					// entries (type 0) just refresh.
					if(guide.getGuideType()==1)
					{
						Intent intent=new Intent(ShowGuideActivity.this,ShowPictureActivity.class);
						intent.putExtra("path", guide.getFilePath());
						startActivity(intent);
					}
					
					if (showGuideAdapter != null) {
						showGuideAdapter.notifyDataSetChanged();
					}
					break;
				case FLING_LEFT:// 显示删除按钮
					// Resetting here means only the one click following a swipe is consumed.
					flingState = FLING_CLICK;
					LinearLayout right_lay = (LinearLayout) view.findViewById(R.id.right_lay);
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
		
		title_right_imageview.setOnClickListener(this);
	}
	
		
	private void initVarilad(){
		showGuideAdapter=new ShowGuideAdapter(this,guides);
		lv_guides.setAdapter(showGuideAdapter);
	}
	
	private void showCreateMenu() {
		// The popup and its listeners are built once and reused on later taps.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(view_create_menu, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			lay_addpicture = (RelativeLayout) view_create_menu
					.findViewById(R.id.lay_addpicture);
			lay_addtext = (RelativeLayout) view_create_menu
					.findViewById(R.id.lay_addtext);

			lay_addpicture.setOnClickListener(this);
			lay_addtext.setOnClickListener(this);

			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			// A background drawable is needed for outside touches and the back key to dismiss the
			// popup on older platform versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						popupWindow.dismiss();
						return true;
					}
					return false;
				}
			});
		}

		// With WRAP_CONTENT, getWidth returns -2, so the x offset is the inherited mScreenWidth
		// plus 2, placing the popup at the right edge below the title bar.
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
		case R.id.title_right_imageview:// 点击出现添加图片，添加文字按钮
			showCreateMenu();
			break;
		case R.id.lay_addpicture:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1 tells onActivityResult to append a new picture entry.
			startActivityForResult(intent, 1);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.lay_addtext:
			// Text entries carry only their type; the new entry goes into
			// CreateFileMainActivity.guides before the adapter refresh.
			Guide guide=new Guide();
			guide.setGuideType(0);
			CreateFileMainActivity.guides.add(guide);
			if (showGuideAdapter != null) {
				showGuideAdapter.notifyDataSetChanged();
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
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		int start_x = (int) arg0.getX(); 
        int end_x = (int) arg1.getX(); 
        int start_y = (int) arg0.getY(); 
        int end_y = (int) arg1.getY(); 
        // Example: start_x 300, end_x 150 gives 150 > 120; with a vertical drift under 20 and x
        // velocity over 150, this is a left swipe.
        if((Math.abs(start_x-end_x)>120) && (Math.abs(start_y-end_y)<20) && Math.abs(arg2)>150){
        	if(start_x>end_x){//向左滑动，显示删除按钮
        		flingState = FLING_LEFT;
        	}else{//向右滑动
        		flingState = FLING_RIGHT;
        	}
        }
        Log.i("lujingang", "onFling flingState="+flingState);
		// dispatchTouchEvent ignores this return value and always passes the event on.
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event reaches the detector first, even ones a child view consumes, so flings over
		// the list rows are still seen.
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			// Reads the MediaStore DATA column of the picked item as a file path;
			// getColumnIndexOrThrow throws if the provider lacks that column.
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			cursor.moveToFirst();
			
			String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			cursor.close();
			Log.i("lujingang", "imgPath="+imgPath);
			
			Guide guide=new Guide();
			guide.setGuideType(1);
			guide.setFilePath(imgPath);
			File imgfile=new File(imgPath);
			if(imgfile.exists())
			{
				// Length is stored only when the file exists, narrowed to int.
				guide.setLen((int)imgfile.length());
			}
			
			// For code 2, guidePostion must index an existing entry; otherwise the exception is
			// caught, nothing changes, and the adapter is still refreshed.
			try {
				if(requestCode==1)
				{
					CreateFileMainActivity.guides.add(guide);
				}else if(requestCode==2)
				{
					CreateFileMainActivity.guides.get(guidePostion).setFilePath(imgPath);
				}
				
			} catch (Exception e) {
				
			}
			if (showGuideAdapter != null) {
				showGuideAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
