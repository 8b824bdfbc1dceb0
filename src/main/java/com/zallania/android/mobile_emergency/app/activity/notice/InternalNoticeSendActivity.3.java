package com.zallania.android.mobile_emergency.app.activity.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.textservice.SpellCheckerSession;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.adapter.ReceiveInternalNoticeAdapter;
import com.zallania.android.mobile_emergency.app.entity.GroupDetails;
import com.zallania.android.mobile_emergency.app.entity.InternalNotice;
import com.zallania.android.mobile_emergency.app.entity.Member;
import com.zallania.android.mobile_emergency.app.entity.NoticeReceiver;
import com.zallania.android.mobile_emergency.app.service.BlobDataBase;
import com.zallania.android.mobile_emergency.app.service.NoticeDataBase;
import com.zallania.jalsatec.MyView.PullToRefreshListView;
import com.zallania.jalsatec.dialog.MyChooseChatAtDialog;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.CustomLengthFilter;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.JNIMsgProxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for writing internal notices to a group and listing its earlier notices. The static
 * fields are shared by every instance and outlive the screen.
 */
@SuppressLint("NewApi")
public class InternalNoticeSendActivity extends BaseActivity implements
        SpellCheckerSession.SpellCheckerSessionListener {
    EditText et_chat_content;
    Button btn_chat_more;
    Button sendBtn;
    /**
     * Shared members of the current group. Their chosen and admin flags decide the receivers of
     * special notices.
     */
    public static List<Member> allMembers = new ArrayList<Member>();
    View audioView, picView, videoView;
    TextView tv_hint_chatinfo;
    ImageView addMembersImageView, iv_back, img_title_right;

    /**
     * Notices sent and waiting for a result, keyed by the string form of their sequence number.
     */
    public static Map<String, InternalNotice> sendingNotice = new HashMap<String, InternalNotice>();

    boolean isReplay = false;
    /**
     * Single receiver used when no member is chosen. 0 means none.
     */
    long revShortNum;

    /**
     * Parsed as an int when sending, so it must hold a numeric group id.
     */
    public static String groupId = "";
    PullToRefreshListView historyNoticeListView;
    List<InternalNotice> myInternalNotices;
    ReceiveInternalNoticeAdapter receiveInternalNoticeAdapter;
    LinearLayout lay_chat_more;
    FrameLayout bottom_frame_lay;

    public static int groupType = 0;

    NoticeReceiver noticeReceiver;

    InternalNotice sendInternalNotice;

    boolean isSpecialNotice;

    boolean isAddFileLayShow;

    public static Handler noticeHandler;

    String talkStr;

    /**
     * Number of mentions picked in the chooser: 0, 1 or 2.
     */
    int count;

    /**
     * Time of the first row of the last refresh.
     */
    long minNoticeSenderTime;

    long clickTime;

    /**
     * Unsent drafts, keyed by group id, with "_special" appended for special notices.
     */
    public static Map<String, String> historyText = new HashMap<String, String>();

    /**
     * Row count returned by the last refresh.
     */
    public static int showListCount = 0;

    public static boolean isHidden = false;

    /*
     * Wires up the listeners of the send screen: back navigation, list
     * scrolling and refresh, the member chooser, the group details button,
     * the text field and the send button.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initLIstener() {
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Tapping the bottom frame hides every attachment panel and then the frame itself.
        bottom_frame_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (picView != null) {
                    picView.setVisibility(View.GONE);
                }
                if (audioView != null) {
                    audioView.setVisibility(View.GONE);
                }
                if (videoView != null) {
                    videoView.setVisibility(View.GONE);
                }
                bottom_frame_lay.setVisibility(View.GONE);
            }
        });

        historyNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The keyboard is toggled only while isHidden is false. Nothing here sets it back,
                // so later taps leave the keyboard alone.
                if (!isHidden) {
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        historyNoticeListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isHidden) {
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });
        historyNoticeListView
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // 这里是做数据刷新
                        new AsyncTask<Void, Void, Void>() {

                            List<InternalNotice> tempList = new ArrayList<InternalNotice>();
                            int oldCount = 0;

                            @Override
                            protected Void doInBackground(Void... params) {
                                Log.i("lujingang", "setOnRefreshListener doInBackground");
                                // Asks for 20 more rows than are listed now, so 30 shown rows lead
                                // to a query for 50.
                                tempList = new NoticeDataBase(Constants.mContext)
                                        .getNoticeByCount(groupId,
                                                historyNoticeListView.getCount() + 20,
                                                isSpecialNotice);
                                if (null != receiveInternalNoticeAdapter) {
                                    oldCount = receiveInternalNoticeAdapter
                                            .getCount();
                                }
                                showListCount = tempList.size();
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                if (tempList != null) {
                                    myInternalNotices.clear();
                                    try {
                                        if (tempList.size() > 0) {
                                            // The time of the first returned row is kept. The size
                                            // check guards the empty case, and any other failure
                                            // is swallowed so the list still refreshes.
                                            minNoticeSenderTime = tempList.get(0)
                                                    .getTime();
                                            Log.i("lujingang",
                                                    "minNoticeSenderTime2="
                                                            + minNoticeSenderTime);
                                        }
                                    } catch (Exception e) {

                                    }

                                    myInternalNotices.addAll(tempList);
                                }
                                Log.i("lujingang",
                                        "setOnRefreshListener onPostExecute oldCount="
                                                + oldCount);
                                receiveInternalNoticeAdapter
                                        .notifyDataSetChanged();
                                historyNoticeListView.onRefreshComplete();
                                // Keeps the view near where it was after older rows are loaded.
                                // With 20 rows shown and 40 loaded, row 19 is selected. Nothing
                                // moves when the reload returns no more rows than before.
                                if (tempList.size() > 0 && tempList.size() - oldCount - 1 >= 0) {
                                    historyNoticeListView.setSelection(tempList
                                            .size() - oldCount - 1);
                                }
                                super.onPostExecute(result);
                            }

                        }.execute();
                    }
                });
        historyNoticeListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch down or move on the list closes the attachment panel if it is open.
                if ((event.getAction() == MotionEvent.ACTION_DOWN || event
                        .getAction() == MotionEvent.ACTION_MOVE)
                        && isAddFileLayShow) {
                    lay_chat_more.setVisibility(View.GONE);
                    isAddFileLayShow = false;
                }
                return false;
            }
        });
        addMembersImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("lujingang", "memberssize=0   setOnClickListener1");
                if (!isHidden) {
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Taps less than 700 ms after the last accepted one are ignored.
                if (System.currentTimeMillis() - clickTime < 700) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                String currContentTemp = "" + et_chat_content.getText().toString();
                if (isAddFileLayShow) {
                    lay_chat_more.setVisibility(View.GONE);
                    isAddFileLayShow = false;
                }
                Log.i("lujingang", "memberssize=0   setOnClickListener2");
                Intent intent = new Intent(InternalNoticeSendActivity.this,
                        ChooseOrgGroupChatMembersActivity.class);
                // The member chooser opens with request code 12.
                startActivityForResult(intent, 12);
                MyChooseChatAtDialog.Builder builder = new MyChooseChatAtDialog.Builder(InternalNoticeSendActivity.this);
                builder.setTitle(R.string.ChooseChatMemberActivity_str1);
                builder.setPositiveButton(R.string.ok,
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                String str = "";
                                String oldStr = talkStr;
                                count = 0;
                                talkStr = "";
                                // The first ticked member gives "@First Last". A second ticked
                                // member replaces that with one "@" plus a string resource and
                                // ends the loop, so count is only 0, 1 or 2.
                                for (int i = 0; i < allMembers.size(); i++) {
                                    if (count == 0) {
                                        if (allMembers.get(i).isChoosed()) {
                                            count++;
                                            str = str+ "@"+ allMembers.get(i).getFirstName() + " "+ allMembers.get(i).getLastNameString();
                                            talkStr = str;
                                        }
                                    } else {
                                        if (allMembers.get(i).isChoosed()) {
                                            count++;
                                            str = "@"+ getString(R.string.emergency_str416);
                                            talkStr = str;
                                            break;
                                        }
                                    }

                                }
                                Log.i("lujingang","setHint1 talkStr=" + talkStr + "allMembers.szie="+ allMembers.size());
                                if (talkStr.equals("")) {
                                    // With nothing chosen, the hint text is shown only for a
                                    // special notice in a group of type 1 whose receiver has an
                                    // empty member name.
                                    if (isSpecialNotice && groupType == 1 && noticeReceiver != null && noticeReceiver.getMemberName().equals("")) {
                                        tv_hint_chatinfo.setText(getString(R.string.include_chat_bottom_str1));
                                    } else {
                                        tv_hint_chatinfo.setText("");
                                    }
                                } else {
                                    tv_hint_chatinfo.setText(talkStr);
                                }

                                // Message 6 carries the previous mention when the choice is now
                                // empty. Message 5 carries the new mention, plus the previous one
                                // when it was not blank.
                                if (talkStr == null || talkStr.equals("")) {
                                    Message msg = new Message();
                                    msg.what = 6;
                                    msg.getData().putString("info", oldStr);
                                    noticeHandler.sendMessage(msg);

                                } else {
                                    Message msg = new Message();
                                    msg.what = 5;
                                    msg.getData().putString("info", talkStr);
                                    if (oldStr != null && !oldStr.trim().equals("")) {
                                        msg.getData().putString("oldStr", oldStr);
                                    }

                                    noticeHandler.sendMessage(msg);

                                }

                            }
                        });

                Log.i("lujingang", "memberssize=0   setOnClickListener3");
                // Members are read only when the shared list is still empty.
                if (allMembers.size() > 0) {
                    Log.i("lujingang", "memberssize=0   setOnClickListener4");
                } else {
                    Log.i("lujingang", "memberssize=0   xxx");
                    readMembers();
                }
            }
        });

        img_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isHidden) {
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                BlobDataBase blobDataBase = new BlobDataBase(
                        InternalNoticeSendActivity.this);
                GroupDetails groupDetails = blobDataBase
                        .findGroupDetailsBlob(groupId);

                // With no cached details, an empty record with count 0 is opened. The details
                // request goes out only outside emergency mode and only for ordinary notices.
                // parseInt fails on a non-numeric groupId.
                if (groupDetails == null) {
                    groupDetails = new GroupDetails();
                    groupDetails.setCount(0);
                    groupDetails.setGroupId(groupId);
                    if (!BusinessMainActivity.isEmergency && !isSpecialNotice) {
                        JniConfig.jniUtil
                                .internal_notice_group_details_req(Integer
                                        .parseInt(groupId));
                    }
                }
                if (groupDetails != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id",Integer.parseInt(groupDetails.getGroupId()));
                    bundle.putInt("listCnt", groupDetails.getCount());
                    bundle.putByteArray("list", groupDetails.getData());
                    Intent intent = new Intent();
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("isSpecialNotice", isSpecialNotice);
                    intent.setClass(InternalNoticeSendActivity.this,
                            GrroupDetailsActivity.class);
                    startActivity(intent);
                    finish();
                    // The shared member list is replaced after leaving this screen, so the next
                    // screen starts with no members and no choices.
                    allMembers = new ArrayList<Member>();
                }

            }
        });

        et_chat_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && isAddFileLayShow) {
                    lay_chat_more.setVisibility(View.GONE);
                    isAddFileLayShow = false;

                }
            }
        });
        et_chat_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAddFileLayShow) {
                    lay_chat_more.setVisibility(View.GONE);
                    isAddFileLayShow = false;
                }

            }
        });
        et_chat_content.addTextChangedListener(new TextWatcher() {

            String oldStr = "";

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int changeCount) {
                if (text.toString().equals("")) {
                    tv_hint_chatinfo.setVisibility(View.VISIBLE);
                } else {
                    tv_hint_chatinfo.setVisibility(View.GONE);
                }

                if (isAddFileLayShow) {
                    lay_chat_more.setVisibility(View.GONE);
                    isAddFileLayShow = false;
                }

                // An empty field shows the attachment button in place of the send button.
                if (text.toString().equals("")) {
                    sendBtn.setVisibility(View.GONE);
                    btn_chat_more.setVisibility(View.VISIBLE);
                } else {
                    sendBtn.setVisibility(View.VISIBLE);
                    btn_chat_more.setVisibility(View.GONE);
                }

                // The 200 limit filter is installed again on every change.
                et_chat_content
                        .setFilters(new InputFilter[]{new CustomLengthFilter(
                                200)});

                // The draft is saved per group on every change. Special and ordinary notices of
                // the same group are kept under separate keys.
                if (isSpecialNotice) {
                    historyText.put(groupId + "_special", text.toString());
                } else {
                    historyText.put("" + groupId, text.toString());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start,
                                          int changeCount, int after) {
                oldStr = "" + text.toString();

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        btn_chat_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!isHidden) {
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Opens the attachment panel and records it as open. The text field and list
                // listeners close it again.
                lay_chat_more.setVisibility(View.VISIBLE);
                lay_chat_more.requestFocus();
                initViewPager();
                isAddFileLayShow = true;
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isHidden) {
                    isHidden = true;
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Offline, nothing is sent. The current text goes to initFaliedNotice instead.
                if (Constants.isOffline) {
                    String currContentTemp = "" + et_chat_content.getText().toString();
                    initFaliedNotice(4,"", currContentTemp);

                } else {
                    if (isAddFileLayShow) {
                        lay_chat_more.setVisibility(View.GONE);
                        isAddFileLayShow = false;
                    }
                    String currContentTemp = "" + et_chat_content.getText().toString();
                    byte[] byteCotent = null;
                    int contentLen = 0;
                    // Length is counted in bytes of the trimmed text in the platform default
                    // charset (UTF-8 on Android), not in characters. Only 1 to 200 bytes may be
                    // sent, so 100 characters of 3 bytes each (300 bytes) are rejected.
                    if (currContentTemp != null && !currContentTemp.trim().equals("")) {
                        byteCotent = currContentTemp.trim().getBytes();
                        contentLen = byteCotent.length;
                    }
                    if (contentLen > 200) {
                        Toast.makeText(InternalNoticeSendActivity.this,R.string.emergency_str155, Toast.LENGTH_SHORT).show();
                    } else if (contentLen == 0) {
                        Toast.makeText(InternalNoticeSendActivity.this,R.string.emergency_str156, Toast.LENGTH_SHORT).show();
                    } else {

                        try {
                            int offset;
                            byte[] receipientIdsData = null;
                            byte[] senderNameLenBytes = null;
                            byte[] senderNameBytes = null;
                            byte[] revtypeBtyes = ByteUtil.int2byte(1);

                            byte[] senderNameData = null;

                            byte[] emergencyIdsData = null;

                            byte[] source = null;
                            // The receiver name bytes are prefixed with their length as an int.
                            receipientIdsData = noticeReceiver
                                    .getNameBytes();

                            byte[] darray = ByteUtil
                                    .int2byte(receipientIdsData.length);

                            senderNameData = new byte[darray.length
                                    + receipientIdsData.length];
                            System.arraycopy(darray, 0, senderNameData, 0,
                                    darray.length);
                            System.arraycopy(receipientIdsData, 0,
                                    senderNameData, darray.length,
                                    receipientIdsData.length);

                            emergencyIdsData = ByteUtil.int2byte(0);

                            // content length, content, receiver type, receiver data, emergency ids
                            source = new byte[4 + contentLen + revtypeBtyes.length
                                    + senderNameData.length + emergencyIdsData.length];
                            senderNameLenBytes = ByteUtil.int2byte(contentLen);
                            // Same trimmed text as above, so its length equals contentLen.
                            senderNameBytes = currContentTemp.trim().getBytes();

                            offset = 0;

                            System.arraycopy(senderNameLenBytes, 0, source,
                                    offset, senderNameLenBytes.length);
                            offset = offset + senderNameLenBytes.length;

                            System.arraycopy(senderNameBytes, 0, source, offset,
                                    contentLen);
                            offset = offset + contentLen;

                            System.arraycopy(revtypeBtyes, 0, source, offset,
                                    revtypeBtyes.length);
                            offset = offset + revtypeBtyes.length;

                            System.arraycopy(senderNameData, 0, source, offset,
                                    senderNameData.length);
                            offset = offset + senderNameData.length;

                            System.arraycopy(emergencyIdsData, 0, source, offset,
                                    emergencyIdsData.length);

                            JNIMsgProxy.flag = "InternalNoticeActiviy";

                            sendInternalNotice = new InternalNotice();
                            sendInternalNotice.setSaftyNotice(false);
                            try {
                                sendInternalNotice.setGroupId(Integer
                                        .parseInt(groupId));
                            } catch (Exception e) {

                            }


                            NoticeDataBase noticeDataBase = new NoticeDataBase(InternalNoticeSendActivity.this);
                            // The new local record gets an mmId just above every stored one. Both
                            // branches below set the same value.
                            double mmId = noticeDataBase.getMaxmmId() + 0.0001;
                            if (myInternalNotices.size() > 0) {
                                sendInternalNotice.setMmId(mmId);
                            } else {
                                sendInternalNotice.setMmId(mmId);
                            }
                            sendInternalNotice.setsNumSender(""
                                    + BusinessLoginActivity.shorNum);
                            sendInternalNotice.setSpecial(isSpecialNotice);
                            sendInternalNotice.setCaption(currContentTemp);
                            // Stored in seconds, not milliseconds.
                            sendInternalNotice.setTime(System
                                    .currentTimeMillis() / 1000);
                            sendInternalNotice.setMmType(4);
                            // The cast keeps only the low 32 bits of the clock, so the number
                            // before the text can be negative.
                            sendInternalNotice
                                    .setUrl((int) System.currentTimeMillis() + currContentTemp);
                            sendInternalNotice.setMineSend(true);

                            Log.i("lujingang",
                                    "isSpecialNotice=" + isSpecialNotice);
                            int seq = 0;
                            if (isSpecialNotice) {
                                List<Long> revs = new ArrayList<Long>();
                                List<byte[]> revsBytes = new ArrayList<byte[]>();
                                List<byte[]> choosedRevsBytes = new ArrayList<byte[]>();
                                Log.i("lujingang", "groupType=" + groupType);
                                // Group type 1 sends to the members ticked in allMembers. A short
                                // number that fails to parse becomes 0 and is still added. The
                                // user's own short number is left out of the name list but stays
                                // among the receivers.
                                if (groupType == 1) {
                                    String name = "";
                                    for (int i = 0; i < allMembers.size(); i++) {
                                        if (allMembers.get(i).isChoosed()) {
                                            Log.i("lujingang", "choosed");
                                            String username = "";
                                            long userShortnum = 0;
                                            try {
                                                username = allMembers.get(i)
                                                        .getName();
                                            } catch (Exception e) {
                                            }
                                            try {
                                                userShortnum = Long
                                                        .parseLong(allMembers.get(i)
                                                                .getUserShortNum());
                                            } catch (Exception e) {
                                            }
                                            revs.add(userShortnum);
                                            if (!(userShortnum + "")
                                                    .equals(BusinessLoginActivity.shorNum)) {
                                                if (name.equals("")) {
                                                    name = name + username;
                                                } else {
                                                    name = name + ","
                                                            + username;
                                                }
                                            }
                                            byte[] getBytes = ByteUtil
                                                    .longToByte(userShortnum);
                                            revsBytes.add(getBytes);
                                            choosedRevsBytes.add(getBytes);
                                        }
                                    }
                                    // With nothing chosen, this falls back to the single receiver
                                    // held in revShortNum. It is reset to 0 so it is used for one
                                    // send only.
                                    if (revs.size() == 0
                                            && revShortNum != 0l) {
                                        try {
                                            for (int i = 0; i < allMembers
                                                    .size(); i++) {
                                                if (allMembers.get(i)
                                                        .getUserShortNum()
                                                        .equals("" + revShortNum)) {
                                                    name = allMembers.get(i)
                                                            .getName();
                                                    break;
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        sendInternalNotice.setRevStr(name);
                                        byte[] getBytes = ByteUtil
                                                .longToByte(revShortNum);
                                        revs.add(revShortNum);
                                        revsBytes.add(getBytes);
                                        choosedRevsBytes.add(getBytes);
                                        revShortNum = 0l;
                                        // In reply mode a -1 entry is added to revs and
                                        // choosedRevsBytes but not to revsBytes. It therefore
                                        // appears in the stored receiver data but not in the
                                        // request.
                                        if (isReplay) {
                                            isReplay = false;
                                            revs.add(-1l);
                                            choosedRevsBytes.add(ByteUtil
                                                    .longToByte(-1l));
                                        }
                                    }
                                    sendInternalNotice.setRevStr(name);
                                    Log.i("lujingang", "groupType revs.szie="
                                            + revs.size());
                                    sendInternalNotice.setRevs(revs);
                                    // One 8-byte slot per receiver, including the -1 reply entry.
                                    byte[] revsData = new byte[choosedRevsBytes
                                            .size() * 8];
                                    for (int i = 0; i < choosedRevsBytes
                                            .size(); i++) {
                                        System.arraycopy(
                                                choosedRevsBytes.get(i), 0,
                                                revsData, i * 8, 8);
                                    }
                                    sendInternalNotice.setRevNumsData(revsData);
                                } else {
                                    Log.i("lujingang", "allMembers.size()="
                                            + allMembers.size() + "group_id="
                                            + groupId);

                                    for (int i = 0; i < allMembers.size(); i++) {
                                        if (allMembers.get(i).isAdmin()) {
                                            long userShortnum = 0;
                                            try {
                                                userShortnum = Long
                                                        .parseLong(allMembers
                                                                .get(i)
                                                                .getUserShortNum());
                                            } catch (Exception e) {
                                            }
                                            revsBytes
                                                    .add(ByteUtil.longToByte(userShortnum));
                                        }
                                    }
                                }
                                byte[] data;
                                int revType = 0;
                                // Receiver type is 1 when at least one receiver was collected,
                                // otherwise 0 with a count of 0 and no receiver bytes.
                                if (revsBytes.size() != 0) {
                                    revType = 1;
                                }
                                data = new byte[revsBytes.size() * 8];
                                for (int i = 0; i < revsBytes.size(); i++) {
                                    System.arraycopy(revsBytes.get(i), 0, data, i * 8, 4);
                                }
                                byte[] sendData = null;

                                byte[] receipientSize = ByteUtil.int2byte(revsBytes.size());

                                // group id, content length, content, group type, receiver type, receiver count, receivers
                                sendData = new byte[4 + 4 + contentLen + 1 + 1 + 4 + data.length];
                                byte[] grouptypeBytes = new byte[1];
                                // Only the low 8 bits of groupType fit in this byte.
                                grouptypeBytes[0] = (byte) groupType;

                                byte[] revTypeLenBytes = new byte[1];
                                revTypeLenBytes[0] = (byte) revType;

                                Log.i("lujingang", "contentLenBytes="
                                        + ByteUtil.bytesToInt(senderNameLenBytes, 0)
                                        + "groupId=" + groupId + "revType="
                                        + revType + "grouptype=" + groupType);
                                // Integer.parseInt throws when groupId is not numeric, and the
                                // default "" is not numeric. The outer catch then only logs, so
                                // nothing is sent, stored or cleared.
                                System.arraycopy(
                                        ByteUtil.int2byte(Integer
                                                .parseInt(groupId)), 0, sendData, 0,
                                        4);
                                System.arraycopy(senderNameLenBytes, 0, sendData, 4,
                                        4);
                                System.arraycopy(senderNameBytes, 0, sendData, 8,
                                        contentLen);
                                System.arraycopy(grouptypeBytes, 0, sendData,
                                        8 + contentLen, 1);
                                System.arraycopy(revTypeLenBytes, 0, sendData,
                                        8 + contentLen + 1, 1);
                                System.arraycopy(receipientSize, 0, sendData,
                                        8 + contentLen + 1 + 1, 4);
                                System.arraycopy(data, 0, sendData,
                                        8 + contentLen + 1 + 1 + 4,
                                        data.length);

                                Log.i("lujingang",
                                        "special_text_notice_send_req sendData.length="
                                                + sendData.length);
                                seq = JniConfig.jniUtil
                                        .special_text_notice_send_req(
                                                sendData.length, sendData);

                                sendInternalNotice.setSendType(2);
                                sendInternalNotice.setSeq(seq);
                                // Both paths key the pending notice by the string form of the
                                // sequence number the native call returned.
                                sendingNotice.put("" + seq, sendInternalNotice);
                            } else {
                                seq = JniConfig.jniUtil.notice_submit_req(
                                        source.length, source);

                                sendInternalNotice.setSeq(seq);
                                sendInternalNotice.setSendType(2);

                                sendingNotice.put("" + seq, sendInternalNotice);

                            }
                            // The notice is stored and shown before any delivery result, with send
                            // type 2.
                            noticeDataBase.insertNotice(sendInternalNotice,
                                    isSpecialNotice);
                            myInternalNotices.add(sendInternalNotice);
                            receiveInternalNoticeAdapter
                                    .notifyDataSetChanged();
                            historyNoticeListView
                                    .setSelection(receiveInternalNoticeAdapter
                                            .getCount());
                            try {
                                // Ticked members are unticked only when the @ mention chooser had
                                // picked someone, so a later send starts with no chosen receivers.
                                if (count > 0) {
                                    count = 0;
                                    talkStr = "";
                                    for (int i = 0; i < allMembers.size(); i++) {
                                        allMembers.get(i).setChoosed(false);
                                    }
                                    // Clearing the field runs the text watcher, which writes an
                                    // empty draft for this group. The removal below runs
                                    // afterwards, so the draft key is gone once sending finishes.
                                    et_chat_content.setText("");

                                } else {
                                    et_chat_content.setText("");
                                }
                                if (isSpecialNotice
                                        && groupType == 1
                                        && noticeReceiver != null && noticeReceiver.getMemberName().equals("")) {
                                    tv_hint_chatinfo.setText(getString(R.string.include_chat_bottom_str1));
                                } else {
                                    tv_hint_chatinfo.setText("");
                                }

                            } catch (Exception e) {


                            }
                            // The draft key must match the one the text watcher writes, with the
                            // "_special" suffix for special notices.
                            if (isSpecialNotice) {
                                historyText.remove(groupId + "_special");
                            } else {
                                historyText.remove("" + groupId);
                            }

                        } catch (Exception e) {
                            Log.i("lujingang", "sendBtn e=" + e.getMessage() + e.toString());
                        }

                    }
                }

            }
        });

    }

}
