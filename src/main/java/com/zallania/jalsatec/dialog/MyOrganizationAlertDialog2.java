/*
 * Builds and refreshes a themed dialog that shows one Emergency: its sender and their unit, its
 * type and action, its message and its time, plus a checklist button shown only when the type and
 * action match the checklist tree shared through ReadXML. Builder.create inflates the layout,
 * stores each view in a Builder field and wires the buttons. updataView later reuses those fields
 * to show another Emergency, so create must run first on the same Builder. Building the dialog
 * also switches off and releases a shared camera. Its surface callback hands the surface to
 * NoticeGroupsActivity and may restart a flashlight timer task.
 */
package com.zallania.jalsatec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisastersActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.ReadContactXmlByPull;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.entity.Emergency;
import com.zallania.android.mobile_emergency.app.handler.task.MsgManager;
import com.zallania.android.mobile_emergency.app.handler.task.MsgUtil;
import com.zallania.android.mobile_emergency.app.service.ReceiverEmergencyService;
import com.zallania.jalsatec.activity.main.MainActivity;
import com.zallania.jalsatec.activity.main.NoticeGroupsActivity;
import com.zallania.jalsatec.activity.noticegroup.RecordVideoActivity;
import com.zallania.jalsatec.activity.noticegroup.TakePicActivity;
import com.zallania.jalsatec.service.VibrateService;
import com.zallania.jalsatec.utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Passes the theme to the platform Dialog; all content is put in place by Builder.create.
 */
public class MyOrganizationAlertDialog2 extends Dialog {
	/**
	 * Only the one-argument constructor stores this; the themed constructor that Builder uses
	 * leaves it null.
	 */
	@SuppressWarnings("unused")
	private Context context;

	public MyOrganizationAlertDialog2(Context context, int theme) {
		super(context, theme);
	}

	public MyOrganizationAlertDialog2(Context context) {
		super(context);
		this.context = context;
	}

    /**
     * Returns true when checklistType matches, ignoring case, either the title of a child of a
     * level-0 node or the title of a level-1 node. Titles are not trimmed here. An empty list
     * gives false. If a node throws, for example through a null title or child list, that node is
     * skipped and the search goes on. checklistType itself must be non-null, because it is
     * lowercased before the guarded loop. Example: a level-0 node with a child titled "Fire"
     * matches "FIRE".
     */
    public static boolean isExitChecklist(List<TreeNode> nodes,String checklistType){
        checklistType = checklistType.toLowerCase();
        for(int i=0;i<nodes.size();i++){
            try {
                if(nodes.get(i).getLevel() == 0){
                    List<TreeNode> nodes1 = nodes.get(i).getChildNodes();
                    for(int j=0;j<nodes1.size();j++)
                        if(nodes1.get(j).getTitle().toLowerCase().equals(checklistType)){
                            return true;
                        }
                }

                if(nodes.get(i).getLevel() == 1)
                    if(nodes.get(i).getTitle().toLowerCase().equals(checklistType)){
                        return true;
                    }
            } catch (Exception e) {
                
            }
        }
        return false;
    }

	/**
	 * Turns seconds since the epoch into month/day/year plus 24-hour time in the device's default
	 * time zone. For example, 90061 seconds is one day, one hour, one minute and one second, so it
	 * gives 01/02/1970 01:01:01 in UTC.
	 */
	private static String LastSmart(long min) {

		Calendar c = Calendar.getInstance();
		// Calendar expects milliseconds, so the seconds are multiplied by 1000.
		c.setTimeInMillis(min * 1000);
		StringBuilder mFormatBuilder = new StringBuilder();
		Formatter mFormatter = new Formatter(mFormatBuilder,Locale.CHINA);
		
       // All four conversions read the same Calendar argument through 1$; trim drops the trailing
       // space in the pattern.
       return mFormatter.format("%1$tm/%1$td/%1$tY %1$tT ", c).toString().trim();
		
	}

	/**
	 * Holds the button texts and listeners for one dialog. The view fields are filled by create
	 * and read again by updataView.
	 */
	public static class Builder {
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private String commentStr;
		private View contentView;
		MyOrganizationAlertDialog2 dialog;
		private Context context;
		private DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;
		TextView srcTextView;
		TextView timeTextView;
		TextView releaseBtn;
		TextView alertInfoTextView;
		TextView unitTextView;
		LinearLayout unitLay;
		TextView checklist_btn;
		TextView tv_title;
		TextView tv_title2;
		Button btn_negative, btn_positive;
		Button btn_checklist;
		View split_botton_line;
		View split_botton_line2;
		ImageView iv_title_icon;
		private EditText et_comment;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}
		
