/*
 * Composes an email for the current chat group, and doubles as a read-only preview when started
 * with a messageEntity extra. Edits to the subject, the body and the two target check rows are
 * written, on every change, into the static emailMap draft keyed by the ChatActivity.groupEntity
 * id. onCreate reads that draft back, so an unsent email survives leaving the screen. The target
 * choice is one int, sendType, read by the toggles, the draft, the preview layout and the
 * send-button rule. On send, the texts and sendType travel in a Message to ChatActivity.handler,
 * the draft is dropped and the activity finishes, while a global-layout listener estimates whether
 * the soft keyboard is showing so that back and send can hide it first.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SpellCheckerSession.SpellCheckerSessionListener;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.jalsatec.MyView.MaxByteLengthEditText;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the back and send buttons, and as the listener for the
 * spell-checker session opened in onResume, whose two callbacks are empty.
 */
@SuppressLint("NewApi")
public class EmailSendActivity extends BaseActivity implements OnClickListener, SpellCheckerSessionListener {
	TextView tv_title, tv_send, tv_email_subject, tv_email_content;
	MaxByteLengthEditText et_email_subject, et_email_content;
	ImageView back_btn, iv_check1, iv_check2;
	/**
	 * True when the activity was started with a messageEntity extra; onCreate sets it before
	 * initListener runs, and initListener attaches the toggle listeners and text watchers only
	 * while it is false.
	 */
	boolean isPreview = false;
	LinearLayout preview_lay, lay_check1, lay_check2, lay_choose_rev, to_lay;
	private SpellCheckerSession mScs;
	private OnGlobalLayoutListener mLayoutListener;
	/**
	 * Target selection: 0 is the first check row only, 1 the second only, 2 both, -1 neither. It
	 * is kept in the draft's file-size field as a byte, so -1 survives the cast, and any negative
	 * value keeps the send button disabled.
	 */
	int sendType = 0;
	TextView tv_tag1, tv_subject_tag;
	TextView tv_all_group_members, tv_email_members, tv_tag3, tv_tag2;

	/**
	 * Whether the soft keyboard is taken as hidden; the layout listener updates it, and the code
	 * that hides the keyboard sets it back to true so the toggle call is not made twice.
	 */
	boolean isHidden = true ;

