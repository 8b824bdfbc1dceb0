/*
 * Builds a single-line text input dialog, optionally with a list of groups to forward to. The
 * Builder collects options through setters. create resets the static info to the preset comment,
 * inflates the layout, wires the enter-key blocking, byte limit, emoji filter and button enabling,
 * and returns a MyMessageDialog. Results are passed back through static fields: info holds the
 * current text, and Builder.selectGroupEntity holds the last group picked in the list. Both
 * buttons dismiss the dialog before calling their listener.
 */
package com.zallania.jalsatec.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.adapter.ForwardGroupAdapter;
import com.zallania.jalsatec.entity.GroupEntity;

import java.util.List;

@SuppressLint("WrongConstant")
public class MyEditDialog extends Dialog{
	private Context context;
	/**
	 * This text is shared by all these dialogs. create resets it, and every edit overwrites it, so
	 * it holds the text of the dialog created or edited last.
	 */
	public static String info = "";
	public MyEditDialog(Context context) {
		super(context);
		this.context = context;
	}

	public MyEditDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String positiveButtonText;
		private View contentView;
		/**
		 * False by default, so newlines are blocked unless setEnterKeyEnable(true) is called.
		 */
		boolean isEnableEndterKey;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private String title, negativeButtonText;
		boolean isClearHint = false;
		String hintText = "";
		String commemtInfo = "";
		boolean isNegtiveInVisible = false;
		/**
		 * 0 leaves the field without a byte limit. Any positive value is applied in create.
		 */
		int maxLen = 0;
		boolean isNeedSetEditTextChangedListener = false;
		boolean isPostiveRed = false;
		boolean isTipForwardDialog = false;
		MaxByteLengthEditText et_message;
		List<GroupEntity> groupEntities;
		/**
		 * Static, so the latest forward selection is shared across builders. create does not reset
		 * it.
		 */
		public static GroupEntity selectGroupEntity;
		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
										 DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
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
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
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

		public void clearHint(boolean args) {
			this.isClearHint = args;
		}

		public void setHint(String args) {
			this.hintText = args;
		}

		public void setCommentInfo(String args) {
			this.commemtInfo = args;
		}

		public void setNegtiveInVisiable(boolean args) {
			this.isNegtiveInVisible = args;
		}

		public void setEditTextMaxLen(int args){
			this.maxLen = args;
		}
		public void setEditTextChangedListener(boolean args){
			this.isNeedSetEditTextChangedListener = args;
		}

		public void setEnterKeyEnable(boolean args){
			this.isEnableEndterKey = args;
		}
		public void isPostiveRed(boolean args){
			this.isPostiveRed = args;
		}

		/**
		 * Turns on the group list, which ForwardGroupAdapter fills from groupEntities.
		 */
		public void isTipForwardDialog(boolean args, List<GroupEntity> groupEntities){
			this.isTipForwardDialog = args;
			this.groupEntities = groupEntities;
		}

