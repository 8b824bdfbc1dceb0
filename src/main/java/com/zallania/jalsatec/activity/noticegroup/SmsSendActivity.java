/*
 * Lets the user compose a text notice for the current chat group, or shows an earlier notice
 * read-only when the launching Intent carries a "messageEntity" extra. Two toggles pick the
 * delivery channels, and their combined state is kept in the int sendType. A per-group draft lives
 * in the static smsMap, with its text in the message content and the channel code in the file size
 * field of a MessageEntity; it is restored on the next opening. Sending clears that draft, posts a
 * what-78 message with the text and sendType to ChatActivity.handler, and closes the screen.
 * onResume registers a keyboard-visibility layout listener and a spell checker session, and
 * onPause removes both.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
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
 * The activity is its own click listener for the back and send buttons, and the listener of the
 * spell checker session it opens.
 */
@SuppressLint("NewApi")
public class SmsSendActivity extends BaseActivity implements OnClickListener, SpellCheckerSession.SpellCheckerSessionListener {
    ImageView iv_check1, iv_check2, back_btn;

    LinearLayout lay_check1, lay_check2, preview_lay, lay_choose_rev, to_lay;

    TextView tv_all_group_members, tv_title, tv_send, tv_tag1, tv_tag2, tv_tag3;

    TextView tv_email_members, tv_sms_members, tv_sms_info;

    MaxByteLengthEditText et_sms;

    /**
     * Drafts keyed by "" + group id. The map is static, so a draft outlives this activity and is
     * shared by every instance.
     */
    public static Map<String, MessageEntity> smsMap = new HashMap<>();

    /**
     * True only while showing a received notice; initListener reads it to decide whether the
     * toggles and text watcher get listeners.
     */
    boolean isPreview = false;

    /**
     * Channel code: 0 = first toggle only, 1 = second only, 2 = both, -1 = neither. Any negative
     * value keeps the send button disabled.
     */
    int sendType = 0;

