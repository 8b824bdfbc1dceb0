/*
 * Fills each row of a list dialog from a list of TreeNode records, choosing what to show from the
 * node's level and the adapter's type. Every row starts with all of its text views hidden. Level-0
 * nodes then show the contact block: either the info text, or the contact name, relationship and
 * tappable phone numbers. Deeper nodes show the operation block, whose fields depend on type 1, 2
 * or 3. Each visible field is a label, a CRLF and a value, and staff ids are turned into user
 * names through the static ChatActivity.allGroupMembersUserEntity lookup, falling back to the raw
 * id.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.utils.SpannableUtil;
import com.zallania.support.ViewHolder;

import java.util.List;

/**
 * Keeps the caller's list rather than a copy, and getCount reads its current size, so edits to
 * that list appear once notifyDataSetChanged is called.
 */
public class ReunificationInfoDialogAdapter extends BaseAdapter {
    List<TreeNode> treeNodes;
    /**
     * Selects the fields getView shows. Types 2 and 3 swap the level-0 heading label, and types 1,
     * 2 and 3 each pick a field set for deeper nodes. Any other value leaves deeper rows with an
     * empty operation block.
     */
    int type = 0;
    Context mContext;
    public ReunificationInfoDialogAdapter(Context context, List<TreeNode> treeNodes, int type){
        this.mContext = context;
        this.treeNodes = treeNodes;
        this.type = type;
    }
    @Override
    public int getCount() {
        // Throws if the list given to the constructor was null; an empty list gives zero rows.
        return treeNodes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, and getItemId returns 0 for every position, so neither
        // of them identifies a row's node.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so a row inflated earlier can come back here as convertView.
        // Inflating with a null parent means the layout parameters on the item layout's root are
        // not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.miss_info_dialog_item, null);
        }

        final TreeNode node = treeNodes.get(position);

        LinearLayout contactInfoLay = (LinearLayout) ViewHolder.get(convertView, R.id.contact_info_lay);
        LinearLayout operateInfoLay = (LinearLayout) ViewHolder.get(convertView, R.id.operate_info_lay);

        TextView tvContact = (TextView) ViewHolder.get(convertView, R.id.tv_contact);
        TextView tvName = (TextView) ViewHolder.get(convertView, R.id.tv_name);
        TextView tvGrade = (TextView) ViewHolder.get(convertView, R.id.tv_grade);
        TextView tvRelationship = (TextView) ViewHolder.get(convertView, R.id.tv_relationship);
        TextView tvPhone = (TextView) ViewHolder.get(convertView, R.id.tv_phone);
        // All text views are hidden first because a recycled row keeps the visibility it had for
        // the node it showed before. Each branch below re-shows only the fields it fills.
        tvContact.setVisibility(View.GONE);
        tvRelationship.setVisibility(View.GONE);
        tvPhone.setVisibility(View.GONE);
        tvName.setVisibility(View.GONE);
        tvGrade.setVisibility(View.GONE);

        TextView tvKidhold = (TextView) ViewHolder.get(convertView, R.id.tv_kidhold);
        TextView tvChecker = (TextView) ViewHolder.get(convertView, R.id.tv_checker);
        TextView tvGreeter = (TextView) ViewHolder.get(convertView, R.id.tv_greeter);
        TextView tvReleased = (TextView) ViewHolder.get(convertView, R.id.tv_released);
        tvKidhold.setVisibility(View.GONE);
        tvChecker.setVisibility(View.GONE);
        tvGreeter.setVisibility(View.GONE);
        tvReleased.setVisibility(View.GONE);


