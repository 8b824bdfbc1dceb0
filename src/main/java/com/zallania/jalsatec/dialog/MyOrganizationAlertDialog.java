/*
 * Builds a themed dialog that lists the entries of the static BusinessLoginActivity.emergencies
 * through AlertDialogAdapter, with a title and two buttons whose clicks go to caller-supplied
 * listeners. Callers configure the nested Builder and call create(). They can later call
 * updateList() to rebuild the adapter from the current contents of that static list, which is why
 * the Builder keeps the built dialog, its ListView and its adapter in fields. isOnStop compares
 * the class of the dialog's context with that of Constants.mContext.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.AlertDialogAdapter;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class MyOrganizationAlertDialog extends Dialog {
    private Context context  = null;

    public MyOrganizationAlertDialog(Context context) {
        super(context);
          this.context= context;
    }

    public MyOrganizationAlertDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Same rule as MyMessageDialog: false only when Constants.mContext has the same class as
     * context. Dialogs built by Builder keep the context passed to the Builder.
     */
    public boolean isOnStop(){
        boolean isBool = true;

        try {
            if(context != null && Constants.mContext != null){
                if(Constants.mContext.getClass().getName().equals(context.getClass().getName())){
                    isBool = false;
                }
            }
        } catch (Exception e) {

        }

        // Stays true when either context is null or the comparison threw.
        return isBool;
    }
    /**
     * Unlike the other dialog builders, this one stores the built dialog and list view in fields,
     * so updateList and the button listeners work on the result of the latest create().
     */
    public static class Builder {
        private Context context;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private String title;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        ListView listView;
        AlertDialogAdapter emergencyAdapter;
        List<Contact> contacts = new ArrayList<>();
        boolean isNegtiveInVisible = false;
        /**
         * When true, hides the positive button and the divider. With both flags true, both buttons
         * and the divider are hidden.
         */
        boolean isPostiveInVisible = false;
        /**
         * Reassigned by every create(). The click listeners read this field when a button is
         * pressed, so they pass the dialog from the latest create() call.
         */
        MyOrganizationAlertDialog dialog;
        View split_botton_line;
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

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public  void  setNegtiveInVisiable(boolean isNegtiveInVisiable){
            this.isNegtiveInVisible = isNegtiveInVisiable;
        }

        public  void  setPostiveInVisible(boolean isPostiveInVisible){
            this.isPostiveInVisible = isPostiveInVisible;
        }

        /**
         * Builds the dialog without showing it. Clicks do not dismiss it, so listeners must do so,
         * and a listener that was never set makes its button throw NullPointerException on click.
         * The list shows BusinessLoginActivity.emergencies as it is at this moment; call
         * updateList() to show later changes.
         */
        public MyOrganizationAlertDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new MyOrganizationAlertDialog(
                    context, R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.rev_alert_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the confirm button
            Button positiveButton = (Button) layout.findViewById(R.id.positive_btn);
            Button negativeButton  = (Button) layout.findViewById(R.id.negitive_btn);
            TextView tv_title =  (TextView) layout.findViewById(R.id.tv_title);
            tv_title.setText(title);
            listView = (ListView) layout.findViewById(R.id.alert_listview);
            split_botton_line = layout.findViewById(R.id.split_botton_line);
            emergencyAdapter = new AlertDialogAdapter(context, BusinessLoginActivity.emergencies,false);
            listView.setAdapter(emergencyAdapter);
            if(isNegtiveInVisible)
            {
                negativeButton.setVisibility(View.GONE);
                // Either visibility flag hides the shared divider, so it disappears whenever one
                // button is removed.
                split_botton_line.setVisibility(View.GONE);
            }
            if(isPostiveInVisible){
                positiveButton.setVisibility(View.GONE);
                split_botton_line.setVisibility(View.GONE);
            }

            // The text is set even when the button is hidden; it is null if setPositiveButton was
            // never called.
            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    positiveButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });
            // set the cancel button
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
         * Replaces the adapter with a new one over the current emergencies list rather than
         * notifying the old one. Before create() the listView is null, and the call does nothing.
         */
        public void updateList(){
            if(listView !=null){
                emergencyAdapter = new AlertDialogAdapter(context, BusinessLoginActivity.emergencies,false);
                listView.setAdapter(emergencyAdapter);
            }
        }

    }

}
