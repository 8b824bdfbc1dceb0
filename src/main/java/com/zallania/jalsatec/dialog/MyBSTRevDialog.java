/*
 * Builds a themed dialog that shows a title, a name and a sender, with a positive button and a
 * negative button that can be hidden. The nested Builder collects texts and listeners through
 * chained setters. create(name, sender) then inflates the layout, fills it, wires each button to
 * its DialogInterface listener and returns the dialog. The Builder keeps the name and sender views
 * it looked up, so updataView can refresh those texts on a shown dialog, but only once create has
 * run.
 */
package com.zallania.jalsatec.dialog;

import android.annotation.SuppressLint;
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

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class MyBSTRevDialog extends Dialog{

	private Context context;
	public MyBSTRevDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyBSTRevDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Turns a send time given in seconds into month/day/year plus 24-hour time in the default time
	 * zone. Seconds are scaled by 1000 to milliseconds, so 90 becomes 90000. The trailing space in
	 * the pattern is removed by trim.
	 */
	private static String LastSmart(long sendTime){
		Calendar calendar =Calendar.getInstance();
        calendar.setTimeInMillis(sendTime*1000);
		Formatter f = new Formatter(Locale.CHINA);
		return f.format("%1$tm/%1$td/%1$tY %1$tT ", calendar).toString().trim();
	}

	public static class Builder {
		private Context context;
		private String title;
		private String commentStr;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * When true, create hides the negative button and the line that separates the buttons; the
		 * flag is read only inside create.
		 */
		boolean isNegtiveInVisible = false;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private EditText et_comment;
		TextView tv_title;
		TextView nameTextView;
		TextView senderTextView;
		View split_botton_line;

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
		 * Takes effect only if called before create, since the flag is checked only there.
		 */
		public void setNegtiveInVisiable(boolean isInVisiable) {
			isNegtiveInVisible = isInVisiable;
		}

		/**
		 * Title, button texts and listeners must be set before this. Each button calls its
		 * listener without a null check, so a click on a button whose listener was never set
		 * throws. The negative button stays wired even when it is hidden.
		 */
		@SuppressLint("InflateParams")
		public MyBSTRevDialog create(String name,String sender) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyBSTRevDialog dialog = new MyBSTRevDialog(context,
					R.style.MyDialogTheme);
			View layout = inflater.inflate(
					R.layout.rev_bst_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			nameTextView = (TextView) layout.findViewById(R.id.broadcast_name);
			senderTextView = (TextView) layout.findViewById(R.id.broadcast_sender);
			split_botton_line = layout.findViewById(R.id.split_botton_line);

			Button positiveButton = (Button) layout
					.findViewById(R.id.positive_btn);
			Button negativeButton = (Button) layout
					.findViewById(R.id.negitive_btn);
			tv_title = (TextView) layout
					.findViewById(R.id.tv_title);

            // setText with a null title or button text shows empty text rather than failing.
            tv_title.setText(title);
			nameTextView.setText(name);
			senderTextView.setText(sender);

			if(isNegtiveInVisible) {
				negativeButton.setVisibility(View.GONE);
				split_botton_line.setVisibility(View.GONE);
			}

			positiveButton.setText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});

			negativeButton.setText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});

			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Acts on the views of the last dialog this Builder created. Before create the views are
		 * null and nothing happens, and any exception from setText is swallowed.
		 */
		public void updataView(String name,String sender){
			try {
				if(nameTextView!=null){
					nameTextView.setText(name);
					senderTextView.setText(sender);
				}
			}catch (Exception e){

			}
		}
	}
}
