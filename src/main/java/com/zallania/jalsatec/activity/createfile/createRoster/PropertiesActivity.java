/*
 * Lets the user build the numbered property list that rosters are made from. Each tap on the add
 * image appends a Property whose id is one more than the last entry's. These go into the public
 * static ids list, which the adapter displays and AddItemsActivity later copies names from.
 * Because ids is static, its entries remain across reopenings of this screen for as long as the
 * process lives.
 */
package com.zallania.jalsatec.activity.createfile.createRoster;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.PropertoiesAdapter;
import com.zallania.jalsatec.entity.Property;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 属性添加界面
 */
public class PropertiesActivity extends Activity implements OnClickListener{
	ListView listView;
	/**
	 * 添加属性(编号)
	 */
	ImageView img_add_properties;
	TextView tv_title;
	ImageView back_btn;
	/**
	 * id列表
	 */
	public static List<Property>ids=new ArrayList<Property>();
	/**
	 * id适配器
	 */
	PropertoiesAdapter propertoiesAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_properties);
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
	 * init view
	 */
	public void initView() {
		// Unlike the other screens here, the title views are found directly in the content view,
		// not inside common_actionbar.
		tv_title=(TextView)findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.notice_str95);
		back_btn=(ImageView)findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		img_add_properties=(ImageView)findViewById(R.id.img_add_properties);
		listView=(ListView)findViewById(R.id.lv_properties);
	}
	/**
	 * init listener
	 */
	public void initListener() {
		back_btn.setOnClickListener(this);
		img_add_properties.setOnClickListener(this);
	}
	/**
	 * init varilad
	 */
	public void initVarilad() {
		img_add_properties.setImageResource(R.drawable.bg_add_selector);
		propertoiesAdapter=new PropertoiesAdapter(this, ids);
		listView.setAdapter(propertoiesAdapter);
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
			case R.id.img_add_properties:
				// An empty list starts numbering at "1".
				if (ids.size()==0) {
					Property property=new Property();
					property.setId("1");
					ids.add(property);
				}else {
					// Parses the last entry's id and adds one; for example, a last id of "3" gives
					// "4". This needs the last id to be an integer string, which holds for every
					// entry this method adds.
					int i=Integer.parseInt(""+ids.get(ids.size()-1).getId())+1;
					Property property=new Property();
					property.setId(""+i);
					ids.add(property);
				}
				
				// Refreshes the rows, since the adapter reads the same ids list that was just
				// appended to.
				propertoiesAdapter.notifyDataSetChanged();
			break;
		}
	}
	

}
