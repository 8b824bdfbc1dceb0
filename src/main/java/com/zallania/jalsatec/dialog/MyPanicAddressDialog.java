/*
 * Builds a themed dialog that lists addresses under a title, with a positive button and an
 * optional negative button. The nested Builder collects the title, the button texts and the click
 * listeners through chained setters. create then inflates the layout, binds the given address list
 * to PanicAddressAdapter and wires each button to call its stored listener with the new dialog and
 * the matching DialogInterface button constant. Settings are read only inside create, so they must
 * be set before it is called.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.adapter.PanicAddressAdapter;

import java.util.List;

public class MyPanicAddressDialog extends Dialog{
	public MyPanicAddressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyPanicAddressDialog(Context context, int theme) {
		super(context, theme);
	}

	
	private Context context;
	
	/**
	 * Keeps settings between calls. Each create inflates a fresh layout and a fresh dialog, but
	 * tv_title is overwritten to point at the title view of the most recent one.
	 */
	public static class Builder {
		private Context context;
		private String title;
		boolean isNeedDismissNegativeBtn=false;
		TextView tv_title;
		public Builder(Context context) {
			this.context = context;
		}

		
		
		
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		
		public Builder setContentView(View v){
			this.contentView = v;
			return this;
		}
		
		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;

		/**
		 * Resolves the string resource at once through the builder's context, so the button text
		 * is fixed when this is called, not when the dialog is built.
		 */
		public Builder setPositiveButton(int positiveButtonText,
										 OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
										 OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
										 OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
										 OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}


		public Builder setTitle(int title) {
			
			this.title = (String) context.getText(title);

			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;

			return this;
		}
		
		/**
		 * Returns nothing, so it cannot be chained with the other setters. Call it before create,
		 * because the flag is only read there.
		 */
		public void setIsNeedDissmissNegativeBtn(boolean b) {
			isNeedDismissNegativeBtn =b;
		}
		/**
		 * The given list is handed as is to PanicAddressAdapter, which supplies the ListView rows;
		 * create does not check or copy it.
		 */
		public MyPanicAddressDialog create(List<Address> list) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Uses the two-argument constructor so that the MyDialogTheme style applies to the
			// dialog window.
			final MyPanicAddressDialog dialog = new MyPanicAddressDialog(context,R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_item_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ListView lv_list=(ListView) layout.findViewById(R.id.lv_list);
			View split_botton_line = layout.findViewById(R.id.split_botton_line);
			
			lv_list.setAdapter(new PanicAddressAdapter(context,list));
			// positive button
			Button btn_positive = ((Button) layout
					.findViewById(R.id.positive_btn));
			Button btn_negative =  ((Button) layout
					.findViewById(R.id.negitive_btn));
			tv_title = (TextView) layout.findViewById(R.id.tv_title);
			tv_title.setText(title);
			// Hides the divider together with the negative button, so both disappear as a pair.
			if (isNeedDismissNegativeBtn) {
				btn_negative.setVisibility(View.GONE);
				split_botton_line.setVisibility(View.GONE);
			}
			btn_positive
					.setText(positiveButtonText);
			btn_positive
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// If no positive listener was set, the call throws and the catch drops
							// that silently; only exceptions from a listener that exists are
							// logged. Nothing here dismisses the dialog, which is left to the
							// listener.
							try {
								positiveButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_POSITIVE);
							} catch (Exception e) {
								if (positiveButtonClickListener != null) {
									Log.e("MyPanicAddressDialog", "positive button listener failed", e);
								}
							}
						}
					});
			// the negative button
			btn_negative.setText(negativeButtonText);
			btn_negative
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
							} catch (Exception e) {
								if (negativeButtonClickListener != null) {
									Log.e("MyPanicAddressDialog", "negative button listener failed", e);
								}
							}
						}
					});
			dialog.setContentView(layout);
			
			return dialog;
		}

	}
}
