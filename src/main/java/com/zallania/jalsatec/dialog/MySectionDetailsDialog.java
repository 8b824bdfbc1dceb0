/*
 * Builds a themed dialog that shows one TreeNode's section details and has a confirm button and a
 * cancel button. The Builder first collects the title, the button texts and the listeners, then
 * create(node) inflates the layout, fills ten text fields from the node and wires both buttons to
 * the stored listeners. Start and end dates are reformatted, and the day names inside the period's
 * parentheses are swapped for aliases from ReadRosterByPull.dayAlainMap. Confirming also copies
 * the static tempeletPostion into MyItemDialog.Builder.seletPostion, so both classes share
 * selection state.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.roster.ReadRosterByPull;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MySectionDetailsDialog extends Dialog {

	public MySectionDetailsDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Only this constructor stores the context field; create builds its dialog with the themed
	 * constructor, which leaves it unset.
	 */
	public MySectionDetailsDialog(Context context) {
		super(context);
		this.context=context;
	}
    Context context;
	public static class Builder {
		private Context context;
		private String title;
		/**
		 * These are static, so every Builder reads and writes the same pair of values.
		 */
		public static int seletPostion,tempeletPostion;
		boolean isNeedDismissNegativeBtn=false;
		/**
		 * 确定按钮文字
		 */
		private String positiveButtonText;
		/**
		 * 取消按钮文字
		 */
		private String negativeButtonText;
		/**
		 * 内容显示，可以是文字，也可以是其他的内容比如列表
		 */
		private View contentView;

		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}


		/**
		 * getText returns a CharSequence, so the String cast holds only for plain string
		 * resources; the same applies to the other resource-id setters.
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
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
		 * Unlike the other setters this returns nothing, so it cannot be chained. It must be
		 * called before create, because create reads the flag only once.
		 */
		public void setIsNeedDissmissNegativeBtn(boolean isNeedDismissNegativeBtn){
			this.isNeedDismissNegativeBtn = isNeedDismissNegativeBtn;
		}

		/**
		 * Both button listeners should be set before calling this, because each click handler
		 * calls its listener directly without a null check.
		 */
		public MySectionDetailsDialog create(TreeNode node) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MySectionDetailsDialog dialog = new MySectionDetailsDialog(context, R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_section_details_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			View line = layout.findViewById(R.id.split_botton_line);
			TextView text1=(TextView)layout.findViewById(R.id.text1);
			TextView text2=(TextView)layout.findViewById(R.id.text2);
			TextView text3=(TextView)layout.findViewById(R.id.text3);
			TextView text4=(TextView)layout.findViewById(R.id.text4);
			TextView text5=(TextView)layout.findViewById(R.id.text5);
			TextView text6=(TextView)layout.findViewById(R.id.text6);
			TextView text7=(TextView)layout.findViewById(R.id.text7);
			TextView text8=(TextView)layout.findViewById(R.id.text8);
			TextView text9=(TextView)layout.findViewById(R.id.text9);
			TextView text10=(TextView)layout.findViewById(R.id.text10);
			text1.setText(node.getTitle());
			text2.setText(node.getSubject());
			String str_date3=node.getStartDate();
			String str_date4=node.getEndDate();
			// Each date is parsed as yyyy-MM-dd and reformatted as MM/dd/yyyy. If parsing fails,
			// including on null, the catch keeps the node's raw string.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date=sdf.parse(str_date3);
				SimpleDateFormat sdf4 = new SimpleDateFormat("MM/dd/yyyy");
				str_date3=sdf4.format(date);
			} catch (Exception e) {
				// keep the raw start date if it cannot be parsed
			}
			try {
				Date date=sdf2.parse(str_date4);
				SimpleDateFormat sdf4 = new SimpleDateFormat("MM/dd/yyyy");
				str_date4=sdf4.format(date);
			} catch (Exception e) {
				// keep the raw end date if it cannot be parsed
			}
			text3.setText(str_date3);
			text4.setText(str_date4);
			text5.setText(node.getTerm());
			text6.setText(node.getCoursenumber());
			text7.setText(node.getCourse());
			text8.setText(node.getRoomId());
			text9.setText(node.getPeriod());
			try {
				// replace the day names inside the parentheses with their aliases
				String weekday=node.getPeriod();
				// For a period of "3(Mon, Wed)", period becomes "3" and the list becomes ["Mon", "
				// Wed"]. If there is no "(", indexOf gives -1 and substring throws, so the catch
				// leaves the raw text from the setText call above. Any text after ")" is dropped.
				String period = weekday.substring(0, node.getPeriod().indexOf("("));
				weekday = weekday.substring(node.getPeriod().indexOf("(")+1, node.getPeriod().indexOf(")"));
				String[] periodStringlist = weekday.split(",");
				weekday = "";
				// When Constants.mContext is null, weekday stays empty, so the check below skips
				// the rewrite and the raw period is kept. The null test on the array never fails,
				// because split does not return null.
				if(Constants.mContext!=null && periodStringlist!=null){
					String[] dayalia = new String[periodStringlist.length];
					for (int i = 0; i < periodStringlist.length; i++) {
						// The lookup key is trimmed, but when no alias is found the untrimmed
						// entry is kept, so " Wed" keeps its leading space. If "Mon" maps to X and
						// "Wed" has no alias, the result is "3(X, Wed)".
						String weekDay = ReadRosterByPull.dayAlainMap.get(periodStringlist[i].trim());
						if (weekDay == null || weekDay.equals("")) {
							weekDay = periodStringlist[i];
						}
						dayalia[i] = weekDay;
					}				
					for (int i = 0; i < dayalia.length; i++) {
						if (i == 0)
							weekday = dayalia[i];
						else
							weekday += "," + dayalia[i];
					}
				}
				if (weekday!=null && !weekday.equals("")) {
					text9.setText(period+"("+weekday+")");	
				}
			} catch (Exception e) {
				// keep the raw period text if it has no parenthesised day list
			}
			text10.setText(node.getGrade());
			// set the confirm button
			Button positiveButton = (Button) layout
					.findViewById(R.id.positive_btn);
			Button negitiveButton = (Button) layout
					.findViewById(R.id.negitive_btn);
			tv_title = (TextView) layout.findViewById(R.id.tv_title);
			tv_title.setText(title);
			// Hiding the cancel button also hides the divider line, so only a single confirm
			// button remains.
			if(isNeedDismissNegativeBtn){
				negitiveButton.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
			positiveButton.setText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The pending position becomes the selected position only when the user
					// confirms; cancelling leaves MyItemDialog's value unchanged.
					MyItemDialog.Builder.seletPostion=tempeletPostion;
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			// set the cancel button
			negitiveButton.setText(negativeButtonText);
			negitiveButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});
			// set the content view
			dialog.setContentView(layout);
			return dialog;
		}
		/**
		 * Assigned during create; it holds the title view of the dialog built most recently.
		 */
		TextView tv_title;
	}

}
