/*
 * A TextView that always reports itself as focused and ignores focus changes, so focus-dependent
 * text behaviour keeps running when another view holds focus.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
    public AlwaysMarqueeTextView(Context context ) {
        super ( context ) ;
    }
    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
       super ( context , attrs ) ;
    }
    public AlwaysMarqueeTextView(Context context, AttributeSet attrs,
             int defStyle ) {
        super ( context , attrs , defStyle ) ;
    }
    // Always report focus so the marquee keeps scrolling
    @Override
    public boolean isFocused() {
        return  true ;
    }
    /**
     * The body is empty and does not call super, so TextView's own focus-change handling never
     * runs when focus moves to or from this view.
     */
    @Override
    protected void onFocusChanged (boolean focused, int direction,
           Rect  previouslyFocusedRect) {
     
    }
}
