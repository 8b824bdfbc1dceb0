/*
 * Fills the rows of a guardian picker in which exactly one row may be selected. Normal rows show a
 * contact's name, relationship and tappable phone numbers. The row whose guardian id is "-1" shows
 * a free-text field instead. Selection is held in the static
 * MyGreeterOperateDialog.selectParentNode. Rows report state changes through
 * MyGreeterOperateDialog.handler: message 2 when a normal row is chosen or the "-1" row has
 * non-blank text, and message 1 when that is lost. Each click or keystroke that changes the
 * selection calls notifyDataSetChanged, so every visible row re-binds and redraws its check mark
 * from the shared field.
 */
package com.zallania.jalsatec.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.activity.noticegroup.ReunificationOperateActivity;
import com.zallania.jalsatec.dialog.MyGreeterOperateDialog;
import com.zallania.jalsatec.utils.SpannableUtil;

import java.util.List;

public class GreeterOperateDialogAdapter extends BaseAdapter {
	List<TreeNode> treeNodes;
	Context mContext;
	/**
	 * Keeps a reference to the caller's list rather than a copy, so getCount and getView always
	 * read its current contents.
	 */
	public GreeterOperateDialogAdapter(List<TreeNode> treeNodes, Context mContext, TreeNode selectParentNode) {
		super();
		this.treeNodes = treeNodes;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return treeNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses the row layout and HolderView when a convertView is given. It then binds either the
	 * "-1" layout or the normal layout, hiding the other one with GONE so a recycled row never
	 * shows both.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater;
		HolderView holder;
		View v = convertView;
		if (convertView == null) {
			holder = new HolderView();
			inflater = LayoutInflater.from(mContext);
			v = inflater.inflate(R.layout.greeter_operate_dialog_adapter_item,
					null);
			holder.other_tag = (TextView) v.findViewById(R.id.other_tag);
			holder.tv_parent = (TextView) v.findViewById(R.id.tv_parent_name);
			holder.tv_relationship = (TextView) v
					.findViewById(R.id.tv_relationship);
			holder.tv_phone = (TextView) v.findViewById(R.id.tv_phone);
			holder.checkBox = (ImageView) v.findViewById(R.id.checkbox);
			holder.et_info = (EditText) v.findViewById(R.id.et_info);
			holder.et_info.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			holder.lay1 = (RelativeLayout) v.findViewById(R.id.lay1);
			holder.other_checkbox = (ImageView) v
					.findViewById(R.id.other_checkbox);
			holder.other_lay = (LinearLayout) v.findViewById(R.id.other_lay);
			holder.other_check_item = (RelativeLayout) v
					.findViewById(R.id.other_check_item);
			v.setTag(holder);
		} else {
			holder = (HolderView) v.getTag();
		}
		final TreeNode node = treeNodes.get(position);
		// The watcher from this row's previous binding still refers to its old node. Removing it
		// first keeps the setText below, and later typing, from writing into the wrong node.
		holder.et_info.removeTextChangedListener(holder.infoWatcher);
		// 判断如果是OtherNode则用other_lay显示，普通的则使用lay1
		if (node.getGuardian_id() != null
				&& node.getGuardian_id().equals("-1")) {
			holder.lay1.setVisibility(View.GONE);
			holder.other_lay.setVisibility(View.VISIBLE);
			String print_other = mContext
					.getString(R.string.ReunificationOperateActivity_str33);
			holder.other_tag.setText(print_other);
			// The "other" row counts as selected by guardian id. Normal rows count as selected only
			// when they are the selected node itself.
			if (MyGreeterOperateDialog.selectParentNode != null
					&& node.getGuardian_id().equals(
							MyGreeterOperateDialog.selectParentNode.getGuardian_id())) {
				// 选择其他选项
				holder.other_checkbox
						.setImageResource(R.mipmap.radio_btn_check);
				// Focus goes to the field only while the "-1" row is selected, so typing resumes
				// there after a re-bind.
				holder.et_info.requestFocus();
				// 恢复已填写的内容
				if (node.getInfo_content() != null) {
					String info = node.getInfo_content();
					holder.et_info.setText(info);
					holder.et_info.setSelection(info.length());
				}
				// Restored text that is not blank counts as a complete choice, so the dialog is
				// told again with message 2.
				if (!holder.et_info.getText().toString().trim().equals("")) {
					if (MyGreeterOperateDialog.handler != null) {
						MyGreeterOperateDialog.handler.sendEmptyMessage(2);
					}
				}
			} else {
				holder.other_checkbox
						.setImageResource(R.mipmap.radio_btn_no_check);
			}

			final HolderView holderView = holder;
			// 填写其他联系信息
			EmojiFilter emojiFilter = new EmojiFilter();
			// A new filter array replaces any previous one on each bind, so filters never pile up
			// on a recycled field.
			emojiFilter.setMaxByteLength(200);
			holder.et_info.setFilters(new InputFilter[] {
					emojiFilter
					});
			// A new watcher is stored in the holder so the next bind can detach exactly this
			// instance.
			holder.infoWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// 存入节点中
					node.setInfo_content(s.toString());
					if (!s.toString().equals("")) {
						holderView.other_checkbox
								.setImageResource(R.mipmap.radio_btn_check);
						// Typing makes this row the selection. The list is refreshed only when the
						// selection actually changes, so any checked normal row clears once, not
						// on every character.
						if (MyGreeterOperateDialog.selectParentNode != node) {
							MyGreeterOperateDialog.selectParentNode = node;
							notifyDataSetChanged();
						}
					}
					// 判断edittext中有没有东西
					if (holderView.et_info.getText().toString().trim()
							.equals("")) {
						if (MyGreeterOperateDialog.handler != null) {
							MyGreeterOperateDialog.handler.sendEmptyMessage(1);
						}
					} else {
						if (MyGreeterOperateDialog.handler != null) {
							MyGreeterOperateDialog.handler.sendEmptyMessage(2);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			};
			holder.et_info.addTextChangedListener(holder.infoWatcher);
			// 点击整个选项的时候，点击触发整个勾选和不勾选，如果勾选需要传值
			holder.other_check_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The "-1" row counts as selected when the current selection has the same
					// guardian id, matching how it is drawn above.
					boolean isOtherChecked = false;
					if (MyGreeterOperateDialog.selectParentNode != null
							&& node.getGuardian_id().equals(
									MyGreeterOperateDialog.selectParentNode
											.getGuardian_id())) {
						isOtherChecked = true;
					}
					if (!isOtherChecked) {
						holderView.other_checkbox
								.setImageResource(R.mipmap.radio_btn_check);
						MyGreeterOperateDialog.selectParentNode = node;
						Log.i("appdev", "checked");
						// Clearing focus drops the caret, but the text is kept. Whether that text
						// is blank decides between message 1 and message 2.
						holderView.et_info.clearFocus();
						if (holderView.et_info.getText().toString().trim()
								.equals("")) {
							if (MyGreeterOperateDialog.handler != null) {
								MyGreeterOperateDialog.handler
										.sendEmptyMessage(1);
							}
						} else {
							if (MyGreeterOperateDialog.handler != null) {
								MyGreeterOperateDialog.handler
										.sendEmptyMessage(2);
							}
						}
					} else {
						holderView.other_checkbox
								.setImageResource(R.mipmap.radio_btn_no_check);
						// Unchecking only clears the selection; no handler message is sent on this
						// path.
						MyGreeterOperateDialog.selectParentNode = null;
					}
					notifyDataSetChanged();
				}
			});

