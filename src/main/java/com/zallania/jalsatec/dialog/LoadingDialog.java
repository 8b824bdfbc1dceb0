package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

/**
 * Progress dialog showing the given layout (callers pass R.layout.view_tips_loading2) with a
 * message line that setMessage changes.
 */
public class LoadingDialog extends Dialog {
	private TextView tipTextView;

	public LoadingDialog(Context context, int layoutId) {
		super(context, R.style.MyDialogTheme);
		setContentView(layoutId);
		tipTextView = (TextView) findViewById(R.id.tipTextView);
	}

	public void setMessage(String message) {
		// layouts without a message line show only the progress image
		if (tipTextView != null) {
			tipTextView.setText(message);
		}
	}
}
