/*
 * Makes a RelativeLayout whose height the user changes through a handle Button pinned to its
 * bottom centre. A GestureDetector turns drags on the handle into height changes, clamped between
 * a collapsed height of maxHeight/1.5 and maxHeight. An ACTION_UP that the detector does not
 * consume snaps the panel to one of those two heights. shouldConsumeTheEvent links the two paths,
 * and isCollapsed picks the handle image. Resizing edits the panel's own layout params, so the
 * panel must have a parent before it is touched.
 */
package com.zallania.jalsatec.MyView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

public class Panel extends RelativeLayout {
    private final static String TAG = "Panel";
    //height in px
    private int maxHeight;
    /**
     * The collapsed height is maxHeight / SCALE_FACTOR; for example, a maxHeight of 900 px
     * collapses to 600 px.
     */
    private static final double SCALE_FACTOR = 1.5;

    private Button button;
    private boolean isCollapsed = true;
    private Context context1;
    /**
     * handleDownId is shown while collapsed and handleUpId while expanded.
     */
    private int handleDownId = R.mipmap.map_height_move_cion;


    private int handleUpId;
    private GestureDetector mGestureDetector;
    /**
     * Set by onScroll when a drag hits either height limit, so the ACTION_UP that ends that drag
     * does not also snap the height; the touch listener clears it again.
     */
    private boolean shouldConsumeTheEvent;
    private int handleWidth;
    private int handleHeight;

    public Panel(Context context) {
        this(context, null);
    }

    public Panel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Panel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Panel);
        // getDimension returns pixels, so the dp default is converted with dp2px to match.
        maxHeight = (int) typedArray.getDimension(R.styleable.Panel_paneMaxHeight, dp2px(getResources(), 300));
        handleDownId = typedArray.getResourceId(R.styleable.Panel_paneHandleDownBackground, R.mipmap.map_height_move_cion);
        handleUpId = typedArray.getResourceId(R.styleable.Panel_paneHandleUpBackground, R.mipmap.map_height_move_cion);

        handleHeight = (int) typedArray.getDimension(R.styleable.Panel_paneHandleHeight, dp2px(getResources(), 20));
        handleWidth = (int) typedArray.getDimension(R.styleable.Panel_paneHandleWidth, dp2px(getResources(), 50));
        typedArray.recycle();
        // init must run after the attributes are read, because it uses handleDownId and the handle
        // size taken from them.
        init(context);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        this.context1 = context;
        button = new Button(context);
        // The collapsed image is used first because isCollapsed starts true.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), handleDownId);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        button.setBackground(drawable);
        LayoutParams lp = new LayoutParams(handleWidth, handleHeight);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        button.setLayoutParams(lp);
        button.setPadding(10, 10, 10, 10);

        addView(button);

        mGestureDetector = new GestureDetector(context, new MyOnGestureListener());


        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first; it reports consumption here only when its
                // listener handles the event, and the listener overrides only onScroll.
                boolean consumed = mGestureDetector.onTouchEvent(event);
                boolean isUpMove = false;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isUpMove = true;
                }
                boolean consumedGesture = consumed;
                if (!consumedGesture) {
                    if (!isUpMove) {
                        // Events other than ACTION_UP that the detector did not consume still
                        // return true, so the button keeps receiving the rest of the gesture.
                        return true;
                    }
                    if (!shouldConsumeTheEvent) {
                        float yUp = event.getY();
                        Log.d(TAG, yUp + "upYgetHeight()" + Panel.this.getHeight());
                        ViewGroup.LayoutParams lp = Panel.this.getLayoutParams();
                        // Heights under the collapsed height plus 60 px go to maxHeight only when
                        // exactly collapsed, otherwise to the collapsed height. Taller heights
                        // collapse only when exactly at maxHeight, otherwise they expand. Example
                        // with maxHeight 900: 600 becomes 900, 630 becomes 600, 800 becomes 900
                        // and 900 becomes 600.
                        if (Panel.this.getHeight() < (int) (maxHeight / (SCALE_FACTOR)) + 60) {
                            if (Panel.this.getHeight() == (int) (maxHeight / (SCALE_FACTOR))) {
                                lp.height = maxHeight;
                                isCollapsed = false;
                            } else {
                                lp.height = (int) (maxHeight / (SCALE_FACTOR));
                                isCollapsed = true;
                            }
                        } else {
                            if (Panel.this.getHeight() == maxHeight) {
                                lp.height = (int) (maxHeight / (SCALE_FACTOR));
                                isCollapsed = true;
                            } else {
                                lp.height = maxHeight;
                                isCollapsed = false;
                            }
                        }

                        Panel.this.setLayoutParams(lp);
                        setButtonBackground(isCollapsed);
                    }
                    // Cleared on every unconsumed ACTION_UP, so the flag set by a limited drag
                    // blocks only that one snap.
                    shouldConsumeTheEvent = false;
                    return true;
                }
                return true;
            }
        });
    }

    private float px2dp(Resources resources, float pxValue) {
        final float scale = resources.getDisplayMetrics().density;
        return pxValue / scale + 0.5f;
    }

    /**
     * Gives names only for DOWN, MOVE and UP, for the scroll log; any other action logs as an
     * empty string.
     */
    private String getActionName(int action) {
        String actionName = "";
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                actionName = "ACTION_DOWN";
                break;
            case MotionEvent.ACTION_MOVE:
                actionName = "ACTION_MOVE";
                break;
            case MotionEvent.ACTION_UP:
                actionName = "ACTION_UP";
                break;

            default:
                break;
        }

        return actionName;
    }

    /**
     * The added 0.5 rounds to the nearest pixel once callers cast to int. Example: at density 3,
     * 300dp gives 900.5, stored as 900.
     */
    private float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    @SuppressLint("NewApi")
    private void setButtonBackground(boolean isCollapsed) {
        if (isCollapsed) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), handleDownId));
            button.setBackground(drawable);
        } else {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), handleUpId));
            button.setBackground(drawable);
        }
    }

    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // e1 is the gesture's first down event, so distance is the total drag since the touch
            // began, and it is added to the panel's current height on each callback.
            int distance = (int) (e2.getY() - e1.getY());
            ViewGroup.LayoutParams lp = Panel.this.getLayoutParams();
            lp.height = Panel.this.getHeight() + distance;
            Log.i(getClass().getName(), "onScroll-----" + getActionName(e2.getAction()) + ",(" + e1.getX() + "," + e1.getY() + ") ,(" + e2.getX() + "," + e2.getY() + ")" + "distance" + distance + "---lp.height" + lp.height);
            // A result under the collapsed height is clamped to it, and one at or above maxHeight
            // is clamped to maxHeight. Both clamps update isCollapsed and the handle image and set
            // shouldConsumeTheEvent; heights in between are applied as they are.
            if (lp.height < maxHeight) {
                if (lp.height < (int) (maxHeight / (SCALE_FACTOR))) {
                    lp.height = (int) (maxHeight / (SCALE_FACTOR));
                    isCollapsed = true;
                    shouldConsumeTheEvent = true;
                    setButtonBackground(isCollapsed);
                }
                Panel.this.setLayoutParams(lp);
                Panel.this.setLayoutParams(lp);
            } else {
                shouldConsumeTheEvent = true;
                lp.height = maxHeight;
                isCollapsed = false;
                setButtonBackground(isCollapsed);
                Panel.this.setLayoutParams(lp);
            }
            return true;
        }
    }
}
