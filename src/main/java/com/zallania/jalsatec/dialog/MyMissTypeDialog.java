/*
 * Builds a selection dialog with five tappable rows: four preset labels, each with its own
 * optional note field, and a fifth row whose free-text field is the value itself. The running
 * answer lives in the static fields info and isChecked, which every click handler and text watcher
 * rewrites, while Builder.checkedPostion tracks which row is active. Builder.create parses a
 * previous answer of the form "label(note)" or plain text, preselects the matching row, wires the
 * handlers and returns the dialog unshown. The confirm button does not pass the answer to its
 * listener, which has to read MyMissTypeDialog.info, so only one such dialog can hold an answer at
 * a time.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;

public class MyMissTypeDialog extends Dialog {

    /**
     * Shared answer string, written by create and by every handler below. It takes one of three
     * shapes: "label(note)", a bare label, or the raw free text from the fifth row.
     */
    public static String info="";
    /**
     * True while any row is selected. The confirm handler reads it to decide whether an empty
     * answer is replaced by the default string.
     */
    public static boolean isChecked=false;

    private Context context;
    public MyMissTypeDialog(Context context) {
        super(context);
        this.context=context;
    }

    public MyMissTypeDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Fluent setters return the builder for chaining, except setNegtiveInVisiable, which returns
     * void. Every setter must be called before create, because create reads the stored values only
     * once.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * Read once in create; when true, the negative button is removed with GONE instead of
         * being wired up.
         */
        boolean isNegtiveInVisible=false;
        /**
         * Active row: 1 to 4 are the preset labels, 5 is free text, and -1 means nothing is
         * selected. It is a builder field, so its value carries over into a later create call on
         * the same builder unless that call preselects a row.
         */
        int checkedPostion=-1;
        private  DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

        /**
         * Kept as a field rather than a local because the row handlers and the watchers of the
         * other fields all read it.
         */
        MaxByteLengthEditText et_other;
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
            // Context.getText returns a CharSequence. The cast holds only for a plain string
            // resource, since a styled one comes back as a non-String span type.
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
         */
        public Builder setTitle(int title) {
            // Same plain-string requirement on the resource as the button setters above.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Has to be called before create, which checks the flag when it sets up the buttons.
         */
        public void setNegtiveInVisiable(boolean flag){
            this.isNegtiveInVisible=flag;
        }

        /**
         * initInfo is dereferenced below without a null check, so callers pass an empty string to
         * mean "no previous answer". The returned dialog has not been shown yet.
         */
        public MyMessageDialog create(String initInfo) {

            // type starts as the whole input and is narrowed to the part before "(" only when the
            // input parses as "label(note)".
            String type=initInfo;
            // Clearing the static answer first keeps a value left by an earlier dialog from
            // leaking into this one.
            MyMissTypeDialog.info="";
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final MyMessageDialog dialog = new MyMessageDialog(context,
                    R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_miss_type_dialog, null);
            // The inflated layout is attached with full width and wrap-content height under the
            // MyDialogTheme style.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Reset here so the confirm default below applies only if this dialog selects a row.
            isChecked=false;

            ImageView check1=(ImageView)layout.findViewById(R.id.check1);
            ImageView check2=(ImageView)layout.findViewById(R.id.check2);
            ImageView check3=(ImageView)layout.findViewById(R.id.check3);
            ImageView check4=(ImageView)layout.findViewById(R.id.check4);
            ImageView check5=(ImageView)layout.findViewById(R.id.check5);

            // Each edit field swallows the Enter key instead of inserting a line break
            final MaxByteLengthEditText mblet1=(MaxByteLengthEditText)layout.findViewById(R.id.et1);
            mblet1.setIsSupportEmoji(false);
            // Each field gets its own filter instance set to 100 bytes. setFilters replaces any
            // filters the layout declared rather than adding to them.
            EmojiFilter emojiFilter1=new EmojiFilter();
            emojiFilter1.setMaxByteLength(100);
            InputFilter[] filters1={emojiFilter1};
            mblet1.setFilters(filters1);
            mblet1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                }
            });

            final MaxByteLengthEditText mblet2=(MaxByteLengthEditText)layout.findViewById(R.id.et2);
            mblet2.setIsSupportEmoji(false);
            EmojiFilter emojiFilter2=new EmojiFilter();
            emojiFilter2.setMaxByteLength(100);
            InputFilter[] filters2={emojiFilter2};
            mblet2.setFilters(filters2);
            mblet2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                }
            });

            final MaxByteLengthEditText mblet3=(MaxByteLengthEditText)layout.findViewById(R.id.et3);
            mblet3.setIsSupportEmoji(false);
            EmojiFilter emojiFilter3=new EmojiFilter();
            emojiFilter3.setMaxByteLength(100);
            InputFilter[] filters3={emojiFilter3};
            mblet3.setFilters(filters3);
            mblet3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                }
            });

            final MaxByteLengthEditText mblet4=(MaxByteLengthEditText)layout.findViewById(R.id.et4);
            mblet4.setIsSupportEmoji(false);
            EmojiFilter emojiFilter4=new EmojiFilter();
            emojiFilter4.setMaxByteLength(100);
            InputFilter[] filters4={emojiFilter4};
            mblet4.setFilters(filters4);
            mblet4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                }
            });
            // These rows are the tap targets. check1 to check5 are their indicators, in the same
            // order.
            final RelativeLayout lay1=(RelativeLayout)layout.findViewById(R.id.lay1);
            final RelativeLayout lay2=(RelativeLayout)layout.findViewById(R.id.lay2);
            final RelativeLayout lay3=(RelativeLayout)layout.findViewById(R.id.lay3);
            final RelativeLayout lay4=(RelativeLayout)layout.findViewById(R.id.lay4);
            final RelativeLayout lay5=(RelativeLayout)layout.findViewById(R.id.lay5);

            // The free-text field gets the same single-line, 100-byte setup as the four note
            // fields.
            et_other=(MaxByteLengthEditText)layout.findViewById(R.id.et_other);
            et_other.setIsSupportEmoji(false);
            EmojiFilter emojiFilter=new EmojiFilter();
            emojiFilter.setMaxByteLength(100);
            InputFilter[] filters={emojiFilter};
            et_other.setFilters(filters);
            et_other.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                }
            });

            // The initial info has the form "type(message)" or just a free text
            String message="";
            // An unedited reopen-and-confirm therefore hands back the same string, for example
            // "Abc(late)" stays "Abc(late)", because the watchers that rebuild info are attached
            // only after the preselection.
            if(initInfo!=null&&!initInfo.equals("")){
                info=initInfo;
            }
            // Only an opening parenthesis after index 0, with a closing one after it, splits type
            // from message. For "Abc (late)"
            // the type is "Abc " and the message is "late". A leading "(" makes the whole string
            // the type.
            if(initInfo.indexOf("(")>0&&initInfo.lastIndexOf(")")>initInfo.indexOf("(")) {
                type = initInfo.substring(0, initInfo.indexOf("("));
                message = initInfo.substring(initInfo.indexOf("(") + 1, initInfo.lastIndexOf(")"));
            }else{
                if(initInfo.equals("")){
                    type="";
                }
            }
            // All indicators are cleared first, so at most the matched row shows as checked.
            check1.setImageResource(R.mipmap.iv_no_checked);
            check2.setImageResource(R.mipmap.iv_no_checked);
            check3.setImageResource(R.mipmap.iv_no_checked);
            check4.setImageResource(R.mipmap.iv_no_checked);
            check5.setImageResource(R.mipmap.iv_no_checked);

            // The trimmed, lowercased type is compared to each lowercased label in order from
            // str10 to str13, and the first match wins. For "Abc (late)" the type "Abc " becomes
            // "abc" and matches a label "ABC". Input that matches no label falls to the free-text
            // row.
            if(type!=null&&!type.equals("")){
                if(type.toLowerCase().trim().equals(context.getString(R.string.ReunificationOperateActivity_str10).toLowerCase())){
                    check1.setImageResource(R.mipmap.iv_checked);
                    checkedPostion=1;
                    isChecked=true;

                    // Only the matched row's note field is shown and focused here. The initial
                    // text is set before any watcher exists, so it does not rewrite info.
                    mblet1.setVisibility(View.VISIBLE);
                    mblet1.requestFocus();
                    if(message!=null&&!message.equals("")){
                        mblet1.setText(message);
                    }
                }else if(type.toLowerCase().trim().equals(context.getString(R.string.ReunificationOperateActivity_str11).toLowerCase())){
                    check2.setImageResource(R.mipmap.iv_checked);
                    checkedPostion=2;
                    isChecked=true;

                    mblet2.setVisibility(View.VISIBLE);
                    mblet2.requestFocus();
                    if(message!=null&&!message.equals("")){
                        mblet2.setText(message);
                    }
                }else if(type.toLowerCase().trim().equals(context.getString(R.string.ReunificationOperateActivity_str12).toLowerCase())){
                    check3.setImageResource(R.mipmap.iv_checked);
                    checkedPostion=3;
                    isChecked=true;

                    mblet3.setVisibility(View.VISIBLE);
                    mblet3.requestFocus();
                    if(message!=null&&!message.equals("")){
                        mblet3.setText(message);
                    }
                }else if(type.toLowerCase().trim().equals(context.getString(R.string.ReunificationOperateActivity_str13).toLowerCase())){
                    check4.setImageResource(R.mipmap.iv_checked);
                    checkedPostion=4;
                    isChecked=true;

                    mblet4.setVisibility(View.VISIBLE);
                    mblet4.requestFocus();
                    if(message!=null&&!message.equals("")){
                        mblet4.setText(message);
                    }
                }else{
                    check5.setImageResource(R.mipmap.iv_checked);
                    checkedPostion=5;
                    isChecked=true;

                    if(type!=null&&!type.equals("")){
                        et_other.requestFocus();
                        // str14 is the default that confirm stores for an empty answer, so it
                        // shows as an empty field instead of as literal text, which makes the
                        // round trip consistent.
                        if(type.equals(context.getString(R.string.ReunificationOperateActivity_str14))){
                            et_other.setText("");
                        }else {
                            et_other.setText(type);
                        }
                        et_other.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Tapping a row toggles it. Selecting it makes info the label plus any note already
            // typed: with label L and note "late" the result is "L(late)", and with no note it is
            // just L. Only that row's field is shown. Tapping the active row again hides every
            // field and clears the selection, but leaves info as it was.
            lay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A note typed earlier stays in the hidden field and is folded back into info
                    // when the row is selected again.
                    if(checkedPostion!=1){
                        checkedPostion=1;
                        isChecked=true;
                        info=context.getString(R.string.ReunificationOperateActivity_str10);
                        check1.setImageResource(R.mipmap.iv_checked);
                        check2.setImageResource(R.mipmap.iv_no_checked);
                        check3.setImageResource(R.mipmap.iv_no_checked);
                        check4.setImageResource(R.mipmap.iv_no_checked);
                        check5.setImageResource(R.mipmap.iv_no_checked);

                        mblet1.setVisibility(View.VISIBLE);
                        mblet1.requestFocus();
                        mblet2.setVisibility(View.GONE);
                        mblet3.setVisibility(View.GONE);
                        mblet4.setVisibility(View.GONE);
                        et_other.setVisibility(View.GONE);
                        if(!mblet1.getText().toString().equals("")){
                            info=info+"("+mblet1.getText().toString()+")";
                        }
                    }else{
                        // Deselecting does not clear info, so a later confirm without a new
                        // selection sends the last value unchanged and skips the default
                        // substitution.
                        checkedPostion=-1;
                        check1.setImageResource(R.mipmap.iv_no_checked);
                        check2.setImageResource(R.mipmap.iv_no_checked);
                        check3.setImageResource(R.mipmap.iv_no_checked);
                        check4.setImageResource(R.mipmap.iv_no_checked);
                        check5.setImageResource(R.mipmap.iv_no_checked);
                        isChecked=false;
                        mblet1.setVisibility(View.GONE);
                        mblet2.setVisibility(View.GONE);
                        mblet3.setVisibility(View.GONE);
                        mblet4.setVisibility(View.GONE);
                        et_other.setVisibility(View.GONE);
                    }
                }
            });

            // Same toggle as row 1, using label str11 and field mblet2.
            lay2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkedPostion!=2){
                        checkedPostion=2;
                        isChecked=true;
                        info=context.getString(R.string.ReunificationOperateActivity_str11);
                        check1.setImageResource(R.mipmap.iv_no_checked);
                        check2.setImageResource(R.mipmap.iv_checked);
                        check3.setImageResource(R.mipmap.iv_no_checked);
                        check4.setImageResource(R.mipmap.iv_no_checked);
                        check5.setImageResource(R.mipmap.iv_no_checked);

                        mblet2.setVisibility(View.VISIBLE);
                        mblet2.requestFocus();
                        mblet1.setVisibility(View.GONE);
                        mblet3.setVisibility(View.GONE);
                        mblet4.setVisibility(View.GONE);
                        et_other.setVisibility(View.GONE);
                        if(!mblet2.getText().toString().equals("")){
                            info=info+"("+mblet2.getText().toString()+")";
                        }
                    }else{
                        checkedPostion=-1;
                        check1.setImageResource(R.mipmap.iv_no_checked);
                        check2.setImageResource(R.mipmap.iv_no_checked);
                        check3.setImageResource(R.mipmap.iv_no_checked);
                        check4.setImageResource(R.mipmap.iv_no_checked);
                        check5.setImageResource(R.mipmap.iv_no_checked);
                        isChecked=false;
                        mblet1.setVisibility(View.GONE);
                        mblet2.setVisibility(View.GONE);
                        mblet3.setVisibility(View.GONE);
                        mblet4.setVisibility(View.GONE);
                        et_other.setVisibility(View.GONE);
                    }
                }
            });

            // Same toggle as row 1, using label str12 and field mblet3.
            lay3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkedPostion!=3){
                        checkedPostion=3;
                        isChecked=true;
                        info=context.getString(R.string.ReunificationOperateActivity_str12);
                        check1.setImageResource(R.mipmap.iv_no_checked);
                        check2.setImageResource(R.mipmap.iv_no_checked);
                        check3.setImageResource(R.mipmap.iv_checked);
                        check4.setImageResource(R.mipmap.iv_no_checked);
                        check5.setImageResource(R.mipmap.iv_no_checked);

                        mblet3.setVisibility(View.VISIBLE);
                        mblet3.requestFocus();
                        mblet2.setVisibility(View.GONE);
                        mblet1.setVisibility(View.GONE);
                        mblet4.setVisibility(View.GONE);
                        et_other.setVisibility(View.GONE);
                        if(!mblet3.getText().toString().equals("")){
                            info=info+"("+mblet3.getText().toString()+")";
                        }
                    }else{
                        checkedPostion=-1;
                        check1.setImageResource(R.mipmap.iv_no_checked);
                        check2.setImageResource(R.mipmap.iv_no_checked);
                        check3.setImageResource(R.mipmap.iv_no_checked);
                        check4.setImageResource(R.mipmap.iv_no_checked);
                        check5.setImageResource(R.mipmap.iv_no_checked);
                        isChecked=false;
                        mblet1.setVisibility(View.GONE);
                        mblet2.setVisibility(View.GONE);
                        mblet3.setVisibility(View.GONE);
                        mblet4.setVisibility(View.GONE);
                        et_other.setVisibility(View.GONE);
                    }
                }
            });

            // Same toggle as row 1, using label str13 and field mblet4. info is built before the
            // indicators change, which is harmless because the indicators never read it.
            lay4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkedPostion!=4){
                        checkedPostion=4;
                        isChecked=true;
                        info=context.getString(R.string.ReunificationOperateActivity_str13);
                        if(!mblet4.getText().toString().equals("")){
                            info=info+"("+mblet4.getText().toString()+")";
                        }
                        check1.setImageResource(R.mipmap.iv_no_checked);
                        check2.setImageResource(R.mipmap.iv_no_checked);
                        check3.setImageResource(R.mipmap.iv_no_checked);
                        check4.setImageResource(R.mipmap.iv_checked);
                        check5.setImageResource(R.mipmap.iv_no_checked);

                        mblet1.setVisibility(View.GONE);
                        mblet2.setVisibility(View.GONE);
                        mblet3.setVisibility(View.GONE);
                        mblet4.setVisibility(View.VISIBLE);
                        et_other.setVisibility(View.GONE);
                        mblet4.requestFocus();
                    }else{
                        isChecked=false;
                        checkedPostion=-1;
                        check1.setImageResource(R.mipmap.iv_no_checked);
                        check2.setImageResource(R.mipmap.iv_no_checked);
                        check3.setImageResource(R.mipmap.iv_no_checked);
                        check4.setImageResource(R.mipmap.iv_no_checked);
                        check5.setImageResource(R.mipmap.iv_no_checked);
                        mblet1.setVisibility(View.GONE);
                        mblet2.setVisibility(View.GONE);
                        mblet3.setVisibility(View.GONE);
                        mblet4.setVisibility(View.GONE);
                        et_other.setVisibility(View.GONE);
                    }
                }
            });

            // Selecting the free-text row sets info to the raw field text with no label wrapping,
            // so info can be empty until the user types or confirm supplies the default.
            lay5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(checkedPostion!=5){
                        checkedPostion=5;
                        isChecked=true;
                        info=et_other.getText().toString();
                        check1.setImageResource(R.mipmap.iv_no_checked);
                        check2.setImageResource(R.mipmap.iv_no_checked);
                        check3.setImageResource(R.mipmap.iv_no_checked);
                        check4.setImageResource(R.mipmap.iv_no_checked);
                        check5.setImageResource(R.mipmap.iv_checked);
                        mblet1.setVisibility(View.GONE);
                        mblet2.setVisibility(View.GONE);
                        mblet3.setVisibility(View.GONE);
                        mblet4.setVisibility(View.GONE);
                        et_other.setVisibility(View.VISIBLE);
                        et_other.requestFocus();
                    }else{
                        checkedPostion=-1;
                        check1.setImageResource(R.mipmap.iv_no_checked);
                        check2.setImageResource(R.mipmap.iv_no_checked);
                        check3.setImageResource(R.mipmap.iv_no_checked);
                        check4.setImageResource(R.mipmap.iv_no_checked);
                        check5.setImageResource(R.mipmap.iv_no_checked);
                        isChecked=false;
                        et_other.setVisibility(View.GONE);
                        mblet1.setVisibility(View.GONE);
                        mblet2.setVisibility(View.GONE);
                        mblet3.setVisibility(View.GONE);
                        mblet4.setVisibility(View.GONE);
                    }
                }
            });

            // Keeps info in step with note field 1, but only while row 1 is active. Edits made
            // while another row is active leave info alone. An emptied note collapses info to the
            // bare label.
            mblet1.addTextChangedListener(new TextWatcher() {

                // Snapshot of the field text taken before each change, used to undo an edit that
                // introduces a line break.
                String oldStr="";
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(checkedPostion==1){
                        if(!s.toString().equals("")){
                            info=context.getString(R.string.ReunificationOperateActivity_str10);
                            info=info+"("+s.toString()+")";
                        }else{
                            info=context.getString(R.string.ReunificationOperateActivity_str10);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    oldStr=s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A line break restores the previous text
                    if(s.toString().indexOf('\n')>=0){
                        // The watcher is detached around the restoring setText so the restore does
                        // not call this method again. It is then reattached, and the cursor is
                        // moved to the end of the restored text.
                        mblet1.removeTextChangedListener(this);
                        s.toString().replace('\n', '\0');
                        mblet1.setText(oldStr);
                        mblet1.setSelection(oldStr.length());
                        mblet1.addTextChangedListener(this);
                    }
                }
            });

            // Same rules as field 1, applied to row 2 and label str11.
            mblet2.addTextChangedListener(new TextWatcher() {
                String oldStr="";
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(checkedPostion==2){
                        if(!s.toString().equals("")){
                            info=context.getString(R.string.ReunificationOperateActivity_str11);
                            info=info+"("+s.toString()+")";
                        }else{
                            info=context.getString(R.string.ReunificationOperateActivity_str11);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    oldStr=s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.toString().indexOf('\n')>=0){
                        mblet2.removeTextChangedListener(this);
                        s.toString().replace('\n', '\0');
                        mblet2.setText(oldStr);
                        mblet2.setSelection(oldStr.length());
                        mblet2.addTextChangedListener(this);
                    }
                }
            });

            // Same rules as field 1, applied to row 3 and label str12.
            mblet3.addTextChangedListener(new TextWatcher() {
                String oldStr="";
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(checkedPostion==3){
                        if(!s.toString().equals("")){
                            info=context.getString(R.string.ReunificationOperateActivity_str12);
                            info=info+"("+s.toString()+")";
                        }else{
                            info=context.getString(R.string.ReunificationOperateActivity_str12);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    oldStr=s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.toString().indexOf('\n')>=0){
                        mblet3.removeTextChangedListener(this);
                        s.toString().replace('\n', '\0');
                        mblet3.setText(oldStr);
                        mblet3.setSelection(oldStr.length());
                        mblet3.addTextChangedListener(this);
                    }
                }
            });

            // Same rules as field 1, applied to row 4 and label str13.
            mblet4.addTextChangedListener(new TextWatcher() {
                String oldStr="";
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(checkedPostion==4){
                        if(!s.toString().equals("")){
                            info=context.getString(R.string.ReunificationOperateActivity_str13);
                            info=info+"("+s.toString()+")";
                        }else{
                            info=context.getString(R.string.ReunificationOperateActivity_str13);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    oldStr=s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.toString().indexOf('\n')>=0){
                        mblet4.removeTextChangedListener(this);
                        s.toString().replace('\n', '\0');
                        mblet4.setText(oldStr);
                        mblet4.setSelection(oldStr.length());
                        mblet4.addTextChangedListener(this);
                    }
                }
            });

            Button confirm = (Button) layout
                    .findViewById(R.id.positive_btn);
            Button negtive=(Button)layout.findViewById(R.id.negitive_btn);

            // Unlike the note watchers, this one does not check the active row. Any edit,
            // including deleting the last character, selects row 5 and sets info to the raw text.
            // It does not hide the other note fields. Because it is attached after the
            // preselection, the initial setText above does not trigger it.
            et_other.addTextChangedListener(new TextWatcher() {
                String oldStr="";
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    checkedPostion=5;
                    check1.setImageResource(R.mipmap.iv_no_checked);
                    check2.setImageResource(R.mipmap.iv_no_checked);
                    check3.setImageResource(R.mipmap.iv_no_checked);
                    check4.setImageResource(R.mipmap.iv_no_checked);
                    check5.setImageResource(R.mipmap.iv_checked);
                    isChecked=true;
                    info=s.toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    oldStr=s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if(s.toString().indexOf('\n')>=0){
                        et_other.removeTextChangedListener(this);
                        s.toString().replace('\n', '\0');
                        et_other.setText(oldStr);
                        et_other.setSelection(oldStr.length());
                        et_other.addTextChangedListener(this);
                    }
                }
            });

            TextView titleText = (TextView) layout.findViewById(R.id.tv_title);
            // Uses whatever title the builder holds when create runs.
            titleText.setText(title);
            // The flag is read only here, which is why it must be set before create.
            if(isNegtiveInVisible){
                negtive.setVisibility(View.GONE);
            }
            confirm.setText(positiveButtonText);
            // If a row is selected but the answer is blank, info becomes str14. For example, row 5
            // with an empty field gives "" before the check and str14 after it. When nothing is
            // selected, info is passed through untouched. This handler does not dismiss the
            // dialog; the listener receives it and decides, and it must have been set before the
            // button is tapped.
            confirm.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(isChecked){
                        if(info==null||info.trim().equals("")){
                            info=context.getString(R.string.ReunificationOperateActivity_str14);
                        }
                    }

                    positiveButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });
            negtive.setText(negativeButtonText);
            // Forwards the tap with BUTTON_NEGATIVE and leaves info unchanged. The listener must
            // be set unless the button was hidden.
            negtive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });
            dialog.setContentView(layout);
            // Returned without being shown, so the caller calls show and reads
            // MyMissTypeDialog.info from its button listener.
            return dialog;
        }
    }
}
