package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.content.SharedPreferences;
import android.util.Log;
import com.zallania.android.mobile_emergency.app.activity.BusinessMainActivity;
import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.android.mobile_emergency.app.service.DisasterDataBase;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.JNIMsgProxy;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ReadXML {

    /**
     * The list variant sets the needUpdate flag on the role nodes in this shared list.
     */
    public static ArrayList<TreeNode> checklistRoleTreeNodes = new ArrayList<TreeNode>();

    // 表示当前清单记录的读取状态,0表示读取中,1表示读取成功,2表示读取失败
    public static int readOtherChecklistState = 0;
    public static boolean readEmergencyFinished = false;

    private FileOutputStream fo;

    /*用于存储permission文件夹中当前所有的role的checklist*/
    public static ConcurrentHashMap<String,List<MyXml>> permissionCheckList = new ConcurrentHashMap<String, List<MyXml>>();


    /**
     * This downloads every listed role checklist on a background thread. It then flags the role
     * tree nodes that still need an update and notifies both screens.
     */
    public void downPermissionCheckListXml(final List<MyXml> urls){
        new Thread() {
            int readingThreadCount = 0;
            // The preferences file is "xml" plus the account; mode 0 is private.
            SharedPreferences settings0 = Constants.mContext.getSharedPreferences("xml"+Constants.account,0);
            @Override
            public void run() {
                try {
                    MyLog.write("downPermissionCheckListXml"," urls.size="+urls.size());
                DisasterDataBase mySqliteOpenHelper = new DisasterDataBase(
                        Constants.mContext);
                readingThreadCount = 0;
                for (int readPostion = 0; readPostion < urls.size(); readPostion++) {
                    // at most five downloads run at the same time
                    while (readingThreadCount >= 5) {
                        Log.i("downPermissionCheckListXml", "readingThreadCount="
                                + readingThreadCount + "readPostion=" + readPostion);
                        sleep(1000);
                    }

                    final MyXml myXml = urls.get(readPostion);

                    // The preference key is "permission_" plus the role, lowercased, and it holds
                    // the last stored version for that role.
                    String key = "permission_" + myXml.getRole();
                    key = key.toLowerCase();

                    String version = settings0.getString(key, "");

                    // Appending "" turns a null URL into the text "null". The file name is the
                    // last path segment, so "a/b/c.xml" gives "c.xml". With no slash, the whole
                    // string is used.
                    String url = (myXml.getUrl()+"").trim();
                    int index = url.lastIndexOf("/");
                    final String name = url.substring(index+1);
                    MyLog.write("downPermissionCheckListXml","name="+name+"url="+url);
                    final File file = new File(Constants.getSDPath()+ "/JalsaTec/" + Constants.account+"/organization/"
                            + Constants.account + "/xml/permission/"+name);

                    // The file is fetched only when the stored version differs from the listed
                    // one, or when the local file is missing.
                    if (!version.equals(myXml.getVersion()) || !file.exists()){
                        // The counter is raised before the task is queued. Every exit path of the
                        // task lowers it again, and both wait loops depend on that balance.
                        readingThreadCount++;
                        // The database record keyed by account plus the trimmed, lowercased role
                        // is deleted before the download starts, whatever the download's outcome.
                        mySqliteOpenHelper.deleteOne(Constants.account+("" + myXml.getRole()).trim().toLowerCase());
                        LoginActivity.cachedExecutorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                InputStream is = openConn(myXml.getUrl());
                                if (is == null) {
                                    readingThreadCount--;
                                    return;
                                }

                                // This copies in 200-byte chunks until read returns -1 at end of
                                // stream.
                                byte buffer[] = new byte[200];
                                FileOutputStream fileOut ;
                                MyLog.write("downPermissionCheckListXml","downPermissionCheckListXml name="
                                        + myXml.getSchoolId() + " url=" + myXml.getUrl());
                                try {
                                    File directory1 = new File(Constants.getSDPath()+ "/JalsaTec/" +Constants.account +
                                            "/organization/"+ Constants.account + "/xml/permission");

                                    if (directory1.exists() == false) {
                                       directory1.mkdirs();
                                    }

                                    // The download goes to a temp_ file outside the permission
                                    // folder. It is moved into place only when it is non-empty, so
                                    // a failed or empty download leaves the previous checklist
                                    // file and its stored version as they were, and the next run
                                    // retries.
                                    fileOut = new FileOutputStream(new File(Constants.getSDPath()+ "/JalsaTec/"
                                            +Constants.account + "/organization/" + Constants.account +
                                            "/xml/temp_" + name));
                                    while (true) {
                                        int readCount = is.read(buffer);
                                        if (readCount == -1)
                                            break;
                                        fileOut.write(buffer, 0, readCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();

                                    MyLog.write("downPermissionCheckListXml", "error2=" + e.toString());

                                    readingThreadCount--;
                                    return;
                                }

                                try {
                                    fileOut.flush();
                                    is.close();
                                    fileOut.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    readingThreadCount--;
                                    return;
                                }
                                File temp_file = new File(Constants.getSDPath()+ "/JalsaTec/" + Constants.account+"/organization/"
                                        + Constants.account + "/xml/temp_" + name);

                                MyLog.write("downPermissionCheckListXml","file.exists()="+temp_file.exists()+"len="
                                        +temp_file.length());
                                if (temp_file.exists() && temp_file.length() > 0) {


                                    SharedPreferences.Editor settings = settings0.edit();
                                    temp_file.renameTo(new File(Constants.getSDPath()+ "/JalsaTec/" +
                                            Constants.account + "/organization/" + Constants.account + "/xml/permission/" + name));
                                    String key = "permission_" + myXml.getRole();
                                    key = key.toLowerCase();
                                    // The version is stored only after the move, so a stored
                                    // version always refers to a completed download.
                                    settings.putString(key, myXml.getVersion());
                                    settings.commit();
                                    initReadLocalEmergency(new File(Constants.getSDPath()+ "/JalsaTec/" +
                                            Constants.account + "/organization/" + Constants.account + "/xml/permission/" + name), myXml.getRole());
                                }

                                readingThreadCount--;

                            }
                        });
                    }

                }

                // wait up to about two minutes for the running downloads
                int timeout = 0;
                // This waits at most about 120 one-second polls. After that the method goes on and
                // reports completion even if some downloads are still running.
                while (readingThreadCount > 0) {
                    Log.i("downPermissionCheckListXml", "readingThreadCount=" + readingThreadCount
                            + "timeout=" + timeout);
                    sleep(1000);
                    timeout++;
                    if (timeout > 120){
                        break;
                    }
                }
                } catch (Exception e) {
                    MyLog.write("tmorgan", "ReadXml 629 error="+e.toString());
                }

                try {
                    // This reads the versions committed by the download tasks above.
                    SharedPreferences settings0 = Constants.mContext.getSharedPreferences(
                            "xml"+Constants.account,
                            0);
                    boolean isEmergencyChanged = false;
                    List<MyXml> myXmls = permissionCheckList.get(
                            ("" + BusinessConstants.role).toLowerCase());
                    if (myXmls != null) {
                        Log.i("tmorgan","deletefile7 myXmls.size="+myXmls.size());
                        for (int i = 0; i < myXmls.size(); i++) {
                            // If reading the preference fails, the key stays empty and cannot
                            // match a version, so the node is flagged for update.
                            String key = "";
                            try {
                                String prefKey = "permission_" + myXmls.get(i).getRole();
                                prefKey = prefKey.toLowerCase();
                                key = settings0.getString(prefKey, "");
                            } catch (Exception e) {

                            }

                            String url = myXmls.get(i).getUrl();
                            int index = url.lastIndexOf("/");
                            final String name = url.substring(index+1);

                            final File file = new File(Constants.getSDPath()+ "/JalsaTec/" +
                                    Constants.account+"/organization/"
                                    + Constants.account + "/xml/permission/"+name);


                            // Role nodes are matched by trimmed, case-insensitive title. Only the
                            // first match is updated, because of the break.
                            for (int j = 0;j < checklistRoleTreeNodes.size();j++){
                                try {
                                    if (checklistRoleTreeNodes.get(j).isRoleNode()
                                            && checklistRoleTreeNodes.get(j).getTitle().
                                            trim().
                                            toLowerCase().
                                            equals(
                                                    ("" + myXmls.get(i).getRole()).
                                                            trim().
                                                            toLowerCase())){
                                        // This uses the same rule as the download check: a node is
                                        // current only when the stored version matches and the
                                        // file is on disk.
                                        if (key.equals("" + myXmls.get(i).getVersion()) && file.exists()) {
                                            checklistRoleTreeNodes.get(j).setNeedUpdate(false);
                                        }else{
                                            try{
                                                checklistRoleTreeNodes.get(j).setNeedUpdate(true);
                                                isEmergencyChanged = true;
                                            }catch (Exception e){
                                                isEmergencyChanged = true;
                                                continue;
                                            }
                                        }

                                        break;
                                    }
                                }catch (Exception e){

                                }
                            }
                        }

                    }
                    // This is true only when at least one matching role node was flagged for
                    // update.
                    JNIMsgProxy.isEmergencyChanged = isEmergencyChanged;
                }catch (Exception e){
                }

                if (DisastersActivity.handler != null)
                    DisastersActivity.handler.sendEmptyMessage(3);

                DisastersActivity.isUpdateNow = false;

                // This is set on every path, including the timeout and caught errors, so it marks
                // the end of the attempt rather than success.
                readEmergencyFinished = true;
                if (BusinessMainActivity.handler != null){
                    BusinessMainActivity.handler.sendEmptyMessage(11);
                }

                // Thread was built without a Runnable, so this call has no further effect.
                super.run();
            }
        }.start();
    }

    /**
     * This is the single-checklist variant. The database record is deleted on the calling thread
     * before the download thread starts, even when the local copy turns out to be current.
     */
    public void downPermissionCheckListXml(final MyXml xml){
        DisasterDataBase mySqliteOpenHelper = new DisasterDataBase(
                Constants.mContext);
        mySqliteOpenHelper.deleteOne(Constants.account+("" + xml.getRole()).trim().toLowerCase());

        new Thread() {

            public void run() {
                // The state is reset to "reading" on every call, so callers can poll it until it
                // becomes 1 or 2.
                readOtherChecklistState = 0;
                try {
                    final MyXml myXml = xml;

                    String url = (myXml.getUrl()+"").trim();
                    // Unlike the list variant, the local file name comes from the lowercased role,
                    // not from the URL.
                    final String name = myXml.getRole().toLowerCase()+".xml";
                    SharedPreferences settings0 = Constants.mContext.getSharedPreferences("xml"+Constants.account,
                            0);
                    SharedPreferences.Editor settings = settings0.edit();
                    String key = "permission_" + myXml.getRole();
                    key = key.toLowerCase();
                    String version = settings0.getString(key, "");
                    Log.i("tmorgan","name="+name+"url="+url);
                    final File file = new File(Constants.getSDPath()+ "/JalsaTec/" + Constants.account+"/organization/"
                            + Constants.account + "/xml/permission/"+name);
                    if (!version.equals(myXml.getVersion()) || !file.exists()){
                        InputStream is = openConn(myXml.getUrl());
                        if (is == null) {
                            readOtherChecklistState = 2;
                            return;
                        }
                        byte buffer[] = new byte[200];
                        Log.i("tmorgan","downPermissionCheckListXml name="
                                + myXml.getSchoolId() + " url=" + myXml.getUrl());
                        try {
                            File directory1 = new File(Constants.getSDPath()+ "/JalsaTec/" +Constants.account +
                                    "/organization/"+ Constants.account + "/xml/permission");

                            if (directory1.exists() == false) {
                                directory1.mkdirs();
                            }

                            // fo is an instance field, so this stream belongs to the ReadXML
                            // object rather than to this thread.
                            fo = new FileOutputStream(new File(Constants.getSDPath()+ "/JalsaTec/" +Constants.account +
                                    "/organization/" + Constants.account +
                                    "/xml/temp_" + name));
                            while (true) {
                                int readCount = is.read(buffer);
                                if (readCount == -1)
                                    break;
                                fo.write(buffer, 0, readCount);
                            }
                        } catch (Exception e) {
                            readOtherChecklistState = 2;
                            e.printStackTrace();
                            return;
                        }

                        try {
                            fo.flush();
                            is.close();
                            fo.close();
                        } catch (Exception e) {
                            readOtherChecklistState = 2;
                            e.printStackTrace();
                            return;
                        }
                        File temp_file = new File(Constants.getSDPath()+ "/JalsaTec/" + Constants.account+"/organization/"
                                + Constants.account + "/xml/temp_" + name);
                        // The version is recorded only when the temp file has content.
                        if (temp_file.exists() && temp_file.length() > 0) {

                            temp_file.renameTo(new File(Constants.getSDPath()+ "/JalsaTec/" + Constants.account +
                                    "/organization/" + Constants.account + "/xml/permission/" + name));
                            key = "permission_" + myXml.getRole();
                            key = key.toLowerCase();
                            settings.putString(key, myXml.getVersion());
                            settings.commit();
                        }

                        try {
                            // Success is reported here whether or not the temp file was moved.
                            readOtherChecklistState = 1;
                        }catch (Exception e){
                            readOtherChecklistState = 2;
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // The local copy is current, so there is nothing to download.
                            readOtherChecklistState = 1;
                        }catch (Exception e){
                            readOtherChecklistState = 2;
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    readOtherChecklistState = 2;
                    MyLog.write("tmorgan", "ReadXml 746 error="+e.toString());
                }

                super.run();
            }
        }.start();
    }

}
