/*
 * Styles one character range of a TextView's text so it looks and reacts like a link. Each
 * overload wraps contentStr in a SpannableString, covers [startIndex, endIndex) with a
 * ClickableSpan and a TextAppearanceSpan built from a style resource, sets the result as spannable
 * text, installs a movement method so taps reach the span, and left-aligns the view. The overloads
 * differ only in the style they use and in what a tap does. startIndex and endIndex must lie
 * within contentStr, with start not after end, or setSpan throws.
 */
package com.zallania.jalsatec.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

public class SpannableUtil {

    /**
     * Uses the fixed style R.style.org_alert_item_text_style; the span's onClick is empty, so the
     * range only looks clickable.
     */
    public static void initTextViewColor(String contentStr, TextView textView, Context mContext, int startIndex, int endIndex) {
        SpannableString spanString = new SpannableString(contentStr);
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {// 改变颜色
                // Takes the link color the paint already carries, so the range matches other links
                // in the theme.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false); // 去掉下划线
            }

            @Override
            public void onClick(View view) {
            }
        }, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(mContext, R.style.org_alert_item_text_style), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanString, TextView.BufferType.SPANNABLE);
        // A ClickableSpan receives taps only when the TextView has a link movement method; without
        // this call onClick would never run.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setGravity(Gravity.LEFT);
    }

    /**
     * Same as the first overload, but the appearance comes from the caller's style resource
     * colorResuId.
     */
    public static void initTextViewColor(String contentStr, TextView textView, Context mContext, int startIndex, int endIndex, int colorResuId) {
        SpannableString spanString = new SpannableString(contentStr);
        spanString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {// 改变颜色
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false); // 去掉下划线
            }

            public void onClick(View view) {
            }
        }, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(mContext, colorResuId), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanString, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setGravity(Gravity.LEFT);
    }

    /**
     * Here the span itself only logs, and taps on the view are forwarded to listener by the view's
     * own click listener, with CustomLinkMovementMethod in place of LinkMovementMethod.
     */
    public static void initTextViewColor(String contentStr, TextView textView, Context mContext, int startIndex, int endIndex,
                                         final int colorResuId, final View.OnClickListener listener) {
        SpannableString spanString = new SpannableString(contentStr);
        spanString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                Log.i("jdoe", "ClickableSpan1");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(mContext, colorResuId), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanString, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(CustomLinkMovementMethod.getInstance());
        textView.setGravity(Gravity.LEFT);
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("jdoe", "ClickableSpan3");
                // listener must be non-null by the time the view is tapped.
                listener.onClick(v);
            }
        });
    }

    /**
     * The caller supplies the ClickableSpan, which decides both its tap behaviour and how it
     * draws; only the appearance span is created here.
     */
    public static void initTextViewColor(String contentStr, TextView textView, Context mContext, int startIndex, int endIndex,
                                         final int colorResuId, final ClickableSpan clickSpan1) {
        SpannableString spanString = new SpannableString(contentStr);
        spanString.setSpan(clickSpan1, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new TextAppearanceSpan(mContext, colorResuId), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanString, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setGravity(Gravity.LEFT);
    }

}
