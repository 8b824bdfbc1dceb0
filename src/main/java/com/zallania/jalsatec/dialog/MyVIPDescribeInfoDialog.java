/*
 * Builds a themed dialog with four explanatory rows and a positive button, plus a negative button
 * that can be hidden. Each row is a highlighted heading followed by its body text. A Builder
 * gathers button texts, listeners and a hide flag. create then inflates the layout, fills the rows
 * from string resources, wires the buttons and returns the dialog. The outer class also offers
 * isOnStop, which compares its own context with the one held in Constants, and a helper that
 * formats a timestamp given in seconds.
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
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.SpannableUtil;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class MyVIPDescribeInfoDialog extends Dialog {
    /**
     * Set only by the one-argument constructor; with the themed constructor it stays null, and
     * isOnStop then reports true.
     */
    private Context context;

    public MyVIPDescribeInfoDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyVIPDescribeInfoDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Reports false only when both contexts are non-null and their classes have the same name, so
     * two different instances of one activity class also count as a match. Any exception leaves
     * the result at true.
     */
    public boolean isOnStop() {
        boolean isOnStop = true;
        try {
            if (context != null && Constants.mContext != null) {
                if (Constants.mContext.getClass().getName()
                        .equals(context.getClass().getName())) {
                    isOnStop = false;
                }
            }
        } catch (Exception e) {
        }
        return isOnStop;
    }

    /**
     * @param timeStamp xx秒
     * @return MM/dd/yyyy,HH:mm:ss
     */
    private static String LastSmart(long timeStamp) {
        // The argument is in seconds and is scaled to milliseconds, so 90 becomes 90000. Values
        // beyond about 9.2e15 seconds overflow the multiplication. The calendar uses the default
        // time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp * 1000);
        Formatter formatter = new Formatter(Locale.CHINA);
        // The pattern gives month/day/four-digit year, a comma, then 24-hour HH:mm:ss; trim drops
        // the pattern's trailing space.
        return formatter.format("%1$tm/%1$td/%1$tY,%1$tT ", calendar).toString().trim();
    }

    /**
     * Holds configuration until create; the button setters and setTitle return the builder for
     * chaining, while setCommentStr and setNegtiveInVisiable return void.
     */
    public static class Builder {
        private Context context;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private String title;
        private String commentStr;
        private EditText et_comment;
        private DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;
        /**
         * When true, create hides the negative button with GONE so it frees its space; its text
         * and listener are still applied first.
         */
        boolean isNegtiveInVisible = false;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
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

        public void setCommentStr(int commentStr) {
            this.commentStr = (String) context.getText(commentStr);
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public void setNegtiveInVisiable(boolean isNegtiveInVisible) {
            this.isNegtiveInVisible = isNegtiveInVisible;
        }

        TextView tv_info1, tv_info2, tv_info3, tv_info4, tv_info5;

        /**
         * Create the custom dialog
         */
        public MyMessageDialog create() {
            // Inflates the layout, attaches it to a MyMessageDialog using MyDialogTheme, fills the
            // info rows, then wires the buttons; the returned type is MyMessageDialog, not the
            // enclosing class.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MyMessageDialog dialog = new MyMessageDialog(context,
                    R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_vip_describe_info_dialog,
                    null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            Button positive_btn = ((Button) layout.findViewById(R.id.positive_btn));

            Button negitive_btn = ((Button) layout.findViewById(R.id.negitive_btn));

            tv_info2 = (TextView) layout.findViewById(R.id.tv_info2);
            tv_info3 = (TextView) layout.findViewById(R.id.tv_info3);
            tv_info4 = (TextView) layout.findViewById(R.id.tv_info4);
            tv_info5 = (TextView) layout.findViewById(R.id.tv_info5);

            // Each row is a heading, a space, then the body. The highlight range is 0 to the
            // heading length, so a 7-character heading gets range 0..7, which styles the heading
            // alone and leaves the space and body plain.
            String str = context.getString(R.string.vip_describe_info_str6);
            String contentStr = str + " " + context.getString(R.string.vip_describe_info_str2);
            SpannableUtil.initTextViewColor(contentStr, tv_info2, context, 0, str.length(), R.style.org_alert_item_text_style);

            str = context.getString(R.string.vip_describe_info_str7);
            contentStr = str + " " + context.getString(R.string.vip_describe_info_str3);
            SpannableUtil.initTextViewColor(contentStr, tv_info3, context, 0, str.length(), R.style.org_alert_item_text_style);

            str = context.getString(R.string.vip_describe_info_str8);
            contentStr = str + " " + context.getString(R.string.vip_describe_info_str4);
            SpannableUtil.initTextViewColor(contentStr, tv_info4, context, 0, str.length(), R.style.org_alert_item_text_style);

            str = context.getString(R.string.vip_describe_info_str9);
            contentStr = str + " " + context.getString(R.string.vip_describe_info_str5);
            SpannableUtil.initTextViewColor(contentStr, tv_info5, context, 0, str.length(), R.style.org_alert_item_text_style);

            // The click handler calls positiveButtonClickListener with no check, so a
            // setPositiveButton overload must have run before the button is clicked.
            positive_btn.setText(positiveButtonText);
            positive_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    positiveButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });

            // Unlike the positive button, text and listener are applied only when set, so an
            // unconfigured negative button keeps the layout's text and gets no click handler here.
            if (negativeButtonText != null) {
                negitive_btn.setText(negativeButtonText);
            }
            if (negativeButtonClickListener != null) {
                negitive_btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            if (isNegtiveInVisible) {
                negitive_btn.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
