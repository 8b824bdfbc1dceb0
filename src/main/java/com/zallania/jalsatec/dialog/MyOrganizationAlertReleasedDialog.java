/*
 * Builds a themed dialog that reports a released organization alert: who released it, the unit of
 * the alert's sender, its type and action, its message and its time, with one positive button that
 * can be hidden. The Builder's package-visible emergency field must be set before create. create
 * inflates the layout, fills it and stores the text views. updateView later refills those stored
 * views for another Emergency, so create must have run on the same Builder first. Names and units
 * come from the shared contact maps in ReadContactXmlByPull.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.android.mobile_emergency.app.entity.Emergency;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class MyOrganizationAlertReleasedDialog extends Dialog {
	/**
	 * Only the one-argument constructor stores this; Builder uses the themed constructor.
	 */
	@SuppressWarnings("unused")
	private Context context;

	public MyOrganizationAlertReleasedDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyOrganizationAlertReleasedDialog(Context context) {
		super(context);
		this.context = context;
	}

	public static class Builder {

		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;
		private Context context;
		private View contentView;
		TextView tv_title2;
		MyOrganizationAlertReleasedDialog dialog;
		TextView srcTextView;
		TextView timeTextView;
		TextView infoTextView;
		LinearLayout unit_lay;
		TextView emergency_item_unit;
		
		
		
		
		View split_botton_line;
		/**
		 * create reads this without a null check, so it must be set first.
		 */
		Emergency emergency;
		boolean isNegtiveInVisible = false;
		/**
		 * When true, create hides the positive button and the divider above it.
		 */
		boolean isPostiveInVisible = false;
		List<Contact> contacts = new ArrayList<Contact>();;
		
		
		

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
		 * @return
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

		/**
		 * Set the negative button resource and it's listener
		 *
		 * @return
		 */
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

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		/**
		 * Multiplies seconds by 1000 and formats them as MM/dd/yyyy HH:mm:ss in the default time
		 * zone. For example, 0 becomes 01/01/1970 00:00:00 in UTC.
		 */
		private static String LastSmart(long min) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(min * 1000);
			StringBuilder mFormatBuilder = new StringBuilder();
			Formatter mFormatter = new Formatter(mFormatBuilder,Locale.CHINA);
			
           return mFormatter.format("%1$tm/%1$td/%1$tY %1$tT ", c).toString().trim();
		}
		
		public void setNegtiveInVisiable(boolean b){
			this.isNegtiveInVisible=b;
		}

		public void setPostiveInVisible(boolean b) {
			this.isPostiveInVisible = b;
		}

		/**
		 * Reads emergency, isPostiveInVisible, positiveButtonText and positiveButtonClickListener,
		 * so these should be set before this call. Tapping the button needs a listener set.
		 */
		public MyOrganizationAlertReleasedDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialog = new MyOrganizationAlertReleasedDialog(context,R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_alert_released_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			Button btn = (Button) layout.findViewById(R.id.positive_btn);
			TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
			tv_title.setText(R.string.organization_alert_release_title2);
			
			split_botton_line = layout.findViewById(R.id.split_botton_line);
			unit_lay = (LinearLayout) layout.findViewById(R.id.unit_lay);
			tv_title2 = (TextView) layout.findViewById(R.id.tv_title2);
			srcTextView=(TextView) layout.findViewById(R.id.emergency_item_src);
			timeTextView=(TextView) layout.findViewById(R.id.emergency_item_time);
			infoTextView=(TextView) layout.findViewById(R.id.alert_info);
			emergency_item_unit = (TextView) layout.findViewById(R.id.emergency_item_unit);
			LinearLayout act_lay=(LinearLayout)layout.findViewById(R.id.action_lay);
			// The action row is always hidden in this dialog.
			act_lay.setVisibility(View.GONE);
			// Shows the trimmed display name for the account. A blank account shows
			// R.string.emergency_str149. An account with no name, or a blank name, shows the
			// trimmed account itself. Example: "  " trims to "", so the string resource is used.
			String recipientAccount = ReadContactXmlByPull.allMembersMapKetAccount.get(emergency.getAccount().trim());
		          if(recipientAccount!=null)
		          recipientAccount=recipientAccount.trim();
		        if(emergency.getAccount().trim().equals("") )
		        	recipientAccount=context.getString(R.string.emergency_str149);
		        else if(recipientAccount==null || recipientAccount.trim().equals(""))
		        	recipientAccount=emergency.getAccount().trim();
		        srcTextView.setText(recipientAccount);
			
			timeTextView.setText( " "+LastSmart(emergency.getTime()).trim());
			infoTextView.setText(emergency.getMsg());
			// A null or empty action shows the type alone; otherwise it shows "type/action".
			if(emergency.getActionString()==null||emergency.getActionString().equals("")){
				tv_title2.setText(emergency.getType().trim());
			}else{
				tv_title2.setText(emergency.getType().trim()+"/"+emergency.getActionString());
			}
			
			if(isPostiveInVisible){
				btn.setVisibility( View.GONE);
				split_botton_line.setVisibility(View.GONE);
			}
			
			  // The unit comes from the alert sender's account, not the account shown as the
			  // source. A sender not found in the map gets an empty unit.
			  if(ReadContactXmlByPull.allMembersMapKetAccount.get(emergency.getAlertSenderAccount().trim()) != null){
				  emergency_item_unit.setText(ReadContactXmlByPull.
				          allMembers.get(emergency.getAlertSenderAccount().trim()).getUnitName());
			  }else{
				  emergency_item_unit.setText("");
			  }
			// Unlike the outer alert dialog, this label does come from positiveButtonText.
			btn.setText(positiveButtonText);
			// set the confirm button
			btn.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			// set the content message
			dialog.setContentView(layout);
			return dialog;
		}
		
		/**
		 * Repeats create's text filling for eg, using the views create stored. It does not change
		 * button visibility or handlers. Nothing here catches exceptions, so a null account or
		 * type throws.
		 */
		public void updateView(Emergency eg){
			String recipientAccount = ReadContactXmlByPull.allMembersMapKetAccount.get(eg.getAccount().trim());
	          if(recipientAccount!=null)
	          recipientAccount=recipientAccount.trim();
	        if(eg.getAccount().trim().equals("") )
	        	recipientAccount=context.getString(R.string.emergency_str149);
	        else if(recipientAccount==null || recipientAccount.trim().equals(""))
	        	recipientAccount=eg.getAccount().trim();
	        srcTextView.setText(recipientAccount);
		
		timeTextView.setText( " "+LastSmart(eg.getTime()).trim());
		infoTextView.setText(eg.getMsg());
		
		if(  ReadContactXmlByPull.allMembersMapKetAccount.get(eg.getAlertSenderAccount().trim()) != null){
			  emergency_item_unit.setText(ReadContactXmlByPull.
			          allMembers.get(eg.getAlertSenderAccount().trim()).getUnitName());
		  }else{
			  emergency_item_unit.setText("");
		  }
		if(eg.getActionString()==null||eg.getActionString().equals("")){
			tv_title2.setText(eg.getType().trim());
		}else{
			tv_title2.setText(eg.getType().trim()+"/"+eg.getActionString());
		}
		}
	}
}
