/*
 * A custom dialog assembled by a nested Builder. The builder collects a title, button texts,
 * listeners and two display flags. create() inflates my_message_dialog and fills in a fixed
 * message, whose text depends on whether Constants.mContext is a LoginActivity. Two fixed
 * character ranges of that message become styled links that open MyWebView with the terms or
 * privacy URL, and the buttons are wired to the stored listeners. A static helper builds a similar
 * spannable whose two styled ranges do nothing on tap.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.MyWebView;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;

public class MyTermPrivacyDialog extends Dialog {
	/**
	 * Assigned only by the one-argument constructor; create() uses the themed constructor, so
	 * there it stays null.
	 */
	private Context context;

	public MyTermPrivacyDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyTermPrivacyDialog(Context context) {
		super(context);
		this.context = context;
	}

	public static class Builder {
		private Context context;
		TextView tv_msg;
		View split_botton_line;
		/**
		 * When true, create() hides both the negative button and the divider line beside it.
		 */
		boolean isNegtiveInVisible = false;
		private String title;
		TextView tv_title;
		TextView tv_panic_time;
		private String positiveButtonText;
		private String negativeButtonText;
		boolean isPostiveRed = false;

		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the positive button resource and it's listener
		 * @param positiveButtonText
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			// getText returns a CharSequence, so this cast works only for plain-text resources; a
			// styled string resource would raise ClassCastException.
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * @param negativeButtonText
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 是否隐藏取消按钮
		 * @param isNeedDismissNegativeBtn
		 */
		public void setNegtiveInVisiable(boolean isNeedDismissNegativeBtn) {
			this.isNegtiveInVisible = isNeedDismissNegativeBtn;
		}

		/**
		 * 是否红色按钮
		 * @param isPostiveRed
		 */
		public void isPostiveRed(boolean isPostiveRed) {
			// Turns the positive button's text to R.color.red in create().
			this.isPostiveRed = isPostiveRed;
		}

		/**
		 * Create the custom dialog
		 */
		public MyTermPrivacyDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final MyTermPrivacyDialog dialog = new MyTermPrivacyDialog(context,
					R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_message_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the confirm button

			Button postiveBtn = (Button) layout
					.findViewById(R.id.positive_btn);
			Button negitiveBtn = (Button) layout
					.findViewById(R.id.negitive_btn);
			tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
			tv_title = (TextView) layout.findViewById(R.id.tv_title);
			tv_panic_time = (TextView) layout.findViewById(R.id.tv_panic_time);
			split_botton_line = layout.findViewById(R.id.split_botton_line);

			//build IUnderstand msg
			String iUderStand = context
					.getString(R.string.MyTermPrivacyDialog_str1);
			String understandMsg = "";
			// The text depends on the current Constants.mContext at the moment create() runs, not
			// on the Context passed to the builder.
			if (Constants.mContext instanceof LoginActivity) {
				String helpInput = context.getString(R.string.LoginActivity_str6);
				understandMsg = helpInput;
			} else {
				understandMsg = iUderStand;
			}

			SpannableString ss = new SpannableString(understandMsg);
			
			// Characters 32 up to 48 of the message open the terms page. setSpan throws
			// IndexOutOfBoundsException if the chosen string is shorter than 48, so each
			// translation must keep the link at exactly these offsets.
			ss.setSpan(new ClickableSpan() {
				
				
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(ds.linkColor);   //设置颜色
					ds.setUnderlineText(false);      //取消下划线
				}

				@Override
				public void onClick(View v) {
					// With a null or empty URL, the tap does nothing.
					if(Constants.URL_TERMS!=null
							&&!"".equals(Constants.URL_TERMS)){
						Intent intent = new Intent();
						intent.setClass(context, MyWebView.class);
						intent.putExtra("type", 3);   //type 3 URL_TERMS
						intent.putExtra("url", Constants.URL_TERMS);
						context.startActivity(intent);
					}
					
				}
			},32, 48,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

			// Characters 53 up to 60 open the privacy page, so the message must be at least 60
			// characters long.
			ss.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(ds.linkColor);   //设置颜色
					ds.setUnderlineText(false);      //取消下划线
				}

				@Override
				public void onClick(View v) {
					if(Constants.URL_PRIVACY!=null
							&&!"".equals(Constants.URL_PRIVACY)){
						Intent intent = new Intent();
						intent.setClass(context, MyWebView.class);
						intent.putExtra("type", 4);   //type 4 URL_PRIVACY
						intent.putExtra("url", Constants.URL_PRIVACY);
						context.startActivity(intent);					
					}
				}
			}, 53, 60, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// Same ranges as the two click spans, giving the links their style; the click span's
			// link colour is set separately in updateDrawState.
			ss.setSpan(new TextAppearanceSpan(context,R.style.MyTermPrivacyDialog_text_style), 32, 48,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new TextAppearanceSpan(context,R.style.MyTermPrivacyDialog_text_style), 53, 60,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv_msg.setText(ss, TextView.BufferType.SPANNABLE);
			// Without LinkMovementMethod, taps on the ClickableSpans would not reach their
			// onClick.
			tv_msg.setMovementMethod(LinkMovementMethod.getInstance());
			tv_msg.setGravity(Gravity.CENTER_HORIZONTAL);
			
			// Both a null and an empty title fall back to R.string.dialog_title.
			if (title == null || title.equals("")) {
				title = context.getString(R.string.dialog_title);
			}
			tv_title.setText(title);

			if (isNegtiveInVisible) {
				negitiveBtn.setVisibility(View.GONE);
				split_botton_line.setVisibility(View.GONE);
			}

			if (isPostiveRed) {
				postiveBtn.setTextColor(context.getResources().getColor(
						R.color.red));
			}

			// set the confirm button
			postiveBtn.setText(positiveButtonText);

			// The listener is called without a null check, so setPositiveButton must run before a
			// press. Neither button dismisses the dialog itself; the listener has to.
			postiveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});

			// set the cancel button

			negitiveBtn.setText(negativeButtonText);
			negitiveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Same rule as the positive button: setNegativeButton must have been called,
					// even when the button is hidden.
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}

	/**
	 * Marks characters 35 up to 51 and 90 up to 104 with the dialog text style. The click handlers
	 * are empty, so these ranges only look like links. str must be at least 104 characters long:
	 * for example, a 100-character string fails on the second range.
	 */
	public static SpannableString getClickableSpan(String str, Context context){
		SpannableString spanableInfo = new SpannableString(str);

		int start0 = 35;
		int end0 = 51;
		spanableInfo.setSpan(new ClickableSpan(){
			@Override
			public void onClick(View widget) {
			}
		}, start0, end0, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new ClickableSpan(){
			@Override
			public void onClick(View widget) {
			}
		}, 90, 104, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new TextAppearanceSpan(context,
				R.style.MyTermPrivacyDialog_text_style), start0, end0,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(new TextAppearanceSpan(context,
				R.style.MyTermPrivacyDialog_text_style), 90, 104,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}
}
