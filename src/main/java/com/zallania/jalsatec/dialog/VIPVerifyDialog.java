/*
 * Builds a verification dialog in which the user enters an account and a password, and a confirm
 * tap sends a verification request. The nested Builder stores the title, button texts and
 * listeners. create() inflates the layout into a MyMessageDialog, limits both fields, keeps the
 * confirm button disabled and gray until both fields hold text, and wires the buttons. On confirm,
 * it first calls the caller's positive listener. It then either shows a network-error dialog when
 * Constants.isOffline is set, or stores the trimmed account, shows a spinner and sends the request
 * through MsgHandler. The account, the spinner and the request's returned value are kept in static
 * fields, where code outside this class can read them.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.TextCharacterCountFilter;

public class VIPVerifyDialog extends Dialog{
	
	private Context context;
	/**
	 * Holds the trimmed account from the last online confirm tap; it stays empty until a request
	 * is sent and is overwritten by each later one.
	 */
	public static String VIPId = "";
	/**
	 * Created and shown on each online confirm tap, replacing the previous reference; nothing in
	 * this class dismisses it.
	 */
	public static ProgressDialog myProgress;

	/**
	 * Holds the value MsgHandler.vip_verify_req returned for the latest request; it is 0 until the
	 * first request is sent.
	 */
	public static int vip_verify_req_seq = 0;

	public VIPVerifyDialog(Context context, int theme) {
		super(context, theme);
	}
	

	public VIPVerifyDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * The builder returns a MyMessageDialog from create(), not a VIPVerifyDialog.
	 */
	public static class Builder {
	        private Context context;
	        private String title;
	        private String positiveButtonText;
	        private String negativeButtonText;
	        private View contentView;
	        private EditText et_comment;
	        /**
	         * Assigned only by create(); until then initEditText and showKeyBoard do nothing.
	         * After several create calls it refers to the newest dialog's field.
	         */
	        EditText et_vip_account;
	        
	        private DialogInterface.OnClickListener
	                        positiveButtonClickListener,
	                        negativeButtonClickListener;
	        
	        /**
	         * False by default; when true, create() sets the negative button to GONE.
	         */
	        boolean isNegtiveInVisible = false;

	        public Builder(Context context) {
	            this.context = context;
	        }
	        
	        public Builder setContentView(View v) {
	            this.contentView = v;
	            return this;
	        }


	        public Builder setPositiveButton(int positiveButtonText,
	                        DialogInterface.OnClickListener listener) {
	            // The cast to String holds only for an unstyled resource, since getText returns a
	            // CharSequence.
	            this.positiveButtonText = (String) context
	                            .getText(positiveButtonText);
	            this.positiveButtonClickListener = listener;
	            return this;
	        }

	        public Builder setPositiveButton(String positiveButtonText,
	                        DialogInterface.OnClickListener listener) {
	            this.positiveButtonText = positiveButtonText;
	            this.positiveButtonClickListener = listener;
	            return this;
	        }

	        @SuppressWarnings("deprecation")
			public Builder setNegativeButton(int negativeButtonText,
	                        DialogInterface.OnClickListener listener) {
	            this.negativeButtonText = (String) context
	                            .getText(negativeButtonText);
	            this.negativeButtonClickListener = listener;
	            return this;
	        }

	        public Builder setNegativeButton(String negativeButtonText,
	                        DialogInterface.OnClickListener listener) {
	            this.negativeButtonText = negativeButtonText;
	            this.negativeButtonClickListener = listener;
	            return this;
	        }
	        
	        /**
	         * 通过字符串资源设置Dialog的标题
	         * @param title
	         * @return
	         */
	        public Builder setTitle(int title) {
	            this.title = (String) context.getText(title);
	            return this;
	        }

	        /**
	         * 通过字符串设置Dialog的标题
	         * @param title
	         * @return
	         */
	        public Builder setTitle(String title) {
	            this.title = title;
	            return this;
	        }
	        
	        /**
	         * Returns void, so it can't be chained; create() reads the flag, so it must be set
	         * before that call.
	         */
	        public void setNegtiveInVisiable(boolean b){
	        	this.isNegtiveInVisible = b;
	        }
	        
	        /**
	         * Trims the text both when setting it and when measuring it, so the cursor lands at
	         * the end of what is shown: "  ab1 " becomes "ab1" with the cursor at 3. A null
	         * argument, or a call made before create(), leaves the field unchanged. Setting the
	         * text fires the account watcher, which recomputes the confirm button's state.
	         */
	        public void initEditText(String strContent) {
			if (et_vip_account != null) {
				if (strContent != null) {
					et_vip_account.setText(strContent.trim());
					et_vip_account.setSelection(strContent.trim().length());
				}
			}
		}

		@SuppressWarnings("static-access")
		public void showKeyBoard(){
			// Makes the account field focusable, focuses it and asks the input method to show the
			// keyboard. Any exception is caught and ignored, so a failure simply leaves the
			// keyboard hidden.
			try {
				if(et_vip_account != null){
					if(context != null){
						et_vip_account.setFocusable(true);
						et_vip_account.setFocusableInTouchMode(true);
						et_vip_account.requestFocus();
						InputMethodManager inputMgr = (InputMethodManager) context
								.getSystemService(context.INPUT_METHOD_SERVICE);
						inputMgr.showSoftInput(et_vip_account, 0);
					}
				}
			} catch (Exception e) {
			}
		}

			/**
			 * Each call inflates a fresh vip_verify_dialog layout into a MyMessageDialog that uses
			 * MyDialogTheme.
			 */
			public MyMessageDialog create() {
	            LayoutInflater inflater = (LayoutInflater)context
	                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                       
	            final MyMessageDialog dialog = new MyMessageDialog(context, R.style.MyDialogTheme);
	            View layout = inflater.inflate(R.layout.vip_verify_dialog, null);
	            dialog.addContentView(layout, new ViewGroup.LayoutParams(
	                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            // set the confirm button
	            Button positiveButton = (Button) layout.findViewById(R.id.positive_btn);
	            Button negitiveButton = (Button) layout.findViewById(R.id.negitive_btn);
	            et_vip_account = (EditText) layout.findViewById(R.id.et_vip_account);
				// The account is limited by TextCharacterCountFilter with 200, and the password by
				// MaxByteLengthEditText with 32 bytes. The password characters are masked.
				et_vip_account.setFilters(new InputFilter[]{new TextCharacterCountFilter(200)});
	            MaxByteLengthEditText et_vip_pwd = (MaxByteLengthEditText) layout.findViewById(R.id.et_vip_pwd);
				et_vip_pwd.setMaxByteLength(32);
				et_vip_pwd.setTypeface(Typeface.DEFAULT);
				et_vip_pwd.setTransformationMethod(new PasswordTransformationMethod());
	            TextView tv_dialog_title = (TextView) layout.findViewById(R.id.tv_title);
	            tv_dialog_title.setText(title);
	            
	            // Starts disabled and gray because both fields are empty when the dialog is built;
	            // only the two watchers below change this.
	            positiveButton.setEnabled(false);
	            positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
	            
	            if(isNegtiveInVisible){
	            	negitiveButton.setVisibility(View.GONE);
	            }
	            
	            et_vip_account.addTextChangedListener(new TextWatcher() {
	            			
	            			@Override
	            			public void onTextChanged(CharSequence s, int start, int before, int count) {
	            				// Checks both fields, not only the one being edited, so the button
	            				// turns on only when each field holds text. For example, account
	            				// "a" with an empty password stays gray and disabled; typing "p"
	            				// into the password makes it blue and enabled.
	            				String strAccount = et_vip_account.getText().toString();
	            				String strPwd = et_vip_pwd.getText().toString();
	            				if (strAccount == null || strAccount.equals("")
	            						|| strPwd == null || strPwd.equals("")) {
	            					positiveButton.setEnabled(false);
	            					positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
	            				} else {
	            					positiveButton.setEnabled(true);
	            					positiveButton.setTextColor(context.getResources().getColor(R.color.blue));
	            				}
	            			}
	            			
	            			@Override
	            			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            			}
	            			
	            			@Override
	            			public void afterTextChanged(Editable s) {
	            			}
	            });
	            
	            et_vip_pwd.addTextChangedListener(new TextWatcher() {
	            			
	            			@Override
	            			public void onTextChanged(CharSequence s, int start, int before, int count) {
	            				// Applies the same rule as the account watcher, so the button
	            				// state is the same whichever field changed last.
	            				String strAccount = et_vip_account.getText().toString();
	            				String strPwd = et_vip_pwd.getText().toString();
	            				if (strAccount == null || strAccount.equals("")
	            						|| strPwd == null || strPwd.equals("")) {
	            					positiveButton.setEnabled(false);
	            					positiveButton.setTextColor(context.getResources().getColor(R.color.gray));
	            				} else {
	            					positiveButton.setEnabled(true);
	            					positiveButton.setTextColor(context.getResources().getColor(R.color.blue));
	            				}
	            			}
	            			
	            			@Override
	            			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            			}
	            			
	            			@Override
	            			public void afterTextChanged(Editable s) {
	            			}
	            });
	            
	            positiveButton.setText(this.positiveButtonText);
	            positiveButton.setOnClickListener(new View.OnClickListener() {
	                                public void onClick(View v) {
	                                    // The caller's listener runs first on every tap, before
	                                    // the offline check and the request. It is called without
	                                    // a null check, so a positive listener must be set.
	                                    positiveButtonClickListener.onClick(dialog,
	                                                    DialogInterface.BUTTON_POSITIVE);

										// When the offline flag is set, no request is sent; an
										// error dialog with only an OK button is shown on top, and
										// this dialog stays open.
										if (Constants.isOffline) {
											MyMessageDialog.Builder myDialog = new MyMessageDialog.Builder(
													context);
											myDialog.setCommentStr(R.string.network_error);
											myDialog.setTitle(R.string.dialog_title);
											myDialog.setPositiveButton(R.string.ok,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
														}
													});
											myDialog.setNegtiveInVisiable(true);
											MyMessageDialog network_error_dialog = myDialog.create();
											network_error_dialog.show();
										} else {
											// Only the account is trimmed; the password goes into
											// the request exactly as typed, including any spaces.
											String strAccount = et_vip_account.getText().toString();
											String strPwd = et_vip_pwd.getText().toString();

											VIPId = strAccount.trim();

											// Each tap creates a new spinner and stores it in the
											// static field; the user can cancel it, for example
											// with the back key.
											myProgress = new ProgressDialog(context);
											myProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
											myProgress.setIndeterminate(true);
											myProgress.setCancelable(true);
											myProgress.setMessage(context.getString(R.string.GroupAddPersionActivity_str1));
											myProgress.show();

											// Sends the trimmed account and the raw password, and
											// stores the returned value in the static field,
											// replacing the previous request's value.
											vip_verify_req_seq = MsgHandler.vip_verify_req(VIPId, strPwd);
										}
	                                }
	                        });
	            // set the negative button
	            negitiveButton.setText(this.negativeButtonText);
	            negitiveButton.setOnClickListener(new View.OnClickListener() {
	                                public void onClick(View v) {
	                                    // Also called without a null check, and the tap does not
	                                    // dismiss the dialog, so a negative listener must be set
	                                    // and must dismiss the dialog if that is wanted.
	                                    negativeButtonClickListener.onClick(
	                                                    dialog,
	                                                    DialogInterface.BUTTON_NEGATIVE);
	                                }
	                        });
	            
	            dialog.setContentView(layout);
	            return dialog;
	        }
	        
	}
}
