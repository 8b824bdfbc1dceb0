/*
 * Builds a new roster entry from the properties defined in PropertiesActivity's static ids list.
 * onCreate makes one fresh Property per entry in ids, copying only its name, and shows that list
 * through AddRosterItemAdapter. The adapter receives the same list object that the save action
 * later stores. Saving wraps the list in a new Roster, appends it to the shared static
 * CreateFileMainActivity.rosters and closes the screen; back closes without adding anything.
 */
package com.zallania.jalsatec.activity.createfile.createRoster;

import android.app.Activity;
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
import com.zallania.jalsatec.entity.Roster;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建名单添加
 */
public class AddItemsActivity extends Activity implements OnClickListener{
	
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
	/**
	 * Holds one new Property per entry in PropertiesActivity.ids. The same list instance goes to
	 * the adapter and then, on save, into the Roster.
	 */
	List<Property>properties;
	
	@Override
	protected void onResume() {
		// Points the shared static Constants.mContext at the screen now in front; each activity in
		// this flow does the same on resume.
		Constants.mContext=this;
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_roster_items);
		// Must exist before initVarilad fills it and hands it to the adapter.
		properties=new ArrayList<Property>();
		initView();
		initListener();
		// The order matters: initVarilad sets the adapter on the ListView and initListener uses
		// the title-bar views, so both need initView to have run first.
		initVarilad();
	}

	/**
	 * init view
	 */
	public void initView() {
		lv_add_rosteritems=(ListView)findViewById(R.id.lv_add_rosteritems);
		lay_title=(LinearLayout)findViewById(R.id.common_actionbar);
		tv_title=(TextView)lay_title.findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.notice_str96);
		back_btn=(ImageView)lay_title.findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		tv_save=(TextView)lay_title.findViewById(R.id.tv_send);
		tv_save.setText(R.string.notice_str105);
		tv_save.setVisibility(View.VISIBLE);
	}

	/**
	 * init listener
	 */
	public void initListener() {
		tv_save.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	/**
	 * init varilad
	 */
	public void initVarilad() {
		// Only names are copied, with no id or value. For example, three entries in ids give three
		// rows that start with an empty value.
		for (int i=0;i<PropertiesActivity.ids.size();i++) {
			Property property=new Property();
			property.setName(PropertiesActivity.ids.get(i).getName());
			properties.add(property);
		}
		addRosterItemAdapter=new AddRosterItemAdapter(properties,this);
		lv_add_rosteritems.setAdapter(addRosterItemAdapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.back_btn:
				onBackPressed();
				break;
			case R.id.tv_send:
					// The Roster takes the list object itself, not a copy. finish() right after
					// means one tap adds one roster.
					Roster roster=new Roster();
					roster.setProperties(properties);
					CreateFileMainActivity.rosters.add(roster);
					finish();
				break;
		}
	}

}
