/*
 * Runs a two-tab screen where the signed-in user edits profile details or changes the password,
 * and sends each change to the native layer through JniConfig.jniUtil. onCreate builds the tabs,
 * installs the static result handler (delMsg), fills the form from BackGroundService.user
 * (initView), then wires listeners and both submit buttons (initListeners). A profile submit packs
 * the form into one fixed-layout byte record for personal_info_set_req, and a password submit
 * packs a 64-byte record for user_info_set_req. Replies come back as messages on the static
 * handler, which dismisses the loading dialog, updates shared state in Constants and
 * BackGroundService.user, and shows a result dialog. Shared statics (Constants.mContext,
 * JNIMsgProxy.flag, BackGroundService.tabId) are set on entry and cleared on exit only when they
 * still point at this screen.
 */
package com.zallania.android.mobile_emergency.app.activity.changePwd;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.ChooseCountryCodeActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseTabActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.JNIMsgProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab 0 ("one") holds the profile form and tab 1 ("two") holds the password form; indexes into
 * imageList and BackGroundService.tabId follow that order.
 */
public class PasswordChangeActivity extends BaseTabActivity {
    ImageView iv_back,iv_back2;
    TabHost tabHost;
    EditText pwd, newpwd, repwd, cellPhoneEdit,emailEdit,contactCategoryEdit,gmailEditText;
    EditText firstNameEdit,workExtensionEdit,homePhoneEdit,lastNameEdit,buildingGroupEdit,roleGroupEdit,crisisGroupEdit,workPhoneEditText,teacherIDEditText;
    TextView submmit,firstname_error_format,lastname_error_format,email_error_format,submitUserInfoBtn;
    TextView tv_title, tv_title2,tv_error_info1,tv_error_info2,tv_error_info3;
    /**
     * Static, so it starts from whatever Constants.pwd holds when the class loads; the password
     * click handler refreshes it before building a request, and a successful reply overwrites it
     * with the new password.
     */
    static String nowPwd = Constants.pwd;
    /**
     * Selected tab index, first read from the launching intent and then updated in onTabChanged;
     * the loops that colour tab titles compare against it.
     */
    int mCurSelectTabIndex;
    LoadingDialog myProgress;
    ScrollView user_info_listview;
    LinearLayout change_pwd_lay;
    Handler handler2;
    boolean isPwdChanged = false;
    /**
     * True when the soft keyboard is judged closed. The layout listener in onResume sets it, and
     * the touch and click handlers read it so they toggle the keyboard only when it is open.
     */
    boolean isHidden = true;
    String old = "";
    /**
     * Text that handler2 writes into a form field; the message code picks which field.
     */
    String newStr = "";
    /**
     * Static so code outside this activity can post results to it; delMsg replaces it each time
     * the activity is created.
     */
    public static Handler handler;
    /**
     * The layout listener currently attached to the decor view, kept so the next onResume can
     * detach it before adding a new one.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Registers this activity as Constants.mContext, restarts keyboard tracking, and pokes the
     * background service and main handler; it finishes the activity when Constants.isActive is
     * false.
     */
    @Override
    protected void onResume() {

        Constants.mContext = this;
        // 获取decorView
        final View decorView = getWindow().getDecorView();
        // Estimates keyboard visibility from the share of the window still visible, since no
        // direct callback for that is used here.
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                Rect rect = new Rect();
                // 获取屏幕的可见区域
                decorView.getWindowVisibleDisplayFrame(rect);
                // Example: decor height 2000 and visible frame 1900 gives 0.95, so isHidden
                // becomes true; with an 800-pixel keyboard the frame is 1200, giving 0.6, so
                // isHidden becomes false.
                int screenHeight = rect.bottom - rect.top;
                int height = decorView.getHeight();
                double result = (double) screenHeight / (double) height;
                if (result > 0.8) {
                    isHidden = true;
                } else {
                    isHidden = false;
                }

                Log.i("lujingang", "isHidden=" + isHidden);
            }
        };
        // Without this removal every resume would add another listener to the same tree observer,
        // and all of them would keep running.
        if (globalLayoutListener != null) {
            decorView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
        globalLayoutListener = onGlobalLayoutListener;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // Posts message code 16 to the service handler one second later; the code's meaning lies
        // in the service's handler.
        if (BackGroundService.handler != null) {
            BackGroundService.handler.sendEmptyMessageDelayed(16, 1000);
        }
        super.onResume();
        // super.onResume runs first, so lifecycle bookkeeping in the base class still happens even
        // when the activity then closes itself.
        if (Constants.isActive == false) {
            finish();
        }
        // 清空未读消息计数
        if (MsgHandler.mainHandler != null) {
            // Resets the background unread counter before posting message code 5, so the main
            // handler sees the zeroed count when it handles the message.
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            MsgHandler.mainHandler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the proxy flag only when it still holds this screen's tag, so a tag set by
        // another screen in the meantime is left alone.
        if (JNIMsgProxy.flag.equals("PasswordChangeActivity_changePwd")) {
            JNIMsgProxy.flag = "";
        }
        // Same rule for the shared context: null it only if no other activity has taken it over.
        if (Constants.mContext == this) {
            Constants.mContext = null;
        }
        super.onDestroy();
    }
    LinearLayout lay_choose_country_code;
    TextView tv_choose_country_code,tv_choose_country;
    EditText phone_country_code_Edit;
    /**
     * Country display names in the order of the country_group array, so a list index is also an
     * index into that array.
     */
    List<String> countryList = new ArrayList<String>();
	/**
	 * Maps a dialing code to a country name; when several entries share a code, the last one in
	 * the array wins.
	 */
	Map<String,String> countryMap = new HashMap<String,String>();
	/**
	 * The dialing code being edited; it starts from the stored profile and is replaced by the
	 * chooser's result.
	 */
	String countryPhoneCode = "";
	/**
	 * Index into country_group of the country shown, or -1 while none is picked; it is sent to and
	 * read back from ChooseCountryCodeActivity.
	 */
	int selectionPostion = -1;
    /**
     * Sets up tabs, handlers, views and listeners in this order: delMsg runs before initView, and
     * both run before the tab listener and the submit buttons can fire.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd);
        Constants.isStop = false;
        Log.i("lujingang", "profile_ext_req");
        try {
			// Requests the extended profile only when online and no reply has arrived yet; a
			// thrown exception is swallowed so the screen still opens.
			if (Constants.isOffline == false&&JNIMsgProxy.is_profile_ext_res==false) {
			    JniConfig.jniUtil.profile_ext_req(0, null); //个人资料查询
			}
		} catch (Exception e) {
		}
        // The caller may open either tab through the "tabId" extra; 0 (profile) is the default.
        mCurSelectTabIndex = this.getIntent().getIntExtra("tabId", 0);
        // Resets the service's tab index to 0 even when tab 1 is opened; onTabChanged sets it
        // again when the user switches tabs.
        BackGroundService.tabId = 0;

        tabHost = this.getTabHost();

        // Tabs must be added in this order because composeLayout appends each tab icon to
        // imageList, and onTabChanged reads the icons by position 0 and 1.
        tabHost.addTab(tabHost.newTabSpec("one")
                        .setIndicator(composeLayout(getString(R.string.emergency_str84), R.mipmap.profile_tab1))
                        .setContent(R.id.change_user_info_lay));

        tabHost.addTab(tabHost.newTabSpec("two")
                        .setIndicator(composeLayout(getString(R.string.emergency_str83), R.mipmap.pwd_tab2))
                        .setContent(R.id.change_pwdlay));
        // setCurrentTab is called before the tab-change listener exists, so the listener's icon
        // and title updates do not run for this first selection; the loop below colours the titles
        // instead.
        tabHost.setCurrentTab(mCurSelectTabIndex);
        // Creates the static handler before anything can send a reply that it must receive.
        delMsg();
        initView();
        initListeners();
        if (BusinessLoginActivity.notificationManager != null) {
            BusinessLoginActivity.notificationManager.cancelAll();
        }
        // Tags the native proxy with this screen; onDestroy clears the tag only if it still
        // matches.
        JNIMsgProxy.flag = "PasswordChangeActivity_changePwd";
        // highlight the title of the selected tab
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            // The selected tab title gets an opaque blue (2, 154, 228) and every other title a
            // translucent black at alpha 138; a missing tab_tv view throws, and the empty catch
            // skips that tab.
            if (i == mCurSelectTabIndex) {
                {
                    try {
                        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(mCurSelectTabIndex)
                                .findViewById(R.id.tab_tv);
                        Log.i("lujingang", "tv==null" + (tv == null));
                        tv.setTextColor(Color.argb(255, 2, 154, 228));
                    } catch (Exception e) {

                    }


                }
            } else {

                try {
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv);

                    tv.setTextColor(Color.argb(138, 0, 0, 0));
                } catch (Exception e) {

                }
            }

        }
    }


    /**
     * Looks up all views and fills both forms. The profile fields are filled from
     * BackGroundService.user, and the country label is resolved last through initCountryCode.
     */
    public void initView(){
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title2 = (TextView) findViewById(R.id.tv_common_title2);
        tv_title2.setText(R.string.emergency_str84);
        firstname_error_format=(TextView)findViewById(R.id.firstname_error_format);
        lastname_error_format=(TextView)findViewById(R.id.lastname_error_format);
        tv_error_info1=(TextView)findViewById(R.id.tv_error_info1);
        tv_error_info2=(TextView)findViewById(R.id.tv_error_info2);
        tv_error_info3=(TextView)findViewById(R.id.tv_error_info3);
        tv_title.setText(R.string.emergency_str83);
        iv_back = (ImageView) findViewById(R.id.back_btn);
        iv_back2 = (ImageView) findViewById(R.id.back_btn2);
        Constants.mContext = PasswordChangeActivity.this;

        submmit = (TextView) findViewById(R.id.tv_send);
        submmit.setText(R.string.Submit);
        // The password submit starts disabled; pwdTextChangedListener enables it once all three
        // password fields are filled.
        submmit.setEnabled(false);
        submmit.setTextColor(getResources().getColor(R.color.gray));
        pwd = (EditText) findViewById(R.id.change_pwd_oldpwd);
        newpwd = (EditText) findViewById(R.id.change_pwd_newpwd);
        repwd = (EditText) findViewById(R.id.change_pwd_repwd);

        // limit the byte length of the old password input
        EmojiFilter emf = new EmojiFilter();
        // The current-password field gets the 32-byte limit of the library filter; the two
        // new-password fields use the custom filter below instead.
        emf.setMaxByteLength(32);
        pwd.setFilters(new InputFilter[] { emf});
 
        // new password inputs reject spaces and are limited in byte length
        EmojiFilter emf2 = new EmojiFilter() {
            // Rejects an inserted single space and any edit that would push the field's
            // default-charset byte length past 32. It builds the would-be text from the kept
            // prefix, the inserted part and the kept suffix; returning "" drops the insertion and
            // returning null keeps it. Example: 30 bytes present plus a 3-byte character gives 33,
            // so the character is refused.
            @Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if(source.equals(" ")){
					return "";
				}else if((dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length())).getBytes().length > 32){
					return "";
				}else{
					return null;
				}
				
			}
        };
        // The same filter instance serves both fields; it keeps no state of its own, so sharing is
        // harmless.
        newpwd.setFilters(new InputFilter[] { emf2});
        repwd.setFilters(new InputFilter[] { emf2});


        // Each field gets its own watcher, but every watcher re-checks all three fields, so a
        // change in any one updates the submit button.
        pwd.addTextChangedListener(new pwdTextChangedListener());
        newpwd.addTextChangedListener(new pwdTextChangedListener());
        repwd.addTextChangedListener(new pwdTextChangedListener());

        // The typeface is set before the transformation method so the masked fields keep the
        // default font rather than a monospace one.
        pwd.setTypeface(Typeface.DEFAULT);
        pwd.setTransformationMethod(new PasswordTransformationMethod());
        newpwd.setTypeface(Typeface.DEFAULT);
        newpwd.setTransformationMethod(new PasswordTransformationMethod());
        repwd.setTypeface(Typeface.DEFAULT);
        repwd.setTransformationMethod(new PasswordTransformationMethod());
        
        //userinfo
        firstNameEdit= (EditText) findViewById(R.id.edit1);
        lastNameEdit = (EditText) findViewById(R.id.edit2);
        emailEdit= (EditText) findViewById(R.id.edit3);
        contactCategoryEdit= (EditText) findViewById(R.id.edit4);
        phone_country_code_Edit= (EditText) findViewById(R.id.edit5);
        cellPhoneEdit= (EditText) findViewById(R.id.edit6);
        workExtensionEdit= (EditText) findViewById(R.id.edit7);
        homePhoneEdit= (EditText) findViewById(R.id.edit8);
        buildingGroupEdit= (EditText) findViewById(R.id.edit9);
        roleGroupEdit= (EditText) findViewById(R.id.edit10);     
        crisisGroupEdit= (EditText) findViewById(R.id.edit11);
        workPhoneEditText= (EditText) findViewById(R.id.edit12);
        teacherIDEditText= (EditText) findViewById(R.id.edit13);
        gmailEditText= (EditText) findViewById(R.id.edit14);
        email_error_format=(TextView)findViewById(R.id.email_error_format);
        tv_choose_country=(TextView)findViewById(R.id.tv_choose_country);
        change_pwd_lay=(LinearLayout)findViewById(R.id.change_pwd_lay);
        user_info_listview=(ScrollView) findViewById(R.id.user_info_listview);
        
        // BackGroundService.user must already be set when this screen opens; each getter is
        // dereferenced here without a null check.
        firstNameEdit.setText(BackGroundService.user.getFirstname());
        lastNameEdit.setText(BackGroundService.user.getLastname());
        emailEdit.setText(BackGroundService.user.getEmail());
        contactCategoryEdit.setText(BackGroundService.user.getCategoryString());
        // The category is shown but cannot be edited; it is still copied into the profile record
        // on submit.
        contactCategoryEdit.setEnabled(false);
        phone_country_code_Edit.setText(BackGroundService.user.getPhoneCountryCode());
        cellPhoneEdit.setText(BackGroundService.user.getCellphone());
        workPhoneEditText.setText(BackGroundService.user.getWorkPhone());
        workExtensionEdit.setText(BackGroundService.user.getWorkExtension());
        homePhoneEdit.setText(BackGroundService.user.getHomephone());
        buildingGroupEdit.setText(BackGroundService.user.getBuildingGroup());
        roleGroupEdit.setText(BackGroundService.user.getRoleGrou());
        crisisGroupEdit.setText(BackGroundService.user.getCrisisGroup());
        teacherIDEditText.setText(BackGroundService.user.getTeacherId());
        gmailEditText.setText(BackGroundService.user.getGmail());
        

        submitUserInfoBtn=(TextView)findViewById(R.id.tv_send2);
        submitUserInfoBtn.setText(R.string.Submit);
        submitUserInfoBtn.setVisibility(View.VISIBLE);
        String[] country_group= getResources().getStringArray(R.array.country_group); 
        for(int i=0;i<country_group.length;i++){
        	String c = country_group[i];
        	// Each array entry has the form "name,code"; an entry without a comma gives indexOf
        	// -1, and substring then throws because the end index is negative.
        	String countryStr = c.substring(0,c.indexOf(","));
        	String countryCode = c.substring(c.indexOf(",")+1);
        	countryMap.put(""+countryCode, ""+countryStr);
        	countryList.add(countryStr);
        }
        lay_choose_country_code=(LinearLayout)findViewById(R.id.lay_choose_country_code);
        tv_choose_country_code=(TextView)findViewById(R.id.tv_choose_country_code);
        // The field countryPhoneCode is set here because initCountryCode reads the field, not its
        // first argument.
        countryPhoneCode = BackGroundService.user.getPhoneCountryCode();
        initCountryCode(countryPhoneCode,BackGroundService.user.getCellphone());
    }
        
    
    // picks the country shown for the dialing code, using the leading digits of the phone number where codes are shared
    public void initCountryCode(String code,String phone){
    	// Decides which country label to show for the dialing code held in countryPhoneCode,
    	// looking at the leading digits of the phone number for codes shared by several entries.
    	// The special_country_codes array is read by fixed positions 0 to 9, so it must hold at
    	// least ten names that also appear in country_group. selectionPostion is assigned only
    	// when a match is found; otherwise it keeps its previous value, from the chooser or an
    	// earlier call. Every search loop runs to the end without breaking, so if a name occurs
    	// twice, the last index wins.
    	String[] specialCounutry = getResources().getStringArray(R.array.special_country_codes); 
    	// With no phone number the prefix rules cannot apply, so the label comes straight from
    	// countryMap, falls back to a generic string for an unknown code, or is blank when there
    	// is no code.
    	if(phone==null||phone.equals("")){
    		if(countryPhoneCode!=null&&!countryPhoneCode.equals("")){
				if(countryMap.get(countryPhoneCode)!=null){
				tv_choose_country.setText(countryMap.get(countryPhoneCode));
				tv_choose_country_code.setText("(+"+countryPhoneCode+")");
				}else{
					tv_choose_country.setText(R.string.EditAccountActivity_str31);
					tv_choose_country_code.setText("");
				}
			}else{
				tv_choose_country.setText("");
	        	tv_choose_country_code.setText("");
			}
    		return;
    	}
    	// Code "1" uses the first three digits of a number longer than three characters; the
    	// prefix lists map to special entries 0 and 1, and every other prefix maps to entry 2.
    	if(countryPhoneCode.equals("1")){
    		if(phone.length()>3){
    			String str = phone.substring(0, 3);
    			// The check is a substring test against the pipe-joined list, so "416" matches
    			// because it appears between separators.
    			if("780|403|250|604|807|519|204|506|709|867|902|519|705|613|807|416|905|514|450|418|819|306|867|204|226|289|306|403|416|418|450|506|514|519|604|613|647|705|709|778|780|819|867|902".contains(str)){
    				String s = specialCounutry[0];
        			for(int i=0;i<countryList.size();i++){
        				if(countryList.get(i).equals(s)){
        					selectionPostion = i;
        				}
        			}
    			}else{
    				if("787|939".contains(str)){
    					String s = specialCounutry[1];
            			for(int i=0;i<countryList.size();i++){
            				if(countryList.get(i).equals(s)){
            					selectionPostion = i;
            				}
            			}
        			}else{
        				String s = specialCounutry[2];
            			for(int i=0;i<countryList.size();i++){
            				if(countryList.get(i).equals(s)){
            					selectionPostion = i;
            				}
            			}
        			}
    			}
    		}else{
    			// For a number of three characters or fewer, the whole number is tested against
    			// the same list instead of a three-digit prefix.
    			if("780|403|250|604|807|519|204|506|709|867|902|519|705|613|807|416|905|514|450|418|819|306|867|204|226|289|306|403|416|418|450|506|514|519|604|613|647|705|709|778|780|819|867|902".contains(phone)){
    				String s = specialCounutry[0];
        			for(int i=0;i<countryList.size();i++){
        				if(countryList.get(i).equals(s)){
        					selectionPostion = i;
        				}
        			}
    			}else{
    				if("787|939".contains(phone)){
    					String s = specialCounutry[1];
            			for(int i=0;i<countryList.size();i++){
            				if(countryList.get(i).equals(s)){
            					selectionPostion = i;
            				}
            			}
        			}else{
        				String s = specialCounutry[2];
            			for(int i=0;i<countryList.size();i++){
            				if(countryList.get(i).equals(s)){
            					selectionPostion = i;
            				}
            			}
        			}
    			}
    		}
    	}else{
    		// Code "7" looks only at the first digit, and only when the number is longer than one
    		// character: "6" or "7" maps to entry 3, anything else to entry 4.
    		if(countryPhoneCode.equals("7")){
    			if(phone.length()>1){
	    			String cc = phone.substring(0,1);
	    			if("6|7".contains(cc)){
	    				String s = specialCounutry[3];
	        			for(int i=0;i<countryList.size();i++){
	        				if(countryList.get(i).equals(s)){
	        					selectionPostion = i;
	        				}
	        			}
	    			}else{
	    				String s = specialCounutry[4];
	        			for(int i=0;i<countryList.size();i++){
	        				if(countryList.get(i).equals(s)){
	        					selectionPostion = i;
	        				}
	        			}
	    			}
    			}
    		}else{
    			// Code "44": the first four digits "1624" map to entry 5, and a first digit 7 maps
    			// to entry 6; any other number sets nothing, so the fallback by code below applies
    			// unless an earlier selection is still set.
    			if(countryPhoneCode.equals("44")){
    				if(phone.length()>4){
	    				String str = phone.substring(0, 4);
	    				// Example: the number "1624123456" gives the prefix "1624" and selects
	    				// entry 5; "7700900123" gives "7700" and selects entry 6.
	    				if(str.equals("1624")){
	    					String s = specialCounutry[5];
	            			for(int i=0;i<countryList.size();i++){
	            				if(countryList.get(i).equals(s)){
	            					selectionPostion = i;
	            				}
	            			}
	    				}else{
	    					if(str.indexOf("7")==0){
	    						String s = specialCounutry[6];
		            			for(int i=0;i<countryList.size();i++){
		            				if(countryList.get(i).equals(s)){
		            					selectionPostion = i;
		            				}
		            			}
	    					}
	    				}
    				}else{
    					// A number of four characters or fewer is compared whole, so only exactly
    					// "1624" selects entry 5.
    					if(phone.equals("1624")){
    						String s = specialCounutry[5];
    	        			for(int i=0;i<countryList.size();i++){
    	        				if(countryList.get(i).equals(s)){
    	        					selectionPostion = i;
    	        				}
    	        			}
    					}else{
    						if(phone.indexOf("7")==0){
    							String s = specialCounutry[6];
        		            	for(int i=0;i<countryList.size();i++){
        		            		if(countryList.get(i).equals(s)){
        		            			selectionPostion = i;
        		            		}
        		            	}
        					}
    					}
    				}
    			}else{
    				// Code "61" checks in order: first digit 8 gives entry 8; prefix "147" or
    				// "145", or first digit 4, gives entry 7; anything else gives entry 9.
    				if(countryPhoneCode.equals("61")){
    					try {
							// An empty number cannot reach here, but a one- or two-digit number
							// that does not start with 8 makes substring(0,3) throw; the catch
							// then leaves the selection unchanged.
							String mobile = phone.substring(0,1);
							if(mobile.equals("8")){
								String s = specialCounutry[8];
			        			for(int i=0;i<countryList.size();i++){
			        				if(countryList.get(i).equals(s)){
			        					selectionPostion = i;
			        				}
			        			}
							}else{
								 String m = phone.substring(0,3);
				    			 String n = phone.substring(0,1);
				    			 if(m.equals("147")||m.equals("145")||n.equals("4")){
				    				String s = specialCounutry[7];
				        			for(int i=0;i<countryList.size();i++){
				        				if(countryList.get(i).equals(s)){
				        					selectionPostion = i;
				        				}
				        			}
				    			 }else{
				    				String s = specialCounutry[9];
				        			for(int i=0;i<countryList.size();i++){
				        				if(countryList.get(i).equals(s)){
				        					selectionPostion = i;
				        				}
				        			}
				    			 }
							}
						} catch (Exception e) {
						}
    				}
    			}
    		}
    	}
    	// A selected index reads the name from the same country_group entry, so the label matches
    	// what the chooser would highlight; the code shown stays countryPhoneCode.
    	if(selectionPostion>=0){
	        try {
	        	String phone_code = this.getResources().getStringArray(R.array.country_group)[selectionPostion];
				String countryName = phone_code.substring(0,phone_code.indexOf(","));
				if(countryName!=null){
				tv_choose_country.setText(countryName);
				tv_choose_country_code.setText("(+"+countryPhoneCode+")");
				}
			} catch (Exception e) {
			}
        }else{
        	// With no selection, the label falls back to the map lookup by code, following the
        	// same three cases as the no-phone branch above.
        	if(countryPhoneCode!=null&&!countryPhoneCode.equals("")){
				if(countryMap.get(countryPhoneCode)!=null){
				tv_choose_country.setText(countryMap.get(countryPhoneCode));
				tv_choose_country_code.setText("(+"+countryPhoneCode+")");
				}else{
					tv_choose_country.setText(R.string.EditAccountActivity_str31);
					tv_choose_country_code.setText("");
				}
			}else{
				tv_choose_country.setText("");
	        	tv_choose_country_code.setText("");
			}
        }
    }
    /**
     * Receives the chooser's result. Only resultCode 1 with data applies the new code and index;
     * any returned data also re-checks whether the profile differs from the stored one.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			// The chooser returns the dialing code under "countryCode" and its row under
			// "selectionPostion", using the same extra names this screen sends.
			if (resultCode == 1) {
				countryPhoneCode = data.getStringExtra("countryCode");
				selectionPostion = data.getIntExtra("selectionPostion", -1);
				// A missing code becomes "", so the equals check below cannot hit null and the
				// edit field is cleared rather than set to null.
				if(countryPhoneCode==null){
					countryPhoneCode = "";
				}
				if(countryPhoneCode==null||countryPhoneCode.equals("")){
					tv_choose_country.setText("");
					tv_choose_country_code.setText("");
				}else{
					if(selectionPostion>=0){
							try {
								String s = this.getResources().getStringArray(R.array.country_group)[selectionPostion];
							        String countryName = s.substring(0,s.indexOf(","));
						        if(countryName!=null){
						        	tv_choose_country.setText(countryName);
						        	tv_choose_country_code.setText("(+"+countryPhoneCode+")");
					        	}
							} catch (Exception e) {
							}
					}
				}
				// Writing the code into its edit field fires that field's watcher, which runs
				// initSubmitBtn again.
				phone_country_code_Edit.setText(countryPhoneCode);
			}
			// Also runs when resultCode is not 1, so the button state always matches the form
			// after returning from the chooser.
			initSubmitBtn();
		}
	}
    /**
     * Enables the profile submit button only while isPrfileChanged finds at least one compared
     * field that differs from the stored profile.
     */
    public void initSubmitBtn(){
    	if(isPrfileChanged()){
    		submitUserInfoBtn.setEnabled(true);
    		submitUserInfoBtn.setTextColor(getResources().getColor(R.color.blue_text_color));
    	}else{
    		submitUserInfoBtn.setEnabled(false);
    		submitUserInfoBtn.setTextColor(getResources().getColor(R.color.gray));
    	}
    }
    /**
     * Wires every input, the tab switch and both submit buttons. Many of the text watchers call
     * initSubmitBtn, so the profile submit button follows every edit.
     */
    private void initListeners() {
    	// Only onTextChanged does work in these watchers; the other callbacks are empty.
    	firstNameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				initSubmitBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
    	lastNameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				initSubmitBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
    	emailEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				initSubmitBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
    	contactCategoryEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				initSubmitBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
    	phone_country_code_Edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				initSubmitBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
    	cellPhoneEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				initSubmitBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
    	workExtensionEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				initSubmitBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
    	homePhoneEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				initSubmitBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
    	buildingGroupEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				initSubmitBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
    	roleGroupEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				initSubmitBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
    	crisisGroupEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				initSubmitBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
    	
    	workPhoneEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				initSubmitBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
    	teacherIDEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				initSubmitBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
    	gmailEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				initSubmitBtn();
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
    	// The name checks run when a field loses focus: a blank or whitespace-only name shows the
    	// error label, and anything else hides it.
    	firstNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(!hasFocus){
					if(firstNameEdit.getText().toString().trim().equals("")){
						firstname_error_format.setVisibility(View.VISIBLE);
					}else{
						firstname_error_format.setVisibility(View.GONE);
					}
				}				
			}
		});
    	
    	lastNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(!hasFocus){
					if(lastNameEdit.getText().toString().trim().equals("")){
						lastname_error_format.setVisibility(View.VISIBLE);
					}else{
							lastname_error_format.setVisibility(View.GONE);
					}
				}				
			}
		});

        // Both back arrows route through onBackPressed, so they also clear pushNotification before
        // onStop runs.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });
        iv_back2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Request code 1 starts the chooser with the current code and row so it can preselect
        // them; the reply arrives in onActivityResult.
        lay_choose_country_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent_choose_country_code = new Intent(PasswordChangeActivity.this,ChooseCountryCodeActivity.class);
				intent_choose_country_code.putExtra("countryCode", ""+countryPhoneCode);
				intent_choose_country_code.putExtra("selectionPostion", selectionPostion);
				startActivityForResult(intent_choose_country_code, 1);
			}
		});
        
        // A touch on either form's background closes the keyboard only while isHidden says it is
        // open; toggleSoftInput would otherwise open it. Returning false leaves the touch to the
        // normal scroll handling.
        change_pwd_lay.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!isHidden){
					isHidden=true;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// hide the soft keyboard
				}
				return false;
			}
		});
        user_info_listview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!isHidden){
					isHidden=true;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// hide the soft keyboard
				}
				return false;
			}
		});
        // Writes newStr into the field picked by the message code (1 first name, 2 country code, 3
        // last name, 4 email, 5 cell, 6 extension, 7 work phone, 8 home phone, 9 gmail) and moves
        // the cursor to the end. A filter can shorten the text, which would make setSelection past
        // the end throw, so the catch skips the move.
        handler2 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
        		if(msg.what==1){
                	firstNameEdit.setText(newStr);
                	try {
                		firstNameEdit.setSelection(newStr.length());
					} catch (Exception e) {
					}
                }else if(msg.what==2){
                	phone_country_code_Edit.setText(newStr);
                	try {
                		phone_country_code_Edit.setSelection(newStr.length());
					} catch (Exception e) {
					}
                }else if(msg.what==3){
                	lastNameEdit.setText(newStr);
                	try {
						lastNameEdit.setSelection(newStr.length());
					} catch (Exception e) {
					}
                }else if(msg.what==4){
                	emailEdit.setText(newStr);
                	try {
						emailEdit.setSelection(newStr.length());
					} catch (Exception e) {
					}
                }else if(msg.what==5){
                	cellPhoneEdit.setText(newStr);
                	try {
						cellPhoneEdit.setSelection(newStr.length());
					} catch (Exception e) {
					}
                }else if(msg.what==6){
                	workExtensionEdit.setText(newStr);
                	try {
						workExtensionEdit.setSelection(newStr.length());
					} catch (Exception e) {
					}
                }else if(msg.what==7){
                	workPhoneEditText.setText(newStr);
                	try {
						workPhoneEditText.setSelection(newStr.length());
					} catch (Exception e) {
					}
                }else if(msg.what==8){
                	homePhoneEdit.setText(newStr);
                	try {
						homePhoneEdit.setSelection(newStr.length());
					} catch (Exception e) {
					}
                }else if(msg.what==9){
                	gmailEditText.setText(newStr);
                	try {
						gmailEditText.setSelection(newStr.length());
					} catch (Exception e) {
					}
                }
            	super.handleMessage(msg);
            }

        };
        
        // Byte limits for the profile fields: country code 10, names 20, email and gmail 50, phone
        // numbers 15, extension 10. They match the slot sizes in the profile record, so a typed
        // value always fits its slot.
        EmojiFilter emf_countryPhhoneCode = new EmojiFilter();
        emf_countryPhhoneCode.setMaxByteLength(10);
        phone_country_code_Edit.setFilters(new InputFilter[] { emf_countryPhhoneCode});
        
        EmojiFilter emf_firstName = new EmojiFilter();
        emf_firstName.setMaxByteLength(20);
        firstNameEdit.setFilters(new InputFilter[] { emf_firstName});
        // Both name fields share one filter instance with a 20-byte limit.
        lastNameEdit.setFilters(new InputFilter[] { emf_firstName});
        
        EmojiFilter emf_email = new EmojiFilter();
        emf_email.setMaxByteLength(50);
        emailEdit.setFilters(new InputFilter[] { emf_email});
        
        // On losing focus, the email error shows only when the text is non-empty, fails the
        // pattern, and differs from the stored gmail value.
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if(!hasFocus){
					String str = emailEdit.getText().toString().trim();
					if(!str.equals("")
							&&!str.matches("[\\w\\.\\-\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@([\\w\\-]+\\.)+([A-Za-z]{2,6})$")
							&&!str.trim().equals(BackGroundService.user.getGmail().trim())){
						email_error_format.setVisibility(View.VISIBLE);
					}else{
						email_error_format.setVisibility(View.GONE);
					}
				}
			}
		});
        
        EmojiFilter emf_homePhone = new EmojiFilter();
        emf_homePhone.setMaxByteLength(15);
        // The filter variables are named after other fields, but the limits applied are those
        // listed above: cell, work and home phone each get 15 bytes.
        cellPhoneEdit.setFilters(new InputFilter[] { emf_homePhone});
        
        EmojiFilter emf_workExtension = new EmojiFilter();
        emf_workExtension.setMaxByteLength(10);
        workExtensionEdit.setFilters(new InputFilter[] { emf_workExtension});
        
        EmojiFilter emf_teacherPhone = new EmojiFilter();
        emf_teacherPhone.setMaxByteLength(15);
        workPhoneEditText.setFilters(new InputFilter[] { emf_teacherPhone});
        
        EmojiFilter emf_cellPhone = new EmojiFilter();
        emf_cellPhone.setMaxByteLength(15);
        homePhoneEdit.setFilters(new InputFilter[] { emf_cellPhone});
        
        EmojiFilter emf_gmail = new EmojiFilter();
        emf_gmail.setMaxByteLength(50);
        gmailEditText.setFilters(new InputFilter[] { emf_gmail});
        // On each tab switch both submit buttons are made visible, both icons are reset to their
        // inactive images, and then the selected tab's icon, index and the service's tabId are
        // set.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String arg0) {

                submitUserInfoBtn.setVisibility(View.VISIBLE);
                submmit.setVisibility(View.VISIBLE);
                // Position 0 is the first tab's icon and position 1 the second's, because
                // composeLayout appended them in the order the tabs were added.
                ImageView btn_my_news_fristImg = imageList.get(0);
                ImageView btn_account_secondImg = imageList.get(1);
                btn_my_news_fristImg.setImageDrawable(getResources().getDrawable(R.mipmap.profile_tab2));
                btn_account_secondImg.setImageDrawable(getResources().getDrawable(R.mipmap.pwd_tab2));
                // Tags other than "one" and "two" leave both icons inactive and the index
                // unchanged.
                if (arg0.equalsIgnoreCase("one")) {
                    BackGroundService.tabId = 0;
                    mCurSelectTabIndex = 0;
                    btn_my_news_fristImg.setImageDrawable(getResources().getDrawable(R.mipmap.profile_tab1));
                } else if (arg0.equalsIgnoreCase("two")) {
                    BackGroundService.tabId = 1;
                    mCurSelectTabIndex = 1;
                    btn_account_secondImg.setImageDrawable(getResources().getDrawable(R.mipmap.pwd_tab1));
                }

                // highlight the title of the selected tab
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    if (i == mCurSelectTabIndex) {
                        {
                            try {
                                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(mCurSelectTabIndex)
                                        .findViewById(R.id.tab_tv);
                                Log.i("lujingang", "tv==null" + (tv == null));
                                tv.setTextColor(Color.argb(255, 2, 154, 228));
                            } catch (Exception e) {

                            }


                        }
                    } else {

                        try {
                            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_tv);

                            tv.setTextColor(Color.argb(138, 0, 0, 0));
                        } catch (Exception e) {

                        }
                    }

                }
                 // Returning to the profile tab asks again for the extended profile, but only
                 // while online and before any reply has been marked received.
                 if (arg0.equals("one")) {
                     if(Constants.isOffline==false&&JNIMsgProxy.is_profile_ext_res==false){
                		 Log.i("lujingang", "profile_ext_req");
                		 JniConfig.jniUtil.profile_ext_req(0, null); //个人资料查询
                	 }
                }
            }
        });
        
        // The profile submit starts disabled; initSubmitBtn enables it after the first edit that
        // differs from the stored values.
        submitUserInfoBtn.setEnabled(false);
        submitUserInfoBtn.setTextColor(getResources().getColor(R.color.gray));
        submitUserInfoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the keyboard first so dialogs and toasts are not covered.
				if(!isHidden){
					isHidden = true;
    				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// hide the soft keyboard
    			}
				// Offline, only an error dialog is shown and nothing is sent.
				if(Constants.isOffline){
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							PasswordChangeActivity.this);
					builder.setCommentStr(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.setNegtiveInVisiable(true);
					builder.create().show();
				}else{
					try {
	                	// An exception inside isPrfileChanged, such as a null stored field, is
	                	// swallowed, and validation continues as if something changed.
	                	if(!isPrfileChanged()){
	                                Toast.makeText(PasswordChangeActivity.this,R.string.nochanged,Toast.LENGTH_SHORT).show();
	                                return;
	                        }
						} catch (Exception e) {
					}
	                	
	                	// Both name errors are updated before any early return, so the user sees
	                	// every empty name at once and not just the first.
	                	if(firstNameEdit.getText().toString().trim().equals("")){
	                                  firstname_error_format.setVisibility(View.VISIBLE);
	                        }else{
	    						firstname_error_format.setVisibility(View.GONE);
	                        }
	                        
	                        if(lastNameEdit.getText().toString().trim().equals("")){
	                                  lastname_error_format.setVisibility(View.VISIBLE);
	                        }else{
	    						lastname_error_format.setVisibility(View.GONE);
	                        }
	                        // flag becomes 1 when the email is non-empty, fails the pattern, and
	                        // differs from the stored email (the focus check compares with gmail
	                        // instead); a non-zero flag stops the submit.
	                        int flag = 0;
	    				   String str = emailEdit.getText().toString().trim();
	    				   if(!str.equals("")
	    						   &&!str.matches("[\\w\\.\\-\\!\\#\\$\\%\\&\\'\\*\\+\\-\\/\\=\\?\\^\\_\\`\\{\\|\\}\\~]+@([\\w\\-]+\\.)+([A-Za-z]{2,6})$")
	    						   &&!str.trim().equals(BackGroundService.user.getEmail().trim())){
	                                      	flag=1;
	                                              email_error_format.setVisibility(View.VISIBLE);
	                                              user_info_listview.smoothScrollTo(0, 0);
	    				   }else{
	                                 	email_error_format.setVisibility(View.GONE);
	    				   }
	                        // Each failed check scrolls the form to the top, where the error
	                        // labels are.
	                        if(firstNameEdit.getText().toString().trim().equals("")){
	                                 user_info_listview.smoothScrollTo(0, 0);
	                                 return;
	                        }
	                        if(lastNameEdit.getText().toString().trim().equals("")){
	                                 user_info_listview.smoothScrollTo(0, 0);
	                                 return;
	                        }

	                        if(flag!=0){
	                                 user_info_listview.smoothScrollTo(0, 0);
	                                 return;
	                        }
	    					String homePhoneStr = homePhoneEdit.getText().toString().trim();
	    					String cellPhoneStr = cellPhoneEdit.getText().toString().trim();
	    					String workPhoneStr = workPhoneEditText.getText().toString().trim();
	    					// A country code is required as soon as any of the three phone numbers
	    					// is filled; when all three are blank it may stay empty.
	    					if(!(homePhoneStr.equals("")&&cellPhoneStr.equals("")&&workPhoneStr.equals(""))&&phone_country_code_Edit.getText().toString().trim().equals("")){
	    						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(PasswordChangeActivity.this);
	    						builder.setCommentStr(R.string.country_code_need);
	    						builder.setTitle(R.string.dialog_title);
	    						builder.setPositiveButton(R.string.ok,
	    								new DialogInterface.OnClickListener() {
	    									public void onClick(DialogInterface dialog, int which) {
	    										dialog.dismiss();
	    									}
	    								});
	    						builder.setNegtiveInVisiable(true);
	    						builder.create().show();
	                            return;
	    					}
	                        // The loading dialog is built on Constants.mContext, which onResume
	                        // and initView point at this activity; the static handler dismisses it
	                        // when the reply arrives.
	                        myProgress = new LoadingDialog(Constants.mContext, R.layout.view_tips_loading2);
	                        myProgress.setCancelable(true);
	                        myProgress.setCanceledOnTouchOutside(true);
	                        myProgress.show();
	                        // Record layout: first name 0-19, last name 20-39, email 40-89,
	                        // category 90-139, country code 140-149, cell 150-164, work phone
	                        // 165-179, extension 180-189, home phone 190-204, building group
	                        // 205-254, role group 255-354, teacher ID 355-404, gmail 405-454, then
	                        // two flag bytes at 455 and 456, the crisis group count at 457-460,
	                        // and 30 bytes per crisis group from 461. Example: two crisis groups
	                        // give 461 + 60 = 521 bytes.
	                        byte mByte[] = new byte[461+30*BackGroundService.user.getCrisisSize()];
	                        byte[] msg_firstname = new byte[20];
	                        // Byte lengths use the platform default charset, so a 20-character
	                        // name with accented letters can exceed 20 bytes; in that case a toast
	                        // is shown, the dialog is closed and nothing is sent.
	                        if(firstNameEdit.getText().toString().trim().getBytes().length>20){
	                                Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str109, Toast.LENGTH_SHORT).show();
	                                if (myProgress != null && myProgress.isShowing()) {
	                                   myProgress.dismiss();
	                               }
	                               return;
	                        }
	                        // Each value is copied into a zero-filled buffer of its slot size, so
	                        // shorter text leaves trailing zero bytes inside its slot.
	                        System.arraycopy(firstNameEdit.getText().toString().trim().getBytes(), 0, msg_firstname, 0,firstNameEdit.getText().toString().trim().getBytes().length);
	                        // The whole slot is copied, zeros included, which keeps every
	                        // following offset fixed whatever the text length.
	                        System.arraycopy(msg_firstname, 0, mByte, 0, 20);
	                        byte[] msg_lastname = new byte[20];
	                        if(lastNameEdit.getText().toString().trim().getBytes().length>20){
	                                Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str110, Toast.LENGTH_SHORT).show();
	                                if (myProgress != null && myProgress.isShowing()) {
	                                   myProgress.dismiss();
	                               }
	                               return;
	                        }
	                        System.arraycopy(lastNameEdit.getText().toString().trim().getBytes(), 0, msg_lastname, 0,lastNameEdit.getText().toString().trim().getBytes().length);
	                        System.arraycopy(msg_lastname, 0, mByte, 20, 20);
	                        // The email slot holds 50 bytes, the same limit the input filter uses.
	                        byte[] msg_email = new byte[50];
	                        if(emailEdit.getText().toString().trim().getBytes().length>50){
	                                Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str111, Toast.LENGTH_SHORT).show();
	                                if (myProgress != null && myProgress.isShowing()) {
	                                   myProgress.dismiss();
	                               }
	                               return;
	                        }
	                        System.arraycopy(emailEdit.getText().toString().trim().getBytes(), 0,msg_email, 0,emailEdit.getText().toString().trim().getBytes().length);
	                        System.arraycopy(msg_email, 0, mByte, 40, 50);
	                        byte[] msg_cid = new byte[50];
	                        if(contactCategoryEdit.getText().toString().trim().getBytes().length>50){
	                                Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str112, Toast.LENGTH_SHORT).show();
	                                if (myProgress != null && myProgress.isShowing()) {
	                                   myProgress.dismiss();
	                               }
	                               return;
	                        }
	                        System.arraycopy(contactCategoryEdit.getText().toString().trim().getBytes(), 0,msg_cid, 0,contactCategoryEdit.getText().toString().trim().getBytes().length);
	                        System.arraycopy(msg_cid, 0, mByte, 90, 50);
	                        
	                        // The country code slot holds 10 bytes, matching its filter.
	                        byte[] msg_phone_country_code = new byte[10];
	                        if(phone_country_code_Edit.getText().toString().trim().getBytes().length>10){
	                                Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str113, Toast.LENGTH_SHORT).show();
	                                if (myProgress != null && myProgress.isShowing()) {
	                                   myProgress.dismiss();
	                               }
	                               return;
	                        }
	                        System.arraycopy(phone_country_code_Edit.getText().toString().trim().getBytes(), 0,msg_phone_country_code, 0,phone_country_code_Edit.getText().toString().trim().getBytes().length);
	                        System.arraycopy(msg_phone_country_code, 0, mByte, 140, 10);
	                        
	                        byte[] msg_cellphone = new byte[15];
	                        if(cellPhoneEdit.getText().toString().trim().getBytes().length>15){
	                                Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str114, Toast.LENGTH_SHORT).show();
	                                if (myProgress != null && myProgress.isShowing()) {
	                                   myProgress.dismiss();
	                               }
	                               return;
	                        }
	                        System.arraycopy(cellPhoneEdit.getText().toString().trim().getBytes(), 0,msg_cellphone, 0, cellPhoneEdit.getText().toString().trim().getBytes().length);
	                        System.arraycopy(msg_cellphone, 0, mByte, 150, 15);
	                        byte[] msg_workPhone = new byte[15];
	                        if(workPhoneEditText.getText().toString().trim().getBytes().length>15){
	                                Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str115, Toast.LENGTH_SHORT).show();
	                                if (myProgress != null && myProgress.isShowing()) {
	                                   myProgress.dismiss();
	                               }
	                               return;
	                        }
	                        System.arraycopy(workPhoneEditText.getText().toString().trim().getBytes(), 0, msg_workPhone, 0,workPhoneEditText.getText().toString().trim().getBytes().length);
	                        System.arraycopy(msg_workPhone, 0, mByte, 165, 15);
	                        byte[] msg_workExtension = new byte[10];
	                        if(workExtensionEdit.getText().toString().trim().getBytes().length>10){
	                                Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str116, Toast.LENGTH_SHORT).show();
	                                if (myProgress != null && myProgress.isShowing()) {
	                                   myProgress.dismiss();
	                               }
	                               return;
	                        }
	                        System.arraycopy(workExtensionEdit.getText().toString().trim().getBytes(), 0, msg_workExtension, 0,workExtensionEdit.getText().toString().trim().getBytes().length);
	                        System.arraycopy(msg_workExtension, 0, mByte, 180, 10);
	                        byte[] msg_homePhone = new byte[15];
	                        if(homePhoneEdit.getText().toString().trim().getBytes().length>15){
	                                Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str117, Toast.LENGTH_SHORT).show();
	                                if (myProgress != null && myProgress.isShowing()) {
	                                   myProgress.dismiss();
	                               }
	                               return;
	                        }
	                        System.arraycopy(homePhoneEdit.getText().toString().trim().getBytes(), 0, msg_homePhone, 0,homePhoneEdit.getText().toString().trim().getBytes().length);
	                        System.arraycopy(msg_homePhone, 0, mByte, 190, 15);
	                        // These three fields have no input filter, so longer text is cut to
	                        // the slot size instead of being rejected; a multi-byte character can
	                        // be split at the cut.
	                        byte[] msg_buildingGroup = new byte[50];
	                        System.arraycopy(buildingGroupEdit.getText().toString().trim().getBytes(), 0, msg_buildingGroup, 0,Math.min(buildingGroupEdit.getText().toString().trim().getBytes().length, 50));
	                        System.arraycopy(msg_buildingGroup, 0, mByte, 205, 50);
	                        byte[] msg_roleGroup = new byte[100];
	                        System.arraycopy(roleGroupEdit.getText().toString().trim().getBytes(), 0, msg_roleGroup, 0,Math.min(roleGroupEdit.getText().toString().trim().getBytes().length, 100));
	                        System.arraycopy(msg_roleGroup, 0, mByte, 255, 100);
	                        byte[] msg_teacherID = new byte[50];
	                        System.arraycopy(teacherIDEditText.getText().toString().trim().getBytes(), 0, msg_teacherID, 0, Math.min(teacherIDEditText.getText().toString().trim().getBytes().length, 50));
	                        System.arraycopy(msg_teacherID, 0, mByte, 355, 50);
	                        
	                        byte[] msg_gmail = new byte[50];
	                        if(gmailEditText.getText().toString().trim().getBytes().length>50){
	                                Toast.makeText(PasswordChangeActivity.this, R.string.emergency_str111, Toast.LENGTH_SHORT).show();
	                                if (myProgress != null && myProgress.isShowing()) {
	                                   myProgress.dismiss();
	                               }
	                               return;
	                        }
	                        System.arraycopy(gmailEditText.getText().toString().trim().getBytes(), 0,msg_gmail, 0,gmailEditText.getText().toString().trim().getBytes().length);
	                        System.arraycopy(msg_gmail, 0, mByte, 405, 50);
	                        // The two permission bytes are copied from the stored profile
	                        // unchanged, since this form does not edit them.
	                        byte[] rosterPermission = new byte[1];
	                        rosterPermission[0] = BackGroundService.user.getRosterPermission();
	                        System.arraycopy(rosterPermission, 0, mByte, 455, 1);     
	                        
	                        byte[] alertRelease = new byte[1];
	                        alertRelease[0] = BackGroundService.user.getAlertRelease();
	                        System.arraycopy(alertRelease, 0, mByte, 456, 1);
	                        
	                        // The crisis group count takes four bytes in ByteUtil.int2byte's
	                        // layout, and it also sizes the array, so it must agree with the
	                        // stored crisis group bytes.
	                        byte[] crisisGroupSize = ByteUtil.int2byte(BackGroundService.user.getCrisisSize());
	                        System.arraycopy(crisisGroupSize, 0, mByte, 457, 4);
	                        
	                        // The stored crisis group bytes are copied as they are; when none
	                        // exist, the tail stays zero-filled.
	                        if(BackGroundService.user.getCrisisGroupBytes()!=null)
	                        	System.arraycopy(BackGroundService.user.getCrisisGroupBytes(), 0, mByte, 461, BackGroundService.user.getCrisisGroupBytes().length);
	                        // isOffline was already checked at the start of this click, so this
	                        // repeats the check just before sending.
	                        if (Constants.isOffline == false) {
	                        	JniConfig.jniUtil.personal_info_set_req(mByte, mByte.length);
	                        }
				}
                
			}
		});

        // Validates and sends a password change. The checks run in order (current password, new
        // length, confirmation), and each failure shows only its own error label.
        submmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(Constants.isOffline){
                    MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                            PasswordChangeActivity.this);
                    builder.setCommentStr(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                    return;
                }
                // The keyboard is closed only after the offline check, so an offline tap leaves it
                // as it was.
                if(!isHidden){
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);// hide the soft keyboard
                }
                // All three error labels are cleared first so earlier messages do not stay beside
                // a new one.
                tv_error_info1.setVisibility(View.GONE);
                tv_error_info2.setVisibility(View.GONE);
                tv_error_info3.setVisibility(View.GONE);
                String new_pwd = newpwd.getText().toString().trim();
                final String old_pwd = pwd.getText().toString().trim();
                String re_pwd = repwd.getText().toString().trim();
                // The typed current password is checked locally against Constants.pwd before any
                // request; a mismatch stops here without contacting the server.
                if (!old_pwd.equals(Constants.pwd)) {
                    tv_error_info1.setVisibility(View.VISIBLE);
                    tv_error_info1.setText(R.string.old_pwd_error);
                    return;
                } else if (new_pwd.getBytes().length < 3) {
                    // The minimum is three bytes, not three characters: "ab" (2 bytes) is rejected
                    // and "abc" is accepted.
                    tv_error_info2.setVisibility(View.VISIBLE);
                    tv_error_info2.setText(R.string.register_activity_str13);
                } else if (!new_pwd.equals(re_pwd)) {
                    tv_error_info3.setVisibility(View.VISIBLE);
                    tv_error_info3.setText(R.string.old_and_new_pwd_nomatch);
                } else {
                    // new password in the first 32 bytes, current password in the last 32
                    byte[] mByte = new byte[64];
                    // New password at offset 0 and current password at offset 32, each zero-padded
                    // in a 32-byte half. The input filter keeps the new password within 32 bytes
                    // so it fits its half.
                    System.arraycopy(new_pwd.getBytes(), 0, mByte, 0, new_pwd.toString().getBytes().length);
                    // The current password is read from Constants.pwd again, so the request
                    // carries the stored value rather than the typed one, although they were just
                    // checked to be equal.
                    nowPwd = Constants.pwd;
                    System.arraycopy(nowPwd.getBytes(), 0, mByte, 32,
                            nowPwd.getBytes().length);
                    myProgress = new LoadingDialog(Constants.mContext, R.layout.view_tips_loading2);
                    myProgress.setCancelable(true);
                    myProgress.setCanceledOnTouchOutside(true);
                    myProgress.show();
                    if (Constants.isOffline == false) {
                        // The proxy tag is set again before the request, since another screen may
                        // have changed it after onCreate.
                        JNIMsgProxy.flag = "PasswordChangeActivity_changePwd";
                        JniConfig.jniUtil.user_info_set_req((byte) 2, mByte);
                    } else {
                        myProgress.dismiss();
                    }
                }
            }
        });

    }
    /**
     * Reports whether any of nine edited fields, trimmed, differs from the trimmed stored value.
     * Category, building group, role group, crisis group and teacher ID are not compared. Example:
     * a stored first name "Ann" and a field showing " Ann " compare equal, so that field alone
     * does not count as a change.
     */
    public boolean isPrfileChanged(){
    	String firstNameStr = firstNameEdit.getText().toString().trim();
    	String lastNameStr = lastNameEdit.getText().toString().trim();
    	String emailStr = emailEdit.getText().toString().trim();
    	String cellPhoneStr = cellPhoneEdit.getText().toString().trim();
    	String workPhoneStr = workPhoneEditText.getText().toString().trim();
    	String workExtensionStr = workExtensionEdit.getText().toString().trim();
    	String homePhoneStr = homePhoneEdit.getText().toString().trim();
    	String gmailStr = gmailEditText.getText().toString().trim();
    	String countryCode = phone_country_code_Edit.getText().toString().trim();
		// Every stored getter is trimmed here, so a null stored value throws instead of counting
		// as a change.
		if (!BackGroundService.user.getFirstname().trim().equals(firstNameStr)) {
			return true;
		}
		if (!BackGroundService.user.getLastname().trim().equals(lastNameStr)) {
			return true;
		}
		if (!emailStr.equals(BackGroundService.user.getEmail().trim())) {
			return true;
		}
		if (!cellPhoneStr.equals(BackGroundService.user.getCellphone().trim())) {
			return true;
		}
		if (!workPhoneStr.equals(BackGroundService.user.getWorkPhone().trim())) {
			return true;
		}
		if (!workExtensionStr.equals(BackGroundService.user.getWorkExtension().trim())) {
			return true;
		}
		if (!homePhoneStr.equals(BackGroundService.user.getHomephone().trim())) {
			return true;
		}
		if (!gmailStr.equals(BackGroundService.user.getGmail().trim())) {
			return true;
		}
		if (!countryCode.equals(BackGroundService.user.getPhoneCountryCode().trim())) {
			return true;
		}
		return false;
    }
    /**
     * Shows a one-button error dialog with the given message resource; the negative button is
     * hidden.
     */
    private void showErrorDialog(int res) {
        MyMessageDialog.Builder builder = new MyMessageDialog.Builder(PasswordChangeActivity.this);
        builder.setCommentStr(res);
        builder.setTitle(R.string.dialog_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegtiveInVisiable(true);
        builder.create().show();
    }
    /**
     * Enables the password submit only while the current, new and confirmation fields are all
     * non-empty after trimming; the three instances share this rule.
     */
    private class pwdTextChangedListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {

        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            String oldpwd = PasswordChangeActivity.this.pwd.getText().toString().trim();
            String newpwdStr = PasswordChangeActivity.this.newpwd.getText().toString().trim();
            String relpwd = PasswordChangeActivity.this.repwd.getText().toString().trim();
            // Whitespace-only text counts as empty because of the trim.
            if (TextUtils.isEmpty(oldpwd) || TextUtils.isEmpty(newpwdStr) || TextUtils.isEmpty(relpwd)) {

                submmit.setEnabled(false);
                submmit.setTextColor(Color.LTGRAY);
            } else {
                submmit.setEnabled(true);
                submmit.setTextColor(getResources().getColor(R.color.blue));

            }
        }

    }

    /**
     * Installs the static handler that receives native replies. Code 1 is the password-change
     * result, code 2 the profile-save result, and code 3 a profile refresh; each reply carries a
     * "result" byte where 1 means success.
     */
    public void delMsg() {
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {

                if (msg.what == 1) {

                    // The boxed Byte is unboxed in the comparison below; a missing "result" reads
                    // as 0 and is treated as a failure.
                    Byte result = msg.getData().getByte("result", (byte) 0);
                    if (myProgress != null && myProgress.isShowing()) {
                        myProgress.dismiss();
                    }
                    if (result == 1) {
                        // The new password is read from the field before the fields are cleared
                        // below, so the value stored and broadcast is the one the user typed.
                        nowPwd = newpwd.getText().toString();
                        Constants.pwd = nowPwd;
                        if (pwd != null && newpwd != null && repwd != null) {
                            pwd.setText("");
                            newpwd.setText("");
                            repwd.setText("");
                        }
                        // The broadcast is limited to this app's package and carries type 5 and
                        // the new password to the exit receiver.
                        Intent intent = new Intent();
                        intent.setAction("com.zallania.jalsatec.broadcastreceiver.safe2SpeakUP_exit");
                        intent.setPackage(PasswordChangeActivity.this.getPackageName());
                        intent.putExtra("type", 5);
                        intent.putExtra("newPwd", nowPwd);
                        PasswordChangeActivity.this.sendBroadcast(intent);
                        // The new password is saved under "<account>_pwd" in "mysettings" only
                        // when the account name contains "@".
                        if (Constants.account.indexOf("@") >= 0) {
                            Constants.pwd = nowPwd;
                            SharedPreferences usersharedPre = getSharedPreferences("mysettings", MODE_PRIVATE);
                            SharedPreferences.Editor usereditor = usersharedPre.edit();
                            usereditor.putString(Constants.account + "_pwd", nowPwd);
                            usereditor.commit();
                        }
                        // The result dialog appears only while this screen is the registered
                        // context; otherwise the reply is applied without telling the user.
                        if (Constants.mContext != null && Constants.mContext instanceof PasswordChangeActivity) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                            builder.setCommentStr(R.string.passwordActivity_str5);
                            builder.setNegtiveInVisiable(true);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PasswordChangeActivity.this.onBackPressed();
                                }
                            });
                            builder.create().show();
                        }
                    }
					else {
                        if (Constants.mContext != null && Constants.mContext instanceof PasswordChangeActivity) {
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
                            builder.setCommentStr(R.string.passwordActivity_str6);
                            builder.setNegtiveInVisiable(true);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                }else if(msg.what==2){
                	// The dialog is closed before the result is checked, so it goes away whether
                	// the save worked or not.
                	if (myProgress != null && myProgress.isShowing()) {
                        myProgress.dismiss();
                    }
                	byte result = msg.getData().getByte("result");
                	// On success only email, country code, cell phone and names are copied into
                	// the stored profile; the other fields are refreshed by the profile request
                	// that follows.
                	if(result==1){
                		BackGroundService.user.setEmail(emailEdit.getText().toString());
                		BackGroundService.user.setPhoneCountryCode(phone_country_code_Edit.getText().toString());
                		 BackGroundService.user.setCellphone(cellPhoneEdit.getText().toString());
                			BackGroundService.user.setFirstname(firstNameEdit.getText().toString());
		                    BackGroundService.user.setLastname(lastNameEdit.getText().toString());
		                    // Keeps the display name in the login record as "first last", rebuilt
		                    // from the names just stored.
		                    if(Constants.loginUser!=null&&BackGroundService.user!=null){
		                		Constants.loginUser.setName(BackGroundService.user.getFirstname()+" "+BackGroundService.user.getLastname());
		                	}
		                    Log.i("lujingang", "profile_ext_req");
		                    // Clearing the received mark lets the new profile reply be applied,
		                    // and lets later tab switches ask again until that reply arrives.
		                    JNIMsgProxy.is_profile_ext_res = false;
		                    JniConfig.jniUtil.profile_ext_req(0, null); //个人资料查询
		                    if (Constants.mContext != null && Constants.mContext instanceof PasswordChangeActivity) {
		                    	MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
		                    	builder.setCommentStr(R.string.emergency_str88);
		                    	builder.setNegtiveInVisiable(true);
		                    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                    		public void onClick(DialogInterface dialog, int which) {
		                    			dialog.dismiss();
		                    			PasswordChangeActivity.this.onBackPressed();
		                    		}
		                    	});
		                    	builder.create().show();
		                    }
	                	}else{
	                		if (Constants.mContext != null && Constants.mContext instanceof PasswordChangeActivity) {
		                    	MyMessageDialog.Builder builder = new MyMessageDialog.Builder(Constants.mContext);
		                    	builder.setCommentStr(R.string.emergency_str89);
		                    	builder.setNegtiveInVisiable(true);
		                    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		                    		public void onClick(DialogInterface dialog, int which) {
		                    			dialog.dismiss();
		                    		}
		                    	});
		                    	builder.create().show();
		                    }
	                	}
                }else if(msg.what==3){
                	// The form is refilled only when every field is still empty, so a refresh
                	// never overwrites text the user has typed. Any exception while refilling is
                	// swallowed.
                	try {
                		if(firstNameEdit.getText().toString().trim().equals("")&&
                				lastNameEdit.getText().toString().trim().equals("")&&
                				emailEdit.getText().toString().trim().equals("")&&
                				contactCategoryEdit.getText().toString().trim().equals("")&&
                				cellPhoneEdit.getText().toString().trim().equals("")&&
                				workPhoneEditText.getText().toString().trim().equals("")&&
                				workExtensionEdit.getText().toString().trim().equals("")&&
                				homePhoneEdit.getText().toString().trim().equals("")&&
                				buildingGroupEdit.getText().toString().trim().equals("")&&
                				roleGroupEdit.getText().toString().trim().equals("")&&
                				crisisGroupEdit.getText().toString().trim().equals("")&&
                				teacherIDEditText.getText().toString().trim().equals("")&&
                				gmailEditText.getText().toString().trim().equals("")){
                		// Each setText fires the field's watcher, so initSubmitBtn runs once per
                		// field during the refill.
                		firstNameEdit.setText(BackGroundService.user.getFirstname());
                		lastNameEdit.setText(BackGroundService.user.getLastname());
                		emailEdit.setText(BackGroundService.user.getEmail());
                		contactCategoryEdit.setText(BackGroundService.user.getCategoryString());
                		phone_country_code_Edit.setText(BackGroundService.user.getPhoneCountryCode());
                		cellPhoneEdit.setText(BackGroundService.user.getCellphone());
                		workPhoneEditText.setText(BackGroundService.user.getWorkPhone());
                		workExtensionEdit.setText(BackGroundService.user.getWorkExtension());
                		homePhoneEdit.setText(BackGroundService.user.getHomephone());
                		buildingGroupEdit.setText(BackGroundService.user.getBuildingGroup());
                		roleGroupEdit.setText(BackGroundService.user.getRoleGrou());
                		crisisGroupEdit.setText(BackGroundService.user.getCrisisGroup());
                		teacherIDEditText.setText(BackGroundService.user.getTeacherId());
                		gmailEditText.setText(BackGroundService.user.getGmail());
                		// The field is set before initCountryCode because that method reads
                		// countryPhoneCode, not its argument.
                		countryPhoneCode = BackGroundService.user.getPhoneCountryCode();
                		initCountryCode(countryPhoneCode,BackGroundService.user.getCellphone());
                		}
					} catch (Exception e) {
					}
                }
                super.handleMessage(msg);
            }
        };
    }


    /**
     * Coming back to the foreground re-registers this screen as the shared context and cancels
     * every notification posted through the login activity's manager.
     */
    @Override
    protected void onRestart() {
        Constants.isStop = false;
        Constants.mContext = PasswordChangeActivity.this;
        if (BusinessLoginActivity.notificationManager != null) {
            BusinessLoginActivity.notificationManager.cancelAll();
        }
        super.onRestart();
    }
    /**
     * Tells onStop whether the stop came from leaving the app (true) or from a back press (false);
     * onStop resets it to true afterwards.
     */
    private boolean pushNotification = true;

    /**
     * Clearing pushNotification first makes the onStop that follows skip pauseActivity.
     */
    @Override
    public void onBackPressed() {
        pushNotification = false;
        finish();
        super.onBackPressed();
    }

    /**
     * After every stop the flag returns to true, so only a stop caused by a back press skips
     * pauseActivity.
     */
    @Override
    protected void onStop() {
        Constants.isStop = true;
        if (pushNotification) {
            BusinessLoginActivity.pauseActivity(PasswordChangeActivity.this);
        }
        pushNotification = true;
        super.onStop();
    }



    /**
     * Builds one tab indicator from the shared tab layout and returns only its inner layout. It
     * also appends the icon to imageList, so it must be called once per tab, in tab order.
     */
    public View composeLayout(String strTab, int drawableId) {
        View view = LayoutInflater.from(this).inflate(R.layout.report_emergency_tab_item, null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.lay_tab_parent);
        RelativeLayout subLayout = (RelativeLayout) view.findViewById(R.id.lay_tab);
        ImageView tabImg = (ImageView) view.findViewById(R.id.tab_img);
        TextView tvLine = (TextView) view.findViewById(R.id.tv_new);

        TextView tv = (TextView) view.findViewById(R.id.tab_tv);

        // The outer container is emptied before the inner layout is returned as the indicator.
        layout.removeAllViews();

        tabImg.setImageResource(drawableId);
        // imageList depends on this append order; onTabChanged reads the icons back by position.
        imageList.add(tabImg);
        tv.setText(strTab);



        return subLayout;
    }

    /**
     * Filled by composeLayout during onCreate; it holds one icon per tab, in the order the tabs
     * were added.
     */
    public List<ImageView> imageList = new ArrayList<ImageView>();

}
