/*
 * A dialog built from the dialog_record_audio layout that shows a title, a message line and two
 * buttons. Its strings come from the six-argument constructor, and the optional text size from
 * setTextSize. onCreate looks up the views, applies the stored values and routes both button
 * clicks to onClick, which forwards them to the cancel or send listener. The update methods change
 * view text afterwards and do nothing before onCreate has set the views.
 */
package com.zallania.jalsatec.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

public class Mydialog extends Dialog implements android.view.View.OnClickListener{

	private String positiveString;
	private String message;
	private String negativeString;
	private String title;
	private TextView tv_record_time;
	private Button btn_negative;
	private Button btn_positive;
	private TextView tv_custom_dialog_title;
	/**
	 * Message text size; 0 or less keeps the layout's size. Only read in onCreate, so set it
	 * before the dialog is first shown.
	 */
	int textsize=0;
	/**
	 * lay_time and tv_complete stay null until onCreate, which is why initCompleteDialog checks
	 * them.
	 */
	LinearLayout lay_time;
	TextView tv_complete;


	/**
	 * These two constructors leave the title, message and button labels null, and onCreate passes
	 * those nulls to the views.
	 */
	public Mydialog(Context context, int theme) {
		super(context, theme);
	}	
	  public Mydialog(Context context) {
		    super(context);
		  }
	public Mydialog(Context context, int theme,String title,String message,String negativeString,
			String positiveString) {
		
	
		super(context, theme);
		this.title=title;
		this.message=message;
		
		this.negativeString=negativeString;
		this.positiveString=positiveString;
	}



	protected DialogInterface.OnClickListener onSendClickListener;
	protected DialogInterface.OnClickListener onCancelClickListener;
	
	
	public void setTextSize(int textsize){
		this.textsize=textsize;
	}

	/**
	 * Switches the dialog to its finished look: the time row is hidden and the completion text
	 * shown. Before onCreate it does nothing.
	 */
	public void initCompleteDialog(){
		if (lay_time!=null){
			lay_time.setVisibility(View.GONE);
		}
		if (tv_complete!=null){
			tv_complete.setVisibility(View.VISIBLE);
		}
	}

	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_record_audio);
		tv_record_time =  (TextView)findViewById(R.id.tv_record_time);
		tv_custom_dialog_title= (TextView)findViewById(R.id.tv_custom_dialog_title);
		btn_negative=(Button)findViewById(R.id.dialog_negativebutton);
		btn_positive=(Button)findViewById(R.id.dialog_positivebutton);
		lay_time= (LinearLayout) findViewById(R.id.lay_time);
		tv_complete= (TextView) findViewById(R.id.tv_complete);
		tv_custom_dialog_title.setText(title);
		// Only a positive size is applied, and that case also draws the message in fake bold.
		if(textsize > 0)
		{
			//设置字体大小
			tv_record_time.setTextSize(textsize);
			tv_record_time.getPaint().setFakeBoldText(true);
		}
		tv_record_time.setText(message);
		btn_negative.setText(negativeString);
		btn_positive.setText(positiveString);
			
			btn_negative.setOnClickListener(Mydialog.this);
			btn_positive.setOnClickListener(Mydialog.this);
	}
	public void setOnSendClickListener(
			DialogInterface.OnClickListener onSendClickListener) {
		this.onSendClickListener = onSendClickListener;
	}
	public void setOnCancelClickListener(
			DialogInterface.OnClickListener onCancelClickListener) {
		this.onCancelClickListener = onCancelClickListener;
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.dialog_negativebutton:
			if(onCancelClickListener!=null)
			{onCancelClickListener.onClick(Mydialog.this,0);}
			break;
		case R.id.dialog_positivebutton:
			if(onSendClickListener!=null)
			{onSendClickListener.onClick(Mydialog.this, 1);}
			break;
		}
		
	}
	public void updateRecordTime(String text) {
		if(tv_record_time!=null)
           tv_record_time.setText(text);
       }
	/**
	 * Sets the title text exactly as updateTitle does.
	 */
	public void reordFinished( String title) {
		if(tv_custom_dialog_title!=null)
           tv_custom_dialog_title.setText(title);
	}
	public void updateTitle( String title) {
		if(tv_custom_dialog_title!=null)
           tv_custom_dialog_title.setText(title);
	}
	/**
	 * Only stores the string; it reaches the view only if called before onCreate, which is the one
	 * place message is applied.
	 */
	public void initMessage(String message) {
		this.message=message;
	}



	

}