		@SuppressLint("InflateParams")
		public MyMessageDialog create() {
			// Reset on each create so text from an earlier dialog is not carried over. A null or
			// empty comment gives empty text.
			info = "";
			if (commemtInfo != null && !commemtInfo.equals("")) {
				info = commemtInfo;
			}
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final MyMessageDialog dialog = new MyMessageDialog(context,
					R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_edit_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			final Button btn_positive = (Button) layout.findViewById(R.id.positive_btn);
			Button btn_negative = (Button) layout.findViewById(R.id.negitive_btn);
			ListView forward_group_listview = (ListView)layout.findViewById(R.id.forward_group_listview);
			// The positive button starts disabled when there is no non-blank preset text. After
			// that, the adapter's selection decides: a non-null group enables it and null disables
			// it, whatever the text.
			if (isTipForwardDialog) {
				if (info == null || info.trim().equals("")) {
					btn_positive.setEnabled(false);
					btn_positive.setTextColor(context.getResources().getColor(R.color.gray));
				}

				forward_group_listview.setVisibility(View.VISIBLE);
				ForwardGroupAdapter adapter = new ForwardGroupAdapter(context, groupEntities);
				adapter.setForwardListener(new ForwardGroupAdapter.ForwardChooseListener() {
					@Override
					public void onSelect(GroupEntity selectGroupEntity) {
						Builder.selectGroupEntity = selectGroupEntity;
						if (selectGroupEntity != null) {
							btn_positive.setEnabled(true);
							btn_positive.setTextColor(context.getResources().getColor(R.color.blue));
						}else {
							btn_positive.setEnabled(false);
							btn_positive.setTextColor(context.getResources().getColor(R.color.gray));
						}
					}
				});
				forward_group_listview.setAdapter(adapter);
			}
			// This runs after the forward setup, so with both modes on, the positive button starts
			// disabled even when text was preset.
			if (isNeedSetEditTextChangedListener) {
				btn_positive.setEnabled(false);
				btn_positive.setTextColor(context.getResources().getColor(R.color.gray));
			}
			et_message = (MaxByteLengthEditText) layout.findViewById(R.id.et_message);
			if (!isEnableEndterKey) {
				// swallow the enter key and strip any newline that gets into the text
				et_message
						.setOnEditorActionListener(new TextView.OnEditorActionListener() {
							@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
								// The action is consumed only when an Enter key event arrives. An
								// IME action with a null event returns false and gets the default
								// handling.
								return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
							}
						});

				et_message.addTextChangedListener(new TextWatcher() {
					String oldStr = "";
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						oldStr = s.toString();
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Any newline, typed or pasted, reverts the whole edit to the text before
						// it. E.g. "ab" plus a pasted "c\nd" goes back to "ab" with the cursor at
						// the end. The watcher removes itself around setText so the revert does
						// not trigger it again.
						if (s.toString().indexOf('\n') >= 0) {
							et_message.removeTextChangedListener(this);
							et_message.setText(oldStr);
							et_message.setSelection(oldStr.length());
							et_message.addTextChangedListener(this);
						}
					}
				});
			}
			// setMaxByteLength is applied only for a positive maxLen. The emoji filter receives
			// maxLen as is, including 0.
			if (maxLen > 0) {
				et_message.setMaxByteLength(maxLen);
			}
			EmojiFilter emojiFilter = new EmojiFilter();
			emojiFilter.setMaxByteLength(maxLen);
			// setFilters replaces any filters set earlier, such as ones from the layout.
			et_message.setFilters(new InputFilter[]{emojiFilter});
			// The initial text is set after the filters, so it passes through them. It is also set
			// before the tracking watcher below, so it neither updates info nor changes the button
			// state.
			et_message.setText(info);
			if (info != null && info.length() > 0)
				et_message.setSelection(info.length());
			((TextView) layout.findViewById(R.id.tv_title)).setText(title);
			// With isClearHint, the hint becomes hintText. That is empty by default, which removes
			// the layout's hint.
			if (isClearHint) {
				if (!hintText.equals("")) {
					et_message.setHint(hintText);
				} else {
					et_message.setHint("");
				}
			}
			if (isNegtiveInVisible) {
				btn_negative.setVisibility(View.GONE);
			}
			// Keeps info in step with the field. With isNeedSetEditTextChangedListener, the
			// positive button is enabled only while the field is non-empty, and whitespace counts
			// as content.
			et_message.addTextChangedListener(new TextWatcher() {

				public void afterTextChanged(Editable s) {

				}

				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
					info = "" + s.toString();
					if (isNeedSetEditTextChangedListener) {
						String editStr;
						if ((editStr = et_message.getText().toString()) != null && !editStr.equals("")) {
							btn_positive.setEnabled(true);
							btn_positive.setTextColor(context.getResources().getColor(R.color.blue));
						}else {
							btn_positive.setEnabled(false);
							btn_positive.setTextColor(context.getResources().getColor(R.color.gray));
						}
					}
				}
			});
			// Red is applied after the colouring above. A later text change or group selection
			// recolours the button blue or gray.
			if (isPostiveRed) {
				btn_positive.setTextColor(context.getResources().getColor(R.color.red));
			}
			btn_positive.setText(positiveButtonText);
			// The dialog is dismissed first, then the listener is called; info and
			// selectGroupEntity still hold the results. The call is not wrapped, so a listener
			// must have been set for each visible button.
			btn_positive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			btn_negative.setText(negativeButtonText);
			btn_negative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
