/*
 * Renders a list of MyTipOption fields into a LinearLayout inside a ScrollView, choosing the
 * widgets by each option's tag, and writes the user's edits straight back into those objects.
 * Selecting a Choice item splices its dependent options, found in selectionMap, into myTipOptions
 * right after the choice; deselecting removes them through removeChild, and notifyDataSetChanged
 * then rebuilds every row. Mode type 1, set only by the second constructor, is read-only and lets
 * attachments download on a DownFileThread, whose DownloadCallBack updates rows via runOnUiThread.
 * Static fields such as handler and the per-URL view maps are shared across instances and with
 * TipTypeActivity.
 */
package com.zallania.jalsatec.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.choosefile.ChooseFile;
import com.zallania.jalsatec.MyView.BubbleLayout.BubbleLayout;
import com.zallania.jalsatec.MyView.CircleImageView;
import com.zallania.jalsatec.MyView.EmojiFilter;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.noticegroup.ChooseFileActivity;
import com.zallania.jalsatec.activity.noticegroup.TipTypeActivity;
import com.zallania.jalsatec.datepickerdialog.SlideDateTimeListener;
import com.zallania.jalsatec.datepickerdialog.SlideDateTimePicker;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.dialog.MyTipReportDropDownDialog;
import com.zallania.jalsatec.entity.MyTipOption;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TipReportLineLayoutAdapter {

	/**
	 * Request code for the ChooseFileActivity launch from the attachment add button; the result
	 * goes to the hosting Activity's onActivityResult, not to this class.
	 */
	private static final int REQUESTCODE_FILE = 9;
	/**
	 * URLs of downloads in flight. A DownFileThread adds its URL when constructed and removes it
	 * on success or failure from the worker thread, which is why the list is wrapped with
	 * Collections.synchronizedList.
	 */
	public static List<String> downLoadFileUrls = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Scroll container of the form; notifyDataSetChanged reads its vertical offset before a
	 * rebuild and scrolls back to it afterwards.
	 */
	ScrollView scroll_tip_report;
	/**
	 * Static switch read when an editable Title row is built: if true and the field is blank, its
	 * error label is shown. Both constructors reset it to false before building, so it only takes
	 * effect if it is set afterwards and followed by a rebuild.
	 */
	public static boolean isNeedShowTitleErrorInfo = false;
	int screenWidth;
	Context mContext;
	/**
	 * The live, ordered field list, shared with the caller by reference. Rows are built in its
	 * order, and dependent options are inserted into and removed from it in place, so the caller
	 * sees those changes.
	 */
	List<MyTipOption> myTipOptions;
	/**
	 * Static Handler, replaced by each call of the first constructor and so bound to the adapter
	 * that constructor built last. Message what == 1 merges the paths in
	 * ChooseFileActivity.selectedPathMap into the Attachment field.
	 */
	public static Handler handler;
	/**
	 * URLs whose last download failed: onDownloadFail puts the URL as both key and value, and
	 * onDownloadSuccess removes it.
	 */
	Map<String, String> failedDownUrl = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Dependent options per choice item. The outer key is a Choice option's name concatenated with
	 * its choiceId, the inner key is an item name, and the value is the list of options shown only
	 * while that item is selected. Example: a choice named "Vehicle" with choiceId "7" is looked
	 * up under "Vehicle7".
	 */
	Map<String, Map<String, List<MyTipOption>>> selectionMap;
	FragmentManager fragmentManager;
	/**
	 * Static map from an attachment's value to its row's spinner. Together with the two maps
	 * below, it lets download callbacks reach the row currently on screen, since each rebuild puts
	 * the newly created views under the same key.
	 */
	public static Map<String, ProgressBar> circle_processbar_icon_views = new HashMap<>();
	/**
	 * Per-value download or delete icon of an attachment row; download callbacks show it again on
	 * failure and hide it on success.
	 */
	public static Map<String, ImageView> img_delete_views = new HashMap<>();
	/**
	 * Per-value seek bar, range 0 to 100, that shows the download percentage of an attachment row.
	 */
	public static Map<String, ProgressBar> downLoadProgressViews = new HashMap<>();
	/**
	 * Whether inputs accept edits. The second constructor always sets it to false, and most
	 * keyboard-hiding checks also require it.
	 */
	boolean editable = false;
	String groupId = "";
	/**
	 * Display mode: 0 unless the second constructor passes another value. Mode 1 is the read-only
	 * view: it skips empty fields, hides the time picker, the location switch and the add button,
	 * and turns attachment rows into download rows.
	 */
	int type = 0;
	/**
	 * Static timestamp in milliseconds, set to the current time when a Time field is built with an
	 * empty value.
	 */
	public static long srcTime = 0;
	/**
	 * Index in myTipOptions of the option whose text field should take focus again after a
	 * rebuild; -1 means none. notifyDataSetChangedScrollToTop sets it to 1000, an index that no
	 * list of up to 1000 options contains.
	 */
	int selectedIndex = -1;
	/**
	 * Caret position recorded by the text watchers as start + after before each change, and
	 * restored on the refocused field after a rebuild. Example: inserting one character at index 4
	 * records 5.
	 */
	int editTextSelection = 0;
	ChooseFile chooseFile;
	/**
	 * Container that every build empties and refills with one group of views per option.
	 */
	LinearLayout parentLayout;

	/**
	 * Returns null when no file exists at the path. Otherwise it takes the text after the last
	 * dot, lowercased, and maps it to a viewing Intent; for example "Report.PDF" gives "pdf" and a
	 * PDF intent. A name with no dot has lastIndexOf -1, so the whole lowercased name is compared
	 * and usually falls through to getAllIntent.
	 */
	public static Intent openFile(String filePath) {

		File file = new File(filePath);
		if (!file.exists())
			return null;
		/* the file extension decides which viewer intent is used */
		String end = file.getName()
				.substring(file.getName().lastIndexOf(".") + 1,
						file.getName().length()).toLowerCase();

		// The extension groups are tested top down. Anything not listed, including docx, xlsx and
		// pptx, gets the generic intent from getAllIntent.
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			return getAudioFileIntent(filePath);
		} else if (end.equals("3gp") || end.equals("mp4")) {
			return getVideoFileIntent(filePath);
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			return getImageFileIntent(filePath);
		} else if (end.equals("apk")) {
			return getApkFileIntent(filePath);
		} else if (end.equals("ppt")) {
			return getPptFileIntent(filePath);
		} else if (end.equals("xls")) {
			return getExcelFileIntent(filePath);
		} else if (end.equals("doc")) {
			return getWordFileIntent(filePath);
		} else if (end.equals("pdf")) {
			return getPdfFileIntent(filePath);
		} else if (end.equals("chm")) {
			return getChmFileIntent(filePath);
		} else if (end.equals("txt")) {
			return getTextFileIntent(filePath, false);
		} else {
			return getAllIntent(filePath);
		}

	}

	public static Intent getAllIntent(String param) {

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "*/*");
		return intent;
	}

	/**
	 * Same shape as getAllIntent, but with the Android package MIME type, so the system's package
	 * installer is the expected handler.
	 */
	public static Intent getApkFileIntent(String param) {

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}

	/**
	 * The video and audio intents differ from the others: they set FLAG_ACTIVITY_CLEAR_TOP instead
	 * of FLAG_ACTIVITY_NEW_TASK, add no category, and put integer extras "oneshot" and
	 * "configchange" set to 0.
	 */
	public static Intent getVideoFileIntent(String param) {

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "video/*");
		return intent;
	}

	public static Intent getAudioFileIntent(String param) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "audio/*");
		return intent;
	}

	/**
	 * Builds a content-scheme URI whose authority is com.android.htmlfileprovider and whose
	 * encoded path is the parameter itself, then pairs it with text/html. Unlike the other
	 * helpers, it adds no flags or category.
	 */
	public static Intent getHtmlFileIntent(String param) {

		Uri uri = Uri.parse(param).buildUpon()
				.encodedAuthority("com.android.htmlfileprovider")
				.scheme("content").encodedPath(param).build();
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(uri, "text/html");
		return intent;
	}

	/**
	 * ACTION_VIEW with the DEFAULT category, FLAG_ACTIVITY_NEW_TASK and a file URI. The
	 * PowerPoint, Excel, Word, CHM, text and PDF helpers below follow the same pattern and change
	 * only the MIME type.
	 */
	public static Intent getImageFileIntent(String param) {

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "image/*");
		return intent;
	}

	public static Intent getPptFileIntent(String param) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		return intent;
	}

	public static Intent getExcelFileIntent(String param) {

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "application/vnd.ms-excel");
		return intent;
	}

	public static Intent getWordFileIntent(String param) {

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "application/msword");
		return intent;
	}

	public static Intent getChmFileIntent(String param) {

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "application/x-chm");
		return intent;
	}

	/**
	 * When paramBoolean is true, the parameter is taken as a URI string and parsed as is; when
	 * false, it is a file path wrapped with Uri.fromFile. openFile always passes false.
	 */
	public static Intent getTextFileIntent(String param, boolean paramBoolean) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (paramBoolean) {
			Uri uri1 = Uri.parse(param);
			intent.setDataAndType(uri1, "text/plain");
		} else {
			Uri uri2 = Uri.fromFile(new File(param));
			intent.setDataAndType(uri2, "text/plain");
		}
		return intent;
	}

	public static Intent getPdfFileIntent(String param) {

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "application/pdf");
		return intent;
	}

	/**
	 * Editable-form constructor: it stores the inputs, clears parentLayout and builds one row
	 * group per option in list order. Only then does it install the static handler, so
	 * attachment-merge messages reach this adapter only after its rows exist.
	 */
	public TipReportLineLayoutAdapter(ScrollView scroll_tip_report,
			LinearLayout parentLayout, String groupId, Context context,
			List<MyTipOption> myTipOptions, boolean editable,
			Map<String, Map<String, List<MyTipOption>>> selectionMap,
			int screenWidth, FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
		this.isNeedShowTitleErrorInfo = false;
		this.screenWidth = screenWidth;
		this.mContext = context;
		this.myTipOptions = myTipOptions;
		this.editable = editable;
		this.selectionMap = selectionMap;
		this.groupId = groupId;
		this.parentLayout = parentLayout;
		this.scroll_tip_report = scroll_tip_report;
		// Removes rows left by an earlier adapter on the same layout, since initView only appends.
		parentLayout.removeAllViews();
		for (int i = 0; i < this.myTipOptions.size(); i++) {
			initView(0, parentLayout, this.myTipOptions.get(i), i);
		}
		// Created with the no-argument Handler constructor, so it is bound to the Looper of the
		// thread running this constructor, and handleMessage runs on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// A what == 1 message with a non-null ChooseFileActivity.selectedPathMap
					// merges the chosen files; any other message goes to the superclass untouched.
					if (ChooseFileActivity.selectedPathMap != null) {
						Iterator keys = ChooseFileActivity.selectedPathMap
								.keySet().iterator();
						MyTipOption myTipOption = null;
						// Keeps the last option tagged "Attachment". If there is none, the loop
						// below adds nothing and only the rebuild happens.
						for (int i = 0; i < myTipOptions.size(); i++) {
							if (myTipOptions.get(i).getTag()
									.equals("Attachment")) {
								myTipOption = myTipOptions.get(i);
							}
						}
						// Each key of selectedPathMap is a file path; a path whose file does not
						// exist is skipped.
						while (keys.hasNext()) {
							String key = (String) keys.next();
							File file = new File(key);
							if (myTipOption != null) {
								long newFileSize = 0;
								if (file.length() <= 1024 * 1024 * 8) {
									newFileSize = file.length();
								}
								if (file.exists()) {
									List<MyTipOption> myTipAttachOptions = myTipOption
											.getOptions();
									boolean isExsit = false;
									// Skips a path that is already attached, by comparing it with
									// each child's value, so choosing the same file twice leaves
									// one row.
									for (int i = 0; myTipAttachOptions != null && i < myTipAttachOptions.size(); i++) {
										if (myTipAttachOptions.get(i)
												.getValue().equals(key)) {
											isExsit = true;
											break;
										}
									}
									if (isExsit) {
										continue;
									}
									// The new child has tag "File", the file's name as its display
									// name, its byte length, and its full path as its value. That
									// value later becomes the key of the per-row view maps.
									MyTipOption attachOption = new MyTipOption();
									attachOption.setTag("File");
									attachOption.setName(file.getName());
									// The long length is cast to int, which wraps for files of 2
									// GiB or more.
									attachOption
											.setFileLength((int) file
													.length());
									attachOption.setValue(key);
									myTipOption.getOptions()
											.add(attachOption);

								}
							}

						}
						// Rebuilds all rows so the new children appear, keeping the scroll
						// position.
						notifyDataSetChanged();
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Display constructor. It sets editable to false whatever the argument says, and keeps type,
	 * which read-only rendering checks. It installs no handler, so the static handler stays bound
	 * to whichever adapter the first constructor built last.
	 */
	public TipReportLineLayoutAdapter(ScrollView scroll_tip_report,
			LinearLayout parentLayout, String groupId, Context context,
			List<MyTipOption> myTipOptions, boolean editable,
			Map<String, Map<String, List<MyTipOption>>> selectionMap,
			int screenWidth, FragmentManager fragmentManager, int type) {

		this.isNeedShowTitleErrorInfo = false;
		this.fragmentManager = fragmentManager;
		this.screenWidth = screenWidth;
		this.mContext = context;
		this.myTipOptions = myTipOptions;
		this.editable = false;
		this.selectionMap = selectionMap;
		this.groupId = groupId;
		this.parentLayout = parentLayout;
		this.scroll_tip_report = scroll_tip_report;
		this.type = type;
		parentLayout.removeAllViews();
		for (int i = 0; i < this.myTipOptions.size(); i++) {
			initView(0, parentLayout, this.myTipOptions.get(i), i);
		}
	}

	/**
	 * Saves the scroll offset, clears parentLayout, rebuilds every option in order and
	 * smooth-scrolls back to the saved offset. Any exception during the rebuild is caught and
	 * discarded, so an error part way through leaves only the rows built up to that point.
	 */
	@SuppressLint("NewApi")
	public void notifyDataSetChanged() {

		try {
			int y = scroll_tip_report.getScrollY();
			Log.i("lujingang", "y=" + y);
			parentLayout.removeAllViews();
			for (int i = 0; i < myTipOptions.size(); i++) {
				MyTipOption obj = myTipOptions.get(i);
				initView(0, parentLayout, obj, i);
			}
			scroll_tip_report.smoothScrollTo(0, y);

		} catch (Exception e) {
		}
	}

	/**
	 * Same rebuild as notifyDataSetChanged, but it jumps to the top. It sets selectedIndex to 1000
	 * first, so no text field is refocused during the rebuild.
	 */
	@SuppressLint("NewApi")
	public void notifyDataSetChangedScrollToTop() {
		try {
			selectedIndex = 1000;
			parentLayout.removeAllViews();
			for (int i = 0; i < myTipOptions.size(); i++) {
				MyTipOption obj = myTipOptions.get(i);
				initView(0, parentLayout, obj, i);
			}
			scroll_tip_report.smoothScrollTo(0, 0);
		} catch (Exception e1) {
		}

	}

	/**
	 * Dispatches on the option's tag and appends that option's views to parentLayout. level
	 * matters only for the Result check; optionPostion is the option's index, used to insert
	 * dependents right after it and to match selectedIndex. Location and Time tags are trimmed
	 * before comparison, the others must match exactly, and an unknown tag adds nothing.
	 */
	@SuppressLint("NewApi")
	public void initView(final int level, LinearLayout parentLayout,
			final MyTipOption option, final int optionPostion) {

		// A Result option is rendered only when it is the sole option at level 0: its name, then
		// one line per child showing that child's value. In a longer list no branch matches
		// "Result", so it adds no views.
		if (myTipOptions.size() == 1 && option.getTag().equals("Result")
				&& level == 0) {
			TextView basicTipInfoTextView = new TextView(mContext);
			basicTipInfoTextView.setTextColor(mContext.getResources().getColor(
					R.color.normal_black_color));
			basicTipInfoTextView.setText(option.getName());
			basicTipInfoTextView.setTextAppearance(mContext,
					R.style.content_normal_text);

			LinearLayout.LayoutParams basicTipInfoTextViewParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			basicTipInfoTextViewParams.gravity = Gravity.LEFT;
			basicTipInfoTextViewParams.setMargins(0, 10, 0, 10);
			basicTipInfoTextView.setLayoutParams(basicTipInfoTextViewParams);

			parentLayout.addView(basicTipInfoTextView);

			List<MyTipOption> chooseItems = option.getOptions();
			if (chooseItems.size() > 0) {
				for (int i = 0; i < chooseItems.size(); i++) {
					TextView choiceItemTextView = new TextView(mContext);
					choiceItemTextView.setTextColor(mContext.getResources()
							.getColor(R.color.describe_info_color));
					choiceItemTextView.setText(chooseItems.get(i).getValue());
					choiceItemTextView.setTextAppearance(mContext,
							R.style.content_normal_little_small_text);

					LinearLayout.LayoutParams choiceItemTextViewParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

					choiceItemTextViewParams.gravity = Gravity.LEFT;
					choiceItemTextViewParams.setMargins(0, 10, 0, 15);
					choiceItemTextView
							.setLayoutParams(choiceItemTextViewParams);

					parentLayout.addView(choiceItemTextView);
				}

			}

		} else if (option.getTag().equals("Anonymous")) {
			// Read-only mode leaves the anonymous option out entirely.
			if (type == 1) {
				return;
			}
			View optionView = LayoutInflater.from(mContext).inflate(
					R.layout.showtip_adapter_other_item, null);
			LinearLayout other_item_lay_parent = (LinearLayout) optionView
					.findViewById(R.id.other_item_lay_parent);
			LinearLayout other_item_lay = (LinearLayout) optionView
					.findViewById(R.id.other_item_lay);
			TextView tv_other_tag = (TextView) optionView
					.findViewById(R.id.tv_other_tag);
			TextView tv_other_info = (TextView) optionView
					.findViewById(R.id.tv_other_info);
			EditText et_info = (EditText) optionView.findViewById(R.id.et_info);
			final ImageView iv_check = (ImageView) optionView
					.findViewById(R.id.iv_check);
			iv_check.setVisibility(View.VISIBLE);

			et_info.setVisibility(View.GONE);
			other_item_lay_parent.removeAllViews();
			tv_other_tag.setTextColor(mContext.getResources().getColor(
					R.color.describe_info_color));
			tv_other_tag.setText(option.getName());
			tv_other_tag.setTextAppearance(mContext, R.style.content_normal_text);
			TextPaint tp = tv_other_tag.getPaint();
			// Value "1" shows the checked icon and sets the static TipTypeActivity.isAnonymous to
			// false; any other value shows the empty icon and sets it to true. The static flag,
			// not the option, drives the next click.
			if (option.getValue().equals("1")) {
				iv_check.setImageResource(R.mipmap.iv_checked);
				TipTypeActivity.isAnonymous = false;
			} else {
				iv_check.setImageResource(R.mipmap.iv_no_checked);
				TipTypeActivity.isAnonymous = true;
			}
			other_item_lay.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Keyboard hiding, repeated in most click handlers, runs only when
					// TipTypeActivity.isHidden is false, the context is a TipTypeActivity and the
					// form is editable. toggleSoftInput flips the keyboard's state, so isHidden is
					// latched to true to keep later clicks from toggling it back open.
					if (!TipTypeActivity.isHidden
							&& (mContext instanceof TipTypeActivity) && editable) {
						((InputMethodManager) mContext
								.getSystemService(mContext.INPUT_METHOD_SERVICE))
								.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
						TipTypeActivity.isHidden = true;
					}

					// Flips using the static flag: if isAnonymous is true, the value becomes "1"
					// with the checked icon; otherwise it becomes "0" with the empty icon. The
					// flag is inverted each time.
					if (TipTypeActivity.isAnonymous) {
						option.setValue("1");
						TipTypeActivity.isAnonymous = false;
						iv_check.setImageResource(R.mipmap.iv_checked);
					} else {
						option.setValue("0");
						TipTypeActivity.isAnonymous = true;
						iv_check.setImageResource(R.mipmap.iv_no_checked);
					}

				}
			});
			if (!editable) {
				other_item_lay.setEnabled(false);
			}
			parentLayout.addView(other_item_lay);

			View split_view = LayoutInflater.from(mContext).inflate(
					R.layout.tip_split_view, null);
			parentLayout.addView(split_view);

		} else if (option.getTag().trim().equals("Location")) {
			// In read-only mode, a location of exactly (0, 0) counts as unset and the row is left
			// out.
			if (option.getLatitude() == 0 && option.getLongitude() == 0
					&& type == 1) {
				return;
			}
			View tipReportPart5View = LayoutInflater.from(mContext).inflate(
					R.layout.tipreport_adapter_location_items, null);

			LinearLayout tip_tip_report_part5_parent = (LinearLayout) tipReportPart5View
					.findViewById(R.id.showtip_location_adapter_item_parent);
			BubbleLayout tip_tip_report_part5 = (BubbleLayout) tipReportPart5View
					.findViewById(R.id.showtip_location_adapter_item);
			RelativeLayout location_info_lay = (RelativeLayout) tipReportPart5View
					.findViewById(R.id.location_info_lay);

			TextView choiceItemTextview = (TextView) tipReportPart5View
					.findViewById(R.id.tv_location_tag);
			final ImageView iv_switch_location = (ImageView) tipReportPart5View
					.findViewById(R.id.iv_switch_location);

			TextView et_time = (TextView) tipReportPart5View
					.findViewById(R.id.tv_address);
			CircleImageView showtip_location_default_icon = (CircleImageView) tipReportPart5View
					.findViewById(R.id.iv_location_default_icon);
			showtip_location_default_icon.setType(1);
			showtip_location_default_icon
					.setRoundRadius(20);
			tip_tip_report_part5_parent.removeAllViews();
			choiceItemTextview.setText(option.getName());

			TextPaint tp = choiceItemTextview.getPaint();

			tip_tip_report_part5.setNoneArrowWidth();
			tip_tip_report_part5.setCornersRadius(10);

			// Both coordinates zero means no location: blank address, switch off, info row hidden.
			// Otherwise the switch is on and the row is visible, but the address is shown only
			// when both coordinates are non-zero; latitude 0 with longitude 10 shows an empty
			// address.
			if (option.getLatitude() == 0 && option.getLongitude() == 0) {
				et_time.setText("");
				iv_switch_location.setImageResource(R.mipmap.switch_off_icon);
				location_info_lay.setVisibility(View.GONE);
			} else {
				if (option.getLatitude() != 0 && option.getLongitude() != 0) {
					et_time.setText(option.getAddress());
				} else {
					et_time.setText("");
				}
				iv_switch_location.setImageResource(R.mipmap.switch_on_icon);
				location_info_lay.setVisibility(View.VISIBLE);
			}
			parentLayout.addView(tip_tip_report_part5);

			// Read-only tap: hides the keyboard without checking editable. It then either shows a
			// notice dialog when Constants.isChromeBook is true, or sends message 6 carrying
			// latitude, longitude and address to TipTypeActivity.handler.
			if (type == 1) {
				location_info_lay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!TipTypeActivity.isHidden
								&& (mContext instanceof TipTypeActivity)) {
							((InputMethodManager) mContext
									.getSystemService(mContext.INPUT_METHOD_SERVICE))
									.toggleSoftInput(
											0,
											InputMethodManager.HIDE_NOT_ALWAYS);
							TipTypeActivity.isHidden = true;
						}
						if (Constants.isChromeBook) {
							MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
									mContext);
							builder.setPositiveButton(R.string.ok,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.setNegtiveInVisiable(true);
							builder.setCommentStr(R.string.notice_str138);
							builder.setTitle(R.string.dialog_title);
							MyMessageDialog dialog = builder.create();
							dialog.setCancelable(false);
							dialog.show();
							// Returns right after showing the dialog, so no location message is
							// sent while isChromeBook is set.
							return;
						}

						if (TipTypeActivity.handler != null) {
							Message msg = new Message();
							msg.what = 6;
							msg.getData().putDouble("latitude",
									option.getLatitude());
							msg.getData().putDouble("longitude",
									option.getLongitude());
							msg.getData()
									.putString("address", option.getAddress());
							TipTypeActivity.handler.sendMessage(msg);
						}
					}
				});

				// The on/off switch is hidden in read-only mode; the info row stays tappable.
				iv_switch_location.setVisibility(View.GONE);
			} else {
				// An editable tap on the info row sends message 5 with the current coordinates,
				// but without the address.
				location_info_lay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!TipTypeActivity.isHidden
								&& (mContext instanceof TipTypeActivity)
								&& editable) {
							((InputMethodManager) mContext
									.getSystemService(mContext.INPUT_METHOD_SERVICE))
									.toggleSoftInput(
											0,
											InputMethodManager.HIDE_NOT_ALWAYS);
							TipTypeActivity.isHidden = true;
						}

						if (TipTypeActivity.handler != null) {
							Message msg = new Message();
							msg.what = 5;
							msg.getData().putDouble("latitude",
									option.getLatitude());
							msg.getData().putDouble("longitude",
									option.getLongitude());

							TipTypeActivity.handler.sendMessage(msg);
						}
						Log.i("lujingang", "onclick choiceItemTextView");
					}
				});

				// With no location, the switch sends an empty message 5 to
				// TipTypeActivity.handler. With a location, it clears latitude, longitude and
				// address and rebuilds, and the new row then renders the switch off and hides the
				// info row.
				iv_switch_location.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						if (!TipTypeActivity.isHidden
								&& (mContext instanceof TipTypeActivity)
								&& editable) {
							((InputMethodManager) mContext
									.getSystemService(mContext.INPUT_METHOD_SERVICE))
									.toggleSoftInput(
											0,
											InputMethodManager.HIDE_NOT_ALWAYS);
							TipTypeActivity.isHidden = true;
						}

						if (option.getLatitude() == 0
								&& option.getLongitude() == 0) {
							if (TipTypeActivity.handler != null) {
								TipTypeActivity.handler
										.sendEmptyMessage(5);
							}

						} else {
							iv_switch_location
									.setImageResource(R.mipmap.switch_off_icon);
							option.setLatitude(0);
							option.setLongitude(0);
							option.setAddress("");
							notifyDataSetChanged();
						}

						Log.i("lujingang", "onclick choiceItemTextView");
					}
				});
			}

			View split_view = LayoutInflater.from(mContext).inflate(
					R.layout.tip_split_view, null);

			parentLayout.addView(split_view);

		} else if (option.getTag().trim().equals("Time")) {

			// The value is kept as text in the pattern "MM/dd/yyyy hh:mm aa": two-digit month and
			// day, four-digit year, 12-hour clock and an AM/PM marker. The same formatter parses
			// stored values and formats picker results.
			String defaultTime = option.getValue();
			final SimpleDateFormat mFormatter = new SimpleDateFormat(
					"MM/dd/yyyy hh:mm aa");
			View tipReportPart5View = LayoutInflater.from(mContext).inflate(
					R.layout.tip_report_adapter_part5, null);

			LinearLayout tip_tip_report_part5_parent = (LinearLayout) tipReportPart5View
					.findViewById(R.id.tip_tip_report_parent_part5);
			LinearLayout tip_tip_report_part5 = (LinearLayout) tipReportPart5View
					.findViewById(R.id.tip_tip_report_part5);
			LinearLayout lay_choose_time = (LinearLayout) tipReportPart5View
					.findViewById(R.id.lay_choose_time);
			ImageView iv_choose_time = (ImageView) tipReportPart5View
					.findViewById(R.id.iv_choose_time);
			final EditText et_time = (EditText) tipReportPart5View
					.findViewById(R.id.et_time);
			// setBackground exists only from API 16, so older versions use the deprecated
			// setBackgroundDrawable; both remove the field's background.
			if (Build.VERSION.SDK_INT < 16) {
				et_time.setBackgroundDrawable(null);
			} else {
				et_time.setBackground(null);
			}
			TextView choiceItemTextview = (TextView) tipReportPart5View
					.findViewById(R.id.tv_time_tag);

			tip_tip_report_part5_parent.removeAllViews();
			choiceItemTextview.setText(option.getName());

			LinearLayout.LayoutParams choiceItemTextviewParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			choiceItemTextviewParams.gravity = Gravity.CENTER_VERTICAL;
			choiceItemTextviewParams.setMargins(0, 10, 0, 10);
			choiceItemTextview.setLayoutParams(choiceItemTextviewParams);

			LinearLayout.LayoutParams timeTextviewParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			timeTextviewParams.gravity = Gravity.CENTER_VERTICAL;
			timeTextviewParams.setMargins(0, 10, 0, 10);
			lay_choose_time.setLayoutParams(timeTextviewParams);

			parentLayout.addView(tip_tip_report_part5);

			// An empty value is filled with the current time and written back into the option, so
			// the form carries a time even if the picker is never opened; srcTime keeps the same
			// instant.
			if (defaultTime.equals("")) {
				srcTime = System.currentTimeMillis();

				final Date myDate = new Date(srcTime);
				option.setValue(mFormatter.format(myDate));
				String myValue = mFormatter.format(myDate);
				if (myValue != null && !myValue.equals("")) {
					et_time.setText(myValue);
				} else {
					et_time.setText(mFormatter.format(new java.util.Date()));
				}

			} else {
				// A stored value is parsed and formatted again, which normalises it to the
				// pattern. A value that fails to parse is shown as it is and left unchanged in the
				// option.
				try {
					java.util.Date oldTime = mFormatter.parse(defaultTime);

					String myValue = mFormatter.format(oldTime);
					if (myValue != null && !myValue.equals("")) {
						et_time.setText(myValue);
					} else {
						et_time.setText(mFormatter.format(new java.util.Date()));
					}
				} catch (ParseException e) {
					et_time.setText(defaultTime);
					e.printStackTrace();
				}

			}
			// Read-only mode hides the picker icon; a non-editable form disables it further down.
			if (type == 1) {
				iv_choose_time.setVisibility(View.GONE);
			}
			iv_choose_time.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					// The picker always opens at the current time, not at the stored value.
					// Setting a time writes the formatted text to both the option and the field;
					// cancelling changes nothing.
					new SlideDateTimePicker.Builder(fragmentManager)
							.setListener(new SlideDateTimeListener() {
								@Override
								public void onDateTimeSet(java.util.Date date) {

									String myValue = mFormatter.format(date);
									option.setValue(myValue);

									et_time.setText(mFormatter.format(date));
								}

								// Optional cancel listener
								@Override
								public void onDateTimeCancel() {

								}
							}).setInitialDate(new java.util.Date()).build()
							.show();

				}
			});

			if (!editable) {
				iv_choose_time.setEnabled(false);
			}

			View split_view = LayoutInflater.from(mContext).inflate(
					R.layout.tip_split_view, null);

			parentLayout.addView(split_view);

		} else if (option.getTag().equals("Choice")) {
			// Choice: a label with the option's name, then either one tappable summary that opens
			// a dialog (showMode "dropdown" outside read-only mode) or one row per item. A
			// dropdown choice in read-only mode therefore uses the row layout, where unchecked
			// items are skipped.
			TextView basicTipInfoTextView = new TextView(mContext);
			basicTipInfoTextView.setTextColor(mContext.getResources().getColor(
					R.color.normal_black_color));
			basicTipInfoTextView.setText(option.getName());
			basicTipInfoTextView.setTextAppearance(mContext,
					R.style.content_normal_text);
			TextPaint tp = basicTipInfoTextView.getPaint();
			LinearLayout.LayoutParams basicTipInfoTextViewParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			basicTipInfoTextViewParams.gravity = Gravity.CENTER_VERTICAL;
			basicTipInfoTextViewParams.setMargins(0, 10, 0, 10);
			basicTipInfoTextView.setLayoutParams(basicTipInfoTextViewParams);

			parentLayout.addView(basicTipInfoTextView);

			if (option.getShowMode().equals("dropdown") && type != 1) {
				List<MyTipOption> choiceItems2 = option.getOptions();
				View tipReportPart4View = LayoutInflater.from(mContext)
						.inflate(R.layout.tip_report_show_dropdown_item, null);
				RelativeLayout choiceItemTextViewLay = (RelativeLayout) tipReportPart4View
						.findViewById(R.id.drop_down_lay);
				LinearLayout choiceItemTextViewLay_parent = (LinearLayout) tipReportPart4View
						.findViewById(R.id.drop_down_parent_lay);
				final TextView tv_drop_down1 = (TextView) tipReportPart4View
						.findViewById(R.id.tv_drop_down);
				choiceItemTextViewLay_parent.removeAllViews();

				// Summary text: the names of items whose value is "1", joined by commas in list
				// order. An "other option" item with an empty name contributes the
				// TipReportAdapter_str1 string instead. Example: items A = "1", B = "0" and C =
				// "1" give "A,C".
				String dropDownText = "";

				for (int j = 0; j < choiceItems2.size(); j++) {
					if (choiceItems2.get(j).getValue().equals("1")) {
						if (dropDownText.equals("")) {
							if (choiceItems2.get(j) != null
									&& choiceItems2.get(j).getType() != null
									&& choiceItems2.get(j).getType()
											.equals("other option")
									&& choiceItems2.get(j).getName()
											.equals("")) {

								dropDownText = ""
										+ mContext
												.getString(R.string.TipReportAdapter_str1);
							} else {
								dropDownText = choiceItems2.get(j).getName();
							}
						} else {
							if (choiceItems2.get(j) != null
									&& choiceItems2.get(j).getType() != null
									&& choiceItems2.get(j).getType()
											.equals("other option")
									&& choiceItems2.get(j).getName()
											.equals("")) {

								dropDownText = dropDownText
										+ ","
										+ mContext
												.getString(R.string.TipReportAdapter_str1);
							} else {
								dropDownText = dropDownText + ","
										+ choiceItems2.get(j).getName();
							}
						}
					}
				}
				tv_drop_down1.setText(dropDownText);
				choiceItemTextViewLay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Multiple selection unless the option's type is "single".
						boolean showMultipart = !option.getType().equals(
								"single");
						MyTipReportDropDownDialog.Builder builder = new MyTipReportDropDownDialog.Builder(
								mContext);

						builder.setTitle(R.string.MyTipReportDropDownDialog_str1);

						builder.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						// The dialog lists the option's own child list. On confirm, its callback
						// gets selectMap, which holds the decimal index of each checked item as a
						// key ("0", "1", ...), and items are matched by that index.
						final MyTipReportDropDownDialog dialog = builder
								.create(option.getOptions(),

								showMultipart,
										new MyTipReportDropDownDialog.PostiveBtnClickListener() {

											@Override
											public void postiveBtnClickListener(
													Map<String, String> selectMap) {

												// For each item, isSelected means its state changed:
												// it is now checked but was not "1", or it is now
												// unchecked but was "1". The value is rewritten
												// either way, and checked items are appended to the
												// new summary text.
												boolean isRemove = false;
												String dropDownText = "";
												List<MyTipOption> choiceItems3 = option
														.getOptions();
												for (int i = 0; i < choiceItems3
														.size(); i++) {
													MyTipOption choiceItem = choiceItems3
															.get(i);
													String isCheck = selectMap.get(""
															+ i);
													boolean isSelected = false;

													if (isCheck != null) {
														isSelected = !choiceItem
																.getValue()
																.equals("1");
														choiceItem
																.setValue("1");

														if (dropDownText
																.equals("")) {
															if (choiceItem != null
																	&& choiceItem
																			.getType() != null
																	&& choiceItem
																			.getType()
																			.equals("other option")
																	&& choiceItem
																			.getName()
																			.equals("")) {

																dropDownText = ""
																		+ mContext
																				.getString(R.string.TipReportAdapter_str1);
															} else {
																dropDownText = choiceItem
																		.getName();
															}
														} else {
															if (choiceItem != null
																	&& choiceItem
																			.getType() != null
																	&& choiceItem
																			.getType()
																			.equals("other option")
																	&& choiceItem
																			.getName()
																			.equals("")) {

																dropDownText = dropDownText
																		+ ","
																		+ mContext
																				.getString(R.string.TipReportAdapter_str1);
															} else {
																dropDownText = dropDownText
																		+ ","
																		+ choiceItem
																				.getName();
															}
														}

													} else {
														isSelected = choiceItem
																.getValue()
																.equals("1");
														choiceItem
																.setValue("0");
													}

													if (isSelected) {

														if (!TipTypeActivity.isHidden
																&& (mContext instanceof TipTypeActivity)
																&& editable) {
															((InputMethodManager) mContext
																	.getSystemService(mContext.INPUT_METHOD_SERVICE))
																	.toggleSoftInput(
																			0,
																			InputMethodManager.HIDE_NOT_ALWAYS);
															TipTypeActivity.isHidden = true;
														}

														// A newly checked item adds its dependents; a newly
														// unchecked one removes them with removeChild, which
														// also resets them to their defaults. isRemove
														// records that myTipOptions changed.
														if (isCheck != null) {

															if (selectionMap
																	.get(option
																			.getName()
																			+ option.getChoiceId()) != null) {
																List<MyTipOption> tempList = selectionMap
																		.get(option
																				.getName()
																				+ option.getChoiceId())
																		.get(choiceItem
																				.getName());
																if (tempList != null) {

																	// Dependents go right after the choice: with the
																	// choice at index 3 of 6, they are inserted at 4;
																	// for the last option, they are appended.
																	if (optionPostion < myTipOptions
																			.size() - 1) {
																		myTipOptions
																				.addAll(optionPostion + 1,
																						tempList);
																	} else {

																		myTipOptions
																				.addAll(tempList);
																	}

																	isRemove = true;
																}

															}

														} else {
															if (selectionMap
																	.get(option
																			.getName()
																			+ option.getChoiceId()) != null) {
																List<MyTipOption> temList;
																temList = selectionMap
																		.get(option
																				.getName()
																				+ option.getChoiceId())
																		.get(choiceItem
																				.getName());
																if (temList != null) {
																	ArrayList<String> childIdList = new ArrayList<String>();
																	removeChild(
																			temList,
																			childIdList);
																	isRemove = true;
																}
															}
														}
														// Single selection: every item whose name differs
														// from the changed one is set to "0" and its
														// dependents are removed. This also runs when the
														// changed item was just unchecked.
														if (option.getType()
																.equals(
																		"single")) {
															for (int k = 0; k < option
																	.getOptions()
																	.size(); k++) {

																if (!option
																		.getOptions()
																		.get(k)
																		.getName()
																		.equals(""
																				+ choiceItem
																						.getName())) {
																	MyTipOption goalOption = option
																			.getOptions()
																			.get(k);
																	goalOption
																			.setValue("0");
																	if (selectionMap
																			.get(option
																					.getName()
																					+ option.getChoiceId()) != null) {
																		List<MyTipOption> temList;
																		temList = selectionMap
																				.get(option
																						.getName()
																						+ option.getChoiceId())
																				.get(goalOption
																						.getName());
																		if (temList != null) {
																			ArrayList<String> childIdList = new ArrayList<String>();
																			removeChild(
																					temList,
																					childIdList);
																			isRemove = true;
																		}
																	}
																}
															}
														}

													}

												}

												tv_drop_down1
														.setText(dropDownText);
												// Only a change to myTipOptions needs a full
												// rebuild; otherwise the item values are already set
												// and only the summary text is updated in place.
												if (isRemove) {
													notifyDataSetChanged();
												}

											}

											@Override
											public void negtiveBtnClickListener() {

											}
										});
						dialog.show();
					}
				});

				parentLayout.addView(choiceItemTextViewLay);
			} else {

				// Each item adds its check icon to ivCheckImageViews before any skip, so index k
				// in that list matches item k, and single-selection clicks can clear all the other
				// icons by index.
				List<MyTipOption> choiceItems2 = option.getOptions();
				List<ImageView> ivCheckImageViews = new ArrayList<ImageView>();
				for (int j = 0; j < choiceItems2.size(); j++) {
					final int itemPostion = j;
					final MyTipOption choiceItem = choiceItems2.get(j);
					final List<ImageView> iv_check_items = ivCheckImageViews;
					// An "other option" item is a free-text entry: its name holds the text typed
					// into et_info, and its dependents are looked up under that text.
					if (choiceItem != null && choiceItem.getType() != null
							&& choiceItem.getType().equals("other option")) {
						View optionView = LayoutInflater.from(mContext)
								.inflate(R.layout.showtip_adapter_other_item,
										null);
						LinearLayout other_item_lay_parent = (LinearLayout) optionView
								.findViewById(R.id.other_item_lay_parent);
						final LinearLayout other_item_lay = (LinearLayout) optionView
								.findViewById(R.id.other_item_lay);
						final TextView choiceItemTextview = (TextView) optionView
								.findViewById(R.id.tv_other_tag);
						final TextView tv_other_info = (TextView) optionView
								.findViewById(R.id.tv_other_info);
						final EditText et_info = (EditText) optionView
								.findViewById(R.id.et_info);
						final ImageView iv_check = (ImageView) optionView
								.findViewById(R.id.iv_check);
						iv_check.setVisibility(View.VISIBLE);
						et_info.setVisibility(View.VISIBLE);

						choiceItemTextview
								.setText(R.string.TipReportAdapter_str1);

						// Single selection uses radio icons; multiple selection uses checkbox
						// icons.
						if (choiceItem.getValue().equals("1")) {
							if (option.getType().equals("single")) {
								iv_check.setImageResource(R.mipmap.radio_btn_check);
							} else {
								iv_check.setImageResource(R.mipmap.iv_checked);
							}
						} else {
							if (option.getType().equals("single")) {
								iv_check.setImageResource(R.mipmap.radio_btn_no_check);
							} else {
								iv_check.setImageResource(R.mipmap.iv_no_checked);
							}
						}

						ivCheckImageViews.add(iv_check);
						// Read-only mode hides the icon and skips an unchecked item (value "" or
						// "0") after its icon has been recorded.
						if (type == 1) {

							iv_check.setVisibility(View.GONE);
							if (choiceItem.getValue().equals("")
									|| choiceItem.getValue().equals("0")) {
								continue;
							}
						}
						tv_other_info.setVisibility(View.GONE);
						other_item_lay_parent.removeAllViews();

						// setFilters replaces any filters the layout set. A positive textLen also
						// caps the input through setMaxByteLength; otherwise no cap is set here.
						if (choiceItem.getTextLen() > 0) {
							EmojiFilter emojiFilter = new EmojiFilter();
							emojiFilter.setMaxByteLength(choiceItem
									.getTextLen());
							et_info.setFilters(new InputFilter[] { emojiFilter });
						} else {
							EmojiFilter emojiFilter = new EmojiFilter();
							et_info.setFilters(new InputFilter[] { emojiFilter });
						}

						// Restores the stored text with the caret at its end; a failure to place
						// the caret is ignored.
						if (choiceItem.getName() != null
								&& !choiceItem.getName().equals("")) {
							et_info.setText(choiceItem.getName());

							try {
								et_info.setSelection(choiceItem.getName()
										.length());
							} catch (Exception e) {

							}
						}

						// A non-editable form disables the field; an editable one shows the
						// choice's default value as a hint, if it has one.
						if (!editable) {
							et_info.setEnabled(false);
						} else {
							if (option.getDefaultValue() != null
									&& !option.getDefaultValue().equals("")) {
								et_info.setHintTextColor(mContext
										.getResources().getColor(
												R.color.hint_text_color));
								et_info.setHint(option.getDefaultValue());
							}
						}
						// After a rebuild, the field whose option index equals selectedIndex takes
						// focus again and its caret goes back to editTextSelection. An
						// out-of-range caret throws, and the exception is ignored.
						if (selectedIndex != -1 && selectedIndex == optionPostion) {
							et_info.requestFocus();
							try {
								et_info.setSelection(editTextSelection);
							} catch (Exception e) {
							}
						}
						// Typing keeps the item's name equal to the text. If the item was
						// unchecked, the first non-empty text selects it: dependents stored under
						// the new text are inserted after the choice, in single mode the other
						// items are reset and their dependents removed, and the value becomes "1".
						// Rows are rebuilt if myTipOptions changed; otherwise the icons are
						// updated in place.
						et_info.addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {

								if (s != null && !s.toString().equals("")) {
									choiceItem.setName(s.toString());

									if (choiceItem.getValue().equals("0")) {

										boolean isRemvce = false;
										if (selectionMap.get(option.getName()
												+ option.getChoiceId()) != null) {
											List<MyTipOption> tempList;
											tempList = selectionMap.get(
													option.getName()
															+ option.getChoiceId())
													.get(choiceItem.getName());

											if (tempList != null) {

												if (optionPostion < myTipOptions
														.size() - 1) {

													myTipOptions.addAll(
															optionPostion + 1,
															tempList);
												} else {

													myTipOptions
															.addAll(tempList);
												}

												isRemvce = true;
											}

										}

										if (option.getType().equals("single")) {
											for (int k = 0; k < option
													.getOptions().size(); k++) {

												if (!option.getOptions()
														.get(k).getName()
														.equals(""
																+ choiceItem
																		.getName())) {
													MyTipOption goalOption = option
															.getOptions().get(k);
													goalOption.setValue("0");
													if (selectionMap.get(option
															.getName()
															+ option.getChoiceId()) != null) {
														List<MyTipOption> temList;
														temList = selectionMap
																.get(option
																		.getName()
																		+ option.getChoiceId())
																.get(goalOption
																		.getName());
														if (temList != null) {
															ArrayList<String> childIdList = new ArrayList<String>();
															removeChild(
																	temList,
																	childIdList);
															isRemvce = true;
														}
													}

												}

											}
											choiceItem.setValue("1");
										} else {
											choiceItem.setValue("1");
										}
										if (isRemvce) {
											notifyDataSetChanged();
										} else {

											if (option.getType().equals(
													"single")) {
												for (int k = 0; k < iv_check_items
														.size(); k++) {
													if (k != itemPostion) {
														iv_check_items
																.get(k)
																.setImageResource(R.mipmap.radio_btn_no_check);
													}
												}

												if (choiceItem.getValue()
														.equals("1")) {
													iv_check.setImageResource(R.mipmap.radio_btn_check);
												} else {
													iv_check.setImageResource(R.mipmap.radio_btn_no_check);
												}

											} else {
												if (choiceItem.getValue()
														.equals("1")) {
													iv_check.setImageResource(R.mipmap.iv_checked);

												} else {
													iv_check.setImageResource(R.mipmap.iv_no_checked);
												}
											}

										}
									}
								} else {

									// Clearing all the text unchecks a checked item and removes
									// the dependents stored under its old name. With text "a",
									// deleting it looks up "a", because the name is set to "" only
									// afterwards.
									if (choiceItem.getValue().equals("1")) {
										choiceItem.setValue("0");
										choiceItemTextview
												.setBackgroundResource(0);
										if (selectionMap.get(option.getName()
												+ option.getChoiceId()) != null) {
											List<MyTipOption> temList;
											temList = selectionMap
													.get(option.getName()
															+ option.getChoiceId())
													.get(choiceItem.getName());
											if (temList != null) {
												ArrayList<String> childIdList = new ArrayList<String>();
												removeChild(temList,
														childIdList);

											}
										}

									}
									choiceItem.setName("");
								}

							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
								// start + after is where the caret will be once the change is
								// applied.
								editTextSelection = start + after;

							}

							@Override
							public void afterTextChanged(Editable s) {

							}
						});

						// Tapping the row toggles the item. An unchecked item inserts its
						// dependents, a checked one removes them, and in single mode every other
						// item is then reset and loses its dependents. A single-selection item
						// that was already checked becomes unchecked, so a single choice can end
						// with nothing selected.
						other_item_lay.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {

								if (!TipTypeActivity.isHidden
										&& (mContext instanceof TipTypeActivity)
										&& editable) {
									((InputMethodManager) mContext
											.getSystemService(mContext.INPUT_METHOD_SERVICE))
											.toggleSoftInput(
													0,
													InputMethodManager.HIDE_NOT_ALWAYS);
									TipTypeActivity.isHidden = true;
								}

								boolean isRemvce = false;
								if (choiceItem.getValue().equals("0")) {
									if (selectionMap.get(option.getName()
											+ option.getChoiceId()) != null) {
										List<MyTipOption> temList;
										temList = selectionMap.get(
												option.getName()
														+ option.getChoiceId())
												.get(choiceItem.getName());
										if (temList != null) {

											if (optionPostion < myTipOptions
													.size() - 1) {

												myTipOptions.addAll(
														optionPostion + 1,
														temList);
											} else {
												myTipOptions.addAll(temList);
											}
											isRemvce = true;

										}

									}
								} else {
									if (selectionMap.get(option.getName()
											+ option.getChoiceId()) != null) {
										List<MyTipOption> temList;
										temList = selectionMap.get(
												option.getName()
														+ option.getChoiceId())
												.get(choiceItem.getName());
										if (temList != null) {

											ArrayList<String> childIdList = new ArrayList<String>();

											removeChild(temList, childIdList);

											isRemvce = true;
										}

									}

								}

								if (option.getType().equals("single")) {

									for (int k = 0; k < option.getOptions()
											.size(); k++) {

										if (!option.getOptions().get(k)
												.getName()
												.equals(""
														+ choiceItem.getName())) {
											MyTipOption goalOption = option
													.getOptions().get(k);
											goalOption.setValue("0");
											if (selectionMap.get(option
													.getName()
													+ option.getChoiceId()) != null) {
												List<MyTipOption> temList;
												temList = selectionMap.get(
														option.getName()
																+ option.getChoiceId())
														.get(goalOption
																.getName());
												if (temList != null) {
													ArrayList<String> childIdList = new ArrayList<String>();
													removeChild(temList,
															childIdList);
													isRemvce = true;
												}
											}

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

								// A changed field list needs a full rebuild. Otherwise only the
								// icons change, and in single mode every other row's icon is set
								// to unchecked by its index.
								if (isRemvce) {
									Log.i("lujingang", "onclick choiceItemTextView");
									notifyDataSetChanged();
								} else {
									if (option.getType().equals("single")) {
										for (int k = 0; k < iv_check_items
												.size(); k++) {
											if (k != itemPostion) {
												iv_check_items
														.get(k)
														.setImageResource(R.mipmap.radio_btn_no_check);
											}
										}

										if (choiceItem.getValue().equals("1")) {
											iv_check.setImageResource(R.mipmap.radio_btn_check);
										} else {
											iv_check.setImageResource(R.mipmap.radio_btn_no_check);
										}

									} else {
										if (choiceItem.getValue().equals("1")) {
											iv_check.setImageResource(R.mipmap.iv_checked);

										} else {
											iv_check.setImageResource(R.mipmap.iv_no_checked);
										}
									}

								}
								Log.i("lujingang", "onclick choiceItemTextView");

							}
						});
						parentLayout.addView(other_item_lay);

						// After an unchecked item is built, any of its dependents still present in
						// myTipOptions, for example from the initial data, are removed. If
						// removeChild reports a removal, the rebuild is posted to the scroll
						// view's queue, so it runs after the current build loop rather than inside
						// it.
						if (choiceItem.getValue().equals("0")) {
							if (selectionMap.get(option.getName()
									+ option.getChoiceId()) != null) {
								List<MyTipOption> temList;
								temList = selectionMap.get(
										option.getName() + option.getChoiceId())
										.get(choiceItem.getName());
								if (temList != null) {

									ArrayList<String> childIdList = new ArrayList<String>();

									removeChild(temList, childIdList);
									Log.i("lujingang",
											"isRemvce000=" + childIdList.size());
									// childIdList gets one entry for each removeAll in removeChild
									// that changed myTipOptions, so a non-empty list means rows
									// must change.
									if (childIdList.size() > 0) {
										scroll_tip_report.post(new Runnable() {
											@Override
											public void run() {
												notifyDataSetChanged();
											}
										});
									}
								}

							}

						}

					} else {
						// A plain item: a label with the item's name and the check icon, with the
						// text field hidden.
						View optionView = LayoutInflater.from(mContext)
								.inflate(R.layout.showtip_adapter_other_item,
										null);
						LinearLayout other_item_lay_parent = (LinearLayout) optionView
								.findViewById(R.id.other_item_lay_parent);
						final LinearLayout other_item_lay = (LinearLayout) optionView
								.findViewById(R.id.other_item_lay);
						final TextView choiceItemTextview = (TextView) optionView
								.findViewById(R.id.tv_other_tag);
						final TextView tv_other_info = (TextView) optionView
								.findViewById(R.id.tv_other_info);
						final EditText et_info = (EditText) optionView
								.findViewById(R.id.et_info);
						final ImageView iv_check = (ImageView) optionView
								.findViewById(R.id.iv_check);
						iv_check.setVisibility(View.VISIBLE);
						et_info.setVisibility(View.GONE);
						other_item_lay_parent.removeAllViews();
						ivCheckImageViews.add(iv_check);

						if (type == 1) {
							iv_check.setVisibility(View.GONE);
							if (choiceItem.getValue().equals("")
									|| choiceItem.getValue().equals("0")) {
								continue;
							}
						}
						choiceItemTextview.setTextColor(mContext.getResources()
								.getColor(R.color.describe_info_color));
						choiceItemTextview.setText(choiceItem.getName());
						choiceItemTextview.setTextAppearance(mContext,
								R.style.content_normal_little_small_text);

						if (choiceItem.getValue().equals("1")) {
							if (option.getType().equals("single")) {
								iv_check.setImageResource(R.mipmap.radio_btn_check);
							} else {
								iv_check.setImageResource(R.mipmap.iv_checked);
							}
						} else {
							if (option.getType().equals("single")) {
								iv_check.setImageResource(R.mipmap.radio_btn_no_check);
							} else {
								iv_check.setImageResource(R.mipmap.iv_no_checked);
							}
						}

						parentLayout.addView(other_item_lay);
						// Same toggle as the free-text item above, keyed by the item's fixed name.
						// When myTipOptions changes, it sets this row's icon before rebuilding.
						other_item_lay.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {

								if (!TipTypeActivity.isHidden
										&& (mContext instanceof TipTypeActivity)
										&& editable) {
									((InputMethodManager) mContext
											.getSystemService(mContext.INPUT_METHOD_SERVICE))
											.toggleSoftInput(
													0,
													InputMethodManager.HIDE_NOT_ALWAYS);
									TipTypeActivity.isHidden = true;
								}

								boolean isRemvce = false;
								if (choiceItem.getValue().equals("0")) {
									if (selectionMap.get(option.getName()
											+ option.getChoiceId()) != null) {
										List<MyTipOption> temList;
										temList = selectionMap.get(
												option.getName()
														+ option.getChoiceId())
												.get(choiceItem.getName());
										if (temList != null) {

											if (optionPostion < myTipOptions
													.size() - 1) {

												myTipOptions.addAll(
														optionPostion + 1,
														temList);
											} else {

												myTipOptions.addAll(temList);
											}
											isRemvce = true;
										}

									}
								} else {
									if (selectionMap.get(option.getName()
											+ option.getChoiceId()) != null) {
										List<MyTipOption> temList;
										temList = selectionMap.get(
												option.getName()
														+ option.getChoiceId())
												.get(choiceItem.getName());
										if (temList != null) {

											ArrayList<String> childIdList = new ArrayList<String>();
											removeChild(temList, childIdList);
											isRemvce = true;
										}
									}

								}

								if (option.getType().equals("single")) {
									for (int k = 0; k < option.getOptions()
											.size(); k++) {
										if (!option.getOptions().get(k)
												.getName()
												.equals(""
														+ choiceItem.getName())) {
											MyTipOption goalOption = option
													.getOptions().get(k);
											goalOption.setValue("0");
											if (selectionMap.get(option
													.getName()
													+ option.getChoiceId()) != null) {
												List<MyTipOption> temList;
												temList = selectionMap.get(
														option.getName()
																+ option.getChoiceId())
														.get(goalOption
																.getName());
												if (temList != null) {
													ArrayList<String> childIdList = new ArrayList<String>();
													removeChild(temList,
															childIdList);
													isRemvce = true;
												}
											}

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

								if (isRemvce) {
									Log.i("lujingang", "onclick choiceItemTextView");
									if (choiceItem.getValue().equals("1")) {

										if (option.getType().equals("single")) {
											iv_check.setImageResource(R.mipmap.radio_btn_check);
										} else {
											iv_check.setImageResource(R.mipmap.iv_checked);
										}
									} else {
										if (option.getType().equals("single")) {
											iv_check.setImageResource(R.mipmap.radio_btn_no_check);
										} else {
											iv_check.setImageResource(R.mipmap.iv_no_checked);
										}
									}
									notifyDataSetChanged();
								} else {
									if (option.getType().equals("single")) {
										for (int k = 0; k < iv_check_items
												.size(); k++) {
											if (k != itemPostion) {
												iv_check_items
														.get(k)
														.setImageResource(R.mipmap.radio_btn_no_check);
											}
										}

										if (choiceItem.getValue().equals("1")) {
											iv_check.setImageResource(R.mipmap.radio_btn_check);
										} else {
											iv_check.setImageResource(R.mipmap.radio_btn_no_check);
										}

									} else {
										if (choiceItem.getValue().equals("1")) {
											iv_check.setImageResource(R.mipmap.iv_checked);

										} else {
											iv_check.setImageResource(R.mipmap.iv_no_checked);
										}
									}
								}
							}
						});

						// Same cleanup of stale dependents as for free-text items, but the rebuild
						// is called at once instead of being posted.
						if (choiceItem.getValue().equals("0")) {
							if (selectionMap.get(option.getName()
									+ option.getChoiceId()) != null) {
								List<MyTipOption> temList;
								temList = selectionMap.get(
										option.getName() + option.getChoiceId())
										.get(choiceItem.getName());
								if (temList != null) {

									ArrayList<String> childIdList = new ArrayList<String>();

									removeChild(temList, childIdList);
									Log.i("lujingang",
											"isRemvce000=" + childIdList.size());
									if (childIdList.size() > 0) {
										notifyDataSetChanged();
									}
								}

							}

						}

					}
				}

			}

			// Each Choice ends with a divider, whichever layout was used.
			View split_view = LayoutInflater.from(mContext).inflate(
					R.layout.tip_split_view, null);
			parentLayout.addView(split_view);
		} else if (option.getTag().equals("Text")) {
			// A Text option of type "radio" becomes a CheckBox bound to the value: "1" is checked
			// and anything else unchecked. Each click writes "1" or "0" from the box's new state.
			// Other Text options are a plain label.
			if (option.getType().equals("radio")) {
				final CheckBox choicetitle = new CheckBox(mContext);
				choicetitle.setTextColor(mContext.getResources().getColor(
						R.color.normal_black_color));
				choicetitle.setText(option.getName());
				choicetitle.setTextAppearance(mContext,
						R.style.content_normal_text);
				TextPaint tp = choicetitle.getPaint();
				LinearLayout.LayoutParams choiceTitleParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				choiceTitleParams.gravity = Gravity.CENTER_VERTICAL;
				choiceTitleParams.setMargins(0, 10, 0, 10);
				choicetitle.setLayoutParams(choiceTitleParams);

				parentLayout.addView(choicetitle);

				if (option.getValue().equals("1")) {
					choicetitle.setChecked(true);
				} else {
					choicetitle.setChecked(false);
				}
				choicetitle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!TipTypeActivity.isHidden
								&& (mContext instanceof TipTypeActivity)
								&& editable) {
							((InputMethodManager) mContext
									.getSystemService(mContext.INPUT_METHOD_SERVICE))
									.toggleSoftInput(
											0,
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
				TextView basicTipInfoTextView = new TextView(mContext);
				basicTipInfoTextView.setTextColor(mContext.getResources()
						.getColor(R.color.normal_black_color));
				basicTipInfoTextView.setText(option.getName());
				basicTipInfoTextView.setTextAppearance(mContext,
						R.style.content_normal_text);
				LinearLayout.LayoutParams basicTipInfoTextViewParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				basicTipInfoTextViewParams.gravity = Gravity.CENTER_VERTICAL;
				basicTipInfoTextViewParams.setMargins(0, 10, 0, 10);
				basicTipInfoTextView.setLayoutParams(basicTipInfoTextViewParams);

				parentLayout.addView(basicTipInfoTextView);
			}

			View split_view = LayoutInflater.from(mContext).inflate(
					R.layout.tip_split_view, null);
			parentLayout.addView(split_view);
		} else if (option.getTag().equals("Textbox")) {

			// Textbox: the name as a label above a full-width text field, whose every change is
			// written into the option's value.
			TextView basicTipInfoTextView = new TextView(mContext);
			basicTipInfoTextView.setTextColor(mContext.getResources().getColor(
					R.color.normal_black_color));
			basicTipInfoTextView.setText(option.getName());
			basicTipInfoTextView.setTextAppearance(mContext,
					R.style.content_normal_text);
			LinearLayout.LayoutParams basicTipInfoTextViewParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			basicTipInfoTextViewParams.gravity = Gravity.CENTER_VERTICAL;
			basicTipInfoTextViewParams.setMargins(0, 10, 0, 10);
			basicTipInfoTextView.setLayoutParams(basicTipInfoTextViewParams);

			View optionView = LayoutInflater.from(mContext).inflate(
					R.layout.showtip_adapter_other_item, null);
			LinearLayout other_item_lay_parent = (LinearLayout) optionView
					.findViewById(R.id.other_item_lay_parent);
			final LinearLayout other_item_lay = (LinearLayout) optionView
					.findViewById(R.id.other_item_lay);
			LinearLayout text_lay = (LinearLayout) optionView
					.findViewById(R.id.text_lay);
			TextView tv_other_tag = (TextView) optionView
					.findViewById(R.id.tv_other_tag);
			TextView tv_other_info = (TextView) optionView
					.findViewById(R.id.tv_other_info);
			EditText et_info = (EditText) optionView
					.findViewById(R.id.et_info);
			et_info.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams other_item_lay_params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			other_item_lay_params.gravity = Gravity.CENTER_VERTICAL;
			other_item_lay_params.setMargins(0, 10, 0, 10);
			other_item_lay.setLayoutParams(other_item_lay_params);

			tv_other_tag.setVisibility(View.GONE);
			tv_other_info.setVisibility(View.GONE);
			text_lay.setVisibility(View.GONE);
			other_item_lay_parent.removeAllViews();

			LinearLayout.LayoutParams et_info_params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			et_info_params.setMargins(0, 5, 0, 5);
			et_info.setLayoutParams(et_info_params);

			parentLayout.addView(basicTipInfoTextView);

			parentLayout.addView(other_item_lay);

			// A non-editable field is disabled; an editable one shows the option's default value
			// as a hint, if there is one.
			if (!editable) {
				et_info.setEnabled(false);
			} else {
				if (option.getDefaultValue() != null
						&& !option.getDefaultValue().equals("")) {
					et_info.setHintTextColor(mContext.getResources().getColor(
							R.color.hint_text_color));
					et_info.setHint(option.getDefaultValue());
				}
			}

			// A positive textLen caps the input through setMaxByteLength; otherwise no cap is set
			// here.
			EmojiFilter input = new EmojiFilter();
			if (option.getTextLen() > 0) {
				input.setMaxByteLength(option.getTextLen());
			}
			et_info.setFilters(new InputFilter[] { input });

			// Setting the caret after setText places it at the end of the restored value.
			if (option.getValue() != null) {
				et_info.setText(option.getValue());
				et_info.setSelection(et_info.getText().length());
			}
			if (selectedIndex != -1 && selectedIndex == optionPostion) {
				et_info.requestFocus();
				try {
					et_info.setSelection(editTextSelection);
				} catch (Exception e) {
				}
			}

			et_info.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Each change overwrites the option's value with the whole current text.
					if (s != null && s.toString() != null) {
						option.setValue(s.toString());
					} else {
						option.setValue("");
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					editTextSelection = start + after;
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			View split_view = LayoutInflater.from(mContext).inflate(
					R.layout.tip_split_view, null);

			parentLayout.addView(split_view);

		} else if (option.getTag().equals("Title")) {

			// Title: a non-editable option is shown as a label plus a static text holding its
			// value, and the value is copied into TipTypeActivity.title. An editable option gets a
			// text field and an error label, sets TipTypeActivity.isHasTitleOption, and copies a
			// non-blank value into the title at build time and on each change.
			TextView basicTipInfoTextView = new TextView(mContext);
			basicTipInfoTextView.setTextColor(mContext.getResources().getColor(
					R.color.normal_black_color));
			basicTipInfoTextView.setText(option.getName());
			basicTipInfoTextView.setTextAppearance(mContext,
					R.style.content_normal_text);
			LinearLayout.LayoutParams basicTipInfoTextViewParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			basicTipInfoTextViewParams.gravity = Gravity.CENTER_VERTICAL;
			basicTipInfoTextViewParams.setMargins(0, 10, 0, 10);
			basicTipInfoTextView.setLayoutParams(basicTipInfoTextViewParams);

			if (!option.isEditAble()) {

				TextView et_title = new TextView(mContext);
				LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutParams1.setMargins(0, 10, 0, 10);
				et_title.setLayoutParams(layoutParams1);
				et_title.setText(option.getValue());
				et_title.setTextColor(mContext.getResources().getColor(
						R.color.normal_black_color));
				TipTypeActivity.title = "" + option.getValue();

				parentLayout.addView(basicTipInfoTextView);
				parentLayout.addView(et_title);

			} else {
				TipTypeActivity.isHasTitleOption=true;
				View optionView = LayoutInflater.from(mContext).inflate(
						R.layout.showtip_adapter_other_item, null);
				LinearLayout other_item_lay_parent = (LinearLayout) optionView
						.findViewById(R.id.other_item_lay_parent);
				final LinearLayout other_item_lay = (LinearLayout) optionView
						.findViewById(R.id.other_item_lay);
				LinearLayout text_lay = (LinearLayout) optionView
						.findViewById(R.id.text_lay);
				TextView tv_other_tag = (TextView) optionView
						.findViewById(R.id.tv_other_tag);
				TextView tv_other_info = (TextView) optionView
						.findViewById(R.id.tv_other_info);
				final TextView tv_error_info = (TextView) optionView
						.findViewById(R.id.tv_error_info);
				final EditText et_info = (EditText) optionView
						.findViewById(R.id.et_info);
				et_info.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams other_item_lay_params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				other_item_lay_params.gravity = Gravity.CENTER_VERTICAL;
				other_item_lay_params.setMargins(0, 10, 0, 10);
				other_item_lay.setLayoutParams(other_item_lay_params);

				tv_other_tag.setPadding(10, 10, 10, 10);
				tv_other_tag.setVisibility(View.GONE);
				tv_other_info.setVisibility(View.GONE);
				text_lay.setVisibility(View.GONE);
				other_item_lay_parent.removeAllViews();

				if (option.getTextLen() > 0) {
					EmojiFilter input = new EmojiFilter();
					input.setMaxByteLength(option.getTextLen());
					et_info.setFilters(new InputFilter[] { input });
				} else {
					EmojiFilter input = new EmojiFilter();

					et_info.setFilters(new InputFilter[] { input });
				}

				LinearLayout.LayoutParams et_info_params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				et_info_params.setMargins(0, 5, 0, 5);
				et_info.setLayoutParams(et_info_params);

				LinearLayout.LayoutParams error_info_params = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				error_info_params.setMargins(0, 0, 0, 0);
				tv_error_info.setLayoutParams(error_info_params);

				parentLayout.addView(basicTipInfoTextView);

				parentLayout.addView(other_item_lay);

				if (!editable) {
					et_info.setEnabled(false);
				}

				// A blank stored value is neither shown nor copied, so the static title keeps
				// whatever it held before.
				if (option.getValue() != null
						&& !option.getValue().trim().equals("")) {
					et_info.setText(option.getValue());
					et_info.setSelection(option.getValue().length());
					TipTypeActivity.title = "" + option.getValue();
				}

				if (option.getDefaultValue() != null
						&& !option.getDefaultValue().trim().equals("")
						&& editable) {
					et_info.setHintTextColor(mContext.getResources().getColor(
							R.color.hint_text_color));
					et_info.setHint(option.getDefaultValue());
				}

				Log.i("lujingang", "Title selectedIndex="+selectedIndex+"position="+optionPostion);
				if (selectedIndex != -1 && selectedIndex == optionPostion) {
					et_info.requestFocus();
					try {
						et_info.setSelection(editTextSelection);
					} catch (Exception e) {
					}
				}
				// The error shows only when isNeedShowTitleErrorInfo is set and the field is blank
				// after trimming. Typing non-blank text hides it at once, but clearing the field
				// again does not bring it back until the next rebuild.
				if (isNeedShowTitleErrorInfo) {
					if (et_info.getText().toString().trim().equals("")) {
						tv_error_info.setVisibility(View.VISIBLE);
					} else {
						tv_error_info.setVisibility(View.GONE);
					}
				} else {
					tv_error_info.setVisibility(View.GONE);
				}
				et_info.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						Log.i("lujingang", "addTextChangedListener onTextChanged start="+start+"before="+before);
						// Blank or whitespace-only text stores "" in both the option and
						// TipTypeActivity.title.
						if (s != null && s.toString() != null
								&& !s.toString().trim().equals("")) {
							option.setValue(s.toString());
							TipTypeActivity.title = s.toString();
							tv_error_info.setVisibility(View.GONE);
						} else {
							option.setValue("");
							TipTypeActivity.title = "";
						}

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						Log.i("lujingang", "addTextChangedListener beforeTextChanged start="+start+"after="+after);
						editTextSelection = start + after;
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
				// A non-editable title never shows the error label.
				if (!editable) {
					tv_error_info.setVisibility(View.GONE);
				}

			}

			View split_view = LayoutInflater.from(mContext).inflate(
					R.layout.tip_split_view, null);

			parentLayout.addView(split_view);

		} else if (option.getTag().equals("Attachment")) {
			// Read-only mode leaves out an attachment section with no files.
			if (option.getOptions().size() == 0 && type == 1) {
				return;
			}
			View tipReportPart2View = LayoutInflater.from(mContext).inflate(
					R.layout.tip_report_adapter_part2, null);
			LinearLayout tip_report_adapter_part2_parent = (LinearLayout) tipReportPart2View
					.findViewById(R.id.tip_report_adapter_part2_parent);
			RelativeLayout tip_report_adapter_part2 = (RelativeLayout) tipReportPart2View
					.findViewById(R.id.tip_report_adapter_part2);
			TextView tv_attachment = (TextView) tipReportPart2View
					.findViewById(R.id.tv_attachment);

			final ImageView img_attach_add = (ImageView) tipReportPart2View
					.findViewById(R.id.img_attach_add);
			tv_attachment.setText(option.getName());
			if (type == 1) {
				img_attach_add.setVisibility(View.GONE);
			}
			if (!editable) {
				img_attach_add.setEnabled(false);
			}
			// Opens ChooseFileActivity with chooseType 1, the option itself and a limit of 32
			// files; mContext must be an Activity here, or the cast throws. Paths chosen there are
			// merged when the static handler gets message what == 1, which reads
			// ChooseFileActivity.selectedPathMap.
			img_attach_add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (!TipTypeActivity.isHidden
							&& (mContext instanceof TipTypeActivity)
							&& editable) {
						((InputMethodManager) mContext
								.getSystemService(mContext.INPUT_METHOD_SERVICE))
								.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
						TipTypeActivity.isHidden = true;
					}

					Activity activity = (Activity) mContext;
					Intent intent = new Intent();
					intent.putExtra("chooseType", 1);
					intent.putExtra("attachOption", option);
					intent.putExtra("maxFiles", 32);
					intent.setClass(mContext, ChooseFileActivity.class);

					activity.startActivityForResult(intent, REQUESTCODE_FILE);

				}
			});

			tip_report_adapter_part2_parent.removeAllViews();

			parentLayout.addView(tip_report_adapter_part2);
			// One row per attached file, showing its name and FileUtils.getFileSize of its length.
			// The row's seek bar, spinner and icon are registered in the static maps under the
			// file's value, replacing the views from any earlier build.
			for (int j = 0; j < option.getOptions().size(); j++) {
				MyTipOption fileOption = option.getOptions().get(j);
				View tipReportPart3View = LayoutInflater.from(mContext)
						.inflate(R.layout.tip_report_adapter_part3, null);
				LinearLayout tip_report_adapter_part3_parent = (LinearLayout) tipReportPart3View
						.findViewById(R.id.tip_report_adapter_part3_parent);
				RelativeLayout tip_report_adapter_part3 = (RelativeLayout) tipReportPart3View
						.findViewById(R.id.tip_report_adapter_part3);
				TextView tv_file_name = (TextView) tipReportPart3View
						.findViewById(R.id.tv_file_name);
				TextView tv_file_info = (TextView) tipReportPart3View
						.findViewById(R.id.tv_file_info);
				final ImageView img_delete = (ImageView) tipReportPart3View
						.findViewById(R.id.img_file_delete_icon);

				final SeekBar progress_bar = (SeekBar) tipReportPart3View
						.findViewById(R.id.seek_bar);
				// Progress arrives as a percentage, hence the maximum of 100.
				progress_bar.setMax(100);
				final ProgressBar circle_processbar_icon = (ProgressBar) tipReportPart3View
						.findViewById(R.id.circle_processbar_icon);
				tip_report_adapter_part3_parent.removeAllViews();

				tv_file_name.setText(fileOption.getName());
				tv_file_info.setText(FileUtils.getFileSize(fileOption
						.getFileLength()));
				downLoadProgressViews.put(fileOption.getValue(), progress_bar);
				circle_processbar_icon_views.put(fileOption.getValue(),
						circle_processbar_icon);
				img_delete_views.put(fileOption.getValue(), img_delete);
				if (type == 1) {

					// Cache location of a downloaded attachment: SD path, JalsaTec, account, group
					// id, tipAttachment, tip id, file name. ChatActivity.groupEntity and
					// TipTypeActivity.tipEntity must both be set when a read-only attachment row
					// is built.
					final String value = FileUtils.getSDPath() + "/JalsaTec/"
							+ Constants.account + "/"
							+ ChatActivity.groupEntity.getGroupId()
							+ "/tipAttachment/"
							+ TipTypeActivity.tipEntity.getTipId() + "/"
							+ attachmentFileName(fileOption.getName());

					// file is the cached download location; the row's download icon is shown only
					// while no cached copy exists.
					File file = new File(value);

					// The value read as a local path; if a file exists there, it is opened
					// directly without downloading.
					final File localfile = new File(fileOption.getValue() + "");
					if (file.exists()) {
						img_delete.setVisibility(View.GONE);
					} else {
						img_delete.setVisibility(View.VISIBLE);
					}
					img_delete.setImageResource(R.mipmap.tip_attach_down);

					// A download still running from before this rebuild left its percentage in
					// TipTypeActivity.downingProcessMap, so the new row shows the bars at that
					// progress and hides the icon.
					if (TipTypeActivity.downingProcessMap.get(fileOption
							.getValue()) != null) {
						progress_bar.setVisibility(View.VISIBLE);
						circle_processbar_icon.setVisibility(View.VISIBLE);
						img_delete.setVisibility(View.GONE);
						progress_bar
								.setProgress(TipTypeActivity.downingProcessMap
										.get(fileOption.getValue()));
					} else {
						progress_bar.setVisibility(View.GONE);
						circle_processbar_icon.setVisibility(View.GONE);
					}
					// Tap order: ignore the tap while this file is downloading; open the cached
					// copy if it exists; otherwise open the local file if present. Otherwise, when
					// TipTypeActivity.downingUrlsMap has no entry for the value, start a download,
					// or show a network-error dialog if Constants.isOffline is set.
					tip_report_adapter_part3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (fileOption.isDowing()) {
								return;
							}

							if (!TipTypeActivity.isHidden
									&& (mContext instanceof TipTypeActivity)) {
								((InputMethodManager) mContext
										.getSystemService(mContext.INPUT_METHOD_SERVICE))
										.toggleSoftInput(
												0,
												InputMethodManager.HIDE_NOT_ALWAYS);
								TipTypeActivity.isHidden = true;
							}
							if (file.exists()) {
								try {
									Intent intent = TipReportLineLayoutAdapter
											.openFile(file.getAbsolutePath());
									if (intent != null) {
										// A null intent from openFile and a failure to start the
										// viewer both show the notice_str184 toast; duration 0 is
										// Toast.LENGTH_SHORT.
										mContext.startActivity(intent);
									} else {
										Toast.makeText(
												mContext,
												mContext.getResources()
														.getString(
																R.string.notice_str184),
												0).show();
									}
								} catch (Exception e) {
									Toast.makeText(
											mContext,
											mContext.getResources()
													.getString(
															R.string.notice_str184),
											0).show();
								}

								progress_bar.setVisibility(View.GONE);
								circle_processbar_icon.setVisibility(View.GONE);

							} else if (localfile.exists()) {

								Intent intent = TipReportLineLayoutAdapter
										.openFile(localfile.getAbsolutePath());
								mContext.startActivity(intent);

								progress_bar.setVisibility(View.GONE);
								circle_processbar_icon.setVisibility(View.GONE);

							} else if (!file.exists()
									&& TipTypeActivity.downingUrlsMap
											.get(fileOption.getValue()) == null) {

								if (Constants.isOffline) {
									MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
											mContext);
									builder.setCommentStr(R.string.network_error);
									builder.setTitle(R.string.dialog_title);
									builder.setPositiveButton(
											R.string.ok,
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													try {
														dialog.dismiss();
													} catch (Exception e) {
													}

												}
											});
									builder.setNegtiveInVisiable(true);
									builder.create().show();
									return;
								}

								// Creates the tip's attachment folder if it is missing, on the UI
								// thread, before the download starts.
								String directPath = FileUtils.getSDPath()
										+ "/JalsaTec/" + Constants.account
										+ "/"
										+ ChatActivity.groupEntity.getGroupId()
										+ "/tipAttachment/"
										+ TipTypeActivity.tipEntity.getTipId();
								File directFile = new File(directPath);
								if (!directFile.exists()) {
									directFile.mkdirs();
								}
								// The thread writes to "temp_" plus the name and renames that file
								// to the final path when the read loop ends, so the exists() check
								// on the final path does not match while the download is in
								// progress.
								String path = directPath + "/temp_"
										+ attachmentFileName(fileOption.getName());
								String path2 = directPath + "/"
										+ attachmentFileName(fileOption.getName());
								// Marks the option as downloading, so further taps on this row or
								// its icon return at once until a callback clears the flag.
								fileOption.setDowing(true);

								progress_bar.setVisibility(View.VISIBLE);
								circle_processbar_icon
										.setVisibility(View.VISIBLE);
								img_delete.setVisibility(View.GONE);

								// Callbacks run on the download thread: shared maps and flags are
								// updated there, and view changes are posted with runOnUiThread,
								// which requires mContext to be an Activity.
								new DownFileThread(fileOption.getValue(), path,
										path2, new DownloadCallBack() {
											@Override
											public void onUpdateProgress(
													final String url,
													final int progress2) {
												// Recording the percentage lets a rebuilt row resume
												// showing it.
												TipTypeActivity.downingProcessMap
														.put(url, progress2);
												try {

													Log.i("lujingang",
															"onUpdateProgress1"
																	+ " progress="
																	+ progress2
																	+ "url="
																	+ url);

													if (mContext != null) {
														((Activity) mContext)
																.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		Log.i("lujingang",
																				"onUpdateProgress2");
																		if (downLoadProgressViews != null) {
																			Log.i("lujingang",
																					"onUpdateProgress3"
																							+ " size="
																							+ downLoadProgressViews
																									.size());
																			// Updates the bar registered for this URL, which
																			// after a rebuild belongs to the new row, and also
																			// the bar captured when this row was built.
																			ProgressBar tempProgressBar = downLoadProgressViews
																					.get(""
																							+ url);

																			if (tempProgressBar != null) {
																				Log.i("lujingang",
																						"onUpdateProgress4");
																				tempProgressBar
																						.setProgress(progress2);
																			}
																		}
																		if (progress_bar != null) {
																			Log.i("lujingang",
																					"onUpdateProgress4");
																			progress_bar
																					.setProgress(progress2);
																		}
																	}
																});
													}
												} catch (Exception e) {
												}
											}

											@Override
											public void onDownloadSuccess(
													final String url) {

												// Success clears the downloading flag, the progress
												// and in-flight entries and any failure record, then
												// hides the bars and the download icon of both the
												// current row and the captured one.
												fileOption.setDowing(false);
												TipTypeActivity.downingProcessMap
														.remove(url);
												TipTypeActivity.downingUrlsMap
														.remove(url);

												TipReportLineLayoutAdapter.this.failedDownUrl
														.remove(""
																+ url);

												try {
													if (mContext != null) {
														((Activity) mContext)
																.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {

																		if (downLoadProgressViews != null) {

																			ProgressBar tempProgressBar = downLoadProgressViews
																					.get(""
																							+ url);

																			if (tempProgressBar != null) {
																				tempProgressBar
																						.setVisibility(View.GONE);
																			}
																		}
																		if (progress_bar != null) {
																			progress_bar
																					.setVisibility(View.GONE);

																		}
																		if (circle_processbar_icon_views != null) {

																			ProgressBar tempProgressBar = circle_processbar_icon_views
																					.get(""
																							+ url);

																			if (tempProgressBar != null) {
																				tempProgressBar
																						.setVisibility(View.GONE);
																			}
																		}
																		if (circle_processbar_icon != null) {
																			circle_processbar_icon
																					.setVisibility(View.GONE);
																		}
																		if (img_delete_views != null) {
																			ImageView imageView = img_delete_views
																					.get(""
																							+ url);
																			if (imageView != null) {
																				imageView
																						.setVisibility(View.GONE);
																			}
																		}
																		if (img_delete != null) {
																			img_delete
																					.setVisibility(View.GONE);

																		}
																	}
																});
													}
												} catch (Exception e) {
													Log.i("lujingang", "e"
															+ e.toString());
												}
											}

											@Override
											public void onDownloadStart() {

											}

											@Override
											public void onDownloadFail(
													final String url) {
												// Failure records the URL and clears the progress
												// and in-flight entries and the flag. It then hides
												// the bars and shows the download icon again, so the
												// user can retry.
												TipReportLineLayoutAdapter.this.failedDownUrl
														.put(""
																+ url, ""
																+ url);
												TipTypeActivity.downingProcessMap
														.remove(url);
												TipTypeActivity.downingUrlsMap
														.remove(url);
												fileOption.setDowing(false);
												try {
													if (mContext != null) {
														((Activity) mContext)
																.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		if (downLoadProgressViews != null) {

																			ProgressBar tempProgressBar = downLoadProgressViews
																					.get(""
																							+ url);

																			if (tempProgressBar != null) {
																				tempProgressBar
																						.setVisibility(View.GONE);
																			}
																		}
																		if (progress_bar != null) {
																			progress_bar
																					.setVisibility(View.GONE);

																		}
																		if (circle_processbar_icon_views != null) {

																			ProgressBar tempProgressBar = circle_processbar_icon_views
																					.get(""
																							+ url);

																			if (tempProgressBar != null) {
																				tempProgressBar
																						.setVisibility(View.GONE);
																			}
																		}
																		if (circle_processbar_icon != null) {
																			circle_processbar_icon
																					.setVisibility(View.GONE);
																		}
																		if (img_delete_views != null) {
																			ImageView imageView = img_delete_views
																					.get(""
																							+ url);
																			if (imageView != null) {
																				imageView
																						.setVisibility(View.VISIBLE);
																			}
																		}
																		if (img_delete != null) {

																			img_delete
																					.setVisibility(View.VISIBLE);

																		}
																	}
																});
													}
												} catch (Exception e) {
												}
											}
										}).start();
							}
							if (!TipTypeActivity.isHidden
									&& (mContext instanceof TipTypeActivity)
									&& editable) {
								((InputMethodManager) mContext
										.getSystemService(mContext.INPUT_METHOD_SERVICE))
										.toggleSoftInput(
												0,
												InputMethodManager.HIDE_NOT_ALWAYS);
								TipTypeActivity.isHidden = true;
							}

						}

					});

					// In read-only mode the icon is a download button that behaves the same as
					// tapping the row.
					img_delete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (fileOption.isDowing()) {
								return;
							}

							if (!TipTypeActivity.isHidden
									&& (mContext instanceof TipTypeActivity)) {
								((InputMethodManager) mContext
										.getSystemService(mContext.INPUT_METHOD_SERVICE))
										.toggleSoftInput(
												0,
												InputMethodManager.HIDE_NOT_ALWAYS);
								TipTypeActivity.isHidden = true;
							}
							if (file.exists()) {
								try {
									Intent intent = TipReportLineLayoutAdapter
											.openFile(file.getAbsolutePath());
									if (intent != null) {
										mContext.startActivity(intent);
									} else {
										Toast.makeText(
												mContext,
												mContext.getResources()
														.getString(
																R.string.notice_str184),
												0).show();
									}
								} catch (Exception e) {
									Toast.makeText(
											mContext,
											mContext.getResources()
													.getString(
															R.string.notice_str184),
											0).show();
								}

								progress_bar.setVisibility(View.GONE);
								circle_processbar_icon.setVisibility(View.GONE);

							} else if (localfile.exists()) {

								Intent intent = TipReportLineLayoutAdapter
										.openFile(localfile.getAbsolutePath());
								mContext.startActivity(intent);

								progress_bar.setVisibility(View.GONE);
								circle_processbar_icon.setVisibility(View.GONE);

							} else if (!file.exists()
									&& TipTypeActivity.downingUrlsMap
											.get(fileOption.getValue()) == null) {
								if (Constants.isOffline) {
									MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
											mContext);
									builder.setCommentStr(R.string.network_error);
									builder.setTitle(R.string.dialog_title);
									builder.setPositiveButton(
											R.string.ok,
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													try {
														dialog.dismiss();
													} catch (Exception e) {
													}

												}
											});
									builder.setNegtiveInVisiable(true);
									builder.create().show();
									return;
								}

								String directPath = FileUtils.getSDPath()
										+ "/JalsaTec/" + Constants.account
										+ "/"
										+ ChatActivity.groupEntity.getGroupId()
										+ "/tipAttachment/"
										+ TipTypeActivity.tipEntity.getTipId();
								File directFile = new File(directPath);
								if (!directFile.exists()) {
									directFile.mkdirs();
								}
								String path = directPath + "/temp_"
										+ attachmentFileName(fileOption.getName());
								String path2 = directPath + "/"
										+ attachmentFileName(fileOption.getName());
								fileOption.setDowing(true);

								progress_bar.setVisibility(View.VISIBLE);
								circle_processbar_icon
										.setVisibility(View.VISIBLE);
								img_delete.setVisibility(View.GONE);

								new DownFileThread(fileOption.getValue(), path,
										path2, new DownloadCallBack() {
											@Override
											public void onUpdateProgress(
													final String url,
													final int progress2) {
												TipTypeActivity.downingProcessMap
														.put(url, progress2);
												try {

													if (mContext != null) {
														((Activity) mContext)
																.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {

																		if (downLoadProgressViews != null) {
																			Log.i("lujingang",
																					"onUpdateProgress3");
																			ProgressBar tempProgressBar = downLoadProgressViews
																					.get(""
																							+ url);

																			if (tempProgressBar != null) {
																				Log.i("lujingang",
																						"onUpdateProgress4");
																				tempProgressBar
																						.setProgress(progress2);
																			}
																		}
																		if (progress_bar != null) {
																			Log.i("lujingang",
																					"onUpdateProgress4");
																			progress_bar
																					.setProgress(progress2);
																		}
																	}
																});
													}
												} catch (Exception e) {
												}
											}

											@Override
											public void onDownloadSuccess(
													final String url) {

												fileOption.setDowing(false);
												TipTypeActivity.downingProcessMap
														.remove(url);
												TipTypeActivity.downingUrlsMap
														.remove(url);

												TipReportLineLayoutAdapter.this.failedDownUrl
														.remove(""
																+ url);

												try {
													if (mContext != null) {
														((Activity) mContext)
																.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {

																		if (downLoadProgressViews != null) {

																			ProgressBar tempProgressBar = downLoadProgressViews
																					.get(""
																							+ url);

																			if (tempProgressBar != null) {
																				tempProgressBar
																						.setVisibility(View.GONE);
																			}
																		}
																		if (progress_bar != null) {
																			progress_bar
																					.setVisibility(View.GONE);

																		}
																		if (circle_processbar_icon_views != null) {

																			ProgressBar tempProgressBar = circle_processbar_icon_views
																					.get(""
																							+ url);

																			if (tempProgressBar != null) {
																				tempProgressBar
																						.setVisibility(View.GONE);
																			}
																		}
																		if (circle_processbar_icon != null) {
																			circle_processbar_icon
																					.setVisibility(View.GONE);
																		}
																		if (img_delete_views != null) {
																			ImageView imageView = img_delete_views
																					.get(""
																							+ url);
																			if (imageView != null) {
																				imageView
																						.setVisibility(View.GONE);
																			}
																		}
																		if (img_delete != null) {
																			img_delete
																					.setVisibility(View.GONE);

																		}
																	}
																});
													}
												} catch (Exception e) {
													Log.i("lujingang", "e"
															+ e.toString());
												}
											}

											@Override
											public void onDownloadStart() {

											}

											@Override
											public void onDownloadFail(
													final String url) {
												TipReportLineLayoutAdapter.this.failedDownUrl
														.put(""
																+ url, ""
																+ url);
												TipTypeActivity.downingProcessMap
														.remove(url);
												TipTypeActivity.downingUrlsMap
														.remove(url);
												fileOption.setDowing(false);
												try {
													if (mContext != null) {
														((Activity) mContext)
																.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		if (downLoadProgressViews != null) {

																			ProgressBar tempProgressBar = downLoadProgressViews
																					.get(""
																							+ url);

																			if (tempProgressBar != null) {
																				tempProgressBar
																						.setVisibility(View.GONE);
																			}
																		}
																		if (progress_bar != null) {
																			progress_bar
																					.setVisibility(View.GONE);

																		}
																		if (circle_processbar_icon_views != null) {

																			ProgressBar tempProgressBar = circle_processbar_icon_views
																					.get(""
																							+ url);

																			if (tempProgressBar != null) {
																				tempProgressBar
																						.setVisibility(View.GONE);
																			}
																		}
																		if (circle_processbar_icon != null) {
																			circle_processbar_icon
																					.setVisibility(View.GONE);
																		}
																		if (img_delete_views != null) {
																			ImageView imageView = img_delete_views
																					.get(""
																							+ url);
																			if (imageView != null) {
																				imageView
																						.setVisibility(View.VISIBLE);
																			}
																		}
																		if (img_delete != null) {

																			img_delete
																					.setVisibility(View.VISIBLE);

																		}
																	}
																});
													}
												} catch (Exception e) {
												}
											}
										}).start();
							}
							if (!TipTypeActivity.isHidden
									&& (mContext instanceof TipTypeActivity)
									&& editable) {
								((InputMethodManager) mContext
										.getSystemService(mContext.INPUT_METHOD_SERVICE))
										.toggleSoftInput(
												0,
												InputMethodManager.HIDE_NOT_ALWAYS);
								TipTypeActivity.isHidden = true;
							}
						}

					});
				} else {
					// In the editable form the icon deletes: the file child is removed from the
					// option's list and the rows are rebuilt.
					img_delete.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (!TipTypeActivity.isHidden
									&& (mContext instanceof TipTypeActivity)
									&& editable) {
								((InputMethodManager) mContext
										.getSystemService(mContext.INPUT_METHOD_SERVICE))
										.toggleSoftInput(
												0,
												InputMethodManager.HIDE_NOT_ALWAYS);
								TipTypeActivity.isHidden = true;
							}

							option.getOptions().remove(fileOption);
							notifyDataSetChanged();
						}
					});
				}
				parentLayout.addView(tip_report_adapter_part3);
			}
			View split_view = LayoutInflater.from(mContext).inflate(
					R.layout.tip_split_view, null);
			parentLayout.addView(split_view);
		} else if (option.getTag().equals("Multimedia")) {
			// Read-only mode first removes, from the option's own list, children with a null or
			// empty name or a blank value; j is stepped back after each removal so the next child
			// is not skipped. Example: for [a, "", b], index 1 is removed, j goes back to 0, and
			// the next pass checks b at index 1. If nothing is left, the section is omitted.
			if (type == 1) {

				List<?> multimediaOptions = option.getOptions();
				for (int j = 0; j < multimediaOptions.size(); j++) {
					if (((MyTipOption) multimediaOptions.get(j)).getName() == null
							|| ((MyTipOption) multimediaOptions.get(j))
									.getName().equals("")
							|| ((MyTipOption) multimediaOptions.get(j))
									.getValue().trim().equals("")) {
						multimediaOptions.remove(j);
						j--;
					}
				}
				if (multimediaOptions.size() == 0) {
					return;
				}
			}
			// The heading appears only when the option has a non-empty name.
			if (option.getName() != null && !option.getName().equals("")) {
				TextView basicTipInfoTextView = new TextView(mContext);
				basicTipInfoTextView.setTextColor(mContext.getResources()
						.getColor(R.color.normal_black_color));
				basicTipInfoTextView.setText(option.getName());
				basicTipInfoTextView.setTextAppearance(mContext,
						R.style.content_normal_text);
				TextPaint tp = basicTipInfoTextView.getPaint();
				LinearLayout.LayoutParams basicTipInfoTextViewParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				basicTipInfoTextViewParams.gravity = Gravity.CENTER_VERTICAL;
				basicTipInfoTextViewParams.setMargins(0, 10, 0, 10);
				basicTipInfoTextView.setLayoutParams(basicTipInfoTextViewParams);

				parentLayout.addView(basicTipInfoTextView);
			}

			View tipReportPart6View = LayoutInflater.from(mContext).inflate(
					R.layout.tip_report_adapter_part6, null);

			LinearLayout tipReportPart6ParentLay = (LinearLayout) tipReportPart6View
					.findViewById(R.id.lay_tip_report_adapter_part6_parent);
			LinearLayout gridViewParentLay = (LinearLayout) tipReportPart6View
					.findViewById(R.id.lay_tip_report_adapter_part6);
			final GridView gridview = (GridView) tipReportPart6View
					.findViewById(R.id.gridview);

			tipReportPart6ParentLay.removeAllViews();
			List<?> multimediaOptions = option.getOptions();

			if (type == 1) {
				for (int j = 0; j < multimediaOptions.size(); j++) {
					if (((MyTipOption) multimediaOptions.get(j)).getName() == null
							|| ((MyTipOption) multimediaOptions.get(j))
									.getName().equals("")) {
						multimediaOptions.remove(j);
						j--;
					}
				}

				// Read-only mode uses ShowMultimediaAdapter; the editable form uses
				// MultimediaAdapter with the editable flag. Both get the option's own list, not a
				// copy.
				ShowMultimediaAdapter showMultimediaAdapter = new ShowMultimediaAdapter(
						mContext, (List<MyTipOption>) multimediaOptions,
						groupId);
				gridview.setAdapter(showMultimediaAdapter);
			} else {
				MultimediaAdapter multimediaAdapter = new MultimediaAdapter(
						mContext, (List<MyTipOption>) multimediaOptions,
						groupId, editable);
				gridview.setAdapter(multimediaAdapter);
			}
			Log.i("lujingang", "tipreportadapter Multimedia multimediaOptions="
					+ multimediaOptions.size());

			parentLayout.addView(gridViewParentLay);
			View split_view = LayoutInflater.from(mContext).inflate(
					R.layout.tip_split_view, null);
			parentLayout.addView(split_view);
		}

	}

	/**
	 * Removes every option in temList from myTipOptions and resets each one to its default value.
	 * For a removed Choice, it also resets each item and recurses into the dependents stored for
	 * that item in selectionMap. isRemoveList gets one "" entry for each removeAll that changed
	 * myTipOptions; callers only test its size. Example: hiding D, a Choice whose item "Other" has
	 * dependent E, removes D, resets it, then removes and resets E.
	 */
	public void removeChild(List<MyTipOption> temList, List<String> isRemoveList) {
		if (temList != null) {

			// removeAll compares with equals and drops every matching element, not only the first.
			boolean isrev=myTipOptions.removeAll(temList);
			Log.i("lujingang", "removeChild isrev0="+isrev);
			if (isrev) {
				isRemoveList.add("");
			}
			for (int i = 0; i < temList.size(); i++) {
				String defaultValue = temList.get(i).getDefaultValue();
				temList.get(i).setValue(defaultValue);
				if (temList.get(i).getTag().equals("Choice")) {
					List<MyTipOption> grandChild = temList.get(i).getOptions();
					if (grandChild != null) {
						for (int j = 0; j < grandChild.size(); j++) {
							MyTipOption goalOption = grandChild.get(j);
							String defaultGrandValue = goalOption
									.getDefaultValue();
							if (goalOption != null) {
								// An exception while handling one item is discarded, and the loop
								// goes on with the next item.
								try {
									goalOption.setValue(defaultGrandValue);

									if (selectionMap.get(temList.get(i)
											.getName()
											+ temList.get(i).getChoiceId()) != null) {
										List<MyTipOption> grandTemList = selectionMap
												.get(temList.get(i).getName()
														+ temList.get(i)
																.getChoiceId())
												.get(goalOption.getName());
										if (grandTemList != null) {
											// The grandchildren are removed here and again inside
											// the recursive call, where the second removeAll finds
											// nothing; that call still resets them and descends
											// further.
											isrev=myTipOptions.removeAll(grandTemList);
											if (isrev) {
												isRemoveList.add("");
											}
											Log.i("lujingang", "removeChild isrev="+isrev);
											removeChild(grandTemList,
													isRemoveList);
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

	/**
	 * Keeps only the last path segment of the name, so the file lands directly in the tip folder:
	 * "a/b/c.pdf" becomes "c.pdf". A null name becomes the string "null".
	 */
	private static String attachmentFileName(String name) {
		return new File("" + name).getName();
	}

	/**
	 * Reads the picker class's declared fields through reflection and discards them, logging a
	 * SecurityException or IllegalArgumentException under the tag "ERROR". A null picker is
	 * ignored.
	 */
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
	 * Events from DownFileThread, all on its worker thread: onDownloadStart before connecting,
	 * onUpdateProgress with 1 and then later percentages, then onDownloadSuccess or
	 * onDownloadFail. A malformed URL produces only onDownloadFail.
	 */
	public interface DownloadCallBack {
		public void onUpdateProgress(String url, int progress);

		public void onDownloadSuccess(String url);

		public void onDownloadFail(String url);

		public void onDownloadStart();
	}

	/**
	 * Inner (non-static) thread, so it holds a reference to the adapter that created it. The
	 * constructor registers the URL in downLoadFileUrls before the thread starts; run streams the
	 * response to the temp path and renames it to the final path.
	 */
	class DownFileThread extends Thread {

		String downUrl;
		DownloadCallBack downloadCallBack;
		String toLocalPath;
		String toLocalTempPath;

		/**
		 * The argument order is URL, temp path, final path, matching how the attachment rows pass
		 * path and path2.
		 */
		public DownFileThread(String downUrl, String toLocalTempPath,
				String toLocalPath, DownloadCallBack downloadCallBack) {
			this.downUrl = downUrl;
			this.downloadCallBack = downloadCallBack;
			this.toLocalPath = toLocalPath;
			this.toLocalTempPath = toLocalTempPath;
			downLoadFileUrls.add(downUrl);
		}

		@Override
		public void run() {
			URL url = null;
			try {
				// "&c=download" is appended to the stored value, so the value is expected to carry
				// a query string already. Example: "x?id=5" is requested as "x?id=5&c=download".
				url = new URL(downUrl + "&c=download");
			} catch (MalformedURLException e) {
				downLoadFileUrls.remove(downUrl);
				downloadCallBack.onDownloadFail(downUrl);

				e.printStackTrace();
			}

			if (url != null) {
				HttpURLConnection netConn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					downloadCallBack.onDownloadStart();
					netConn = (HttpURLConnection) url
							.openConnection();
					// The 5000 ms limit applies to connecting only; no read timeout is set here.
					netConn.setConnectTimeout(5000);
					netConn.setRequestMethod("GET");

					// getContentLength returns -1 when the server sends no length. The percentages
					// are then negative, no step report fires, and the bar stays at 1 until
					// success.
					int maxLenght = netConn.getContentLength();

					is = netConn.getInputStream();
					File file = new File(toLocalTempPath);
					fos = new FileOutputStream(file);

					int len = 0;
					// Reads in 1024-byte chunks; the first progress report of 1 is sent before any
					// data arrives.
					byte[] buffer = new byte[1024];
					int total = 0;
					int progress = 1;
					downloadCallBack.onUpdateProgress(downUrl, 1);
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						// 100L keeps the multiplication in long, so large files do not overflow
						// int. Example: 512,000 of 1,024,000 bytes gives 51,200,000 / 1,024,000 =
						// 50.
						int myPrg = (int) (total * 100L / maxLenght);
						/* report progress in steps of at least 3% and once at the end */
						if (myPrg - progress >= 3 || total == maxLenght) {
							progress = (int) (total * 100L / maxLenght);
							// Each report sleeps 30 ms, which spaces out the UI posts at the cost
							// of a slightly slower download.
							Thread.sleep(30);
							downloadCallBack.onUpdateProgress(downUrl, progress);
						}

					}

					// The temp file takes its final name right after the loop; that name is what
					// the attachment row's exists() check and openFile look for. renameTo returns
					// false instead of throwing when it cannot rename.
					file.renameTo(new File(toLocalPath));
					fos.flush();
					fos.close();
					is.close();
					netConn.disconnect();
					// onDownloadSuccess runs before the URL leaves downLoadFileUrls.
					downloadCallBack.onDownloadSuccess(downUrl);
					downLoadFileUrls.remove(downUrl);
				} catch (Exception e) {
					closeQuietly(fos);
					closeQuietly(is);
					if (netConn != null) {
						netConn.disconnect();
					}
					downLoadFileUrls.remove(downUrl);
					downloadCallBack.onDownloadFail(downUrl);

					e.printStackTrace();
				}
			}

			super.run();
		}

		/**
		 * Closes the stream if there is one and ignores errors while closing, so this cleanup
		 * never throws.
		 */
		private void closeQuietly(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
