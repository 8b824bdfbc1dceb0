/*
 * Shows a tip's processing details as a list built on the static tipDetailsTipOptions list, which
 * other code fills before signalling this screen. A loading dialog is shown while TipTypeActivity
 * reports a read in progress and the device is online. The static handler's message 1 dismisses
 * that dialog and redraws the list, and message 2 shows a download failure toast.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.TipProcessDetailsAdapter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.entity.TipDetailsEntity;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class TipDetailsActivity extends BaseActivity {
	LinearLayout lay_title;
	TextView tv_title;
	ImageView backImageView;
	TextView tv_save;
	ListView lv_report_preview;
	TipProcessDetailsAdapter adapter;
	
	LoadingDialog myProgress;
	ScrollView scroll_tip_report;
	/**
	 * Static list given to the adapter; callers update it and then send message 1 to redraw.
	 */
	public static List<TipDetailsEntity> tipDetailsTipOptions=new ArrayList<TipDetailsEntity>();
	public static Handler handler;
	/**
	 * Remembers this instance's handler so onDestroy clears the static field only if no newer
	 * instance has replaced it.
	 */
	private Handler ownHandler;

	@Override
	protected void onResume() {
		Constants.mContext=this;
		super.onResume();
		if(!Constants.isActive||!Constants.isInGroup)
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_tip_preview);
		Constants.mContext=this;
		initView();
		initVarilad();
		initListener();


	}


	public void initView(){
		lay_title=(LinearLayout) findViewById(R.id.common_actionbar);
		tv_title=(TextView)lay_title.findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.TipTypeActivity_str40);
		backImageView=(ImageView)lay_title.findViewById(R.id.back_btn);
		backImageView.setVisibility(View.VISIBLE);

		tv_save=(TextView)findViewById(R.id.tv_send);
		tv_save.setVisibility(View.GONE);
		
		scroll_tip_report=(ScrollView)findViewById(R.id.scroll_tip_report);
		// Only the list is shown; the report scroll view and the send control are hidden.
		scroll_tip_report.setVisibility(View.GONE);
		lv_report_preview=(ListView) findViewById(R.id.lv_report_preview);
	}



	public void initVarilad(){
		myProgress=new LoadingDialog(this,R.layout.view_tips_loading2);
		myProgress.setCancelable(true);
		myProgress.setCanceledOnTouchOutside(true);
		if(!Constants.isOffline&&TipTypeActivity.isReadingTipProcess)
			myProgress.show();
		adapter=new TipProcessDetailsAdapter(tipDetailsTipOptions,TipDetailsActivity.this);
		lv_report_preview.setAdapter(adapter);
		lv_report_preview.setVisibility(View.VISIBLE);
		
		handler=new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what==1){
					if(myProgress!=null&&myProgress.isShowing()){
						myProgress.dismiss();
                    }
					
					try {
						// Errors while redrawing are ignored.
						if(adapter!=null)
							adapter.notifyDataSetChanged();
					}catch (Exception e) {
						
					}
				}else if(msg.what==2){
					Toast.makeText(TipDetailsActivity.this, R.string.file_download_failed,Toast.LENGTH_SHORT).show();  
				}
				super.handleMessage(msg);
			}
		};
		ownHandler=handler;
		
	}

	public void initListener(){
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	public void onBackPressed(){
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if(ownHandler!=null){
			// Pending messages are dropped so none reach a destroyed screen.
			ownHandler.removeCallbacksAndMessages(null);
			if(handler==ownHandler)
				handler=null;
			ownHandler=null;
		}
		// Dismissed here so the dialog window is not left attached to a destroyed activity.
		if(myProgress!=null&&myProgress.isShowing())
			myProgress.dismiss();
		super.onDestroy();
	}
}
