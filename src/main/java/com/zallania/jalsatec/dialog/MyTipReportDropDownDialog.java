/*
 * A custom list dialog assembled by a nested Builder. create() takes the options, a multi-choice
 * flag and a PostiveBtnClickListener. It records the indices of options whose value is "1" as keys
 * in a map, and hands that same map instance to TipReportDropDownAdapter and later to the positive
 * callback, so the callback sees whatever the adapter leaves in it. Item clicks go to the
 * builder's ListListener. Touching the list posts a message to the PreviewTipActivity or
 * TipTypeActivity handler, chosen by Constants.mContext.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.creategroup.PreviewTipActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.adapter.TipReportDropDownAdapter;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.utils.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTipReportDropDownDialog extends Dialog {
	/**
	 * Set only by the one-argument constructor; create() uses the themed one.
	 */
	private Context context;

	public MyTipReportDropDownDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyTipReportDropDownDialog(Context context) {
		super(context);
		this.context = context;
	}

	public static class Builder {
		private Context context;
		private String title;
		TextView tv_title;
		private String positiveButtonText;
		private String negativeButtonText;
		/**
		 * When true, create() hides the negative button and its divider.
		 */
		boolean isNeedDismissNegativeBtn = false;

		private OnClickListener positiveButtonClickListener;
		private OnClickListener negativeButtonClickListener;
		/**
		 * Called on every item click without a null check, so set it through setListClickListener
		 * before the list is tapped.
		 */
		ListListener clickListener;
		private View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set contentview
		 * @param contentView
		 * @return
		 */
		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * @param positiveButtonText
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			// As in the other builders, the resource must be plain text for this String cast to
			// succeed.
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

		/**
		 * Set the negative button resource and it's listener
		 * @param negativeButtonText
		 * @return
		 */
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

		/**
		 * Set the Dialog title from resource
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 是否隐藏取消按钮
		 * @param isNeedDismissNegativeBtn
		 */
		public void setIsNeedDissmissNegativeBtn(boolean isNeedDismissNegativeBtn) {
			// Returns void, so call it separately before create().
			this.isNeedDismissNegativeBtn = isNeedDismissNegativeBtn;
		}

		/**
		 * Set list listener
		 * @param listener
		 */
		public void setListClickListener(ListListener listener) {
			clickListener = listener;
		}

		
		/**
		 * Create the custom dialog
		 * @param list
		 * @param isMultiChoice
		 * @param listener
		 * @return
		 */
		public MyTipReportDropDownDialog create(List<MyTipOption> list,boolean isMultiChoice,final PostiveBtnClickListener listener) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final MyTipReportDropDownDialog dialog = new MyTipReportDropDownDialog(
					context, R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_item_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the confirm button
			ListView listView = (ListView) layout.findViewById(R.id.lv_list);
			// Keys are list indices as strings, and values are empty. For option values
			// "0","1","1", the keys are "1" and "2". Each option's value must be non-null, or
			// equals throws.
			final Map<String,String> selectedPostions = new HashMap<String,String>();
			for(int i=0;i<list.size();i++){
				if(list.get(i).getValue().equals("1")){
					selectedPostions.put(i+"","");
				}
			}
			// isMultiChoice is passed only to the adapter; this builder does not use it.
			listView.setAdapter(new TipReportDropDownAdapter(context, list,isMultiChoice,selectedPostions));
			listView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
							clickListener.listClickListener();
						}
					});
           // Returns false, so the touch is not consumed and scrolling and item clicks still work.
           // The what codes 3 and 24 go to whichever activity Constants.mContext currently is;
           // otherwise nothing is sent.
           listView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(Constants.mContext!=null&&Constants.mContext instanceof PreviewTipActivity){
					if(PreviewTipActivity.handler!=null)
						PreviewTipActivity.handler.sendEmptyMessage(3);
				}else if(Constants.mContext!=null&&Constants.mContext instanceof TipTypeActivity){
					if(TipTypeActivity.handler!=null)
						TipTypeActivity.handler.sendEmptyMessage(24);
				}
				return false;
			}  	        	
           });

			View split_botton_line = layout
					.findViewById(R.id.split_botton_line);

			Button postiveBtn = (Button) layout
					.findViewById(R.id.positive_btn);
			Button negitiveBtn = (Button) layout
					.findViewById(R.id.negitive_btn);
			tv_title = (TextView) layout.findViewById(R.id.tv_title);
			// The title is used as given, with no default as in the terms dialog.
			tv_title.setText(title);
			if(isNeedDismissNegativeBtn){
				negitiveBtn.setVisibility(View.GONE);
				split_botton_line.setVisibility(View.GONE);
			}
			
			// set the confirm button
			postiveBtn.setText(positiveButtonText);

			postiveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The create() listener runs first and must be non-null. Anything thrown by
					// the builder listener, including a missing one, is logged so the press
					// still completes.
					listener.postiveBtnClickListener(selectedPostions);
					try{
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
					}catch(Exception e){
						Log.e("MyTipReportDropDownDialog", "button listener failed", e);
					}
				}
			});

			// set the cancel button

			negitiveBtn.setText(negativeButtonText);
			negitiveBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The create() listener runs first and must be non-null. A failure in the
					// builder's negative listener, including an unset one, is only logged. Neither
					// button dismisses the dialog here.
					listener.negtiveBtnClickListener();
					try{
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
					}catch(Exception e){
						Log.e("MyTipReportDropDownDialog", "button listener failed", e);
					}
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}

	/**
	 * Notified once per item click, with no position or view passed along.
	 */
	public static interface ListListener {
		public void listClickListener();
	}

	/**
	 * Supplied to create(): the positive callback receives the shared selection map, and the
	 * negative callback takes no arguments.
	 */
	public static interface PostiveBtnClickListener {
		public void postiveBtnClickListener(Map<String,String> selectedPostions);
		
		public void negtiveBtnClickListener();
	}
}
