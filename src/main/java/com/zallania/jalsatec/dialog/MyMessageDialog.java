/*
 * Builds a themed message dialog with a title, a message, an optional panic timestamp and two
 * buttons, and lets the caller rewrite the message and title after the dialog exists. Callers set
 * texts, listeners and flags on the nested Builder and call create() or create(String[]). They may
 * then call updateMsgInfo, updataView or setPanicTitle on the same Builder, which write into the
 * TextViews that the latest create call stored in Builder fields. Panic data becomes text by
 * looking up the group name in MainActivity.groups and formatting the time with LastSmart. Each
 * build also hooks a SurfaceView into NoticeGroupsActivity's static holder and can restart the
 * flashlight timer task.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.entity.GroupEntity;
import com.zallania.jalsatec.entity.Panic;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

public class MyMessageDialog extends Dialog {
    /**
     * Only the one-argument constructor assigns this field; otherwise it stays null, and isOnStop
     * then returns true.
     */
    private Context context  = null;

    public MyMessageDialog(Context context) {
        super(context);
          this.context= context;
    }

    public MyMessageDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Returns false only when this dialog's context and Constants.mContext are both non-null and
     * of the same class. Classes are compared by name, not instances are compared, so a
     * MainActivity context against a different MainActivity instance in Constants.mContext gives
     * false. Every other case, including a swallowed exception, returns true.
     */
    public boolean isOnStop(){
        boolean isBool = true;

        try {
            if(context != null && Constants.mContext != null){
                if(Constants.mContext.getClass().getName().equals(context.getClass().getName())){
                    isBool = false;
                }
            }
        } catch (Exception e) {

        }

        return isBool;
    }

    // Formats a timestamp given in seconds as MM/dd/yyyy,HH:mm:ss
    private static String LastSmart(long ts)
    {
        // Uses the device's default time zone. For example, ts = 86400 becomes 86,400,000 ms,
        // which in a UTC zone formats as 01/02/1970,00:00:00.
        Calendar smsCal = Calendar.getInstance();
        smsCal.setTimeInMillis(ts*1000);

        // All four conversions read the same Calendar argument, and tT gives 24-hour HH:MM:SS.
        // Every field is numeric, so the locale supplies no month or day names, and trim() removes
        // the format's trailing space.
        Formatter f = new Formatter(Locale.CHINA);
        return f.format("%1$tm/%1$td/%1$tY,%1$tT ", smsCal).toString().trim();
    }

    /**
     * Holds configuration across builds and, after a create call, references to that dialog's
     * TextViews. The update methods write through those references, so they act on the views of
     * the most recent create call.
     */
    public static class Builder {
        private Context context;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private String title;
        /**
         * Message shown in tv_msg at build time. It is set through setCommentStr, which, unlike
         * the other setters, does not return the Builder.
         */
        private String commentStr;
        private EditText et_comment;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        TextView tv_msg;
        TextView tv_title;
        /**
         * When true, hides the negative button and the divider line with View.GONE.
         */
        boolean isNegtiveInVisible = false;
        /**
         * When true, create() paints the positive button's text with R.color.red; create(String[])
         * does not read it.
         */
        boolean isPostiveRed = false;
        TextView tv_panic_time;
        View split_botton_line;
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText
         * @return
         */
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

        /**
         * Set the negative button resource and it's listener
         *
         * @param negativeButtonText
         * @return
         */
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

        public String getCommentStr() {
            return commentStr;
        }

        public void setCommentStr(String commentStr) {
            this.commentStr = commentStr;
        }
        /**
         * Uses the same String cast on Context.getText as the other resource setters, so it needs
         * an unstyled string resource.
         */
        public void setCommentStr(int commentStrId) {
            this.commentStr = (String) context
                    .getText(commentStrId);
        }
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public  void  setNegtiveInVisiable(boolean isNegtiveInVisiable){
            this.isNegtiveInVisible = isNegtiveInVisiable;
        }

        public  void  isPostiveRed(boolean isPostiveRed){
            this.isPostiveRed = isPostiveRed;
        }

        /**
         * Builds the dialog without showing it. Clicks hand the dialog to the listeners but do not
         * dismiss it, so each listener must dismiss when needed. A listener that was never set
         * makes its button's click throw NullPointerException.
         */
        public MyMessageDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MyMessageDialog dialog = new MyMessageDialog(
                    context, R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_message_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            SurfaceView sv = (SurfaceView) layout.findViewById(R.id.surfaceview);
            SurfaceHolder sh = sv.getHolder();
            sh.addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceDestroyed(SurfaceHolder arg0) {
                    // Only the flag is cleared; the static holder reference is left in place.
                    NoticeGroupsActivity.isSurfaceHolderCreate = false;
                }

                @Override
                public void surfaceCreated(SurfaceHolder arg0) {
                    NoticeGroupsActivity.surfaceHolder = arg0;
                    NoticeGroupsActivity.isSurfaceHolderCreate = true;
                    // The flashlight restart happens only while VibrateService runs and
                    // sound_flash_type is 1, and then only when Constants.mContext is null or is
                    // not a TakePicActivity or RecordVideoActivity.
                    if(VibrateService.isVibrateServiceRunning && Constants.sound_flash_type == 1){
                        if(Constants.mContext != null && (Constants.mContext instanceof TakePicActivity || Constants.mContext instanceof RecordVideoActivity)){
                            if(Constants.mContext == null){
                                MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
                                MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
                                if(NoticeGroupsActivity.handler != null){
                                    NoticeGroupsActivity.handler.sendEmptyMessage(13);
                                }
                            }
                        }else{
                            // Stops and restarts the start_flashlight timer message, then posts
                            // empty message 13 to NoticeGroupsActivity.handler when it is
                            // non-null.
                            MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
                            MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
                            if(NoticeGroupsActivity.handler != null){
                                NoticeGroupsActivity.handler.sendEmptyMessage(13);
                            }
                        }
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
                                           int arg3) {
                }
            });
            sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // set the confirm button
            Button positiveButton = (Button) layout.findViewById(R.id.positive_btn);
            Button negativeButton  = (Button) layout.findViewById(R.id.negitive_btn);
            tv_msg =  (TextView) layout.findViewById(R.id.tv_msg);
            tv_title = (TextView) layout.findViewById(R.id.tv_title);
            // Only this create stores tv_panic_time and split_botton_line in fields;
            // create(String[]) keeps its divider in a local variable.
            tv_panic_time = (TextView)layout.findViewById(R.id.tv_panic_time);
            split_botton_line = layout.findViewById(R.id.split_botton_line);
            tv_msg.setText(commentStr);
            // Centered at build time; setPanicTitle and updataView(Panic) later switch the message
            // to left alignment.
            tv_msg.setGravity(Gravity.CENTER_HORIZONTAL);
            // A null or empty title falls back to R.string.dialog_title. The fallback is written
            // into the Builder's title field, so later builds reuse it. A title of only spaces is
            // kept as it is.
            if(title == null|| title.equals("")){
                title = context.getString(R.string.dialog_title);
            }
            tv_title.setText(title);
            // Hides the negative button and its divider together, leaving only the positive
            // button.
            if(isNegtiveInVisible)
            {
                negativeButton.setVisibility(View.GONE);
                split_botton_line.setVisibility(View.GONE);
            }

            if(isPostiveRed){
                positiveButton.setTextColor( context.getResources().getColor(R.color.red));
            }

            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    positiveButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });
            // set the cancel button
            negativeButton.setText(negativeButtonText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    negativeButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });

            // Sets the fully wired layout as the content, replacing what addContentView attached;
            // the dialog is returned unshown.
            dialog.setContentView(layout);
            return dialog;
        }



        /**
         * Uses the same layout and surface wiring as create(), with these differences: each button
         * dismisses the dialog before calling its listener. The title text, red colour and
         * centering are not applied. tv_panic_time is not looked up.
         */
        public MyMessageDialog create(String[] items) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MyMessageDialog dialog = new MyMessageDialog(
                    context, R.style.MyDialogTheme);
            View layout = inflater.inflate(R.layout.my_message_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            SurfaceView sv = (SurfaceView) layout.findViewById(R.id.surfaceview);
            SurfaceHolder sh = sv.getHolder();
            sh.addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceDestroyed(SurfaceHolder arg0) {
                    NoticeGroupsActivity.isSurfaceHolderCreate = false;
                }

                @Override
                public void surfaceCreated(SurfaceHolder arg0) {
                    NoticeGroupsActivity.surfaceHolder = arg0;
                    NoticeGroupsActivity.isSurfaceHolderCreate = true;
                    // Applies the same flashlight conditions and restart as in create().
                    if(VibrateService.isVibrateServiceRunning && Constants.sound_flash_type == 1){
                        if(Constants.mContext != null && (Constants.mContext instanceof TakePicActivity || Constants.mContext instanceof RecordVideoActivity)){
                            if(Constants.mContext == null){
                                MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
                                MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
                                if(NoticeGroupsActivity.handler != null){
                                    NoticeGroupsActivity.handler.sendEmptyMessage(13);
                                }
                            }
                        }else{
                            MsgManager.stopTimerTaskMsg(MsgUtil.start_flashlight);
                            MsgManager.startTimerTaskMsg(MsgUtil.start_flashlight);
                            if(NoticeGroupsActivity.handler != null){
                                NoticeGroupsActivity.handler.sendEmptyMessage(13);
                            }
                        }
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
                                           int arg3) {
                }
            });
            sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // set the confirm button
            Button positiveButton = (Button) layout.findViewById(R.id.positive_btn);
            Button negativeButton  = (Button) layout.findViewById(R.id.negitive_btn);
            tv_msg =  (TextView) layout.findViewById(R.id.tv_msg);
            tv_title = (TextView) layout.findViewById(R.id.tv_title);
            // Because the divider is held locally, the split_botton_line field keeps whatever an
            // earlier create() stored.
            View split_line = layout.findViewById(R.id.split_botton_line);
            tv_msg.setText(commentStr);
            if(isNegtiveInVisible)
            {
                negativeButton.setVisibility(View.GONE);
                split_line.setVisibility(View.GONE);
            }

            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismiss runs before the listener, so the dialog closes even if the listener
                    // then throws.
                    dialog.dismiss();
                    positiveButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_POSITIVE);
                }
            });
            // set the cancel button
            negativeButton.setText(negativeButtonText);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    negativeButtonClickListener.onClick(dialog,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Replaces the message only when content is non-null and a create call has set tv_msg. Any
         * exception from setText is swallowed, and the old text stays.
         */
        public  void updateMsgInfo( String content){
            try {
                if(content != null){
                    if(tv_msg != null){
                        tv_msg.setText(content);
                    }
                }
            }catch (Exception e){

            }

        }

        /**
         * Same behaviour as updateMsgInfo: a null info, or a Builder that has not built a dialog
         * yet, changes nothing.
         */
        public  void updataView(String info){
            try {
                if(info != null){
                    if(tv_msg != null){
                        tv_msg.setText(info);

                    }
                }
            }catch (Exception e){

            }
        }

        /**
         * Turns the dialog into a panic view. The title becomes the group name stored in
         * MainActivity.groups under the group id as a string, so id 7 looks up key "7". The
         * message is left-aligned and the panic time is shown through LastSmart. Nothing here is
         * wrapped in try/catch, and the tv_title check only skips the work before the first build.
         */
        public void setPanicTitle(Panic panic){
            if(tv_title != null){
                GroupEntity groupEntity = MainActivity.groups.get(panic.getGroupId()+"");
                if(groupEntity != null){
                    String groupName = groupEntity.getNoticeGroupName();
                    // Appending an empty string turns a null group name into the text "null". A
                    // group missing from the map leaves the title unchanged.
                    tv_title.setText(groupName+"");
                }
                tv_msg.setGravity(Gravity.LEFT);
                tv_panic_time.setVisibility(View.VISIBLE);
                String date = LastSmart(panic.getTime());
                tv_panic_time.setText(date+"");
            }
        }

        /**
         * Builds the message "<name> <panic_start text>" and uses the user id when the user name
         * is null or blank. For example, name "  " with id 42 gives "42 " followed by the string.
         * A null panic does nothing.
         */
        public  void updataView(Panic panic){
            if(panic != null){
                try {
                    String username = panic.getUserName();
                    String content = "";
                    if(username == null || username.trim().equals("")){
                        username =panic.getUserId()+ "";
                    }
                    content = username+" "+context.getString(R.string.panic_start);
                    if(tv_msg != null){
                        tv_msg.setText(content);
                        tv_msg.setGravity(Gravity.LEFT);
                    }
                    if (tv_title != null){
                        GroupEntity groupEntity = MainActivity.groups.get(panic.getGroupId()+"");
                        if(groupEntity != null){
                            String groupName = groupEntity.getNoticeGroupName();
                            tv_title.setText(groupName+"");
                        }
                    }

                    // Unlike tv_msg and tv_title, tv_panic_time is not null-checked. If it is
                    // null, the exception ends the method in the catch block, and the views
                    // already updated keep their new text.
                    tv_panic_time.setVisibility(View.VISIBLE);
                    String date = LastSmart(panic.getTime());
                    tv_panic_time.setText(date+"");
                } catch (Exception e) {
                }
            }
        }

    }

}
