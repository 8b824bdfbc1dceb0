/*
 * Shows countries built from the country_group string array and lets the user tick one. Save
 * returns the ticked code and row position to the caller with result code 1. The selection lives
 * in countryCode and selectionPostion: intent extras seed them, row clicks in ListAdapter change
 * them, and getView reads them to draw the radio icons. A SideBar of letters scrolls the list to a
 * letter's row through a letter-to-index map from getAlphasPostions. getAlpha reduces every name
 * to an upper-case initial or "#", and both the map and the adapter's section headers are grouped
 * by it.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.sortlistview.SideBar;
import com.zallania.jalsatec.entity.CountryCodeEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 选择国家编码页面
 * 
 */
public class ChooseCountryCodeActivity extends BaseActivity {
    ImageView back_btn;
    TextView tv_title;
    TextView tv_save;
	ListView lv_country;
	ListAdapter adapter;
	SideBar sideBar;
	/**
	 * -1 means no row position is known; getView then ticks every row whose code equals
	 * countryCode.
	 */
	int selectionPostion =-1;
	TextView dialog;
	/**
	 * Code of the ticked country, trimmed when set by a row click; sent back as the "countryCode"
	 * extra on Save.
	 */
	String countryCode="";
	List<CountryCodeEntity> list = new ArrayList<CountryCodeEntity>();
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Constants.mContext = this;
        setContentView(R.layout.activity_choose_country_code);
        initView();
        initVarilad();
        initListener();
    }
    

	
	/**
	 * List size at the last map build; the SideBar listener compares it with list.size() to detect
	 * a stale alphaPostions.
	 */
	int listSize = 0;
	Map<String, Integer> alphaPostions = null;

    public void initView()
    {
    	tv_title = (TextView) findViewById(R.id.tv_common_title);
    	back_btn = (ImageView) findViewById(R.id.back_btn);
	    back_btn.setVisibility(View.VISIBLE);
	    tv_title.setText(R.string.ChooseCountryCodeActivity_str1);
	    tv_save=(TextView) findViewById(R.id.tv_send);
	    tv_save.setText(R.string.save);
	    tv_save.setVisibility(View.VISIBLE);
	    lv_country = (ListView) findViewById(R.id.lv_country);
    }
    public void initVarilad(){
		  countryCode = getIntent().getStringExtra("countryCode");
		  selectionPostion=getIntent().getIntExtra("selectionPostion", -1);
		  // An absent extra becomes "" so the trim() and equals() calls in getView never see null.
		  if (countryCode == null) {
			  countryCode = "";
		  }
		  String array[] = getResources().getStringArray(R.array.country_group);
		  for(int i=0;i<array.length;i++){
			  String str = array[i];
			  // Each entry must contain a comma: text before the first comma is the name and
			  // everything after it, further commas included, is the code; an entry without a
			  // comma makes substring throw.
			  String countryName = str.substring(0, str.indexOf(","));
			  // This local shadows the countryCode field, so the field keeps the value read from
			  // the intent.
			  String countryCode = str.substring(str.indexOf(",")+1);
			  CountryCodeEntity entity = new CountryCodeEntity();
			  entity.setCountryName(countryName);
			  entity.setCountryCode(countryCode);
			  list.add(entity);
		  }
				   
	      adapter = new ListAdapter(this, list);
		  lv_country.setAdapter(adapter);
		  
		
	}
	
    /**
     * Records the index of each row whose initial differs from the row before it, keyed by the
     * lower-cased initial; for Albania, Algeria, Belgium the result is {"a":0, "b":2}. If an
     * initial reappears after another group, its later index overwrites the earlier one. It also
     * saves the list size into listSize.
     */
    public Map<String, Integer> getAlphasPostions() {
		Map<String, Integer> postionsMap = new HashMap<String, Integer>();
		listSize = list.size();
		for (int i = 0; i < list.size(); i++) {	
			String alpha = getAlpha(list.get(i).getCountryName());
			if ( i -1 >= 0) {
				String lastAlpha = getAlpha(list.get(i-1).getCountryName());
				if (!lastAlpha.equals(alpha)) {
					Log.i("lujingang", "alphaPostions.put=" + alpha);
					postionsMap.put(alpha.toLowerCase(), i);
				}
			} else {
				Log.i("lujingang", "alphaPostions.put=" + alpha);
				postionsMap.put(alpha.toLowerCase(), i);
			}
		}
		return postionsMap;
	}
    public void initListener()
    {
    	// The map is built before the SideBar listener is registered, so the first touch already
    	// has positions to jump to.
    	alphaPostions = getAlphasPostions();
    	sideBar=(SideBar)findViewById(R.id.sidrbar);
    	dialog=(TextView)findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The map is rebuilt whenever the list has grown or shrunk since it was last
				// built.
				if (listSize != list.size()) {
					Log.i("lujingang", "listSize!=list.size()listSize=" + listSize
							+ "list.size()=" + list.size());
					alphaPostions = getAlphasPostions();
				}
				
				if (s != null) {
					// Map keys are lower case, so the touched letter is lowered too; "#" is
					// unchanged by this.
					s = s.toLowerCase();
				}
				// 该字母首次出现的位置
				if (alphaPostions != null && s != null) {
					if (alphaPostions.get(s) != null) {
						int position = alphaPostions.get(s);
						if (position != -1) {
							lv_country.setSelection(position);
						}
					}
				}
			}
		});
		
		back_btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		tv_save.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent resultData = new Intent();
				resultData.putExtra("countryCode", countryCode);
				resultData.putExtra("selectionPostion", selectionPostion);
				// Only Save sets a result; leaving through the back button or back_btn finishes
				// without setResult, so the caller gets RESULT_CANCELED and no data.
				setResult(1, resultData);
				finish();
			}
		});
    }
    /**
     * finish() does not stop this method, so the unread-count reset and message 5 are still posted
     * when the activity is about to close.
     */
    protected void onResume() {
		Constants.mContext = this;
		super.onResume();
		if (!Constants.isActive) {
			finish();
		}
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
	}
    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}
     
    /**
     * Adapter that shares the activity's list, since the constructor replaces its own empty
     * ArrayList with the passed reference. It also serves SectionIndexer sections: alphaIndexer
     * keeps the first index of each upper-case initial, and sections holds those initials sorted.
     * "#" sorts before A, because '#' has a lower char value.
     */
    public class ListAdapter extends BaseAdapter implements SectionIndexer {
		private List<CountryCodeEntity> list = new ArrayList<CountryCodeEntity>();
		private HashMap<String, Integer> alphaIndexer;
		private LayoutInflater inflater;
		private String[] sections;

		public ListAdapter(Context mContext, List<CountryCodeEntity> list) {
			this.inflater = LayoutInflater.from(mContext);
			this.list = list;
			alphaIndexer = new HashMap<String, Integer>();
			for (int i = 0; i < list.size(); i++) {
				String alpha = getAlpha(list.get(i).getCountryName());
				if (!alphaIndexer.containsKey(alpha)) {
					alphaIndexer.put(alpha, i);
				}
			}
			Set<String> sectionLetters = alphaIndexer.keySet();
			// set to list
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
			// sort
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			// list to array
			sectionList.toArray(sections);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.choose_country_code_item, null);
				holder = new ViewHolder();
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.item_lay= (RelativeLayout) convertView.findViewById(R.id.item_lay);
				holder.iv_check=(ImageView) convertView.findViewById(R.id.iv_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				
			}
			String title = list.get(position).getCountryName();
			holder.name.setText(title);
			String currentItemAlpha = getAlpha(list.get(position).getCountryName());	
			// " " is never returned by getAlpha, so row 0 always shows its letter header.
			String lastCatalog = " ";
			if(position -1 >=0){
				lastCatalog = getAlpha(list.get(position -1).getCountryName());
			}
			// With a known position, a row is ticked only when both its code and its position
			// match, so two countries sharing a code are not both ticked; without a position,
			// every row with that code is ticked.
			if(selectionPostion >=0){
				if(countryCode.trim().equals(list.get(position).getCountryCode().trim())&&selectionPostion ==position){
					holder.iv_check.setImageResource(R.mipmap.radio_btn_check);
				}else{
					holder.iv_check.setImageResource(R.mipmap.radio_btn_no_check);
				}
			}else{
				if(countryCode.trim().equals(list.get(position).getCountryCode().trim())){
					holder.iv_check.setImageResource(R.mipmap.radio_btn_check);
				}else{
					holder.iv_check.setImageResource(R.mipmap.radio_btn_no_check);
				}
			}
			// The header letter shows only on the first row of each initial group, which relies on
			// rows with the same initial being adjacent.
			if (!lastCatalog.equals(currentItemAlpha)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentItemAlpha);
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
			// A click ticks the row at once, stores its trimmed code and position, and then
			// notifyDataSetChanged redraws all rows so the previously ticked row loses its tick.
			holder.item_lay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.iv_check.setImageResource(R.mipmap.radio_btn_check);
					countryCode = (list.get(position).getCountryCode()).trim();
					selectionPostion = position;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			// Section numbers above the range are clamped to the last one; when sections is empty,
			// section becomes -1 and the next check returns 0.
			if (section > sections.length - 1) {
				section = sections.length - 1;
			}
			if (section < 0) {
				return 0;
			}
			String letter = sections[section];
			return alphaIndexer.get(letter);
		}

		@Override
		public int getSectionForPosition(int position) {
			String l = "";
			try {
				// Linear search for the row's initial in sections; any exception, such as an
				// out-of-range position, yields section 0.
				l = getAlpha(list.get(position).getCountryName());
				for (int index = 0; index < sections.length; index++) {
					if (sections[index].equals(l)) {
						return index;
					}
				}
			} catch (Exception e) {
				return 0;
			}
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

	}
	/**
	 * Takes the first character after lower-casing and trimming, then upper-cases it if it is an
	 * ASCII letter: "brazil" gives "B", and "Éire" or "7up" gives "#". A null or blank name also
	 * gives "#".
	 */
	private String getAlpha(String str) {
		String sortStr = "#";
		String pinyin;
		if (str == null) {
			return sortStr;
		}
		if (str.trim().length() == 0) {
			return sortStr;
		}
		sortStr = str.toLowerCase().trim().substring(0, 1);
		Pattern pattern = Pattern.compile("^[A-Z a-z]{1}");
		Matcher matcher = pattern.matcher(sortStr);
		if (matcher.matches()) {
			pinyin = sortStr;
			return pinyin.toUpperCase();
		} else {
			return "#";
		}
	}
	/**
	 * Holds the row's child views, stored on the row with setTag, so a recycled row skips
	 * findViewById.
	 */
	private class ViewHolder {
		TextView alpha;
		TextView name;
		RelativeLayout item_lay;
		ImageView iv_check;
	}
	
}
