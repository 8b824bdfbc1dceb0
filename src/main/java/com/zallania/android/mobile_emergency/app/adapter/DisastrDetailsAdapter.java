/*
 * Builds every row of a checklist screen from CheckItem objects, picking a layout by each item's
 * type string: a tappable checkbox, a plain header, a free-text box, a multi-select option list or
 * a single-select option list. getView rebuilds each row from scratch, so no state is carried in
 * recycled views. Taps and edits write the choice, answer and a fresh timestamp into
 * DisasterDetailsActivity.checkItems, then rebuild the rows, post messages to
 * DisasterDetailsActivity.handler and call DataChangedListener.changeInfo. Timestamps are stored
 * as yyyy/MM/dd HH:mm:ss text and shown as MM/dd/yyyy HH:mm:ss under a row that has a choice, an
 * answer or a comment.
 */
package com.zallania.android.mobile_emergency.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisasterDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.CheckItem;
import com.zallania.android.mobile_emergency.app.entity.Option;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DisastrDetailsAdapter extends BaseAdapter {
	
	/**
	 * Receives changeInfo after each toggle in the checkbox, multi-dropdown and dropdown rows, and
	 * after each text change in a textbox row.
	 */
	DisastrDetailsAdapter.DataChangedListener listener=null;
	/**
	 * Static, so it is shared by all adapter instances; each constructor call resets it to -1.
	 */
	public static int index = -1;
	// 上下文
	Context mContext;
	/**
	 * Holds the adapter's own list, filled by addAll, which copies references: the CheckItem
	 * objects are shared with the caller's list, but adding or removing entries in that list does
	 * not change this one.
	 */
	List<CheckItem> list;

	boolean hasTextChanged = false;

	/**
	 * Reads go through the copied list, while every change is written through
	 * DisasterDetailsActivity.checkItems at the same position, so the rebuilt rows show a change
	 * only when both lists hold the same CheckItem at that index.
	 */
	public DisastrDetailsAdapter(Context context, List<CheckItem> list,DisastrDetailsAdapter.DataChangedListener l ) {
		index = -1;
		this.list = new ArrayList<CheckItem>();
		this.list.addAll(list);
		mContext = context;
		this.listener = l;
	}

	@Override
	public int getCount() {
		// The constructor always assigns a new list, so this returns the number of items copied
		// in.
		if(list == null)
			return 0;
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so AdapterView.getItemAtPosition yields null for every row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new container is built on every call and the recycled view argument is ignored,
		// because the row structure differs by item type and by option count. Padding is in
		// pixels.
		LinearLayout lay = new LinearLayout(mContext);
		lay.setOrientation(LinearLayout.VERTICAL);
		lay.setGravity(Gravity.CENTER_VERTICAL);
		lay.setPadding(10, 5, 5, 5);

		hasTextChanged = false;
		// Item types are matched exactly and case-sensitively; a type matching none of the five
		// branches leaves the row as an empty layout.
		if (list.get(position).getType().equals("checkbox")) {
			View checkBoxView = LayoutInflater.from(mContext).inflate(R.layout.check_list_check_item, null);
			LinearLayout lay_left1 = (LinearLayout) checkBoxView.findViewById(R.id.parent_lay);
			LinearLayout lay_right1 = (LinearLayout) checkBoxView.findViewById(R.id.child_lay);
			TextView tv_text = (TextView) checkBoxView.findViewById(R.id.tv_text_title);
			ImageView iv_comment = (ImageView) checkBoxView.findViewById(R.id.iv_comment);
			ImageView iv_check = (ImageView) checkBoxView.findViewById(R.id.iv_check);
			TextView tv_time = (TextView) checkBoxView.findViewById(R.id.tv_time);
			tv_time.setVisibility(View.GONE);
			
			
			iv_comment.setVisibility(View.VISIBLE);
			
			final String comment;
			
			// parent_lay is emptied before child_lay is added to the row; a view that still has a
			// parent cannot be added to another layout, and addView would throw.
			lay_left1.removeAllViews();
			lay.addView(lay_right1);
			
			tv_text.setText(list.get(position).getQuestion());
			tv_text.setVisibility(View.VISIBLE);
			// Posts a message with what 3 and arg1 set to this row's position; nothing is sent
			// while the activity's handler is null.
			iv_comment.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(DisasterDetailsActivity.handler!=null)
					{
						Message message=new Message();
						message.what = 3;
						message.arg1 = position;
						DisasterDetailsActivity.handler.sendMessage(message);
					}
				}
			});
			comment = list.get(position).getComment();
			// A comment counts as present only when it is non-null and not blank after trimming;
			// that choice selects the icon.
			if(comment!=null&&!comment.trim().equals(""))
				iv_comment.setImageResource(R.mipmap.comment_icon2);
			else
				iv_comment.setImageResource(R.mipmap.comment_icon1);
			final CheckItem checkitemoption = list.get(position);
			
			if(checkitemoption.getIsChoosed()==1)
				iv_check.setImageResource(R.mipmap.iv_checked);
			else
				iv_check.setImageResource(R.mipmap.iv_no_checked);
			/**
			 * 设置时间
			 */
			
			if(checkitemoption.getIsChoosed()==1 || (comment != null && !comment.trim().equals(""))){
				// The time is shown only when the item is chosen or commented and a stored date
				// exists. The stored text is parsed by the Date(String) constructor; if it throws,
				// the catch blanks the label, which stays hidden because it was set to GONE above.
				if(list.get(position).getDateString()!=null && !list.get(position).getDateString().trim().equals(""))
				{
					try{
				     if(list.get(position).getDateString()!=null&&!list.get(position).getDateString().equals("")){
				     
					SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
					Date date = new Date(list.get(position).getDateString());
					tv_time.setText(format.format(date));
					tv_time.setVisibility(View.VISIBLE);
				     }
					}catch(Exception e)
					{
						tv_time.setText("");
							
					}
					}
			}
		
			// Tapping anywhere on the row toggles the item's chosen flag between 1 and 0.
			lay_right1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
					if(checkitemoption.getIsChoosed()==1)
					{
						// When unchecking, the stored time is cleared only if there is no comment;
						// with a comment the earlier timestamp is kept.
						if((list.get(position).getComment()==null||list.get(position).getComment().trim().equals("")))
						{
							DisasterDetailsActivity.checkItems.get(position).setDateString(null);
						}
							
						DisasterDetailsActivity.checkItems.get(position).setIsChoosed(0);
					
						// Rebuilds every row, so the icon and the time label are redrawn from the
						// new state rather than changed in place.
						DisastrDetailsAdapter.this.notifyDataSetChanged();
					}else
					{
						DisasterDetailsActivity.checkItems.get(position).setIsChoosed(1);
						Date date = new Date();
						SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						DisasterDetailsActivity.checkItems.get(position).setDateString(format.format(date));
						
						DisastrDetailsAdapter.this.notifyDataSetChanged();
					}
					
					if(DisasterDetailsActivity.handler!=null)
					{
						
						// Message 4 is posted after each toggle and each text change in these
						// rows.
						DisasterDetailsActivity.handler.sendEmptyMessage(4);
						
					}
					}catch(Exception e)
					{}
					
					// Sits outside the try, so it runs even when the block above threw and its
					// exception was swallowed.
					listener.changeInfo();
						
					
				}
			});
			
		} 
		else if (list.get(position).getType().equals("header")){
			// Header rows cannot be chosen; they only show the question, the comment icon and,
			// when a comment exists, its time.
			final String comment;
			
			View textBoxView = LayoutInflater.from(mContext).inflate(R.layout.check_list_text_item, null);
			LinearLayout lay_left2 = (LinearLayout) textBoxView.findViewById(R.id.parent_lay);
			LinearLayout lay_left3 = (LinearLayout) textBoxView.findViewById(R.id.child_lay);
			TextView tv_text = (TextView) textBoxView.findViewById(R.id.tv_text_title);
			ImageView iv_comment = (ImageView) textBoxView.findViewById(R.id.iv_comment);
			TextView tv_time = (TextView) textBoxView.findViewById(R.id.tv_time);
			tv_time.setVisibility(View.GONE);
			
			lay_left2.removeAllViews();
			tv_text.setText(list.get(position).getQuestion());
			tv_text.setVisibility(View.VISIBLE);
			lay.addView(lay_left3);
			
			
			// Unlike the other types, only a non-blank comment lets the header show a time.
			if(list.get(position).getComment() != null && !list.get(position).getComment().trim().equals(""))
			{
				try{
			    if(list.get(position).getDateString()!=null&&!list.get(position).getDateString().equals("")){
			    
				SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				Date date = new Date(list.get(position).getDateString());
				tv_time.setText(format.format(date));
				tv_time.setVisibility(View.VISIBLE);
				
			    }
				}
			    catch(Exception e)
				{
					tv_time.setText("");
						
				}
			}
			iv_comment.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(DisasterDetailsActivity.handler!=null)
					{
						Message message=new Message();
						message.what = 3;
						message.arg1 = position;
						DisasterDetailsActivity.handler.sendMessage(message);
					}
				}
			});
			comment = list.get(position).getComment();
			if(comment!=null&&!comment.trim().equals(""))
				iv_comment.setImageResource(R.mipmap.comment_icon2);
			else
				iv_comment.setImageResource(R.mipmap.comment_icon1);
			
		}else if(list.get(position).getType().equals("textbox")){
			
			// A textbox row shows an editable answer under the question.
			View textBoxView = LayoutInflater.from(mContext).inflate(R.layout.check_list_edit_item, null);
			LinearLayout lay_left2 = (LinearLayout) textBoxView.findViewById(R.id.parent_lay);
			LinearLayout lay_left3 = (LinearLayout) textBoxView.findViewById(R.id.child_lay);
			TextView tv_text = (TextView) textBoxView.findViewById(R.id.tv_text_title);
			ImageView iv_comment = (ImageView) textBoxView.findViewById(R.id.iv_comment);
			TextView tv_time = (TextView) textBoxView.findViewById(R.id.tv_time);
			tv_time.setVisibility(View.GONE);
			
			EditText et_text = (EditText)textBoxView.findViewById(R.id.et_text);
			lay_left2.removeAllViews();
			tv_text.setText(list.get(position).getQuestion());
			tv_text.setVisibility(View.VISIBLE);
			et_text.setVisibility(View.VISIBLE);
			// The answer is set before the watcher below is attached, and the EditText is freshly
			// inflated, so filling it here does not fire onTextChanged or restamp the item.
			et_text.setText(list.get(position).getAnswer());
			
			final CheckItem checkitemoption = list.get(position);
			final String comment;
			// The time is shown when either the answer or the comment is non-blank; an empty
			// stored date hides the label.
			if((checkitemoption.getAnswer()!=null&& !checkitemoption.getAnswer().trim().equals("")) ||(list.get(position).getComment()!=null&&!list.get(position).getComment().trim().equals("")))
			{
				try{
				if(list.get(position).getDateString()!=null&&!list.get(position).getDateString().equals("")){
				
				SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				Date date = new Date(list.get(position).getDateString());
				tv_time.setText(format.format(date));
				tv_time.setVisibility(View.VISIBLE);
				}else{
					tv_time.setVisibility(View.GONE);
				}
				}
				catch(Exception e)
				{
					tv_time.setText("");
					tv_time.setVisibility(View.GONE);
								
				}
			}
			
			// Runs on every keystroke. It updates the time label and comment icon directly and
			// never calls notifyDataSetChanged, so the row and its EditText are not rebuilt while
			// the user is typing.
			et_text.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	
	            	if(!s.toString().trim().equals("")){
	            		
	            		// The stored answer may be null here. The time is refreshed only when
	            		// the text really differs, so repeated events with identical text keep the
	            		// earlier stamp.
	            		if(!s.toString().equals(DisasterDetailsActivity.checkItems.get(position).getAnswer()))
	            		{
	            			// The answer and timestamp change only when the text differs from the
	            			// stored answer.
	            			DisasterDetailsActivity.checkItems.get(position).setAnswer(s.toString());
	            			Date date = new Date();
	        				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	            			DisasterDetailsActivity.checkItems.get(position).setDateString(format.format(date));
	            		}
	            		
	            		// The label is refreshed from the date read through the adapter's list,
	            		// which holds the value just written when both lists share the item.
	            		try{
	            			if(list.get(position).getDateString() != null && !list.get(position).getDateString().equals("")){
	        				SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	        				Date date = new Date(list.get(position).getDateString());
	        				tv_time.setText(format.format(date));
	        				tv_time.setVisibility(View.VISIBLE);
	            			}else{
	            				tv_time.setVisibility(View.GONE);
	            			}
	            		}
	            			catch(Exception e)
	        				{
	        					
	        					tv_time.setText("");
	        					tv_time.setVisibility(View.GONE);
	        				}
	            		
	            	}else{
            			// Blank or whitespace-only text first clears the stored answer to an empty
            			// string.
            			DisasterDetailsActivity.checkItems.get(position).setAnswer("");
	            		try{
	            			// Without a comment the date is cleared to an empty string rather than
	            			// null; the display checks treat null and empty the same, so the time
	            			// stays hidden either way.
	            			if( (list.get(position).getComment()==null||list.get(position).getComment().trim().equals("")))
	        				{
	        					
	            					iv_comment.setImageResource(R.mipmap.comment_icon1);
	            					DisasterDetailsActivity.checkItems.get(position).setDateString("");
	                            	
	                            	tv_time.setText("");
	                            	tv_time.setVisibility(View.GONE);
	        					
	        					
	        				}else
	        				{
	        					// With a comment, the raw text is stored back, so whitespace is
	        					// kept. Example: typing two spaces on a commented item stores the
	        					// two spaces and stamps the current time; on an item without a
	        					// comment, the answer becomes empty and the time is hidden.
	        					DisasterDetailsActivity.checkItems.get(position).setAnswer(s.toString());
	        					Date date = new Date();
	            				SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	            				DisasterDetailsActivity.checkItems.get(position).setDateString(format.format(date));
	            				tv_time.setText(format.format(date));
	                        	iv_comment.setImageResource(R.mipmap.comment_icon2);
	                        	tv_time.setVisibility(View.VISIBLE);
	        				}
	        						}
	            			catch(Exception e)
	        				{}
	            	
	            		
	            		}
	            	
	            	// Called on every text change, including ones that leave the stored answer
	            	// unchanged, followed by message 4.
	            	listener.changeInfo();
	    			if(DisasterDetailsActivity.handler!=null)
	    			{
	    				
	    				DisasterDetailsActivity.handler.sendEmptyMessage(4);
	    				
	    			}
	            			
	            	
	            }
	            // Unused TextWatcher callback; all handling happens in onTextChanged.
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	            }
	            @Override
	            public void afterTextChanged(Editable s) {
	
	              
			}
	});
				

			
	
			// The comment icon of a textbox row posts the same what-3 message as the other row
			// types.
			iv_comment.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(DisasterDetailsActivity.handler!=null)
					{
						Message message=new Message();
						message.what = 3;
						message.arg1 = position;
						DisasterDetailsActivity.handler.sendMessage(message);
					}
				
				}
			});
			comment = list.get(position).getComment();
			if(comment!=null&&!comment.trim().equals(""))
				iv_comment.setImageResource(R.mipmap.comment_icon2);
			else
				iv_comment.setImageResource(R.mipmap.comment_icon1);
			
			// The child layout joins the row only after its views and listeners are set up.
			lay.addView(lay_left3);
			
		}
		else if (list.get(position).getType().equals("multi-dropdown")){
			// A multi-select row shows the question and then one check row for each option; any
			// number of options can be chosen at once.
			final String comment;
			View checkBoxView = LayoutInflater.from(mContext).inflate(R.layout.check_list_text_item, null);
			LinearLayout lay_left1 = (LinearLayout) checkBoxView.findViewById(R.id.parent_lay);
			LinearLayout lay_right1 = (LinearLayout) checkBoxView.findViewById(R.id.child_lay);
			TextView tv_text = (TextView) checkBoxView.findViewById(R.id.tv_text_title);
			ImageView iv_comment = (ImageView) checkBoxView.findViewById(R.id.iv_comment);
			TextView tv_time = (TextView) checkBoxView.findViewById(R.id.tv_time);
			tv_time.setVisibility(View.GONE);
			
			lay_left1.removeAllViews();
			lay.addView(lay_right1);
			
			tv_text.setText(list.get(position).getQuestion());
			tv_text.setVisibility(View.VISIBLE);
			// choosed records whether any option was chosen when the row was built; together with
			// the comment it decides whether the time is shown.
			List<Option> options = list.get(position).getOptions();
		    boolean choosed = false;
			
		    if(options != null)
			for(int i1=0;i1<options.size();i1++)
			{
				if(options.get(i1).isChoosed()==true)
					{
					choosed = true;
					break;
					}
			}
		
			iv_comment.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					
					if(DisasterDetailsActivity.handler!=null)
					{
						Message message=new Message();
						message.what = 3;
						message.arg1 = position;
						DisasterDetailsActivity.handler.sendMessage(message);
					}
				}
			});
			comment = list.get(position).getComment();
			if(comment!=null&&!comment.trim().equals(""))
				iv_comment.setImageResource(R.mipmap.comment_icon2);
			else
				iv_comment.setImageResource(R.mipmap.comment_icon1);
			
			// A null options list leaves only the question row. Each option gets its own inflated
			// check row with the comment icon and time label hidden.
			if(options != null)
			for (int i=0;i<options.size();i++)
			{
				View checkBoxView1 = LayoutInflater.from(mContext).inflate(R.layout.check_list_check_item, null);
				LinearLayout lay_left2 = (LinearLayout) checkBoxView1.findViewById(R.id.parent_lay);
				LinearLayout lay_right2 = (LinearLayout) checkBoxView1.findViewById(R.id.child_lay);
				TextView tv_text1 = (TextView) checkBoxView1.findViewById(R.id.tv_text_title);
				ImageView iv_comment1 = (ImageView) checkBoxView1.findViewById(R.id.iv_comment);
				final ImageView iv_checked=(ImageView) checkBoxView1.findViewById(R.id.iv_check);
				TextView tv_time1 = (TextView) checkBoxView1.findViewById(R.id.tv_time);
				tv_time1.setVisibility(View.GONE);
				iv_comment1.setVisibility(View.GONE);
				lay_left2.removeAllViews();
				lay.addView(lay_right2);

				// the last option row shows the item's time
				if((i)==options.size()-1)
					tv_time=tv_time1;
				
				// Option names use the describe_info_color resource to set them apart from the
				// question.
				tv_text1.setTextColor(mContext.getResources().getColor(R.color.describe_info_color));
				// option is the same object as options.get(i); the click handler toggles it
				// directly.
				final Option option = list.get(position).getOptions().get(i);
				if(option.isChoosed())
					iv_checked.setImageResource(R.mipmap.iv_checked);
				else
					iv_checked.setImageResource(R.mipmap.iv_no_checked);
				
				// Logs each option's name while the row is built.
				Log.i("DetailsAdapter","options.get(i).getName()="+options.get(i).getName());
				tv_text1.setText(options.get(i).getName());
				
				// Toggles this option, then updates the item's chosen flag and timestamp from the
				// state of all options.
				lay_right2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.i("DetailsAdapter","OnClickListener 1checkboxOption");

						try{
						if(option.isChoosed())
						{
							option.setChoosed(false);


							
								// count becomes 1 if any option is still chosen after this one was
								// cleared.
								int count=0;
								try{
									for(int g=0;g<options.size();g++)
										if(options.get(g).isChoosed())
										{
											count=1;
											break;
										}
								}
								catch(Exception e)
								{}
							// comment is the value captured when the row was built. Only when no
							// option is chosen and no comment exists are the date and the chosen
							// flag cleared.
							if(count==0 && (comment==null||comment.trim().equals("")))
							{
								DisasterDetailsActivity.checkItems.get(position).setDateString(null);
								DisasterDetailsActivity.checkItems.get(position).setIsChoosed(0);
								DisastrDetailsAdapter.this.notifyDataSetChanged();
							}else
								{
								
								// If any option remains chosen or a comment exists, unchecking
								// restamps the time instead of keeping the old one, and the chosen
								// flag is left unchanged.
								Date date = new Date();
								SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
								DisasterDetailsActivity.checkItems.get(position).setDateString(format.format(date));
								
								
								DisastrDetailsAdapter.this.notifyDataSetChanged();
								}
							
						}else
						{
							// Choosing any option marks the whole item chosen and stamps the
							// current time.
							option.setChoosed(true);
							DisasterDetailsActivity.checkItems.get(position).setIsChoosed(1);

							Date date = new Date();
							SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							DisasterDetailsActivity.checkItems.get(position).setDateString(format.format(date));
							
							
							DisastrDetailsAdapter.this.notifyDataSetChanged();
						}
						

						if(DisasterDetailsActivity.handler!=null)
						{
							
							DisasterDetailsActivity.handler.sendEmptyMessage(4);
							
						}
						}catch(Exception e)
						{}
						
		
							// Outside the try, so the listener is told even if the update threw.
							listener.changeInfo();
						
					}
				});
			}
			
			// This runs after the option loop, so tv_time is the last option row's label when
			// options exist, or the question row's label when there are none.
			if(choosed || (comment!=null && !comment.trim().equals("")))
			{
				try{
				    if(list.get(position).getDateString()!=null&&!list.get(position).getDateString().equals("")){
				    
					SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
					Date date = new Date(list.get(position).getDateString());
					tv_time.setText(format.format(date));
					tv_time.setVisibility(View.VISIBLE);
					}
					}catch(Exception e)
					{
						tv_time.setText("");
							
					}		

			}
			
		}
		
		
		else if (list.get(position).getType().equals("dropdown")){
			
			// A single-select row works like the multi-select one but draws radio icons and keeps
			// at most one option chosen.
			View checkBoxView = LayoutInflater.from(mContext).inflate(R.layout.check_list_text_item, null);
			LinearLayout lay_left1 = (LinearLayout) checkBoxView.findViewById(R.id.parent_lay);
			LinearLayout lay_right1 = (LinearLayout) checkBoxView.findViewById(R.id.child_lay);
			TextView tv_text = (TextView) checkBoxView.findViewById(R.id.tv_text_title);
			ImageView iv_comment = (ImageView) checkBoxView.findViewById(R.id.iv_comment);
			TextView tv_time = (TextView) checkBoxView.findViewById(R.id.tv_time);
			tv_time.setVisibility(View.GONE);
			
			lay_left1.removeAllViews();
			lay.addView(lay_right1);
			
			final String comment;
			tv_text.setText(list.get(position).getQuestion());
			tv_text.setVisibility(View.VISIBLE);
			iv_comment.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(DisasterDetailsActivity.handler!=null)
					{
						Message message=new Message();
						message.what = 3;
						message.arg1 = position;
						DisasterDetailsActivity.handler.sendMessage(message);
					}
				}
			});
			
			comment = list.get(position).getComment();
			if(comment!=null&&!comment.trim().equals(""))
				iv_comment.setImageResource(R.mipmap.comment_icon2);
			else
				iv_comment.setImageResource(R.mipmap.comment_icon1);
			
			// Declared final so the per-option click handlers can use it.
			final List<Option> options = list.get(position).getOptions();
		    boolean choosed = false;
			
		    // choosed is fixed at build time and only affects whether the time is shown.
		    if(options != null)
			for(int i=0;i<options.size();i++)
			{
				if(options.get(i).isChoosed()==true)
					{
					choosed = true;
					break;
					}
			}
			if(options != null)
			for (int i=0;i<options.size();i++)
			{
				View checkBoxView1 = LayoutInflater.from(mContext).inflate(R.layout.check_list_check_item, null);
				LinearLayout lay_left2 = (LinearLayout) checkBoxView1.findViewById(R.id.parent_lay);
				LinearLayout lay_right2 = (LinearLayout) checkBoxView1.findViewById(R.id.child_lay);
				TextView tv_text1 = (TextView) checkBoxView1.findViewById(R.id.tv_text_title);
				ImageView iv_comment1 = (ImageView) checkBoxView1.findViewById(R.id.iv_comment);
				final ImageView iv_checked=(ImageView) checkBoxView1.findViewById(R.id.iv_check);
				TextView tv_time1 = (TextView) checkBoxView1.findViewById(R.id.tv_time);
				// Captures this option's index for the deselect loop in the click handler.
				final int position1=i;
				
				tv_time1.setVisibility(View.GONE);
				iv_comment1.setVisibility(View.GONE);
				
				lay_left2.removeAllViews();
				lay.addView(lay_right2);

				// the last option row shows the item's time
				if((i)==options.size()-1)
					tv_time=tv_time1;
				
				tv_text1.setTextColor(mContext.getResources().getColor(R.color.describe_info_color));
				final Option option = list.get(position).getOptions().get(i);
				// Radio icons mark the single choice, instead of the check icons used by
				// multi-select rows.
				if(option.isChoosed())
					iv_checked.setImageResource(R.mipmap.radio_btn_check);
				else
					iv_checked.setImageResource(R.mipmap.radio_btn_no_check);
				
				Log.i("DetailsAdapter","options.get(i).getName()="+options.get(i).getName());
				tv_text1.setText(options.get(i).getName());
				
				
				
				lay_right2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.i("DetailsAdapter","OnClickListener 1checkboxOption");
 
						try{
						// Tapping the chosen option clears it, so a dropdown item can end up with
						// no option chosen and its chosen flag set to 0.
						if(option.isChoosed()){
							option.setChoosed(false);
							iv_checked.setImageResource(R.mipmap.radio_btn_no_check);
							DisasterDetailsActivity.checkItems.get(position).setIsChoosed(0);
							// After clearing, a comment keeps a fresh timestamp; without one the
							// date is set to null and the time disappears.
							if(comment!=null&&!comment.trim().equals("")){
								Date date = new Date();
								SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
								DisasterDetailsActivity.checkItems.get(position).setDateString(format.format(date));
								
								
								}
							else
							{
								DisasterDetailsActivity.checkItems.get(position).setDateString(null);
							}
							DisastrDetailsAdapter.this.notifyDataSetChanged();
						
							
						}else{
							// Choosing an option marks the item chosen and stamps the current
							// time.
							option.setChoosed(true);
							iv_checked.setImageResource(R.mipmap.radio_btn_check);
							DisasterDetailsActivity.checkItems.get(position).setIsChoosed(1);

							Date date = new Date();
							SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							DisasterDetailsActivity.checkItems.get(position).setDateString(format.format(date));
							
							
							DisastrDetailsAdapter.this.notifyDataSetChanged();
						}

						if(DisasterDetailsActivity.handler!=null)
						{
							
							DisasterDetailsActivity.handler.sendEmptyMessage(4);
							
						}
						
						}catch(Exception e)
						{}
						
						// radio behaviour: only the clicked option stays chosen
						if(option.isChoosed()){
							
							// Runs after notifyDataSetChanged but within the same click; the
							// rebuild happens on a later layout pass, so it already sees the other
							// options cleared. Example: options A, B and C with A chosen; tapping
							// C sets C, then this loop clears A and B.
							List<Option> options2 = list.get(position).getOptions();
							for(int ix=0;ix<options2.size();ix++)
							{
								if(ix!=position1)
									options2.get(ix).setChoosed(false);
								else
									options2.get(ix).setChoosed(true);
							}
						
						}
						
						
						
	
							// Called once per tap, after the selection loop.
							listener.changeInfo();
						
					}
				});
			}
			
			
			// Example: with no option chosen and a blank comment, the time label stays hidden even
			// if a stored date remains.
			if(choosed || (comment!=null && !comment.trim().equals("")))
			{
				
				try{
					if(list.get(position).getDateString()!=null&&!list.get(position).getDateString().equals("")){
					    
						SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
						Date date = new Date(list.get(position).getDateString());
						tv_time.setText(format.format(date));
						tv_time.setVisibility(View.VISIBLE);
						}
						
					
			
					}catch(Exception e)
					{
						// Unlike the checkbox and multi-select branches, a parse failure here also
						// hides the label explicitly.
						tv_time.setText("");
						tv_time.setVisibility(View.GONE);
					}
			}
			
			
		}
		
		// Returns the container holding whatever child layouts the branch for this type added.
		return lay;
	}
	
	/**
	 * A clickable text span that opens MyWebView with extras type 10 and the span's URL, using the
	 * adapter's context.
	 */
	private class MyURLSpan extends ClickableSpan{  
        private String mUrl;  
        MyURLSpan(String url) {  
            mUrl = url;  
        }  
        @Override  
        public void onClick(View widget) {  
        	
        	Log.i("DetailsAdapter","url="+mUrl);
            Intent intent = new Intent();  
            
            intent.setClass(mContext, MyWebView.class);
			intent.putExtra("type",10);
			intent.putExtra("url",mUrl);
			mContext.startActivity(intent);

        }  
    }  
	
	/**
	 * Implemented by the owner of the adapter to react after any choice, answer or timestamp
	 * changes.
	 */
	public interface DataChangedListener {
		void changeInfo();
	}
}
