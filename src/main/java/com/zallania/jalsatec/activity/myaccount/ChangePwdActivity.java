/*
 * Lets the logged-in user change their password. The three masked fields are each capped at 32
 * bytes, and Submit stays disabled until all three are non-empty after trimming. On submit the
 * input is checked against Constants.pwd, a minimum length and a match with the confirmation, and
 * then MsgHandler.ACCOUNT_MODIFY_REQ is sent and a loading dialog is shown. The reply comes back
 * through the static handler: on success the new password goes into Constants.pwd and
 * SharedPreferences, and otherwise a failure or timeout dialog appears. A global layout listener
 * estimates whether the soft keyboard is open, and touching the layout hides it.
 */
package com.zallania.jalsatec.activity.myaccount;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener{
	MaxByteLengthEditText et_oldPwd,et_newPwd,et_conformPwd;
	TextView tv_title,tv_error_info1,tv_error_info2,tv_error_info3,tv_submit;
	ImageView backImageView;
	LinearLayout change_pwd_lay;
	
	/**
	 * The field is static so that other code can post the account-modify reply here; it is set in
	 * initVarilad and set back to null in onBackPressed.
	 */
	public static Handler handler;
	LoadingDialog myProgress;

	/**
	 * The layout listener writes this flag and the touch listener reads it; true means the
	 * keyboard is taken to be hidden.
	 */
	boolean isHidden = true;
	/**
	 * This flag keeps repeated onResume calls from stacking more than one layout listener on the
	 * decor view.
	 */
	boolean isLayoutListenerAdded = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Constants.isChromeBook){
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_change_pwd);
		initView();
		initListener();
		initVarilad();
	}
	

	public void initView(){
		et_oldPwd = (MaxByteLengthEditText) findViewById(R.id.et_old_pwd);
		et_newPwd = (MaxByteLengthEditText) findViewById(R.id.et_newpwd);
		et_conformPwd= (MaxByteLengthEditText) findViewById(R.id.et_confirmpwd);
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.main_str39);

		et_oldPwd.setTypeface(Typeface.DEFAULT);
		et_oldPwd.setTransformationMethod(new PasswordTransformationMethod());

		et_newPwd.setTypeface(Typeface.DEFAULT);
		et_newPwd.setTransformationMethod(new PasswordTransformationMethod());

		et_conformPwd.setTypeface(Typeface.DEFAULT);
		et_conformPwd.setTransformationMethod(new PasswordTransformationMethod());


		// The filter drops an inserted chunk only when it is exactly one space, and returning null
		// keeps the input as typed; so a pasted "a b" still passes. The old-password field does
		// not get this filter.
		EmojiFilter emFilter = new EmojiFilter(){
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if (source.equals(" "))  
		        {  
		            return "";  
		        } 
				return null;
			}
		};
		et_newPwd.setFilters(new InputFilter[]{emFilter}); // 不允许输入空格。
		et_conformPwd.setFilters(new InputFilter[]{emFilter}); // 不允许输入空格。

		tv_error_info1 = (TextView) findViewById(R.id.tv_error_info1);
		tv_error_info2 = (TextView) findViewById(R.id.tv_error_info2);
		tv_error_info3 = (TextView) findViewById(R.id.tv_error_info3);
		backImageView = (ImageView) findViewById(R.id.back_btn);
		tv_submit = (TextView) findViewById(R.id.tv_send);
		tv_submit.setText(R.string.Submit);
 		tv_submit.setVisibility(View.VISIBLE);
 		tv_submit.setEnabled(false);
 		tv_submit.setTextColor(getResources().getColor(R.color.gray));
 		backImageView.setVisibility(View.VISIBLE);

 		change_pwd_lay = (LinearLayout) findViewById(R.id.change_pwd_lay);
	}

	public void initListener(){
		tv_submit.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		et_oldPwd.addTextChangedListener(new pwdTextChangedListener());
		et_newPwd.addTextChangedListener(new pwdTextChangedListener());
		et_conformPwd.addTextChangedListener(new pwdTextChangedListener());

		// toggleSoftInput flips the keyboard state, so it is called only when isHidden says the
		// keyboard is up; returning false leaves the touch unconsumed.
		change_pwd_lay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if(!isHidden){
					isHidden = true;
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
	}
	
	public void initVarilad(){
		et_oldPwd.setMaxByteLength(32);
		et_newPwd.setMaxByteLength(32);
		et_conformPwd.setMaxByteLength(32);
		myProgress = new LoadingDialog(this, R.layout.view_tips_loading2);
		// The user can dismiss the spinner by hand while waiting for a reply.
		myProgress.setCancelable(true);
		myProgress.setCanceledOnTouchOutside(true);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {

					if (myProgress != null && myProgress.isShowing()){
						myProgress.dismiss();
					}

					// A result of 1 means success; the stored value is read again from et_newPwd,
					// trimmed, which is the same text that passed validation.
					if (msg.getData().getInt("result") == 1) {
						Constants.pwd = et_newPwd.getText().toString().trim();
						SharedPreferences settings = getSharedPreferences(
								"mysettings", 0);
						SharedPreferences.Editor PE = settings.edit();
						// The key is per account, e.g. account "bob" is stored under "bob_pwd".
						PE.putString(Constants.account + "_pwd", Constants.pwd);
						PE.commit();
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChangePwdActivity.this);
						builder.setCommentStr(R.string.emergency_str436);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
										// Leaving through onBackPressed also clears the static
										// handler.
										onBackPressed();
									}
								});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
					} else {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChangePwdActivity.this);
						builder.setCommentStr(R.string.EditAccountActivity_str5);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										dialog.dismiss();
									}
								});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
					}
				} else if (msg.what == 2) {

					if (myProgress != null && myProgress.isShowing()){
						myProgress.dismiss();
					}
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChangePwdActivity.this);
					builder.setCommentStr(R.string.timeout_info);
					builder.setTitle(R.string.dialog_title);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	protected void onResume() {
		// The listener compares the visible frame height with the decor height. For example, 900
		// of 1000 px gives 0.9, which is above 0.8, so the keyboard counts as hidden; 600 of 1000
		// px gives 0.6, so it counts as shown.
		final View decordView = getWindow().getDecorView();
		if (!isLayoutListenerAdded) {
		isLayoutListenerAdded = true;
		decordView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
									   @Override
									   public void onGlobalLayout() {
										   Rect rect = new Rect();
										   decordView.getWindowVisibleDisplayFrame(rect);
										   int displayHeight = rect.bottom - rect.top;
										   int height = decordView.getHeight();
										   double displayHight = displayHeight;
										   double hight = height;
										   Double v = displayHight / hight;
										   if (v > 0.8) {
											   isHidden = true;
										   } else {
											   isHidden = false;
										   }
										   Log.i("lujingang","isHidden=" + isHidden);
									   }
								   });
		}

		Constants.mContext = this;
		// onPause sets this flag back to true.
		Constants.isStop = false;
		super.onResume();
		if(Constants.isActive == false){
			finish();
		}
		if(MsgHandler.mainHandler!=null){
			Message m=new Message();
			Constants.backgroundUnReadCount = 0;
			m.what=5;
			MsgHandler.mainHandler.sendMessage(m);
		}
	}
	
	@Override
	protected void onPause() {
		Constants.isStop = true;
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Clearing the handler first means the static field stops pointing at this closing screen.
		handler = null;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.tv_send:
			// When offline, the screen shows a network error and runs no field checks.
			if(Constants.isOffline){
				showErrorDialog(R.string.network_error);
			}else{
				tv_error_info1.setVisibility(View.GONE);
				tv_error_info2.setVisibility(View.GONE);
				tv_error_info3.setVisibility(View.GONE);

				String new_pwd_str=et_newPwd.getText().toString().trim();
				String old_pwd_str=et_oldPwd.getText().toString().trim();
				String conform_pwd_str=et_conformPwd.getText().toString().trim();
				
				// The checks run in order and stop at the first failure, so only one error line
				// shows; a wrong old password combined with a short new one reports only the
				// old-password error.
				if(!old_pwd_str.equals(Constants.pwd)){
					tv_error_info1.setVisibility(View.VISIBLE);
					tv_error_info1.setText(R.string.old_pwd_error);
					return;
				}else if(new_pwd_str.getBytes().length<6){
					tv_error_info2.setVisibility(View.VISIBLE);
					tv_error_info2.setText(R.string.register_activity_str12);
					return;
				}else if(!new_pwd_str.equals(conform_pwd_str)){
					tv_error_info3.setVisibility(View.VISIBLE);
					tv_error_info3.setText(R.string.old_and_new_pwd_nomatch);
					return;
				}
				// The new password is sent with the current name, account, phone, email and zip
				// code from loginUser; the confirm text equals the new password by this point.
				MsgHandler.ACCOUNT_MODIFY_REQ(Constants.loginUser.getName().getBytes(), Constants.loginUser.getAccount().getBytes(),
						conform_pwd_str.getBytes(), Constants.loginUser.getPhone().getBytes(), Constants.loginUser.getEmail().getBytes(),
						Constants.loginUser.getZipCode().getBytes(), null, null);
				// The handler dismisses this dialog on message 1 or 2.
				if (myProgress != null  )
					myProgress.show();
			}
			break;
		default:
			break;
		}
		
	}
	
	private void showErrorDialog(int msgid){
		MyMessageDialog.Builder builder = new MyMessageDialog.Builder(ChangePwdActivity.this);
		builder.setCommentStr(msgid);
		builder.setTitle(R.string.dialog_title);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				});
		builder.setNegtiveInVisiable(true);
		builder.create().show();
	}

	/**
	 * One instance is attached to each of the three fields, and every instance re-reads all three
	 * fields, so it does not matter which field changed.
	 */
	private class pwdTextChangedListener implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			String oldPwd = et_oldPwd.getText().toString().trim();
			String newPwd = et_newPwd.getText().toString().trim();
			String confirmPwd = et_conformPwd.getText().toString().trim();
			// Because of trimming, a field holding only spaces counts as empty and keeps Submit
			// disabled.
			if(!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(confirmPwd)){
				tv_submit.setEnabled(true);
				tv_submit.setTextColor(getResources().getColor(R.color.blue));
			}else{
				tv_submit.setEnabled(false);
				tv_submit.setTextColor(Color.LTGRAY);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

	}
}
