/*
 * Builds a themed dialog from the feedback_dialog layout with a title, a prefilled comment field
 * and two buttons. Builder setters collect the labels and DialogInterface listeners, and create()
 * applies them to the inflated views. The positive button copies the field text into the static
 * et_str before calling its listener, so callers read the entered comment from
 * MyFeedBackDialog.et_str. Neither button closes the dialog by itself; the listeners passed in
 * decide that.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

public class MyFeedBackDialog extends Dialog {
	/**
	 * Static, so all dialogs share it; it holds the text from the most recent positive click and
	 * stays "" until one happens.
	 */
	public static String et_str = "";

	/**
	 * create() uses this constructor, which leaves the context field unset; only the one-argument
	 * constructor fills it.
	 */
	public MyFeedBackDialog(Context context, int theme) {
		super(context, theme);
	}
    private Context context;
	public MyFeedBackDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Setters return the Builder for chaining, except setCommentStr, which returns void. Every
	 * value is read only when create() runs, so later setter calls do not affect a dialog already
	 * created.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private String commentStr;
		private EditText et_comment;
		private DialogInterface.OnClickListener
				positiveButtonClickListener, 
				negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			// The int overloads resolve a resource id through context.getText and cast to String,
			// which holds only for unstyled text resources; a styled string returns a Spanned and
			// the cast throws.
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

		public String getCommentStr() {
			return commentStr;
		}

		public void setCommentStr(String commentStr) {
			this.commentStr = commentStr;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Both button listeners must be set before the matching button is clicked, because the
		 * click handlers call them without a null check.
		 */
		public MyFeedBackDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyFeedBackDialog dialog = new MyFeedBackDialog(context, R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.feedback_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((TextView) layout.findViewById(R.id.tv_title)).setText(title);
		
			Button positiveButton = (Button) layout
					.findViewById(R.id.btn_positive);
			Button negativeButton = (Button) layout
					.findViewById(R.id.btn_negative);
			et_comment = (EditText) layout.findViewById(R.id.et_info);
			et_comment.setMarqueeRepeatLimit(99);
			// commentStr prefills the field; when it was never set, setText receives null.
			et_comment.setText(commentStr);
			
			positiveButton.setText(positiveButtonText);

			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is copied before the listener is called, so the listener already
					// sees the current comment in et_str.
					et_str = et_comment.getText().toString();
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			negativeButton.setText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
