package com.zallania.jalsatec.widget.datewheel;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Fills picker wheels and wires their OK/Cancel buttons: OK writes the picked value into the
 * given TextView and closes the popup, Cancel only closes it.
 */
public class WheelUtils {

	/**
	 * Date and time picker: year (this year to endYearOffset years on), month, day, hour (1-12),
	 * minute and AM/PM, starting at now. The text becomes "yyyy-MM-dd hh:mm AM".
	 */
	public static void initWheelDatePicker(Activity activity, final TextView textView,
			final WheelView yearWv, final WheelView monthWv, final WheelView dayWv,
			final WheelView hourWv, final WheelView minuteWv, final WheelView morningWv,
			Button okBtn, Button cancelBtn, int endYearOffset, final PopupWindow popupWindow) {
		Calendar now = Calendar.getInstance();
		final int startYear = now.get(Calendar.YEAR);
		yearWv.setItems(numbers(startYear, startYear + endYearOffset, "%d"));
		monthWv.setItems(numbers(1, 12, "%02d"));
		monthWv.setCyclic(true);
		dayWv.setCyclic(true);
		hourWv.setItems(numbers(1, 12, "%02d"));
		hourWv.setCyclic(true);
		minuteWv.setItems(numbers(0, 59, "%02d"));
		minuteWv.setCyclic(true);
		List<String> ampm = new ArrayList<String>();
		ampm.add("AM");
		ampm.add("PM");
		morningWv.setItems(ampm);

		final Runnable updateDays = new Runnable() {
			@Override
			public void run() {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(startYear + yearWv.getCurrentItem(), monthWv.getCurrentItem(), 1);
				dayWv.setItems(numbers(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
			}
		};
		WheelView.OnWheelChangedListener dayCounter = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays.run();
			}
		};
		yearWv.setCurrentItem(0);
		monthWv.setCurrentItem(now.get(Calendar.MONTH));
		updateDays.run();
		dayWv.setCurrentItem(now.get(Calendar.DAY_OF_MONTH) - 1);
		int hour12 = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
		hourWv.setCurrentItem(hour12 - 1);
		minuteWv.setCurrentItem(now.get(Calendar.MINUTE));
		morningWv.setCurrentItem(now.get(Calendar.AM_PM));
		yearWv.setOnWheelChangedListener(dayCounter);
		monthWv.setOnWheelChangedListener(dayCounter);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setText(yearWv.getCurrentText() + "-" + monthWv.getCurrentText() + "-"
						+ dayWv.getCurrentText() + " " + hourWv.getCurrentText() + ":"
						+ minuteWv.getCurrentText() + " " + morningWv.getCurrentText());
				popupWindow.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/** Countdown picker: hours 0-23, minutes and seconds 0-59; the text becomes "HH:mm:ss". */
	public static void initCountDownPicker(Activity activity, final TextView textView,
			final WheelView hourWv, final WheelView minuteWv, final WheelView secondWv,
			Button okBtn, Button cancelBtn, final PopupWindow popupWindow) {
		hourWv.setItems(numbers(0, 23, "%02d"));
		hourWv.setCyclic(true);
		minuteWv.setItems(numbers(0, 59, "%02d"));
		minuteWv.setCyclic(true);
		secondWv.setItems(numbers(0, 59, "%02d"));
		secondWv.setCyclic(true);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setText(hourWv.getCurrentText() + ":" + minuteWv.getCurrentText() + ":"
						+ secondWv.getCurrentText());
				popupWindow.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	private static List<String> numbers(int from, int to, String format) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add(String.format(Locale.US, format, i));
		}
		return list;
	}
}