	/**
	 * Unsent drafts keyed by the group id as a string; being static, it lasts as long as the
	 * process, not the activity, and every instance of this screen shares it.
	 */
	public static Map<String, MessageEntity> emailMap = new HashMap<String, MessageEntity>();

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_send);
		Constants.mContext = this;

		initView();
		initVarilad();

		// ChatActivity.groupEntity must already be set, or this lookup throws. The draft's
		// file-size field holds sendType, and the text is decoded with the platform default
		// charset, which matches getBytes() in the watchers.
		MessageEntity msgEntity = emailMap.get("" + ChatActivity.groupEntity.getGroupId());
		if (msgEntity != null) {
			sendType = msgEntity.getFileSize();
			if (msgEntity.getEmailSubjectBytes() != null) {
				String subject_temp = new String(msgEntity.getEmailSubjectBytes());
				et_email_subject.setText(subject_temp);
				// The cursor goes to the end so typing continues the restored text.
				et_email_subject.setSelection(subject_temp.length());
			}
			if (msgEntity.getEmialContentBytes() != null) {
				String content_temp = new String(msgEntity.getEmialContentBytes());
				et_email_content.setText(content_temp);
				et_email_content.setSelection(content_temp.length());
			}
		}

		Intent intent = getIntent();
		MessageEntity messageEntity = (MessageEntity) intent.getSerializableExtra("messageEntity");
		// A messageEntity extra switches the screen to preview, and the soft keyboard is kept
		// hidden because the editors will be gone.
		if (messageEntity != null) {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			isPreview = true;
		} else {
			isPreview = false;
		}

		// This must run after isPreview is set. Because it also runs before the signature prefill
		// below, that prefill passes through the content watcher and into the draft.
		initListener();

		if (messageEntity != null) {
			String subject = "";
			String content = "";
			if (messageEntity.getEmailSubjectBytes() != null) {
				subject = new String(messageEntity.getEmailSubjectBytes());
			}
			if (messageEntity.getEmialContentBytes() != null) {
				content = new String(messageEntity.getEmialContentBytes());
			}
			// Preview swaps the editors for read-only text views and hides the send button and
			// every selector row, then shows only the rows that match the sent sendType, without
			// check marks.
			tv_tag1.setTextColor(getResources().getColor(R.color.normal_black_color));
			tv_email_subject.setText(subject);
			tv_email_content.setText(content);

			et_email_subject.setVisibility(View.GONE);
			et_email_content.setVisibility(View.GONE);
			tv_email_subject.setVisibility(View.VISIBLE);
			tv_email_content.setVisibility(View.VISIBLE);
			tv_title.setText(R.string.EmailSendActivity_str11);
			tv_send.setVisibility(View.GONE);
			lay_check1.setVisibility(View.GONE);
			lay_check2.setVisibility(View.GONE);
			preview_lay.setVisibility(View.GONE);
			lay_choose_rev.setVisibility(View.GONE);

			// The rows are disabled as well as hidden, and in this mode initListener gives them no
			// click listeners.
			lay_check1.setEnabled(false);
			lay_check2.setEnabled(false);

			sendType = messageEntity.getFileSize();

			// For sendType 2 both rows appear, with tag2 visible and tag3 invisible so it keeps
			// its space. For any value other than 0, 1 or 2, neither row is shown.
			if(sendType == 0) {
				tv_tag2.setVisibility(View.VISIBLE);
				iv_check1.setVisibility(View.GONE);
				lay_check1.setVisibility(View.VISIBLE);
			}else if(sendType == 1) {
				tv_tag3.setVisibility(View.VISIBLE);
				iv_check2.setVisibility(View.GONE);
				lay_check2.setVisibility(View.VISIBLE);
				preview_lay.setVisibility(View.GONE);
			}else if(sendType == 2) {
				tv_tag3.setVisibility(View.INVISIBLE);
				tv_tag2.setVisibility(View.VISIBLE);
				iv_check1.setVisibility(View.GONE);
				iv_check2.setVisibility(View.GONE);
				lay_check1.setVisibility(View.VISIBLE);
				lay_check2.setVisibility(View.VISIBLE);
				preview_lay.setVisibility(View.GONE);
			}

			// lay_choose_rev, hidden above, ends up visible, while the recipient row to_lay stays
			// hidden.
			to_lay.setVisibility(View.GONE);
			lay_choose_rev.setVisibility(View.VISIBLE);
		} else {
			lay_check1.setEnabled(true);
			lay_check2.setEnabled(true);

			iv_check1.setImageResource(R.mipmap.iv_checked);
			tv_subject_tag.setTextColor(getResources().getColor(R.color.describe_info_color));
			
			// The check images mirror sendType with the same mapping the toggles use; with no
			// draft, sendType keeps its default of 0, so only the first row is checked.
			if(sendType == 0) {
				iv_check1.setImageResource(R.mipmap.iv_checked);
				iv_check2.setImageResource(R.mipmap.iv_no_checked);
			}else if(sendType == 1) {
				iv_check1.setImageResource(R.mipmap.iv_no_checked);
				iv_check2.setImageResource(R.mipmap.iv_checked);
			}else if(sendType == 2) {
				iv_check1.setImageResource(R.mipmap.iv_checked);
				iv_check2.setImageResource(R.mipmap.iv_checked);
			}else {
				iv_check1.setImageResource(R.mipmap.iv_no_checked);
				iv_check2.setImageResource(R.mipmap.iv_no_checked);
			}

			// An empty body gets three blank lines and the user's name as a signature. A body made
			// only of whitespace is not empty by this test, so it is left as it is.
			if (et_email_content.getText().toString().equals("")) {
				et_email_content.setText("\r\n\r\n\r\n" + Constants.loginUser.getName());
			}
		}

		// Send is enabled only when the subject and body are both non-blank after trim and
		// sendType is at least 0. The same check runs after each toggle, each text change and in
		// onResume, and if it throws, the button keeps its previous state.
		try {
			if (!et_email_subject.getText().toString().trim().equals("")
					&& !et_email_content.getText().toString().trim().equals("")&& sendType >= 0) {
				tv_send.setEnabled(true);
				tv_send.setTextColor(getResources().getColor(R.color.blue));
			} else {
				tv_send.setEnabled(false);
				tv_send.setTextColor(getResources().getColor(R.color.gray));
			}
		} catch (Exception e) {
		}

	}

	public void initView() {
		iv_check2 = (ImageView) findViewById(R.id.iv_check2);
		iv_check1 = (ImageView) findViewById(R.id.iv_check1);
		lay_check1 = (LinearLayout) findViewById(R.id.lay_check1);
		lay_check2 = (LinearLayout) findViewById(R.id.lay_check2);
		lay_choose_rev = (LinearLayout) findViewById(R.id.lay_choose_rev);
		tv_all_group_members = (TextView) findViewById(R.id.tv_all_group_members);
		tv_email_members = (TextView) findViewById(R.id.tv_email_members);
		tv_tag1 = (TextView) findViewById(R.id.tv_tag1);
		tv_subject_tag = (TextView) findViewById(R.id.tv_subject_tag);

		et_email_subject = (MaxByteLengthEditText) findViewById(R.id.et_email_subject);
		et_email_content = (MaxByteLengthEditText) findViewById(R.id.et_email_content);
		// Byte-length limits of 256 for the subject and 2048 for the body are passed to the custom
		// editors.
		et_email_subject.setMaxByteLength(256);
		et_email_content.setMaxByteLength(2048);
		et_email_content.setHint(R.string.SmsSendActivity_str9);
		tv_email_subject = (TextView) findViewById(R.id.tv_email_subject);
		tv_email_content = (TextView) findViewById(R.id.tv_email_content);

		tv_title = (TextView) findViewById(R.id.tv_common_title);
		tv_title.setText(R.string.EmailSendActivity_str1);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setText(R.string.Send);
		tv_send.setVisibility(View.VISIBLE);
		back_btn = (ImageView) this.findViewById(R.id.back_btn);

		preview_lay = (LinearLayout) findViewById(R.id.preview_lay);
		tv_tag3 = (TextView) findViewById(R.id.tv_tag3);
		tv_tag2 = (TextView) findViewById(R.id.tv_tag2);
		to_lay = (LinearLayout) findViewById(R.id.to_lay);
	}

	public void initListener() {
		// This is attached in both modes, though preview hides the row. Offline, it only shows a
		// network-error dialog with one OK button; otherwise it opens ExtMembersActivity with type
		// 0.
		preview_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.isOffline) {
					MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
							EmailSendActivity.this);
					builder.setCommentStr(R.string.network_error);
					builder.setTitle(R.string.dialog_title);
					builder.setPositiveButton(R.string.ok,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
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
				Intent intent = new Intent(EmailSendActivity.this, ExtMembersActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		});

		if (!isPreview) {
			lay_check1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The two booleans decode sendType into the state of the two rows, the first
					// is flipped, and the four cases encode it again. Example: sendType 2 gives
					// both true; flipping the first leaves only the second, so sendType becomes 1.
					// From 0, flipping gives neither, so sendType becomes -1.
					boolean billboard = false;
					boolean mobile = false;
					if(sendType == 0 || sendType == 2) {
						billboard = true;
					}
					if(sendType == 1 || sendType == 2) {
						mobile = true;
					}
					// this row toggles the first target
					billboard = !billboard;
					if(billboard && !mobile) {
						sendType = 0;
					}
					if(!billboard && mobile) {
						sendType = 1;
					}
					if(billboard && mobile) {
						sendType = 2;
					}
					if(!billboard && !mobile) {
						sendType = -1;
					}
			
					if(sendType == 0) {
						iv_check1.setImageResource(R.mipmap.iv_checked);
						iv_check2.setImageResource(R.mipmap.iv_no_checked);
					}else if(sendType == 1) {
						iv_check1.setImageResource(R.mipmap.iv_no_checked);
						iv_check2.setImageResource(R.mipmap.iv_checked);
					}else if(sendType == 2) {
						iv_check1.setImageResource(R.mipmap.iv_checked);
						iv_check2.setImageResource(R.mipmap.iv_checked);
					}else {
						iv_check1.setImageResource(R.mipmap.iv_no_checked);
						iv_check2.setImageResource(R.mipmap.iv_no_checked);
					}

					// The new sendType is written to the draft at once, creating this group's
					// draft if there is none, so the next onCreate restores it.
					MessageEntity msgEntity = emailMap.get("" + ChatActivity.groupEntity.getGroupId());
					if (msgEntity == null) {
						msgEntity = new MessageEntity();
						msgEntity.setFileSize((byte) sendType);
						emailMap.put("" + ChatActivity.groupEntity.getGroupId(), msgEntity);
					} else {
						msgEntity.setFileSize((byte) sendType);
					}

					try {
						if (!et_email_subject.getText().toString().trim().equals("")
								&& !et_email_content.getText().toString().trim().equals("")&& sendType >= 0) {
							tv_send.setEnabled(true);
							tv_send.setTextColor(getResources().getColor(R.color.blue));
						} else {
							tv_send.setEnabled(false);
							tv_send.setTextColor(getResources().getColor(R.color.gray));
						}
					} catch (Exception e) {
					}
				}
			});
			lay_check2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Same decode, flip and encode as the first row, but the second is flipped.
					// Example: sendType 0 gives only the first row; flipping the second makes both
					// true, so sendType becomes 2.
					boolean billboard = false;
					boolean mobile = false;
					if(sendType == 0 || sendType == 2) {
						billboard = true;
					}
					if(sendType == 1 || sendType == 2) {
						mobile = true;
					}
					// this row toggles the second target
					mobile = !mobile;
					if(billboard && !mobile) {
						sendType = 0;
					}
					if(!billboard && mobile) {
						sendType = 1;
					}
					if(billboard && mobile) {
						sendType = 2;
					}
					if(!billboard && !mobile) {
						sendType = -1;
					}
			
					if(sendType == 0) {
						iv_check1.setImageResource(R.mipmap.iv_checked);
						iv_check2.setImageResource(R.mipmap.iv_no_checked);
					}else if(sendType == 1) {
						iv_check1.setImageResource(R.mipmap.iv_no_checked);
						iv_check2.setImageResource(R.mipmap.iv_checked);
					}else if(sendType == 2) {
						iv_check1.setImageResource(R.mipmap.iv_checked);
						iv_check2.setImageResource(R.mipmap.iv_checked);
					}else {
						iv_check1.setImageResource(R.mipmap.iv_no_checked);
						iv_check2.setImageResource(R.mipmap.iv_no_checked);
					}

					MessageEntity msgEntity = emailMap.get("" + ChatActivity.groupEntity.getGroupId());
					if (msgEntity == null) {
						msgEntity = new MessageEntity();
						msgEntity.setFileSize((byte) sendType);
						emailMap.put("" + ChatActivity.groupEntity.getGroupId(), msgEntity);
					} else {
						msgEntity.setFileSize((byte) sendType);
					}

					try {
						if (!et_email_subject.getText().toString().trim().equals("")
								&& !et_email_content.getText().toString().trim().equals("")&& sendType >= 0) {
							tv_send.setEnabled(true);
							tv_send.setTextColor(getResources().getColor(R.color.blue));
						} else {
							tv_send.setEnabled(false);
							tv_send.setTextColor(getResources().getColor(R.color.gray));
						}
					} catch (Exception e) {
					}
				}
			});

			et_email_subject.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Runs on every edit, including setText calls made after the watcher is
					// attached. A blank subject is stored as null, not as bytes, so onCreate
					// restores nothing for it. The current sendType is stored as well, so a newly
					// created draft carries the current choice.
					MessageEntity msgEntity = emailMap.get("" + ChatActivity.groupEntity.getGroupId());
					if (msgEntity == null) {
						msgEntity = new MessageEntity();
						msgEntity.setFileSize((byte) sendType);
						if (!s.toString().trim().equals("")) {
							msgEntity.setEmailSubjectBytes(s.toString().getBytes());
						} else {
							msgEntity.setEmailSubjectBytes(null);
						}
						emailMap.put("" + ChatActivity.groupEntity.getGroupId(), msgEntity);
					} else {
						msgEntity.setFileSize((byte) sendType);
						if (!s.toString().trim().equals("")) {
							msgEntity.setEmailSubjectBytes(s.toString().getBytes());
						} else {
							msgEntity.setEmailSubjectBytes(null);
						}
					}

					try {
						if (!et_email_subject.getText().toString().trim().equals("")
								&& !et_email_content.getText().toString().trim().equals("")&& sendType >= 0) {
							tv_send.setEnabled(true);
							tv_send.setTextColor(getResources().getColor(R.color.blue));
						} else {
							tv_send.setEnabled(false);
							tv_send.setTextColor(getResources().getColor(R.color.gray));
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(android.text.Editable arg0) {
				}
			});

			et_email_content.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Mirrors the subject watcher for the body: blank text is stored as null,
					// other text as default-charset bytes, together with the current sendType.
					MessageEntity msgEntity = emailMap.get("" + ChatActivity.groupEntity.getGroupId());
					if (msgEntity == null) {
						msgEntity = new MessageEntity();
						msgEntity.setFileSize((byte) sendType);
						if (!s.toString().trim().equals("")) {
							msgEntity.setEmialContentBytes(s.toString().getBytes());
						} else {
							msgEntity.setEmialContentBytes(null);
						}
						emailMap.put("" + ChatActivity.groupEntity.getGroupId(), msgEntity);
					} else {
						msgEntity.setFileSize((byte) sendType);
						if (!s.toString().trim().equals("")) {
							msgEntity.setEmialContentBytes(s.toString().getBytes());
						} else {
							msgEntity.setEmialContentBytes(null);
						}
					}

					try {
						if (!et_email_subject.getText().toString().trim().equals("")
								&& !et_email_content.getText().toString().trim().equals("")&& sendType >= 0) {
							tv_send.setEnabled(true);
							tv_send.setTextColor(getResources().getColor(R.color.blue));
						} else {
							tv_send.setEnabled(false);
							tv_send.setTextColor(getResources().getColor(R.color.gray));
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(android.text.Editable arg0) {
				}
			});
		}

		back_btn.setOnClickListener(this);
		tv_send.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		// The session opened in onResume is closed on each pause, and the next resume creates a
		// fresh one.
		if (mScs != null) {
			mScs.close();
		}

		super.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		Constants.mContext = this;
		final TextServicesManager tsm = (TextServicesManager)getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
	 	// With a null locale and true as the last argument, the session follows the system
	 	// spell-checker language settings; its results go to the empty callbacks at the end of the
	 	// class.
	 	mScs = tsm.newSpellCheckerSession(null, null, this, true);
		super.onResume();

		final View decordView = getWindow().getDecorView();
		// The listener from the previous resume is removed before a new one is registered.
		if (mLayoutListener != null) {
			decordView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
		}
		mLayoutListener = new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The ratio of the visible frame's height to the full decor height decides the
				// keyboard state. Example: a 2000-pixel decor with a 1900-pixel visible frame
				// gives 0.95, so isHidden is true; a 1100-pixel frame gives 0.55, so the keyboard
				// counts as shown. Any ratio up to 0.8 counts as shown.
				Rect r = new Rect();
				decordView.getWindowVisibleDisplayFrame(r);
				int screenHeight = r.bottom - r.top;
				int keyheight = decordView.getHeight();
				double result = (double) screenHeight / keyheight;
				if (result > 0.8) {
					isHidden = true;
				} else {
					isHidden = false;
				}
				Log.i("debugtag", "isHidden=" + isHidden);
			}
		};
		decordView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);

		// Rechecked on every resume with the same rule as in onCreate.
		try {
			if (!et_email_subject.getText().toString().trim().equals("")
					&& !et_email_content.getText().toString().trim().equals("")&& sendType >= 0) {
				tv_send.setEnabled(true);
				tv_send.setTextColor(getResources().getColor(R.color.blue));
			} else {
				tv_send.setEnabled(false);
				tv_send.setTextColor(getResources().getColor(R.color.gray));
			}
		} catch (Exception e) {
		}

		// Closes the screen when Constants reports the app inactive or the user out of the group.
		// finish() does not return, so the lines below still run.
		if (!Constants.isActive || !Constants.isInGroup) {
			finish();
		}
		// When MsgHandler.mainHandler exists, the background unread count is reset and message 5
		// is posted to it.
		if (MsgHandler.mainHandler != null) {
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
	}

	@Override
	public void onBackPressed() {
		// If the keyboard seems to be shown, it is hidden before the normal back handling.
		// ChatActivity.isNeedFinished is cleared on every back press, as it is on send.
		if (!isHidden) {
			isHidden = true;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		ChatActivity.isNeedFinished = false;
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.tv_send:
			// Hides the keyboard first, as onBackPressed does.
			if (!isHidden) {
				isHidden = true;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
			// Checks run in order: offline, blank subject, blank body. Each failure shows a
			// one-button dialog and returns, leaving the draft in place.
			if (Constants.isOffline) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
						EmailSendActivity.this);
				builder.setCommentStr(R.string.network_error);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setNegtiveInVisiable(true);
				builder.create().show();
				return;
			}
			if (et_email_subject.getText().toString().trim().equals("")) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(EmailSendActivity.this);
				builder.setCommentStr(R.string.EmailSendActivity_str4);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok,new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				builder.setNegtiveInVisiable(true);
				builder.create().show();
				return;
			}
			if (et_email_content.getText().toString().trim().equals("")) {
				MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
						EmailSendActivity.this);
				builder.setCommentStr(R.string.EmailSendActivity_str5);
				builder.setTitle(R.string.dialog_title);
				builder.setPositiveButton(R.string.ok,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setNegtiveInVisiable(true);
				builder.create().show();
				return;
			}

			// The draft is removed before the message is built, so reopening this screen for the
			// group starts empty. The data Bundle carries the subject, the body and sendType under
			// what 79, and the Message is posted 600 ms later to ChatActivity.handler if that
			// handler is not null.
			emailMap.remove(ChatActivity.groupEntity.getGroupId() + "");
			Message msg = new Message();
			msg.what = 79;
			msg.getData().putString("email_subject",et_email_subject.getText().toString());
			msg.getData().putString("email_content",et_email_content.getText().toString());
			msg.getData().putInt("sendType",sendType);

			if (ChatActivity.handler != null) {
				ChatActivity.handler.sendMessageDelayed(msg, 600);
			}
			ChatActivity.isNeedFinished = false;
			finish();
			break;
		default:
			break;
		}
	}

	public void initVarilad() {
	}

	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] arg0) {
	}

	@Override
	public void onGetSuggestions(SuggestionsInfo[] arg0) {
	}
}
