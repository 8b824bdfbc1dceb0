/*
 * Builds a themed roster-details dialog from a fixed layout. Callers chain setters on the nested
 * Builder to store a title, button texts and click listeners, then call create(). create()
 * inflates the layout, sets the title, binds a list adapter over the shared static Properties list
 * and wires both buttons to their listeners. Builder state is read only inside create(), so every
 * setter and both hide calls must come first. Properties is read at that moment too, so it must be
 * filled beforehand, and it is shared by every dialog built in the process.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.RosterDetailsDialogAdapter;
import com.zallania.jalsatec.entity.Property;

import java.util.ArrayList;
import java.util.List;

public class RosterDetailsDialog extends Dialog {
	
	private Context context;
	/**
	 * Static data source for the list: create() hands whatever it holds at that moment to the
	 * adapter, and the same list is shared by every builder and dialog.
	 */
	public static List<Property> Properties = new ArrayList<Property>();
	
	/**
	 * Used by create() together with the dialog theme; the context field is assigned only by the
	 * one-argument constructor.
	 */
	public RosterDetailsDialog(Context context, int theme) {
		super(context, theme);
	}

	public RosterDetailsDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Keeps the dialog settings until create() turns them into a dialog; each create() inflates a
	 * fresh layout, so one builder can produce several dialogs that share the same title, texts
	 * and listeners.
	 */
	public static class Builder {
	        private Context context;
	        private String title;
	        private String commentStr;
			private String positiveButtonText;
	        private String negativeButtonText;
	        private View contentView;
	        private EditText et_comment;
	        /**
	         * Both flags start true; the hide methods clear them, and create() then sets the
	         * matching button to GONE.
	         */
	        boolean isNeedShowPostive = true;
	        boolean isNeedShowNegtive = true;
	        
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
	         * @param positiveButtonText
	         * @return
	         */
	        public Builder setPositiveButton(int positiveButtonText,
	                        DialogInterface.OnClickListener listener) {
	            // getText returns a CharSequence, and the cast to String holds only for a resource
	            // without styling, which comes back as a plain String; the same rule applies to
	            // the other resource-id setters.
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

	        public String getCommentStr() {
				return commentStr;
			}

			public void setCommentStr(String commentStr) {
				this.commentStr = commentStr;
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
	         * Returns void, so it can't be chained; it must be called before create(), which is
	         * the only place the flag is read.
	         */
	        public void setNegtiveGone(){
	        	isNeedShowNegtive = false;
	        }
	        public void setPostiveGone(){
	        	isNeedShowPostive = false;
	        }

	        public RosterDetailsDialog create() {
	            LayoutInflater inflater = (LayoutInflater)context
	                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // instantiate the dialog with the custom Theme
	            final RosterDetailsDialog dialog = new RosterDetailsDialog(context, R.style.MyDialogTheme);
	            // Inflated with a null parent, so the root's own layout params are not applied and
	            // the FILL_PARENT by WRAP_CONTENT params passed to addContentView are used
	            // instead.
	            View layout = inflater.inflate(R.layout.roster_details_dialog, null);
	            dialog.addContentView(layout, new ViewGroup.LayoutParams(
	                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            // set the confirm button
	            Button postiveBtn = (Button) layout.findViewById(R.id.postiveBtn);
	            Button negtiveBtn = (Button) layout.findViewById(R.id.negtiveBtn);
	            ListView lv_roster_details = (ListView) layout.findViewById(R.id.lv_roster_details);
	            
	            TextView tv_title = (TextView) layout.findViewById(R.id.title);
	            // If setTitle was never called, the title is null and the text view shows empty
	            // text.
	            tv_title.setText(title);

	            if(!isNeedShowPostive)
	            	postiveBtn.setVisibility(View.GONE);
	            if(!isNeedShowNegtive)
	            	negtiveBtn.setVisibility(View.GONE);
	            
	            // Binds the list to the static Properties as it stands now, so its entries have to
	            // be in place before create() is called.
	            RosterDetailsDialogAdapter mAdapter = new RosterDetailsDialogAdapter(Properties, context);
	            lv_roster_details.setAdapter(mAdapter);
	            
	            postiveBtn.setText(this.positiveButtonText);
	            // The listener is called without a null check, so a positive listener must be set
	            // before the button can be tapped; the tap does not dismiss the dialog, so the
	            // listener has to do that itself.
	            postiveBtn.setOnClickListener(new View.OnClickListener() {
	                                public void onClick(View v) {
	                                    positiveButtonClickListener.onClick(dialog,
	                                                    DialogInterface.BUTTON_POSITIVE);
	                                }
	                        });
	            // set the negative button
	            negtiveBtn.setText(this.negativeButtonText);
	            // Follows the same rule as the positive button: the negative listener must be set,
	            // and it is responsible for dismissing the dialog.
	            negtiveBtn.setOnClickListener(new View.OnClickListener() {
	                                public void onClick(View v) {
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
