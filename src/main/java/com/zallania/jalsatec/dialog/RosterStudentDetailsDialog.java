/*
 * Builds a themed dialog over one layout that shows either a list of contacts or a single
 * emergency contact's name and phone. Callers set the title, button texts, listeners and the
 * negative-button flag on the nested Builder, then call one of its two create overloads. The list
 * overload hides the single-contact section and binds an AllEmergencyContactDialogAdapter; the
 * other hides the list and fills two text views. Both overloads then set the title, optionally
 * hide the negative button and its separator line, and wire each button to its listener behind a
 * null check and a catch that logs any exception under the class tag.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.AllEmergencyContactDialogAdapter;
import com.zallania.android.mobile_emergency.app.entity.Contact;

import java.util.List;

public class RosterStudentDetailsDialog extends Dialog {
	
	private Context context;
	
	/**
	 * Used by both create overloads with the dialog theme; the context field is assigned only by
	 * the one-argument constructor.
	 */
	public RosterStudentDetailsDialog(Context context, int theme) {
		super(context, theme);
	}
	

	public RosterStudentDetailsDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Settings stay in the builder across calls, and each create inflates a new layout, so one
	 * builder can build several dialogs with the same title, buttons and listeners.
	 */
	public static class Builder {
	        private Context context;
	        private String title;
	        private String positiveButtonText;
	        private String negativeButtonText;
	        private View contentView;
	        /**
	         * These package-visible fields are reassigned on every create call, so after several
	         * calls they refer only to the views of the most recently built dialog.
	         */
	        View split_botton_line;
	        TextView tv_title;
	        
	        private DialogInterface.OnClickListener
	                        positiveButtonClickListener,
	                        negativeButtonClickListener;
	        
	        /**
	         * Defaults to false, which keeps the negative button shown; true makes both create
	         * overloads hide the button and the separator line.
	         */
	        boolean isNeedDismissNegativeBtn = false;
	        public Builder(Context context) {
	            this.context = context;
	        }
	        
	        public Builder setContentView(View v) {
	            this.contentView = v;
	            return this;
	        }

	        /**
	         * Set the positive button resource and it's listener
	         * @param positiveButtonText
	         * @return
	         */
	        public Builder setPositiveButton(int positiveButtonText,
	                        DialogInterface.OnClickListener listener) {
	            // The cast to String holds only for an unstyled resource, since getText returns a
	            // CharSequence that keeps any styling.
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
	         * @param negativeButtonText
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
	         * @param isNeedDismissNegativeBtn the isNeedDismissNegativeBtn to set
	         */
	        public void setIsNeedDissmissNegativeBtn(boolean isNeedDismissNegativeBtn) {
	        	// Returns void, so it can't be chained; the flag is read only when a create
	        	// overload runs, so it must be set before that call.
	        	this.isNeedDismissNegativeBtn = isNeedDismissNegativeBtn;
	        }
	        
	        /**
	         * List overload: the given contacts are handed straight to the adapter, and the
	         * single-contact section is removed from the layout so that only the list takes space.
	         */
	        public RosterStudentDetailsDialog create(List<Contact> contactInfoList) {
	            LayoutInflater inflater = (LayoutInflater)context
	                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // instantiate the dialog with the custom Theme
	            final RosterStudentDetailsDialog dialog = new RosterStudentDetailsDialog(context, R.style.MyDialogTheme);
	            // Inflated with a null parent, so the size comes from the FILL_PARENT by
	            // WRAP_CONTENT params passed to addContentView.
	            View layout = inflater.inflate(R.layout.roster_student_details_dialog, null);
	            dialog.addContentView(layout, new ViewGroup.LayoutParams(
	                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            ListView  lv_list = (ListView) layout.findViewById(R.id.lv_list);
	            LinearLayout  emergency_contact_lay = (LinearLayout) layout.findViewById(R.id.emergency_contact_lay);
	            
	            // Both sections live in this one layout; this overload keeps only the list by
	            // hiding the single-contact section and showing the list.
	            emergency_contact_lay.setVisibility(View.GONE);
	            lv_list.setVisibility(View.VISIBLE);
	            
	            AllEmergencyContactDialogAdapter mAdapter = new AllEmergencyContactDialogAdapter(context, contactInfoList);
	            lv_list.setAdapter(mAdapter);
	            
	            // set the confirm button
	            Button positiveButton = (Button) layout.findViewById(R.id.positive_btn);
	            Button negitiveButton = (Button) layout.findViewById(R.id.negitive_btn);
	            tv_title = (TextView) layout.findViewById(R.id.tv_title);
	            tv_title.setText(title);
	            split_botton_line = layout.findViewById(R.id.split_botton_line);
	            // The separator line is hidden together with the negative button, so both
	            // disappear at once and the positive button stands alone.
	            if(isNeedDismissNegativeBtn){
	            	negitiveButton.setVisibility(View.GONE);
					split_botton_line.setVisibility(View.GONE);
	            }
	            positiveButton.setText(this.positiveButtonText);
	            positiveButton.setOnClickListener(new View.OnClickListener() {
	                                public void onClick(View v) {
	                                	// When no listener is set, a tap does nothing, and any
	                                	// exception the listener throws is logged rather than
	                                	// propagated. The tap does not dismiss the dialog, so the
	                                	// listener must do that.
	                                	try {
	                                		if (positiveButtonClickListener != null)
	                                		positiveButtonClickListener.onClick(dialog,
	                                				DialogInterface.BUTTON_POSITIVE);
									} catch (Exception e) {
										Log.e("RosterStudentDetailsDialog", "button listener failed", e);
									}
	                                }
	                        });
	            // set the negative button
	            negitiveButton.setText(this.negativeButtonText);
	            negitiveButton.setOnClickListener(new View.OnClickListener() {
	                                public void onClick(View v) {
	                                	try {
	                                		// Uses the same guard as the positive button: a
	                                		// missing listener is skipped and any exception is
	                                		// logged under the class tag.
	                                		if (negativeButtonClickListener != null)
	                                		negativeButtonClickListener.onClick(
	                                				dialog,
	                                				DialogInterface.BUTTON_NEGATIVE);
									} catch (Exception e) {
										Log.e("RosterStudentDetailsDialog", "button listener failed", e);
									}
	                                }
	                        });
	            dialog.setContentView(layout);
	            return dialog;
	        }
	        
	        /**
	         * Single-contact overload: it shows one emergency contact by name and phone instead of
	         * a list, with the same title, button and listener handling as the list overload.
	         */
	        public RosterStudentDetailsDialog create(String emergencyName, String emergencyPhone) {
	        	LayoutInflater inflater = (LayoutInflater)context
	        			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	// instantiate the dialog with the custom Theme
	        	final RosterStudentDetailsDialog dialog = new RosterStudentDetailsDialog(context, R.style.MyDialogTheme);
	        	View layout = inflater.inflate(R.layout.roster_student_details_dialog, null);
	        	dialog.addContentView(layout, new ViewGroup.LayoutParams(
	        			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        	ListView  lv_list = (ListView) layout.findViewById(R.id.lv_list);
	        	LinearLayout  emergency_contact_lay = (LinearLayout) layout.findViewById(R.id.emergency_contact_lay);
	        	
	        	// This is the reverse of the list overload: the list is hidden and the
	        	// single-contact section is shown.
	        	lv_list.setVisibility(View.GONE);
	        	emergency_contact_lay.setVisibility(View.VISIBLE);
	        	
	        	TextView tv_emergency_contactor = (TextView) layout.findViewById(R.id.emergency_contactor);
	        	TextView tv_emergency_phone = (TextView) layout.findViewById(R.id.emergency_phone);
	        	// A null name or phone leaves the matching text view empty.
	        	tv_emergency_contactor.setText(emergencyName);
	        	tv_emergency_phone.setText(emergencyPhone);
	        	
	        	// set the confirm button
	        	Button positiveButton = (Button) layout.findViewById(R.id.positive_btn);
	        	Button negitiveButton = (Button) layout.findViewById(R.id.negitive_btn);
	        	tv_title = (TextView) layout.findViewById(R.id.tv_title);
	        	tv_title.setText(title);
	        	split_botton_line = layout.findViewById(R.id.split_botton_line);
	            // The same flag and the same pairing apply here: the button and the separator are
	            // hidden together only when the flag is true.
	            if(isNeedDismissNegativeBtn){
	            	negitiveButton.setVisibility(View.GONE);
					split_botton_line.setVisibility(View.GONE);
	            }
	        	positiveButton.setText(this.positiveButtonText);
	        	positiveButton.setOnClickListener(new View.OnClickListener() {
	        			public void onClick(View v) {
                                	try {
                                		if (positiveButtonClickListener != null)
                                		positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
									} catch (Exception e) {
										Log.e("RosterStudentDetailsDialog", "button listener failed", e);
									}
	        			}
	        		});
	        	// set the negative button
	        	negitiveButton.setText(this.negativeButtonText);
	        	// The negative button is wired even when it is hidden; its listener stays attached
	        	// but can't be tapped while the button is GONE.
	        	negitiveButton.setOnClickListener(new View.OnClickListener() {
	        			public void onClick(View v) {
	        				try {
	        					if (negativeButtonClickListener != null)
	        					negativeButtonClickListener.onClick(
	        							dialog,
	        							DialogInterface.BUTTON_NEGATIVE);
	        				} catch (Exception e) {
	        					Log.e("RosterStudentDetailsDialog", "button listener failed", e);
	        				}
	        			}
	        		});
	        	dialog.setContentView(layout);
	        	return dialog;
	        }
	}
}