		/**
		 * Returns false only when both contexts are non-null and Constants.mContext has the same
		 * class as this Builder's context. A null context or any exception gives true.
		 */
		public boolean isOnStop(){
            boolean r = true;
            try{
                if(context!=null && Constants.mContext !=null)
                    if(Constants.mContext.getClass().getName().equals(context.getClass().getName()))
                        r = false;
            }catch(Exception e){
                
            }
            return r;
        }

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			// create uses only this listener; the positive button's label is always
			// R.string.check.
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
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			// create uses both this text and this listener for the negitive_btn button.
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

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
    
    /**
     * Unlike the two-argument version, this searches only the children of level-0 nodes, and it
     * compares titles after trimming. A matching child passes at once when act is null or empty.
     * Otherwise one of that child's own children must match act. Example: a root with child
     * "Fire", which has child "Evacuate", matches ("fire", "Evacuate") and ("fire", null) but not
     * ("fire", "Lockdown").
     */
    public static boolean isExitChecklist(List<TreeNode> nodes,String checklistType,String act){
        checklistType = checklistType.toLowerCase();
        for(int i=0;i<nodes.size();i++){
            try {
                if(nodes.get(i).getLevel() == 0){
                    List<TreeNode> nodes1 = nodes.get(i).getChildNodes();
                    for(int j=0;j<nodes1.size();j++)
                        if(nodes1.get(j).getTitle().toLowerCase().trim().equals(checklistType.toLowerCase().trim())){
                            if(act==null || act.equals(""))
                            return true;
                            List<TreeNode> list = nodes1.get(j).getChildNodes();
                            for(int k=0;k<list.size();k++){
                                if(list.get(k).getTitle().toLowerCase().trim().equals(act.toLowerCase().trim())){
                                    return true;
                                }
                            }
                        }
                }
            } catch (Exception e) {}
        }
        return false;
    }
    