        Log.i("tracelog","type="+type+"node.getLevel()="+node.getLevel());
        // Level-0 nodes get the contact block only; every other level takes the type-dependent
        // branch further down.
        if(node.getLevel() == 0){
             contactInfoLay.setVisibility(View.VISIBLE);
             operateInfoLay.setVisibility(View.GONE);

            // The heading label is str4 for types 2 and 3 and str1 otherwise; str4 is the same
            // label those types use for the contact on deeper rows.
            String operate = mContext.getString(R.string.ReunificationInfoDialogAdapter_str1);
            if(type == 3 || type == 2){
                operate = mContext.getString(R.string.ReunificationInfoDialogAdapter_str4);
            }
            // A non-blank info_content replaces the structured contact fields, so only tvContact
            // is shown and relationship and phone stay hidden. Content made only of whitespace
            // counts as blank.
            if(node.getInfo_content() != null && !node.getInfo_content().trim().equals("") ){
                String completeName = operate + "\r\n" + node.getInfo_content();
                try {
                    tvContact.setText(completeName);
                    // The styled range starts at the label's length, so it covers the CRLF and the
                    // value. For example, a 5-char label and a 4-char value give the range 5..11.
                    // Any exception here is swallowed, and the row is still shown with the plain
                    // text set just above.
                    SpannableUtil.initTextViewColor(completeName, tvContact, mContext, operate.length(), completeName.length(),R.style.describe_color_text_style);
                } catch (Exception ex) {
                }

                tvContact.setVisibility(View.VISIBLE);
            }else{
                // A null contact name is concatenated as the text "null" rather than failing.
                String completeName = operate + "\r\n" + node.getEmergencyContactor();
                try {
                    tvContact.setText(completeName);
                    SpannableUtil.initTextViewColor(completeName, tvContact, mContext, operate.length(), completeName.length(),R.style.describe_color_text_style);
                } catch (Exception ex) {
                }

                tvContact.setVisibility(View.VISIBLE);

                String relationship = mContext.getString(R.string.ReunificationInfoDialogAdapter_str2);
                String completeName2 = relationship + "\r\n" + node.getGuardian_relationship();
                try {
                    tvRelationship.setText(completeName2);
                    SpannableUtil.initTextViewColor(completeName2, tvRelationship, mContext, relationship.length(), completeName2.length(),R.style.describe_color_text_style);
                } catch (Exception ex) {
                }

                tvRelationship.setVisibility(View.VISIBLE);

                // The label already includes the CRLF, so phone.length() is the offset where the
                // numbers start.
                String phone = mContext.getString(R.string.ReunificationInfoDialogAdapter_str3)+"\r\n";
                final String fullDate = phone+node.getEmergencyContactoePhone();
                try {
                    // Plain text is set first so the row still shows the numbers if building the
                    // spans below throws. That happens, for example, when the phone value is null
                    // and contains() fails, which the catch below absorbs.
                    tvPhone.setText(fullDate);


                    SpannableString spanableInfo = new SpannableString(fullDate);

                    // A value without commas becomes one tappable number, spanning from the end of
                    // the label to the end of the text.
                    if(!node.getEmergencyContactoePhone().contains(",")){//如果只是一个号码
                        spanableInfo.setSpan(new ClickableSpan() {

                            @Override
                            public void onClick(View widget) {
                                String phoneCall = node.getEmergencyContactoePhone();

                                if(phoneCall != null && !phoneCall.equals("")){
                                    // Tapping dials at once with ACTION_CALL, with "*67" put
                                    // before the number; this intent needs the CALL_PHONE
                                    // permission. The number is read from the node again at tap
                                    // time, not captured when the row is bound.
                                    Intent phoneIntent = new Intent( Intent.ACTION_CALL, Uri.parse( "tel:"+"*67"+phoneCall));

                                    mContext.startActivity(phoneIntent);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(ds.linkColor);
                                ds.setUnderlineText(false); //去掉下划线
                            }
                        }, phone.length(),fullDate.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        // Applies the text style to the same range. SPAN_EXCLUSIVE_EXCLUSIVE keeps
                        // it from growing when text is inserted at its edges, unlike the clickable
                        // span's INCLUSIVE_EXCLUSIVE.
                        spanableInfo.setSpan(new TextAppearanceSpan(mContext, R.style.MyTermPrivacyDialog_text_style), phone.length(),fullDate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else{//多个号码处理

                        // Each comma-separated piece gets its own clickable span and styled span,
                        // and allLength walks through the text. With an 8-char label plus CRLF and
                        // the value "111,2222", the first span is 8..11, allLength moves by 4 to
                        // 12, and the second span is 12..16. Spaces around commas stay in the
                        // pieces, so the offsets still line up, and split drops the empty pieces a
                        // trailing comma would make.
                        String mPhones[] = node.getEmergencyContactoePhone().split(",");
                        int allLength = phone.length();
                        for(int i=0; i < mPhones.length;i++){
                            final String mPhone =mPhones[i];

                            spanableInfo.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {

                                    // Each span captures its own piece, so a tap calls only that
                                    // number. An empty piece, from two adjacent commas, makes a
                                    // zero-length span and dials nothing.
                                    if(mPhone != null && !mPhone.equals("")){
                                        Intent phoneIntent = new Intent( Intent.ACTION_CALL, Uri.parse( "tel:"+"*67"+mPhone));

                                        mContext.startActivity(phoneIntent);
                                    }
                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(ds.linkColor);//颜色
                                    ds.setUnderlineText(false); //去掉下划线
                                }
                            }, allLength,allLength+mPhone.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            spanableInfo.setSpan(new TextAppearanceSpan(mContext, R.style.MyTermPrivacyDialog_text_style), allLength,allLength+mPhone.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            // skip the number and the following comma
                            allLength += (mPhone.length()+1);
                        }
                    }
                    // The spannable replaces the plain text. LinkMovementMethod is what passes
                    // taps to the ClickableSpans; without it, onClick would never run.
                    tvPhone.setText(spanableInfo, TextView.BufferType.SPANNABLE);
                    tvPhone.setMovementMethod(LinkMovementMethod.getInstance());

                } catch (Exception ex) {
                }
                tvPhone.setVisibility(View.VISIBLE);
                NoUnderlineSpan noUnderLineSpan = new NoUnderlineSpan();

            }


        }else{
            // For deeper nodes the contact block starts hidden and the operation block shown;
            // types 2 and 3 show the contact block again.
            contactInfoLay.setVisibility(View.GONE);
            operateInfoLay.setVisibility(View.VISIBLE);
            // Type 1 shows the kid-holder, the node's user name and its grade, each as a label
            // over its value.
            if(type == 1){
                String kidhold = mContext.getString(R.string.ReunificationInfoDialogAdapter_str5);
                String name = mContext.getString(R.string.ReunificationInfoDialogAdapter_str9);
                String grade = mContext.getString(R.string.ReunificationInfoDialogAdapter_str10);

                // The holder id is trimmed before the lookup and must not be null, because trim
                // runs outside any try and would throw out of getView. An id with no match in the
                // member lookup is shown as the raw, untrimmed id.
                UserEntity kidholdUser = ChatActivity.allGroupMembersUserEntity.get(node.getKidherd_id().trim());
                String kidheldTitle = kidhold + "\r\n" + (kidholdUser != null ? kidholdUser.getUserName() : node.getKidherd_id());
                try {
                    tvKidhold.setText(kidheldTitle);
                    SpannableUtil.initTextViewColor(kidheldTitle, tvKidhold, mContext, kidhold.length(), kidheldTitle.length(),R.style.describe_color_text_style);
                } catch (Exception ex) {
                }

                tvKidhold.setVisibility(View.VISIBLE);

                String cName = name + "\r\n" + node.getUserName();
                try {
                    tvName.setText(cName);
                    SpannableUtil.initTextViewColor(cName, tvName, mContext, name.length(), cName.length(),R.style.describe_color_text_style);
                } catch (Exception ex) {
                }

                tvName.setVisibility(View.VISIBLE);

                String gradeName = grade + "\r\n" + node.getGrade();
                try {
                    tvGrade.setText(gradeName);
                    SpannableUtil.initTextViewColor(gradeName, tvGrade, mContext, grade.length(), gradeName.length(),R.style.describe_color_text_style);
                } catch (Exception ex) {
                }

                tvGrade.setVisibility(View.VISIBLE);

            }else if(type == 2){
                // Type 2 always uses the str4 label for the contact, then shows the kid-holder
                // and, when their ids are set, the checker and the greeter.
                contactInfoLay.setVisibility(View.VISIBLE);
                operateInfoLay.setVisibility(View.VISIBLE);
                String contactInfo = mContext.getString(R.string.ReunificationInfoDialogAdapter_str4);
                if(node.getInfo_content() != null && !node.getInfo_content().trim().equals("") ){
                    String completeInfo = contactInfo + "\r\n" + node.getInfo_content();
                    try {
                        tvContact.setText(completeInfo);
                        SpannableUtil.initTextViewColor(completeInfo, tvContact, mContext, contactInfo.length(), completeInfo.length(),R.style.describe_color_text_style);
                    } catch (Exception ex) {
                    }

                    tvContact.setVisibility(View.VISIBLE);
                }else{
                    // Unlike level-0 rows, the structured fallback here shows only the contact
                    // name; relationship and phone stay hidden.
                    String completeName = contactInfo + "\r\n" + node.getEmergencyContactor();
                    try {
                        tvContact.setText(completeName);
                        SpannableUtil.initTextViewColor(completeName, tvContact, mContext, contactInfo.length(), completeName.length(),R.style.describe_color_text_style);
                    } catch (Exception ex) {
                    }

                    tvContact.setVisibility(View.VISIBLE);

                    tvRelationship.setVisibility(View.GONE);

                    tvPhone.setVisibility(View.GONE);

                }
                String kidhold = mContext.getString(R.string.ReunificationInfoDialogAdapter_str5);

                UserEntity kidholdUser = ChatActivity.allGroupMembersUserEntity.get(node.getKidherd_id().trim());
                String kidheldTitle = kidhold + "\r\n" + (kidholdUser != null ? kidholdUser.getUserName() : node.getKidherd_id());

                try {
                    tvKidhold.setText(kidheldTitle);
                    SpannableUtil.initTextViewColor(kidheldTitle, tvKidhold, mContext, kidhold.length(), kidheldTitle.length(),R.style.describe_color_text_style);
                } catch (Exception ex) {
                }

                tvKidhold.setVisibility(View.VISIBLE);

                // The checker is shown only when its id is non-empty. An id made only of spaces
                // passes this check and is then looked up as an empty string.
                if(node.getGuardian_checker_id() != null && !node.getGuardian_checker_id().equals("")){
                    String checker = mContext.getString(R.string.ReunificationInfoDialogAdapter_str6);
                    UserEntity checkerUser = ChatActivity.allGroupMembersUserEntity.get(node.getGuardian_checker_id().trim());
                    String checkerTitle = checker + "\r\n" + (checkerUser != null ? checkerUser.getUserName() : node.getGuardian_checker_id());
                    try {
                        tvChecker.setText(checkerTitle);
                        SpannableUtil.initTextViewColor(checkerTitle, tvChecker, mContext, checker.length(), checkerTitle.length(),R.style.describe_color_text_style);
                    } catch (Exception ex) {
                    }

                    tvChecker.setVisibility(View.VISIBLE);
                }

                // The greeter follows the same rule as the checker: it is skipped when its id is
                // null or empty.
                if(node.getGreeter_id() != null && !node.getGreeter_id().equals("")){
                    String greeter = mContext.getString(R.string.ReunificationInfoDialogAdapter_str7);
                    UserEntity greeterUser = ChatActivity.allGroupMembersUserEntity.get(node.getGreeter_id().trim());
                    String greeterTitle = greeter + "\r\n" + (greeterUser != null ? greeterUser.getUserName() : node.getGreeter_id());
                    try {
                        tvGreeter.setText(greeterTitle);
                        SpannableUtil.initTextViewColor(greeterTitle, tvGreeter, mContext, greeter.length(), greeterTitle.length(),R.style.describe_color_text_style);
                    } catch (Exception ex) {
                    }

                    tvGreeter.setVisibility(View.VISIBLE);
                }
            }else if (type == 3){
                // Type 3 shows the same contact, kid-holder, checker and greeter fields as type 2,
                // and adds the release staff field, which is shown even when its id is missing.
                String contactInfo = mContext.getString(R.string.ReunificationInfoDialogAdapter_str4);
                if(node.getInfo_content() != null && !node.getInfo_content().trim().equals("") ){
                    String completeInfo = contactInfo + "\r\n" + node.getInfo_content();
                    try {
                        tvContact.setText(completeInfo);
                        SpannableUtil.initTextViewColor(completeInfo, tvContact, mContext, contactInfo.length(), completeInfo.length(),R.style.describe_color_text_style);
                    } catch (Exception ex) {
                    }

                    tvContact.setVisibility(View.VISIBLE);
                }else{
                    String completeName = contactInfo + "\r\n" + node.getEmergencyContactor();
                    try {
                        tvContact.setText(completeName);
                        SpannableUtil.initTextViewColor(completeName, tvContact, mContext, contactInfo.length(), completeName.length(),R.style.describe_color_text_style);
                    } catch (Exception ex) {
                    }

                    tvContact.setVisibility(View.VISIBLE);

                    tvRelationship.setVisibility(View.GONE);
                    tvPhone.setVisibility(View.GONE);
                }
                contactInfoLay.setVisibility(View.VISIBLE);
                operateInfoLay.setVisibility(View.VISIBLE);

                String kidhold = mContext.getString(R.string.ReunificationInfoDialogAdapter_str5);

                UserEntity kidholdUser = ChatActivity.allGroupMembersUserEntity.get(node.getKidherd_id().trim());
                String kidheldTitle = kidhold + "\r\n" + (kidholdUser != null ? kidholdUser.getUserName() : node.getKidherd_id());

                try {
                    tvKidhold.setText(kidheldTitle);
                    SpannableUtil.initTextViewColor(kidheldTitle, tvKidhold, mContext, kidhold.length(), kidheldTitle.length(),R.style.describe_color_text_style);
                } catch (Exception ex) {
                }

                tvKidhold.setVisibility(View.VISIBLE);
                Log.i("tracelog","type="+type+"chekid="+node.getGuardian_checker_id()+"greeterid="+node.getGreeter_id()+"releasedId="+
                        node.getRelease_staff_id());
                if(node.getGuardian_checker_id() != null && !node.getGuardian_checker_id().equals("")){
                    String checker = mContext.getString(R.string.ReunificationInfoDialogAdapter_str6);
                    UserEntity checkerUser = ChatActivity.allGroupMembersUserEntity.get(node.getGuardian_checker_id().trim());
                    String checkerTitle = checker + "\r\n" + (checkerUser != null ? checkerUser.getUserName() : node.getGuardian_checker_id());
                    try {
                        tvChecker.setText(checkerTitle);
                        SpannableUtil.initTextViewColor(checkerTitle, tvChecker, mContext, checker.length(), checkerTitle.length(),R.style.describe_color_text_style);
                    } catch (Exception ex) {
                    }

                    tvChecker.setVisibility(View.VISIBLE);
                }

                if(node.getGreeter_id() != null && !node.getGreeter_id().equals("")){
                    String greeter = mContext.getString(R.string.ReunificationInfoDialogAdapter_str7);
                    UserEntity greeterUser = ChatActivity.allGroupMembersUserEntity.get(node.getGreeter_id().trim());
                    String greeterTitle = greeter + "\r\n" + (greeterUser != null ? greeterUser.getUserName() : node.getGreeter_id());
                    try {
                        tvGreeter.setText(greeterTitle);
                        SpannableUtil.initTextViewColor(greeterTitle, tvGreeter, mContext, greeter.length(), greeterTitle.length(),R.style.describe_color_text_style);
                    } catch (Exception ex) {
                    }

                    tvGreeter.setVisibility(View.VISIBLE);
                }


                String released = mContext.getString(R.string.ReunificationInfoDialogAdapter_str8);
                // Appending "" turns a null release id into the string "null", so trim cannot
                // throw. With no match, the label is followed by the raw id, which also prints as
                // "null".
                UserEntity releasedUser = ChatActivity.allGroupMembersUserEntity.get((node.getRelease_staff_id()+"").trim());
                String releasedTitle = released + "\r\n" + (releasedUser != null ? releasedUser.getUserName() : node.getRelease_staff_id());
                try {
                    tvReleased.setText(releasedTitle);
                    SpannableUtil.initTextViewColor(releasedTitle, tvReleased, mContext, released.length(), releasedTitle.length(),R.style.describe_color_text_style);
                } catch (Exception ex) {
                }

                tvReleased.setVisibility(View.VISIBLE);

            }
        }

        return convertView;
    }
    /**
     * A StyleSpan whose draw and measure passes force fake bold before the base style is applied,
     * so the text is drawn bold whatever style value was given. The draw pass also turns the
     * underline off, and the other overrides only call the base class.
     */
    public class MyStyleSpan extends StyleSpan {
        public MyStyleSpan(int style) {
            super(style);
        }

        @Override
        public int describeContents() {
            return super.describeContents();
        }

        @Override
        public int getSpanTypeId() {
            return super.getSpanTypeId();
        }

        @Override
        public int getStyle() {
            return super.getStyle();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setFakeBoldText(true);   // 加粗
            ds.setUnderlineText(false); // 不带下划线
            super.updateDrawState(ds);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setFakeBoldText(true); // 加粗
            super.updateMeasureState(paint);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }
    }
    /**
     * Draws in the paint's link color with no underline. It does not call the UnderlineSpan base,
     * so that span's underline is never applied.
     */
    private class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {

            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false); // 去掉下划线
        }
    }
}
