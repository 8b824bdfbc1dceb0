/*
 * Builds a reunification details dialog from a TreeNode. setNode and the button setters fill
 * Builder fields, then create inflates one of two layouts and writes the guardian, relationship,
 * contact and staff rows. Staff names come from ChatActivity.allGroupMembersUserEntity, and the
 * type argument decides which rows stay visible. Emergency phone numbers are turned into clickable
 * spans that start a call. The object create returns is a MyMessageDialog, not an instance of this
 * class.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.entity.Contact;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.SpannableUtil;

import java.util.ArrayList;
import java.util.List;

public class MyReunificationOperateDetailsDialog extends Dialog {

    private Context context;

    public MyReunificationOperateDetailsDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyReunificationOperateDetailsDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * Collects settings before create. setNode must be called first, because create dereferences
     * node with no null check.
     */
    public static class Builder {
        private Context context;
        private String title;
        boolean isNegtiveInVisible = false, isPostiveInVisible = false;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        TreeNode node;
        List<Contact> contacts = new ArrayList<>();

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

        public void setPostiveInVisible(boolean is) {
            this.isPostiveInVisible = is;
        }

        public void setNode(TreeNode node) {
            this.node = node;
        }

        /**
         * isReleased swaps in the released layout, and the first inflation is then discarded. type
         * picks the staff rows: 1 leaves only kidherd, 2 adds checker and greeter, 3 also shows
         * release staff, and 4 hides all four. Types 2 and 3 also allow the other-contact text.
         * Other values hide a row only for a blank id. A row with an empty id is hidden whatever
         * the type.
         */
        public MyMessageDialog create(boolean isReleased, int type) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MyMessageDialog dialog = new MyMessageDialog(context,
                    R.style.MyDialogTheme);
            View view = inflater.inflate(R.layout.reunification_operate_details_dialog_view, null);
            if (isReleased) {
                view = inflater.inflate(R.layout.reunification_operate_details_dialog_view_released, null);
            }
            dialog.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button mPostiveBtn = (Button) view.findViewById(R.id.positive_btn), mNegitiveBtn = (Button) view
                    .findViewById(R.id.negitive_btn);

            TextView tv_title = (TextView) view
                    .findViewById(R.id.tv_title);
            tv_title.setText(title);
            TextView tv_parent_name = (TextView) view.findViewById(R.id.tv_parent_name);
            TextView tv_relationship = (TextView) view.findViewById(R.id.tv_relationship);
            TextView tv_kidherd = (TextView) view.findViewById(R.id.tv_kidherd);
            TextView tv_checker = (TextView) view.findViewById(R.id.tv_checker);
            TextView tv_greeter = (TextView) view.findViewById(R.id.tv_greeter);
            TextView tv_contact = (TextView) view.findViewById(R.id.tv_contact);
            TextView tv_release_staff = (TextView) view.findViewById(R.id.tv_release_staff);

            RelativeLayout release_staff_lay = (RelativeLayout) view.findViewById(R.id.release_staff_lay);
            RelativeLayout kidherd_lay = (RelativeLayout) view.findViewById(R.id.kidherd_lay);
            RelativeLayout checker_lay = (RelativeLayout) view.findViewById(R.id.checker_lay);
            RelativeLayout greeter_lay = (RelativeLayout) view.findViewById(R.id.greeter_lay);

            TextView tv_other_contact = (TextView) view.findViewById(R.id.tv_other_contact);

            // Each row is label + CRLF + value. initTextViewColor gets the range from the end of
            // the label to the end of the text, with describe_color_text_style. For a 5-character
            // label and name "Ann", that range is 5 to 10 and includes the CRLF.
            String tv_parent_name_value_str = context.getString(R.string.ReunificationStudentDetailsActivity_str1);
            String tv_parent_name_tagStr = tv_parent_name_value_str + "\r\n";
            String tv_parent_name_str = tv_parent_name_tagStr + node.getGuardian_name();
            boolean hasCountact = false;
            // A failure while setting or styling the text is swallowed, and the row keeps whatever
            // text was already set.
            try {
                tv_parent_name.setText(tv_parent_name_str);
                SpannableUtil.initTextViewColor(tv_parent_name_str, tv_parent_name, context, tv_parent_name_value_str.length(), tv_parent_name_str.length(), R.style.describe_color_text_style);
            } catch (Exception e) {
            }
            // For type 2 or 3 with non-blank info_content, the other-contact text replaces the
            // parent name and relationship rows. hasCountact then suppresses the phone row further
            // down. Its label comes from the same string resource as the parent name row.
            if (node.getInfo_content() != null && !node.getInfo_content().trim().equals("") && (type == 2 || type == 3)) {
                hasCountact = true;
                String tv_other_contact_value_str = context.getString(R.string.ReunificationStudentDetailsActivity_str1);
                String tv_other_contact_tagStr = tv_parent_name_value_str + "\r\n";
                String tv_other_contact_str = tv_other_contact_tagStr + node.getInfo_content().trim();
                try {
                    tv_other_contact.setText(tv_other_contact_str);
                    SpannableUtil.initTextViewColor(tv_other_contact_str, tv_other_contact, context, tv_other_contact_value_str.length(), tv_other_contact_str.length(), R.style.describe_color_text_style);
                } catch (Exception e) {
                }
                tv_parent_name.setVisibility(View.GONE);
                tv_relationship.setVisibility(View.GONE);
            } else {
                tv_other_contact.setVisibility(View.GONE);
            }

            String tv_relationship_value_str = context.getString(R.string.ReunificationStudentDetailsActivity_str2);

            // Only an exact empty string selects the str7 placeholder. A whitespace-only value
            // takes the other branch and shows empty after trimming. A null relationship throws,
            // because this check sits outside any try.
            if (node.getGuardian_relationship().equals("")) {
                String tv_relationship_str = tv_relationship_value_str + "\r\n" + context.getString(R.string.ReunificationStudentDetailsActivity_str7);
                try {
                    tv_relationship.setText(tv_relationship_str);
                    SpannableUtil.initTextViewColor(tv_relationship_str, tv_relationship, context, tv_relationship_value_str.length(), tv_relationship_str.length(), R.style.describe_color_text_style);
                } catch (Exception e) {
                }
            } else {
                String tv_relationship_str = tv_relationship_value_str + "\r\n" + node.getGuardian_relationship().trim();
                try {
                    tv_relationship.setText(tv_relationship_str);
                    SpannableUtil.initTextViewColor(tv_relationship_str, tv_relationship, context, tv_relationship_value_str.length(), tv_relationship_str.length(), R.style.describe_color_text_style);
                } catch (Exception e) {
                }
            }

            String emergencyContactoePhone = node.getEmergencyContactoePhone();
            // The phone row appears only for a non-empty number and only when no other-contact
            // text is shown.
            if (emergencyContactoePhone != null && !emergencyContactoePhone.equals("") && !hasCountact) {
                String tv_contact_value_str = context.getString(R.string.ReunificationStudentDetailsActivity_str4);
                String tv_contact_tagStr = tv_contact_value_str + "\r\n";
                String tv_contact_str = tv_contact_tagStr + emergencyContactoePhone;
                try {
                    // The plain text is set first, so the number is still displayed if building
                    // the spans throws.
                    tv_contact.setText(tv_contact_str);

                    SpannableString spStr = new SpannableString(tv_contact_str);

                    // With a single number, the whole value part becomes one link. onClick reads
                    // the number from node again at click time and starts ACTION_CALL with "*67"
                    // put in front, which places the call directly rather than opening the dialer.
                    if (!node.getEmergencyContactoePhone().contains(",")) {
                        spStr.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                String promptPhoneNumber = node.getEmergencyContactoePhone();
                                if (promptPhoneNumber != null && !promptPhoneNumber.equals("")) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:*67" + promptPhoneNumber));
                                    context.startActivity(intent);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Draws the link in the paint's link color without an underline.
                                ds.setColor(ds.linkColor);
                                ds.setUnderlineText(false);
                            }
                        }, tv_contact_tagStr.length(), tv_contact_str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        spStr.setSpan(new TextAppearanceSpan(context, R.style.MyTermPrivacyDialog_text_style), tv_contact_tagStr.length(), tv_contact_str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // Comma-separated numbers each get their own link. index starts after the
                        // label and CRLF, then advances by the segment length plus one for the
                        // comma. With a 7-character prefix and "555,1234", the spans are 7 to 10
                        // and 11 to 15. Segments are not trimmed, so a space after a comma becomes
                        // part of the tel URI. An empty segment gives a zero-length span whose
                        // click does nothing.
                        String promptPhones[] = node.getEmergencyContactoePhone().split(",");
                        int index = tv_contact_tagStr.length();
                        for (int i = 0; i < promptPhones.length; i++) {
                            // A separate local per iteration lets each span's click dial its own
                            // segment.
                            String tempPhone = promptPhones[i];

                            spStr.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    if (tempPhone != null && !tempPhone.equals("")) {
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:*67" + tempPhone));
                                        context.startActivity(intent);
                                    }
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(ds.linkColor);
                                    ds.setUnderlineText(false);
                                }
                            }, index, index + tempPhone.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            spStr.setSpan(new TextAppearanceSpan(context, R.style.MyTermPrivacyDialog_text_style), index, (index + tempPhone.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            index = index + tempPhone.length() + 1;
                        }
                    }
                    // The spannable replaces the plain text. LinkMovementMethod is what routes
                    // taps to the ClickableSpans.
                    tv_contact.setText(spStr, TextView.BufferType.SPANNABLE);
                    tv_contact.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e) {
                }
                // The row stays visible even when building the spans failed, showing the plain
                // text set earlier.
                tv_contact.setVisibility(View.VISIBLE);
            } else {
                tv_contact.setVisibility(View.GONE);
            }

            String tv_kidherd_value_str = context.getString(R.string.ReunificationOperateActivity_str23);
            // Staff rows look up the trimmed id in ChatActivity.allGroupMembersUserEntity. An
            // unknown id leaves only the label and line break. A null id throws here, outside the
            // try.
            UserEntity kidherdUser = ChatActivity.allGroupMembersUserEntity.get(node.getKidherd_id().trim());
            String tv_kidherd_str = tv_kidherd_value_str + "\r\n" + (kidherdUser != null ? kidherdUser.getUserName() + "" : "");
            try {
                tv_kidherd.setText(tv_kidherd_str);
                SpannableUtil.initTextViewColor(tv_kidherd_str, tv_kidherd, context, tv_kidherd_value_str.length(), tv_kidherd_str.length(), R.style.describe_color_text_style);
            } catch (Exception e) {
            }

            // The kidherd row is also hidden for id "0"; the other staff rows check only for an
            // empty id. This check uses the untrimmed id, while the lookup above trims it.
            if (node.getKidherd_id().equals("") || node.getKidherd_id().equals("0")|| type == 4) {
                kidherd_lay.setVisibility(View.GONE);
            }

            String tv_checker_value_str = context.getString(R.string.ReunificationOperateActivity_str24);
            UserEntity checkereUser = ChatActivity.allGroupMembersUserEntity.get(node.getGuardian_checker_id().trim());
            String tv_checker_str = tv_checker_value_str + "\r\n" + (checkereUser != null ? checkereUser.getUserName() + "" : "");
            try {
                tv_checker.setText(tv_checker_str);
                SpannableUtil.initTextViewColor(tv_checker_str, tv_checker, context, tv_checker_value_str.length(), tv_checker_str.length(), R.style.describe_color_text_style);
            } catch (Exception e) {
            }

            // The checker row is hidden for types 1 and 4.
            if (node.getGuardian_checker_id().equals("") || type == 1|| type == 4) {
                checker_lay.setVisibility(View.GONE);
            }

            String tv_release_staff_value_str = context.getString(R.string.ReunificationOperateActivity_str26);
            UserEntity releaseStaffUser = ChatActivity.allGroupMembersUserEntity.get(node.getRelease_staff_id().trim());
            String tv_release_staff_str = tv_release_staff_value_str + "\r\n" + (releaseStaffUser != null ? releaseStaffUser.getUserName() + "" : "");
            try {
                tv_release_staff.setText(tv_release_staff_str);
                SpannableUtil.initTextViewColor(tv_release_staff_str, tv_release_staff, context, tv_release_staff_value_str.length(), tv_release_staff_str.length(), R.style.describe_color_text_style);
            } catch (Exception e) {
            }

            // The release staff row is also hidden for type 2, so among types 1 to 4 it appears
            // only for type 3.
            if (node.getRelease_staff_id().equals("") || type == 1|| type == 4|| type == 2) {
                release_staff_lay.setVisibility(View.GONE);
            }

            String tv_greeter_value_str = context.getString(R.string.ReunificationOperateActivity_str25);
            UserEntity greeterUser = ChatActivity.allGroupMembersUserEntity.get(node.getGreeter_id().trim());
            String tv_greeter_str = tv_greeter_value_str + "\r\n" + (greeterUser != null ? greeterUser.getUserName() + "" : "");
            try {
                tv_greeter.setText(tv_greeter_str);
                SpannableUtil.initTextViewColor(tv_greeter_str, tv_greeter, context, tv_greeter_value_str.length(), tv_greeter_str.length(), R.style.describe_color_text_style);
            } catch (Exception e) {
            }

            if (node.getGreeter_id().equals("") || type == 1|| type == 4) {
                greeter_lay.setVisibility(View.GONE);
            }


            // These flags only hide the buttons; the text and listener are still attached below.
            if (isNegtiveInVisible) {
                mNegitiveBtn.setVisibility(View.GONE);
            }
            if (isPostiveInVisible) {
                mPostiveBtn.setVisibility(View.GONE);
            }
            mPostiveBtn.setText(positiveButtonText);
            // There is no null check, so clicking a button whose listener was never set throws
            // NullPointerException. Neither handler dismisses the dialog; that is left to the
            // listener.
            mPostiveBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    positiveButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });
            mNegitiveBtn.setText(negativeButtonText);
            mNegitiveBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });
            dialog.setContentView(view);
            return dialog;
        }
    }
}