    /**
     * Shows btn_checklist and gives it a click handler only when the emergency matches the
     * checklist tree. Otherwise the button is left as it was. Any exception, such as a null type,
     * is swallowed.
     */
    public void initChecklist(final Emergency emg,TextView btn_checklist){
        try{
            // The search runs over a copy of the shared list, and the copy is emptied once isExit
            // is known.
            final List<TreeNode> nodes=  new ArrayList<>();
            nodes.addAll(ReadXML.checklistRoleTreeNodes);
            boolean isExit = isExitChecklist(nodes, emg.getType().trim().toLowerCase(),emg.getActionString());
            nodes.clear();;
            if(isExit){
                btn_checklist.setVisibility(View.VISIBLE);
                btn_checklist.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Before the checklist opens, the alert is stopped. Message 84 goes to
                            // the main screen's handler, the alert sound timer task ends, the
                            // receiver and vibration flags are cleared and VibrateService is
                            // stopped.
                            if(MainActivity.handler != null)
                                MainActivity.handler.sendEmptyMessage(84);
                            
                            MsgManager.stopTimerTaskMsg(MsgUtil.START_ALERT_SOUND_TIME_TASK);
                            ReceiverEmergencyService.isRunnig = false;
                            context.stopService(new Intent(Constants.mContext, VibrateService.class));
                            VibrateService.isVibrateServiceRunning = false;
                            if(ReportEmergencyActivity.handler != null) {
                                ReportEmergencyActivity.handler.sendEmptyMessage(19);
                            }
                            // mark every current alert as seen for this account
                            Thread t = new Thread(){
                                @Override
                                public void run() {
                                    try{
                                        // The preference file name includes the account, so each
                                        // account keeps its own set. Ids already stored are left
                                        // alone.
                                        SharedPreferences sPreferences = context.getSharedPreferences("alertSharePreference"+Constants.account,Context.MODE_PRIVATE);

                                        for(int i=0;i<BusinessLoginActivity.emergencies.size();i++){
                                            String keyStr = sPreferences.getString(BusinessLoginActivity.emergencies.get(i).getId() + "", "");

                                            if(keyStr == null || keyStr.equals("") ){
                                                try{
                                                    // Inside run, this emg is the list element and
                                                    // shadows the clicked emergency.
                                                    Emergency emg =  BusinessLoginActivity.emergencies.get(i);
                                                    SharedPreferences.Editor mEdit = sPreferences.edit();
                                                    mEdit.putString("" + emg.getId(), "" + emg.getId());
                                                    // commit writes synchronously, which happens here on
                                                    // the background thread.
                                                    mEdit.commit();
                                                }catch(Exception e){

                                                }
                                            }
                                        }
                                    }catch(Exception e){

                                    }
                                    // A Thread built without a Runnable does nothing in super.run.
                                    super.run();
                                }
                            };
                            t.start();

                            // Starts at once, so the preference writes above may still be running.
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that
                            // is not an Activity.
                            Intent intent = new Intent(Constants.mContext, DisastersActivity.class);
                            intent.putExtra("alertType", emg.getType());
                            intent.putExtra("isOrganizationChecklist", true);
                            intent.putExtra("action", emg.getActionString());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                        }});
        
            }
            
            
        }catch(Exception e){
            
        }
        
        
        
    }
		
		/**
		 * Both listeners are called without a null check, so setNegativeButton and
		 * setPositiveButton must be called before their buttons are tapped. l becomes the
		 * checklist button's handler. The dialog field keeps the result so the button handlers can
		 * pass it on.
		 */
		public MyOrganizationAlertDialog2 create(final Emergency emg,View.OnClickListener l) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialog = new MyOrganizationAlertDialog2(context,R.style.MyDialogTheme);
			View layout = inflater.inflate(R.layout.my_organization_alert_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			try{
                // When sound_flash_type is 1, the shared camera's flash is switched off and the
                // camera is released and cleared. The flash flag then reads off. Failures are
                // ignored.
                if( BusinessMainActivity.mCamera != null && (Constants.sound_flash_type == 1 ) ){
                    Camera.Parameters p = BusinessMainActivity.mCamera.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    BusinessMainActivity.mCamera.setParameters(p);
                    BusinessMainActivity.mCamera.release();
                    BusinessMainActivity.mCamera=null;
                    BusinessMainActivity.isFlashOn = false;
                }
            }catch(Exception e){}
			
			SurfaceView sView = (SurfaceView) layout.findViewById(R.id.surfaceview);
            SurfaceHolder holder = sView.getHolder();
            // Publishes the surface holder and whether it exists through NoticeGroupsActivity's
            // static fields.
            holder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceDestroyed(SurfaceHolder arg0) {
                    NoticeGroupsActivity.isSurfaceHolderCreate=false;
                }
                
                @Override
                public void surfaceCreated(SurfaceHolder arg0) {
                    NoticeGroupsActivity.surfaceHolder=arg0;
                    NoticeGroupsActivity.isSurfaceHolderCreate=true;
                    
                    // Acts only while the vibration service is running and sound_flash_type is 1.
                    if(VibrateService.isVibrateServiceRunning &&  (Constants.sound_flash_type == 1  ) ){
                        if(Constants.mContext != null  && ( Constants.mContext instanceof TakePicActivity  || Constants.mContext instanceof RecordVideoActivity) ){
                            if( Constants.mContext  == null ){
                                com.zallania.jalsatec.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.jalsatec.handler.task.MsgUtil.start_flashlight);
                                com.zallania.jalsatec.handler.task.MsgManager.startTimerTaskMsg(com.zallania.jalsatec.handler.task.MsgUtil.start_flashlight);
                                if(NoticeGroupsActivity.handler != null){
                                    NoticeGroupsActivity.handler.sendEmptyMessage(13);
                                }
                            }
                        }else{
                            // When the current context is null or is neither TakePicActivity nor
                            // RecordVideoActivity, the flashlight timer task is stopped and
                            // started again. NoticeGroupsActivity's handler then gets message 13.
                            com.zallania.jalsatec.handler.task.MsgManager.stopTimerTaskMsg(com.zallania.jalsatec.handler.task.MsgUtil.start_flashlight);
                            com.zallania.jalsatec.handler.task.MsgManager.startTimerTaskMsg(com.zallania.jalsatec.handler.task.MsgUtil.start_flashlight);
                            if(NoticeGroupsActivity.handler != null){
                                NoticeGroupsActivity.handler.sendEmptyMessage(13);
                            }
                        }
                    }
                }
                
                @Override
                public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
                    
                }
            });
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            
            srcTextView=(TextView) layout.findViewById(R.id.emergency_item_src);
            
			timeTextView=(TextView) layout.findViewById(R.id.emergency_item_time);
			releaseBtn=(TextView) layout.findViewById(R.id.release_btn);
			alertInfoTextView=(TextView) layout.findViewById(R.id.alert_info);
			unitTextView=(TextView) layout.findViewById(R.id.emergency_item_unit);
			unitLay=(LinearLayout) layout.findViewById(R.id.unit_lay);
			checklist_btn=(TextView) layout.findViewById(R.id.checklist_btn);
			tv_title2 = (TextView) layout.findViewById(R.id.tv_title2);
			btn_positive = (Button) layout.findViewById(R.id.positive_btn);
			btn_negative = (Button) layout.findViewById(R.id.negitive_btn);
			iv_title_icon = (ImageView) layout.findViewById(R.id.iv_title_icon);
			
			tv_title = (TextView) layout.findViewById(R.id.tv_title);
			split_botton_line = layout.findViewById(R.id.split_botton_line);
			split_botton_line2 = layout.findViewById(R.id.split_botton_line2);
			btn_checklist = (Button) layout.findViewById(R.id.btn_checklist);
			tv_title.setText(R.string.organization_alert_dialog_title2);
			
			
			// The checklist button and its divider start hidden and are shown together only on a
			// match.
			btn_checklist.setVisibility(View.GONE);
			
			split_botton_line2.setVisibility(View.GONE);
            
            // This check is outside any try, so emg and its type must be non-null or create
            // throws.
            boolean isExit = isExitChecklist(ReadXML.checklistRoleTreeNodes, emg.getType().trim().toLowerCase(),emg.getActionString());
            if(isExit){
                btn_checklist.setVisibility(View.VISIBLE);
                split_botton_line2.setVisibility(View.VISIBLE);
            }
			
			try {


					unitLay.setVisibility(View.VISIBLE);
					
					// A known account shows the member's unit and display name from the contact
					// maps. An unknown account shows an empty unit and the raw account. An
					// exception here stops the rest of the fields from being filled and is
					// ignored.
					if(ReadContactXmlByPull.allMembersMapKetAccount.get(emg.getAccount().trim()) != null){
						unitTextView.setText(ReadContactXmlByPull.
						          allMembers.get(emg.getAccount().trim()).getUnitName());
						
							srcTextView.setText(ReadContactXmlByPull.
							          allMembersMapKetAccount.get(emg.getAccount().trim()));
					}else{
						unitTextView.setText("");
						srcTextView.setText(emg.getAccount().trim());
					}
					tv_title2.setText(emg.getType().trim()+"/"+emg.getActionString());
					if(emg.getMsg() != null){
						alertInfoTextView.setText(emg.getMsg()) ;
					}
					
					// The formatted time is shown with one leading space.
					timeTextView.setText( " " + LastSmart(emg.getTime()).trim());
			} catch (Exception e ) {
			}
			
			
			split_botton_line.setVisibility(View.VISIBLE);
			btn_negative.setVisibility(View.VISIBLE);

			// l is attached even while the checklist button stays hidden.
			btn_checklist.setOnClickListener(l);
			// This label replaces any positiveButtonText given to the Builder.
			btn_positive.setText(R.string.check);
			
			// set the confirm button
			btn_positive.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					// Hands this dialog and BUTTON_POSITIVE to the listener from
					// setPositiveButton.
					positiveButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_POSITIVE);
				}
			});
			// set the cancel button
			btn_negative.setText(negativeButtonText);
		
			btn_negative.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
				}
			});

			// set the content message
			dialog.setContentView(layout);
			return dialog;
		}
		
		/**
		 * Refills the views cached by create with another emergency; a null eg does nothing. With
		 * no checklist match, the button is hidden but keeps its earlier handler. Any exception,
		 * even from the checklist check, stops the refresh silently.
		 */
		public void updataView(Emergency eg ,View.OnClickListener l){
			if(eg != null){
					try {

                    btn_checklist.setVisibility(View.GONE);
		            
                    split_botton_line2.setVisibility(View.GONE);
                    
                    boolean isExit = isExitChecklist(ReadXML.checklistRoleTreeNodes, eg.getType().trim().toLowerCase(),eg.getActionString());
                    if(isExit){
                        btn_checklist.setVisibility(View.VISIBLE);
		                split_botton_line2.setVisibility(View.VISIBLE);
		                
                        btn_checklist.setOnClickListener(l);
                        btn_positive.setText(R.string.check);
                        
		            }
							
							unitLay.setVisibility(View.VISIBLE);
							
							if(ReadContactXmlByPull.allMembersMapKetAccount.get(eg.getAccount().trim()) != null){
								unitTextView.setText(ReadContactXmlByPull.
										          allMembers.get(eg.getAccount().trim()).getUnitName());
								
								srcTextView.setText(ReadContactXmlByPull.
										          allMembersMapKetAccount.get(eg.getAccount().trim()));
							}else{
								unitTextView.setText("");
								srcTextView.setText(eg.getAccount().trim());
							}
							tv_title2.setText(eg.getType().trim()+"/"+eg.getActionString());
							if(eg.getMsg() != null){
								alertInfoTextView.setText(eg.getMsg()) ;
							}
							
							timeTextView.setText( " " + LastSmart(eg.getTime()).trim());
					} catch (Exception e ) {
					}
			}
		}

	}
}
