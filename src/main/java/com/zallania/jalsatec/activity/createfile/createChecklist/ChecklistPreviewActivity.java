/*
 * Lists the shared checklist items and lets a horizontal swipe on a row reveal that row's hidden
 * right-hand panel. Every touch is fed to a GestureDetector before normal dispatch. onFling
 * records the swipe direction in flingState, and the list's item-click handler, which runs after
 * the gesture, reads and resets that flag. A click with no swipe just asks the adapter to redraw.
 * The adapter is bound directly to CreateFileMainActivity.checkItems, so edits made on other
 * screens show up once it rebinds.
 */
package com.zallania.jalsatec.activity.createfile.createChecklist;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.createfile.CreateFileMainActivity;
import com.zallania.jalsatec.adapter.ChecklistPreviewAdapter;
import com.zallania.jalsatec.utils.Constants;

public class ChecklistPreviewActivity extends BaseActivity implements View.OnClickListener, GestureDetector.OnGestureListener
{
    LinearLayout lay_title;
    TextView tv_title;
    ImageView back_btn;
    ListView listView;
    ChecklistPreviewAdapter checklistPreviewAdapter;

    private GestureDetector gd;
    private final char FLING_CLICK = 0;
    private final char FLING_LEFT = 1;
    private final char FLING_RIGHT = 2;
    /**
     * Shared between the gesture callbacks and the item-click listener: a fling sets it, and the
     * next row click consumes it and returns it to FLING_CLICK.
     */
    private char flingState = FLING_CLICK;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_preview);
        // The activity itself is the listener, so onFling below receives the detected gestures.
        gd = new GestureDetector(this);
        initView();
        initListener();
        initVarilad();
    }

    @Override
    protected void onResume() {
        Constants.mContext=this;
        super.onResume();
    }

    public void initView()
    {
        lay_title = (LinearLayout) findViewById(R.id.common_actionbar);
        tv_title = (TextView) lay_title.findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.notice_str90);
        back_btn = (ImageView) lay_title.findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.lv_roster_preview);
    }

    public void initListener()
    {
        back_btn.setOnClickListener(this);
        // Lets views inside the rows take focus while the row still reports item clicks.
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Log.i("ChecklistPreview", "flingState="+flingState);
                switch(flingState) {
                    case FLING_CLICK:
                        if (checklistPreviewAdapter != null) {
                            // A plain tap re-binds all visible rows from the shared list.
                            checklistPreviewAdapter.notifyDataSetChanged();
                        }
                        break;
                    case FLING_LEFT:
                        // Resets first so that the next tap without a swipe counts as a click.
                        flingState = FLING_CLICK;
                        // Looks the panel up in the tapped row's view, so only that row shows it.
                        LinearLayout right_lay = (LinearLayout) view.findViewById(R.id.right_lay);
                        right_lay.setVisibility(View.VISIBLE);
                        break;
                    case FLING_RIGHT:
                        flingState = FLING_CLICK;
                        break;
                }
            }
        });
    }

    public void initVarilad()
    {
        checklistPreviewAdapter = new ChecklistPreviewAdapter(ChecklistPreviewActivity.this, CreateFileMainActivity.checkItems);
        listView.setAdapter(checklistPreviewAdapter);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        int x1=(int) e1.getX();
        int x2=(int) e2.getX();
        int y1=(int) e1.getY();
        int y2=(int) e2.getY();

        // A swipe counts only if it moves more than 120 px sideways, less than 20 px up or down,
        // and faster than 150 px/s horizontally. For example, x going from 400 to 200 with a y
        // drift of 5 and velocityX of -800 gives FLING_LEFT. Anything else leaves flingState
        // unchanged.
        if(Math.abs(x1-x2)>120&&Math.abs(y1-y2)<20&&Math.abs(velocityX)>150){
            if(x1>x2) {
                flingState = FLING_LEFT;//right to left
            }
            else {
                flingState = FLING_RIGHT;//left to right
            }
        }
        Log.i("ChecklistPreview", "onFling flingState="+flingState);
        // Returns false so the touch is not consumed and the list still gets its click.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feeds each event to the detector before the views see it, so swipes over the list are
        // caught even though the list handles those touches; the result is ignored so dispatch
        // carries on.
        gd.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view consumed also reach the detector.
        return this.gd.onTouchEvent(event);
    }
}
