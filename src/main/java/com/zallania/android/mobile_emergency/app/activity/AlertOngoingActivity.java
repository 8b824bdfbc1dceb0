/*
 * Shows a list of ongoing alerts under a shared header bar and lets the user pick one and release
 * it. onCreate looks up the views, then sets the header texts and binds an AlertOngoingAdapter
 * over a list that starts empty, then attaches the listeners. That order matters because each
 * later step uses the views or adapter set by the one before. Selection state lives in the
 * adapter: tapping a row marks it, and the header's right-hand text releases the marked alert.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.adapter.AlertOngoingAdapter;
import com.zallania.jalsatec.entity.AlertEntity;

import java.util.ArrayList;
import java.util.List;

public class AlertOngoingActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Container of the shared header; the back icon, title and right-hand action are all looked up
	 * inside it rather than in the whole layout.
	 */
	private RelativeLayout lay_actionbar;//header
	private ImageView img_back;
	private LinearLayout lay_common_right;
	private TextView tv_common_title, tv_common_right;
	
	private ListView lv_alert_ongoing;
	AlertOngoingAdapter adapter;
	List<AlertEntity> list;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_alert_ongoing);
		initView();
		initVariable();
		initListeners();
	}
	
	private void initView() {
		
		initHeadView();
		
		lv_alert_ongoing = (ListView) findViewById(R.id.lv_alert_ongoing);
		
	}

	private void initHeadView() {
		lay_actionbar = (RelativeLayout) findViewById(R.id.common_actionbar);
		img_back = (ImageView) lay_actionbar.findViewById(R.id.img_back);
		lay_common_right = (LinearLayout) lay_actionbar.findViewById(R.id.lay_common_right);
		tv_common_title = (TextView) lay_actionbar.findViewById(R.id.tv_common_title);
		tv_common_right = (TextView) lay_actionbar.findViewById(R.id.tv_common_right);

		
	}

	private void initVariable() {
		
		tv_common_title.setText(R.string.notice_str112);
        tv_common_right.setText(R.string.notice_str113);

        img_back.setVisibility(View.VISIBLE);
        lay_common_right.setVisibility(View.VISIBLE);

        tv_common_right.setVisibility(View.VISIBLE);
         
        

		initList();

		adapter = new AlertOngoingAdapter(this, list);
		
		lv_alert_ongoing.setAdapter(adapter);
		
	}

	/**
	 * The list begins empty and is handed to the adapter as is, so the adapter starts with no
	 * rows.
	 */
	private void initList() {
		
		list = new ArrayList<AlertEntity>();
		
	}
	
	private void initListeners() {
		
		tv_common_right.setOnClickListener(this);
		lv_alert_ongoing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Only records the selection in the adapter; nothing is released until the header
				// action is pressed.
				adapter.selectRelease(position);
				
			}
			
		});
		img_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_common_right:
			
			// Releasing needs a row selected first; without one the user is prompted instead.
			if(adapter.getSelectedAlertEntity() != null){
				adapter.release();
				
			}else{
				Toast.makeText(this, "Please select one to release", Toast.LENGTH_SHORT).show();
				
			}
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}

}
