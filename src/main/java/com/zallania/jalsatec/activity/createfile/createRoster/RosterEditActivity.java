/*
 * Edits one existing roster, chosen by the static rosterPostion index into
 * CreateFileMainActivity.rosters, reusing the add-items layout and adapter. onCreate copies each
 * of that roster's properties (id, name and value) into new objects. Whatever the adapter does to
 * the rows therefore touches only the copies until save. Save replaces the roster's property list
 * with the copies and opens a fresh ShowRosterListActivity; back opens it too but stores nothing.
 */
package com.zallania.jalsatec.activity.createfile.createRoster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.createfile.CreateFileMainActivity;
import com.zallania.jalsatec.adapter.AddRosterItemAdapter;
import com.zallania.jalsatec.entity.Property;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 名单编辑
 */
public class RosterEditActivity extends Activity implements OnClickListener{
	/**
	 * 展示属性列表
	 */
	ListView lv_add_rosteritems;
	/**
	 * 添加名单布局列表内容
	 */
	AddRosterItemAdapter addRosterItemAdapter;
	LinearLayout lay_title;
	ImageView back_btn;
	TextView tv_title;
	TextView tv_save;
	List<Property>properties;
	/**
	 * 位置
	 */
	public static int rosterPostion=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_roster_items);
		properties=new ArrayList<Property>();
		initView();
		initListener();
		initVarilad();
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
		lv_add_rosteritems=(ListView)findViewById(R.id.lv_add_rosteritems);
		lay_title=(LinearLayout)findViewById(R.id.common_actionbar);
		tv_title=(TextView)lay_title.findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.main_str71);
		back_btn=(ImageView)lay_title.findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		tv_save=(TextView)lay_title.findViewById(R.id.tv_send);
		tv_save.setText(R.string.notice_str105);
		tv_save.setVisibility(View.VISIBLE);
	}
	
	/**
	 * initlistener
	 */
	public void initListener() {
		tv_save.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}
	
	/**
	 * init varilad
	 */
	public void initVarilad() {
		// Reads the stored roster's list only to copy from it, so the stored roster stays
		// unchanged until save.
		List<Property>proper=CreateFileMainActivity.rosters.get(rosterPostion).getProperties();
		for (int i=0;i<proper.size();i++) {
			Property property=new Property();
			property.setId(proper.get(i).getId());
			property.setName(proper.get(i).getName());
			property.setValue(proper.get(i).getValue());
			properties.add(property);
		}
		if (properties!=null) {
			addRosterItemAdapter=new AddRosterItemAdapter(properties,this);
			lv_add_rosteritems.setAdapter(addRosterItemAdapter);
		} 
	}
	
	@Override
	public void onBackPressed() {
		// Does not call super. It finishes this screen and starts a new list screen, whose
		// onCreate re-sorts and redraws the rosters.
		finish();
		Intent intent=new Intent(this,ShowRosterListActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.back_btn:
				onBackPressed();
				break;
			case R.id.tv_send:
				// Swaps in the edited copy list as the roster's properties, discarding the
				// roster's previous list object.
				CreateFileMainActivity.rosters.get(rosterPostion).setProperties(properties);
				// Starts a new list screen instead of just finishing, so the list is rebuilt from
				// the updated rosters.
				Intent intent=new Intent(this,ShowRosterListActivity.class);
				startActivity(intent);
				finish();
			break;
		}
	}
	
}
