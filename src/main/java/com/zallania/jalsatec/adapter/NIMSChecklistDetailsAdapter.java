/*
 * Builds one row view per checklist item, creating a fresh view tree on every getView call instead
 * of reusing convertView. The item's type string picks the widgets: a checkbox, a bold header, a
 * question with a text box, or a column of option checkboxes in multi-choice or single-choice
 * form. Every row also gets a comment icon and a red timestamp line. getView works in two passes:
 * a first chain of type checks sets content and layout rules, listeners are then attached, and a
 * second chain adds the views to the row in display order. Reads come from the adapter's own list,
 * while chosen flags, answers and times are often written through the activity's static checkItems
 * at the same position, so both lists must hold matching items in the same order.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.CheckItem;
import com.zallania.android.mobile_emergency.app.entity.Option;
import com.zallania.jalsatec.activity.noticegroup.NMISChecklistDetailsActivity;
import com.zallania.jalsatec.dialog.MyEditDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NIMSChecklistDetailsAdapter extends BaseAdapter {

	/**
	 * Filled once in the constructor, so adding or removing items in the caller's list later does
	 * not change this adapter's count. The CheckItem objects themselves are the same references
	 * the caller passed in.
	 */
	List<CheckItem> list = new ArrayList<CheckItem>() ;
	Context mContext;
	@SuppressWarnings("deprecation")
	final class HolderView {
        public CheckBox checkBox;
        public TextView disasterQuestion;
        public EditText disasterQuestionEdit;
        public ImageView commentButton1;
        public TextView timeTextView;
        public LinearLayout optionLay;
    }
	
	public NIMSChecklistDetailsAdapter(Context context,List<CheckItem> items){
		list.addAll(items);
		this.mContext = context;
	}
	@Override
	public int getCount() {
		return list == null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem gives null and getItemId gives 0 for every position, so any click handler on the
		// list must look items up by position itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
    boolean hasTextChanged;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call builds new widgets, so no state from another row can leak in. It also means
		// that each rebuild after notifyDataSetChanged replaces any EditText the user was typing
		// in.
		final HolderView holder = new HolderView();
		holder.checkBox = new CheckBox(mContext);
		
		holder.disasterQuestion = new TextView(mContext);
		holder.disasterQuestionEdit = new EditText(mContext);
		holder.commentButton1 = new ImageView(mContext);
		holder.timeTextView =  new TextView(mContext);
		holder.optionLay = new LinearLayout(mContext); 
		holder.optionLay.setOrientation(LinearLayout.VERTICAL);
		holder.optionLay.setPadding(25, 3, 3, 3);
		// These ids give the RelativeLayout rules something to refer to. LEFT_OF with id 4 keeps
		// the checkbox or question text from running under the comment icon on the right, so
		// changing the icon's id breaks that rule.
		holder.checkBox.setId(1);
		holder.disasterQuestion.setId(2);
        holder.disasterQuestionEdit.setId(3);
        holder.commentButton1.setId(4);
        
        holder.checkBox.setTextAppearance(mContext, R.style.content_normal_text);
        holder.disasterQuestion.setTextAppearance(mContext, R.style.content_normal_text);
        holder.disasterQuestionEdit.setTextAppearance(mContext, R.style.content_normal_text);
        holder.timeTextView.setTextAppearance(mContext, R.style.content_small_text);
        
		final LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(10, 5, 5, 5);
		// The answer box has a fixed height of 200 pixels with text starting at the top, giving a
		// multi-line entry area.
		ViewGroup.LayoutParams layoutParams2 = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, 200);
		holder.disasterQuestionEdit.setLayoutParams(layoutParams2);
		holder.disasterQuestionEdit.setGravity(Gravity.TOP);
		RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		holder.commentButton1.setBackgroundResource(R.drawable.crisis_comm_noedit);
		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams layoutChild = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(layoutChild);
		RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams layoutParams3 =  new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// First pass: the type decides layout rules and content. getType() must be non-null or
		// equals throws. A type not listed sets nothing here and adds nothing in the second pass,
		// leaving an empty padded row.
		if(list.get(position).getType().equals("checkbox")){
			layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams5.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams3.addRule(RelativeLayout.LEFT_OF,4);
			holder.checkBox.setLayoutParams(layoutParams3);
		    holder.commentButton1.setLayoutParams(layoutParams5);
			holder.checkBox.setText(list.get(position).getQuestion());
			holder.checkBox.setVisibility(View.VISIBLE);
			// The checkbox listener is attached further down, so this setChecked does not fire it.
			if(list.get(position).getIsChoosed() ==1){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
			
		}else if(list.get(position).getType().equals("header")){
			layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.commentButton1.setLayoutParams(layoutParams5);
			layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams4.addRule(RelativeLayout.LEFT_OF,4);
			holder.disasterQuestion.setLayoutParams(layoutParams4);
			holder.disasterQuestion.getPaint().setFakeBoldText(true);
			holder.disasterQuestion.setText(list.get(position).getQuestion());
			holder.disasterQuestion.setVisibility(View.VISIBLE);
			// The header's edit box is still added to the row later, but GONE keeps it out of the
			// layout. Its text is set before the TextWatcher is attached, so no change event
			// fires.
			holder.disasterQuestionEdit.setVisibility(View.GONE);
			holder.disasterQuestionEdit.setText(list.get(position).getAnswer());
		}else if(list.get(position).getType().equals("textbox")){		
			layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.commentButton1.setLayoutParams(layoutParams5);
			layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams4.addRule(RelativeLayout.LEFT_OF,4);
			holder.disasterQuestion.setLayoutParams(layoutParams4);
			holder.disasterQuestion.setText(list.get(position).getQuestion());
			holder.disasterQuestion.setVisibility(View.VISIBLE);
			holder.disasterQuestionEdit.setVisibility(View.VISIBLE);
			holder.disasterQuestionEdit.setText(list.get(position).getAnswer());
		}else if(list.get(position).getType().equals("multi-dropdown")){
			// The option list must be non-null here; one CheckBox is built per option, checked
			// from that option's chosen flag.
			List<Option> options=list.get(position).getOptions();
			for(int i=0;i<options.size();i++){
				// p captures the index for the click listener, because the anonymous class cannot
				// use the changing loop variable.
				final int p = i;
				final CheckBox checkboxOption = new CheckBox(mContext);
				checkboxOption.setTextAppearance(mContext, R.style.content_small_text);
				if(list.get(position).getOptions().get(i).isChoosed()){
					checkboxOption.setChecked(true);
				}else{
					checkboxOption.setChecked(false);
				}
				Log.i("jdoe", "options.get(i).getName()="+options.get(i).getName());
				checkboxOption.setText(options.get(i).getName());
				checkboxOption.setTextColor(Color.BLACK);				
				checkboxOption.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.i("jdoe", "OnClickListener 1checkboxOption");
						try{
							// Checking any option marks the whole item chosen and stamps the
							// current time in yyyy/MM/dd HH:mm:ss form.
							if(checkboxOption.isChecked()){
								NMISChecklistDetailsActivity.checkItems.get(position).setIsChoosed(1);
								Date da = new Date(); 
			    				SimpleDateFormat time = null; 
			    				time= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
								NMISChecklistDetailsActivity.checkItems.get(position).setDateString(time.format(da));
								notifyDataSetChanged();
							}else{
								// Unchecking clears the item's flag and time only if no other
								// option is still chosen. For example, with options 0 and 2
								// chosen, unchecking 2 finds option 0 still chosen and leaves the
								// item marked with its old time. Option p's own flag has not been
								// updated yet at this point, so the loop skips index p.
								boolean otherChoosed = false;
								List<Option> opts = list.get(position).getOptions();
								for(int k=0;k<opts.size();k++){
									if(k!=p && opts.get(k).isChoosed()){
										otherChoosed = true;
									}
								}
								if(!otherChoosed){
									NMISChecklistDetailsActivity.checkItems.get(position).setDateString(null);
									NMISChecklistDetailsActivity.checkItems.get(position).setIsChoosed(0);
								}
								// notifyDataSetChanged only asks the list to rebuild rows on its
								// next layout pass, which comes after this handler returns, so the
								// option flag written below is in place when the row is redrawn.
								notifyDataSetChanged();
							}
						}catch(Exception e){}
						if(checkboxOption.isChecked()){
							
							Log.i("jdoe", "OnClickListener 2checkboxOption p="+p);
							list.get(position).getOptions().get(p).setChoosed(true);
						
						}else{
							Log.i("jdoe", "OnClickListener 3checkboxOption p="+p);
							list.get(position).getOptions().get(p).setChoosed(false);
						}
					}
				});
				holder.optionLay.addView(checkboxOption);
			}
			layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.commentButton1.setLayoutParams(layoutParams5);
			layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams4.addRule(RelativeLayout.LEFT_OF,4);
			holder.disasterQuestion.setLayoutParams(layoutParams4);
			holder.disasterQuestion.setText(list.get(position).getQuestion());
			holder.disasterQuestion.setVisibility(View.VISIBLE);
		}else if(list.get(position).getType().equals("dropdown")){
			layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.commentButton1.setLayoutParams(layoutParams5);
			layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams4.addRule(RelativeLayout.LEFT_OF,4);
			holder.disasterQuestion.setLayoutParams(layoutParams4);
			holder.disasterQuestion.setText(list.get(position).getQuestion());
			holder.disasterQuestion.setVisibility(View.VISIBLE);
			List<Option> options=list.get(position).getOptions();
			// Builds the single-choice options the same way as the multi-choice ones above; only
			// the click handling differs.
			for(int i=0;i<options.size();i++){
				final int p = i;
				final CheckBox checkboxOption = new CheckBox(mContext);
				checkboxOption.setTextAppearance(mContext, R.style.content_small_text);
				if(list.get(position).getOptions().get(i).isChoosed()){
					checkboxOption.setChecked(true);
				}else{
					checkboxOption.setChecked(false);
				}
				Log.i("jdoe", "options.get(i).getName()="+options.get(i).getName());
				checkboxOption.setText(options.get(i).getName());
				checkboxOption.setTextColor(Color.BLACK);				
				checkboxOption.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.i("jdoe", "OnClickListener 1checkboxOption");
						try{
							// Checking an option in single-choice mode marks and stamps the item
							// just as in multi-choice mode.
							if(checkboxOption.isChecked()){
								NMISChecklistDetailsActivity.checkItems.get(position).setIsChoosed(1);
								Date da = new Date(); 
			    				SimpleDateFormat time = null; 
			    				time= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
								NMISChecklistDetailsActivity.checkItems.get(position).setDateString(time.format(da));
								notifyDataSetChanged();
							}else{
								// Unchecking clears the flag and time outright, with no check of
								// the other options, because in this mode at most one option is
								// chosen at a time.
								NMISChecklistDetailsActivity.checkItems.get(position).setDateString(null);
								NMISChecklistDetailsActivity.checkItems.get(position).setIsChoosed(0);
								notifyDataSetChanged();
							}
						}catch(Exception e){}
						
						if(checkboxOption.isChecked()){
							// single choice: only the clicked option stays selected
							List<Option> options=list.get(position).getOptions();
							for(int i=0;i<options.size();i++){
								if(i!=p){
									options.get(i).setChoosed(false);
								}else{
									options.get(i).setChoosed(true);
								}
							}
							Log.i("jdoe", "OnClickListener 2checkboxOption p="+p);
						
						}else{
							Log.i("jdoe", "OnClickListener 3checkboxOption p="+p);
							// Unchecking the chosen option leaves the item with no option
							// selected.
							list.get(position).getOptions().get(p).setChoosed(false);
						}
					}
				});
				holder.optionLay.addView(checkboxOption);
			}
		}
		
		// This listener is attached for every type, but the checkbox is only added to the row for
		// checkbox items. Checking stamps the item and unchecking clears its flag and time; each
		// change rebuilds the list.
		holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try{
					if(isChecked){
						NMISChecklistDetailsActivity.checkItems.get(position).setIsChoosed(1);
						Date da = new Date(); 
	    				SimpleDateFormat time = null; 
	    				time= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
						NMISChecklistDetailsActivity.checkItems.get(position).setDateString(time.format(da));
						notifyDataSetChanged();
					}else{
						NMISChecklistDetailsActivity.checkItems.get(position).setDateString(null);
						NMISChecklistDetailsActivity.checkItems.get(position).setIsChoosed(0);
						notifyDataSetChanged();
					}
				}catch(Exception e){
					
				}
			}
		});
		hasTextChanged = false;
		// The watcher is attached for every type, but only the textbox type shows a visible box
		// that the user can type into.
		holder.disasterQuestionEdit.addTextChangedListener(new TextWatcher() {

			
			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean  notUpdte = false;
				
				// Text that is empty or only spaces wipes the answer and the time on the adapter's
				// list item.
				Editable ediText = holder.disasterQuestionEdit.getText();
				if(ediText == null || holder.disasterQuestionEdit.getText().toString().trim().equals("")){
					String dateString = null;
					// Remembers whether a non-blank time existed before the wipe, so the list
					// rebuilds only when a shown timestamp must disappear. Further blank edits
					// then cause no rebuild.
					if(list.get(position).getDateString() == null || list.get(position).getDateString().trim().equals("")){
						dateString = null;
					}else{
						dateString = list.get(position).getDateString();
					}
					list.get(position).setAnswer("");
					list.get(position).setDateString("");
					if(dateString != null)
						notifyDataSetChanged();	
					return;
				}
				
				// Only text that differs from the stored answer updates it and restamps the time,
				// so each keystroke that changes the text moves the time forward. This path never
				// calls notifyDataSetChanged, so typing keeps the same EditText in place.
				if(!NMISChecklistDetailsActivity.checkItems.get(position).getAnswer().equals(s.toString())){
					NMISChecklistDetailsActivity.checkItems.get(position).setAnswer(s.toString());
					Date da = new Date(); 
    				SimpleDateFormat time = null; 
    				time= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
    				// notUpdte becomes true only when the item had no time before this edit, that
    				// is, on the first non-blank answer.
    				String str = NMISChecklistDetailsActivity.checkItems.get(position).getDateString();
    				if(str == null || str.trim().equals("")){
    					notUpdte = true;
    				}else{
    					notUpdte = false;
    				}
					NMISChecklistDetailsActivity.checkItems.get(position).setDateString(time.format(da));
				}
				
				// the answer got its first timestamp: show it below the question
				if(notUpdte){
					LinearLayout.LayoutParams  params6 =  new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params6.gravity = Gravity.RIGHT;
					holder.timeTextView.setLayoutParams(params6);
					holder.timeTextView.setText(list.get(position).getDateString());			
					// removeView first, because addView throws for a view that already has a
					// parent. The stamp is appended at the end of the row, after the edit box.
					layout.removeView(holder.timeTextView);
					layout.addView(holder.timeTextView,params6);
				}
				
			}
		});
		
		holder.commentButton1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The dialog starts from the item's current comment. On OK, the new text is read
				// from MyEditDialog.info, a static field shared by every dialog of that class.
				final CheckItem itemString = list.get(position);
				MyEditDialog.Builder  builder = new MyEditDialog.Builder(mContext);
				builder.setTitle(R.string.emergency_str53);
				builder.setCommentInfo(itemString.getComment());
				builder.clearHint(true);
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String info = MyEditDialog.info;
						itemString.setComment(info.toString());
						// A non-empty comment stamps the current time, and clearing the comment
						// empties the time. The rebuild then picks the edit or no-edit icon below.
						if(info.toString()!=null && !info.toString().equals("")){
							Date da = new Date(); 
		    				SimpleDateFormat time = null; 
		    				time= new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
		    				itemString.setDateString(time.format(da));
						}else{
							itemString.setDateString("");
						}
						notifyDataSetChanged();
					}
				});
				builder.create().show();
			}
		});
		String comment = list.get(position).getComment();
		// The icon shows whether a comment exists; a comment of only spaces counts as none.
		if (comment != null && !comment.trim().equals("") ) {
			holder.commentButton1.setBackgroundResource(R.drawable.crisis_comm_edit);
		} else {
			holder.commentButton1.setBackgroundResource(R.drawable.crisis_comm_noedit
					);
		}

		// Second pass: views are added in display order. For checkboxes, the checked state is
		// taken from the activity's checkItems rather than the adapter's list.
		if(list.get(position).getType().equals("checkbox")){
			// The listener is already attached at this point. If this state differs from the one
			// set in the first pass, the listener fires, stamping or clearing the time and
			// rebuilding the list.
			if(NMISChecklistDetailsActivity.checkItems.get(position).getIsChoosed() ==1){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
			relativeLayout.addView(holder.checkBox, layoutParams3);
			relativeLayout.addView(holder.commentButton1, layoutParams5);
			layout.addView(relativeLayout);
			// The time line appears for an item that is checked or has a comment, and only when
			// the stored time is non-blank.
			boolean comment2 = holder.checkBox.isChecked() == true;
			if(!comment2){
				comment2 = list.get(position).getComment()!=null && !list.get(position).getComment().trim().equals("");
			}
			if(comment2){
				if(list.get(position).getDateString()!=null && !list.get(position).getDateString().trim().equals("")){
					LinearLayout.LayoutParams  params5 =  new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params5.gravity = Gravity.RIGHT;
					holder.timeTextView.setLayoutParams(params5);
					holder.timeTextView.setText(list.get(position).getDateString());
					layout.addView(holder.timeTextView,params5);
				}
			}
		} else if(list.get(position).getType().equals("header")){
			relativeLayout.addView(holder.disasterQuestion, layoutParams4);
			relativeLayout.addView(holder.commentButton1, layoutParams5);
			layout.addView(relativeLayout);
			// A header shows its time line whenever it has a non-blank comment, even if the stored
			// time is empty.
			String comment2 = list.get(position).getComment();
			if(comment2!=null && !comment2.trim().equals("")){
				Log.i("jdoe", "header setdate="+list.get(position).getDateString());
				LinearLayout.LayoutParams  params5 =  new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params5.gravity = Gravity.RIGHT;
				holder.timeTextView.setLayoutParams(params5);
				holder.timeTextView.setText(list.get(position).getDateString());
				layout.addView(holder.timeTextView,params5);
			}
			// Added to keep the row shape uniform; it stays GONE for headers, so it takes no
			// space.
			layout.addView(holder.disasterQuestionEdit);
		}else if(list.get(position).getType().equals("textbox")){
			 	// Unlike the header and textbox setText calls above, this one runs after the
			 	// TextWatcher is attached, so it fires onTextChanged for this row. It is skipped
			 	// when the text already matches the answer.
			 	String currentAnswer = NMISChecklistDetailsActivity.checkItems.get(position).getAnswer();
			 	if(!holder.disasterQuestionEdit.getText().toString().equals(currentAnswer))
			 		holder.disasterQuestionEdit.setText(currentAnswer);
				relativeLayout.addView(holder.disasterQuestion, layoutParams4);
				relativeLayout.addView(holder.commentButton1, layoutParams5);
				layout.addView(relativeLayout);
				// A textbox shows its time line when the answer or the comment is non-blank. At
				// bind time the line sits between the question and the box, unlike the stamp
				// appended while typing.
				boolean answerTime = false;
				String comment2 = list.get(position).getComment();
				
				if(list.get(position).getAnswer() != null && !list.get(position).getAnswer().trim().equals("")){
					answerTime = true;
				}
				if(answerTime || (comment2!=null && !comment2.trim().equals("")) ){
					LinearLayout.LayoutParams  params5 =  new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params5.gravity = Gravity.RIGHT;
					holder.timeTextView.setLayoutParams(params5);
					holder.timeTextView.setText(list.get(position).getDateString());
					layout.addView(holder.timeTextView,params5);
				}
				layout.addView(holder.disasterQuestionEdit);
		}else if(list.get(position).getType().equals("multi-dropdown")){
			relativeLayout.addView(holder.disasterQuestion, layoutParams4);
			relativeLayout.addView(holder.commentButton1, layoutParams5);
			layout.addView(relativeLayout);
			layout.addView(holder.optionLay);
			// The time line appears when any option is chosen or a non-blank comment exists. A
			// null option list counts as none chosen.
			boolean isOneChoosed = false;
			List<Option> options=list.get(position).getOptions();
            if(options!=null){
            	for(int j=0;j<options.size();j++){
					if(options.get(j).isChoosed()){
                        isOneChoosed = true;           
               			break;
					}
				}
            }
			String comment2 = list.get(position).getComment();
            if(isOneChoosed || (comment2!=null && !comment2.trim().equals("")) ){
				LinearLayout.LayoutParams  params5 =  new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params5.gravity = Gravity.RIGHT;
                holder.timeTextView.setLayoutParams(params5);			
                holder.timeTextView.setText(list.get(position).getDateString());			           
                layout.addView(holder.timeTextView,params5);
			}
		}else if(list.get(position).getType().equals("dropdown")){
			relativeLayout.addView(holder.disasterQuestion, layoutParams4);
			relativeLayout.addView(holder.commentButton1, layoutParams5);
			layout.addView(relativeLayout);
			layout.addView(holder.optionLay);
			boolean isOneChoosed = false;
			List<Option> options=list.get(position).getOptions();
            if(options!=null){
            	for(int j=0;j<options.size();j++){
					if(options.get(j).isChoosed()){
                         isOneChoosed = true;
                         break;
                    }
				}
            }
            String comment2 = list.get(position).getComment();
            // This comment check does not trim, so a comment of only spaces still shows the time
            // line for single-choice items.
            if(isOneChoosed || (comment2!=null && !comment2.equals("")) ){
				LinearLayout.LayoutParams  params5 =  new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params5.gravity = Gravity.RIGHT;
                holder.timeTextView.setLayoutParams(params5);			
                holder.timeTextView.setText(list.get(position).getDateString());			           
                layout.addView(holder.timeTextView,params5);
			}
		}
		// These colors are set after setTextAppearance, so they override the style's color. Moving
		// them above it would let the style's color, if the style defines one, take effect
		// instead.
		holder.timeTextView.setTextColor(mContext.getResources().getColor(R.color.red));
		holder.disasterQuestion.setTextColor(Color.BLACK);
		holder.disasterQuestionEdit.setTextColor(Color.BLACK);
		holder.checkBox.setTextColor(Color.BLACK);
		
		
		// Returns the outer vertical layout. Since convertView is never reused, every bind
		// inflates a full new set of widgets.
		return layout;
	}

}
