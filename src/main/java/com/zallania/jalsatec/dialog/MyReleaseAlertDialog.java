/*
 * Shows an emergency alert in a dialog. Builder.create inflates a layout, keeps references to its
 * text views in Builder fields, and fills them with the sender's display name, unit, type/action
 * label, formatted time and message from an Emergency. updateView runs the same filling rules on
 * those stored views, so it has an effect only after create has run on the same Builder. create
 * wires only the positive button, and it logs a failing listener instead of rethrowing. isOnStop
 * compares the Builder's context with Constants.mContext by class name.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.entity.Emergency;
import com.zallania.jalsatec.utils.Constants;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class MyReleaseAlertDialog extends Dialog {

	private Context context;

	public MyReleaseAlertDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyReleaseAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Treats the argument as seconds since the epoch and multiplies by 1000 to get Calendar
	 * millis. It formats the result in the default time zone as two-digit month/day, four-digit
	 * year and 24-hour time with seconds. The pattern ends in a space, which every caller here
	 * trims off.
	 */
	private static String LastSmart(long unix) {
		Calendar tempCal = Calendar.getInstance();
		tempCal.setTimeInMillis(unix * 1000);
		Formatter answer = new Formatter(Locale.CHINA);
		answer = answer.format("%1$tm/%1$td/%1$tY %1$tT ", tempCal);
		return answer.toString();
	}

	/**
	 * Holds button texts and listeners, and after create the references to the inflated views. A
	 * second create call overwrites those view fields, so one Builder serves only the latest
	 * dialog it built.
	 */
	public static class Builder {
		private Context context;
		private String title;
		boolean isNegtiveInVisible = false;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;
		private String commentStr;
		/**
		 * View references assigned in create and read again by updateView. They stay null until
		 * create runs.
		 */
		TextView emergency_item_unit, tv_sender_tag;
		TextView srcTextView;
		TextView timeTextView;
		TextView infoTextView;
		private EditText et_comment;
		LinearLayout linearLayout;
		LinearLayout unit_lay;
		TextView tv_title2;
		/**
		 * Root of the inflated layout. While it is null, updateView does nothing.
		 */
		View view;

		private DialogInterface.OnClickListener negativeButtonClickListener;

		private DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,

		DialogInterface.OnClickListener listener) {
			// getText returns a CharSequence, and the String cast holds for unstyled string
			// resources.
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

		public void setNegtiveInVisiable(boolean is) {
			this.isNegtiveInVisible = is;
		}


		/**
		 * Rewrites the open dialog's views from another Emergency. Any exception, for example from
		 * a null account, is swallowed and can leave some views updated and others not.
		 */
		public void updateView(Emergency m) {
			try {
				if (view != null) {

					// Resolves the display name. The trimmed account is looked up in the member
					// map, and a blank account gives the emergency_str149 string. A missing or
					// blank name falls back to the account itself, so account " a1 " with no entry
					// shows "a1".
					String user_title = ReadContactXmlByPull.allMembersMapKetAccount
							.get(m.getAccount().trim());
					if (user_title != null) {
						user_title = user_title.trim();
					}
					if (m.getAccount().trim().equals("")) {
						user_title = context.getString(R.string.emergency_str149);
					} else {
						if (user_title == null || user_title.trim().equals("")) {
							user_title = m.getAccount().trim();
						}
					}

					// An entry in allMembersMapKetAccount for the trimmed sender account decides
					// whether a unit is shown. The unit name itself is read from allMembers under
					// the same key. Otherwise the unit line is cleared.
					if (ReadContactXmlByPull.allMembersMapKetAccount
							.get(m.getAlertSenderAccount().trim()) != null) {
						emergency_item_unit
								.setText(ReadContactXmlByPull.allMembers
										.get((m.getAlertSenderAccount()).trim())
										.getUnitName());
					} else {
						emergency_item_unit.setText("");
					}

					srcTextView.setText(user_title);

					// With an action, the label is "type/action": type " Fire " and action "Exit"
					// give "Fire/Exit". Without one, it is the trimmed type alone.
					if (m.getActionString() != null
							&& !m.getActionString().equals("")) {
						tv_title2.setText(m.getType().trim() + "/"
								+ m.getActionString());
					} else {
						tv_title2.setText(m.getType().trim());
					}

					// The trailing space from LastSmart is trimmed before a leading space is
					// added.
					timeTextView.setText(" " + LastSmart(m.getTime()).trim());

					infoTextView.setText(m.getMsg());
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Builds the themed dialog, stores the view references that updateView depends on, and
		 * fills them from m. Unlike updateView, create catches nothing, so a null account, sender
		 * account or type makes it throw.
		 */
		public MyReleaseAlertDialog create(Emergency m) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyReleaseAlertDialog dialog = new MyReleaseAlertDialog(
					context, R.style.MyDialogTheme);
			view = inflater.inflate(R.layout.my_alert_released_dialog, null);

			dialog.addContentView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			srcTextView = (TextView) view.findViewById(R.id.emergency_item_src);
			timeTextView = (TextView) view.findViewById(R.id.emergency_item_time);
			infoTextView = (TextView) view.findViewById(R.id.alert_info);
			linearLayout = (LinearLayout) view.findViewById(R.id.action_lay);
			tv_sender_tag = (TextView) view.findViewById(R.id.tv_sender_tag);
			unit_lay = (LinearLayout) view.findViewById(R.id.unit_lay);

			emergency_item_unit = (TextView) view
					.findViewById(R.id.emergency_item_unit);

			// Uses the same name and unit rules as updateView. tv_title2 is looked up further down
			// but before its first use.
			String user_titlesrc = ReadContactXmlByPull.allMembersMapKetAccount
					.get(m.getAccount().trim());
			if (ReadContactXmlByPull.allMembersMapKetAccount.get(m
					.getAlertSenderAccount().trim()) != null) {
				emergency_item_unit
						.setText(ReadContactXmlByPull.allMembers
								.get((m.getAlertSenderAccount()).trim())
								.getUnitName());
			} else {
				emergency_item_unit.setText("");
			}

			tv_title.setText(R.string.organization_alert_release_title2);

			if (user_titlesrc != null) {
				user_titlesrc = user_titlesrc.trim();
			}
			if (m.getAccount().trim().equals("")) {
				user_titlesrc = context.getString(R.string.emergency_str149);
			} else {
				if (user_titlesrc == null || user_titlesrc.trim().equals("")) {
					user_titlesrc = m.getAccount().trim();
				}
			}
			tv_title2 = (TextView) view.findViewById(R.id.tv_title2);

			srcTextView.setText(user_titlesrc);

			if (m.getActionString() != null && !m.getActionString().equals("")) {
				tv_title2.setText(m.getType().trim() + "/" + m.getActionString());
			} else {
				tv_title2.setText(m.getType().trim());
			}

			timeTextView.setText(" " + LastSmart(m.getTime()).trim());

			infoTextView.setText(m.getMsg());

			Button mPostiveBtn = (Button) view.findViewById(R.id.positive_btn);
			mPostiveBtn.setText(positiveButtonText);
			// The handler never dismisses the dialog itself; closing it is up to the listener.
			mPostiveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Exceptions from the listener, including a missing listener, are logged,
					// so a click never propagates an error.
					try {
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);

					} catch (Exception ex) {
						Log.e("MyReleaseAlertDialog", "button listener failed", ex);

					}
				}
			});
			dialog.setContentView(view);
			return dialog;
		}

		/**
		 * Returns false only when both contexts are non-null and their classes have the same name,
		 * so two instances of one Activity class count as a match. Any exception during the check
		 * leaves the result true.
		 */
		public boolean isOnStop() {
			boolean onStop = true;
			try {
				if (context != null && Constants.mContext != null && Constants.mContext
						.getClass().getName().equals(context.getClass().getName())) {
					onStop = false;
				}
			} catch (Exception e) {
			}
			return onStop;
		}

	}
}
