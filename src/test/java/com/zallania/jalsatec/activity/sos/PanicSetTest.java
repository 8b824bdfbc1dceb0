package com.zallania.jalsatec.activity.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Panic settings (PanicSetActivity): the group for a panic, a fixed time and a countdown. */
@RunWith(RobolectricTestRunner.class)
public class PanicSetTest {

	@Before
	public void setUp() {
		Constants.isActive = true;
	}

	private static PanicSetActivity open() {
		return Robolectric.buildActivity(PanicSetActivity.class).setup().get();
	}

	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void chooseGroupAndCountdownThenGoBack() {
		PanicSetActivity screen = open();
		ListView groups = (ListView) screen.findViewById(R.id.lv_select_panic_group);
		assertEquals(3, groups.getAdapter().getCount());
		assertEquals("Tips Notice Group", ((TextView) row(groups, 1).findViewById(R.id.tv_panic_select_name)).getText().toString());

		groups.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, row(groups, 1).findViewById(R.id.iv_panic_selected).getVisibility());
		assertEquals(View.GONE, row(groups, 0).findViewById(R.id.iv_panic_selected).getVisibility());

		TextView countdown = (TextView) screen.findViewById(R.id.measureTimeText2);
		countdown.performClick();
		PopupWindow picker = shadowOf(screen.getApplication()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		picker.getContentView().findViewById(R.id.okBtn).performClick();
		assertTrue("the picked countdown is shown", countdown.getText().toString().matches("\\d+:\\d+:\\d+"));

		screen.findViewById(R.id.img_back).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(shadowOf(screen).getResultIntent().hasExtra("groupType"));
	}

	@Test
	public void groupTappedAgainIsUnchosenAndSwitchesToggle() {
		PanicSetActivity screen = open();
		ListView groups = (ListView) screen.findViewById(R.id.lv_select_panic_group);
		groups.performItemClick(null, 0, 0);
		groups.performItemClick(null, 0, 0);
		assertEquals(View.GONE, row(groups, 0).findViewById(R.id.iv_panic_selected).getVisibility());

		View fixed = screen.findViewById(R.id.iv_switch_fixed_time);
		fixed.performClick();
		assertEquals(screen.getResources().getDrawable(R.drawable.on).getConstantState(), fixed.getBackground().getConstantState());
		fixed.performClick();
		assertEquals(screen.getResources().getDrawable(R.drawable.off).getConstantState(), fixed.getBackground().getConstantState());
	}
}