    /**
     * Kept in step with the soft keyboard by the layout listener from onResume; back and send hide
     * the keyboard only when this is false.
     */
    boolean isHidden = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_send);

        // onResume sets this again, so Constants.mContext points at this screen whenever it
        // returns to the front.
        Constants.mContext = this;

        initView();
        initVarilad();

        // Requires ChatActivity.groupEntity to be set; the group id is turned into the string key
        // used for every smsMap access in this class.
        MessageEntity temMessageEntity = smsMap.get("" + ChatActivity.groupEntity.getGroupId());
        MessageEntity previewEntity = (MessageEntity) getIntent().getSerializableExtra("messageEntity");
        // A preview extra takes precedence over any stored draft for the group.
        if (previewEntity != null) {
            //预览
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            tv_send.setVisibility(View.GONE);
            et_sms.setEnabled(false);

            // In preview the channel code comes from the shown entity's file size field, read the
            // same way as a draft.
            sendType = previewEntity.getFileSize();
            tv_sms_info.setText(previewEntity.getMessageContent());
            tv_sms_info.setVisibility(View.VISIBLE);
            tv_tag1.setTextColor(getResources().getColor(R.color.normal_black_color));
            tv_sms_info.setTextColor(getResources().getColor(R.color.describe_info_color));
            et_sms.setVisibility(View.GONE);
            lay_check1.setVisibility(View.GONE);
            lay_check2.setVisibility(View.GONE);
            preview_lay.setVisibility(View.GONE);
            lay_choose_rev.setVisibility(View.GONE);

            tv_title.setText(R.string.SmsSendActivity_str7);

            // Only the labels of the channels used stay visible, and their check icons are hidden.
            // For example, code 2 shows both rows with tv_tag2, and tv_tag3 is invisible.
            if (sendType == 0) {
                tv_tag2.setVisibility(View.VISIBLE);
                iv_check1.setVisibility(View.GONE);
                lay_check1.setVisibility(View.VISIBLE);
            } else if (sendType == 1) {
                tv_tag3.setVisibility(View.VISIBLE);
                iv_check2.setVisibility(View.GONE);
                lay_check2.setVisibility(View.VISIBLE);
                preview_lay.setVisibility(View.GONE);
            } else if (sendType == 2) {
                tv_tag3.setVisibility(View.INVISIBLE);
                tv_tag2.setVisibility(View.VISIBLE);
                iv_check1.setVisibility(View.GONE);
                iv_check2.setVisibility(View.GONE);
                lay_check1.setVisibility(View.VISIBLE);
                lay_check2.setVisibility(View.VISIBLE);
                preview_lay.setVisibility(View.GONE);
            }
            to_lay.setVisibility(View.GONE);
            // lay_choose_rev was hidden a few lines above; this final call leaves it shown in
            // preview, while the recipient row to_lay stays gone.
            lay_choose_rev.setVisibility(View.VISIBLE);
            // This must be set before initListener runs at the end of onCreate.
            isPreview = true;
        } else if (temMessageEntity != null && temMessageEntity.getMessageContent() != null) {
            sendType = temMessageEntity.getFileSize();
            et_sms.setText(temMessageEntity.getMessageContent());
            // Puts the cursor after the restored text.
            et_sms.setSelection(temMessageEntity.getMessageContent().length());

            lay_check1.setEnabled(true);
            lay_check2.setEnabled(true);
            if (sendType == 0) {
                iv_check1.setImageResource(R.mipmap.iv_checked);
                iv_check2.setImageResource(R.mipmap.iv_no_checked);
            } else if (sendType == 1) {
                iv_check1.setImageResource(R.mipmap.iv_no_checked);
                iv_check2.setImageResource(R.mipmap.iv_checked);
            } else if (sendType == 2) {
                iv_check1.setImageResource(R.mipmap.iv_checked);
                iv_check2.setImageResource(R.mipmap.iv_checked);
            } else {
                iv_check1.setImageResource(R.mipmap.iv_no_checked);
                iv_check2.setImageResource(R.mipmap.iv_no_checked);
            }
        } else {
            // With no draft the first channel is preselected. iv_check2 keeps whatever image the
            // layout gives it.
            sendType = 0;
            lay_check1.setEnabled(true);
            lay_check2.setEnabled(true);
            iv_check1.setImageResource(R.mipmap.iv_checked);

            isPreview = false;
        }

        try {
            //按钮状态控制
            if (et_sms.getText().toString().trim().equals("") || tv_send == null || sendType < 0) {
                if (tv_send != null) {
                    tv_send.setEnabled(false);
                    tv_send.setTextColor(getResources().getColor(R.color.gray));
                }
            } else {
                tv_send.setEnabled(true);
                tv_send.setTextColor(getResources().getColor(R.color.blue));
            }

        } catch (Exception e) {
        }

        // Runs last because it depends on isPreview and on the sendType restored above.
        initListener();
    }

    public void initView() {
        iv_check2 = (ImageView) findViewById(R.id.iv_check2);
        iv_check1 = (ImageView) findViewById(R.id.iv_check1);
        lay_check1 = (LinearLayout) findViewById(R.id.lay_check1);
        lay_check2 = (LinearLayout) findViewById(R.id.lay_check2);
        lay_choose_rev = (LinearLayout) findViewById(R.id.lay_choose_rev);
        preview_lay = (LinearLayout) findViewById(R.id.preview_lay);
        lay_choose_rev = (LinearLayout) findViewById(R.id.lay_choose_rev);

        tv_all_group_members = (TextView) findViewById(R.id.tv_all_group_members);
        tv_sms_members = (TextView) findViewById(R.id.tv_sms_members);
        tv_sms_info = (TextView) findViewById(R.id.tv_sms_info);
        et_sms = (MaxByteLengthEditText) findViewById(R.id.et_sms);
        // The byte cap is enforced by the custom edit text and set to 256 here.
        et_sms.setMaxByteLength(256);
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        tv_title.setText(R.string.SmsSendActivity_str2);
        tv_tag1 = (TextView) findViewById(R.id.tv_tag1);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setText(R.string.Send);
        tv_send.setVisibility(View.VISIBLE);
        back_btn = (ImageView) findViewById(R.id.back_btn);


        tv_tag3 = (TextView) findViewById(R.id.tv_tag3);
        tv_tag2 = (TextView) findViewById(R.id.tv_tag2);
        to_lay = (LinearLayout) findViewById(R.id.to_lay);
    }

    public void initListener() {
        // Registered in every mode. Offline it shows a one-button network error dialog; otherwise
        // it opens ExtMembersActivity with type 1.
        preview_lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.isOffline) {
                    final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(SmsSendActivity.this);
                    builder.setCommentStr(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                    // Hides the second dialog button so only OK remains.
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(SmsSendActivity.this, ExtMembersActivity.class);
                    intent.putExtra("type", 1);
                    SmsSendActivity.this.startActivity(intent);
                }
            }
        });

        // In preview none of the toggle or text listeners are attached, so the stored draft cannot
        // change from this screen.
        if (!isPreview) {
            lay_check1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isCheck1, isCheck2;
                    //是否选中app（类比email）
                    if (sendType == 0 || sendType == 2) {
                        isCheck1 = true;
                    } else {
                        isCheck1 = false;
                    }
                    //是否选中短信（类比sms）
                    if (sendType == 1 || sendType == 2) {
                        isCheck2 = true;
                    } else {
                        isCheck2 = false;
                    }
                    // Flips only the first channel. For example, from code 2 (true, true) this
                    // gives (false, true), which maps to code 1.
                    isCheck1 = !isCheck1;

                    if (isCheck1 && !isCheck2) {
                        sendType = 0;
                    } else if (!isCheck1 && isCheck2) {
                        sendType = 1;
                    } else if (isCheck1 && isCheck2) {
                        sendType = 2;
                    } else {
                        // Both channels off gives -1, which shows both icons unchecked and
                        // disables send below.
                        sendType = -1;
                    }
                    if (sendType == 0) {
                        iv_check1.setImageResource(R.mipmap.iv_checked);
                        iv_check2.setImageResource(R.mipmap.iv_no_checked);
                    } else if (sendType == 1) {
                        iv_check1.setImageResource(R.mipmap.iv_no_checked);
                        iv_check2.setImageResource(R.mipmap.iv_checked);
                    } else if (sendType == 2) {
                        iv_check1.setImageResource(R.mipmap.iv_checked);
                        iv_check2.setImageResource(R.mipmap.iv_checked);
                    } else {
                        iv_check1.setImageResource(R.mipmap.iv_no_checked);
                        iv_check2.setImageResource(R.mipmap.iv_no_checked);
                    }


                    // Stores the new code in the group's draft, creating a draft that holds only
                    // the code if none exists yet.
                    MessageEntity temMessageEntity = smsMap.get("" + ChatActivity.groupEntity.getGroupId());
                    if (temMessageEntity == null) {
                        temMessageEntity = new MessageEntity();
                        // Narrowed to byte for the file size field; -1 stays -1, and restoring it
                        // later maps to the unchecked branch.
                        temMessageEntity.setFileSize((byte) sendType);
                        smsMap.put("" + ChatActivity.groupEntity.getGroupId(), temMessageEntity);
                    } else {
                        temMessageEntity.setFileSize((byte) sendType);
                    }


                    //按钮状态控制
                    if (et_sms.getText().toString().trim().equals("") || tv_send == null || sendType < 0) {
                        if (tv_send != null) {
                            tv_send.setEnabled(false);
                            tv_send.setTextColor(getResources().getColor(R.color.gray));
                        }
                    } else {
                        tv_send.setEnabled(true);
                        tv_send.setTextColor(getResources().getColor(R.color.blue));
                    }

                }
            });
            // Same as the first toggle, except it flips the second channel.
            lay_check2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean isCheck1, isCheck2;
                    //是否选中app（类比email）
                    if (sendType == 0 || sendType == 2) {
                        isCheck1 = true;
                    } else {
                        isCheck1 = false;
                    }
                    //是否选中短信（类比sms）
                    if (sendType == 1 || sendType == 2) {
                        isCheck2 = true;
                    } else {
                        isCheck2 = false;
                    }
                    // For example, from code 0 (true, false) this gives (true, true), which maps
                    // to code 2; from 1 it gives (false, false), which maps to -1.
                    isCheck2 = !isCheck2;

                    if (isCheck1 && !isCheck2) {
                        sendType = 0;
                    } else if (!isCheck1 && isCheck2) {
                        sendType = 1;
                    } else if (isCheck1 && isCheck2) {
                        sendType = 2;
                    } else {
                        sendType = -1;
                    }


                    if (sendType == 0) {
                        iv_check1.setImageResource(R.mipmap.iv_checked);
                        iv_check2.setImageResource(R.mipmap.iv_no_checked);
                    } else if (sendType == 1) {
                        iv_check1.setImageResource(R.mipmap.iv_no_checked);
                        iv_check2.setImageResource(R.mipmap.iv_checked);
                    } else if (sendType == 2) {
                        iv_check1.setImageResource(R.mipmap.iv_checked);
                        iv_check2.setImageResource(R.mipmap.iv_checked);
                    } else {
                        iv_check1.setImageResource(R.mipmap.iv_no_checked);
                        iv_check2.setImageResource(R.mipmap.iv_no_checked);
                    }


                    MessageEntity temMessageEntity = smsMap.get("" + ChatActivity.groupEntity.getGroupId());
                    if (temMessageEntity == null) {
                        temMessageEntity = new MessageEntity();
                        temMessageEntity.setFileSize((byte) sendType);
                        smsMap.put("" + ChatActivity.groupEntity.getGroupId(), temMessageEntity);
                    } else {
                        temMessageEntity.setFileSize((byte) sendType);
                    }

                    //按钮状态控制
                    if (et_sms.getText().toString().trim().equals("") || tv_send == null || sendType < 0) {
                        if (tv_send != null) {
                            tv_send.setEnabled(false);
                            tv_send.setTextColor(getResources().getColor(R.color.gray));
                        }
                    } else {
                        tv_send.setEnabled(true);
                        tv_send.setTextColor(getResources().getColor(R.color.blue));
                    }
                }
            });
            // Only onTextChanged does work; it keeps the send button and the draft in step with
            // each edit.
            et_sms.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //按钮状态控制
                    if (s.toString().trim().equals("") || tv_send == null || sendType < 0) {
                        if (tv_send != null) {
                            tv_send.setEnabled(false);
                            tv_send.setTextColor(getResources().getColor(R.color.gray));
                        }
                    } else {
                        tv_send.setEnabled(true);
                        tv_send.setTextColor(getResources().getColor(R.color.blue));
                    }


                    // Every change rewrites the whole text and the current code into the draft, so
                    // leaving the screen by any path keeps the latest input.
                    MessageEntity temMessageEntity = smsMap.get("" + ChatActivity.groupEntity.getGroupId());
                    if (temMessageEntity == null) {
                        temMessageEntity = new MessageEntity();
                        temMessageEntity.setMessageContent(s.toString());
                        temMessageEntity.setFileSize((byte) sendType);
                        smsMap.put("" + ChatActivity.groupEntity.getGroupId(), temMessageEntity);
                    } else {
                        temMessageEntity.setFileSize((byte) sendType);
                        temMessageEntity.setMessageContent(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }


        back_btn.setOnClickListener(this);
        tv_send.setOnClickListener(this);
    }

    public void initVarilad() {

    }


    @SuppressLint("NewApi")
    @Override
    protected void onPause() {
        // Undoes onResume's setup; each resume creates a fresh session and listener, so both must
        // be released here.
        if (mScs != null) {
            mScs.close();
        }
        if (mLayoutListener != null) {
            // Without this removal, each resume would add one more listener to the decor view.
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        super.onPause();
    }

    private SpellCheckerSession mScs;

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    @Override
    protected void onResume() {
        Constants.mContext = this;
        TextServicesManager tsm = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
        // Opens a session with null locale and text service arguments. The callbacks below receive
        // its results.
        mScs = tsm.newSpellCheckerSession(null, null, this, true);

        // Recomputes the send button with the same rule used in onCreate and the listeners.
        try {
            //按钮状态控制
            if (et_sms.getText().toString().trim().equals("") || tv_send == null || sendType < 0) {
                if (tv_send != null) {
                    tv_send.setEnabled(false);
                    tv_send.setTextColor(getResources().getColor(R.color.gray));
                }
            } else {
                tv_send.setEnabled(true);
                tv_send.setTextColor(getResources().getColor(R.color.blue));
            }

        } catch (Exception e) {
        }


        final View decordView = getWindow().getDecorView();
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The soft keyboard counts as hidden while the visible frame covers more than 80% of the window
                Rect rect = new Rect();
                decordView.getWindowVisibleDisplayFrame(rect);
                // Example: a window 1920 px tall with a 1000 px visible frame gives 0.52, so the
                // keyboard counts as shown. An 1800 px frame gives 0.94, so it counts as hidden.
                int dh = rect.bottom - rect.top;
                int h = decordView.getHeight();
                double temp = (double) dh / h;
                if (temp > 0.8d) {
                    isHidden = true;
                } else {
                    isHidden = false;
                }
                Log.i("devlog", "isHidden=" + isHidden);
            }
        };
        decordView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        super.onResume();

        // Closes the screen when the shared flags say the session is inactive or the user has left
        // the group; this check runs after the listeners above are attached.
        if (!Constants.isActive || !Constants.isInGroup) {
            finish();
        }
        // Zeroes the background unread count and sends message code 5 to the main handler, but
        // only if that handler exists.
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }


    }


    @Override
    public void onBackPressed() {
        // Clears ChatActivity's finish flag before leaving. Send does the same before calling
        // finish.
        ChatActivity.isNeedFinished = false;
        // Hides the keyboard first when the layout listener last saw it open.
        if (!isHidden) {
            isHidden = true;
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send:
                // Hides the keyboard before any dialog or finish, so it does not remain over the
                // next screen.
                if (!isHidden) {
                    isHidden = true;
                    InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Offline, nothing is sent and the draft stays in smsMap.
                if (Constants.isOffline) {
                    final MyMessageDialog.Builder builder = new MyMessageDialog.Builder(this);
                    builder.setCommentStr(R.string.network_error);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegtiveInVisiable(true);
                    builder.create().show();
                } else {
                    // The draft is removed before posting, so reopening for this group starts
                    // empty.
                    smsMap.remove("" + ChatActivity.groupEntity.getGroupId());
                    Message message = new Message();
                    // Message code 78 carries the text under "smsInfo" and the channel code under
                    // "sendType".
                    message.what = 78;
                    message.getData().putString("smsInfo", et_sms.getText().toString());
                    message.getData().putInt("sendType", sendType);
                    if (ChatActivity.handler != null) {
                        // Delivered after 600 ms. If ChatActivity.handler is null, nothing is
                        // posted, but the draft is still removed and the screen closes.
                        ChatActivity.handler.sendMessageDelayed(message, 600);
                    }
                    ChatActivity.isNeedFinished = false;
                    finish();
                }
                break;
            case R.id.back_btn:
                // Routed through onBackPressed, so the keyboard and flag handling are the same as
                // for the system back key.
                onBackPressed();
                break;
            default:
                break;
        }

    }

    /**
     * Callbacks of the session opened in onResume; results arriving here and in onGetSuggestions
     * do not change any state.
     */
    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] infos) {

    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] infos) {

    }
}
