/*
 * Builds a themed dialog that shows a title, a list of choices from a string array, and positive
 * and negative buttons. A Builder gathers the button texts, listeners and title. create then
 * inflates the layout, fills the list through ChooseVerificationTypeAdapter and wires the buttons.
 * The chosen position travels through two static fields on Builder. create seeds the pending one
 * from its argument, and a positive click copies it into the confirmed one before calling the
 * listener, so the listener can read Builder.seletPostion.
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
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.ChooseVerificationTypeAdapter;

public class MyVerificationCodeSendToDialog extends Dialog {
    /**
     * Set only by the one-argument constructor; the themed constructor that create uses leaves it
     * null.
     */
    private Context context;

    public MyVerificationCodeSendToDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyVerificationCodeSendToDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * Starts as an empty string so create never hands null to the title view when no setTitle
         * overload was called.
         */
        private String title = "";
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

        // position confirmed by the positive button; tempeletPostion holds the pending choice
        public static int seletPostion = 0;
        /**
         * Both fields are static, so every Builder and every dialog shares them; creating a second
         * dialog overwrites the pending position of the first.
         */
        public static int tempeletPostion = 0;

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

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        TextView tv_title;
        boolean isNeedDismissNegativeBtn = false;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public void setIsNeedDissmissNegativeBtn(boolean is) {
            this.isNeedDismissNegativeBtn = is;
        }

        /**
         * Create the custom dialog
         */

        public MyVerificationCodeSendToDialog create(String[] items,
                                                     int tempeletPostion) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MyVerificationCodeSendToDialog dialog = new MyVerificationCodeSendToDialog(
                    context, R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_item_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ListView lv_list = ((ListView) layout.findViewById(R.id.lv_list));
            // The parameter has the same name as the static field, so the class qualifier is
            // needed to write the field rather than reassign the parameter.
            Builder.tempeletPostion = tempeletPostion;
            // With null items no adapter is set and the list shows nothing.
            if (items != null) {

                ChooseVerificationTypeAdapter adapter = new ChooseVerificationTypeAdapter(
                        context, items);
                lv_list.setAdapter(adapter);
            }

            Button positive_btn = ((Button) layout
                    .findViewById(R.id.positive_btn));
            Button negitive_btn = ((Button) layout
                    .findViewById(R.id.negitive_btn));

            tv_title = (TextView) layout.findViewById(R.id.tv_title);
            tv_title.setText(title);
            // GONE frees the button's space; its text and listener are still set below.
            if (isNeedDismissNegativeBtn) {
                negitive_btn.setVisibility(View.GONE);
            }
            positive_btn.setText(positiveButtonText);
            positive_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Reads the static field at click time rather than the create argument, so any
                    // change to the pending position while the dialog is open is what gets
                    // confirmed. For example, created with 0 and changed to 2 before the click,
                    // seletPostion becomes 2. The copy happens before the listener runs, so it
                    // stays even if the listener fails.
                    seletPostion = Builder.tempeletPostion;
                    // Any exception from the listener, including one from a listener that was
                    // never set, is logged and the click does nothing.
                    try {
                        positiveButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    } catch (Exception e) {
                        Log.e("MyVerificationCodeSendToDialog", "button listener failed", e);
                    }
                }

            });

            // negativeButtonText is still null here if no setNegativeButton overload was called.
            negitive_btn.setText(negativeButtonText);
            negitive_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same as the positive button: exceptions, including one from a missing
                    // listener, are logged.
                    try {
                        negativeButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    } catch (Exception e) {
                        Log.e("MyVerificationCodeSendToDialog", "button listener failed", e);
                    }
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }
    }

}
