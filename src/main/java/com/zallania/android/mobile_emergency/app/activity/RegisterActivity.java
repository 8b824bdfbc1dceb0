/*
 * Runs account registration: on creation it sends a fixed binary request through the native JNI
 * layer, and a reply posted to the static handler as message 1 fills the session id and the URLs
 * used for the HTTP calls. Text watchers and focus listeners check the account, name and password
 * fields as the user edits or leaves them, writing messages into four error TextViews. Submitting
 * reruns every check in checkError, then posts the account to the account-check URL and, only when
 * that returns 1, posts the full JSON to the register URL. Network callbacks never touch views
 * themselves; they post message 2 or 7 to the handler, which updates the screen on the thread that
 * created it. The handler is static and set to null in onDestroy, so callbacks that arrive after
 * that post nothing.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.RegisterReq;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	ImageView back_btn,iv_clear1,iv_clear2, iv_new_pwd_eye, iv_comfirm_pwd_eye;
	MaxByteLengthEditText et_account,  et_name;
	MaxByteLengthEditText et_password, et_confirm_password;
	TextView tv_title;
	TextView tv_error_info1,tv_error_info2,tv_error_info3,tv_error_info4;
	TextView tv_submit, tv_terms_pricy;

	/**
	 * Filled from tag 2 of the native reply and sent as session_id in every JSON body; it stays
	 * empty until that reply has been handled.
	 */
	String sessionId = "";
	/**
	 * Filled from tag 3 of the native reply; while it is empty it does not start with "https:", so
	 * the plain HTTP branch of RegisterAccountReq is taken.
	 */
	String registerUrl = "";
	String smsVarifyUrl = "";
	String emailVarifyUrl = "";
	String accountNameVarifyUrl = "";
	String phone_email_auth_url = "";
	int verificationType = 0;
	/**
	 * Captured untrimmed at submit time and handed to LoginActivity's handler when the user picks
	 * sign-in after a successful registration.
	 */
	String account = "";
	String pwd = "";
    Map<String, String> verifyAccounts = new HashMap<>();
	/**
	 * True means the matching field is masked; each eye icon flips its flag together with the
	 * field's transformation method.
	 */
	boolean isPasswordHidden1 = true, isPasswordHidden2 = true;	
	/**
	 * Set to true only when the account check answers 12001; checkError then counts the account as
	 * an error but keeps the message already shown. Any edit of the account field and every
	 * message 2 reset it.
	 */
	boolean isAccountExits = false;
	/**
	 * Static so that the request callbacks can post to it; onDestroy clears it, and every sender
	 * checks it for null before posting.
	 */
	public static Handler handler;
	/**
	 * Created on submit and dismissed by the handler for message 7 or for a message 2 whose result
	 * is not 1.
	 */
	LoadingDialog progressDialog;
	
	/**
	 * Shown while the layout listener in onResume judges the soft keyboard hidden, and hidden
	 * while the keyboard is up.
	 */
	RelativeLayout lay_bottom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_register);
		initView();
		initListener();
		initVarilad();
		// initVarilad has already run at this point, so the static handler exists before the
		// request goes out and a reply posted as message 1 has a receiver.
		try {
			// The record is 9 bytes: a 2-byte type, a 1-byte flag, a 2-byte length holding 4, and
			// a 4-byte int, so the copies land at offsets 0, 2, 3 and 5. Any exception is
			// swallowed, which leaves sessionId and the URLs empty.
			byte[] data = new byte[2 + 1 + 2 + 4];

			byte type[] = ByteUtil.shortToByte((short) 1);
			byte flag[] = new byte[1];
			flag[0] = 1;
			byte length[] = ByteUtil.shortToByte((short) 4);
			byte value[] = ByteUtil.int2byte(9);

			System.arraycopy(type, 0, data, 0, type.length);
			System.arraycopy(flag, 0, data, 2, flag.length);
			System.arraycopy(length, 0, data, 3, length.length);
			System.arraycopy(value, 0, data, 5, value.length);
		    JniConfig.jniUtil.proxy_register_api_req((short) data.length, data);
			
		} catch (Exception e) {
		}
	}

	/**
	 * Binds the views and sets byte limits of 64 for the account and 32 for the passwords and
	 * name. It then builds the terms-and-privacy line, whose two clickable ranges open MyWebView.
	 */
	public void initView() {
		lay_bottom = (RelativeLayout)findViewById(R.id.lay_bottom);		
		iv_comfirm_pwd_eye = (ImageView) findViewById(R.id.iv_comfirm_pwd_eye);
		iv_new_pwd_eye = (ImageView) findViewById(R.id.iv_new_pwd_eye);
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.RegisterActivity_str9);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		iv_clear1 = (ImageView) findViewById(R.id.iv_clear1);
		iv_clear2 = (ImageView) findViewById(R.id.iv_clear2);
		et_account = (MaxByteLengthEditText) findViewById(R.id.et_account);
		// The limit is in bytes rather than characters, so multi-byte characters use up the 64
		// faster.
		et_account.setMaxByteLength(64);
		et_password = (MaxByteLengthEditText) findViewById(R.id.et_password);
		et_password.setMaxByteLength(32);
		et_password.setTypeface(Typeface.DEFAULT);
		et_password.setTransformationMethod(new PasswordTransformationMethod());
		et_confirm_password = (MaxByteLengthEditText) findViewById(R.id.et_confirm_password);
		et_confirm_password.setMaxByteLength(32);
		et_confirm_password.setTypeface(Typeface.DEFAULT);
		et_confirm_password.setTransformationMethod(new PasswordTransformationMethod());
		et_name = (MaxByteLengthEditText) findViewById(R.id.et_name);
		et_name.setMaxByteLength(32);

		tv_error_info1 = (TextView) findViewById(R.id.tv_error_info1);
		tv_error_info2 = (TextView) findViewById(R.id.tv_error_info2);
		tv_error_info3 = (TextView) findViewById(R.id.tv_error_info3);
		tv_error_info4 = (TextView) findViewById(R.id.tv_error_info4);

		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_terms_pricy = (TextView) findViewById(R.id.tv_terms_pricy);

		String text = getString(R.string.MyTermPrivacyDialog_str1);
		SpannableString spannableString = new SpannableString(text);
		//Terms of use link
		ClickableSpan termsSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The web view is opened only for a non-null, non-empty URL; otherwise the tap
				// does nothing. The extra "type" is 3 for terms and 4 for privacy.
				if((Constants.URL_TERMS != null) && (!("".equals(Constants.URL_TERMS)))) {
					Intent intent = new Intent();
					intent.setClass(RegisterActivity.this, MyWebView.class);
					intent.putExtra("type", 3);
					intent.putExtra("url", Constants.URL_TERMS);
					startActivity(intent);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// Draws the link in the theme's link colour without the default underline.
				ds.setColor(ds.linkColor);
				ds.setUnderlineText(false);
			}
		};
		//Privacy policy link
		ClickableSpan policySpan = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				if((Constants.URL_PRIVACY != null) && (!("".equals(Constants.URL_PRIVACY)))) {
					Intent intent = new Intent();
					intent.setClass(RegisterActivity.this, MyWebView.class);
					intent.putExtra("type", 4);
					intent.putExtra("url", Constants.URL_PRIVACY);
					startActivity(intent);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ds.linkColor);
				ds.setUnderlineText(false);
			}
		};
		// The spans use fixed character offsets, 32 to 48 and 53 to 60, so every translation of
		// MyTermPrivacyDialog_str1 must be at least 60 characters long and put the two link texts
		// at exactly those positions. setSpan throws IndexOutOfBoundsException when the text is
		// shorter.
		spannableString.setSpan(termsSpan, 32, 48, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(policySpan, 53, 60, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new TextAppearanceSpan(this,R.style.MyTermPrivacyDialog_text_style), 32, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new TextAppearanceSpan(this,R.style.MyTermPrivacyDialog_text_style), 53, 60, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_terms_pricy.setText(spannableString, TextView.BufferType.SPANNABLE);
		// Without LinkMovementMethod the ClickableSpan onClick methods are never called on tap.
		tv_terms_pricy.setMovementMethod(LinkMovementMethod.getInstance());
		tv_terms_pricy.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	
	/**
	 * Creates the handler that carries all results back to the screen: what 1 is a native reply,
	 * what 2 an account-check result, what 7 a register result and what 8 closes the screen.
	 * Because it uses the no-argument Handler constructor, it runs on the looper of the thread
	 * that calls this method, which is the onCreate thread.
	 */
	public void initVarilad(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					Bundle b = msg.getData();
					byte[] data = b.getByteArray("data");
				    // The reply is a 2-byte entry count followed by entries, each a 1-byte tag, a
				    // 2-byte value length and the value bytes. Example: count 1, tag 2 and length
				    // 5 move index from 2 to 3, then to 5, then to 10. The buffer must hold every
				    // declared entry, since System.arraycopy throws if it is shorter.
				    byte[] number = new byte[2];
				    System.arraycopy(data, 0, number, 0, number.length);
				    int count = ByteUtil.bytesToShort(number, 0);
				    MyLog.write("appdebug", "proxy_register_api_res count=" + count);
				    if(count > 0){
				    	int index = 2;
				    	for(int i=0; i<count; i++){
					    	byte[] head = new byte[1]; 
							System.arraycopy(data, index, head, 0, 1);
							index = index + 1;
							byte[] length = new byte[2]; 
							System.arraycopy(data, index, length, 0, 2);
							int valuelength = ByteUtil.bytesToShort(length, 0);
							index = index + 2;
							byte[] value = new byte[valuelength];
							System.arraycopy(data, index, value, 0, value.length);
							index = index + valuelength;
							Log.i("appdebug", "seq[0]=" + head[0]);
							// index has already moved past the value, so an unknown tag is skipped
							// without breaking the walk. String values are decoded with the
							// platform default charset and trimmed. Tag 1 is only logged.
							switch(head[0]){
								case 2:
									sessionId = new String(value).trim();
									Log.i("appdebug", "sessionId=" + sessionId);
									break;
								case 1:
									int result = ByteUtil.bytesToInt(value, 0);
									MyLog.write("register_api_res", "result=" + result);
									break;
								case 3:
									registerUrl = new String(value).trim();
									Log.i("appdebug", "registerUrl=" + registerUrl);
									break;
								case 4:
									smsVarifyUrl = new String(value).trim();
									Log.i("appdebug", "smsVarifyUrl=" + smsVarifyUrl);
									break;
								case 5:
									emailVarifyUrl = new String(value).trim();
									Log.i("appdebug", "emailVarifyUrl=" + emailVarifyUrl);
									break;
								case 6:
									phone_email_auth_url = new String(value).trim();
									Log.i("appdebug", "accountNameVarifyUrl=" + accountNameVarifyUrl);
									break;
								case 7:
									accountNameVarifyUrl = new String(value).trim();
									Log.i("appdebug", "phone_email_auth_url=" + phone_email_auth_url);
									break;
								default:
									break;
							}
				    	}
				    }
				} else if(msg.what == 2){
					// arg1 is the account-check result. A result of 1 only hides the account
					// error; the progress dialog is left up because on the submit path a result of
					// 1 goes on to the register request, and that request's message 7 dismisses
					// the dialog.
					isAccountExits = false;
					if(msg.arg1 == 1){
						if(tv_error_info1 != null){
							tv_error_info1.setVisibility(View.GONE);
						}
					} else {
						try {
							if(progressDialog != null && progressDialog.isShowing()){
								progressDialog.dismiss();
							}
						} catch (Exception e) {
						}
						// 12001 marks the account as taken and shows it in the message. 12004
						// resends the native request, so a new reply replaces sessionId and the
						// URLs. Other values, such as 3 from a failed HTTPS check, only dismiss
						// the dialog.
						if(msg.arg1 == 12001){
							isAccountExits = true;
							if(tv_error_info1 != null){
								tv_error_info1.setText(getString(R.string.RegisterActivity_str39)+" "+ et_account.getText().toString() 
										+" "+getString(R.string.RegisterActivity_str18));
								tv_error_info1.setVisibility(View.VISIBLE);
							}
						} else if(msg.arg1 == 12004) {
							try {
								byte[] data = new byte[2 + 1 + 2 + 4];

								byte type[] = ByteUtil.shortToByte((short) 1);
								byte flag[] = new byte[1];
								flag[0] = 1;
								byte length[] = ByteUtil.shortToByte((short) 4);
								byte value[] = ByteUtil.int2byte(9);

								System.arraycopy(type, 0, data, 0, type.length);
								System.arraycopy(flag, 0, data, 2, flag.length);
								System.arraycopy(length, 0, data, 3, length.length);
								System.arraycopy(value, 0, data, 5, value.length);
							    JniConfig.jniUtil.proxy_register_api_req((short) data.length, data);
								
							} catch (Exception e) {
							}
						}
					}
				} else if(msg.what == 7){
					try {
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
					} catch (Exception e) {
					}
					// arg1 1 is success; every other value, including -1 from a failed request,
					// goes to the else branch. The dialog is built on Constants.mContext, which
					// onResume sets to this activity. It cannot be cancelled, so the user must
					// pick sign-in or cancel.
					if(msg.arg1 == 1){
						tv_error_info1.setVisibility(View.GONE);
						MyMessageDialog.Builder AlertDialog = new MyMessageDialog.Builder(Constants.mContext);
						AlertDialog
							.setCommentStr(et_name.getText()
									.toString().trim()
									+ getString(R.string.RegisterActivity_str36));
						AlertDialog.setTitle(R.string.RegisterActivity_str34);
						AlertDialog.setPositiveButton(R.string.signin,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// The loading dialog is shown on LoginActivity's static
										// field before message 15 is posted with the saved account
										// and pwd; if LoginActivity.handler is null, the dialog
										// stays up and nothing is posted.
										LoginActivity.myProgress = new LoadingDialog(
												Constants.mContext,
												R.layout.view_tips_loading2);
										LoginActivity.myProgress
												.setCancelable(true);
										LoginActivity.myProgress
												.setCanceledOnTouchOutside(true);
										LoginActivity.myProgress.show();
										if (LoginActivity.handler != null) {
											Message msg = new Message();
											msg.getData().putString("account", account);
											msg.getData().putString("pwd", pwd);
											msg.what = 15;
											LoginActivity.handler
													.sendMessage(msg);
										}
									}
								});
						AlertDialog.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Cancel closes the register screen without signing in.
										finish();
									}
								});
						MyMessageDialog dlg = AlertDialog.create();
						dlg.setCancelable(false);
						dlg.show();
					}else{
						try {
							// After a failed registration the native request is sent again, so the
							// next submit uses a new session id and new URLs from the reply.
							byte[] datatxt = new byte[2 + 1 + 2 + 4];

							byte type[] = ByteUtil.shortToByte((short) 1);
							byte flag[] = new byte[1];
							flag[0] = 1;
							byte length[] = ByteUtil.shortToByte((short) 4);
							byte value[] = ByteUtil.int2byte(9);

							System.arraycopy(type, 0, datatxt, 0, type.length);
							System.arraycopy(flag, 0, datatxt, 2, flag.length);
							System.arraycopy(length, 0, datatxt, 3, length.length);
							System.arraycopy(value, 0, datatxt, 5, value.length);
						    JniConfig.jniUtil.proxy_register_api_req((short) datatxt.length, datatxt);

						} catch (Exception e) {
						}
						MyMessageDialog.Builder AlertDialog = new MyMessageDialog.Builder(Constants.mContext);
						AlertDialog.setCommentStr(R.string.RegisterActivity_str37);
						AlertDialog.setNegtiveInVisiable(true);
						AlertDialog.setTitle(R.string.dialog_title);
						AlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}});
						MyMessageDialog dlg = AlertDialog.create();
						dlg.show();
					}
				}	else if(msg.what == 8){
					// Message 8 closes the screen.
					finish();
				}
				super.handleMessage(msg);
			}
		};
	}




	/**
	 * matches() needs the whole string to fit "\w+", which by default in Java means ASCII letters,
	 * digits and underscore only. So "ab_1" passes, while "a-b" and the empty string fail.
	 */
	public boolean checkAccountiisMatch(String account) {

		String verifyRegex = "\\w+";
		Pattern verifyPatterm = Pattern.compile(verifyRegex);
		return verifyPatterm.matcher(account).matches();
	}
	
	
	/**
	 * find() returns true as soon as any single character falls in the U+4E00 to U+9FA5 range of
	 * CJK unified ideographs, wherever it sits in the string.
	 */
	public static boolean isContainChinese(String str) {

		  Pattern p = Pattern.compile("[\u4e00-\u9fa5]");

		  Matcher m = p.matcher(str);

		  if (m.find()) {

		   return true;

		  }

		  return false;

		 }

	/**
	 * Check if the account name exists
	 */

	public void checkAccountIsExits() {
		// Posts {session_id, account} to accountNameVarifyUrl. A URL starting with "https:" in any
		// case selects initPostHttps, and anything else selects initPostHttp. A finished request
		// posts message 2 with the server result; on the HTTPS path, a failed request posts arg1
		// 3. It runs when the account field loses focus after passing the local checks.
		final RegisterReq registerReq = new RegisterReq();
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("session_id", "" + sessionId);
			jobject.put("account", "" + et_account.getText().toString());
		} catch (Exception e) {
		}
		String dataString = jobject.toString();
		Log.i("appdebug", "dataString=" + dataString);
		byte[] data = dataString.getBytes();
		
		if(accountNameVarifyUrl.trim().toLowerCase().startsWith("https:")){
			registerReq.initPostHttps(accountNameVarifyUrl, data, new RegisterReq.ReqListener() {
				
				@Override
				public void onLoadFinish(int result) {
					Log.i("appdebug", "onLoadFinish result=" + result);
					if(handler != null){
						Message msg = new Message();
						msg.arg1 = result;
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
				
				@Override
				public void onLoadFail() {
					Log.i("appdebug", "onLoadFail");
					if(handler != null){
						Message msg = new Message();
						msg.arg1 = 3;
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			});
		} else {
			registerReq.initPostHttp(accountNameVarifyUrl, data, new RegisterReq.ReqListener() {
				
				@Override
				public void onLoadFinish(int result) {
					Log.i("appdebug", "onLoadFinish result=" + result);
					if(handler != null){
						Message msg = new Message();
						msg.arg1 = result;
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
				
				@Override
				public void onLoadFail() {
					Log.i("appdebug", "onLoadFail");
				}
			});
		}
	}


	/**
	 * Posts the prepared registration body to registerUrl and reports through message 7: arg1 is
	 * the server result when the request finishes and -1 when it fails. The scheme of the URL
	 * chooses between HTTPS and HTTP as in the account check.
	 */
	public void RegisterAccountReq(final RegisterReq registerReq,byte[] data) {
		if(registerUrl.trim().toLowerCase().startsWith("https:")){
			registerReq.initPostHttps(registerUrl, data, new RegisterReq.ReqListener() {
				
				@Override
				public void onLoadFinish(int result) {
					Log.i("appdebug", "onLoadFinish result=" + result);
					if(handler != null){
						Message msg = new Message();
						msg.arg1 = result;
						msg.what = 7;
						handler.sendMessage(msg);
					}
				}
				
				@Override
				public void onLoadFail() {
					Log.i("appdebug", "onLoadFail");
					if(handler != null){
						Message msg = new Message();
						msg.arg1 = -1;
						msg.what = 7;
						handler.sendMessage(msg);
					}
				}
			});
		} else {
			registerReq.initPostHttp(registerUrl, data, new RegisterReq.ReqListener() {
				
				@Override
				public void onLoadFinish(int result) {
					Log.i("appdebug", "onLoadFinish result=" + result);
					if(handler != null){
						Message msg = new Message();
						msg.arg1 = result;
						msg.what = 7;
						handler.sendMessage(msg);
					}
				}
				
				@Override
				public void onLoadFail() {
					Log.i("appdebug", "onLoadFail");
					if(handler != null){
						Message msg = new Message();
						msg.arg1 = -1;
						msg.what = 7;
						handler.sendMessage(msg);
					}
				}
			});
		}
	}
	
	/**
	 * Two-step submit: checks the account with a separate RegisterReq, then calls
	 * RegisterAccountReq with the caller's request object and body only when the check returns 1.
	 * Any other result goes to message 2, which dismisses the dialog and shows 12001 as taken. A
	 * failed check goes to message 7 with -1, so the failure dialog appears. Each step runs only
	 * while Constants.mContext is a RegisterActivity and the handler is non-null.
	 */
	public void checkAccountIsExitsAndRegister(final RegisterReq registerReq, final byte[] data) {
		final RegisterReq registerReq1 = new RegisterReq();
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("session_id", "" + sessionId);
			jobject.put("account", "" + et_account.getText().toString());
		} catch (Exception e) {
		}
		String dataString = jobject.toString();
		Log.i("appdebug", "dataString=" + dataString);
		byte[] datacheck = dataString.getBytes();
		
		if(accountNameVarifyUrl.trim().toLowerCase().startsWith("https:")){
			registerReq1.initPostHttps(accountNameVarifyUrl, datacheck, new RegisterReq.ReqListener() {
				
				@Override
				public void onLoadFinish(int result) {
					Log.i("appdebug", "onLoadFinish result=" + result);
					if(result == 1){
						if(Constants.mContext != null
								&& Constants.mContext instanceof RegisterActivity && handler != null){
							
							RegisterAccountReq(registerReq,data);
						}
					} else {
						if(Constants.mContext != null
								&& Constants.mContext instanceof RegisterActivity && handler != null){
							Message msg = new Message();
							msg.arg1 = result;
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				}
				
				@Override
				public void onLoadFail() {
					Log.i("appdebug", "onLoadFail");
					if(Constants.mContext != null
							&& Constants.mContext instanceof RegisterActivity && handler != null){
						Message msg = new Message();
						msg.arg1 = -1;
						msg.what = 7;
						handler.sendMessage(msg);
					}
				}
			});
		} else {
			registerReq1.initPostHttp(accountNameVarifyUrl, datacheck, new RegisterReq.ReqListener() {
				
				@Override
				public void onLoadFinish(int result) {
					Log.i("appdebug", "onLoadFinish result=" + result);
					if(result == 1){
						if(Constants.mContext != null
								&& Constants.mContext instanceof RegisterActivity && handler != null){
							
							RegisterAccountReq(registerReq,data);
						}
					} else {
						if(Constants.mContext != null
								&& Constants.mContext instanceof RegisterActivity && handler != null){
							Message msg = new Message();
							msg.arg1 = result;
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				}
				
				@Override
				public void onLoadFail() {
					Log.i("appdebug", "onLoadFail");
					if(Constants.mContext != null
							&& Constants.mContext instanceof RegisterActivity && handler != null){
						Message msg = new Message();
						msg.arg1 = -1;
						msg.what = 7;
						handler.sendMessage(msg);
					}
				}
			});
		}
	}

	/**
	 * Wires the eye toggles, the clear icons, the text watchers and the focus-loss checks;
	 * onCreate calls it after initView, because it uses the views bound there.
	 */
	public void initListener() {
		
		iv_comfirm_pwd_eye.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unmasked text uses HideReturnsTransformationMethod and shows the eye_close icon;
				// masking restores the shared PasswordTransformationMethod instance and the
				// eye_open icon.
				if(isPasswordHidden2 == true){
					isPasswordHidden2    =   false; 
					iv_comfirm_pwd_eye.setImageResource(R.mipmap.eye_close);	
					et_confirm_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					isPasswordHidden2    =   true; 
					et_confirm_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					iv_comfirm_pwd_eye.setImageResource(R.mipmap.eye_open);
				}
			}
		});
		
		iv_new_pwd_eye.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isPasswordHidden1 == true){
					isPasswordHidden1    =   false; 
					iv_new_pwd_eye.setImageResource(R.mipmap.eye_close);
					et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					isPasswordHidden1    =   true;
					et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					iv_new_pwd_eye.setImageResource(R.mipmap.eye_open);
				}
			}
		});
				
		back_btn.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		
		// The clear icon is shown only while the name field has text.
		et_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(!s.toString().equals("")){
					iv_clear2.setVisibility(View.VISIBLE);
				} else {
					iv_clear2.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		iv_clear1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_account.setText("");
			}
		});

		iv_clear2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_name.setText("");
			}
		});
		
		et_account.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit clears the taken flag, so checkError validates the new text rather than
				// trusting an old 12001. Only the character rules are checked while typing; the
				// length and digits-only rules wait for focus loss.
				isAccountExits = false;
				if(!(et_account.getText().toString()).equals("")){
					tv_error_info1.setVisibility(View.GONE);
					boolean is = checkAccountiisMatch(s.toString());
					if(is==false){
						tv_error_info1.setVisibility(View.VISIBLE);
						tv_error_info1.setText(R.string.register_activity_str10);
					} else {
						boolean contain = isContainChinese(s.toString());
						if(contain==true){
						tv_error_info1.setVisibility(View.VISIBLE);
						tv_error_info1.setText(R.string.register_activity_str10);
						}
					}
				}
				if((!s.toString().equals(""))){
					iv_clear1.setVisibility(View.VISIBLE);
				} else {
					iv_clear1.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		et_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The rules run in order: empty, the \w+ pattern, CJK characters, length under 3,
				// then digits only. Each failure returns before checkAccountIsExits, so the server
				// is asked only about an account that passes them all. Example: "12345" passes the
				// pattern but is digits only, so an error shows and no request is sent.
				String account = et_account.getText().toString().trim();
				if (!hasFocus) {
					if (account.equals("")) {
						tv_error_info1.setVisibility(View.VISIBLE);
						tv_error_info1
								.setText(R.string.RegisterActivity_str13);
						return;
					} else {
						boolean check = checkAccountiisMatch(account);
						if(check==false){
							tv_error_info1.setVisibility(View.VISIBLE);
							tv_error_info1.setText(R.string.register_activity_str10);
							return;
						} else {
							boolean contain = isContainChinese(account);
							if(contain==true){
								tv_error_info1.setVisibility(View.VISIBLE);
								tv_error_info1.setText(R.string.register_activity_str10);
								return;
							}
						}
						if (account.equals("")) {
							tv_error_info1.setVisibility(View.VISIBLE);
							tv_error_info1
									.setText(R.string.RegisterActivity_str13);
							return;
						}
						if(account.length()<3){
							tv_error_info1.setVisibility(View.VISIBLE);
							tv_error_info1.setText(R.string.register_activity_str10);
							return;
						} else {
							boolean isDigit = false;
							try {
								isDigit = TextUtils.isDigitsOnly(account);
							} catch (Exception e) {
								isDigit = false;
							}
							if(isDigit){
								tv_error_info1.setVisibility(View.VISIBLE);
								tv_error_info1.setText(R.string.register_activity_str10);
								return;
							} else {
								tv_error_info1.setVisibility(View.GONE);
							}
						}
					}
				}
				// Reached with hasFocus false only when every local check passed, because each
				// failure above returned early.
				if((!hasFocus)){	
					checkAccountIsExits();
				}
			}
		});

		et_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String password = et_password.getText().toString().trim();
				String c_password = et_confirm_password.getText().toString()
						.trim();
				// Length is measured after trimming, so "  abc  " counts as 3 and fails the
				// 6-character minimum. The mismatch message goes to tv_error_info4 and appears
				// only when both fields are non-empty.
				if (!hasFocus) {
					if(password == null||password.equals("")){
						tv_error_info3.setVisibility(View.VISIBLE);
						tv_error_info3.setText(R.string.RegisterActivity_str13);
					} else {
						if(password.length() < 6){
							tv_error_info3.setVisibility(View.VISIBLE);
							tv_error_info3.setText(R.string.register_activity_str12);
						} else {
							if ((!password.equals(""))
									&& (!c_password.equals(""))) {
								if (c_password.equals(password)) {
									tv_error_info3.setVisibility(View.GONE);
									tv_error_info3.setText("");
								} else {
									tv_error_info3.setVisibility(View.GONE);
									tv_error_info4.setVisibility(View.VISIBLE);
									tv_error_info4.setText(R.string.RegisterActivity_str14);
								}
							} else {
								tv_error_info3.setVisibility(View.GONE);
							}
						}
					}
					
				}
			}
		});

		et_confirm_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String password = et_password.getText().toString().trim();
				String c_password = et_confirm_password.getText().toString()
						.trim();
				if (!hasFocus) {
					// tv_error_info4 is cleared first and then set again only by the branches
					// below, so an old mismatch message disappears once the fields agree.
					tv_error_info4.setVisibility(View.GONE);
					if(password == null||password.equals("")){
						tv_error_info3.setVisibility(View.VISIBLE);
						tv_error_info3.setText(R.string.RegisterActivity_str13);
					} else {
						if(password.length() < 6){
							tv_error_info3.setVisibility(View.VISIBLE);
							tv_error_info3.setText(R.string.register_activity_str12);
						} else {
							if ((!password.equals(""))
									&& (!c_password.equals(""))) {
								if (c_password.equals(password)) {
									tv_error_info3.setVisibility(View.GONE);
									tv_error_info3.setText("");
								} else {
									if (c_password == null
											|| c_password.equals("")) {
										tv_error_info4.setVisibility(View.VISIBLE);
										tv_error_info4
												.setText(R.string.RegisterActivity_str13);
									} else {
										if (!password.equals("")
												&& !c_password.equals("")
												&& !c_password.equals(password)) {
											tv_error_info4
													.setVisibility(View.VISIBLE);
											tv_error_info4
													.setText(R.string.RegisterActivity_str14);
										}
									}
								}
							} else {
								if (c_password == null
										|| c_password.equals("")) {
									tv_error_info4.setVisibility(View.VISIBLE);
									tv_error_info4
											.setText(R.string.RegisterActivity_str13);
								} else if (password.equals("")
										&& !c_password.equals("")) {
									tv_error_info4.setVisibility(View.VISIBLE);
									tv_error_info4
											.setText(R.string.RegisterActivity_str14);
								} else {
									if (!password.equals("")
											&& c_password.equals("")
											&& !c_password.equals(password)) {
										tv_error_info4.setVisibility(View.VISIBLE);
										tv_error_info4
												.setText(R.string.RegisterActivity_str14);
									}
								}
							}
						}
					}
					
				}
			}
		});

		et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The name must be non-empty and at least 3 characters after trimming; otherwise
				// tv_error_info2 shows a message.
				String name = et_name.getText().toString().trim();
				if (!hasFocus) {
					if (name.equals("")) {
						tv_error_info2.setVisibility(View.VISIBLE);
						tv_error_info2.setText(R.string.RegisterActivity_str13);
					} else {
						if(name.length() < 3){
							tv_error_info2.setVisibility(View.VISIBLE);
							tv_error_info2.setText(R.string.register_activity_str11);
						} else {
							tv_error_info2.setVisibility(View.GONE);
						}
					}
				}
			}
		});
	}

	/**
	 * Returns true if any field fails and sets every error view in one pass, with no early return,
	 * so the user sees all problems at once. The account rules match the focus handler's rules,
	 * though in a different order, and are skipped when the account is already known to be taken.
	 */
	public boolean checkError() {
		String name = et_name.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		String c_password = et_confirm_password.getText().toString().trim();
		String account = et_account.getText().toString().trim();
		boolean error = false;
		if(!isAccountExits){
			if (account.equals("")) {
				tv_error_info1.setVisibility(View.VISIBLE);
				tv_error_info1.setText(R.string.RegisterActivity_str13);
				error = true;
			} else {
				if (account.length() < 3) {
					tv_error_info1.setVisibility(View.VISIBLE);
					tv_error_info1.setText(R.string.register_activity_str10);
					error = true;
				} else {
					boolean isDigit = false;
					try {
						isDigit = TextUtils.isDigitsOnly(account);
					} catch (Exception e) {
						isDigit = false;
					}
					if (isDigit) {
						tv_error_info1.setVisibility(View.VISIBLE);
						tv_error_info1
								.setText(R.string.register_activity_str10);
						error = true;
					} else {
						boolean is = checkAccountiisMatch(account);
						if (is == false) {
							tv_error_info1.setVisibility(View.VISIBLE);
							tv_error_info1
									.setText(R.string.register_activity_str10);
							error = true;
						} else {
							boolean contain = isContainChinese(account);
							if (contain == false) {
								tv_error_info1.setVisibility(View.GONE);
							} else {
								tv_error_info1.setVisibility(View.VISIBLE);
								tv_error_info1
										.setText(R.string.register_activity_str10);
								error = true;
							}
						}
					}
				}
			}
		} else {

			error = true;
		}
		// tv_error_info4 is hidden before the password checks so that only this pass decides what
		// it shows.
		tv_error_info4.setVisibility(View.GONE);
		if(password.equals("")){
			tv_error_info3.setVisibility(View.VISIBLE);
			tv_error_info3.setText(R.string.RegisterActivity_str13);
			error = true;
		} else {
			if(password.length() < 6){
				tv_error_info3.setVisibility(View.VISIBLE);
				tv_error_info3.setText(R.string.register_activity_str12);
				error = true;
			} else {
				// A mismatch is reported only for a non-empty confirmation. An empty one is caught
				// separately below. Example: password "abcdef" with an empty confirmation hides
				// tv_error_info3, then the next check shows the required message in tv_error_info4
				// and returns true.
				if(!(c_password.equals(password))&&!(c_password.equals(""))){
					
					tv_error_info3.setVisibility(View.GONE);
					tv_error_info4.setVisibility(View.VISIBLE);
					tv_error_info4.setText(R.string.RegisterActivity_str14);
					error = true;
				}  else {
					tv_error_info3.setVisibility(View.GONE);
				}
			}// end if 2
		}//end if 1
		if (c_password == null||c_password.equals("")) {
			tv_error_info4.setVisibility(View.VISIBLE);
			tv_error_info4.setText(R.string.RegisterActivity_str13);
			error = true;
		}
		if (name.equals("")) {
			tv_error_info2.setVisibility(View.VISIBLE);
			tv_error_info2.setText(R.string.RegisterActivity_str13);
			error = true;
		} else {
			if(name.length() < 3){
				tv_error_info2.setVisibility(View.VISIBLE);
				tv_error_info2.setText(R.string.register_activity_str11);
				error = true;
			} else {
				tv_error_info2.setVisibility(View.GONE);
			}
		}
		return error;
	}
	
	/**
	 * Set by the layout listener; submit reads it to decide whether to hide the keyboard.
	 */
	boolean isHidden = true;
	/**
	 * Keeps the layout listener to a single registration, even though onResume runs every time the
	 * screen returns.
	 */
	boolean isLayoutListenerAdded = false;
	@Override
	protected void onResume() {
		MyLog.write("appdebug", "Chatactivity onResume");
		final View decorView = getWindow().getDecorView();
		if (!isLayoutListenerAdded) {
		isLayoutListenerAdded = true;
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
 
				decorView.getWindowVisibleDisplayFrame(r);
 
				// Example: a decor height of 2000 px with a visible frame of 1200 px gives 0.6, so
				// the keyboard counts as shown and the bottom bar is hidden.
				int visibleHeight = r.bottom - r.top;
				int screenHeight = decorView.getHeight();
 
				// the soft keyboard is considered hidden while the visible area exceeds 80% of the window
				double ratio = (double) visibleHeight / screenHeight;
				if (ratio > 0.8) {
					isHidden = true;
					lay_bottom.setVisibility(View.VISIBLE);
				} else {
					isHidden = false;
					lay_bottom.setVisibility(View.GONE);
				}
				Log.i("appdebug", "isHidden=" + isHidden);
 
			}
		});
		}
		// Other code builds dialogs on Constants.mContext, and the instanceof checks in
		// checkAccountIsExitsAndRegister pass only while this activity is the one stored here.
		Constants.mContext = RegisterActivity.this;
		if(MsgHandler.mainHandler != null){
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
		super.onResume();
		// Runs after super.onResume and closes this screen whenever Constants.isActive is false.
		if(!Constants.isActive){
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Drops pending messages and clears the static field, so a request finishing after
		// destruction sees null and posts nothing.
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
			
		case R.id.tv_submit:
			// toggleSoftInput flips the keyboard's state, so it is called only when the listener
			// judged the keyboard visible; calling it while the keyboard is hidden could open it.
			if(!isHidden){
				InputMethodManager imm = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				isHidden = true;
			}
			// On any validation error, the method returns before the progress dialog or any
			// request is created.
			if(checkError()){
				return;
			}
			progressDialog = new LoadingDialog(this,R.layout.view_tips_loading2);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
	        progressDialog.show();
			final RegisterReq registerReq = new RegisterReq();
			JSONObject jobject = new JSONObject();
			// Account and password are stored untrimmed, while validation uses trimmed copies, so
			// surrounding spaces are sent to the server and later to LoginActivity.
			account = et_account.getText().toString();
			pwd = et_password.getText().toString();
			try {
				jobject.put("session_id", "" + sessionId);
				jobject.put("device", 1);
				jobject.put("account", account);
				jobject.put("password", pwd);
				jobject.put("name", et_name.getText().toString());
			} catch (Exception e) {
			}
			String dataString = jobject.toString();
			byte[] data = dataString.getBytes();
			// The progress dialog shown above stays up until message 7 arrives, or until a message
			// 2 with a result other than 1.
			checkAccountIsExitsAndRegister(registerReq,data);
			break;
		default:
			break;
		}

	}
}
