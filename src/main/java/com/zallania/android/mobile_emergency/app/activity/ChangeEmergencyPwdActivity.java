/*
 * Lets the user replace an emergency password kept in the default SharedPreferences under
 * "emergencyPwd" plus BusinessLoginActivity.shorNum. The right-hand title text acts as the submit
 * button. Its handler checks the old password, then a non-empty new password, then a matching
 * repeat, then a byte limit, and only then commits. The lifecycle methods keep Constants.isStop in
 * step with visibility. On resume, the activity resets the background unread count, posts message
 * 5 to MsgHandler.mainHandler and closes itself when Constants.isActive is false.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

public class ChangeEmergencyPwdActivity extends BaseActivity {
	TextView tv_title_right, tv_title;
	EditText oldEditText;
	EditText newEditText;
	EditText reNewEditText;
	
	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// isStop is cleared here and in onRestart and set in onStop, so it is true only while this
		// screen is stopped.
		Constants.isStop = false;
	    setContentView(R.layout.change_emergency_pwd_activity);
	    initView();
	    initListener();
	    
	}
	

	public void initView()
    {
    	tv_title= (TextView)findViewById(R.id.tv_common_title);
    	tv_title_right = (TextView)findViewById(R.id.tv_title_right);
    	tv_title_right.setVisibility(View.VISIBLE);
    	tv_title.setText(R.string.emergency_str173);
    	oldEditText=(EditText)findViewById(R.id.change_pwd_oldpwd);
		newEditText=(EditText)findViewById(R.id.change_pwd_newpwd);
		reNewEditText=(EditText)findViewById(R.id.change_pwd_repwd);
    }

    public void initListener()
    {
    	tv_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String oldpwd=oldEditText.getText().toString();
				String newpwd=newEditText.getText().toString();
				String renewpwd=reNewEditText.getText().toString();
				
				SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(ChangeEmergencyPwdActivity.this);
				// The key is built the same way on save, so each shorNum has its own password;
				// when none has been stored yet, the old-password field must equal "123".
				String rightpwd=sp.getString("emergencyPwd"+BusinessLoginActivity.shorNum, "123"); 
				
				//如果密码与原来的旧密码相同
				if (rightpwd.equals(oldpwd)) {
					//如果新密码不为空
					if (!newpwd.equals("")) {
						//如果新密码与重复新密码相同
						if (newpwd.equals(renewpwd)) {
							// The limit counts bytes in the platform default charset, not
							// characters: under UTF-8, "abcdefgh" (8 bytes) passes, but three
							// 3-byte characters make 9 bytes and are rejected.
							if (newpwd.getBytes().length > 8) {
								Toast.makeText(ChangeEmergencyPwdActivity.this,
										R.string.emergency_str257, Toast.LENGTH_SHORT)
										.show();
								return;
							}
						
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("emergencyPwd"+BusinessLoginActivity.shorNum, newpwd);
							// commit() writes synchronously and returns whether the write
							// succeeded; the fields are cleared and the success toast shown only
							// when it returns true, and a false result shows nothing.
							boolean flag = editor.commit(); // 提交修改
							//修改密码成功时
							if(flag){
								oldEditText.setText("");
								newEditText.setText("");
								reNewEditText.setText("");
								Toast.makeText(ChangeEmergencyPwdActivity.this,R.string.passwordActivity_str5,Toast.LENGTH_SHORT).show();
							} 
						} else {
							Toast.makeText(ChangeEmergencyPwdActivity.this, R.string.old_and_new_pwd_nomatch, Toast.LENGTH_SHORT) .show();
							return;
						}
					} else {
						Toast.makeText(ChangeEmergencyPwdActivity.this, R.string.passwordActivity_str3,Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					Toast.makeText(ChangeEmergencyPwdActivity.this, R.string.passwordActivity_str4,Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
    }
    
	@Override
	protected void onRestart() {
		Constants.isStop = false;
		super.onRestart();
		
	}

	@Override
	protected void onStop() {
		Constants.isStop = true;
		super.onStop();
	}

	@Override
	protected void onResume() {
		// The unread-count reset happens inside this check, so it is skipped whenever mainHandler
		// is null.
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();

			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
		super.onResume();
		// This runs after super.onResume(), so the activity is resumed and then finished at once
		// when the app-wide active flag is off.
		if (!Constants.isActive) {
			finish();
		}
	}
    
    
}
