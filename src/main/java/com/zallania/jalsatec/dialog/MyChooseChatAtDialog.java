/*
 * Builds a themed dialog that shows the my_choose_chat_at_dialog layout. The Builder collects a
 * title, button texts, listeners and comment text through setters. create inflates the layout,
 * attaches it at full width and wrapped height, and returns the dialog unshown, without applying
 * those collected values to the views.
 */
package com.zallania.jalsatec.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.Member;

import java.util.ArrayList;
import java.util.List;

public class MyChooseChatAtDialog extends Dialog{
	private Context context;
	public MyChooseChatAtDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyChooseChatAtDialog(Context context, int theme) {
		super(context, theme);
	}


	/**
	 * The setters return this for chaining, except the comment setters, which return nothing.
	 */
	public static class Builder {
		private Context context;
		private String title = "";
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private String commentStr;
		/**
		 * Inside this Dialog subclass, OnClickListener resolves to
		 * DialogInterface.OnClickListener, so all four button setters take the same listener type.
		 */
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;
		private EditText et_comment;
		List<Member> normalMembers = new ArrayList<>();
		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
			// getText returns a CharSequence, so the String cast needs a plain-text resource.
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}
		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}
		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}
		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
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
		 * As with the other resource overloads, the text resource must be plain for the String
		 * cast.
		 */
		public void setCommentStr(int commentStr) {
			this.commentStr = (String) context.getText(commentStr);
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		@SuppressLint("InflateParams")
		public MyChooseChatAtDialog create(List<Member> members) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyChooseChatAtDialog dialog = new MyChooseChatAtDialog(context, R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_choose_chat_at_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}
	}
}
