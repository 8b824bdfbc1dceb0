/*
 * Edits one field of the logged-in user's account; the field is chosen by the integer "type"
 * intent extra: name (one field, or first and last), email, phone, zip code, alias, or the plain
 * phone and email variants (types 6 and 7). Name, zip code and types 6 and 7 go through
 * accountModify to MsgHandler.ACCOUNT_MODIFY_REQ, and the alias goes through
 * MsgHandler.ACCOUNT_ALIAS_SET_REQ. Email and phone use two steps: step 1 asks the server over
 * HTTP to send a code and starts a 180-second countdown, and step 2 posts that code with the
 * account credentials to a verify URL. The session id and URLs for these requests come from the
 * getOMASInfo response, or from a binary message with what 4. Every result comes back as a message
 * on the static handler, which updates Constants.loginUser, shows errors or finishes the screen.
 * TextWatchers compare each input with its starting value to decide whether tv_submit is enabled.
 */
package com.zallania.jalsatec.activity.myaccount;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.ChooseCountryCodeActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.interfaces.HttpDataResListener;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.jalsatec.widget.MyEditText;
import com.zallania.log.MyLog;
import com.zallania.support.RegisterReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**Modify personal information
 * 
 *
 */
public class EditAccountActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Values of the "type" intent extra. The value picks the layout that initVarilad shows, the
	 * watchers that initListener installs and the request that the tv_send branch of onClick
	 * sends. Any other value, including the default 0, matches no branch and leaves only
	 * account_info_lay visible.
	 */
	private static final int TYPE_NAME = 1;
	private static final int TYPE_EMAIL = 2;
	private static final int TYPE_PHONE = 3;
	private static final int TYPE_ZIPCODE = 4;
	private static final int TYPE_AlIAS = 5;
	private static final int TYPE_SAFE2SPEAKUP_PHONE = 6;
	private static final int TYPE_SAFE2SPEAKUP_EMAIL = 7;

	/**
	 * Byte-limited inputs. initView sets the limits on the alias (64), name (32), mailbox (64) and
	 * zip code (5) fields; the first/last name fields and the type 6 and 7 fields get no limit
	 * here.
	 */
	MaxByteLengthEditText et_modify_name,et_modify_mailbox,et_alias,et_zipcode,et_firstname,et_lastname,et_email_safe2speakup,et_phone_safe2speakup;
	MyEditText et_modify_phonecode;
	LoadingDialog myProgress;
	
	LinearLayout account_info_lay,lay_parent_mailbox,lay_parent_phone,lay_safe2speakup_phone,lay_safe2speakup_email;
	TextView tv_submit,tv_title;	
	int type;
	ImageView back_btn;
	LinearLayout lay_name,lay_phone,lay_alias;
	LinearLayout lay_zipcode,lay_firstname_lastname;
	RelativeLayout lay_choose_country_code;
	TextView tv_country_name;
	TextView email_error_format;
	LinearLayout email_lay1,email_lay2;
	LinearLayout phone_lay1,phone_lay2;
	TextView tv_varify_phone,tv_varify_email;
	
	TextView tv_email_code_send_info,tv_phone_code_send_info;
	TextView tv_format_error_info;
	EditText et_phone_secury_code,et_email_secury_code;
	/**
	 * Maps a calling code to its index in the country_group array. initSpinnerList fills it, and
	 * initCountryCode uses it to find selectionPostion when only the code is known.
	 */
	Map<String, Integer> countryCodePostionMap = new HashMap<String, Integer>();
	LinearLayout verify_linearLayout;
	/**
	 * Loads the server configuration. Its listener, built in onCreate, copies the session id and
	 * request URLs into the fields below.
	 */
	HttpAPIUtils httpAPIUtils;//OMAS
	/**
	 * Session id and endpoints for code requests and verification. They start empty and are filled
	 * either by the getOMASInfo listener in onCreate or by the what 4 binary message, whichever
	 * runs last.
	 */
	String sessionId = "";
	String registerUrl = "";
	String smsVarifyUrl = "";
	String emailVarifyUrl = "";
	String accountNameVarifyUrl = "";
	String phone_email_auth_url = "";
	
	TextView tvfirstname_error_info,tvlastname_error_info;
	LinearLayout choose_country_lay;
	/**
	 * Calling code to country name, and the names in country_group order, so a countryList index
	 * is also a country_group index. Both are filled only for TYPE_PHONE.
	 */
	Map<String,String> countryMap=new HashMap<String, String>();
	LoadingDialog progressDialog;
	/**
	 * Static so that the timer thread and request callbacks can post to it. onBackPressed sets it
	 * to null before leaving, so callbacks that arrive later are dropped by their null checks.
	 */
	public static Handler handler;
	List<String> countryList=new ArrayList<String>();
	TextView tv_error_info1;
	/**
	 * The alias as last submitted. The what 3 branch reads it to update the user and to decide
	 * whether the saved alias preference must be cleared.
	 */
	private String tempAccountAlias;
	
	/**
	 * Starting values of the fields. The watchers compare against them to decide whether tv_submit
	 * is enabled; oldPhone and oldEmail are also used by types 6 and 7.
	 */
	private String oldName = "";
	private String oldEmail = "";
	private String oldPhone = "";
	private String oldZipcode = "";
	private String oldAccountAlias = "";
	private String oldFirstName = "";
	private String oldLastName = "";
	/**
	 * For email and phone, 1 means the user is entering the address or number, and 2 means they
	 * are entering the received code. tv_send and onBackPressed both branch on it.
	 */
	int step = 1;
	/**
	 * True while a countdown runs, which makes a second code request return early. Both fields are
	 * volatile because the timer thread reads them; codeTimerId grows by one per countdown, so an
	 * older timer thread sees a different id and stops.
	 */
	volatile boolean isGettingCode = false;
	volatile int codeTimerId = 0;
	/**
	 * Index of the chosen country in country_group, or -1 when none is chosen. It is sent to
	 * ChooseCountryCodeActivity and read back in onActivityResult.
	 */
	int selectionPostion = -1;
	/**
	 * Calling code as digits without "+", for example "44". An empty value means no code was
	 * recognized.
	 */
	String countryPhoneCode = "";
	String phoneNum = "";
	
	/**
	 * Only countryCodePostionMap outlives this method. Each entry is split at its first comma into
	 * a name and a code, so every entry must contain a comma or substring throws. Example: entry
	 * "X,44" at index 3 stores "44"→3. When two entries share a code, the later index replaces the
	 * earlier one.
	 */
	public void initSpinnerList(int postion){
		
		String[] countrys =this.getResources().getStringArray(R.array.country_group);
        String[] str2 = new String[countrys.length];  
        String[] str_en = new String[countrys.length];  
        for (int i = 0; i < countrys.length; i++) { 
        	String str = countrys[i];
        	String name = str.substring(0, str.indexOf(","));   
        	String id = str.substring(str.indexOf(",") + 1);   
            str2[i] = name + "(+" + id + ")";
            str_en[i] = id;  
            countryCodePostionMap.put(id , i);
        }  
	}
	
	 @Override  
	 public void onBackPressed() {  
		 // In step 2 of the email or phone flow, Back returns to step 1 and keeps the entered
		 // address or number, rather than closing the screen.
		 if(step == 2) {
			 step = 1;
			 isGettingCode = false;
			 if(type == TYPE_EMAIL) {
				 tv_submit.setText(R.string.EditAccountActivity_str42);
    			 
    			 email_lay1.setVisibility(View.VISIBLE); 
    			 email_lay2.setVisibility(View.GONE);    
    			 et_email_secury_code.clearFocus();
    			 et_modify_mailbox.clearFocus();
    			 return;
			 }else if(type == TYPE_PHONE) {
				 tv_submit.setText(R.string.EditAccountActivity_str42);
				 
    			 phone_lay1.setVisibility(View.VISIBLE); 
    			 phone_lay2.setVisibility(View.GONE); 
    			 et_modify_phonecode.clearFocus();
    			 et_phone_secury_code.clearFocus();
    			 return;
			 }
			 
		 }
		 // b becomes true when the field differs from the stored user value. A true value asks for
		 // confirmation before the edit is discarded.
		 boolean b = false;
		 if(type == TYPE_NAME) {
			if(Constants.softClientType == 1) {
				String name = Constants.loginUser.getName().trim();
				if(name.equals(et_modify_name.getText().toString().trim())) {
					b = false;
				}else {
					b = true;
				}
			}else {
				String firstName = Constants.loginUser.getFirstName().trim();
        		String lastName = Constants.loginUser.getLastName().trim();
        		String new_firstName = et_firstname.getText().toString().trim();
        		String new_lastName = et_lastname.getText().toString().trim();
				if(firstName.equals(new_firstName) && lastName.equals(new_lastName)) {
					b = false;
				}else {
					b = true;
				}
			}
			
		 }else if(type == TYPE_EMAIL) {
			String email = Constants.loginUser.getEmail();			
			String new_email = et_modify_mailbox.getText().toString().trim();
			// A blank email field counts as no change, so the screen closes without a prompt.
			if(email.equals(new_email) || new_email.equals("")) {
				b = false;
			}else {
				b = true;
			}
		 }else if(type == TYPE_PHONE) {
			// isPhoneChanged ignores spaces and plus signs; when getRealText() is empty the field
			// also counts as unchanged.
			boolean b1 = isPhoneChanged();
			String new_phonestr = et_modify_phonecode.getRealText().toString().trim();
			if(!b1 || new_phonestr.equals("")) {
				b = false;
			}else {
				b = true;
			}
		 }else if(type == TYPE_ZIPCODE) {
			String zip = Constants.loginUser.getZipCode();			
			String new_zipcode = et_zipcode.getText().toString().trim();
			if(zip.equals(new_zipcode)) {
				b = false;
			}else {
				b = true;
			}
		 }else if(type == TYPE_AlIAS){
			String alias = Constants.loginUser.getAccountAlias();		
			String new_alias = et_alias.getText().toString().trim();
			if(alias.equals(new_alias)) {
				b = false;
			}else {
				b = true;
			}
		 }
		 // Types 6 and 7 never set b, so they always leave without a prompt. On OK, handler is set
		 // to null and isGettingCode to false before finish, so a running timer and any late
		 // callbacks stop posting.
		 if(b) {
			MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(EditAccountActivity.this);
			customBuilder.setCommentStr(R.string.EditAccountActivity_str12);
			customBuilder.setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
		             dialog.dismiss();
		             handler = null;
		             isGettingCode = false;
					 EditAccountActivity.this.finish();
				}
			});
			customBuilder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			customBuilder.create().show();
		}else{
			// Same cleanup as the OK path above, done before the default back behaviour closes the
			// screen.
			isGettingCode = false;
			handler = null;
		 	super.onBackPressed(); 
		}
	}
	
	/**
	 * Strips spaces and '+' from both sides before comparing. Example: oldPhone "+1 5551234" and
	 * field text "15551234" both become "15551234", so the result is false. A null oldPhone is
	 * treated as "", and any exception gives false, which means unchanged.
	 */
	public boolean isPhoneChanged() {
		try {
			if(oldPhone == null){
				oldPhone = "";
			}
			String old_phonestr = oldPhone.replace(" ", "").replace("+", "");
			String new_phonestr = et_modify_phonecode.getText().toString().replace(" ", "").replace("+", "");
			if (old_phonestr.equals(new_phonestr)) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	} 
	
	@Override
	protected void onPause() {
		// Set here and cleared again in onResume.
		Constants.isStop = true;
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on when Constants.isChromeBook is set.
		if(Constants.isChromeBook){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_account_edit);
		// The listener runs when the server configuration arrives. The register section it fills
		// supplies the session id and URLs that the verification requests post to.
		httpAPIUtils = new HttpAPIUtils(new HttpDataResListener(){
			public void getOMASInfo_res(String result){
				Constants.isConnetInternet = true;
				try {
					try {
						// If result_code or omas_list is missing, getInt or getJSONArray throws a
						// JSONException and every assignment below, including the register URLs,
						// is skipped.
						JSONObject jsonObject1 = new JSONObject(result);
						jsonObject1.getInt("result_code");
						JSONObject jsonData = jsonObject1.getJSONObject("data");	
		    			jsonData.getJSONArray("omas_list");
		    				
		    			// url_list has its own try, so a missing entry here does not stop the
		    			// register section. All getString calls run before any assignment, so one
		    			// missing key leaves every Constants URL unchanged.
		    			try {
			    			JSONObject urlList = jsonData.getJSONObject("url_list");
			    			String faq_url = urlList.getString("faq_url");
			    			String features_url = urlList.getString("features_url");
			    			String uses_url = urlList.getString("uses_url");
			    			String feedback_url = urlList.getString("feedback_url");
			    			String terms_url= urlList.getString("terms_url");
			    			String privacy_url = urlList.getString("privacy_url");
			    			String forgot_password_url = urlList.getString("forgot_password_url");
			    			String feedback_attachment_url = urlList.getString("feedback_attachment_url");
			    			String feedback_web_url = urlList.getString("feedback_web_url");
			    			String sso_web_url = urlList.getString("sso_web_url");
			    			urlList.getString("student_forgot_password_url");
			    			Constants.URL_FAQ = faq_url;
			    			Constants.URL_USERS = uses_url;
			    			Constants.URL_FEEDBACK = feedback_url;
			    			Constants.URL_TERMS = terms_url;
			    			Constants.URL_PRIVACY = privacy_url;
			    			Constants.URL_FORGET_PWD = forgot_password_url;
			    			Constants.URL_FEEDBACK_ATTACHMENT = feedback_attachment_url;
			    			Constants.URL_FEEDBACK_WEB = feedback_web_url;
			    			Constants.URL_SSO_WEB = sso_web_url;
			    			Constants.URL_FEATURES = features_url;
		    			} catch (JSONException e) {
							e.printStackTrace();
						}
		    			// A non-numeric news_frequency throws NumberFormatException, which the
		    			// inner JSONException catch does not handle. The outer catch handles it,
		    			// and the register_api_res block is then skipped.
		    			Constants.REQ_NEWS_FREQUENCY = Integer.parseInt(jsonData.getString("news_frequency"));
						JSONObject register_api_res = jsonData.getJSONObject("register_api_res");	
						registerUrl = register_api_res.getString("register_url");
		    			sessionId = register_api_res.getString("session_id");
		    			smsVarifyUrl = register_api_res.getString("sms_verification_code_url");
		    			emailVarifyUrl = register_api_res.getString("email_verification_code_url");
		    			accountNameVarifyUrl = register_api_res.getString("account_name_check_url");
		    			phone_email_auth_url = register_api_res.getString("sms_email_verify_url");
		    				
		    			Constants.URL_REGISTER = registerUrl;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}catch (Exception e) {
				}
				super.getOMASInfo_res(result);
			  }
			});
		// Set before the views are built. The timer thread and the what 3 branch check that
		// Constants.mContext is this activity before acting.
		Constants.mContext = EditAccountActivity.this;
		MyLog.write("lujingang", "onCreate1");
		// The order matters: initVarilad needs the views from initView and sets type and handler,
		// and initListener branches on type.
		initView();
		MyLog.write("lujingang", "onCreate2");
		initVarilad();
		MyLog.write("lujingang", "onCreate3");
		initListener();
		MyLog.write("lujingang", "onCreate4");
		// When BusinessMainActivity.hasBusiness is set, the phone and email inputs are locked
		// whatever the type.
		if(BusinessMainActivity.hasBusiness){
			et_modify_phonecode.setEnabled(false);
			et_modify_mailbox.setEnabled(false);
		}
		
	}
	@Override
	protected void onResume() {
		MyLog.write("lujingang", "onResume");
		// Restores Constants.mContext after another screen has changed it, so timer ticks and
		// alias updates apply here again.
		Constants.mContext = EditAccountActivity.this;
		Constants.isStop = false;
		super.onResume();
		// If Constants.isActive is false, the screen finishes as soon as it comes to the front.
		if(Constants.isActive==false)
		{
			finish();
		}
		// Resets Constants.backgroundUnReadCount and notifies the main handler with what 5.
		if(MsgHandler.mainHandler!=null){
			Message msg=new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what=5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
	}
	
	public void initView(){
		lay_firstname_lastname = (LinearLayout) findViewById(R.id.lay_firstname_lastname);
		tvfirstname_error_info = (TextView) findViewById(R.id.tvfirstname_error_info);
		tvlastname_error_info = (TextView) findViewById(R.id.tvlastname_error_info);
		
		et_firstname = (MaxByteLengthEditText) findViewById(R.id.et_firstname);
		et_lastname = (MaxByteLengthEditText) findViewById(R.id.et_lastname);
		lay_safe2speakup_email = (LinearLayout) findViewById(R.id.lay_safe2speakup_email);
		lay_safe2speakup_phone = (LinearLayout) findViewById(R.id.lay_safe2speakup_phone);
		et_email_safe2speakup = (MaxByteLengthEditText) findViewById(R.id.et_email_safe2speakup);
		et_phone_safe2speakup = (MaxByteLengthEditText) findViewById(R.id.et_phone_safe2speakup);
		account_info_lay = (LinearLayout) findViewById(R.id.account_info_lay);
		verify_linearLayout = (LinearLayout) findViewById(R.id.verify_linearLayout);
		lay_parent_mailbox = (LinearLayout) findViewById(R.id.lay_parent_mailbox);
		lay_parent_phone = (LinearLayout) findViewById(R.id.lay_parent_phone);
		email_lay1 = (LinearLayout) findViewById(R.id.email_lay1);
		email_lay2 = (LinearLayout) findViewById(R.id.email_lay2);
		phone_lay1 = (LinearLayout) findViewById(R.id.phone_lay1);
		phone_lay2 = (LinearLayout) findViewById(R.id.phone_lay2);
		tv_email_code_send_info = (TextView) findViewById(R.id.tv_email_code_send_info);
		tv_phone_code_send_info = (TextView) findViewById(R.id.tv_phone_code_send_info);
		
		tv_error_info1 = (TextView) findViewById(R.id.tv_error_info1);
		
		lay_choose_country_code=(RelativeLayout) findViewById(R.id.lay_choose_country_code);
		tv_country_name=(TextView) findViewById(R.id.tv_country_name);
		choose_country_lay=(LinearLayout) findViewById(R.id.choose_country_lay);
		email_error_format = (TextView) findViewById(R.id.email_error_format);
		et_phone_secury_code = (EditText) findViewById(R.id.et_phone_secury_code);
		et_email_secury_code = (EditText) findViewById(R.id.et_email_secury_code);
		tv_varify_phone = (TextView) findViewById(R.id.tv_varify_phone);
		tv_varify_email = (TextView) findViewById(R.id.tv_varify_email);
		lay_alias=(LinearLayout) findViewById(R.id.lay_alias);
		et_alias=(MaxByteLengthEditText) findViewById(R.id.et_alias);
		
		// The alias row starts hidden. initVarilad shows it only for TYPE_AlIAS.
		et_alias.setMaxByteLength(64);
		lay_alias.setVisibility(View.GONE);
		tv_format_error_info=(TextView) findViewById(R.id.tv_format_error_info);
		tv_title = (TextView)findViewById(R.id.tv_common_title);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);
		tv_submit=(TextView) findViewById(R.id.tv_send);
		et_modify_name=(MaxByteLengthEditText)findViewById(R.id.et_modify_name);
		et_modify_name.setMaxByteLength(32);
		et_modify_mailbox=(MaxByteLengthEditText)findViewById(R.id.et_modify_mailbox);
		et_modify_mailbox.setMaxByteLength(64);
		et_modify_phonecode=(MyEditText)findViewById(R.id.et_modify_phonecode);
		et_zipcode = (MaxByteLengthEditText) findViewById(R.id.et_zipcode);
		et_zipcode.setMaxByteLength(5);
		lay_name = (LinearLayout) findViewById(R.id.lay_name);
		lay_phone= (LinearLayout) findViewById(R.id.lay_phone);
		lay_zipcode = (LinearLayout) findViewById(R.id.lay_zipcode);
		
		// tv_submit is made visible here; initVarilad and initListener later decide its label and
		// enabled state.
		tv_submit.setVisibility(View.VISIBLE);
	}
	/**
	 * Creates myProgress, installs the static handler, then reads type and sets up the layout,
	 * title, starting values and submit state for that type.
	 */
	public void initVarilad(){
		tv_submit.setText(R.string.Submit);
		myProgress = new LoadingDialog(EditAccountActivity.this,R.layout.view_tips_loading2);
		myProgress.setCancelable(true);
		myProgress.setCanceledOnTouchOutside(true);
		// Message codes: 1 account update result, 2 timeout, 3 alias result, 4 binary register
		// info, 5 countdown tick, 6 code request result, 7 verification result, 8 code request
		// failure. Codes 5 to 8 are posted by this class's own timer and request callbacks.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what==1){
					if(myProgress!=null&&myProgress.isShowing()){
						myProgress.dismiss();
					}
					// A result of 1 means success: account info is requested again, the matching
					// field of loginUser is updated and the screen closes.
					int result =msg.getData().getInt("result");
					if(result==1){
						if(!Constants.isOffline)
						{
							// Stops and restarts the ACCOUNT_INFO_REQ timer task, then sends one
							// request at once, so the changed value is fetched back right away.
							MsgManager.stopTimerTaskMsg(MsgUtil.ACCOUNT_INFO_REQ);
							MsgManager.startTimerTaskMsg(MsgUtil.ACCOUNT_INFO_REQ);
							MsgHandler.ACCOUNT_INFO_REQ();
						}
						if(Constants.loginUser!=null)
						{
							// With softClientType 1 the single name is saved untrimmed; otherwise
							// the first and last names are saved trimmed.
							if(type==TYPE_NAME && Constants.softClientType == 1){
								Constants.loginUser.setName(et_modify_name.getText().toString());
							}else if(type==TYPE_NAME){
								Constants.loginUser.setFirstName(et_firstname.getText().toString().trim());
								Constants.loginUser.setLastName(et_lastname.getText().toString().trim());
							}
							if(type==TYPE_EMAIL){
								Constants.loginUser.setEmail(et_modify_mailbox.getText().toString());
							}
							if(type==TYPE_PHONE){
								Constants.loginUser.setPhone(et_modify_phonecode.getText().toString());
							}
							if(type==TYPE_ZIPCODE){
								Constants.loginUser.setZipCode(et_zipcode.getText().toString());
							}
						}
						finish();
					}else{
						// The failure text depends on type. Alias and types 6 and 7 match none of
						// these checks, so their dialog shows an empty message.
						String tip = "";
						if(type==TYPE_NAME){
							tip = getString(R.string.EditAccountActivity_str1);
						}
						if(type==TYPE_EMAIL){
							tip = getString(R.string.EditAccountActivity_str2);
						}
						if(type==TYPE_PHONE){
							tip = getString(R.string.EditAccountActivity_str3);
						}
						if(type==TYPE_ZIPCODE){
							tip = getString(R.string.EditAccountActivity_str4);
						}
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EditAccountActivity.this);
						builder.setCommentStr(tip);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
					}
				}else if(msg.what==2){
					// Timeout: closes the loading dialog and shows the timeout text.
					if(myProgress!=null&&myProgress.isShowing()){
						myProgress.dismiss();
					}
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EditAccountActivity.this);
					builder.setCommentStr(R.string.timeout_info);
					builder.setTitle(R.string.dialog_title);
					builder.setNegtiveInVisiable(true);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}else if(msg.what==3){
					// Alias result. Only TYPE_AlIAS reacts to a success, and it changes loginUser
					// only while this activity is Constants.mContext.
					int result =msg.getData().getInt("result");
					if(myProgress!=null&&myProgress.isShowing()){
						myProgress.dismiss();
					}
					if(result==1){
						if(!Constants.isOffline)
						{
							MsgManager.stopTimerTaskMsg(MsgUtil.ACCOUNT_INFO_REQ);
							MsgManager.startTimerTaskMsg(MsgUtil.ACCOUNT_INFO_REQ);
							MsgHandler.ACCOUNT_INFO_REQ();
						}
						if(type==TYPE_AlIAS)
						{
							if((Constants.loginUser!=null) && (Constants.mContext instanceof EditAccountActivity) )
							{
								Constants.loginUser.setAccountAlias(tempAccountAlias);
							}
							// Clearing the alias also clears the "mysettings" preference stored
							// under the old alias as its key.
							if(tempAccountAlias.trim().equals(""))
							{
								SharedPreferences settings = getSharedPreferences("mysettings", MODE_PRIVATE );
						        SharedPreferences.Editor editor = settings.edit();
						        editor.putString(oldAccountAlias + "", "");
						        editor.commit();
							}
							finish();
						}
					}else{
						if(type==TYPE_AlIAS){
							String tip = getString(R.string.EditAccountActivity_str13);
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EditAccountActivity.this);
							builder.setCommentStr(tip);
							builder.setTitle(R.string.dialog_title);
  							builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
  							builder.setNegtiveInVisiable(true);
							builder.create().show();
						}
					}
				}else if(msg.what==4){
					// Layout: a 2-byte count, then for each item a 1-byte tag, a 2-byte length and
					// that many value bytes, all read through ByteUtil. cur_index starts at 2,
					// past the count. Example: an item with length 5 takes 1+2+5 = 8 bytes, so the
					// next item starts 8 bytes later. If data is shorter than the lengths it
					// declares, System.arraycopy throws.
					final byte[] data = msg.getData().getByteArray("data");
					int count = 0;
					byte[] countb = new byte[2];
					System.arraycopy(data, 0, countb, 0, 2);
					count = ByteUtil.bytesToShort(countb, 0);
					MyLog.write("lujingang", "register_api_res count="+count);
					if(count>0){
						int cur_index = 2;
						for(int i = 0; i < count; i++){
							byte[] seq = new byte[1];
							System.arraycopy(data, cur_index, seq, 0, 1);
							cur_index = cur_index + 1;
							
							byte[] len = new byte[2];
							System.arraycopy(data, cur_index, len, 0, 2);
							int llen = ByteUtil.bytesToShort(len, 0);
							cur_index = cur_index + 2;
							
							byte[] value = new byte[llen];
							System.arraycopy(data, cur_index, value, 0, llen);
							cur_index = cur_index + llen;
							Log.i("lujingang", "seq[0]="+seq[0]);
							// Each tag fills one session field: 2 sessionId, 3 registerUrl, 4
							// smsVarifyUrl, 5 emailVarifyUrl, 6 phone_email_auth_url, 7
							// accountNameVarifyUrl. Tag 1 is only logged, and unknown tags are
							// skipped because cur_index has already moved past their value.
							switch (seq[0]) {
							case 1:
								int result = ByteUtil.bytesToInt(value, 0);
								MyLog.write("register_api_res", "result="+result);
								break;
							case 2:
								sessionId = new String(value).trim();
								Log.i("lujingang", "sessionId="+sessionId);
								break;
							case 3:
								registerUrl = new String(value).trim();
								Log.i("lujingang", "registerUrl="+registerUrl);
								break;
							case 4:
								smsVarifyUrl = new String(value).trim();
								Log.i("lujingang", "smsVarifyUrl="+smsVarifyUrl);
								break;
							case 5:
								emailVarifyUrl = new String(value).trim();
								Log.i("lujingang", "emailVarifyUrl="+emailVarifyUrl);
								break;
							case 6:
								phone_email_auth_url = new String(value).trim();
								Log.i("lujingang", "accountNameVarifyUrl="+accountNameVarifyUrl);
								break;
							case 7:
								accountNameVarifyUrl = new String(value).trim();
								Log.i("lujingang", "phone_email_auth_url="+phone_email_auth_url);
								break;
							}
						}
					}
				}else if(msg.what == 5){
					// arg1 is the number of seconds passed. The label shows 180 - arg1 followed by
					// "S", so arg1 30 shows "150S". At 180 the label goes back to its request text
					// and isGettingCode is cleared, so a new code can be requested.
					if(type == TYPE_EMAIL) {
						if(msg.arg1 >= 180) {
							isGettingCode = false;
							if(tv_varify_email != null) {
								tv_varify_email.setText(getString(R.string.EditAccountActivity_str38));
							}
						}else {
							if(tv_varify_email != null) {
								tv_varify_email.setText((180 - msg.arg1) + "S");
							}
						}
					}else if(type == TYPE_PHONE) {
						if(msg.arg1 >= 180) {
							isGettingCode = false;
							if(tv_varify_phone != null) {
								tv_varify_phone.setText(getString(R.string.EditAccountActivity_str38));
							}
						}else {
							if(tv_varify_phone != null) {
								tv_varify_phone.setText((180 - msg.arg1) + "S");
							}
						}
					}
					
				}else if(msg.what == 6){
					// arg1 is the server result of the code request; 1 means the code was sent.
					if(msg.arg1 == 1) {
						Toast.makeText(Constants.mContext, R.string.RegisterActivity_str22, Toast.LENGTH_SHORT).show();
					}else if(msg.arg1 == 12006) {
						isGettingCode = false;
						MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(EditAccountActivity.this);
						customBuilder.setCommentStr(R.string.EditAccountActivity_str34);
						customBuilder.setTitle(R.string.dialog_title);
						customBuilder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						customBuilder.setNegtiveInVisiable(true);
						customBuilder.create().show();
						if(type == TYPE_EMAIL) {
							if(tv_varify_email != null) {
								tv_varify_email.setText(getString(R.string.EditAccountActivity_str38));
							}
						}else if(type == TYPE_PHONE) {
							if(tv_varify_phone != null) {
								tv_varify_phone.setText(getString(R.string.EditAccountActivity_str38));
							}
						}
						if(!Constants.isOffline)
						{
							try {
								String devUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
								int isSSO = Constants.isSSOLogin?1:0;
								httpAPIUtils.getOMASInfo(devUUID, 1, isSSO, Constants.devModel, Constants.opSysVer, Constants.versionCode, 9,Constants.netType);
							}catch (Exception e) {
							}
						}
					}else if(msg.arg1 == 12008) {
						isGettingCode = false;
						MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(EditAccountActivity.this);
						customBuilder.setCommentStr(R.string.EditAccountActivity_str49);
						customBuilder.setTitle(R.string.dialog_title);
						customBuilder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						customBuilder.setNegtiveInVisiable(true);
						customBuilder.create().show();
						if(type == TYPE_EMAIL) {
							if(tv_varify_email != null) {
								tv_varify_email.setText(getString(R.string.EditAccountActivity_str38));
							}
						}else if(type == TYPE_PHONE) {
							if(tv_varify_phone != null) {
								tv_varify_phone.setText(getString(R.string.EditAccountActivity_str38));
							}
						}
						if(!Constants.isOffline)
						{
							try {
								String devUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
								int isSSO = Constants.isSSOLogin?1:0;
								httpAPIUtils.getOMASInfo(devUUID, 1, isSSO, Constants.devModel, Constants.opSysVer, Constants.versionCode, 9,Constants.netType);
							}catch (Exception e) {
							}
						}
					}else {
						isGettingCode = false;
						Toast.makeText(Constants.mContext, R.string.RegisterActivity_str23, Toast.LENGTH_SHORT).show();
						if(type == TYPE_EMAIL) {
							if(tv_varify_email != null) {
								tv_varify_email.setText(getString(R.string.EditAccountActivity_str38));
							}
						}else if(type == TYPE_PHONE) {
							if(tv_varify_phone != null) {
								tv_varify_phone.setText(getString(R.string.EditAccountActivity_str38));
							}
						}
						if(!Constants.isOffline)
						{
							try {
								String devUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
								int isSSO = Constants.isSSOLogin?1:0;
								httpAPIUtils.getOMASInfo(devUUID, 1, isSSO, Constants.devModel, Constants.opSysVer, Constants.versionCode, 9,Constants.netType);
							}catch (Exception e) {
							}
						}
					}
				}else if(msg.what == 7) {
					// Verification result, from step 2 of tv_send. The loading dialog that onClick
					// created is closed, and the countdown stops whatever the result.
					try{
						if(progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}catch(Exception e) {}
					isGettingCode = false;
					if(type == TYPE_EMAIL) {
						if(tv_varify_email != null) {
							tv_varify_email.setText(getString(R.string.EditAccountActivity_str38));
						}
					}else if(type == TYPE_PHONE) {
						if(tv_varify_phone != null) {
							tv_varify_phone.setText(getString(R.string.EditAccountActivity_str38));
						}
					}
					
					// On success, the user is marked as verified for the email or phone (auth type
					// 1), the new value is saved and the screen closes.
					if(msg.arg1 == 1) {
						if(!Constants.isOffline) {
							Log.i("lujingang", "ordinary_account_info_req");
							MsgHandler.ACCOUNT_INFO_REQ();
						}
						if(type == TYPE_EMAIL){
							Constants.loginUser.setEmailAuthType(1);
							Constants.loginUser.setEmail(et_modify_mailbox.getText().toString().trim());
							Constants.loginUser.setMailbox(et_modify_mailbox.getText().toString().trim());
						}else if(type == TYPE_PHONE){
							Constants.loginUser.setPhoneAuthType(1);
							Constants.loginUser.setPhone(et_modify_phonecode.getText().toString().trim());
						}
						EditAccountActivity.this.finish();
					}else if(msg.arg1 == 12002) {
						MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(Constants.mContext);
						customBuilder.setCommentStr(R.string.RegisterActivity_str25);
						customBuilder.setNegtiveInVisiable(true);
						customBuilder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						
						customBuilder.create().show();
					}else if(msg.arg1 == 12003) {
						MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(Constants.mContext);
						customBuilder.setCommentStr(R.string.RegisterActivity_str26);
						customBuilder.setTitle(R.string.dialog_title);
						customBuilder.setNegtiveInVisiable(true);
						customBuilder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						customBuilder.create().show();
					}else {
						if(!Constants.isOffline)
						{
							try {
								String devUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
								int isSSO = Constants.isSSOLogin?1:0;
								httpAPIUtils.getOMASInfo(devUUID, 1, isSSO, Constants.devModel, Constants.opSysVer, Constants.versionCode, 9,Constants.netType);
							}catch (Exception e) {
							}
						}
						isGettingCode = false;
						if(type == TYPE_EMAIL){
							if(tv_varify_email != null) {
								tv_varify_email.setText(getString(R.string.EditAccountActivity_str38));
							}
							et_email_secury_code.setText("");
							MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(Constants.mContext);
							customBuilder.setCommentStr(R.string.EditAccountActivity_str25);
							customBuilder.setNegtiveInVisiable(true);
							customBuilder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
							
							customBuilder.create().show();
						}else if(type == TYPE_PHONE){
							if(tv_varify_phone != null) {
								tv_varify_phone.setText(getString(R.string.EditAccountActivity_str38));
							}
							et_phone_secury_code.setText("");
		    				MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(Constants.mContext);
							customBuilder.setCommentStr(R.string.EditAccountActivity_str24);
							customBuilder.setNegtiveInVisiable(true);
							customBuilder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
								}
							});
							
							customBuilder.create().show();
							
						}
						
					}
				}else if(msg.what == 8) {
					// Sent by failedGetVerificationCode when the code request itself fails. The
					// countdown stops and the label shows its request text again.
					isGettingCode = false;
					Toast.makeText(Constants.mContext, R.string.RegisterActivity_str23, Toast.LENGTH_SHORT).show();
					if(type == TYPE_EMAIL){
						if(tv_varify_email != null) {
							tv_varify_email.setText(getString(R.string.EditAccountActivity_str38));
						}
					}else if(type == TYPE_PHONE) {
						if(tv_varify_phone != null) {
							tv_varify_phone.setText(getString(R.string.EditAccountActivity_str38));
						}
					}
				}
				 
				super.handleMessage(msg);
			}
		};
		// Missing extra gives 0, which matches no branch below.
		type =getIntent().getIntExtra("type", 0);
		// Email and phone start at step 1 in the verify layout, with tv_submit labelled for
		// sending a code. Every other type uses account_info_lay.
		if(type == TYPE_EMAIL) {
			step = 1;
			verify_linearLayout.setVisibility(View.VISIBLE);
			lay_parent_mailbox.setVisibility(View.VISIBLE);
			email_lay1.setVisibility(View.VISIBLE); 
			account_info_lay.setVisibility(View.GONE);
			tv_submit.setText(R.string.EditAccountActivity_str42);
			
		}else if(type == TYPE_PHONE) {
			step = 1;
			verify_linearLayout.setVisibility(View.VISIBLE);
			lay_parent_phone.setVisibility(View.VISIBLE);
			phone_lay1.setVisibility(View.VISIBLE); 
			account_info_lay.setVisibility(View.GONE); 
			tv_submit.setText(R.string.EditAccountActivity_str42);
		}else{ 
			account_info_lay.setVisibility(View.VISIBLE);
			verify_linearLayout.setVisibility(View.GONE);
		}
		
		if(type==TYPE_NAME){
			// With softClientType 1 the name is one field; otherwise first and last names are
			// edited separately.
			if(Constants.softClientType == 1) {
				oldName = getIntent().getStringExtra("name");
				et_modify_name.setText(oldName);
				if(et_modify_name.getText().length() > 0) {
					Editable etText = et_modify_name.getText(); 
					et_modify_name.setSelection(etText.length());
				}
				tv_title.setText(getString(R.string.EditAccountActivity_str11)+" " + getString(R.string.main_str25));
				lay_name.setVisibility(View.VISIBLE);
				lay_phone.setVisibility(View.GONE);
				lay_zipcode.setVisibility(View.GONE);
				// The submit state set in this method is overwritten when initListener runs next,
				// which first disables tv_submit.
				if(et_modify_name.getText().toString().equals("")){
					tv_submit.setEnabled(false);
					tv_submit.setTextColor(getResources().getColor(R.color.gray));
				}else{
					tv_submit.setEnabled(true);
					tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
				}
			}else {
				String firstName = getIntent().getStringExtra("firstName");
				String lastName = getIntent().getStringExtra("lastName");
				oldFirstName = firstName;
				oldLastName = lastName;
				et_firstname.setText(oldFirstName);
				et_lastname.setText(oldLastName);
				if(et_firstname.getText().length() > 0) {
					Editable etText = et_firstname.getText(); 
					et_firstname.setSelection(etText.length());
				}
				if(et_lastname.getText().length() > 0) {
					Editable etText = et_lastname.getText(); 
					et_lastname.setSelection(etText.length());
				}
				tv_title.setText(getString(R.string.EditAccountActivity_str11)+" " + getString(R.string.main_str25));
				lay_firstname_lastname.setVisibility(View.VISIBLE);
				lay_phone.setVisibility(View.GONE);
				lay_zipcode.setVisibility(View.GONE);
				lay_name.setVisibility(View.GONE);
				if((et_firstname.getText().toString().equals("")) && (et_lastname.getText().toString().equals(""))){
					tv_submit.setEnabled(false);
					tv_submit.setTextColor(getResources().getColor(R.color.gray));
				}else{
					tv_submit.setEnabled(true);
					tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
				}
			}
			
		}else if(type == TYPE_EMAIL){
			// The title depends on whether the email is already verified (auth type not 0).
			if(Constants.loginUser.getEmailAuthType() != 0) {
				tv_title.setText(getString(R.string.EditAccountActivity_str11) + " " + getString(R.string.main_str26));
			}else {
				tv_title.setText(getString(R.string.MyVerifyInfoActivity_str9));
			}
			MyLog.write("lujingang", "proxy_register_api_req1");
			// Fetches the configuration so that emailVarifyUrl and sessionId are set before the
			// user asks for a code.
			if(!Constants.isOffline)
			{
				try {
					String devUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
					int isSSO = Constants.isSSOLogin?1:0;
					httpAPIUtils.getOMASInfo(devUUID, 1, isSSO, Constants.devModel, Constants.opSysVer, Constants.versionCode, 9,Constants.netType);
				}catch (Exception e) {
				}
			}
			MyLog.write("lujingang", "proxy_register_api_req2");
			
			oldEmail = Constants.loginUser.getEmail();
			et_modify_mailbox.setText(Constants.loginUser.getEmail());
			if(et_modify_mailbox.getText().length() > 0) {
				Editable etText = et_modify_mailbox.getText(); 
				et_modify_mailbox.setSelection(etText.length());
			}
			// An already verified email locks the request button and code field until the watcher
			// sees a different address.
			if(Constants.loginUser.getEmailAuthType() != 0) {
				tv_varify_email.setEnabled(false);
				et_email_secury_code.setEnabled(false);
				tv_varify_email.setTextColor(getResources().getColor(R.color.gray));
			}
			
			lay_name.setVisibility(View.GONE);
			lay_phone.setVisibility(View.GONE);
			lay_zipcode.setVisibility(View.GONE);
			if(et_modify_mailbox.getText().toString().trim().equals("")){
				tv_submit.setEnabled(false);
				tv_submit.setTextColor(getResources().getColor(R.color.gray));
			}else{
				tv_submit.setEnabled(true);
				tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));			
			}
		}else if(type == TYPE_PHONE){
			// Builds countryMap and countryList from country_group. initCountryCode needs them, so
			// they must be filled first.
			String[] countrys =this.getResources().getStringArray(R.array.country_group);
			for (int i = 0; i < countrys.length; i++) {  
				String str = countrys[i];
				String name = str.substring(0, str.indexOf(","));   
				String id = str.substring(str.indexOf(",") + 1); 
				countryMap.put(""+id, ""+name);
				countryList.add(name);
			}
			MyLog.write("lujingang", "proxy_register_api_req1");
			if(Constants.loginUser.getPhoneAuthType() != 0) {
				tv_title.setText(getString(R.string.MyVerifyInfoActivity_str1));
			}else {
				tv_title.setText(getString(R.string.MyVerifyInfoActivity_str10));
			}
			lay_choose_country_code.setVisibility(View.VISIBLE);
			// Fills countryCodePostionMap; the argument has no effect.
			initSpinnerList(0);
			
			if(!Constants.isOffline)
			{
				try {
					String devUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
					int isSSO = Constants.isSSOLogin?1:0;
					httpAPIUtils.getOMASInfo(devUUID, 1, isSSO, Constants.devModel, Constants.opSysVer, Constants.versionCode, 9,Constants.netType);
				}catch (Exception e) {
				}
			}
			MyLog.write("lujingang", "proxy_register_api_req2");
			
			String phone = getIntent().getStringExtra("phone");
			initCountryCode(phone);//判断有没国家区号
			// Set after initCountryCode has rewritten the field. Comparisons ignore spaces and
			// '+', so the raw extra still matches the rewritten text.
			oldPhone = phone;
			
			if(et_modify_phonecode.getText().length() > 0) {
				Editable etText = et_modify_phonecode.getText(); 
				et_modify_phonecode.setSelection(etText.length());
			}
			
			lay_name.setVisibility(View.GONE);
			lay_phone.setVisibility(View.VISIBLE);
			lay_zipcode.setVisibility(View.GONE);
			if(et_modify_phonecode.getRealText().trim().equals("")){
				tv_submit.setEnabled(false);
				tv_submit.setTextColor(getResources().getColor(R.color.gray));
			}else{
				tv_submit.setEnabled(true);
				tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));			
			}
			// An already verified phone locks the request button and code field until the number
			// changes.
			if(Constants.loginUser.getPhoneAuthType() != 0) {
				tv_varify_phone.setEnabled(false);
				et_phone_secury_code.setEnabled(false);
				tv_varify_phone.setTextColor(getResources().getColor(R.color.gray));
			}
		}
		else if(type==TYPE_ZIPCODE){
			oldZipcode = getIntent().getStringExtra("zipcode");
			et_zipcode.setText(oldZipcode);
			tv_title.setText(getString(R.string.EditAccountActivity_str11)+" " + getString(R.string.main_str28));
			if(et_zipcode.getText().length() > 0) {
				Editable etText = et_zipcode.getText(); 
				et_zipcode.setSelection(etText.length());
			}
			
			lay_name.setVisibility(View.GONE);
			lay_phone.setVisibility(View.GONE);
			lay_zipcode.setVisibility(View.VISIBLE);
			// Types from here on start enabled in this method, but initListener then disables
			// tv_submit until their watcher sees an edit.
			tv_submit.setEnabled(true);
			tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
		}else if(type==TYPE_AlIAS)
		{
			// Alias is edited in the alias row. The starting value comes from the "accountalias"
			// extra.
			oldAccountAlias = getIntent().getStringExtra("accountalias");
			lay_name.setVisibility(View.GONE);
			lay_phone.setVisibility(View.GONE);
			lay_zipcode.setVisibility(View.GONE);
			lay_alias.setVisibility(View.VISIBLE);
			tv_title.setText(getString(R.string.EditAccountActivity_str11) + " " + getString(R.string.MyAccountActivity_str1));
			et_alias.setText(oldAccountAlias);
			if(et_alias.getText().length() > 0) {
				Editable etText = et_alias.getText(); 
				et_alias.setSelection(etText.length());
			}
			tv_submit.setEnabled(true);
			tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
		}else if(type == TYPE_SAFE2SPEAKUP_PHONE) {
			lay_name.setVisibility(View.GONE);
			lay_phone.setVisibility(View.GONE);
			lay_zipcode.setVisibility(View.GONE);
			lay_alias.setVisibility(View.GONE);
			lay_safe2speakup_phone.setVisibility(View.VISIBLE);
			// Types 6 and 7 take their starting value from loginUser instead of the intent, and
			// have no verification step.
			oldPhone = Constants.loginUser.getPhone();
			et_phone_safe2speakup.setText(Constants.loginUser.getPhone()+"");
			
			tv_submit.setEnabled(true);
			tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
		}else if(type == TYPE_SAFE2SPEAKUP_EMAIL) {
			lay_name.setVisibility(View.GONE);
			lay_phone.setVisibility(View.GONE);
			lay_zipcode.setVisibility(View.GONE);
			lay_alias.setVisibility(View.GONE);
			lay_safe2speakup_email.setVisibility(View.VISIBLE);
			oldEmail = Constants.loginUser.getEmail();
			et_email_safe2speakup.setText(Constants.loginUser.getEmail()+"");
			
			tv_submit.setEnabled(true);
			tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
		}
		
		
	}
	
	/**
	 * Splits the country calling code off the given phone number, fills the phone field
	 * and selects the matching country entry.
	 */
	public void initCountryCode(String phoneNum) {
		// special_country_codes holds country names used to choose between countries that share
		// one calling code. They are matched by name against countryList, and indexes 0 to 9 are
		// used below.
		String[] countryCode1=getResources().getStringArray(R.array.special_country_codes);
		// With no number, the code defaults to "1" and is shown as a "+1 " prefix.
		if(phoneNum == null || phoneNum.equals("")) {
			countryPhoneCode = "1";
			
			et_modify_phonecode.setPreString("+" + countryPhoneCode + " ");
			et_modify_phonecode.showPreviewText();
			
			String key = countryPhoneCode;
			String temCountryName = countryMap.get(key);
			if(temCountryName != null){
				try {
					if(countryPhoneCode.equals("1")){
						String country = countryCode1[2];
						for(int i = 0;i < countryList.size(); i++) {
							String name = countryList.get(i);
							if(name.equals(country)) {
								selectionPostion = i;
							}
						}
					}
				}catch(Exception e) {}
				// When countryCodePostionMap holds the key, its index replaces the name-based
				// choice above.
				if(countryCodePostionMap.get(key) != null) {
					selectionPostion = countryCodePostionMap.get(key);
				}
				tv_country_name.setText(countryMap.get(key) + "(+" + key + ")");
			}else{
				tv_country_name.setText(R.string.EditAccountActivity_str31);
			}
		}else {
			// Tries the first 1, 2, 3 and then 4 digits as keys in countryMap and uses the first
			// that matches, so a shorter code wins over a longer one that starts with it. The
			// matched digits are removed and the rest is trimmed.
			try {		
				String phoneNum1=phoneNum.replace("+", "");
				String phoneCountryCode = phoneNum1.substring(0,1);
				
				if(countryMap.get(phoneCountryCode) != null) {
					countryPhoneCode = phoneCountryCode;
					et_modify_phonecode.setPreString("+" + countryPhoneCode);
					phoneNum1 = phoneNum1.substring(1);
					phoneNum1 = phoneNum1.trim();
					
					if(countryPhoneCode.equals("1")){
						if(phoneNum1.length() > 3) {
							String prefixPhone =phoneNum1.substring(0, 3);
							// The first three digits after the code are tested with
							// String.contains against this pipe-separated list, which picks
							// countryCode1[0]. The second list picks [1], and anything else picks
							// [2].
							if("780|403|250|604|807|519|204|506|709|867|902|519|705|613|807|416|905|514|450|418|819|306|867|204|226|289|306|403|416|418|450|506|514|519|604|613|647|705|709|778|780|819|867|902".contains(prefixPhone)){
								String country = countryCode1[0];
								for(int i = 0;i < countryList.size(); i++) {
									String name = countryList.get(i);
									if(name.equals(country)) {
										selectionPostion = i;
									}
								}
							}else if("787|939".contains(prefixPhone)){
								String country = countryCode1[1];
								for(int i = 0;i < countryList.size(); i++) {
									String name = countryList.get(i);
									if(name.equals(country)) {
										selectionPostion = i;
									}
								}
							}else{
								String country = countryCode1[2];
								for(int i = 0;i < countryList.size(); i++) {
									String name = countryList.get(i);
									if(name.equals(country)) {
										selectionPostion = i;
									}
								}
							}
						}
					}else if(countryPhoneCode.equals("7")) {
						// For code "7" the first digit after the code picks between
						// countryCode1[3] and [4].
						if(phoneNum1.length() > 1) {
							String prefixPhone =phoneNum1.substring(0, 1);
							if("6|7".contains(prefixPhone)){
								String country = countryCode1[3];
								for(int i = 0;i < countryList.size(); i++) {
									String name = countryList.get(i);
									if(name.equals(country)) {
										selectionPostion = i;
									}
								}
								
							}else{
								String country = countryCode1[4];
								for(int i = 0;i < countryList.size(); i++) {
									String name = countryList.get(i);
									if(name.equals(country)) {
										selectionPostion = i;
									}
								}
							}
						}
					}
					
					et_modify_phonecode.setText("+" + countryPhoneCode + phoneNum1);
					
				}else{
					phoneCountryCode = phoneNum1.substring(0,2);
					if(countryMap.get(phoneCountryCode) != null) {
						countryPhoneCode = phoneCountryCode;
						et_modify_phonecode.setPreString("+" + countryPhoneCode);
						phoneNum1 = phoneNum1.substring(2);
						phoneNum1 = phoneNum1.trim();
						
						if(countryPhoneCode.equals("44")) {
							// For code "44" the first four digits pick countryCode1[5] or [6].
							// Other prefixes, or four digits or fewer, leave selectionPostion
							// unchanged.
							if(phoneNum1.length() > 4) {
								String prefixPhone =phoneNum1.substring(0, 4);
								if(prefixPhone.equals("1624")){
									String country = countryCode1[5];
									for(int i = 0;i < countryList.size(); i++) {
										String name = countryList.get(i);
										if(name.equals(country)) {
											selectionPostion = i;
										}
									}
									
								}else if(prefixPhone.indexOf("7") == 0){
									String country = countryCode1[6];
									for(int i = 0;i < countryList.size(); i++) {
										String name = countryList.get(i);
										if(name.equals(country)) {
											selectionPostion = i;
										}
									}
								}
							}
						}else if(countryPhoneCode.equals("61")) {
							// For code "61", a leading 8 picks countryCode1[8], the listed
							// prefixes pick [7], and anything else picks [9]. A number with fewer
							// than three digits makes substring throw, the catch swallows it, and
							// no selection is made.
							try {
							if(phoneNum1.substring(0, 1).equals("8")){
								String country = countryCode1[8];
								for(int i = 0;i < countryList.size(); i++) {
									String name = countryList.get(i);
									if(name.equals(country)) {
										selectionPostion = i;
									}
								}
								
							}else{
								String prefixPhone =phoneNum1.substring(0, 3);
								String prefixPhone1 =phoneNum1.substring(0, 1);
								if(prefixPhone.equals("147") || prefixPhone.equals("145") || prefixPhone1.equals("4")){
									String country = countryCode1[7];
									for(int i = 0;i < countryList.size(); i++) {
										String name = countryList.get(i);
										if(name.equals(country)) {
											selectionPostion = i;
										}
									}
									
								}else{
									String country = countryCode1[9];
									for(int i = 0;i < countryList.size(); i++) {
										String name = countryList.get(i);
										if(name.equals(country)) {
											selectionPostion = i;
										}
									}
								}
							}
							}catch(Exception e) {}
						}
						et_modify_phonecode.setText("+" + countryPhoneCode + phoneNum1);
					}else {
						phoneCountryCode = phoneNum1.substring(0,3);
						if(countryMap.get(phoneCountryCode) != null) {
							countryPhoneCode = phoneCountryCode;
							et_modify_phonecode.setPreString("+" + countryPhoneCode);
							phoneNum1 = phoneNum1.substring(3);
							phoneNum1 = phoneNum1.trim();
							et_modify_phonecode.setText("+" + countryPhoneCode + phoneNum1);
						}else{
							phoneCountryCode = phoneNum1.substring(0,4);
							if(countryMap.get(phoneCountryCode) != null) {
								countryPhoneCode = phoneCountryCode;
								et_modify_phonecode.setPreString("+" + countryPhoneCode);
								phoneNum1 = phoneNum1.substring(4);
								phoneNum1 = phoneNum1.trim();
								et_modify_phonecode.setText("+" + countryPhoneCode + phoneNum1);
							}else {
								// No code matched, so no prefix is shown and the digits go into
								// the field as they are.
								countryPhoneCode = "";
								
								et_modify_phonecode.setPreString("");
								et_modify_phonecode.setText(phoneNum1);
							}
						}
					}
					
				}
			}catch (Exception e) {
			}
			// The label comes from the country_group entry when an index is chosen, otherwise from
			// countryMap for the code, otherwise from the placeholder string.
			if(selectionPostion >= 0) {
				try{
					String[] countrys =this.getResources().getStringArray(R.array.country_group);
					String str = countrys[selectionPostion];
					String country = str.substring(0, str.indexOf(","));  
					if(country != null) {
						tv_country_name.setText(country + "(+" + countryPhoneCode + ")");
					}
				}catch(Exception e){}
			}else if(countryPhoneCode != null && !countryPhoneCode.equals("")){
				if(countryMap.get(countryPhoneCode) != null){
					if(countryCodePostionMap.get(countryPhoneCode) != null) {
						selectionPostion = countryCodePostionMap.get(countryPhoneCode);
					}
					tv_country_name.setText(countryMap.get(countryPhoneCode) + "(+" + countryPhoneCode + ")");
				}else{
					tv_country_name.setText(R.string.EditAccountActivity_str31);
				}
			}else {
				tv_country_name.setText(R.string.EditAccountActivity_str31);
			}
		}
		
	}
	
	public void startVerificationCodeTime() {
		// A new id makes any earlier timer thread stop at its next check, even if isGettingCode is
		// still true.
		final int timerId = ++codeTimerId;
		isGettingCode = true;
		LoginActivity.cachedExecutorService.execute(new Runnable() {
			
			@Override
			public void run() {
				Message msg;
				// Sleeps before each tick, so the first message (arg1 0) arrives after one second.
				// At most 181 ticks are sent; the last, arg1 180, makes the handler put the label
				// text back.
				for(int i = 0; i <= 180; i++) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Checked after every sleep, so clearing isGettingCode or starting a new
					// countdown stops this thread within about a second.
					if(!isGettingCode || timerId != codeTimerId) {
						break;
					}
					// Ticks are posted only while this screen is Constants.mContext and handler is
					// not null.
					if((Constants.mContext != null) && (Constants.mContext instanceof EditAccountActivity)) {
						if(handler != null) {
							msg = new Message();
							msg.arg1 = i;
							msg.what = 5;
							handler.sendMessage(msg);
						}
					}
					
				}
				// Only the newest timer clears the flag, so a stale thread cannot end a countdown
				// that started after it.
				if(timerId == codeTimerId) {
					isGettingCode = false;
				}
				
			}
		});
	}
	
	/**
	 * Called from a request callback. It stops the countdown at once, and the UI is reset through
	 * the what 8 message.
	 */
	public void failedGetVerificationCode() {
		isGettingCode = false;
		if((Constants.mContext != null) && (Constants.mContext instanceof EditAccountActivity)) {	
			if(handler != null) {
				Message msg = new Message();
				msg.what = 8;
				handler.sendMessage(msg);
			}
			
		}
	}
		
	public void getVerifyCodeFormEmail() {
		String pattern="[\\w\\.\\-\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@([\\w\\-]+\\.)+([A-Za-z]{2,6})$";
		String mailbox=et_modify_mailbox.getText().toString().trim();
		// An empty address skips the format check. The steps after it still run, with an empty
		// address.
		if(!mailbox.equals("")&&!mailbox.matches(pattern))
		{
			email_error_format.setVisibility(View.VISIBLE);
			MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(EditAccountActivity.this);
			customBuilder.setCommentStr(R.string.emergency_str441);
			customBuilder.setTitle(R.string.dialog_title);
			customBuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			customBuilder.setNegtiveInVisiable(true);
			customBuilder.create().show();
			return;
		}
		email_error_format.setVisibility(View.GONE);
		
		// Asking for a code for the address already verified is refused with a dialog.
		if(et_modify_mailbox.getText().toString().trim().equals(Constants.loginUser.getEmail().trim()) && Constants.loginUser.getEmailAuthType() != 0) {
			MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(EditAccountActivity.this);
			customBuilder.setCommentStr(R.string.EditAccountActivity_str32);
			customBuilder.setTitle(R.string.dialog_title);
			customBuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			customBuilder.setNegtiveInVisiable(true);
			customBuilder.create().show();
			return;
		}
		
		// A countdown is already running, so the request is dropped without a message.
		if(isGettingCode) {
			return;
		}
		
		RegisterReq req = new RegisterReq();
		JSONObject json = new JSONObject();
		try {
			// Body fields: session id, device 1, "en-us" and the untrimmed address. A put that
			// throws is swallowed and leaves that key out.
			json.put("session_id", "" + sessionId);
			json.put("device", 1);
			json.put("lang", "en-us");
			json.put("email", et_modify_mailbox.getText().toString());
		} catch (Exception e) {
		}
		String data = json.toString();
		Log.i("lujingang", "dataString=" + data);
				
		byte[] b =data.getBytes();
		
		// The countdown starts before the request, so repeated taps are blocked even while the
		// request is still pending.
		startVerificationCodeTime();
		// The URL's scheme, after trim and ignoring case, chooses initPostHttps or initPostHttp.
		// Any other value, including an empty URL not yet loaded, goes to initPostHttp. The result
		// comes back as what 6, a failure through failedGetVerificationCode.
		if(emailVarifyUrl.trim().toLowerCase().startsWith("https:")) {//https
			req.initPostHttps(emailVarifyUrl, b,
				new RegisterReq.ReqListener() {
					@Override
					public void onLoadFinish(final int result) {// 执行请求成功
						Log.i("lujingang","onLoadFinish result=" + result);
						if (handler != null) {
							Message msg = new Message();
							msg.arg1 = result;
							msg.what = 6;
							handler.sendMessage(msg);
						}
					}
					@Override
					public void onLoadFail() {
						Log.i("lujingang", "onLoadFail");
						failedGetVerificationCode();
					}
				});
		}else {
			req.initPostHttp(emailVarifyUrl, b,
				new RegisterReq.ReqListener() {
					@Override
					public void onLoadFinish(final int result) {// 执行请求成功
						Log.i("lujingang","onLoadFinish result=" + result);
						if (handler != null) {
							Message msg = new Message();
							msg.arg1 = result;
							msg.what = 6;
							handler.sendMessage(msg);
						}
					}
					@Override
					public void onLoadFail() {
						Log.i("lujingang", "onLoadFail");
						failedGetVerificationCode();
					}
				});
		}
		// The label shows the full 180 seconds at once; it only changes when the first tick
		// arrives one second later.
		if(tv_varify_email != null) {
			tv_varify_email.setText("180S");
		}
		
	}
	
	public void getVerifyCodeFormPhone() {
		// The same number as the verified one is refused. Both sides are trimmed and have '+'
		// removed before comparing.
		if(et_modify_phonecode.getText().toString().trim().replace("+", "").equals(Constants.loginUser.getPhone().trim().replace("+", "")) && Constants.loginUser.getPhoneAuthType() != 0) {
			MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(EditAccountActivity.this);
			customBuilder.setCommentStr(R.string.EditAccountActivity_str33);
			customBuilder.setTitle(R.string.dialog_title);
			customBuilder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			customBuilder.setNegtiveInVisiable(true);
			customBuilder.create().show();
			return;
		}
		if(isGettingCode) {
			return;
		}
		
		RegisterReq req = new RegisterReq();
		JSONObject json = new JSONObject();
		
		String getPhone=et_modify_phonecode.getText().toString();
		Log.i("lujingang", "getPhone="+getPhone);
		// Only '+' is removed from the number sent; spaces stay. Example: "+1 5551234" is sent as
		// "1 5551234".
		getPhone=getPhone.replace("+", "");
		
		try {
			json.put("session_id", "" + sessionId);
			json.put("device", 1);
			json.put("lang", "en-us");
			json.put("phone", getPhone);
		} catch (Exception e) {
		}
		String data = json.toString();
		Log.i("lujingang", "dataString=" + data);
				
		byte[] b =data.getBytes();
		
		startVerificationCodeTime();
		
		// Same HTTPS/HTTP choice and what 6 or what 8 result path as the email request, with
		// smsVarifyUrl.
		if(smsVarifyUrl.trim().toLowerCase().startsWith("https:")) {//https
			req.initPostHttps(smsVarifyUrl, b,
				new RegisterReq.ReqListener() {
					@Override
					public void onLoadFinish(final int result) {// 执行请求成功
						Log.i("lujingang", "onLoadFinish result=" + result);
						if (handler != null) {
							Message msg = new Message();
							msg.arg1 = result;
							msg.what = 6;
							handler.sendMessage(msg);
						}
					}
					@Override
					public void onLoadFail() {
						Log.i("lujingang", "onLoadFail");
						failedGetVerificationCode();
					}
				});
		}else {
			req.initPostHttp(smsVarifyUrl, b,
				new RegisterReq.ReqListener() {
					@Override
					public void onLoadFinish(final int result) {// 执行请求成功
						Log.i("lujingang", "onLoadFinish result=" + result);
						if (handler != null) {
							Message msg = new Message();
							msg.arg1 = result;
							msg.what = 6;
							handler.sendMessage(msg);
						}
					}
					@Override
					public void onLoadFail() {
						Log.i("lujingang", "onLoadFail");
						failedGetVerificationCode();
					}
				});
		}
		if(tv_varify_phone != null) {
			tv_varify_phone.setText("180S");
		}
	}
	

	/**
	 * Installs the listeners for the current type, so it must run after initVarilad has set type.
	 */
	public void initListener(){
		choose_country_lay.setOnClickListener(this);
		tv_varify_email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getVerifyCodeFormEmail();
			}
		});
		
		tv_varify_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getVerifyCodeFormPhone();
			}
		});
		back_btn.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		// Runs after initVarilad, so this overrides the submit state set there. Only the email and
		// phone branches below work it out again; the other types stay disabled until their
		// watcher runs.
		tv_submit.setEnabled(false);
		tv_submit.setTextColor(getResources().getColor(R.color.gray));
		if(type==TYPE_NAME){
			if(Constants.softClientType == 1) {
				et_modify_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							String name=et_modify_name.getText().toString();
							// String.getBytes() counts bytes in the default charset, so "ab" (2
							// bytes) shows the error. A single character that encodes to three or
							// more bytes passes.
							if(name.getBytes().length >= 3){
								tv_error_info1.setVisibility(View.GONE);
							}else{
								tv_error_info1.setVisibility(View.VISIBLE);
							}
						}
					}
				});
				et_modify_name.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						// Typing hides the length error once 3 bytes are reached, but does not
						// show it; the focus listener and submit show it.
						if(s.toString().getBytes().length >= 3){
							tv_error_info1.setVisibility(View.GONE);
						}
						// Submit is enabled only for a non-empty name that differs from oldName.
						// The comparison uses the untrimmed text.
						if (s.toString().equals("")) {
							tv_submit.setEnabled(false);
							tv_submit.setTextColor(getResources().getColor(R.color.gray));
						} else if (!s.toString().equals(oldName)) {
							tv_submit.setEnabled(true);
							tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
						} else {
							tv_submit.setEnabled(false);
							tv_submit.setTextColor(getResources().getColor(R.color.gray));
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
			}else {
				et_firstname.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						String firstName = et_firstname.getText().toString().trim();
						String lastName = et_lastname.getText().toString().trim();
						// Both names must be non-empty after trim, and at least one must differ
						// from its starting value. The last-name watcher applies the same rule.
						if ((firstName.toString().equals("")) || (lastName.toString().equals(""))) {
							tv_submit.setEnabled(false);
							tv_submit.setTextColor(getResources().getColor(R.color.gray));
						} else if (!(firstName.toString().equals(oldFirstName) && lastName.toString().equals(oldLastName))) {
							tv_submit.setEnabled(true);
							tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
						} else {
							tv_submit.setEnabled(false);
							tv_submit.setTextColor(getResources().getColor(R.color.gray));
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
				et_lastname.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						String firstName = et_firstname.getText().toString().trim();
						String lastName = et_lastname.getText().toString().trim();
						if ((lastName.toString().equals("")) || (firstName.toString().equals(""))) {
							tv_submit.setEnabled(false);
							tv_submit.setTextColor(getResources().getColor(R.color.gray));
						} else if (!(firstName.toString().equals(oldFirstName) && lastName.toString().equals(oldLastName))) {
							tv_submit.setEnabled(true);
							tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
						} else {
							tv_submit.setEnabled(false);
							tv_submit.setTextColor(getResources().getColor(R.color.gray));
						}
							
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
					}
				});
			}
			
			
		}else if(type==TYPE_EMAIL){
			
			if(et_modify_mailbox.getText().toString().trim().equals("")){
				tv_submit.setEnabled(false);
				tv_submit.setTextColor(getResources().getColor(R.color.gray));
			}else{
				tv_submit.setEnabled(true);
				tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));			
			}
			et_modify_mailbox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){
						String pattern="[\\w\\.\\-\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@([\\w\\-]+\\.)+([A-Za-z]{2,6})$";
						String mailbox=et_modify_mailbox.getText().toString().trim();
						if(!mailbox.equals("")&&!mailbox.matches(pattern))
						{
							email_error_format.setVisibility(View.VISIBLE);
						}
						else{
							email_error_format.setVisibility(View.GONE);
						}
					}
				}
			});
			// During step 2 a non-empty code enables submit. The mailbox watcher also writes
			// tv_submit, so whichever field changed last decides.
			et_email_secury_code.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if (!s.toString().equals("")) {
						tv_submit.setEnabled(true);
						tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
					} else {
						tv_submit.setEnabled(false);
						tv_submit.setTextColor(getResources().getColor(R.color.gray));
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			et_modify_mailbox.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Empty, or not matching the format, disables submit, the request button and
					// the code field.
					if (s.toString().equals("")) {
						tv_submit.setEnabled(false);
						tv_submit.setTextColor(getResources().getColor(R.color.gray));
						tv_varify_email.setEnabled(false);
						et_email_secury_code.setEnabled(false);
						tv_varify_email.setTextColor(getResources().getColor(R.color.gray));
					} else if (!s.toString().equals(oldEmail)) {
						String pattern="[\\w\\.\\-\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@([\\w\\-]+\\.)+([A-Za-z]{2,6})$";
						String mailbox=et_modify_mailbox.getText().toString().trim();
						if(mailbox.equals("")||mailbox.matches(pattern)){
							tv_submit.setEnabled(true);
							tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
							tv_varify_email.setEnabled(true);
							et_email_secury_code.setEnabled(true);
							tv_varify_email.setTextColor(getResources().getColor(R.color.blue_text_color));
						}
						else{
							tv_submit.setEnabled(false);
							tv_submit.setTextColor(getResources().getColor(R.color.gray));
							tv_varify_email.setEnabled(false);
							et_email_secury_code.setEnabled(false);
							tv_varify_email.setTextColor(getResources().getColor(R.color.gray));
						}
					} else {
						String pattern="[\\w\\.\\-\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@([\\w\\-]+\\.)+([A-Za-z]{2,6})$";
						String mailbox=et_modify_mailbox.getText().toString().trim();

						// Same address as before: allowed only while the email is unverified (auth
						// type 0). A verified address keeps everything locked.
						if(mailbox.equals("")||mailbox.matches(pattern)){
							if(Constants.loginUser.getEmailAuthType() == 0) {
								tv_submit.setEnabled(true);
								tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
								tv_varify_email.setEnabled(true);
								et_email_secury_code.setEnabled(true);
								tv_varify_email.setTextColor(getResources().getColor(R.color.blue_text_color));
							}else {
								tv_submit.setEnabled(false);
								tv_submit.setTextColor(getResources().getColor(R.color.gray));
								tv_varify_email.setEnabled(false);
								et_email_secury_code.setEnabled(false);
								tv_varify_email.setTextColor(getResources().getColor(R.color.gray));
							}
						}
						else{
							tv_submit.setEnabled(false);
							tv_submit.setTextColor(getResources().getColor(R.color.gray));
							tv_varify_email.setEnabled(false);
							et_email_secury_code.setEnabled(false);
							tv_varify_email.setTextColor(getResources().getColor(R.color.gray));
						}
					}
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}else if(type==TYPE_PHONE){
			
			if(et_modify_phonecode.getRealText().trim().equals("")){
				tv_submit.setEnabled(false);
				tv_submit.setTextColor(getResources().getColor(R.color.gray));
			}else{
				tv_submit.setEnabled(true);
				tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));			
			}
			
			et_phone_secury_code.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if (!s.toString().equals("")) {
						tv_submit.setEnabled(true);
						tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
					} else {
						tv_submit.setEnabled(false);
						tv_submit.setTextColor(getResources().getColor(R.color.gray));
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			et_modify_phonecode.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					Log.i("lujingang", "addTextChangedListener1="+s.toString()+"/");
					// Empty text, or an empty getRealText(), locks submit, the request button and
					// the code field.
					if(s.toString().trim().equals("") || et_modify_phonecode.getRealText().equals("")){
						tv_submit.setEnabled(false);
						tv_submit.setTextColor(getResources().getColor(R.color.gray));
						tv_varify_phone.setEnabled(false);
						et_phone_secury_code.setEnabled(false);
						tv_varify_phone.setTextColor(getResources().getColor(R.color.gray));
						
					}else{
						if(oldPhone == null){
							oldPhone = "";
						}
						String old_phonestr = oldPhone.replace(" ", "").replace("+", "");
						String new_phonestr = s.toString().replace(" ", "").replace("+", "");
						// Compared with '+' and spaces removed. A different number unlocks
						// everything; the same number unlocks only if the phone is unverified.
						if(!old_phonestr.equals(new_phonestr)) { 
							tv_submit.setEnabled(true);
							tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
							tv_varify_phone.setEnabled(true);
							et_phone_secury_code.setEnabled(true);
							tv_varify_phone.setTextColor(getResources().getColor(R.color.blue_text_color));
						}else {
							if(Constants.loginUser.getPhoneAuthType() == 0) {
								tv_submit.setEnabled(true);
								tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
								tv_varify_phone.setEnabled(true);
								et_phone_secury_code.setEnabled(true);
								tv_varify_phone.setTextColor(getResources().getColor(R.color.blue_text_color));
							}else {
								tv_submit.setEnabled(false);
								tv_submit.setTextColor(getResources().getColor(R.color.gray));
								tv_varify_phone.setEnabled(false);
								et_phone_secury_code.setEnabled(false);
								tv_varify_phone.setTextColor(getResources().getColor(R.color.gray));
							}
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}else if(type==TYPE_ZIPCODE){
			et_zipcode.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if (s.toString().equals("")) {
						tv_submit.setEnabled(false);
						tv_submit.setTextColor(getResources().getColor(R.color.gray));
					} else if (!s.toString().equals(oldZipcode)) {
						tv_submit.setEnabled(true);
						tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
					} else {
						tv_submit.setEnabled(false);
						tv_submit.setTextColor(getResources().getColor(R.color.gray));
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}else if(type==TYPE_AlIAS){
			et_alias.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// No empty check, because submit treats an empty alias as a request to remove
					// it.
					if (!s.toString().equals(oldAccountAlias)) {
						tv_submit.setEnabled(true);
						tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
					} else {
						tv_submit.setEnabled(false);
						tv_submit.setTextColor(getResources().getColor(R.color.gray));
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}else if(type == TYPE_SAFE2SPEAKUP_PHONE) {
			et_phone_safe2speakup.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Types 6 and 7 enable submit for any non-empty value that differs from the
					// starting one.
					if (s.toString().equals("")) {
						tv_submit.setEnabled(false);
						tv_submit.setTextColor(getResources().getColor(R.color.gray));
					} else if (!s.toString().equals(oldPhone)) {
						tv_submit.setEnabled(true);
						tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
					} else {
						tv_submit.setEnabled(false);
						tv_submit.setTextColor(getResources().getColor(R.color.gray));
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}else if(type == TYPE_SAFE2SPEAKUP_EMAIL) {
			et_email_safe2speakup.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					if (s.toString().equals("")) {
						tv_submit.setEnabled(false);
						tv_submit.setTextColor(getResources().getColor(R.color.gray));
					} else if (!s.toString().equals(oldEmail)) {
						tv_submit.setEnabled(true);
						tv_submit.setTextColor(getResources().getColor(R.color.blue_text_color));
					} else {
						tv_submit.setEnabled(false);
						tv_submit.setTextColor(getResources().getColor(R.color.gray));
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked. Any result with data and resultCode 1 is treated as a
		// country pick.
		if(data == null) {
			return;
		}
		if (resultCode == 1) {
			// The picker returns the code (with '+' removed here; null becomes "") and the
			// country_group index. The label is rebuilt from that index, and the field prefix
			// becomes "+code ".
			countryPhoneCode = data.getStringExtra("countryCode");
			selectionPostion = data.getIntExtra("selectionPostion", -1);
			if(countryPhoneCode == null) {
				countryPhoneCode = "";
				
			}
			countryPhoneCode = countryPhoneCode.replace("+", "");
			if(selectionPostion >= 0) {
				try{
					String[] countrys =this.getResources().getStringArray(R.array.country_group);
					String str = countrys[selectionPostion];
					String country = str.substring(0, str.indexOf(","));  
					if(country != null) {
						tv_country_name.setText(country + "(+" + countryPhoneCode + ")");
					}
				}catch(Exception e){}
			}
			et_modify_phonecode.setPreString("+" + countryPhoneCode + " ");
			et_modify_phonecode.showPreviewText();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.choose_country_lay:
			Intent intent1=new Intent(this,ChooseCountryCodeActivity.class);
			intent1.putExtra("countryCode", ""+countryPhoneCode);
			intent1.putExtra("selectionPostion", selectionPostion);
			startActivityForResult(intent1, 1);
			break;
		case R.id.tv_send:
			// While offline, every submit stops here with a network error.
			if(Constants.isOffline){
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EditAccountActivity.this);
				builder.setCommentStr(R.string.network_error);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegtiveInVisiable(true);
				builder.create().show();
				return;
			}
			if(type==TYPE_NAME){
				if(Constants.softClientType == 1) {
					String name=et_modify_name.getText().toString().trim();
					// The same 3-byte minimum as the focus listener. An empty name also has 0
					// bytes, so it stops here.
					if(name.getBytes().length < 3){
						tv_error_info1.setVisibility(View.VISIBLE);
						return;
					}else{
						tv_error_info1.setVisibility(View.GONE);
					}
					if(name==null||name.equals("")){
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EditAccountActivity.this);
						builder.setCommentStr(R.string.EditAccountActivity_str6);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
						return;
					}
					// An unchanged name closes the screen without a request.
					if(oldName != null && oldName.equals(name)){
						finish();
					}else{
						if(myProgress!=null){
							myProgress.show();
						}
						// Arguments by position: name, two unnamed byte fields, phone, email, zip
						// code, first name, last name. Only the field being edited is non-null.
						accountModify(name, null, null, null, null, null, null, null);
					}
				}else {
					String firstName = et_firstname.getText().toString().trim();
					String lastName = et_lastname.getText().toString().trim();
					// A blank first or last name returns silently; the watchers already keep
					// submit disabled in that case.
					if(firstName.equals("") || lastName.equals("")) {
						return;
					}
					if(myProgress!=null){
						myProgress.show();
					}
					accountModify(null, null, null, null, null, null,  firstName,lastName);	
				}
				
				
			}else if(type==TYPE_EMAIL){
				
				String mailbox =et_modify_mailbox.getText().toString().trim();
				String pattern="[\\w\\.\\-\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@([\\w\\-]+\\.)+([A-Za-z]{2,6})$";
				// The address is checked before either step, so an invalid one never reaches the
				// code request or the verify call.
				if(!mailbox.equals("")&&!mailbox.matches(pattern))
				{
					email_error_format.setVisibility(View.VISIBLE);
					return;
				}
				email_error_format.setVisibility(View.GONE);
				
				
				// Step 1 moves to the code screen and asks for a code. Tapping again goes to step
				// 2, which posts the code.
				if(step == 1) {
					if(et_modify_mailbox.getText().toString().trim().equals(Constants.loginUser.getEmail().trim()) && Constants.loginUser.getEmailAuthType() != 0) {
						MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(EditAccountActivity.this);
						customBuilder.setCommentStr(R.string.EditAccountActivity_str32);
						customBuilder.setTitle(R.string.dialog_title);
						customBuilder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						customBuilder.setNegtiveInVisiable(true);
						customBuilder.create().show();
						return;
					}
					
					step = 2;
					 
					// Cleared so that a countdown left from an earlier visit to step 2 does not
					// block the request below. That older timer thread then stops at its next
					// tick.
					isGettingCode = false;
					tv_submit.setText(R.string.Submit);
					
					email_lay1.setVisibility(View.GONE);
					et_modify_mailbox.clearFocus();
					email_lay2.setVisibility(View.VISIBLE);
					et_email_secury_code.requestFocus();
					String sendComment = getString(R.string.EditAccountActivity_str39) + " " + et_modify_mailbox.getText() + " " + getString(R.string.EditAccountActivity_str41);
					tv_email_code_send_info.setText(sendComment);
					
					getVerifyCodeFormEmail();
					
					return;
				}
				
				String code = et_email_secury_code.getText().toString().trim();
				
				// A blank code is refused before any network call.
				if(code.equals("")) {
					MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(EditAccountActivity.this);
					customBuilder.setCommentStr(R.string.EditAccountActivity_str23);
					customBuilder.setTitle(R.string.dialog_title);
					customBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
					customBuilder.setNegtiveInVisiable(true);
					customBuilder.create().show();
					return;
				}
				
				// A separate dialog from myProgress. Only the what 7 branch dismisses it.
				progressDialog = new LoadingDialog(EditAccountActivity.this,R.layout.view_tips_loading2);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(true);
				progressDialog.show();
				
				RegisterReq req = new RegisterReq();
				JSONObject json = new JSONObject();
				// The verify body carries the session id, Constants.account and Constants.pwd, the
				// address, auth_type "email" and the code as typed.
				try {
					json.put("session_id", "" + sessionId);
					json.put("account", Constants.account);
					json.put("pwd", Constants.pwd);
					json.put("email", et_modify_mailbox.getText().toString());
					json.put("auth_type", "email");
					json.put("auth_code", et_email_secury_code.getText().toString());
				} catch (Exception e) {
				}
				String data = json.toString();
						
				byte[] b =data.getBytes();
				// Success and failure both arrive as what 7. A failed request sends arg1 -1, which
				// the handler's catch-all branch treats as a wrong code.
				if(phone_email_auth_url.trim().toLowerCase().startsWith("https:")) {//https
					req.initPostHttps(phone_email_auth_url, b,
						new RegisterReq.ReqListener() {
							@Override
							public void onLoadFinish(final int result) {// 执行请求成功
								Log.i("lujingang", "onLoadFinish result=" + result);
								if (handler != null) {
									Message msg = new Message();
									msg.arg1 = result;
									msg.what = 7;
									handler.sendMessage(msg);
								}
							}
							@Override
							public void onLoadFail() {
								Log.i("lujingang", "onLoadFail");
								if (handler != null) {
									Message msg = new Message();
									msg.arg1 = -1;
									msg.what = 7;
									handler.sendMessage(msg);
								}
							}
						});
				}else {
					req.initPostHttp(phone_email_auth_url, b,
						new RegisterReq.ReqListener() {
							@Override
							public void onLoadFinish(final int result) {// 执行请求成功
								Log.i("lujingang", "onLoadFinish result=" + result);
								if (handler != null) {
									Message msg = new Message();
									msg.arg1 = result;
									msg.what = 7;
									handler.sendMessage(msg);
								}
							}
							@Override
							public void onLoadFail() {
								Log.i("lujingang", "onLoadFail");
								if (handler != null) {
									Message msg = new Message();
									msg.arg1 = -1;
									msg.what = 7;
									handler.sendMessage(msg);
								}
							}
						});
				}
				
			}else if(type==TYPE_PHONE){
				
				// Same step logic as email. Step 1 also disables submit and clears the code field,
				// and the code watcher enables submit again once a code is typed.
				if(step == 1) {
					if(et_modify_phonecode.getText().toString().trim().replace("+", "").equals(Constants.loginUser.getPhone().trim().replace("+", "")) && Constants.loginUser.getPhoneAuthType() != 0) {
						MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(EditAccountActivity.this);
						customBuilder.setCommentStr(R.string.EditAccountActivity_str33);
						customBuilder.setTitle(R.string.dialog_title);
						customBuilder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						customBuilder.setNegtiveInVisiable(true);
						customBuilder.create().show();
						return;
					}
					
					step = 2;
					
					isGettingCode = false;
					tv_submit.setText(R.string.Submit);
					
					tv_submit.setTextColor(getResources().getColor(R.color.gray));
					tv_submit.setEnabled(false);
					
					et_phone_secury_code.setText("");
					phone_lay1.setVisibility(View.GONE); 
					phone_lay2.setVisibility(View.VISIBLE); 
					et_modify_phonecode.clearFocus();
					et_phone_secury_code.requestFocus();
					String sendComment = getString(R.string.EditAccountActivity_str40) + " " + et_modify_phonecode.getText() + " " + getString(R.string.EditAccountActivity_str41);
					tv_phone_code_send_info.setText(sendComment);
					
					getVerifyCodeFormPhone();
					
					return;
				}
				
				String code = et_phone_secury_code.getText().toString().trim();
				
				if(code.equals("")) {
					MyMessageDialog.Builder customBuilder = new MyMessageDialog.Builder(EditAccountActivity.this);
					customBuilder.setCommentStr(R.string.EditAccountActivity_str23);
					customBuilder.setTitle(R.string.dialog_title);
					customBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
					customBuilder.setNegtiveInVisiable(true);
					customBuilder.create().show();
					return;
				}
				
				progressDialog = new LoadingDialog(EditAccountActivity.this,R.layout.view_tips_loading2);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(true);
				progressDialog.show();
				
				RegisterReq req = new RegisterReq();
				JSONObject json = new JSONObject();
				try {
					// Only '+' is removed from the number, the same as in the code request, so
					// both calls send the same phone value.
					String getPhone=et_modify_phonecode.getText().toString();
					Log.i("lujingang", "getPhone="+getPhone);
					getPhone=getPhone.replace("+", "");
					json.put("session_id", "" + sessionId);
					json.put("account", Constants.account);
					json.put("pwd", Constants.pwd);
					json.put("phone", getPhone);
					json.put("auth_type", "phone");
					json.put("auth_code", et_phone_secury_code.getText().toString());
				} catch (Exception e) {
				}
				String data = json.toString();
						
				byte[] b =data.getBytes();
				// Same what 7 result path as the email verification.
				if(phone_email_auth_url.trim().toLowerCase().startsWith("https:")) {//https
					req.initPostHttps(phone_email_auth_url, b,
						new RegisterReq.ReqListener() {
							@Override
							public void onLoadFinish(final int result) {// 执行请求成功
								Log.i("lujingang", "onLoadFinish result=" + result);
								if (handler != null) {
									Message msg = new Message();
									msg.arg1 = result;
									msg.what = 7;
									handler.sendMessage(msg);
								}
							}
							@Override
							public void onLoadFail() {
								Log.i("lujingang", "onLoadFail");
								if (handler != null) {
									Message msg = new Message();
									msg.arg1 = -1;
									msg.what = 7;
									handler.sendMessage(msg);
								}
							}
						});
				}else {
					req.initPostHttp(phone_email_auth_url, b,
						new RegisterReq.ReqListener() {
							@Override
							public void onLoadFinish(final int result) {// 执行请求成功
								Log.i("lujingang", "onLoadFinish result=" + result);
								if (handler != null) {
									Message msg = new Message();
									msg.arg1 = result;
									msg.what = 7;
									handler.sendMessage(msg);
								}
							}
							@Override
							public void onLoadFail() {
								Log.i("lujingang", "onLoadFail");
								if (handler != null) {
									Message msg = new Message();
									msg.arg1 = -1;
									msg.what = 7;
									handler.sendMessage(msg);
								}
							}
						});
				}
			}
			else if(type==TYPE_ZIPCODE){
				String zipCode=et_zipcode.getText().toString().trim();
				// An empty zip code shows a dialog; an unchanged one closes the screen without a
				// request.
				if(zipCode==null||zipCode.equals("")){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EditAccountActivity.this);
					builder.setCommentStr(R.string.EditAccountActivity_str9);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegtiveInVisiable(true);
					builder.create().show();
					return;
				}
				if(oldZipcode != null && oldZipcode.equals(zipCode)){
					finish();
				}else{
					if(myProgress!=null){
						myProgress.show();
					}
					accountModify(null, null, null, null, null,zipCode, null, null);
				}
			}else if(type==TYPE_AlIAS){
				// method 1 sets the alias and 2 removes it. It becomes 2 below when the alias is
				// empty.
				int method=1;
				tempAccountAlias=et_alias.getText().toString().trim();
				// A non-empty alias must be 3 to 64 characters, only word characters, and not all
				// digits. Examples: "ab" and "1234" are rejected, "user_1" passes. Every rejection
				// shows the same message.
				if(!tempAccountAlias.equals("")) {
					if(tempAccountAlias.length()<3 && tempAccountAlias.length() > 0){
						tv_format_error_info.setVisibility(View.VISIBLE);
						tv_format_error_info.setText(R.string.RegisterActivity_str10);
						return;
					}
					if(tempAccountAlias.length() > 64 ) {
						tv_format_error_info.setVisibility(View.VISIBLE);
						tv_format_error_info.setText(R.string.RegisterActivity_str10);
						return;
					}
					if(!checkAccountiisMatch(tempAccountAlias)){
						tv_format_error_info.setVisibility(View.VISIBLE);
						tv_format_error_info.setText(R.string.RegisterActivity_str10);
						return;
					}
					boolean b = false;
					try{
						b = TextUtils.isDigitsOnly(tempAccountAlias);
					}catch(Exception e) {
						
					}
					if(b) {
						tv_format_error_info.setVisibility(View.VISIBLE);
						tv_format_error_info.setText(R.string.RegisterActivity_str10);
						return;
					}
				}
				tv_format_error_info.setVisibility(View.GONE);
				tv_format_error_info.setText("");
				
				// An unchanged alias closes the screen without a request.
				if(oldAccountAlias != null && oldAccountAlias.equals(tempAccountAlias)){
					finish();
				}else{
					// an empty alias removes the current one
					if(tempAccountAlias.trim().equals("")){
						method=2;
					}
					byte[] accountAlias = tempAccountAlias.getBytes();
					
					if(myProgress!=null){
						myProgress.show();
					}
					MyLog.write("lujingang", "account_alias_set_req tempAccountAlias="+tempAccountAlias);
					// The result comes back to the handler as what 3.
					MsgHandler.ACCOUNT_ALIAS_SET_REQ(accountAlias,(byte)method);
				}
			}else if(type == TYPE_SAFE2SPEAKUP_PHONE) {
				
				// Types 6 and 7 send their value trimmed and without format checks, in the phone
				// or email position.
				String phone = et_phone_safe2speakup.getText().toString().trim();
				
				if(myProgress!=null){
					myProgress.show();
				}
				accountModify(null, null, null, phone, null,null, null, null);
			}else if(type == TYPE_SAFE2SPEAKUP_EMAIL) {
				
				String email = et_email_safe2speakup.getText().toString().trim();
				
				if(myProgress!=null){
					myProgress.show();
				}
				accountModify(null, null, null, null, email,null, null, null);
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
		
	/**
	 * Each non-null string is turned into bytes with getBytes() in the default charset, and each
	 * null stays null. The eight arrays go in the same order to MsgHandler.ACCOUNT_MODIFY_REQ, and
	 * the result comes back to the handler as what 1.
	 */
	private void accountModify(String name, String name1, String name2, String phone,String email,String zipCode, String firstName, String lastName){
		if(Constants.isOffline){
			MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EditAccountActivity.this);
			builder.setCommentStr(R.string.network_error);
			builder.setTitle(R.string.dialog_title);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNegtiveInVisiable(true);
			builder.create().show();
			return;
		}else{
			byte[] accountName = null;
			if(name != null) {
				accountName = name.getBytes();
			}
			
			byte[] henvivme = null;
			if(name1 != null) {
				henvivme = name1.getBytes();
			}
			
			byte[] bussid = null;
			if(name2 != null) {
				bussid = name2.getBytes();
			}
			byte[] phone1 = null;
			if(phone != null) {
				phone1 = phone.getBytes();
			}
			byte[] email1 = null;
			if(email != null) {
				email1 = email.getBytes();
			}
			byte[] zipCode1 = null;
			if(zipCode != null) {
				zipCode1 = zipCode.getBytes();
			}
			byte[] firstName1 = null;
			if(firstName != null) {
				firstName1 = firstName.getBytes();
			}
			byte[] lastName1 = null;
			if(lastName != null) {
				lastName1 = lastName.getBytes();
			}
			MsgHandler.ACCOUNT_MODIFY_REQ(accountName, henvivme, bussid, phone1, email1, zipCode1, firstName1, lastName1);
			if(myProgress!=null){
				myProgress.show();
			}
			return;
			
			
		}
	}
	 /* 
	  * 验证账号
	  * */
	 public boolean checkAccountiisMatch(String pUSER) {
		
		 // matches() must cover the whole string, so "user_1" passes while "a-b" and the empty
		 // string fail. In Java, \w means ASCII letters, digits and underscore.
		 Pattern pattern1 = Pattern.compile("\\w+");//判断account是否包含数字、字母、下划线
		 Matcher matcher1 = pattern1.matcher(pUSER);
		 return matcher1.matches();
	 }
}
