/*
 * Collects a feedback text, phone number and email, bundles them with several local log files into
 * a zip in the SD-card log folder, and uploads it on a background thread. onCreate builds the
 * screen and sends a proxy_register_url_req through JniConfig, with a byte payload only for client
 * type 2. Pressing submit starts the FeadBack timer task and a worker thread. The thread writes a
 * hidden .txt file, zips it and calls HttpSendFile.upFeedFile. The static handler created in
 * initVarilad reacts to message 1 carrying a "result" byte: on 1 it deletes the bundled logs and
 * closes the screen, otherwise it shows an error dialog. This file itself posts result 0 when
 * building the text file fails. onResume keeps isHidden up to date from the window's visible
 * frame, and onBackPressed and the handler use it to hide the soft keyboard before leaving.
 */
package com.zallania.jalsatec.activity.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.BaseActivity;
import com.zallania.jalsatec.dialog.LoadingDialog;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.encryptUtils.AESEncryptor;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.TextCharacterCountFilter;
import com.zallania.jalsatec.utils.ZIPUtils;
import com.zallania.log.MyLog;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.HttpSendFile;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FeadBackActivity extends BaseActivity implements View.OnClickListener,
        View.OnTouchListener {
    LinearLayout lay_title;
    ImageView backImageView;
    EditText ed_feadback_info;
    EditText ed_feadback_phone;
    EditText ed_feadback_email;
    TextView tv_send;
    LoadingDialog myProgress;
    /**
     * Static, so it survives across instances. It is set true inside the worker thread and cleared
     * after upFeedFile returns, or when the handler receives message 1.
     */
    public static boolean isUploading = false;
    /**
     * Static, so code outside this activity can post upload results. It is replaced each time
     * initVarilad runs.
     */
    public static Handler handler;

    @Override
    public void onBackPressed() {
        // toggleSoftInput flips the keyboard state, so it is called only when the layout listener
        // judged the keyboard visible; calling it while hidden would open the keyboard instead.
        if (!isHidden) {
            isHidden = true;
            InputMethodManager inputMethodManager = (InputMethodManager) FeadBackActivity.this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Stops the FeadBack timer task that onClick starts, before the activity is left.
        MsgManager.stopTimerTaskMsg(MsgUtil.FeadBack);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constants.isChromeBook) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_feadback);
        initView();
        initListener();
        initVarilad();
        // Client type 2 builds an 11-byte payload: a 2-byte field at offset 0, one byte at 2, a
        // 2-byte field at 3 and a 4-byte int at 5. Bytes 9 and 10 stay zero. Byte order follows
        // ByteUtil. Other client types send 0 with no payload.
        if (Constants.softClientType == 2) {
            byte[] bRtn = new byte[11];
            byte[] bProtocolType = ByteUtil.shortToByte((short) 1);
            byte bUserType = 1;
            byte[] bClientType = ByteUtil
                    .shortToByte((short) 4);
            byte[] userid = ByteUtil
                    .int2byte(9);

            System.arraycopy(bProtocolType, 0, bRtn, 0, 2);
            System.arraycopy(new byte[]{bUserType}, 0, bRtn, 2, 1);
            System.arraycopy(bClientType, 0, bRtn, 3, 2);
            System.arraycopy(userid, 0, bRtn, 5, 4);
            JniConfig.jniUtil.proxy_register_url_req((short) 9,
                    bRtn);
        } else {
            JniConfig.jniUtil.proxy_register_url_req((short) 0, null);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the info box can scroll, the parent is asked not to intercept touches so a drag
        // scrolls the text. On ACTION_UP the parent gets interception back. Returning false lets
        // the EditText still handle every event itself.
        if (v.getId() == R.id.ed_feadback_info) {
            if (canVerticalScroll(ed_feadback_info)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return false;
    }

    /**
     * Used to determine if the EditText within the ScrollView can scroll
     */
    private boolean canVerticalScroll(EditText editText) {
        // Current vertical scroll offset
        int scrollY = editText.getScrollY();
        // Total scrollable range of the content
        int scrollRange = editText.getLayout().getHeight() -
                (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        // The range is the text layout height minus the inner text area. Example: layout 600, view
        // 300, paddings 20 and 20 gives 600 - 260 = 340. Zero means the text fills the area
        // exactly.
        if (scrollRange == 0)
            return false;

        // With range 340, scrollY 0 gives 0 < 339, true. With short text, e.g. layout 100 giving
        // range -160, scrollY 0 fails both tests, false.
        return (scrollY > 0) || (scrollY < scrollRange - 1);
    }

    public void initView() {
        lay_title = (LinearLayout) findViewById(R.id.common_actionbar);
        TextView tv_title = (TextView) lay_title.findViewById(R.id.tv_common_title);
        backImageView = (ImageView) lay_title.findViewById(R.id.back_btn);
        tv_send = (TextView) lay_title.findViewById(R.id.tv_send);
        backImageView.setVisibility(View.VISIBLE);
        tv_send.setVisibility(View.VISIBLE);
        tv_send.setText(R.string.Submit);
        tv_title.setText(R.string.main_str20);

        ed_feadback_info = (EditText) findViewById(R.id.ed_feadback_info);
        Display display = getWindowManager().getDefaultDisplay();
        // The info box is set to a quarter of the display height, e.g. 1920 px gives 480 px,
        // overriding the layout's value before the first layout pass.
        int height = display.getHeight() / 4;
        ed_feadback_info.getLayoutParams().height = height;

        ed_feadback_phone = (EditText) findViewById(R.id.ed_feadback_phone);
        ed_feadback_email = (EditText) findViewById(R.id.ed_feadback_email);

        // Phone and email are each capped by TextCharacterCountFilter(100); the info box gets no
        // filter here.
        ed_feadback_phone.setFilters(new InputFilter[]{
                new TextCharacterCountFilter(100)
        });
        ed_feadback_email.setFilters(new InputFilter[]{
                new TextCharacterCountFilter(100)
        });
    }

    public void initListener() {
        backImageView.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        ed_feadback_info.setOnTouchListener(this);
    }

    public void initVarilad() {
        // Created from onCreate on the main thread, so the no-argument Handler binds to the main
        // looper and may touch views.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 1) {
                    MsgManager.stopTimerTaskMsg(MsgUtil.FeadBack);
                    isUploading = false;
                    if (myProgress != null && myProgress.isShowing()) {
                        myProgress.dismiss();
                    }
                    // Result 1 deletes the files that were bundled. msgProxy.txt is deleted only
                    // at or below 1 MiB, the same limit used when bundling, so a larger file that
                    // was left out is kept.
                    if (msg.getData().getByte("result") == 1) {
                        File mobliefile = new File(Constants.getSDPath()
                                + "/JalsaTec/log/msgProxy.txt");
                        if (mobliefile.exists()
                                && mobliefile.length() <= 1024 * 1024) {
                            mobliefile.delete();
                        }
                        File mobliefile2 = new File(Constants.getSDPath()
                                + "/JalsaTec/log/mylog.txt");
                        if (mobliefile2.exists()) {
                            mobliefile2.delete();
                        }
                        File mobliefile3 = new File(Constants.getSDPath()
                                + "/JalsaTec/log/error2_log.txt");
                        if (mobliefile3.exists()) {
                            mobliefile3.delete();
                        }
                        File mobliefile4 = new File(Constants.getSDPath()
                                + "/JalsaTec/log/native_crash.dmp");
                        if (mobliefile4.exists()) {
                            mobliefile4.delete();
                        }
                        File mobliefile5 = new File(Constants.getSDPath()
                                + "/JalsaTec/log/xmpp_client_core.log");
                        if (mobliefile5.exists()) {
                            mobliefile5.delete();
                        }
                        // The toast and finish happen only while this activity is the current
                        // context set in onResume. Otherwise only the file deletion takes effect.
                        if (Constants.mContext != null
                                && Constants.mContext instanceof FeadBackActivity) {
                            Toast.makeText(FeadBackActivity.this,
                                    R.string.main_str61, Toast.LENGTH_SHORT)
                                    .show();
                            if (!isHidden) {
                                isHidden = true;
                                InputMethodManager inputMethodManager = (InputMethodManager) FeadBackActivity.this
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInput(0,
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            FeadBackActivity.this.finish();
                        }
                    } else {
                        if (Constants.mContext != null
                                && Constants.mContext instanceof FeadBackActivity) {
                            // Any non-1 result shows a dialog with the failure text; its OK button
                            // only dismisses it and leaves the form as entered.
                            MyMessageDialog.Builder builder = new MyMessageDialog.Builder(
                                    FeadBackActivity.this);
                            builder.setCommentStr(R.string.FeedBackActivity_str1);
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
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Defaults to true, so until the layout listener first runs the keyboard counts as hidden and
     * back does not toggle it.
     */
    boolean isHidden = true;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    protected void onResume() {
        final View decordView = getWindow().getDecorView();
        // The previous listener is removed before a new one is added, so repeated resumes never
        // stack listeners on the decor view.
        if (layoutListener != null) {
            decordView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        layoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        decordView.getWindowVisibleDisplayFrame(rect);
                        int screeHeight = rect.bottom - rect.top;
                        // The ratio is the visible frame height over the decor height. Example:
                        // decor 2000 and frame 1900 gives 0.95, so hidden; frame 1200 gives 0.6,
                        // so the keyboard counts as shown.
                        double div = (double) screeHeight
                                / decordView.getHeight();
                        if (div > 0.8) {
                            isHidden = true;
                        } else {
                            isHidden = false;
                        }
                        Log.i("DevTrace", "isHidden=" + isHidden);
                    }
                };
        decordView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Sets the same shared state as the other screens; the handler's instanceof check depends
        // on this assignment.
        Constants.mContext = FeadBackActivity.this;
        Constants.isStop = false;
        super.onResume();
        if (!Constants.isActive) {
            finish();
        }
        if (MsgHandler.mainHandler != null) {
            Message msg = new Message();
            Constants.backgroundUnReadCount = 0;
            msg.what = 5;
            MsgHandler.mainHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onPause() {
        Constants.isStop = true;
        super.onPause();
    }

    /**
     * Set per submission by the worker thread: the hidden text file starts with "." and ends in
     * ".txt"; errorLogName ends in ".zip" and is the name passed to the upload.
     */
    String errorLogHiddenName = "";
    String errorLogName = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.tv_send:
                myProgress = new LoadingDialog(this,
                        R.layout.view_tips_loading2);
                // The user may cancel the loading dialog with back or an outside touch; the
                // handler dismisses it on message 1.
                myProgress.setCancelable(true);
                myProgress.setCanceledOnTouchOutside(true);
                myProgress.show();

                if (isUploading) {
                    return;
                }
                // The timer is stopped and then started again, so each submission begins its own
                // FeadBack timer task after the previous one is stopped.
                MsgManager.stopTimerTaskMsg(MsgUtil.FeadBack);
                MsgManager.startTimerTaskMsg(MsgUtil.FeadBack);
                new Thread() {
                    public void run() {
                        MyLog.write("feedBack", "start1");
                        isUploading = true;
                        String str = "" + ed_feadback_info.getText().toString();
                        str = str.trim();
                        File logFile = new File(Constants.getSDPath()
                                + "/JalsaTec/log/log.txt");
                        if (!logFile.exists()) {
                            try {
                                logFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        SimpleDateFormat format = new SimpleDateFormat(
                                "yyyyMMddHHmmss");
                        // The 14-digit timestamp makes the names: account "u1" with stamp T gives
                        // ".u1-T.txt" and "u1-T.zip".
                        String dateStr = format.format(new Date());

                        errorLogHiddenName = "." + Constants.account + "-"
                                + dateStr + ".txt";
                        errorLogName = Constants.account + "-" + dateStr
                                + ".zip";
                        File logFile1 = new File(Constants.getSDPath()
                                + "/JalsaTec/log/" + errorLogHiddenName);
                        FileOutputStream textOut = null;
                        FileInputStream textIn = null;
                        try {
                            // Opened in append mode, so two submissions within the same second
                            // write into one file. textOut keeps a reference for the finally
                            // block.
                            FileOutputStream outputStream = textOut = new FileOutputStream(
                                    logFile1, true);
                            String vc = "\r\n----------Android feedback info versioncode="
                                    + Constants.versionCode
                                    + " devModel="
                                    + Constants.devModel
                                    + "opSysVer="
                                    + Constants.opSysVer
                                    + "manufacturer="
                                    + Constants.manufacturer
                                    + "-------\r\n";

                            String feadinfo = "Content:" + str + "\r\n";
                            String accountinfo = "Account:" + Constants.account
                                    + "\r\n";
                            String shortNum = "UserId:"
                                    + Constants.shortNum + "\r\n";
                            String phone = "Phone:"
                                    + ed_feadback_phone.getText().toString()
                                    + "\r\n";
                            String email = "Email:"
                                    + ed_feadback_email.getText().toString()
                                    + "\r\n";

                            // The file is written in this order: header, content, account, user
                            // id, phone, email, then each log file that exists, each followed by a
                            // separator line. Strings use the platform default charset.
                            outputStream.write(vc.getBytes(), 0,
                                    vc.getBytes().length);
                            outputStream.write(feadinfo.getBytes(), 0,
                                    feadinfo.getBytes().length);
                            outputStream.write(accountinfo.getBytes(), 0,
                                    accountinfo.getBytes().length);
                            outputStream.write(shortNum.getBytes(), 0,
                                    shortNum.getBytes().length);
                            outputStream.write(phone.getBytes(), 0,
                                    phone.getBytes().length);
                            outputStream.write(email.getBytes(), 0,
                                    email.getBytes().length);

                            // One 1000-byte buffer is reused for every raw file copy; each write
                            // passes the count actually read.
                            byte[] bytearray = new byte[1000];
                            File mobliefile = new File(Constants.getSDPath()
                                    + "/JalsaTec/log/msgProxy.txt");
                            int length = 0;
                            // msgProxy.txt is included only when it is at most 1,048,576 bytes; a
                            // larger file is skipped with no separator.
                            if (mobliefile.exists()
                                    && mobliefile.length() <= 1024 * 1024) {
                                // textIn always points at the most recently opened input, so
                                // finally can close it if a copy fails partway.
                                FileInputStream inputStream = textIn = new FileInputStream(
                                        mobliefile);
                                while ((length = inputStream.read(bytearray)) != -1) {
                                    outputStream.write(bytearray, 0, length);
                                }
                                String separatorLine = "\r\n----------msgProxy end----------\r\n";
                                outputStream.write(separatorLine.getBytes(), 0,
                                        separatorLine.getBytes().length);
                                inputStream.close();
                            }

                            File mobliefile2 = new File(Constants.getSDPath()
                                    + "/JalsaTec/log/mylog.txt");
                            if (mobliefile2.exists()) {
                                FileInputStream inputStream = textIn = new FileInputStream(
                                        mobliefile2);
                                // mylog.txt is read one line at a time, and each line is decrypted
                                // by AESEncryptor.decrypt before being written back with a CRLF
                                // ending.
                                DataInputStream in = new DataInputStream(
                                        inputStream);
                                String strLine = "";
                                while ((strLine = in
                                        .readLine()) != null) {
                                    strLine = AESEncryptor.decrypt(
                                            strLine, "com.jalsatec");
                                    strLine += "\r\n";
                                    byte[] str2Byte = strLine
                                            .getBytes();
                                    outputStream.write(str2Byte);
                                }
                                String separatorLine = "\r\n---------mylog end----------\r\n";
                                outputStream.write(separatorLine.getBytes(), 0,
                                        separatorLine.getBytes().length);
                                inputStream.close();
                            }

                            File mobliefile3 = new File(Constants.getSDPath()
                                    + "/JalsaTec/log/error2_log.txt");
                            if (mobliefile3.exists()) {
                                FileInputStream inputStream = textIn = new FileInputStream(
                                        mobliefile3);
                                while ((length = inputStream.read(bytearray)) != -1) {
                                    outputStream.write(bytearray, 0, length);
                                }
                                String separatorLine = "\r\n---------error2_log end---------\r\n";
                                outputStream.write(separatorLine.getBytes(), 0,
                                        separatorLine.getBytes().length);
                                inputStream.close();
                            }

                            File mobliefile4 = new File(Constants.getSDPath()
                                    + "/JalsaTec/log/native_crash.dmp");
                            // The native crash dump is copied byte for byte, the same way as
                            // error2_log and xmpp_client_core.
                            if (mobliefile4.exists()) {
                                FileInputStream inputStream = textIn = new FileInputStream(
                                        mobliefile4);
                                while ((length = inputStream.read(bytearray)) != -1) {
                                    outputStream.write(bytearray, 0, length);
                                }
                                String separatorLine = "\r\n---------native_crash end---------\r\n";
                                outputStream.write(separatorLine.getBytes(), 0,
                                        separatorLine.getBytes().length);
                                inputStream.close();
                            }

                            File mobliefile5 = new File(Constants.getSDPath()
                                    + "/JalsaTec/log/xmpp_client_core.log");
                            if (mobliefile5.exists()) {
                                FileInputStream inputStream = textIn = new FileInputStream(
                                        mobliefile5);
                                while ((length = inputStream.read(bytearray)) != -1) {
                                    outputStream.write(bytearray, 0, length);
                                }
                                String separatorLine = "\r\n---------xmpp_client_core end---------\r\n";
                                outputStream.write(separatorLine.getBytes(), 0,
                                        separatorLine.getBytes().length);
                                inputStream.close();
                            }

                            outputStream.flush();
                            outputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle data = new Bundle();
                            data.putByte("result", (byte) 0);
                            msg.setData(data);
                            handler.sendMessage(msg);
                            return;
                        } finally {
                            try {
                                if (textIn != null) {
                                    textIn.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                if (textOut != null) {
                                    textOut.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // The zip is hidden with a leading "." in the log folder, while the upload
                        // is told the undotted errorLogName.
                        String outpath = Constants.getSDPath()
                                + "/JalsaTec/log/." + Constants.account + "-"
                                + dateStr + ".zip";
                        File zipOutFile = new File(outpath);

                        try {
                            FileOutputStream outputStream = new FileOutputStream(
                                    outpath);
                            ZipOutputStream zipOutputStream = new ZipOutputStream(
                                    outputStream);
                            // The entry is named after the text file, which is deleted only after
                            // ZIPUtils.zipFile returns. A zip failure is logged, and the upload
                            // still runs with whatever exists at outpath.
                            ZipEntry entry = new ZipEntry(logFile1.getName());
                            zipOutputStream.putNextEntry(entry);

                            ZIPUtils.zipFile(logFile1, zipOutputStream, "");
                            logFile1.delete();
                        } catch (Exception ex) {
                            String errorStr = "" + ex.toString();
                            MyLog.write("zip error=", errorStr);
                        }
                        MyLog.write("feedBack", "start2");


                        try {
                            MessageDigest md = MessageDigest.getInstance("MD5");
                            md.update("webentry".getBytes());
                            BigInteger bigInt = new BigInteger(1, md.digest());
                            String result = bigInt.toString(16);
                        } catch (Exception ex) {
                        }

                        // The cached attachment URL is both the upload target and, encoded, the
                        // attachment parameter of postUrl.
                        String urlString = Constants.URL_FEEDBACK_ATTACHMENT;

                        String phone = "Phone:"
                                + ed_feadback_phone.getText().toString()
                                + "\r\n";
                        String email = "Email:"
                                + ed_feadback_email.getText().toString()
                                + "\r\n";

                        // Content, phone and email are URL-encoded together with URLEncoder's
                        // default charset. The type is "JalsaTec android error" for client type 1
                        // and "Safe2SpeakUP android error" otherwise.
                        String feedback = "Content:" + str + "\r\n"
                                + phone + email;
                        feedback = URLEncoder.encode(feedback);
                        String type = "Safe2SpeakUP android error";
                        if (Constants.softClientType == 1) {
                            type = "JalsaTec android error";
                        }
                        type = URLEncoder.encode(type);

                        String attachment = URLEncoder.encode(urlString);
                        // Parameters are appended with "&" directly after URL_FEEDBACK. With an
                        // empty cache, as after an address change in EditAddressActivity, postUrl
                        // starts with "&feedback=".
                        String postUrl = Constants.URL_FEEDBACK
                                + "&feedback=" + feedback + "&account="
                                + Constants.account + "&type=" + type
                                + "&attachment=" + attachment;
                        MyLog.write("feedBackUrl", "urlString=" + urlString
                                + "postUrl=" + postUrl + "logFile.len="
                                + logFile1.length() + "zipOutFile.len="
                                + zipOutFile.length() + "errorLogName="
                                + errorLogHiddenName);
                        // The upload runs synchronously on this worker thread, so isUploading is
                        // cleared only after upFeedFile returns.
                        new HttpSendFile().upFeedFile(urlString,
                                outpath, postUrl, errorLogName);
                        isUploading = false;
                        super.run();
                    }
                }.start();
                break;
        }
    }
}
