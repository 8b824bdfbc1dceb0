/*
 * Runs the account check that comes before a login and, when Constants.isOffline is set and a
 * password is stored, starts the native login. startLogin reads the network type and calls
 * getPGSInfo only when it is non-zero. getPGSInfo sends checkAccountReq through a lazily created
 * HttpAPIUtils whose listener handles the reply. check_account_res copies the server's URL list,
 * news frequency and server list into Constants and saves them in a preference file keyed by
 * server address; when the conditions hold, it calls initProxy and then MsgHandler.Auth_In with
 * the first, and optionally second, server entry. The static isRunning flag and the per-instance
 * isGetingPGSInfo and isGetPGSInfo flags track progress; onDestroy and the failure callback reset
 * them.
 */
package com.zallania.jalsatec.service;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.catchexception.CrashApplication;
import com.zallania.jalsatec.entity.OMASInfoEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.interfaces.HttpDataResListener;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.HttpAPIUtils;
import com.zallania.jalsatec.utils.UUIDUtils;
import com.zallania.sipjni.JniConfig;
import com.zallania.support.CheckIsConnectIternet;
import com.zallania.support.NetType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginServiceInThread {
    /**
     * Static, so every instance shares it. It is set in startLogin and cleared when there is no
     * network, when the request fails, in onDestroy and after Auth_In is sent.
     */
    public static boolean isRunning = false;
    /**
     * Passed to Auth_In after a cast to byte; this class only reads it and never assigns it.
     */
    public static int privacy_accept;
    /**
     * In-flight guard for getPGSInfo, so a second call made while a reply is pending sends
     * nothing.
     */
    boolean isGetingPGSInfo = false;
    /**
     * False when a request starts and true once a reply has gone through check_account_res, even a
     * reply that failed to parse.
     */
    boolean isGetPGSInfo = false;
    public static String authInSeqUUID = "";
    /**
     * Created on the first getPGSInfo call and reused after that, so the listener below is built
     * only once per instance.
     */
    HttpAPIUtils httpAPIUtils;

    public LoginServiceInThread() {
    }

    /**
     * Resets the progress flags so the in-flight guard no longer blocks a later getPGSInfo call.
     * It sends nothing to the server, so a reply to an earlier request is still handled by the
     * listener.
     */
    public void onDestroy() {
        isRunning = false;
        isGetingPGSInfo = false;
        isGetPGSInfo = false;
    }

    public void startLogin()
    {
        // A result of 0 counts as no connection, and the else branch gives up without contacting
        // the server. Any other value is stored in Constants.netType as a byte and later sent with
        // the account check.
        int network_type=new NetType().getNetType(CrashApplication.getInstance());
        if(network_type!=0)
        {
            Log.i("sampledev","LoginService startLogin");
            isRunning = true;
            Constants.netType = (byte)network_type;

            getPGSInfo();
        }
        else
        {
            isRunning =false;
            onDestroy();
        }
    }

    public void getPGSInfo() {
        // Only one account check is in flight at a time. The flag is cleared at the end of
        // check_account_res, when the request fails and in onDestroy.
        if (isGetingPGSInfo) {
            return;
        }
        isGetingPGSInfo = true;
        isGetPGSInfo = false;
        // The device UUID and the SSO flag (1 when Constants.isSSOLogin is set, else 0) go into
        // the request at the end of this method.
        String deviceUUID = UUIDUtils.getDeviceUUID(Constants.mContext);
        int isSSO=0;
        if(Constants.isSSOLogin) isSSO=1;

        // The listener is attached only when httpAPIUtils is first created. Later calls reuse it,
        // and it reads and writes the flags of this instance.
        if (httpAPIUtils == null)
            httpAPIUtils = new HttpAPIUtils(new HttpDataResListener() {
                @Override
                public void requestFailed(long errnum) {
                    isRunning = false;
                    isGetingPGSInfo = false;
                    super.requestFailed(errnum);
                }

                @Override
                public void check_account_res(String json) {
                    int result_code = -1;
                    try {
                        try {
                            JSONObject jObj = new JSONObject(json);
                            // result_code is read first, so a reply that has result_code but lacks
                            // data still sets checkConnectRes to 1 below.
                            result_code = jObj.getInt("result_code");
                            JSONObject jObjData = jObj.getJSONObject("data");
                            JSONArray omas_list = jObjData.getJSONArray("omas_list");
                            try {
                                // Every key is read before any Constants field is assigned, so one
                                // missing key leaves all ten URL fields at their previous values.
                                JSONObject jObjUrl = jObjData.getJSONObject("url_list");
                                String faq_url = jObjUrl.getString("faq_url");
                                String features_url = jObjUrl.getString("features_url");
                                String uses_url = jObjUrl.getString("uses_url");
                                String feedback_url = jObjUrl.getString("feedback_url");
                                String terms_url = jObjUrl.getString("terms_url");
                                String privacy_url = jObjUrl.getString("privacy_url");
                                String forgot_password_url = jObjUrl.getString("forgot_password_url");
                                String feedback_attachment_url = jObjUrl.getString("feedback_attachment_url");
                                String feedback_web_url = jObjUrl.getString("feedback_web_url");
                                String student_sso_web_url = jObjUrl.getString("student_sso_web_url");
                                jObjUrl.getString("student_forgot_password_url");

                                Constants.URL_FAQ = faq_url;
                                Constants.URL_USERS = uses_url;
                                Constants.URL_FEEDBACK = feedback_url;
                                Constants.URL_TERMS = terms_url;
                                Constants.URL_PRIVACY = privacy_url;
                                Constants.URL_FORGET_PWD = forgot_password_url;
                                Constants.URL_FEEDBACK_ATTACHMENT = feedback_attachment_url;
                                Constants.URL_FEEDBACK_WEB = feedback_web_url;
                                Constants.URL_SSO_WEB = student_sso_web_url;
                                Constants.URL_FEATURES = features_url;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                String news_frequency = jObjData.getString("news_frequency");
                                // A non-numeric news_frequency throws NumberFormatException, which
                                // these JSONException handlers do not catch. It goes to the outer
                                // catch-all, which skips URL_REGISTER, OMAS_JSON_INFO and the
                                // preference save.
                                Constants.REQ_NEWS_FREQUENCY = Integer.parseInt(news_frequency);

                                JSONObject jregister = jObjData.getJSONObject("register_api_res");
                                String profire_url = jregister.getString("register_url");
                                Constants.URL_REGISTER = profire_url;

                                // The full reply text is kept only when it lists at least one
                                // server. An empty list leaves any earlier value in place.
                                if (omas_list.length() > 0) Constants.OMAS_JSON_INFO = json;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // result_code stays -1 only when the reply is not JSON or has no integer
                        // result_code; checkConnectRes then becomes 2. Any value that was read,
                        // whatever it is, gives 1.
                        if (result_code != (-1)) {
                            CheckIsConnectIternet.checkConnectRes = 1;
                        } else {
                            CheckIsConnectIternet.checkConnectRes = 2;//server login fail please try later
                        }

                        // Each server address gets its own preference file, and initProxy reads
                        // the same file back. commit writes synchronously, so the values are
                        // stored before initProxy runs below.
                        SharedPreferences preferences = CrashApplication.getInstance().getSharedPreferences("register_url_res" + Constants.serverAddr,
                                Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("URL_REGISTER", Constants.URL_REGISTER + "");
                        editor.putString("URL_FAQ", Constants.URL_FAQ + "");
                        editor.putString("URL_USERS", Constants.URL_USERS + "");
                        editor.putString("URL_FEEDBACK", Constants.URL_FEEDBACK + "");
                        editor.putString("URL_FEATURES", Constants.URL_FEATURES + "");
                        editor.putString("URL_TERMS", Constants.URL_TERMS + "");
                        editor.putString("URL_PRIVACY", Constants.URL_PRIVACY + "");
                        editor.putString("URL_FORGET_PWD", Constants.URL_FORGET_PWD + "");
                        editor.putInt("REQ_NEWS_FREQUENCY", Constants.REQ_NEWS_FREQUENCY);
                        editor.putString("URL_FEEDBACK_ATTACHMENT", Constants.URL_FEEDBACK_ATTACHMENT);
                        editor.putString("URL_FEEDBACK_WEB", Constants.URL_FEEDBACK_WEB);
                        editor.putString("URL_SSO_WEB", Constants.URL_SSO_WEB);
                        editor.putString("OMAS_JSON_INFO", Constants.OMAS_JSON_INFO);
                        editor.commit();
                    } catch (Exception e) {
                    }

                    // These lines run even after a parse failure, so a bad reply still counts as a
                    // finished check and the guard is released.
                    isGetingPGSInfo = false;
                    isGetPGSInfo = true;

                    // The native login starts only when server data exists (from this reply or an
                    // earlier one), a password is stored and Constants.isOffline is true. The
                    // early return also skips super.check_account_res.
                    if (Constants.OMAS_JSON_INFO != null) {
                        if (Constants.pwd.equals("") || !Constants.isOffline) {
                            return;
                        }
                        initProxy();
                        // The account and password go in as zero-padded fixed buffers of 64 and 32
                        // bytes. A password longer than 32 bytes is cut to its first 32; a 6-byte
                        // password fills bytes 0 to 5 and leaves 26 zeros.
                        byte[] account = new byte[64];
                        System.arraycopy(Constants.account.getBytes(), 0, account, 0, Constants.account.getBytes().length);
                        byte[] pwd = new byte[32];
                        if (Constants.pwd.getBytes().length <= 32) {
                            System.arraycopy(Constants.pwd.getBytes(), 0, pwd, 0, Constants.pwd.getBytes().length);
                        } else {
                            System.arraycopy(Constants.pwd.getBytes(), 0, pwd, 0, 32);
                        }

                        // The list is rebuilt from the JSON saved in Constants, not from the local
                        // parse. So a reply that failed to parse can still log in with servers
                        // stored from an earlier reply.
                        List<OMASInfoEntity> omas_list = new ArrayList<OMASInfoEntity>();
                        try {
                            JSONObject jOBJJson = new JSONObject(Constants.OMAS_JSON_INFO);

                            JSONObject jOBJData = jOBJJson.getJSONObject("data");
                            JSONArray jArrayOmas = jOBJData.getJSONArray("omas_list");
                            for (int i = 0; i < jArrayOmas.length(); i++) {
                                try {
                                    // Each item is parsed again from its text. An item missing any
                                    // of the six keys is dropped and the loop goes on, so later
                                    // entries move down to index 0 or 1.
                                    String omas_info = jArrayOmas.getJSONObject(i).toString();
                                    JSONObject jOMAS_item = new JSONObject(omas_info);
                                    String ip = jOMAS_item.getString("ip");
                                    String port = jOMAS_item.getString("port");
                                    String serv_domain = jOMAS_item.getString("serv_domain");
                                    String serv_resource = jOMAS_item.getString("serv_resource");
                                    String watchdog_timeout = jOMAS_item.getString("watchdog_timeout");
                                    String watchdog_delay = jOMAS_item.getString("watchdog_delay");

                                    OMASInfoEntity omasInfo = new OMASInfoEntity();
                                    omasInfo.setIp(ip);
                                    omasInfo.setPort(port);
                                    omasInfo.setServ_domain(serv_domain);
                                    omasInfo.setServ_resource(serv_resource);
                                    omasInfo.setWatchdog_delay(watchdog_delay);
                                    omasInfo.setWatchdog_timeout(watchdog_timeout);

                                    omas_list.add(omasInfo);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                JSONObject jObjUrl = jOBJData.getJSONObject("url_list");
                                jObjUrl.getString("faq_url");
                                jObjUrl.getString("uses_url");
                                jObjUrl.getString("features_url");
                                jObjUrl.getString("feedback_url");
                                jObjUrl.getString("terms_url");
                                jObjUrl.getString("privacy_url");
                                jObjUrl.getString("forgot_password_url");
                                jObjUrl.getString("feedback_attachment_url");
                                jObjUrl.getString("feedback_web_url");
                                jObjUrl.getString("student_sso_web_url");
                                jObjUrl.getString("student_forgot_password_url");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // At least one OMAS entry is needed here. The port is parsed as an int
                        // and passed as its 16-bit pattern, so "8443" and "40000" both go
                        // through.
                        byte[] omasip = omas_list.get(0).getIp().getBytes();
                        short omasport = (short) Integer.parseInt(omas_list.get(0).getPort());
                        byte[] domain = omas_list.get(0).getServ_domain().getBytes();
                        byte[] reource = omas_list.get(0).getServ_resource().getBytes();
                        // A watchdog value that is not a valid short stays 0 after the stack
                        // trace. For example, "40000" is out of the range −32768 to 32767 and
                        // gives 0.
                        short omas_watchdog_timeout = 0;
                        try {
                            omas_watchdog_timeout = Short.parseShort(omas_list.get(0).getWatchdog_timeout());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        short omas_watchdog_delay = 0;
                        try {
                            omas_watchdog_delay = Short.parseShort(omas_list.get(0).getWatchdog_delay());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // With one server entry, the second address is an empty 128-byte buffer
                        // with port 0. With two or more, only index 1 is used and later entries
                        // are ignored.
                        byte[] omas_vip = new byte[128];
                        short omas_vport = 0;
                        if (omas_list.size() > 1) {
                            omas_vip = omas_list.get(1).getIp().getBytes();
                            omas_vport = (short) Integer.parseInt(omas_list.get(1).getPort());
                        }

                        Log.i("sampledev", "Auth_In Constants.isSSOLogin" + Constants.isSSOLogin);

                        // The SSO path passes null in the second slot, 1 as the flag and the
                        // password buffer further along. The normal path swaps these, putting pwd
                        // second with flag 0. Both send the same constant 9 that initProxy and
                        // checkAccountReq use.
                        if(Constants.isSSOLogin)
                            MsgHandler.Auth_In(account, null, Constants.softVer, (byte) 9, (byte) privacy_accept, Constants.loginType, (byte)1, pwd, omasip, omasport,
                                    omas_vip, omas_vport, domain, reource, omas_watchdog_timeout, omas_watchdog_delay);
                        else
                            MsgHandler.Auth_In(account, pwd, Constants.softVer, (byte) 9, (byte) privacy_accept, Constants.loginType, (byte)0, null, omasip, omasport,
                                    omas_vip, omas_vport, domain, reource, omas_watchdog_timeout, omas_watchdog_delay);
                        isRunning = false;
                    }
                    super.check_account_res(json);
                }
            });

        // The request goes out on every call that passes the guard, and the listener above handles
        // its result.
        httpAPIUtils.checkAccountReq(Constants.account, Constants.pwd, deviceUUID, Constants.loginType, isSSO, Constants.devModel, Constants.opSysVer, Constants.versionCode, (byte) 9, Constants.netType);
    }

    /**
     * Logs out the native proxy on every call. It creates and initializes the proxy only while the
     * static Constants.isInitProxy is false, setting the flag first so later calls skip that step.
     * It then reloads the saved URLs for the current server into Constants.
     */
    public void initProxy()
    {
        Log.i("sampledev", "Constants.clientType=" + 9 + "ip1=" + Constants.ip1 + "ip2=" + Constants.ip2);

        JniConfig.jniUtil.proxy_logout();

        if (!Constants.isInitProxy) {
            Constants.isInitProxy = true;

            // Both addresses are passed as empty 128-byte buffers with Constants.serverPort. The
            // log directory is the SD path plus /JalsaTec/log.
            JniConfig.jniUtil.proxy_create((byte) 9, new byte[128], Constants.serverPort, new byte[128], Constants.serverPort, (Constants.getSDPath() + "/JalsaTec/log").getBytes());

            // Manufacturer, model and OS version are each copied into a zero-padded 20-byte
            // buffer, and longer values are cut. A 7-byte manufacturer gives 7 bytes plus 13
            // zeros, and a 25-byte model keeps its first 20.
            byte[] product = new byte[20];
            if (Constants.manufacturer.getBytes().length > 20) {
                System.arraycopy(Constants.manufacturer.getBytes(), 0, product, 0, 20);
            } else {
                System.arraycopy(Constants.manufacturer.getBytes(), 0, product, 0, Constants.manufacturer.getBytes().length);
            }

            byte[] model = new byte[20];
            if (Constants.devModel.getBytes().length > 20) {
                System.arraycopy(Constants.devModel.getBytes(), 0, model, 0, 20);
            } else {
                System.arraycopy(Constants.devModel.getBytes(), 0, model, 0, Constants.devModel.getBytes().length);
            }

            byte[] os = new byte[20];
            if (Constants.opSysVer.getBytes().length > 20) {
                System.arraycopy(Constants.opSysVer.getBytes(), 0, os, 0, 20);
            } else {
                System.arraycopy(Constants.opSysVer.getBytes(), 0, os, 0, Constants.opSysVer.getBytes().length);
            }
            JniConfig.jniUtil.proxy_initilize(product, model, os, Constants.softVer, Constants.netType, null);
        }

        try {
            SharedPreferences preferences = CrashApplication.getInstance().getSharedPreferences("register_url_res" + Constants.serverAddr,
                    Activity.MODE_PRIVATE);
            // Reads back keys that check_account_res wrote. Each one falls back to empty text or 0
            // when absent, for example before any reply has been saved for this server address.
            Constants.URL_REGISTER = preferences.getString("URL_REGISTER", "");
            Constants.URL_FAQ = preferences.getString("URL_FAQ", "");
            Constants.URL_USERS = preferences.getString("URL_USERS", "");
            Constants.URL_FEEDBACK = preferences.getString("URL_FEEDBACK", "");
            Constants.URL_FEATURES = preferences.getString("URL_FEATURES", "");

            Constants.URL_TERMS = preferences.getString("URL_TERMS", "");
            Constants.URL_PRIVACY = preferences.getString("URL_PRIVACY", "");
            Constants.REQ_NEWS_FREQUENCY = preferences.getInt("REQ_NEWS_FREQUENCY", 0);
            Constants.URL_FEEDBACK_ATTACHMENT = preferences.getString("URL_FEEDBACK_ATTACHMENT", "");

            Log.i("sampledev", "Constants.URL_REGISTER=" + Constants.URL_REGISTER +"Constants.URL_FEATURES="+Constants.URL_FEATURES);
            Constants.URL_FORGET_PWD = preferences.getString("URL_FORGET_PWD", "");

            Constants.URL_SSO_WEB = preferences.getString("URL_SSO_WEB", "");
        } catch (Exception e) {
        }

        JniConfig.jniUtil.set_xmpplog_level(2);
    }

}
