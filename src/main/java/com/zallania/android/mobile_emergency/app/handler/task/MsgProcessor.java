/*
 * Reacts when a timed reply does not arrive: dealOverTimeMsg receives the key of an expired task,
 * either a packet sequence number or a negative MsgUtil code. For most codes it posts a fixed
 * message code to the static Handler of the screen or service waiting on that reply. For
 * new_meg_info_get_req it instead reloads organization data from local XML files on a new thread.
 * Each Handler is null-checked first, so a timeout for a component whose Handler is not set does
 * nothing. Many codes have empty branches and change nothing.
 */
package com.zallania.android.mobile_emergency.app.handler.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.BusinessLoginActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.DisasterDetailsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.notice.InternalNoticeSendActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.AlertGroupDeatilsActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.CreateAlertGroupActivity;
import com.zallania.android.mobile_emergency.app.activity.report_emergency.ReportEmergencyActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.PeriodActivity;
import com.zallania.android.mobile_emergency.app.activity.roster.StudentsActivity;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.service.BackGroundService;
import com.zallania.jalsatec.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 关于对方返回包的处理，或者自己发送包的超时需要执行过程的事件实现逻辑
 * 
 */
public class MsgProcessor {

    public static Handler handler;

    /**
     * 
     * @param what
     *            所有小于0的都是关键消息。
     */
    @SuppressWarnings("deprecation")
    public void dealOverTimeMsg(int what) {

        // The two ranges never overlap because every MsgUtil code is negative.
        if (what >= 0) {
            Bundle data = new Bundle();
            // 把seq放到值中。
            data.putInt("msgSeq", what);
            Message msgSetting = new Message();
            msgSetting.what = 1;
            msgSetting.setData(data);

            // TODO 这里需要进行处理。
        } else {
            // 需要处理超时的情况啊！ 1. 自己发送的请求 2. 需要应答的请求
            ReadXML readXML = new ReadXML();
            switch (what) {
            case MsgUtil.USER_AUTH:
                // TODO dealing login
                loginOverTimeDeal();
                break;
            // Both login-related timeouts, SHORT_NUM and USER_AUTH, go to the same
            // loginOverTimeDeal.
            case MsgUtil.SHORT_NUM:
                loginOverTimeDeal();
                break;
            case MsgUtil.user_dir_get_req:
                break;

            // Each notifying branch sends one fixed what code; what the code means is decided by
            // the receiving Handler, not here.
            case MsgUtil.alert_group_create_req:
                if (CreateAlertGroupActivity.handler != null) {
                    CreateAlertGroupActivity.handler
                            .sendEmptyMessage(2);
                }
                break;
            // The internal and special group edit timers notify the same MsgHandler.mainHandler,
            // which tells them apart by the codes 11 and 12.
            case MsgUtil.internal_group_edit_info_timer:
                if (MsgHandler.mainHandler != null) {
                    MsgHandler.mainHandler.sendEmptyMessage(11);
                }
                break;
            case MsgUtil.special_group_edit_info_timer:
                if (MsgHandler.mainHandler != null) {
                    MsgHandler.mainHandler.sendEmptyMessage(12);
                }
                break;
            case MsgUtil.READROSTERDATA:
                // The flag is cleared before the null check, so it is reset even when
                // PeriodActivity.handler is not set.
                PeriodActivity.isReadingByGrade = false;

                if (PeriodActivity.handler != null)
                    PeriodActivity.handler
                            .sendEmptyMessage(12);
                break;
            case MsgUtil.roster_report_timer:
            	if (StudentsActivity.handler != null) {
    				StudentsActivity.handler
    						.sendEmptyMessage(3);
    			}
                
                break;
            case MsgUtil.disaster_report_timer:
            	if (DisasterDetailsActivity.handler != null) {
    				DisasterDetailsActivity.handler
    						.sendEmptyMessage(6);
    			}
            	
                break;
            case MsgUtil.alert_group_edit_info_timer:
                break;
            case MsgUtil.call_dismiss_tool_bar:
                break;
            case MsgUtil.new_meg_info_get_req:
                // On this timeout the organization data is reloaded from local files under <SD
                // path>/JalsaTec/<account>/organization/<account>/xml/.
                Log.i("appdebug", "new_meg_info_get_req timeout");
                // 超时是进行一次人员地址读取
                Thread userDirThread2 = new Thread() {
                    // The file reads run on a new thread instead of the thread that called
                    // dealOverTimeMsg, so that caller is not blocked by the I/O.
                    public void run() {
                        // 超时是进行一次人员地址读取
                        try {
                            // A missing emg_list.xml is caught and printed, so the thread still
                            // goes on to read emergency.xml and the later files.
                            FileInputStream FIS = new FileInputStream(
                                    new File(
                                            Constants.getSDPath()
                                                    + "/JalsaTec/"
                                                    + Constants.account
                                                    + "/organization/"
                                                    + Constants.account
                                                    + "/xml/"
                                                    + "emg_list.xml"));
                            readXML.readLocalEmgListXml(FIS);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // This read passes a File rather than a stream and has no catch here, so
                        // an exception thrown inside readLocalEmergencyXmlByPull ends the thread
                        // before the map and contact files are read.
                        File file = new File(Constants.getSDPath()
                                + "/JalsaTec/" + Constants.account
                                + "/organization/" + Constants.account
                                + "/xml/"
                                + "emergency.xml");
                        // The emergency list is read for the current BusinessConstants.role.
                        readXML.readLocalEmergencyXmlByPull(file,
                                BusinessConstants.role);
                        readXML.readMapXmlByPull();

                        try {
                            // The contact file is read last; its failure is caught the same way as
                            // emg_list.xml.
                            FileInputStream FIS1 = new FileInputStream(
                                    new File(
                                            Constants.getSDPath()
                                                    + "/JalsaTec/"
                                                    + Constants.account
                                                    + "/organization/"
                                                    + Constants.account
                                                    + "/xml/"
                                                    + "emergency_contact.xml"));
                            readXML.readLocalEmergencyContactXml(FIS1);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };
                userDirThread2.start();
                break;
            case MsgUtil.internal_notice_group_list_req:
                break;
            case MsgUtil.sip_server_get_req:
                break;
            case MsgUtil.alert_group_delete_req:
                if (AlertGroupDeatilsActivity.handler != null) {
                    AlertGroupDeatilsActivity.handler
                            .sendEmptyMessage(3);
                }
                break;
            case MsgUtil.bst_start_req:
                // bst_start_req and BST_EPG_GET both notify
                // InternalNoticeSendActivity.noticeHandler, told apart by the codes 19 and 11.
                if (InternalNoticeSendActivity.noticeHandler != null) {
                    InternalNoticeSendActivity.noticeHandler
                            .sendEmptyMessage(19);
                }
                break;
            case MsgUtil.BST_SEND_START:
                break;
            case MsgUtil.rev_organization_alert: {
                break;
            }
            case MsgUtil.REPORT_ALERT_TIME_TASK: {
                // Unlike the empty-message branches, this sends a full Message: what is 1 and the
                // Bundle holds a "result" byte of 0 for ReportEmergencyActivity's handler to read.
                Message message = new Message();
                Bundle data = new Bundle();
                data.putByte("result", (byte) 0);
                message.setData(data);
                message.what = 1;
                if (ReportEmergencyActivity.handler != null)
                    ReportEmergencyActivity.handler.sendMessage(message);
                break;
            }
            case MsgUtil.UPDATE_ALERT_ICON_TIME_TASK: {
                if (BackGroundService.alertHandler != null) {
                    // The code sent depends on whether any emergencies are held: with three in
                    // BusinessLoginActivity.emergencies it sends 1, with none it sends 2.
                    if (BusinessLoginActivity.emergencies.size() > 0) {
                        BackGroundService.alertHandler
                                .sendEmptyMessage(1);
                    } else {
                        BackGroundService.alertHandler
                                .sendEmptyMessage(2);
                    }
                }
                break;
            }
            case MsgUtil.START_ALERT_SOUND_TIME_TASK: {
                // This fires after the 30000 ms delay that MsgManager sets for
                // START_ALERT_SOUND_TIME_TASK.
                if (BackGroundService.handler != null) {
                    BackGroundService.handler
                            .sendEmptyMessage(32);
                }
                break;
            }
            case MsgUtil.VIDEO_CALL_OUT: {

                break;
            }
            case MsgUtil.VIDEO_CALL_IN_CANCEL: {

                break;
            }
            case MsgUtil.VIDEO_CALL_IN: {

                break;

            }
            case MsgUtil.VIDEO_CALL_CONFIRM: {

                break;
            }
            case MsgUtil.VIDEO_CALL_STOP: {

                break;
            }
            case MsgUtil.BST_EPG_GET:
                if (InternalNoticeSendActivity.noticeHandler != null) {
                    InternalNoticeSendActivity.noticeHandler
                            .sendEmptyMessage(11);
                }
                break;
            // Codes not listed here, such as the VCONF ones, fall through and do nothing.
            default:
                break;
            }
        }

    }

    private void loginOverTimeDeal() {
    }

}
