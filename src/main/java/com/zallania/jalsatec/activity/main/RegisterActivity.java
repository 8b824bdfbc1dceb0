/*
 * Shows a registration form whose submit button is enabled only while six fields are non-empty:
 * account, password, confirmation, name, phone code and zip code. Every field watcher re-evaluates
 * all six through isShowSubmitBtn rather than checking only its own field. On submit, the password
 * and confirmation must match exactly; if they do not, a warning is shown and nothing else
 * happens. If they match, the warning is hidden and registAccount runs. The form layout starts
 * visible and the result layout starts hidden.
 */
package com.zallania.jalsatec.activity.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.utils.Constants;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout lay_title;
	private Button btn_login, btn_cancle, btn_submit;
	private MaxByteLengthEditText et_account, et_pwd, et_confirm_pwd, et_zipcode, et_name, et_mailbox, et_phonecode;
	ImageView backImageView;
	TextView tv_register_result, tv_pwd_tag, tv_register_account, tv_register_info;
	RelativeLayout register_lay, register_info_lay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is kept awake only when Constants.isChromeBook is set.
		if (Constants.isChromeBook) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_register);

		initView();

		initVariable();

		initListeners();
	}

	private void initView() {
		lay_title = (LinearLayout) findViewById(R.id.common_actionbar);

		et_account = (MaxByteLengthEditText) findViewById(R.id.et_account);
		et_pwd = (MaxByteLengthEditText) findViewById(R.id.et_password);
		et_confirm_pwd = (MaxByteLengthEditText) findViewById(R.id.et_confirm_pwd);
		et_zipcode = (MaxByteLengthEditText) findViewById(R.id.et_zipcode);
		et_name = (MaxByteLengthEditText) findViewById(R.id.et_name);
		et_mailbox = (MaxByteLengthEditText) findViewById(R.id.et_mailbox);
		et_phonecode = (MaxByteLengthEditText) findViewById(R.id.et_phonecode);

		btn_submit = (Button) findViewById(R.id.btn_submit);

		// The back button is looked up inside the shared action bar and forced visible, and
		// onClick sends it to onBackPressed.
		backImageView = (ImageView) lay_title.findViewById(R.id.back_btn);
		backImageView.setVisibility(View.VISIBLE);

		tv_pwd_tag = (TextView) findViewById(R.id.tv_pwd_tag);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);

		tv_register_result = (TextView) findViewById(R.id.tv_register_result);
		tv_register_account = (TextView) findViewById(R.id.tv_register_account);
		tv_register_info = (TextView) findViewById(R.id.tv_register_info);

		register_info_lay = (RelativeLayout) findViewById(R.id.register_info_lay);
		register_info_lay.setVisibility(View.GONE);
		register_lay = (RelativeLayout) findViewById(R.id.register_lay);
		register_lay.setVisibility(View.VISIBLE);
	}

	private void initVariable() {
		final TextView titleTextView=(TextView) lay_title.findViewById(R.id.tv_common_title);
		titleTextView.setText(R.string.main_str12);
		// Starts disabled because every field is empty on creation; only the text watchers enable
		// it.
		btn_submit.setEnabled(false);
		// Caps the name at 32 bytes and the account at 64 bytes through MaxByteLengthEditText.
		et_name.setMaxByteLength(32);
		et_account.setMaxByteLength(64);
	}

	private void initListeners() {
		btn_login.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		// The mailbox field gets no watcher and is not checked in isShowSubmitBtn, so it can stay
		// empty without disabling submit.
		et_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				boolean submitBtn = isShowSubmitBtn();
				btn_submit.setEnabled(submitBtn);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		et_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				boolean submitBtn = isShowSubmitBtn();
				btn_submit.setEnabled(submitBtn);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		et_confirm_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				boolean submitBtn = isShowSubmitBtn();
				btn_submit.setEnabled(submitBtn);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		et_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				boolean submitBtn = isShowSubmitBtn();
				btn_submit.setEnabled(submitBtn);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		et_phonecode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				boolean submitBtn = isShowSubmitBtn();
				btn_submit.setEnabled(submitBtn);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		et_zipcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				boolean submitBtn = isShowSubmitBtn();
				btn_submit.setEnabled(submitBtn);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	/**
	 * Tests untrimmed text, so a field holding only " " counts as filled, although registAccount
	 * trims the values afterwards.
	 */
	public boolean isShowSubmitBtn() {

		if ((et_account.getText().toString() == null) || (et_account.getText().toString().equals(""))) {
			return false;
		} else if ((et_pwd.getText().toString() == null) || (et_pwd.getText().toString().equals(""))) {
			return false;
		} else if ((et_confirm_pwd.getText().toString() == null) || (et_confirm_pwd.getText().toString().equals(""))) {
			return false;
		} else if ((et_name.getText().toString() == null) || (et_name.getText().toString().equals(""))) {
			return false;
		} else if ((et_phonecode.getText().toString() == null) || (et_phonecode.getText().toString().equals(""))) {
			return false;
		} else if ((et_zipcode.getText().toString() == null) || (et_zipcode.getText().toString().equals(""))) {
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
		case R.id.btn_login:
			break;
		case R.id.btn_submit: {
			// Compared before any trimming, so "abc " and "abc" count as a mismatch even though
			// registAccount would trim both to "abc".
			if (!(et_pwd.getText().toString() + "").equals(et_confirm_pwd.getText().toString() + "")) {
				// Returns early after showing the mismatch tag, so registAccount is never reached
				// until the two entries are equal.
				tv_pwd_tag.setVisibility(View.VISIBLE);
				return;
			} else {
				tv_pwd_tag.setVisibility(View.GONE);
				registAccount();
			}
			break;
		}
		case R.id.back_btn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	public void registAccount() {
		// The timer task for MsgUtil.Account_Register_Req is started before the fields are read.
		MsgManager.startTimerTaskMsg(MsgUtil.Account_Register_Req);
		// Appending "" turns each Editable's text into a String, which is then trimmed; the
		// mailbox is read here even though it is optional for enabling submit.
		String account = (et_account.getText().toString() + "").trim();
		String pwd = (et_pwd.getText().toString() + "").trim();
		String name = (et_name.getText().toString() + "").trim();
		String mailbox = (et_mailbox.getText().toString() + "").trim();
		String phonecode = (et_phonecode.getText().toString() + "").trim();
		String zipcode = (et_zipcode.getText().toString() + "").trim();
	}
}
