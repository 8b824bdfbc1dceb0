/*
 * Builds the editable rows of a tip report form for a list view, one vertical LinearLayout per
 * MyTipOption, with the widgets chosen by the option's tag (Anonymous, Location, Time, Choice,
 * Text, Textbox, Title, Attachment, Multimedia, or a lone Result). getView makes a fresh row on
 * every call and hands it to initView, whose listeners write user input straight back into the
 * option objects and then call notifyDataSetChanged to rebuild. Selecting a choice item splices
 * the dependent options stored in selectionMap into myTipOptions right after the question row, and
 * removeChild takes them out again, resetting them to their defaults. Static fields of
 * TipTypeActivity (isHidden, isAnonymous, title, handler and others) act as shared state with the
 * hosting screen, and the static handler here lets other code ask for a refresh by sending message
 * 1.
 */
package com.zallania.jalsatec.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.choosefile.ChooseFile;
import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.File;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Rows are never recycled, and the row count follows a list that the choice handlers grow and
 * shrink in place, so any position captured by a listener refers to the list as it was when that
 * row was built.
 */
public class TipReportAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * The backing list, held by reference from the constructor. Choice handlers insert dependent
	 * options into it after the clicked row and removeChild deletes them, so its size and the
	 * positions of later rows change at runtime.
	 */
	List<MyTipOption> myTipOptions;
	/**
	 * When false, input widgets are disabled and the keyboard toggle in the click listeners is
	 * skipped.
	 */
	boolean editable = false;
	/**
	 * Holds the most recent file chooser; the attachment add button creates a new one on each
	 * click.
	 */
	ChooseFile chooseFile;
	/**
	 * Passed on only to MultimediaAdapter for Multimedia rows.
	 */
	String groupId = "";
	/**
	 * Static, so every instance shares it: each constructor resets it to 0, and a Time row with a
	 * blank value stores the current millisecond time here when it fills that value.
	 */
	public static long srcTime;
	/**
	 * Also static: each new adapter replaces it with a handler bound to itself, so a message with
	 * what == 1 refreshes only the most recently created adapter.
	 */
	public static Handler handler;
	// selection(options) map; data gotten from parent page.
	Map<String, Map<String, List<MyTipOption>>> selectionMap;

	// select index
	int selectedIndex = -1;
	/**
	 * Cursor offset to restore in the focused text field after a rebuild, used together with
	 * selectedIndex, the row position last touched. Touch listeners set it from the current
	 * selection, and beforeTextChanged sets it to start + after, the end of the incoming text.
	 */
	int editTextSelection = 0;
	int screenWidth;

	/**
	 * Stores references to the option list and the selection map, not copies. The map's outer key
	 * is a question's name followed by its choice id, its inner key is a choice item's name, and
	 * its value is the options that appear when that item is selected.
	 */
	public TipReportAdapter(String groupId, Context context,
			List<MyTipOption> optionList, boolean edit,
			Map<String, Map<String, List<MyTipOption>>> map, int width) {
		screenWidth = width;
		this.mContext = context;
		this.myTipOptions = optionList;
		this.editable = edit;
		this.selectionMap = map;
		this.groupId = groupId;
		srcTime = 0;
		// The no-argument Handler binds to the looper of the thread running the constructor;
		// messages other than 1 only reach the default handling.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					TipReportAdapter.this.notifyDataSetChanged();
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public int getCount() {
		// Reads the live list size, so rows spliced in by choice selections are counted on the
		// next refresh.
		return myTipOptions.size();
	}

	@SuppressLint("NewApi")
	private void setTimerPickerFocused(final ViewGroup viewGroup) {
		if (viewGroup != null) {
			try {
				for (int p = 0; p < viewGroup.getChildCount(); p++) {
					View view = viewGroup.getChildAt(p);
					if (view instanceof NumberPicker) {
						final NumberPicker t = (NumberPicker) view;
						t.setDescendantFocusability(NumberPicker.FOCUS_AFTER_DESCENDANTS);
						t.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// Returning false leaves the touch unconsumed, so the picker still
								// scrolls after focus has moved to the group.
								viewGroup.requestFocus();
								return false;
							}
						});
					} else if (view instanceof LinearLayout) {
						final LinearLayout t = (LinearLayout) view;
						t.setDescendantFocusability(NumberPicker.FOCUS_AFTER_DESCENDANTS);
						t.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								viewGroup.requestFocus();

							}
						});
						// Nested pickers get the same focus rule as direct children, so a layout
						// wrapping hour and minute pickers behaves like a flat one.
						List<NumberPicker> pickers = findNumberPicker((ViewGroup) view);
						if (pickers.size() > 0) {
							for (int i = 0; i < pickers.size(); i++) {
								NumberPicker picker = pickers.get(i);
								picker.setDescendantFocusability(NumberPicker.FOCUS_AFTER_DESCENDANTS);
								picker.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v,
											MotionEvent event) {
										viewGroup.requestFocus();
										return false;
									}
								});
							}
						}

					}
				}
			} catch (Exception ex) {
			}

		}
	}

	/**
	 * Collects the NumberPicker children of viewGroup in order. A LinearLayout child is searched
	 * recursively, and once such a nested search finds at least one picker, that nested list is
	 * returned in place of anything gathered so far. Example: a TimePicker whose single
	 * LinearLayout child holds two pickers yields those two. A null group, or one with nothing
	 * found, gives an empty list, not null.
	 */
	private List<NumberPicker> findNumberPicker(ViewGroup viewGroup) {
		List<NumberPicker> list = new ArrayList<NumberPicker>();
		if (viewGroup != null) {
			try {
				for (int p = 0; p < viewGroup.getChildCount(); p++) {
					View view = viewGroup.getChildAt(p);
					if (view instanceof NumberPicker) {
						list.add((NumberPicker) view);
					} else if (view instanceof LinearLayout) {
						List<NumberPicker> list1 = findNumberPicker((ViewGroup) view);
						if (list1.size() > 0) {
							return list1;
						}
					}
				}
			} catch (Exception ex) {
			}

		}
		return list;
	}

	private List<ImageButton> findTimePickerButton(ViewGroup viewGroup) {
		List<ImageButton> list = new ArrayList<ImageButton>();
		if (viewGroup != null) {
			try {
				for (int p = 0; p < viewGroup.getChildCount(); p++) {
					View view = viewGroup.getChildAt(p);
					if (view instanceof ImageButton) {
						list.add((ImageButton) view);
					} else if (view instanceof LinearLayout) {
						findTimePickerButton((ViewGroup) view);
						Log.i("tipreport","findTimePickerButton"+view.getClass().getName());
					} else if (view instanceof NumberPicker) {
						findTimePickerButton((ViewGroup) view);
						Log.i("tipreport","findTimePickerButton"+view.getClass().getName());
					} else {
						Log.i("tipreport","findTimePickerButton"+view.getClass().getName());
					}
				}
			} catch (Exception ex) {
			}

		}
		return list;
	}

	@SuppressLint("NewApi")
	private EditText findEditText(NumberPicker son) {
		if (son != null) {
			try {
				for (int p = 0; p < son.getChildCount(); p++) {
					View view = son.getChildAt(p);
					if (view instanceof EditText) {
						return (EditText) view;
					}
				}
			} catch (Exception ex) {
			}

		}
		return null;
	}

	/**
	 * For each picker found by findNumberPicker, the inner text field is made non-focusable and
	 * centred, and its text size is set through the one-argument setTextSize, so the size is in
	 * scaled pixels. Any exception, including one raised partway through the list, ends the loop
	 * silently.
	 */
	private void setNumberPickerTextSize(ViewGroup viewGroup, int textSize) {
		try {
			List<NumberPicker> pickers = findNumberPicker(viewGroup);
			if (pickers != null) {
				for (NumberPicker np : pickers) {
					EditText edittext = findEditText(np);
					edittext.setFocusable(false);
					edittext.setGravity(android.view.Gravity.CENTER);
					edittext.setTextSize(textSize);
				}
			}
		} catch (Exception ex) {
		}
	}

	@SuppressLint("NewApi")
	private void resizeTimerPicker(TimePicker timePicker, int width) {
		try {
			List<NumberPicker> list = findNumberPicker(timePicker);
			for (NumberPicker np : list) {
				int w = (int) ((double) width * 0.17);
				Log.i("tipreport","resizeTimerPicker w="+w);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						w, LayoutParams.WRAP_CONTENT);
				params.setMargins(2, 0, 2, 0);
				np.setLayoutParams(params);
			}
		} catch (Exception ex) {
		}
	}

	@SuppressLint("NewApi")
	private void resizeDatePicker(DatePicker datePicker, int width, long time) {
		try {
			List<NumberPicker> list = findNumberPicker(datePicker);
			for (int i = 0; i < list.size(); i++) {
				int w = (int) ((double) width * 0.17);
				Log.i("tipreport","resizeDatePicker w="+w);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						w, LayoutParams.WRAP_CONTENT);
				params.setMargins(5, 0, 5, 0);
				NumberPicker np = list.get(i);
				np.setLayoutParams(params);
			}
		} catch (Exception ex) {
		}
	}

	public void initDatePicker(DatePicker picker) {
		if (picker != null) {
			try {
				picker.getClass().getDeclaredFields();

			} catch (SecurityException e) {
				Log.e("ERROR", e.getMessage());
			} catch (IllegalArgumentException e) {
				Log.e("ERROR", e.getMessage());
			}

		}
	}

	/**
	 * Appends the widgets for one option to masterLayout, choosing them by tag. Tags are compared
	 * exactly, except Location and Time, which are trimmed first, and an unknown tag adds nothing.
	 * position is the option's index in myTipOptions: it decides where dependent options are
	 * inserted and which text field gets focus back. type matters only to the Result case, and
	 * getView always passes 0.
	 */
	public void initView(int type, LinearLayout masterLayout,
			final MyTipOption option, final int position) {
		// The Result layout applies only when the whole list is this single option. It shows the
		// option's name as a heading, then one plain line per sub-option value, and the return
		// skips the tag chain below.
		if (myTipOptions.size() == 1 && option.getTag().equals("Result")
				&& type == 0) {
			// Result
			TextView view_title = new TextView(mContext);
			view_title.setTextColor(Color.BLACK);
			view_title.setText(option.getName());
			view_title.setTextAppearance(mContext, R.style.content_normal_text);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.LEFT;// LEFT
			params.setMargins(5, 10, 5, 10);
			view_title.setLayoutParams(params);
			masterLayout.addView(view_title);
			List<MyTipOption> options = option.getOptions();
			if (options.size() > 0) {
				for (int index = 0; index < options.size(); index++) {
					TextView view_data = new TextView(mContext);
					view_data.setTextColor(Color.BLACK);
					view_data.setText(options.get(index).getValue());
					view_data.setTextAppearance(mContext,
							R.style.content_normal_text);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params1.gravity = Gravity.LEFT;// LEFT
					params1.setMargins(5, 10, 5, 15);
					view_data.setLayoutParams(params1);
					masterLayout.addView(view_data);
				}
			}
			return;
		}
		// Anonymous: the box is checked when the value is "1", and TipTypeActivity.isAnonymous is
		// kept as the opposite of the checked state, both when the row is built and on every
		// click.
		if (option.getTag().equals("Anonymous")) {
			final CheckBox choicetitle = new CheckBox(mContext);
			choicetitle.setTextColor(Color.BLACK);
			choicetitle.setText(option.getName());
			choicetitle.setTextAppearance(mContext,
					R.style.content_normal_text);
			choicetitle.getPaint().setFakeBoldText(true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.setMargins(5, 10, 5, 10);
			choicetitle.setLayoutParams(params);
			if (option.getValue().equals("1")) {
				choicetitle.setChecked(true);
				TipTypeActivity.isAnonymous = false;
			} else {
				choicetitle.setChecked(false);
				TipTypeActivity.isAnonymous = true;
			}
			choicetitle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the soft keyboard with HIDE_NOT_ALWAYS only while isHidden is false,
					// then sets isHidden, so later clicks do not toggle it back. Every click
					// listener below uses the same guard.
					if (!TipTypeActivity.isHidden
							&& mContext instanceof TipTypeActivity && editable) {
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						TipTypeActivity.isHidden = true;
					}
					if (choicetitle.isChecked()) {
						option.setValue("1");
						TipTypeActivity.isAnonymous = false;
					} else {
						option.setValue("0");
						TipTypeActivity.isAnonymous = true;
					}
				}
			});
			// A read-only form still shows the checked state but ignores taps.
			if (!editable) {
				choicetitle.setEnabled(false);
			}
			masterLayout.addView(choicetitle);
		} else if (option.getTag().trim().equals("Location")) {
			TextView view_title = new TextView(mContext);
			view_title.setTextColor(Color.BLACK);
			view_title.setText(option.getName());
			view_title.setTextAppearance(mContext, R.style.content_normal_text);
			view_title.getPaint().setFakeBoldText(true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.setMargins(5, 10, 5, 10);
			view_title.setLayoutParams(params);
			masterLayout.addView(view_title);

			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.tipreport_adapter_location_items, null);
			final LinearLayout parentLayout = (LinearLayout) itemView
					.findViewById(R.id.showtip_location_adapter_item_parent);
			final LinearLayout locationLayout = (LinearLayout) (itemView
					.findViewById(R.id.showtip_location_adapter_item_linelayout));
			ImageView iv_location_icon = (ImageView) (itemView
					.findViewById(R.id.iv_location_icon));
			LinearLayout lay_address_detail = (LinearLayout) itemView.findViewById(R.id.left_lay);
			final TextView tv_location_address = (TextView) (itemView
					.findViewById(R.id.tv_location_address));

			// 清空父容器
			parentLayout.removeAllViews();
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER_VERTICAL;
			params1.setMargins(25, 10, 5, 10);
			locationLayout.setLayoutParams(params1);
			// This addView works only because parentLayout.removeAllViews() above detached
			// locationLayout from its inflated parent. A view that still has a parent throws
			// IllegalStateException when added elsewhere. The Time, Choice, Textbox, Title,
			// Attachment and Multimedia branches empty their inflated parents for the same reason.
			masterLayout.addView(locationLayout);
			iv_location_icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TipTypeActivity.isHidden
							&& mContext instanceof TipTypeActivity && editable) {
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						TipTypeActivity.isHidden = true;
					}
					// When TipTypeActivity has no handler set, the tap only toggles the keyboard
					// and logs.
					if (TipTypeActivity.handler != null) {
						TipTypeActivity.handler.sendEmptyMessage(5);
					}
					Log.i("tipreport", "onclick choiceItemTextView");
				}
			});
			
			tv_location_address.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TipTypeActivity.isHidden
							&& mContext instanceof TipTypeActivity && editable) {
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						TipTypeActivity.isHidden = true;
					}
					if (TipTypeActivity.handler != null) {
						TipTypeActivity.handler.sendEmptyMessage(5);
					}
					Log.i("tipreport", "onclick choiceItemTextView");
				}
			});
			
		} else if (option.getTag().trim().equals("Time")) {
			// A blank value is replaced by the current time in the MM/dd/yyyy HH:mm pattern, so
			// the option carries a value even if the user never changes it. A stored value that
			// fails to parse falls back to time 0, the epoch.
			long time;
			String value = option.getValue();
			if (value.equals("")) {
				time = System.currentTimeMillis();
				srcTime = time;
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
				// Date here is java.sql.Date from the imports, a subclass of java.util.Date, so
				// SimpleDateFormat formats it like any other date.
				option.setValue(sdf.format(new Date(time)));
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
				try {
					// Parsing uses the same 24-hour pattern that the option's value is written in
					// above.
					time = sdf.parse(value).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
					time = 0;
				}
			}
			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.tip_report_adapter_part5, null);
			LinearLayout parentLayout = (LinearLayout) itemView
					.findViewById(R.id.tip_tip_report_parent_part5);
			LinearLayout timeLayout = (LinearLayout) itemView
					.findViewById(R.id.tip_tip_report_part5);
			LinearLayout lay_choose_time = (LinearLayout)itemView.
					findViewById(R.id.lay_choose_time);
			EditText et_time = (EditText) itemView.findViewById(R.id.et_time);
			TextView tv_time = (TextView) itemView.findViewById(R.id.tv_time_tag);

			parentLayout.removeAllViews();

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);

			tv_time.setText(option.getName());
			tv_time.setTextAppearance(mContext, R.style.content_normal_text);
			tv_time.getPaint().setFakeBoldText(true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.setMargins(2, 10, 2, 10);
			tv_time.setLayoutParams(params);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.setMargins(35, 10, 0, 10);
			lay_choose_time.setLayoutParams(lp);
			// The field text uses a 12-hour pattern with an AM/PM marker and is formatted from the
			// time above. The option keeps the 24-hour pattern from above.
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm aa" );
			java.util.Date CurrentTime = new java.util.Date(time);
			String strCurrentTime = format.format(CurrentTime);
			et_time.setText(strCurrentTime);
			masterLayout.addView(timeLayout);
		} else if (option.getTag().equals("Choice")) {
			TextView view_title = new TextView(mContext);
			view_title.setTextColor(Color.BLACK);
			view_title.setText(option.getName());
			view_title.setTextAppearance(mContext, R.style.content_normal_text);
			view_title.getPaint().setFakeBoldText(true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.setMargins(5, 10, 5, 10);
			view_title.setLayoutParams(params);
			masterLayout.addView(view_title);
			
			List<MyTipOption> list = option.getOptions();
			for (int index = 0; index < list.size(); index++) {
				final MyTipOption choiceItem = list.get(index);
				if (choiceItem != null && choiceItem.getType() != null
						&& choiceItem.getType().equals("other option")) {
					View itemView = LayoutInflater.from(mContext).inflate(
							R.layout.showtip_adapter_other_item, null);
					// choiceLayout,other_item_lay
					final LinearLayout parentLayout = (LinearLayout) itemView
							.findViewById(R.id.other_item_lay_parent);
					final LinearLayout choiceLayout = (LinearLayout) (itemView
							.findViewById(R.id.other_item_lay));
					final TextView choiceItemTextView = (TextView) (itemView
							.findViewById(R.id.tv_other_tag));
					final TextView otherTextView = (TextView) (itemView
							.findViewById(R.id.tv_other_info));
					final MaxByteLengthEditText otherEditText = (MaxByteLengthEditText) (itemView
							.findViewById(R.id.et_info));
					otherEditText.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					params1.gravity = Gravity.CENTER_VERTICAL;
					params1.setMargins(25, 10, 5, 10);
					choiceLayout.setLayoutParams(params1);
					choiceItemTextView.setText(R.string.TipReportAdapter_str1);
					choiceItemTextView.setTextAppearance(mContext,
							R.style.content_small_text);
					// Only value "1" sets the pressed background. A freshly built view has none,
					// so values "0" and "" show no highlight.
					if (choiceItem.getValue().equals("1")) {
						choiceItemTextView.setBackgroundResource(R.drawable.btn_chat_recordaudio_pressed);
					}
					choiceItemTextView.setPadding(10, 10, 10, 10);
					
					otherTextView.setVisibility(View.GONE);
					choiceItemTextView.setTextAppearance(mContext,
							R.style.content_small_text);
					parentLayout.removeAllViews();
					
					LinearLayout.LayoutParams otherParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					otherParams.setMargins(10, 5, 5, 5);
					otherEditText.setLayoutParams(otherParams);
					// A text length of 0 or less leaves the byte limit of MaxByteLengthEditText as
					// set by the layout.
					if (choiceItem.getTextLen() > 0) {
						otherEditText.setMaxByteLength(choiceItem.getTextLen());
					}
					otherEditText.setTextAppearance(mContext,R.style.content_small_text);
					// For this item the typed text is stored as its name, so a non-empty name
					// refills the field after each rebuild.
					if (choiceItem.getName() != null && !choiceItem.getName().equals("")) {
						otherEditText.setText(choiceItem.getName());
					}
					if (!editable) {
						otherEditText.setEnabled(false);
					}
					// The field handles the touch first so the cursor moves. Then this row is
					// recorded as the one to refocus, with the cursor to restore: the selection
					// end when it is past 0, otherwise the text length, so a tap that leaves the
					// cursor at 0 restores it at the end. Returning false leaves the event
					// unconsumed.
					otherEditText.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							v.onTouchEvent(event);
							selectedIndex = position;
							if (otherEditText.getSelectionEnd() > 0) {
								editTextSelection = otherEditText
										.getSelectionEnd();
								Log.i("tipreport", "setOnTouchListener"
										+ editTextSelection);
							} else {
								editTextSelection = otherEditText.getText()
										.toString().length();
							}
							return false;
						}
					});
					// getView builds new views on every refresh, so the field being typed in would
					// lose focus. The row whose position matches selectedIndex takes focus back
					// and gets the saved cursor. setSelection throws when the offset exceeds the
					// text length, and that case is ignored.
					if (selectedIndex != -1 && selectedIndex == position) {
						otherEditText.requestFocus();
						try {
							otherEditText.setSelection(editTextSelection);
						} catch (Exception e) {
						}
					}
					otherEditText.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {

							// Non-empty text becomes the item's name. An item that was unselected
							// ("" or "0") is selected by typing: for a single-type question, every
							// sibling whose name differs is set to "0" first. Then the dependents
							// stored under the new name are spliced in after this row and the list
							// is refreshed. An item that is already selected only has its name
							// updated.
							if (s != null && !s.toString().equals("")) {
								choiceItem.setName(s.toString());
								Log.i("tipreport", "value=" + choiceItem.getValue());
								if (choiceItem.getValue().equals("")
										|| choiceItem.getValue().equals("0")) {
									if (option.getType().equals("single")) {
										for (int j = 0; j < option.getOptions()
												.size(); j++) {
											if (!option.getOptions().get(j)
													.getName()
													.equals(choiceItem.getName() + "")) {
												option.getOptions().get(j)
														.setValue("0");
											}
										}
										choiceItem.setValue("1");
									} else {
										choiceItem.setValue("1");
									}
									if(choiceItem.getValue().equals("1")){
										choiceItemTextView.setBackgroundResource(R.drawable.btn_chat_recordaudio_pressed);
									}
									if (selectionMap.get(option.getName()
											+ option.getChoiceId()) != null) {
										List<MyTipOption> dependentList = selectionMap
												.get(option.getName()
														+ option.getChoiceId())
												.get(choiceItem.getName());
										if (dependentList != null) {
											// The dependents go right after this row unless it is
											// the last one, in which case they are appended.
											// Example: with 5 rows and position 2, they start at
											// index 3 and the old rows 3 and 4 move down.
											if (position < myTipOptions.size() - 1) {
												myTipOptions.addAll(position + 1,
														dependentList);
											} else {
												myTipOptions.addAll(dependentList);
											}
											TipReportAdapter.this.notifyDataSetChanged();
										}
									}
								}
							} else {
								// Clearing the text empties the name. A selected item is
								// deselected, and the dependents stored under its previous name
								// are removed.
								String oldName = choiceItem.getName();
								choiceItem.setName("");
								if (choiceItem.getValue().equals("1")) {
									choiceItem.setValue("0");
									choiceItemTextView.setBackgroundResource(0);
									if (selectionMap.get(option.getName()
											+ option.getChoiceId()) != null) {
										List<MyTipOption> dependentList = selectionMap
												.get(option.getName()
														+ option.getChoiceId())
												.get(oldName);
										if (dependentList != null) {
											// The fresh list discards the removal count, and the
											// refresh below runs whenever a dependent list was
											// found.
											removeChild(dependentList,
													new ArrayList<String>());
											TipReportAdapter.this.notifyDataSetChanged();
										}
									}
								}
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
							// Saves the offset just past the incoming text so that a rebuild
							// triggered by this edit can restore it. Pasting 3 characters at
							// offset 2 gives 2 + 3 = 5.
							editTextSelection = start + after;
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
					choiceItemTextView
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									if (!TipTypeActivity.isHidden
											&& mContext instanceof TipTypeActivity
											&& editable) {
										InputMethodManager imm = (InputMethodManager) mContext
												.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(
												0,
												InputMethodManager.HIDE_NOT_ALWAYS);
										TipTypeActivity.isHidden = true;
									}

									// Selecting: the dependents stored under this question's key
									// and this item's name are inserted right after this row, so
									// they render directly beneath the question. When this is the
									// last row they are appended instead. Only a value of "0" or
									// "" counts as unselected here; any other value takes the
									// removal branch.
									if (choiceItem.getValue().equals("0")
											|| choiceItem.getValue().equals("")) {
										if (selectionMap.get(option.getName()
												+ option.getChoiceId()) != null) {
											List<MyTipOption> dependentList = selectionMap
													.get(option.getName()
															+ option
																	.getChoiceId())
													.get(choiceItem.getName());
											if (dependentList != null) {
												if (position < myTipOptions.size() - 1) {
													myTipOptions.addAll(position + 1,
															dependentList);
												} else {
													myTipOptions.addAll(dependentList);
												}
											}
										}
									} else {
										// Any other value, normally "1", means the item is being
										// deselected, so removeChild takes out its dependents
										// along with their own dependents.
										if (selectionMap.get(option.getName()
												+ option.getChoiceId()) != null) {
											List<MyTipOption> dependentList = selectionMap
													.get(option.getName()
															+ option
																	.getChoiceId())
													.get(choiceItem.getName());
											if (dependentList != null) {
												removeChild(dependentList,
														new ArrayList<String>());
											}
										}
									}
									
									// The value is flipped only after dependents were added or
									// removed, because the branch above reads the value from
									// before the click. For a single-type question, every sibling
									// with a different name is forced to "0" first. Their
									// dependents stay in the list until the rebuild, where the
									// value-"0" check after this listener removes them.
									if (option.getType().equals("single")) {
										for (int j = 0; j < option.getOptions().size(); j++) {
											if (!option.getOptions().get(j)
													.getName()
													.equals(choiceItem.getName() + "")) {
												option.getOptions().get(j)
														.setValue("0");
											}
										}
										if (choiceItem.getValue().equals("1")) {
											choiceItem.setValue("0");
										} else {
											choiceItem.setValue("1");
										}
									} else {
										if (choiceItem.getValue().equals("1")) {
											choiceItem.setValue("0");
										} else {
											choiceItem.setValue("1");
										}
									}
									Log.i("tipreport",
											"onclick choiceItemTextView");
									// The refresh rebuilds every row from the updated list and
									// values, so the highlight follows the new value.
									TipReportAdapter.this.notifyDataSetChanged();
								}
							});
					masterLayout.addView(choiceLayout);
					// On every build, an item whose value is "0" has its dependents removed, which
					// clears the dependents of siblings deselected by a single-choice click. A
					// refresh is requested only when removeChild reported a removal through list1.
					// Otherwise the rebuild that refresh causes would run this check again and
					// keep refreshing.
					if (choiceItem.getValue().equals("0")) {
						if (selectionMap.get(option.getName()
								+ option.getChoiceId()) != null) {
							List<MyTipOption> dependentList = selectionMap
									.get(option.getName() + option.getChoiceId())
									.get(choiceItem.getName());
							if (dependentList != null) {
								List<String> list1 = new ArrayList<String>();
								removeChild(dependentList, list1);
								Log.i("tipreport","isRemvce000="+list1.size());
								if(list1.size()>0){
									TipReportAdapter.this.notifyDataSetChanged();
								}
							}
						}
					}

				} else {
					// A plain item shows the choice text as a label. It uses the same highlight,
					// the same click rules and the same per-build cleanup as the "other option"
					// tag above.
					TextView choiceItemTextView = new TextView(mContext);
					choiceItemTextView.setTextColor(Color.BLACK);
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params1.gravity = Gravity.CENTER_VERTICAL;
					params1.setMargins(25, 10, 5, 10);
					choiceItemTextView.setLayoutParams(params1);
					choiceItemTextView.setText(choiceItem.getName());
					choiceItemTextView.setTextAppearance(mContext,
							R.style.content_small_text);
					if(choiceItem.getValue().equals("1")){
						choiceItemTextView.setBackgroundResource(R.drawable.btn_chat_recordaudio_pressed);
					}
					choiceItemTextView.setPadding(10, 10, 10, 10);
					masterLayout.addView(choiceItemTextView);

					choiceItemTextView
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									if (!TipTypeActivity.isHidden
											&& mContext instanceof TipTypeActivity
											&& editable) {
										InputMethodManager imm = (InputMethodManager) mContext
												.getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(
												0,
												InputMethodManager.HIDE_NOT_ALWAYS);
										TipTypeActivity.isHidden = true;
									}
									// Same insert-after-row or remove rule as for the "other
									// option" item; only "0" or "" counts as unselected.
									if (choiceItem.getValue().equals("0")
											|| choiceItem.getValue().equals("")) {
										if (selectionMap.get(option.getName()
												+ option.getChoiceId()) != null) {
											List<MyTipOption> dependentList = selectionMap
													.get(option.getName()
															+ option
																	.getChoiceId())
													.get(choiceItem.getName());
											if (dependentList != null) {
												if (position < myTipOptions.size() - 1) {
													myTipOptions.addAll(position + 1,
															dependentList);
												} else {
													myTipOptions.addAll(dependentList);
												}
											}
										}
									} else {
										if (selectionMap.get(option.getName()
												+ option.getChoiceId()) != null) {
											List<MyTipOption> dependentList = selectionMap
													.get(option.getName()
															+ option
																	.getChoiceId())
													.get(choiceItem.getName());
											if (dependentList != null) {
												removeChild(dependentList,
														new ArrayList<String>());
											}
										}
									}
									
									if (option.getType().equals("single")) {
										for (int j = 0; j < option.getOptions().size(); j++) {
											if (!option.getOptions().get(j)
													.getName()
													.equals(choiceItem.getName() + "")) {
												option.getOptions().get(j)
														.setValue("0");
											}
										}
										if (choiceItem.getValue().equals("1")) {
											choiceItem.setValue("0");
										} else {
											choiceItem.setValue("1");
										}
									} else {
										if (choiceItem.getValue().equals("1")) {
											choiceItem.setValue("0");
										} else {
											choiceItem.setValue("1");
										}
									}
									Log.i("tipreport",
											"onclick choiceItemTextView");
									TipReportAdapter.this.notifyDataSetChanged();
								}
							});
					// Same cleanup of a deselected item's dependents as in the "other option"
					// case; a refresh is requested only when something was actually removed.
					if (choiceItem.getValue().equals("0")) {
						if (selectionMap.get(option.getName()
								+ option.getChoiceId()) != null) {
							List<MyTipOption> dependentList = selectionMap
									.get(option.getName() + option.getChoiceId())
									.get(choiceItem.getName());
							if (dependentList != null) {
								List<String> list1 = new ArrayList<String>();
								removeChild(dependentList, list1);
								Log.i("tipreport","isRemvce000="+list1.size());
								if(list1.size()>0){
									TipReportAdapter.this.notifyDataSetChanged();
								}
							}
						}
					}
				}
			}
		} else if (option.getTag().equals("Text")) {
			// Text with type "radio" is a check box whose state writes "1" or "0" back to the
			// value. Any other Text type is only a bold label with no input.
			if (option.getType().equals("radio")) {
				final CheckBox choicetitle = new CheckBox(mContext);
				choicetitle.setTextColor(Color.BLACK);
				choicetitle.setText(option.getName());
				choicetitle.setTextAppearance(mContext,
						R.style.content_normal_text);
				choicetitle.getPaint().setFakeBoldText(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.setMargins(5, 10, 5, 10);
				choicetitle.setLayoutParams(params);
				masterLayout.addView(choicetitle);
				if (option.getValue().equals("1")) {
					choicetitle.setChecked(true);
				} else {
					choicetitle.setChecked(false);
				}
				choicetitle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!TipTypeActivity.isHidden
								&& mContext instanceof TipTypeActivity
								&& editable) {
							InputMethodManager imm = (InputMethodManager) mContext
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0,
									InputMethodManager.HIDE_NOT_ALWAYS);
							TipTypeActivity.isHidden = true;
						}
						if (choicetitle.isChecked()) {
							option.setValue("1");
						} else {
							option.setValue("0");
						}
					}
				});
			} else {
				TextView view_title = new TextView(mContext);
				view_title.setTextColor(Color.BLACK);
				view_title.setText(option.getName());
				view_title.setTextAppearance(mContext,
						R.style.content_normal_text);
				view_title.getPaint().setFakeBoldText(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.setMargins(5, 10, 5, 10);
				view_title.setLayoutParams(params);
				masterLayout.addView(view_title);
			}
		} else if (option.getTag().equals("Textbox")) {
			// Textbox: a bold title over a free-text field bound to the option's value. The tag
			// and info views from the shared item layout are hidden, so only the field shows.
			TextView view_title = new TextView(mContext);
			view_title.setTextColor(Color.BLACK);
			view_title.setText(option.getName());
			view_title.setTextAppearance(mContext, R.style.content_normal_text);
			view_title.getPaint().setFakeBoldText(true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.setMargins(5, 10, 5, 10);
			view_title.setLayoutParams(params);

			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.showtip_adapter_other_item, null);
			LinearLayout parentLayout = (LinearLayout) itemView
					.findViewById(R.id.other_item_lay_parent);
			LinearLayout choiceLayout = (LinearLayout) (itemView
					.findViewById(R.id.other_item_lay));
			TextView choiceItemTextView = (TextView) (itemView
					.findViewById(R.id.tv_other_tag));
			TextView otherTextView = (TextView) (itemView
					.findViewById(R.id.tv_other_info));
			final MaxByteLengthEditText editText = (MaxByteLengthEditText) (itemView
					.findViewById(R.id.et_info));
			editText.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER_VERTICAL;
			params1.setMargins(25, 10, 5, 10);
			choiceLayout.setLayoutParams(params1);
			choiceItemTextView.setVisibility(View.GONE);
			otherTextView.setVisibility(View.GONE);
			parentLayout.removeAllViews();
			if (option.getTextLen() > 0) {
				editText.setMaxByteLength(option.getTextLen());
			}
			LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			editParams.setMargins(10, 5, 5, 5);
			editText.setLayoutParams(editParams);
			masterLayout.addView(view_title);
			masterLayout.addView(choiceLayout);
			if (!editable) {
				editText.setEnabled(false);
			}
			editText.setOnTouchListener(new View.OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.onTouchEvent(event);
					selectedIndex = position;
					if (editText.getSelectionEnd() > 0) {
						editTextSelection = editText.getSelectionEnd();
						Log.i("tipreport",
								"setOnTouchListener" + editTextSelection);
					} else {
						editTextSelection = editText.getText().toString()
								.length();
					}
					return false;
				}
			});
			// The text is set before the TextWatcher is attached below, so filling the field from
			// the stored value does not fire onTextChanged.
			if (option.getValue() != null) {
				editText.setText(option.getValue());
			}
			if (selectedIndex != -1 && selectedIndex == position) {
				editText.requestFocus();
				try {
					editText.setSelection(editTextSelection);
				} catch (Exception e) {
				}
			}
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// The whole current text is stored on every change, so the value always
					// mirrors the field; a null sequence stores the empty string.
					if (s != null && s.toString() != null) {
						option.setValue(s.toString());
					} else {
						option.setValue("");
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// Same cursor bookkeeping as the "other option" field, so the rebuild puts the
					// cursor after the typed text.
					editTextSelection = start + after;
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		} else if (option.getTag().equals("Title")) {
			TextView view_title = new TextView(mContext);
			view_title.setTextColor(Color.BLACK);
			view_title.setText(option.getName());
			view_title.setTextAppearance(mContext, R.style.content_normal_text);
			view_title.getPaint().setFakeBoldText(true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.setMargins(5, 10, 5, 10);
			view_title.setLayoutParams(params);
			// An editable Title sets TipTypeActivity.isHasTitleOption and shows an input field
			// that copies its text into both the option value and TipTypeActivity.title. A
			// non-editable one shows the value as plain text and still copies it into
			// TipTypeActivity.title.
			if (option.isEditAble()) {
				TipTypeActivity.isHasTitleOption = true;
				View itemView = LayoutInflater.from(mContext).inflate(
						R.layout.showtip_adapter_other_item, null);
				LinearLayout parentLayout = (LinearLayout) itemView
						.findViewById(R.id.other_item_lay_parent);
				LinearLayout choiceLayout = (LinearLayout) (itemView
						.findViewById(R.id.other_item_lay));
				TextView choiceItemTextView = (TextView) (itemView
						.findViewById(R.id.tv_other_tag));
				TextView otherTextView = (TextView) (itemView
						.findViewById(R.id.tv_other_info));
				final MaxByteLengthEditText editText = (MaxByteLengthEditText) (itemView
						.findViewById(R.id.et_info));
				editText.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params1.gravity = Gravity.CENTER_VERTICAL;
				params1.setMargins(25, 10, 5, 10);
				choiceLayout.setLayoutParams(params1);
				choiceItemTextView.setPadding(10, 10, 10, 10);
				choiceItemTextView.setVisibility(View.GONE);
				otherTextView.setVisibility(View.GONE);
				parentLayout.removeAllViews();
				if (option.getTextLen() > 0) {
					editText.setMaxByteLength(option.getTextLen());
				}
				LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				editParams.setMargins(10, 5, 5, 5);
				editText.setLayoutParams(editParams);
				masterLayout.addView(view_title);
				masterLayout.addView(choiceLayout);
				editText.setOnTouchListener(new View.OnTouchListener() {

					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						v.onTouchEvent(event);
						selectedIndex = position;
						Log.i("tipreport", "Title setOnTouchListener="
								+ editText.getSelectionStart() + "end="
								+ editText.getSelectionEnd() + "selectedIndex="
								+ selectedIndex);
						// Unlike the other fields, this one saves the selection start rather than
						// the end; a start of 0 falls back to the text length.
						if (editText.getSelectionStart() > 0) {
							editTextSelection = editText.getSelectionStart();
						} else {
							editTextSelection = editText.getText().toString()
									.length();
						}
						return false;
					}
				});
				if (!editable) {
					editText.setEnabled(false);
				}
				// A blank title is prefilled from the tip type's name, but only when
				// TipTypeActivity.tipTypeEntity is set and Constants.mContext is a
				// TipTypeActivity. Any exception here, such as one from a null value, skips the
				// prefill.
				try {
					if (option.getValue().equals("")
							&& TipTypeActivity.tipTypeEntity != null) {
						if (Constants.mContext != null
								&& Constants.mContext instanceof TipTypeActivity) {
							option.setValue(TipTypeActivity.tipTypeEntity
									.getTipName() + "");
						}
					}
				} catch (Exception e) {
				}

				// The value is seeded into TipTypeActivity.title here, so title holds it even if
				// the user never types. The text is also set before the watcher is attached, so
				// only user edits reach onTextChanged.
				if (option.getValue() != null) {
					editText.setText(option.getValue());
					TipTypeActivity.title = option.getValue() + "";
				}
				Log.i("tipreport", "Title selectedIndex=" + selectedIndex
						+ "position=" + position);
				if (selectedIndex != -1 && selectedIndex == position) {
					editText.requestFocus();
					try {
						editText.setSelection(editTextSelection);
					} catch (Exception e) {
					}
				}
				editText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						Log.i("tipreport", "addTextChangedListener onTextChanged" +
								" start="+start+"before="+before);
						if (s != null && s.toString() != null) {
							option.setValue(s.toString());
							TipTypeActivity.title = s.toString();
						} else {
							option.setValue("");
							TipTypeActivity.title = "";
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						Log.i("tipreport", "addTextChangedListener beforeTextChanged" +
								" start="+start+"after="+after);
						editTextSelection = start + after;
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			} else {
				// In the read-only title, the value is shown in the smaller content style under
				// the bold name.
				TextView view_data = new TextView(mContext);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params1.setMargins(25, 10, 5, 10);
				view_data.setLayoutParams(params1);
				view_data.setText(option.getValue());
				view_data.setTextColor(Color.BLACK);
				view_data.setTextAppearance(mContext,
						R.style.content_small_text);
				TipTypeActivity.title = option.getValue() + "";
				masterLayout.addView(view_title);
				masterLayout.addView(view_data);
			}
		} else if (option.getTag().equals("Attachment")) {
			// Attachment: a header with an add button, then one row per attached file showing its
			// name, its formatted size and a delete icon. Each file is stored as a sub-option
			// tagged "File", whose value is the path and whose length is kept as an int.
			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.tip_report_adapter_part2, null);
			LinearLayout parentLayout = (LinearLayout) itemView
					.findViewById(R.id.tip_report_adapter_part2_parent);
			RelativeLayout itemLayout = (RelativeLayout) itemView
					.findViewById(R.id.tip_report_adapter_part2);
			TextView tv_attachment = (TextView) itemView
					.findViewById(R.id.tv_attachment);
			ImageView img_attach_add = (ImageView) itemView
					.findViewById(R.id.img_attach_add);

			// The header shows the tag text itself, not the option's name.
			tv_attachment.setText(option.getTag());
			tv_attachment.setTextAppearance(mContext,
					R.style.content_normal_text);
			tv_attachment.getPaint().setFakeBoldText(true);
			if (!editable) {
				img_attach_add.setEnabled(false);
			}
			img_attach_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!TipTypeActivity.isHidden
							&& mContext instanceof TipTypeActivity && editable) {
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						TipTypeActivity.isHidden = true;
					}
					// At 32 or more attachments, a message dialog is shown instead of the chooser
					// and nothing is added.
					if (option.getOptions().size() >= 32) {
						MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
								mContext);
						builder.setCommentStr(R.string.TipReportAdapter_str3);
						builder.setTitle(R.string.dialog_title);
						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.setNegtiveInVisiable(true);
						builder.create().show();
						return;
					}

					// A new ChooseFile is made per click, and its listener closes over option, so
					// a chosen file lands in this row's sub-options.
					chooseFile = new ChooseFile(mContext);
					chooseFile
							.setChooseFileListener(new ChooseFile.ChooseFileListener() {
								@Override
								public void onFileChoose(String filePath) {
									File file = new File(filePath);
									// A file longer than 8388608 bytes, which is 8 × 1024 × 1024,
									// is refused with a dialog, and an empty file is refused next.
									// A path already among the sub-options is ignored without a
									// message.
									if (file.length() > 8388608L) {
										// file Lmit length
										MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
												mContext);
										builder.setCommentStr(R.string.TipReportAdapter_str4);
										builder.setTitle(R.string.dialog_title);
										builder.setPositiveButton(R.string.ok,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										builder.setNegtiveInVisiable(true);
										builder.create().show();
										return;
									}
									if (file.length() == 0) {
										MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
												mContext);
										builder.setCommentStr(R.string.TipReportAdapter_str6);
										builder.setTitle(R.string.dialog_title);
										builder.setPositiveButton(R.string.ok,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										builder.setNegtiveInVisiable(true);
										builder.create().show();
										return;
									}
									List<MyTipOption> list = option
											.getOptions();
									if (list != null) {
										for (int i = 0; i < list.size(); i++) {
											if (list.get(i).getValue()
													.equals(filePath)) {
												return;
											}
										}
									}

									MyTipOption fileOption = new MyTipOption();
									fileOption.setTag("File");
									fileOption.setName(file.getName() + "");
									// Narrowing the length to int cannot overflow, because lengths
									// above 8388608 were rejected above.
									fileOption.setFileLength((int) file
											.length());
									fileOption.setValue(filePath);
									option.getOptions().add(fileOption);
									TipReportAdapter.this.notifyDataSetChanged();
								}

								@Override
								public void onCancel() {
								}
							});
					// The chooser popup is sized from the static w and h of TipTypeActivity.
					chooseFile.showPop(3,
							TipTypeActivity.w,
							TipTypeActivity.h);
				}
			});

			parentLayout.removeAllViews();
			masterLayout.addView(itemLayout);
			for (int index = 0; index < option.getOptions().size(); index++) {
				final MyTipOption fileOption = option.getOptions().get(index);
				final View fileView = LayoutInflater.from(mContext).inflate(
						R.layout.tip_report_adapter_part3, null);
				LinearLayout fileParentLayout = (LinearLayout) fileView
						.findViewById(R.id.tip_report_adapter_part3_parent);
				RelativeLayout fileItemLayout = (RelativeLayout) fileView
						.findViewById(R.id.tip_report_adapter_part3);
				TextView tv_file_name = (TextView) fileView
						.findViewById(R.id.tv_file_name);
				TextView tv_file_info = (TextView) fileView
						.findViewById(R.id.tv_file_info);
				ImageView img_file_delete_icon = (ImageView) fileView
						.findViewById(R.id.img_file_delete_icon);
				fileParentLayout.removeAllViews();
				tv_file_name.setTextAppearance(mContext,
						R.style.content_small_text);
				tv_file_info.setTextAppearance(mContext,
						R.style.content_small_text);
				tv_file_name.setText(fileOption.getName());
				// The size text comes from FileUtils.getFileSize applied to the stored int length.
				tv_file_info.setText(FileUtils.getFileSize((fileOption
						.getFileLength())));
				img_file_delete_icon
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!TipTypeActivity.isHidden
										&& mContext instanceof TipTypeActivity
										&& editable) {
									InputMethodManager imm = (InputMethodManager) mContext
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(
											0,
											InputMethodManager.HIDE_NOT_ALWAYS);
									TipTypeActivity.isHidden = true;
								}
								// Deletes the captured sub-option and rebuilds, which also drops
								// this file row.
								option.getOptions().remove(fileOption);
								TipReportAdapter.this.notifyDataSetChanged();
							}
						});
				masterLayout.addView(fileItemLayout);
			}
		} else if (option.getTag().equals("Multimedia")) {
			// Multimedia: a bold title shown only when the name is non-empty, then a GridView. A
			// new MultimediaAdapter is created on every rebuild from the option's sub-option list,
			// groupId and editable flag.
			if (option.getName() != null && !option.getName().equals("")) {
				TextView view_title = new TextView(mContext);
				view_title.setTextColor(Color.BLACK);
				view_title.setText(option.getName());
				view_title.setTextAppearance(mContext,
						R.style.content_normal_text);
				view_title.getPaint().setFakeBoldText(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.setMargins(5, 10, 5, 10);
				view_title.setLayoutParams(params);
				masterLayout.addView(view_title);
			}
			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.tip_report_adapter_part6, null);
			LinearLayout parentLayout = (LinearLayout) itemView
					.findViewById(R.id.lay_tip_report_adapter_part6_parent);
			LinearLayout itemLayout = (LinearLayout) itemView
					.findViewById(R.id.lay_tip_report_adapter_part6);
			GridView gridview = (GridView) itemView.findViewById(R.id.gridview);
			parentLayout.removeAllViews();
			List<MyTipOption> multimediaOptions = option.getOptions();
			MultimediaAdapter adapter = new MultimediaAdapter(mContext,
					multimediaOptions, groupId, editable);
			gridview.setAdapter(adapter);
			Log.i("tipreport", "tipreportadapter Multimedia multimediaOptions="
					+ multimediaOptions.size());
			masterLayout.addView(itemLayout);
		}
	}

	@Override
	public Object getItem(int arg0) {

		// Returns null for every position, and getItemId returns 0, so rows are identified only by
		// position in myTipOptions.
		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout masterLayout = new LinearLayout(mContext);
		masterLayout.setPadding(5, 5, 5, 5);
		masterLayout.setOrientation(LinearLayout.VERTICAL);

		initView(0, masterLayout, myTipOptions.get(position), position);

		return masterLayout;
	}

	private class HolderView {
		private LinearLayout otherItemLay;
		private TextView textView;
		private LinearLayout itemLay;
		private LinearLayout timeLay;
	}

	/**
	 * Removes the given dependent options from myTipOptions and resets each to its default value.
	 * For a dependent Choice question, every item is reset as well, and the options that item
	 * reveals, looked up by question key and item name, are removed and processed recursively
	 * whatever the item's selection was, so the whole subtree goes. list works as a counter: one
	 * empty string is added for each removeAll that changed myTipOptions, and callers check its
	 * size before refreshing. A null argument does nothing.
	 */
	public void removeChild(List<MyTipOption> string, List<String> list) {
		if (string != null) {
			// List.removeAll matches by equals and returns true only if at least one element was
			// removed.
			boolean isrev=myTipOptions.removeAll(string);
			Log.i("tipreport","removeChild isrev0="+isrev);
			if(isrev){
				list.add("");
			}
			
			for (int position = 0; position < string.size(); position++) {
				String defaultValue = string.get(position).getDefaultValue();
                // Values are reset before the Choice check, so a question inserted again later
                // starts from its default.
                string.get(position).setValue(defaultValue);
				if (string.get(position).getTag().equals("Choice")) {
					List<MyTipOption> options = string.get(position)
							.getOptions();
					if (options != null) {
						for (int j = 0; j < options.size(); j++) {
							MyTipOption choiceItem = options.get(j);
							String defaultValue1 = choiceItem.getDefaultValue();
							if (choiceItem != null) {
								// An exception while handling one item skips only the rest of that
								// item; the loop goes on with the next one.
								try {
									choiceItem.setValue(defaultValue1);

									if (selectionMap.get(string.get(position)
											.getName()
											+ string.get(position)
													.getChoiceId()) != null) {
										List<MyTipOption> dependentList = selectionMap
												.get(string.get(position)
														.getName()
														+ string.get(position)
																.getChoiceId())
												.get(choiceItem.getName());
										if (dependentList != null) {
											
											// The dependents are removed here, before the
											// recursive call, so the recursion's removeAll of the
											// same list finds nothing more to remove; the
											// recursion then clears the deeper levels.
											isrev=myTipOptions.removeAll(dependentList);
											if(isrev){
												list.add("");
											}
											Log.i("tipreport", "removeChild isrev="
													+ isrev);
											removeChild(dependentList, list);
										}
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
		}
	}
}
