/*
 * Shows a list of alert entities as rows with each alert's name, sound label and send type, and
 * lets one row at a time switch into an inline editor. Tapping a row's edit icon records its
 * position and copies the entity into a shared working copy. The send-type popup, the sound popup,
 * the name text watcher and the category popup all write into that copy rather than into the list.
 * The row's save button checks the edited name against the other rows and, if it is unique, copies
 * the pending fields back into the list entity and leaves edit mode. Each popup dims the host
 * activity to half opacity while open and restores full opacity on dismiss, so the context passed
 * in must be an Activity.
 */
package com.zallania.jalsatec.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.AlertPlayClickListener;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.jalsatec.activity.creategroup.CreateGroupMainActivity;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.AlertEntity;
import com.zallania.jalsatec.interfaces.SelectAlertTypeListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GroupBasicAlertTypeAdapter extends BaseAdapter {
	Context mContext;
	List<AlertEntity> alertEntities;
	/**
	 * alertSoundStrings labels the sound code stored in an entity and is indexed directly by that
	 * code. alertSoundStrings2 is loaded from a second array, but the sound popup reads its own
	 * copy of that resource.
	 */
	String[] alertSoundStrings, alertSoundStrings2;
	int alertSendType = 0;

	public GroupBasicAlertTypeAdapter(Context context, List<AlertEntity> alertEntities, View popShowView) {
		this.mContext = context;
		this.alertEntities = alertEntities;
		alertSoundStrings = context.getResources().getStringArray(R.array.alert_sound_types);
		alertSoundStrings2 = context.getResources().getStringArray(R.array.alert_sound);
		this.popShowView = popShowView;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing in the ListView.
		if (alertEntities != null) {
			return alertEntities.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (alertEntities != null) {
			return alertEntities.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift when rows are inserted or removed.
		if (alertEntities != null) {
			return position;
		} else {
			return 0;
		}
	}

	/**
	 * -1 means no row is being edited. Any other value is the single row whose edit layout is
	 * shown, and only while tempEditAlertEntity is also set.
	 */
	int editPostion = -1;

	/**
	 * Only the position is reset, not the working copy, and no refresh is triggered. The caller
	 * must rebind for the rows to return to display mode.
	 */
	public void setEditPostionNull() {
		editPostion = -1;
	}

	View popShowView;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Row views are inflated once and their children cached in a ViewHolder kept as the tag;
		// recycled rows reuse the cached children.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).
					inflate(R.layout.select_alert_from_org_adapter_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_edit_sound = (ImageView) convertView.findViewById(R.id.iv_edit_sound);
			viewHolder.tv_alert_Type = (TextView) convertView.findViewById(R.id.tv_alert_type);
			viewHolder.tv_audio_type = (TextView) convertView.findViewById(R.id.tv_audio_type);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.lay_adapter_item = (RelativeLayout) convertView.findViewById(R.id.lay_adapter_item);
			viewHolder.lay_select_sound = (LinearLayout) convertView.findViewById(R.id.lay_select_sound);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			viewHolder.tv_alert_send_type = (TextView) convertView.findViewById(R.id.tv_alert_send_type);
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.edit_lay = (LinearLayout) convertView.findViewById(R.id.edit_lay);
			paddingtop = viewHolder.lay_adapter_item.getPaddingTop();

			viewHolder.lay_alert_send_type = (LinearLayout) convertView.findViewById(R.id.lay_alert_send_type);
			viewHolder.lay_audio_type = (LinearLayout) convertView.findViewById(R.id.lay_audio_type);
			viewHolder.select_from_list_lay = (LinearLayout) convertView.findViewById(R.id.select_from_list_lay);
			viewHolder.tv_alert_send_type_selected = (TextView) convertView.findViewById(R.id.tv_alert_send_type_selected);
			viewHolder.tv_audio_type_selected = (TextView) convertView.findViewById(R.id.tv_audio_type_selected);

			viewHolder.et_alertType = (TextView) convertView.findViewById(R.id.et_alertType);
			viewHolder.btn_save = (Button) convertView.findViewById(R.id.img_add);
			viewHolder.et_alertType.setEnabled(false);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			final AlertEntity alertEntity = alertEntities.get(position);
			// A null or unparseable sound type falls back to code 0. For example "3" shows
			// alertSoundStrings[3], while "abc" shows alertSoundStrings[0].
			int soundType = 0;
			try {
				soundType = Integer.parseInt(alertEntity.getAlertSoundType());
			} catch (Exception e) {
			}
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.tv_alert_Type.setText(alertEntity.getAlertType());
			viewHolder.lay_select_sound.setVisibility(View.VISIBLE);
			// Only the upper bound is checked here. With a 10-entry array, codes 0 to 9 show a
			// label and code 10 shows the notice string.
			if (alertSoundStrings != null && soundType <= alertSoundStrings.length - 1) {
				Log.i("lujingang", "soundtype=" + soundType);
				viewHolder.tv_audio_type.setText(alertSoundStrings[soundType]);
				viewHolder.tv_audio_type_selected.setText(alertSoundStrings[soundType]);
			} else {
				viewHolder.tv_audio_type.setText(R.string.notice_str177);
				viewHolder.tv_audio_type_selected.setText(R.string.notice_str177);
			}
			viewHolder.tv_alert_send_type.setVisibility(View.VISIBLE);
			// Both the summary label and the editor's selected label start from the saved send
			// type. The edit branch below overwrites the editor's label with pending values.
			if (alertEntity.getAlertSendType() == 0) {
				viewHolder.tv_alert_send_type.setText(R.string.selectAlertSoundTypeDialog_str5);
				viewHolder.tv_alert_send_type_selected.setText(R.string.selectAlertSoundTypeDialog_str5);
			} else if (alertEntity.getAlertSendType() == 1) {
				viewHolder.tv_alert_send_type.setText(R.string.selectAlertSoundTypeDialog_str4);
				viewHolder.tv_alert_send_type_selected.setText(R.string.selectAlertSoundTypeDialog_str4);
			}

			// Edit mode needs both the matching position and a working copy. The editor then shows
			// the pending values from the copy instead of the saved ones, and the summary layout
			// is hidden.
			if (editPostion == position && tempEditAlertEntity != null) {
				viewHolder.lay_adapter_item.setVisibility(View.GONE);
				viewHolder.edit_lay.setVisibility(View.VISIBLE);
				viewHolder.et_alertType.setText(tempEditAlertEntity.getAlertType());
				int editSoundtype=0;
				try {
					editSoundtype=Integer.parseInt(tempEditAlertEntity.getAlertSoundType());
				}catch (Exception e){

				}
				if (alertSoundStrings != null && editSoundtype <= alertSoundStrings.length - 1) {
					viewHolder.tv_audio_type_selected.setText(alertSoundStrings[editSoundtype]);
				} else {
					viewHolder.tv_audio_type_selected.setText(R.string.notice_str177);
				}
				// These are the same strings showPopPriority sets after a choice, so the field
				// reads the same whether it was just picked or redrawn.
				if (tempEditAlertEntity.getAlertSendType() == 0) {
					viewHolder.tv_alert_send_type_selected.setText(R.string.alert_send_type_pop_view_str1);
				} else if (tempEditAlertEntity.getAlertSendType() == 1) {
					viewHolder.tv_alert_send_type_selected.setText(R.string.alert_send_type_pop_view_str2);
				}
			} else {
				viewHolder.lay_adapter_item.setVisibility(View.VISIBLE);
				viewHolder.edit_lay.setVisibility(View.GONE);
			}

			viewHolder.icon.setVisibility(View.GONE);
			viewHolder.iv_edit_sound.setVisibility(View.VISIBLE);
			// Starting an edit on any row replaces the working copy with a fresh copy of this
			// row's entity, so unsaved changes on a previously edited row are dropped.
			viewHolder.iv_edit_sound.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editPostion = position;
					notifyDataSetChanged();
					tempEditAlertEntity = new AlertEntity();
					tempEditAlertEntity.setAlertType(alertEntity.getAlertType());
					tempEditAlertEntity.setAlertSendType(alertEntity.getAlertSendType());
					tempEditAlertEntity.setAlertSoundType(alertEntity.getAlertSoundType());
				}
			});
			// Listeners are reattached on every bind, so on a recycled holder they always target
			// the position being bound now.
			final ViewHolder finalViewHolder = viewHolder;
			viewHolder.lay_alert_send_type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPopPriority(finalViewHolder.lay_alert_send_type, finalViewHolder.tv_alert_send_type_selected);
				}
			});
			viewHolder.lay_audio_type.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View inflate = LayoutInflater.from(mContext).inflate(R.layout.pop_alert_sound_type, null);
					// This local array shadows the field of the same name, so the popup lists
					// R.array.alert_sound while the row labels come from alert_sound_types.
					final String[] alertSoundStrings = mContext.getResources().getStringArray(R.array.alert_sound);
					final AlertSoundAdapter adapter = new AlertSoundAdapter(mContext, alertSoundStrings);
					final PopupWindow popupWindow = new PopupWindow(inflate, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					popupWindow.setOutsideTouchable(true);
					popupWindow.setFocusable(true);
					Drawable dw = new BitmapDrawable();
					popupWindow.setBackgroundDrawable(dw);
					// Consuming ACTION_OUTSIDE closes the popup on any touch outside it; every
					// other event passes through to the list.
					popupWindow.setTouchInterceptor(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
								popupWindow.dismiss();
								Log.i("zhujian", "popupWindow——setTouchInterceptor");

								return true;
							} else {
								return false;
							}
						}
					});
					// Dismissal restores full opacity. It also stops any playback tracked by
					// AlertPlayClickListener, resetting its currentPosition to -1, and stops this
					// popup adapter's preview, so no sound keeps playing after the list closes.
					popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							Activity activity = (Activity) mContext;
							WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
							lp.alpha = 1f;
							activity.getWindow().setAttributes(lp);

							if (AlertPlayClickListener.isPlaying
									&& AlertPlayClickListener.currentPlayListener != null) {
								AlertPlayClickListener.currentPlayListener
										.stopPlayRecord();
								AlertPlayClickListener.currentPosition = -1;

							}
							if (adapter != null) {
								adapter.stopPlayRecord();
							}
						}
					});
					ListView listView = inflate.findViewById(R.id.lv_alert_sound_type);
					TextView tv_title = inflate.findViewById(R.id.tv_title);
					tv_title.setText(R.string.activity_basic_alert_type_str5);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The tapped label becomes a stored sound code. "no sound" gives 0.
							// Otherwise the code depends on whether vipUserId is set.
							String text = alertSoundStrings[position];
							finalViewHolder.tv_audio_type_selected.setText(text);
							byte selectPosition;
							if (text.trim().toLowerCase().equals("no sound")) {
								selectPosition = 0;
							} else {
								// With a non-blank vipUserId, positions 3 to 8 map in reverse to 9
								// to 4; for example, position 3 gives 9 and position 8 gives 4.
								// Any other position gives position + 1, so position 1 gives 2.
								// Without vipUserId, every choice except "no sound" gives 4.
								if (CreateGroupMainActivity.vipUserId != null
										&& !CreateGroupMainActivity.vipUserId.trim().equals("")) {
									if (position == 3) {
										selectPosition = 9;
									} else if (position == 4) {
										selectPosition = 8;
									} else if (position == 5) {
										selectPosition = 7;
									} else if (position == 6) {
										selectPosition = 6;
									} else if (position == 7) {
										selectPosition = 5;
									} else if (position == 8) {
										selectPosition = 4;
									} else {
										selectPosition = (byte) (position + 1);
									}
								} else {
									selectPosition = 4;
								}
							}
							// The code is stored only on the working copy, as a decimal string.
							// The list entity changes only when the row is saved.
							if (tempEditAlertEntity != null) {
								tempEditAlertEntity.setAlertSoundType("" + selectPosition);
							}
							popupWindow.dismiss();
						}
					});

					// The window is dimmed before the popup is shown; the dismiss listener above
					// undoes it.
					Activity activity = (Activity) mContext;
					WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
					lp.alpha = 0.5f;
					activity.getWindow().setAttributes(lp);
					popupWindow.showAtLocation(finalViewHolder.lay_audio_type, Gravity.CENTER, 0, 0);
				}
			});

		} catch (Exception e) {
		}
		// The holder's text field is reused across positions, so the previous watcher is removed
		// before a new one is added; otherwise watchers would stack up on recycled rows. Each
		// change goes to the working copy, not to the list.
		if (viewHolder.textWatcher != null) {
			viewHolder.et_alertType.removeTextChangedListener(viewHolder.textWatcher);
		}
		viewHolder.textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (tempEditAlertEntity != null)
					tempEditAlertEntity.setAlertType(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		viewHolder.et_alertType.addTextChangedListener(viewHolder.textWatcher);
		// Names that are blank after trimming are ignored. Duplicates are found by comparing
		// trimmed, lowercased names while skipping this row's own index. For example, renaming row
		// 0 to " FIRE " while row 2 is "fire" opens the dialog, but keeping row 0's own name does
		// not.
		viewHolder.btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//修改的时候判断重名
				String alertName = tempEditAlertEntity.getAlertType();
				if (alertName.trim().equals("")) {
					return;
				}
				boolean cantaintAlertName = false;
				if (alertEntities != null) {
					for (int i = 0; i < alertEntities.size(); i++) {
						AlertEntity alertEntity = alertEntities.get(i);
						if (alertName.trim().toLowerCase().equals(alertEntity.getAlertType().trim().toLowerCase()) && i != position) {
							cantaintAlertName = true;
							break;
						}
					}
				}
				if (cantaintAlertName) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(mContext);
					builder.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							});
					// The dialog has one button and cannot be cancelled, so the user must press
					// OK. Edit mode stays open so the name can be corrected.
					builder.setNegtiveInVisiable(true);
					builder.setCommentStr(R.string.CreateGroupMainActivity_str47);
					builder.setTitle(R.string.dialog_title);
					MyMessageDialog dialog = builder.create();
					dialog.setCancelable(false);
					dialog.show();

					return;
				}
				// The three fields are set on the list's own entity, so the caller's list reflects
				// the edit. Edit mode is then cleared and every row is redrawn.
				if (tempEditAlertEntity != null) {
					alertEntities.get(position).setAlertType(tempEditAlertEntity.getAlertType());
					alertEntities.get(position).setAlertSendType(tempEditAlertEntity.getAlertSendType());
					alertEntities.get(position).setAlertSoundType(tempEditAlertEntity.getAlertSoundType());
				}
				editPostion = -1;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	int paddingtop = 0;
	AlertEntity tempEditAlertEntity;

	/**
	 * Holds a row's cached child views, plus the TextWatcher currently attached to its name field
	 * so it can be removed on the next bind.
	 */
	class ViewHolder {
		ImageView icon;
		TextView tv_alert_Type;
		TextView tv_audio_type;
		ImageView iv_edit_sound;
		RelativeLayout lay_adapter_item;
		LinearLayout lay_select_sound;
		CheckBox checkBox;
		TextView tv_alert_send_type;
		TextView tv_audioType;

		LinearLayout select_from_list_lay;
		LinearLayout lay_alert_send_type;
		LinearLayout lay_audio_type;
		TextView tv_alert_send_type_selected;
		TextView tv_audio_type_selected;

		LinearLayout edit_lay;
		TextView et_alertType;
		Button btn_save;
		TextWatcher textWatcher;
	}


	/**
	 * Opens a category picker sized from the screen, for example 1080x1920 gives 864x1280 (4/5
	 * width, 2/3 height). The chosen path is written both into the given EditText and into the
	 * working copy.
	 */
	public void showSelectAlertTypePopwindow(final EditText et_alertType, View view) {
		final Activity activity = (Activity) mContext;

		final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View popView = layoutInflater.inflate(R.layout.pop_alert_type, null);
		int widths = activity.getWindowManager().getDefaultDisplay().getWidth();
		int heights = activity.getWindowManager().getDefaultDisplay().getHeight();
		int popwidth = widths * 4 / 5;
		int popheight = heights * 2 / 3;

		final ListView mMListView = (ListView) popView.findViewById(R.id.lv_list);
		final PopupWindow popupWindow = new PopupWindow(popView, popwidth, popheight);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		Drawable dw = new BitmapDrawable();
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					Log.i("zhujian", "popupWindow——setTouchInterceptor");
					return true;
				} else {
					return false;
				}
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Activity activity = (Activity) mContext;
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);

				if (AlertPlayClickListener.isPlaying
						&& AlertPlayClickListener.currentPlayListener != null) {
					AlertPlayClickListener.currentPlayListener
							.stopPlayRecord();
					AlertPlayClickListener.currentPosition = -1;
				}

			}
		});

		TextView tv_title = (TextView) popView.findViewById(R.id.tv_title);
		tv_title.setText(R.string.activity_basic_alert_type_str4);

		// Starting with an empty list means a failed clone still leaves the popup adapter a
		// non-null list.
		treeNodes = new ArrayList<TreeNode>();

		try {
			// Every expanded node in the shared tree is marked collapsed and loses the nodes after
			// it with a deeper level, up to the first node at the same or a shallower level. For
			// example, levels [0 expanded, 1, 2, 0] become [0, 0]. This changes the static list in
			// ReadXML itself.
			for (int i = 0; i < ReadXML.reportDisasterNodes.size(); i++) {
				TreeNode mNodes2 = ReadXML.reportDisasterNodes.get(i);
				if (mNodes2.isExpanded()) {
					mNodes2.setExpanded(false);
					List<TreeNode> nodes = new ArrayList<TreeNode>();
					for (int j = i + 1; j < ReadXML.reportDisasterNodes.size(); j++) {
						if (mNodes2.getLevel() < ReadXML.reportDisasterNodes.get(j).getLevel()) {
							ReadXML.reportDisasterNodes.get(j).setExpanded(false);
							nodes.add(ReadXML.reportDisasterNodes.get(j));
						} else {
							break;
						}
					}
					ReadXML.reportDisasterNodes.removeAll(nodes);
				}
			}
		} catch (Exception e) {
		}
		try {
			// The popup works on a deep copy, so expanding or collapsing nodes inside it leaves
			// the shared tree as collapsed above.
			treeNodes = (ArrayList<TreeNode>) cloneObject(ReadXML.reportDisasterNodes);
		} catch (Exception e) {
		}

		// Cloning a null list returns null, which is replaced here with an empty list.
		if (treeNodes == null) {
			treeNodes = new ArrayList<TreeNode>();
		}
		mMListView.setAdapter(new SelectAlertTypePopDialogAdapter(mContext, treeNodes, new SelectAlertTypeListener() {
			@Override
			public void onSelected(TreeNode mTreeNode) {
				String alertTypeAll;
				// A directory node yields just its title; any other node yields "father:title".
				// For example, father "Weather" and title "Flood" give "Weather:Flood".
				if (mTreeNode.getIsDirectory()) {
					alertTypeAll = mTreeNode.getTitle();
				} else {
					alertTypeAll = mTreeNode.getFatherName() + ":" + mTreeNode.getTitle();
				}
				if (tempEditAlertEntity != null)
					tempEditAlertEntity.setAlertType(alertTypeAll);
				et_alertType.setText(alertTypeAll);
				popupWindow.dismiss();

			}
		}));
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.5f;
		activity.getWindow().setAttributes(lp);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	List<TreeNode> treeNodes;

	/**
	 * Deep copies by writing the object to an in-memory stream and reading it back. Every object
	 * it reaches must be Serializable, or an exception is thrown, which the caller swallows.
	 */
	private Object cloneObject(Object ob) throws Exception {
		Object result = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(ob);
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		ObjectInputStream sIn = new ObjectInputStream(in);
		result = sIn.readObject();
		return result;
	}

	/**
	 * Opens a two-option send-type picker at 4/5 of screen width, centred over the anchor. The
	 * choice is written to the working copy and shown in the given label.
	 */
	public void showPopPriority(View anchor, final TextView tv_alert_send_type) {
		final Activity activity = (Activity) mContext;
		final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View popView = layoutInflater.inflate(R.layout.alert_send_type_pop_view, null);
		int widths = activity.getWindowManager().getDefaultDisplay().getWidth();
		int popwidth = widths * 4 / 5;
		final PopupWindow popupWindow = new PopupWindow(popView, popwidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		Drawable dw = new BitmapDrawable();
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					Log.i("zhujian", "popupWindow——setTouchInterceptor");
					return true;
				} else {
					return false;
				}
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});

		TextView title = (TextView) popView.findViewById(R.id.tv_title);
		title.setText(R.string.activity_basic_alert_type_str1);
		LinearLayout lay1 = (LinearLayout) popView.findViewById(R.id.lay1);
		LinearLayout lay2 = (LinearLayout) popView.findViewById(R.id.lay2);
		ImageView iv_check1 = (ImageView) popView.findViewById(R.id.iv_check1);
		ImageView iv_check2 = (ImageView) popView.findViewById(R.id.iv_check2);

		iv_check1.setImageResource(R.mipmap.radio_btn_no_check);
		iv_check2.setImageResource(R.mipmap.radio_btn_no_check);
		// The first option is marked only when a working copy exists and its send type is 0; a
		// missing copy or any other value marks the second.
		if (tempEditAlertEntity != null && tempEditAlertEntity.getAlertSendType() == 0) {
			iv_check1.setImageResource(R.mipmap.radio_btn_check);
		} else {
			iv_check2.setImageResource(R.mipmap.radio_btn_check);
		}
		lay1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each option closes the popup, stores its send type (0 or 1) on the working copy,
				// and updates the label passed in by the row.
				popupWindow.dismiss();
				if (tempEditAlertEntity != null) {
					tempEditAlertEntity.setAlertSendType((byte) 0);
				}
				tv_alert_send_type.setText(R.string.alert_send_type_pop_view_str1);

			}
		});
		lay2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (tempEditAlertEntity != null) {
					tempEditAlertEntity.setAlertSendType((byte) 1);
				}
				tv_alert_send_type.setText(R.string.alert_send_type_pop_view_str2);
			}
		});

		// Dims the window behind the popup; the dismiss listener restores full opacity.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.5f;
		activity.getWindow().setAttributes(lp);

		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
