package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;

/**
 * Single-choice list dialog. A tap on a row stores its position in Builder.seletPostion and
 * calls the list listener; the positive button only runs its own listener.
 */
public class MyItemDialog extends Dialog {
	private Context context;

	public MyItemDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyItemDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title = "";
		private String positiveButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private ListListener clickListener;
		boolean isNeedDismissNegativeBtn = false;
		TextView tv_title;

		/**
		 * Static, so the chosen position is shared by every Builder and read by the list
		 * listener after a tap.
		 */
		public static int seletPostion = 0;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Returns void, so it cannot be chained. Call it before create.
		 */
		public void setIsNeedDissmissNegativeBtn(boolean is) {
			this.isNeedDismissNegativeBtn = is;
		}

		public void setListClickListener(ListListener listener) {
			clickListener = listener;
		}

		public MyItemDialog create(String[] items, int checkedPostion) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyItemDialog dialog = new MyItemDialog(context,
					R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_item_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ListView lv_list = (ListView) layout.findViewById(R.id.lv_list);
			seletPostion = checkedPostion;
			lv_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv_list.setAdapter(new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_single_choice, items));
			if (checkedPostion >= 0 && checkedPostion < items.length) {
				lv_list.setItemChecked(checkedPostion, true);
			}
			lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					seletPostion = position;
					if (clickListener != null) {
						clickListener.listClickListener();
					}
				}
			});

			Button positive_btn = (Button) layout.findViewById(R.id.positive_btn);
			Button negitive_btn = (Button) layout.findViewById(R.id.negitive_btn);
			View split_botton_line = layout.findViewById(R.id.split_botton_line);
			tv_title = (TextView) layout.findViewById(R.id.tv_title);
			tv_title.setText(title);
			// the divider goes with the negative button so the positive button stands alone
			if (isNeedDismissNegativeBtn) {
				negitive_btn.setVisibility(View.GONE);
				split_botton_line.setVisibility(View.GONE);
			}
			positive_btn.setText(positiveButtonText);
			negitive_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			positive_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						positiveButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					} catch (Exception e) {
						Log.e("MyItemDialog", "button listener failed", e);
					}
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}

	public static interface ListListener {
		public void listClickListener();
	}
}
