/*
 * Builds a themed dialog that lists android.location.Address entries through LocationInfoAdapter,
 * with a title and two buttons whose clicks go to caller-supplied DialogInterface listeners.
 * Callers set values on the nested Builder and then call create(addresses), which reads the stored
 * values once. Setters called after that do not change a dialog that is already built. The layout
 * also holds a SurfaceView whose holder is published into static fields of NoticeGroupsActivity,
 * and creating that surface can restart the flashlight timer task through MsgManager. Building the
 * dialog also clears the static LocationActivity.getMyAddress.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.myservice.LocationActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.adapter.LocationInfoAdapter;
import com.zallania.jalsatec.handler.task.MsgManager;
import com.zallania.jalsatec.handler.task.MsgUtil;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;

import java.util.List;

public class MyLocationInfosDialog extends Dialog {
    private Context context;
    public MyLocationInfosDialog(Context context) {
        super(context);
        this.context=context;
    }

    public MyLocationInfosDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * Holds the button texts, listeners, title and visibility flag until create() reads them.
     * Every setter except setIsNeedDissmissNegativeBtn returns this, so calls can be chained.
     */
    public static class Builder {
        private Context context;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private String title;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * Points at the title view of the most recently built dialog and stays null until create()
         * runs.
         */
        TextView tv_title;
        /**
         * When true, create() hides the negative button with View.GONE, so it takes no space. The
         * default of false keeps both buttons.
         */
        boolean isNeedDismissNegativeBtn = false;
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
            // Context.getText returns a CharSequence, so this cast holds only for plain string
            // resources. A styled resource comes back as a spanned type, and the cast throws
            // ClassCastException.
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

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained. It must be called
         * before create() to take effect.
         */
        public void setIsNeedDissmissNegativeBtn(boolean b){
            isNeedDismissNegativeBtn = b;
        }

        /**
         * Inflates the layout, fills the list from addresses, wires the surface callback and both
         * buttons, and returns the dialog unshown; the caller must call show(). An empty list
         * gives an empty ListView, and the list is handed to LocationInfoAdapter as it is.
         */
        public MyLocationInfosDialog create(List<Address> addresses) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final MyLocationInfosDialog dialog = new MyLocationInfosDialog(
                    context, R.style.MyDialogTheme);
            // The layout is inflated without a parent and then added with FILL_PARENT width and
            // WRAP_CONTENT height, so the content spans the window width and grows with the list.
            View layout = inflater.inflate(R.layout.my_item_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final ListView listView = (ListView) layout.findViewById(R.id.lv_list);
            // Reset to an empty string on every build, before any address is shown, so a value
            // from an earlier dialog does not carry over into this one.
            LocationActivity.getMyAddress="";
            LocationInfoAdapter locationInfoAdapter = new LocationInfoAdapter(context,addresses);
            listView.setAdapter(locationInfoAdapter);

            SurfaceView sv = (SurfaceView) layout.findViewById(R.id.surfaceview);
            SurfaceHolder sh = sv.getHolder();
            // The callbacks write NoticeGroupsActivity's static holder and created flag. Whichever
            // of these dialogs last had its surface created is the one whose holder is stored
            // there.
            sh.addCallback(new SurfaceHolder.Callback() {

                @Override
                public void surfaceDestroyed(SurfaceHolder arg0) {
                    // Only the flag is reset; the static surfaceHolder keeps pointing at this
                    // destroyed holder until another surface is created.
                    NoticeGroupsActivity.isSurfaceHolderCreate = false;
                }

                @Override
                public void surfaceCreated(SurfaceHolder arg0) {
                    NoticeGroupsActivity.surfaceHolder = arg0;
                    NoticeGroupsActivity.isSurfaceHolderCreate = true;
                    // The flashlight work runs only while VibrateService reports running and
                    // Constants.sound_flash_type equals 1. Otherwise, creating the surface only
                    // publishes the holder.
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
                            // Reached when Constants.mContext is null or is neither a
                            // TakePicActivity nor a RecordVideoActivity. The start_flashlight
                            // timer message is stopped and started again, then empty message 13 is
                            // sent to NoticeGroupsActivity.handler if that handler exists.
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
            // Requests the push-buffer surface type through the deprecated SurfaceHolder.setType
            // call.
            sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // set the confirm button
            Button positiveButton = (Button) layout.findViewById(R.id.positive_btn);
            Button negativeButton  = (Button) layout.findViewById(R.id.negitive_btn);
            tv_title =  (TextView) layout.findViewById(R.id.tv_title);
            // title is null when setTitle was never called; unlike MyMessageDialog, this builder
            // has no fallback title.
            tv_title.setText(title);
            if(isNeedDismissNegativeBtn){
                negativeButton.setVisibility(View.GONE);
            }
            // The text is shown exactly as stored and is null if setPositiveButton was never
            // called.
            positiveButton.setText(positiveButtonText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Listener exceptions are logged, including the NullPointerException when
                    // no positive listener was set. The dialog is not dismissed here; the listener
                    // has to do it.
                    try {
                        positiveButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }catch (Exception e){
                        Log.e("MyLocationInfosDialog", "positive button click failed", e);

                    }
                }
            });
            // set the cancel button
            negativeButton.setText(negativeButtonText);
            // Same handling as the positive button: no dismiss, and exceptions are logged.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        negativeButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }catch (Exception e){
                        Log.e("MyLocationInfosDialog", "negative button click failed", e);

                    }

                }
            });
            // Sets the same, now fully wired layout as the content view; Dialog.setContentView
            // replaces the views that addContentView attached earlier.
            dialog.setContentView(layout);
            return dialog;
        }

    }

}
