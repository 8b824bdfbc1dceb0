/*
 * Shows the sign-up welcome screen. It has a body text with two tappable ranges that open the
 * terms and privacy pages in MyWebView, a back button, and a sign-up button that swaps this screen
 * for RegisterActivity. onCreate inflates the layout and then calls initView before initVarilad,
 * because initVarilad writes into tv_content, which initView looks up. Each time the screen
 * resumes it becomes Constants.mContext, resets the background unread count, posts message 5 to
 * MsgHandler.mainHandler, and closes itself when Constants.isActive is false.
 */
package com.zallania.jalsatec.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.RegisterActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class SignUpWelcomActivity extends BaseActivity{
	TextView tv_content;
	ImageView backImageView, iv_signup;
	SpannableString spannableString;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	if(Constants.isChromeBook){
				this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    }
	  	setContentView(R.layout.activity_signup_welcom);
	  	initView();
	  	initVarilad();
	    }
	 @Override
	protected void onResume() {
		Constants.mContext=this;
		if(MsgHandler.mainHandler!=null){
			Message m=new Message();
			Constants.backgroundUnReadCount = 0;
			m.what=5;
			MsgHandler.mainHandler.sendMessage(m);
		}
		super.onResume();
		// This check runs after super.onResume, so the lifecycle call completes before the screen
		// closes itself.
		if(Constants.isActive == false){
			finish();
		}
	}
	 
	 @Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	 
	 
	 public void initVarilad(){
         // The span offsets below (28 to 42 and 65 to 79) are character positions in this string
         // resource, so they must move whenever its wording or translation changes; a text shorter
         // than 79 characters makes setSpan throw IndexOutOfBoundsException.
         String str = getString(R.string.SignUpWelcomActivity_str2);
         spannableString = new SpannableString(str);
         spannableString.setSpan(new ClickSpan(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // If the URL is null or empty, the tap does nothing.
                 if(Constants.URL_TERMS != null && !"".equals(Constants.URL_TERMS)){
                     //跳转terms
                     Intent intent3 = new Intent();
                     intent3.setClass(SignUpWelcomActivity.this, MyWebView.class);
                     // MyWebView gets type 3 here and type 4 from the privacy span, alongside the
                     // URL to load.
                     intent3.putExtra("type",3);
                     intent3.putExtra("url", Constants.URL_TERMS);
                     startActivity(intent3);
                 }
             }
         }),28, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         spannableString.setSpan(new ClickSpan(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if(Constants.URL_PRIVACY != null && !"".equals(Constants.URL_PRIVACY)){
                     //跳转privacy
                     Intent intent3 = new Intent();
                     intent3.setClass(SignUpWelcomActivity.this, MyWebView.class);
                     intent3.putExtra("type",4);
                     intent3.putExtra("url", Constants.URL_PRIVACY);
                     startActivity(intent3);
                 }
             }
         }),65, 79, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         tv_content.setClickable(true);
         tv_content.setText(spannableString);
         // Without LinkMovementMethod the ClickableSpans would never receive taps.
         tv_content.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void initView(){
		((TextView)findViewById(R.id.tv_common_title)).setText(R.string.emergency_str393);
		tv_content=(TextView)findViewById(R.id.tv_content);
		backImageView = (ImageView) findViewById(R.id.back_btn);
		backImageView.setVisibility(View.VISIBLE);
		iv_signup = (ImageView) findViewById(R.id.iv_signup);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		iv_signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignUpWelcomActivity.this, RegisterActivity.class);
				startActivity(intent);
				// Finishing here means that backing out of registration skips this screen.
				finish();
			}
		});
	}
	
	/**
	 * LinkMovementMethod calls onClick with the TextView, and onClick forwards it to the wrapped
	 * listener; updateDrawState draws the range in blue_text_color with no underline.
	 */
	private class ClickSpan extends ClickableSpan implements View.OnClickListener{
		
		private final View.OnClickListener listener;
		
		public ClickSpan(View.OnClickListener listener){
			this.listener=listener;
		}

		@Override
		public void onClick(View v) {
			Log.i("lujingang", "onClick");
			listener.onClick(v);
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
			ds.setColor(getResources().getColor(R.color.blue_text_color));
		}
		
	}

}
