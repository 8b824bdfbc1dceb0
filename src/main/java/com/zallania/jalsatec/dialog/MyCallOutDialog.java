/*
 * Builds a themed single-button message dialog with an optional title and a horizontally centred
 * message. The nested Builder stores texts and the positive listener from chained setters, and
 * create inflates the message layout, fills it and returns the dialog. isOnStop lets callers check
 * whether the context that made the dialog is still the app's current context, as held in
 * Constants.mContext.
 */
package com.zallania.jalsatec.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;

public class MyCallOutDialog extends Dialog {
	private Context context;

	public MyCallOutDialog(Context context) {
		super(context);
		this.context = context;
	}
	/**
	 * Compares class names, not instances, so another instance of the same activity class counts
	 * as current. The result is true when either context is null, when the class names differ or
	 * when the check throws.
	 */
	public boolean isOnStop() {
		boolean is_on_stop = true;
		try {
			if (context != null && Constants.mContext!=null && Constants.mContext.getClass().getName().equals(context.getClass().getName())) {
				is_on_stop = false;
			}
		} catch (Exception e1) {
		}
		return is_on_stop;
	}
	public MyCallOutDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static class Builder {
		private Context context;
		private String title;
		private String commentStr;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private EditText et_comment;
		TextView tv_title;
		TextView tv_msg;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * getText returns a CharSequence that is cast to String, so the resource must be plain
		 * unstyled text or the cast throws.
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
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

		/**
		 * The same String cast applies here, so a styled resource would throw.
		 */
		public void setCommentStr(int commentResStr) {
			this.commentStr = (String) context.getText(commentResStr);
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
		 * This layout has only a positive button, and its listener is called without a null check,
		 * so setPositiveButton must come before the button can be clicked.
		 */
		@SuppressLint("InflateParams")
		public MyCallOutDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyCallOutDialog dialog = new MyCallOutDialog(context,
					R.style.MyDialogTheme);
			View layout = inflater.inflate(
					R.layout.my_message_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			Button positiveButton = (Button) layout
					.findViewById(R.id.positive_btn);
			tv_msg = (TextView) layout
					.findViewById(R.id.tv_msg);
			tv_title = (TextView) layout
					.findViewById(R.id.tv_title);
			// A null title keeps whatever title text the layout already has. The message, by
			// contrast, is always set, and a null commentStr clears it.
			if (title != null) {
				tv_title.setText(title);
			}
			tv_msg.setText(commentStr);
			// Only horizontal centring is forced; vertical placement follows the layout.
			tv_msg.setGravity(Gravity.CENTER_HORIZONTAL);

			positiveButton.setText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});

			// Returns the dialog unshown; the caller decides when to show it.
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