			holder.et_info.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The keyboard is toggled only while the activity's static isHidden flag is
					// true. The flag is cleared first, so later taps do not toggle the keyboard
					// again.
					if(ReunificationOperateActivity.isHidden == true){
					ReunificationOperateActivity.isHidden = false;
					InputMethodManager inputManager = (InputMethodManager) mContext
				        .getSystemService(Context.INPUT_METHOD_SERVICE);//打开输入管理类
				    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}});
		} else {
			holder.lay1.setVisibility(View.VISIBLE);
			holder.other_lay.setVisibility(View.GONE);
			// 显示搜索parent的名字
			String title = mContext
					.getString(R.string.ReunificationInfoDialogAdapter_str1);
			// The styled span runs from title.length() to the end. For a 5-character title and the
			// name "Ann", the text is 10 characters and the span covers 5 to 10: the line break
			// plus the name.
			String parent_name = title + "\r\n"
					+ node.getEmergencyContactor();
			try {
				holder.tv_parent.setText(parent_name);
				SpannableUtil.initTextViewColor(parent_name, holder.tv_parent,
						mContext, title.length(), parent_name.length(),
						R.style.describe_color_text_style);
			} catch (Exception e) {
			}
			// 显示搜索parent与孩子的关系
			title = mContext
					.getString(R.string.ReunificationInfoDialogAdapter_str2);
			String relationship = title + "\r\n"
					+ node.getGuardian_relationship();
			try {
				holder.tv_relationship.setText(relationship);
				SpannableUtil.initTextViewColor(relationship,
						holder.tv_relationship, mContext, title.length(),
						relationship.length(),
						R.style.describe_color_text_style);
			} catch (Exception e) {
			}
			// 显示parent的电话
			title = mContext
					.getString(R.string.ReunificationInfoDialogAdapter_str3)
					+ "\r\n";
			// Here the line break is part of title, so title.length() is exactly where the first
			// number starts.
			String phone = title + node.getEmergencyContactoePhone();
			try {
				holder.tv_phone.setText(phone);

				// Spans are built on a copy of the text and then replace the plain text set just
				// above.
				SpannableString ss = new SpannableString(phone);
				// A phone field without a comma becomes one clickable span. A field with commas
				// gets one span per number.
				if (!node.getEmergencyContactoePhone().contains(",")) {
					ss.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							String phone = node.getEmergencyContactoePhone();
							if (phone != null && !phone.equals("")) {
								// ACTION_CALL places the call directly. The URI is "tel:" followed
								// by the fixed prefix and then the number.
								Intent intentPhone = new Intent(
										Intent.ACTION_CALL, Uri.parse("tel:*67"
												+ phone));
								mContext.startActivity(intentPhone);
							}
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							// Links take the paint's link color but are not underlined.
							ds.setColor(ds.linkColor);
							ds.setUnderlineText(false); // 去掉下划线
						}
					}, title.length(), phone.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					ss.setSpan(
							new TextAppearanceSpan(
									mContext,
									R.style.MyTermPrivacyDialog_text_style),
							title.length(), phone.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					String[] str_phone = node.getEmergencyContactoePhone()
							.split(",");
					// Spans are laid out from where the numbers begin. With a 7-character title
					// and "123,4567", the spans are 7 to 10 and 11 to 15.
					int index = title.length();
					for (int j = 0; j < str_phone.length; j++) {
						final String tem_phone = str_phone[j];
						ss.setSpan(new ClickableSpan() {
							@Override
							public void onClick(View widget) {
								if (tem_phone != null && !tem_phone.equals("")) {
									Intent intentPhone = new Intent(
											Intent.ACTION_CALL, Uri.parse("tel:*67"
													+ tem_phone));
									mContext.startActivity(intentPhone);
								}
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								ds.setColor(ds.linkColor);
								ds.setUnderlineText(false); // 去掉下划线
							}
						}, index, index + tem_phone.length(),
								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						ss.setSpan(
								new TextAppearanceSpan(
										mContext,
										R.style.MyTermPrivacyDialog_text_style),
								index, index + tem_phone.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// Adding one skips the comma that split() removed, so the next span starts
						// on the next number.
						index = index + tem_phone.length() + 1;
					}
				}
				holder.tv_phone.setText(ss, BufferType.SPANNABLE);
				// Without LinkMovementMethod, touches would never reach the ClickableSpans.
				holder.tv_phone.setMovementMethod(LinkMovementMethod
						.getInstance());
			} catch (Exception e) {
			}
			// 点击勾选与取消
			if (MyGreeterOperateDialog.selectParentNode == node) {
				// Matching by node, so only the selected row shows as checked.
				holder.checkBox.setImageResource(R.mipmap.radio_btn_check);
			} else {
				holder.checkBox.setImageResource(R.mipmap.radio_btn_no_check);
			}
			final HolderView holderView = holder;
			holder.lay1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isChecked = false;
					// Tapping the selected row clears the selection and sends message 1. Tapping
					// any other normal row selects it and sends message 2.
					if (MyGreeterOperateDialog.selectParentNode == node) {
						isChecked = true;
					}
					if (!isChecked) {
						holderView.checkBox
								.setImageResource(R.mipmap.radio_btn_check);
						MyGreeterOperateDialog.selectParentNode = node;
						Log.i("appdev", "checked");
						if (MyGreeterOperateDialog.handler != null) {
							MyGreeterOperateDialog.handler.sendEmptyMessage(2);
						}
					} else {
						holderView.checkBox
								.setImageResource(R.mipmap.radio_btn_no_check);
						MyGreeterOperateDialog.selectParentNode = null;
						if (MyGreeterOperateDialog.handler != null) {
							MyGreeterOperateDialog.handler.sendEmptyMessage(1);
						}
					}
					notifyDataSetChanged();
				}
			});
		}
		return v;
	}
	/**
	 * Holds each row's views and its current TextWatcher, stored as the convertView's tag.
	 */
	private class HolderView {
		TextView tv_parent, tv_relationship, tv_phone, other_tag;
		ImageView checkBox, other_checkbox;
		EditText et_info;
		TextWatcher infoWatcher;
		RelativeLayout lay1, other_check_item;
		LinearLayout other_lay;

	}

	/**
	 * A StyleSpan that also turns on fake bold in both the draw and measure paints, so measured
	 * text width matches the bolder drawn glyphs. Its other overrides only defer to StyleSpan.
	 */
	public class MyStyleSpan extends StyleSpan {

		public MyStyleSpan(int style) {
			super(style);
		}

		@Override
		public int describeContents() {
			return super.describeContents();
		}
		@Override
		public int getSpanTypeId() {
			return super.getSpanTypeId();
		}
		@Override
		public int getStyle() {
			return super.getStyle();
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setFakeBoldText(true);// 加粗
			super.updateDrawState(ds);
		}
		@Override
		public void updateMeasureState(TextPaint ds) {
			ds.setFakeBoldText(true); // 加粗
			super.updateMeasureState(ds);
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
		}
	}
}
