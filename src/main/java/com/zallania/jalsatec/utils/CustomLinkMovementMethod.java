/*
 * Handles touches on text holding LongClickableSpan links and tells a tap from a long press by the
 * time between ACTION_DOWN and ACTION_UP on the span. Under CLICK_DELAY (500) ms it calls onClick,
 * otherwise onLongClick; both fire only on release. A touch that misses every span clears the
 * selection and falls through to LinkMovementMethod. An ACTION_UP left unhandled is passed on as
 * performClick on the parent ViewGroup, so a row containing the text still receives taps.
 */
package com.zallania.jalsatec.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

public class CustomLinkMovementMethod extends LinkMovementMethod {

    private static final long CLICK_DELAY = 500;
    private static CustomLinkMovementMethod sInstance;
    /**
     * getInstance hands out one shared object, so this timestamp is shared by every TextView using
     * it: a DOWN on one widget and an UP on another are timed against the same value.
     */
    private long                            lastClickTime;

    public static CustomLinkMovementMethod getInstance(){
        if(sInstance == null){
            sInstance = new CustomLinkMovementMethod();
        }
        return sInstance;
    }



    @Override
    public boolean onTouchEvent(final TextView widget, final Spannable buffer, final MotionEvent event) {

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {

            // Converts view coordinates to layout coordinates by removing padding and adding
            // scroll, so getLineForVertical and getOffsetForHorizontal find the character actually
            // under the finger.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();

            int line = layout.getLineForVertical(y);

            int off = layout.getOffsetForHorizontal(line, x);

            LongClickableSpan[] link = buffer.getSpans(off, off, LongClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (System.currentTimeMillis() - lastClickTime < CLICK_DELAY) {
                        link[0].onClick(widget);
                    } else {
                        link[0].onLongClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    lastClickTime = System.currentTimeMillis();
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        boolean res = super.onTouchEvent(widget, buffer, event);

        if ((!res) && (event.getAction() == MotionEvent.ACTION_UP)) {
            ViewParent p = widget.getParent();
            if (p instanceof ViewGroup) {
                res = ((ViewGroup) p).performClick();
            }
        }

        return res;
    }
}
