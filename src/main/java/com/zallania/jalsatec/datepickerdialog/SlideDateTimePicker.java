package com.zallania.jalsatec.datepickerdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date-and-time picker dialog: a date picker above a time picker, started at the initial date.
 * OK reports the picked moment to the listener's onDateTimeSet, Cancel or back reports
 * onDateTimeCancel.
 */
public class SlideDateTimePicker {
	private static final String TAG = "tagSlideDateTimeDialogFragment";

	private FragmentManager mFragmentManager;
	private SlideDateTimeListener mListener;
	private Date mInitialDate;

	private SlideDateTimePicker(FragmentManager fm, SlideDateTimeListener listener, Date initialDate) {
		mFragmentManager = fm;
		mListener = listener;
		mInitialDate = initialDate == null ? new Date() : initialDate;
	}

	public void show() {
		DialogFragment previous = (DialogFragment) mFragmentManager.findFragmentByTag(TAG);
		if (previous != null) {
			previous.dismissAllowingStateLoss();
		}
		PickerFragment fragment = new PickerFragment();
		fragment.listener = mListener;
		Bundle args = new Bundle();
		args.putLong("initialDate", mInitialDate.getTime());
		fragment.setArguments(args);
		fragment.show(mFragmentManager, TAG);
	}

	public static class Builder {
		private FragmentManager fm;
		private SlideDateTimeListener listener;
		private Date initialDate;

		public Builder(FragmentManager fm) {
			this.fm = fm;
		}

		public Builder setListener(SlideDateTimeListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			this.initialDate = initialDate;
			return this;
		}

		public SlideDateTimePicker build() {
			return new SlideDateTimePicker(fm, listener, initialDate);
		}
	}

	public static class PickerFragment extends DialogFragment {
		SlideDateTimeListener listener;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			if (listener == null) {
				// recreated without its listener (after a configuration change): nothing to report to
				setShowsDialog(false);
				dismissAllowingStateLoss();
				return super.onCreateDialog(savedInstanceState);
			}
			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(getArguments().getLong("initialDate"));
			LinearLayout content = new LinearLayout(getActivity());
			content.setOrientation(LinearLayout.VERTICAL);
			final DatePicker datePicker = new DatePicker(getActivity());
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), null);
			final TimePicker timePicker = new TimePicker(getActivity());
			timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setMinute(calendar.get(Calendar.MINUTE));
			content.addView(datePicker);
			content.addView(timePicker);
			ScrollView scrollView = new ScrollView(getActivity());
			scrollView.addView(content);
			return new AlertDialog.Builder(getActivity())
					.setView(scrollView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							calendar.set(datePicker.getYear(), datePicker.getMonth(),
									datePicker.getDayOfMonth(), timePicker.getHour(),
									timePicker.getMinute(), 0);
							calendar.set(Calendar.MILLISECOND, 0);
							listener.onDateTimeSet(calendar.getTime());
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							listener.onDateTimeCancel();
						}
					})
					.create();
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			if (listener != null) {
				listener.onDateTimeCancel();
			}
		}
	}
}
