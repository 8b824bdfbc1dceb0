/*
 * Shows one checklist as a list, collects the user's answers and posts them to a checklist server
 * as a URL-encoded JSON document in a form field. The items, disaster type, action and role arrive
 * through public static fields. onCreate wires the views and builds the static handler and the
 * adapter; the Submit button turns the items into JSON and starts a background POST, plain or TLS
 * depending on the URL scheme, plus a watchdog thread. Worker threads report back only through the
 * static handler: 1 means the wait timed out, 2 means nothing was filled in, 3 carries the server
 * verdict in arg1 (200 for success, 0 otherwise), and 4 closes the screen. onDestroy clears the
 * handler, and every sender in this class checks it for null before posting.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.CheckItem;
import com.zallania.android.mobile_emergency.app.entity.Option;
import com.zallania.jalsatec.adapter.NIMSChecklistDetailsAdapter;
import com.zallania.jalsatec.dialog.MyMessageDialog;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves both the back arrow and the Submit text; onClick dispatches on the
 * view id.
 */
public class NMISChecklistDetailsActivity extends BaseActivity  implements View.OnClickListener{
    ImageView backImageView;
    TextView tv_title;
    TextView tv_send;
    ListView lv_checklist;
    NIMSChecklistDetailsAdapter adapter;
    /**
     * The adapter is built over this same list instance, so the reset after a successful submit
     * shows up as soon as the adapter is notified.
     */
    public static List<CheckItem> checkItems=new ArrayList<CheckItem>();
    /**
     * disasterType goes into the payload as Disaster.Type, action as Disaster.Action and as the
     * screen title, and myRole as Data.Role, all copied unchanged.
     */
    public static String disasterType="";
    public static String action="";
    public static String myRole= "";
    ProgressDialog myProgress;
    HttpURLConnection httpURLConnection;
    HttpsURLConnection httpsURLConnection;
    DataOutputStream dataOutputStream;
    /**
     * Static so the background threads can reach the live screen's handler; it is null after
     * onDestroy, which is how late replies get dropped.
     */
    public static Handler handler;
    /**
     * The default is replaced in initVarilad by the group's value and is sent as
     * Disaster.Building.
     */
    String buildingGroup="All Building";

    String account=Constants.account;
    /**
     * Rebuilt on each submit; if building the JSON throws before the new object is assigned, it
     * still holds the previous submit's data, or null on the first try.
     */
    JSONObject jsonObjectData;
    /**
     * The handler sets this when a reply arrives so the watchdog thread stops polling and does not
     * report a timeout.
     */
    boolean isSubmitRes;
    int displayWidth;
    String line="";
    /**
     * True once any item carries a tick, a non-blank answer or comment, or a chosen option; a
     * submit only goes out when it is true.
     */
    boolean isChoosed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is open, only when the ChromeBook flag is set.
        if (Constants.isChromeBook){
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_nmis_checklist_details);
        // The handler's result dialogs are built on this shared context, so it must point at this
        // screen.
        Constants.mContext=this;

        // Order matters: initVarilad attaches the adapter to the list view found in initView, and
        // initListener needs the buttons found there too.
        initView();

        initVarilad();

        initListener();

    }

    public void initVarilad(){
        // Overrides the default building name with the value from the current chat group; if that
        // value is null, JSONObject.put drops the Building key from the payload.
        buildingGroup= ChatActivity.groupEntity.getNimsSchollName();
        Log.i("devtag", "buildingGroup=" + buildingGroup);
        // Created on the main thread during onCreate, so messages posted from worker threads run
        // here on the UI thread.
        handler=new Handler(){

            public void handleMessage(Message msg) {
                // Timeout: the watchdog saw no reply within its window.
                if(msg.what == 1){
                    if(myProgress != null && myProgress.isShowing()){
                        myProgress.dismiss();
                    }
                    Toast.makeText(NMISChecklistDetailsActivity.this, R.string.emergency_str159, Toast.LENGTH_SHORT).show();
                }
                else if(msg.what == 2){
                    // Nothing was entered, so no request was sent.
                    if(myProgress != null && myProgress.isShowing()){
                        myProgress.dismiss();
                    }
                    Toast.makeText(NMISChecklistDetailsActivity.this, R.string.emergency_str167, Toast.LENGTH_SHORT).show();
                }
                else if(msg.what == 3){
                    // A reply arrived; setting the flag first stops the watchdog from also posting
                    // a timeout.
                    isSubmitRes=true;
                    if(myProgress != null && myProgress.isShowing()){
                        myProgress.dismiss();
                    }
                    int flag = msg.arg1;
                    // arg1 is 200 only when the server's first body line parsed as JSON with
                    // Result equal to "1".
                    if(flag == 200){
                        try{
                            // Clears every answer, comment, tick, timestamp and option choice so
                            // the shared list is blank for the next use; any exception here is
                            // swallowed so the success dialog still appears.
                            for(int i=0;i<checkItems.size();i++){
                                checkItems.get(i).setAnswer("");
                                checkItems.get(i).setComment("");
                                checkItems.get(i).setIsChoosed(0);
                                checkItems.get(i).setDateString("");
                                List<Option> list=checkItems.get(i).getOptions();
                                if(list!=null&&list.size()>0){
                                    for(int j=0;j<list.size();j++){
                                        list.get(j).setChoosed(false);
                                    }
                                }
                            }
                        }catch (Exception e){

                        }
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                        // The success dialog is shown only while the shared context is still this
                        // screen type; its OK button closes the screen.
                        if (Constants.mContext!=null&&Constants.mContext instanceof NMISChecklistDetailsActivity) {
                            MyMessageDialog.Builder dialog=new MyMessageDialog.Builder(Constants.mContext);
                            dialog.setCommentStr(R.string.emergency_str431);
                            dialog.setNegtiveInVisiable(true);
                            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                            dialog.create().show();
                        }

                    } else {
                        // On failure the dialog only dismisses, leaving the answers in place so
                        // the user can submit again.
                        MyMessageDialog.Builder dialog=new MyMessageDialog.Builder(Constants.mContext);
                        dialog.setCommentStr(R.string.emergency_str25);
                        dialog.setNegtiveInVisiable(true);
                        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.create().show();
                    }
                }else if(msg.what == 4){
                    // Closes the screen on request; nothing in this class posts message 4.
                    finish();
                }


                super.handleMessage(msg);
            }
        };
        // The adapter holds the static list itself, so edits made in the list rows are what
        // onClick serialises.
        adapter=new NIMSChecklistDetailsAdapter(this,checkItems);
        lv_checklist.setAdapter(adapter);
    }
    @Override
    protected void onResume() {
        // Set before super.onResume so the result dialogs use this screen even when it comes back
        // over another one.
        Constants.mContext=this;
        super.onResume();
        // Closes the screen at once when the app-wide active flag is off.
        if(!Constants.isActive)
            finish();
        // Zeroes the background unread counter and tells the main handler with what 5; a new
        // Message is used instead of one from the pool.
        if(MsgHandler.mainHandler != null){
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            MsgHandler.mainHandler.sendMessage(message);
        }
    }
    @Override
    protected void onDestroy() {
        if(handler != null){
            // Drops queued messages first so nothing reaches a destroyed screen, then nulls the
            // static reference so worker threads stop posting.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    public void initView(){
        tv_title= (TextView) findViewById(R.id.tv_common_title);
        WindowManager wm = this.getWindowManager();
        // Reads the raw display width in pixels to size the title.
        displayWidth = wm.getDefaultDisplay().getWidth();
        // The title takes two thirds of the screen less 10 px, e.g. a 1080 px display gives
        // 1080*2/3-10 = 710 px.
        tv_title.getLayoutParams().width=displayWidth*2/3-10;
        backImageView= (ImageView) findViewById(R.id.back_btn);
        // The action string must already be set in the static field before this screen starts, or
        // the title is empty.
        tv_title.setText(action);
        tv_send= (TextView) findViewById(R.id.tv_send);
        tv_send.setVisibility(View.VISIBLE);
        tv_send.setText(R.string.Submit);
        lv_checklist= (ListView) findViewById(R.id.lv_checklist);

    }
    public void initListener(){
        backImageView.setOnClickListener(this);
        tv_send.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Back behaves like the system back key; Submit builds and sends the checklist.
        switch (v.getId()){
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.tv_send:
                // When the app is marked offline, only an error dialog is shown and no request or
                // progress spinner starts.
                if (Constants.isOffline) {
                    MyMessageDialog.Builder dialog=new MyMessageDialog.Builder(this);
                    dialog.setCommentStr(R.string.network_error);
                    dialog.setTitle(R.string.dialog_title);
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegtiveInVisiable(true);
                    dialog.create().show();
                    return;
                }
                // Both flags are reset per submit so an earlier reply or earlier answers do not
                // carry over.
                isSubmitRes=false;
                isChoosed=false;
                String newDisignatorStr="";
                try{
                    // The password is sent as the lowercase hex of its MD5 digest;
                    // BigInteger.toString(16) drops leading zeros, so the string can be shorter
                    // than 32 characters. Any failure leaves it empty.
                    MessageDigest md = MessageDigest
                            .getInstance("MD5");
                    String pass = "YOUR_CHECKLIST_PASSWORD";
                    md.update(pass.getBytes());
                    byte[] digest = md.digest();
                    BigInteger bigInt = new BigInteger(1, digest);
                    newDisignatorStr = bigInt.toString(16);
                }catch(Exception e){
                }
                // Credentials and workspace travel in the query string; the checklist itself goes
                // in the POST body.
                String url= NMISChecklistsActivity.checklistUrl+"?method=checkCrisis&username=YOUR_CHECKLIST_USER&password="+newDisignatorStr+"&workspace="+ReadXML.workSpace;
                if(url==null||url.trim().equals("")){
                    Toast.makeText(NMISChecklistDetailsActivity.this, R.string.emergency_str35, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    getSharedPreferences("xml" + Constants.account, Context.MODE_PRIVATE);
                    String unitId=""+ChatActivity.groupEntity.getReunificationStudentUrl();
                    Log.i("devtag", "unitId="+unitId);
                    JSONObject object_disaster = new JSONObject();
                    Date date=new Date();
                    //HH是24小时制，hh是12小时制
                    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String time = sdf.format(date);
                    JSONObject dataObject=new JSONObject();
                    // Returns before any spinner or thread starts, so a null list is a silent
                    // no-op.
                    if(checkItems==null)
                        return;
                    JSONArray jsonArray=new JSONArray();
                    // Each item becomes one step object; types other than the four handled below
                    // are left out, and because Index is always i+1 the remaining steps can show
                    // gaps in their numbering.
                    for (int i=0;i<checkItems.size();i++){
                        JSONObject object=new JSONObject();
                        object.put("Index",(i+1));
                        object.put("Type",""+checkItems.get(i).getType());
                        object.put("Title",""+checkItems.get(i).getQuestion());
                        // A checkbox counts as filled when ticked or when it has a non-blank
                        // comment; null timestamp and comment are sent as empty strings.
                        if (checkItems.get(i).getType().equals("checkbox")){
                            if (checkItems.get(i).getIsChoosed()==1){
                                isChoosed=true;
                            }
                            if (checkItems.get(i).getDateString()==null){
                                object.put("Timestamp","");
                            }else {
                                object.put("Timestamp",checkItems.get(i).getDateString().trim());
                            }
                            if (checkItems.get(i).getComment()==null){
                                object.put("Comment","");
                            }else {
                                String comment=checkItems.get(i).getComment().trim();
                                if (comment!=null&&!comment.trim().equals("")){
                                    isChoosed=true;
                                }
                                object.put("Comment",comment);
                            }
                            // Value is the stored integer itself, e.g.
                            // {"Index":1,"Type":"checkbox","Title":q,"Timestamp":"","Comment":"","Value":1}
                            // for a ticked first item.
                            object.put("Value",checkItems.get(i).getIsChoosed());
                            jsonArray.put(object);
                        }else if (checkItems.get(i).getType().equals("header")||checkItems.get(i).getType().equals("textbox")){
                            String question=checkItems.get(i).getQuestion();
                            String answer=checkItems.get(i).getAnswer();
                            String commentStr=checkItems.get(i).getComment();
                            if (answer!=null&&!answer.trim().equals("")){
                                isChoosed=true;
                            }
                            if (commentStr!=null&&!commentStr.trim().equals("")){
                                isChoosed=true;
                            }
                            object.put("Timestamp",checkItems.get(i).getDateString());
                            object.put("Comment",commentStr);
                            object.put("Value",answer);
                            jsonArray.put(object);
                        }else if (checkItems.get(i).getType().equals("dropdown")){
                            String question=checkItems.get(i).getQuestion();
                            String answer=checkItems.get(i).getAnswer();
                            String commentStr=checkItems.get(i).getComment();
                            if (answer!=null&&!answer.trim().equals("")){
                                isChoosed=true;
                            }
                            if (commentStr!=null&&!commentStr.trim().equals("")){
                                isChoosed=true;
                            }
                            object.put("Timestamp",checkItems.get(i).getDateString());
                            object.put("Comment",commentStr);
                            List<Option> options=checkItems.get(i).getOptions();
                            JSONArray optionsArray=new JSONArray();
                            String optionStr="";
                            // The options list is read without a null check here, unlike the reset
                            // in the handler.
                            for (int j=0;j<options.size();j++){
                                if (options.get(j).isChoosed()){
                                    if (optionStr.equals("")){
                                        optionStr=options.get(j).getName();
                                    }else {
                                        optionStr=optionStr+","+options.get(j).getName();
                                    }
                                    isChoosed=true;
                                }
                                optionsArray.put(options.get(j).getName());
                            }
                            object.put("Value",optionStr);
                            object.put("Items",optionsArray);
                            jsonArray.put(object);
                        }else if (checkItems.get(i).getType().equals("multi-dropdown")){
                            String question=checkItems.get(i).getQuestion();
                            String answer=checkItems.get(i).getAnswer();
                            String commentStr=checkItems.get(i).getComment();
                            if (answer!=null&&!answer.trim().equals("")){
                                isChoosed=true;
                            }
                            if (commentStr!=null&&!commentStr.trim().equals("")){
                                isChoosed=true;
                            }
                            object.put("Timestamp",checkItems.get(i).getDateString());
                            object.put("Comment",commentStr);
                            List<Option> options=checkItems.get(i).getOptions();
                            JSONArray optionsArray=new JSONArray();
                            JSONArray optionsValueArray=new JSONArray();
                            String optionStr="";
                            for (int j=0;j<options.size();j++){
                                if (options.get(j).isChoosed()){
                                    if (optionStr.equals("")){
                                        optionStr=options.get(j).getName();
                                    }else {
                                        optionStr=optionStr+","+options.get(j).getName();
                                    }
                                    optionsValueArray.put(options.get(j).getName());
                                    isChoosed=true;
                                }
                                optionsArray.put(options.get(j).getName());
                            }
                            object.put("Value",optionsValueArray);
                            object.put("Items",optionsArray);
                            jsonArray.put(object);
                        }
                    }
                    // Final shape:
                    // {"Data":{"Disaster":{"Steps":[...],"Type","Action","Building"},"Account","Role","Date","Unit"}}.
                    object_disaster.put("Steps",jsonArray);
                    object_disaster.put("Type",disasterType);
                    object_disaster.put("Action",action);
                    object_disaster.put("Building",buildingGroup);
                    dataObject.put("Disaster",object_disaster);
                    dataObject.put("Account",account);
                    dataObject.put("Role",myRole);
                    dataObject.put("Date",time);
                    dataObject.put("Unit",""+unitId);
                    jsonObjectData=new JSONObject();
                    jsonObjectData.put("Data",dataObject);
                    Log.i("devtag","submitted unitId="+unitId);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                // With nothing entered, message 2 shows a notice and no request is made.
                if (isChoosed){
                    initProgressDialog();
                    Log.i("devtag", "checklist="+jsonObjectData.toString());
                    // The single-argument URLEncoder.encode uses the platform default charset, and
                    // getBytes below does too.
                    String strchecklist= URLEncoder.encode(jsonObjectData.toString());
                    String data= "checklist=" + strchecklist;
                    // The scheme test ignores case and surrounding spaces, so "HTTPS:" also takes
                    // the TLS path.
                    if(url.trim().toLowerCase().startsWith("https:")){
                        initPostHttps(url, data.getBytes());
                    }else{
                        initPostHttp(url, data.getBytes());
                    }
                    // Watchdog: polls every 500 ms for 30 rounds, so if no reply has arrived after
                    // about 15 seconds it posts message 1.
                    new Thread(){
                        public void run() {
                            for(int i = 0; i < 30; i++){
                                try {
                                    sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if(isSubmitRes)
                                    return;
                            }
                            // The null check covers a screen that was destroyed while waiting.
                            if(handler != null){
                                handler.sendEmptyMessage(1);
                            }
                            super.run();
                        };
                    }.start();
                }else {
                    // Sent through the handler rather than shown directly, so it runs the same
                    // main-thread path as the other results.
                    if(handler != null){
                        handler.sendEmptyMessage(2);
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Replaces any spinner still showing so only one is on screen.
     */
    public void initProgressDialog(){
        if(myProgress != null && myProgress.isShowing()){
            myProgress.dismiss();
        }
        myProgress = new ProgressDialog(this);
        myProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myProgress.setMessage(getString(R.string.emergency_str59));
        // Cancelling the spinner only hides it; the request and the watchdog keep running.
        myProgress.setCancelable(true);
        myProgress.show();
    }
    /**
     * Posts the body on a new thread and reports the outcome as message 3; the write phase and the
     * read phase sit in separate try blocks.
     */
    public void initPostHttp(final String path,final byte[] data){
        new Thread(){
            public void run() {
                HttpURLConnection httpURLConnection = null;
                DataOutputStream dataOutputStream = null;
                String line;
                InputStream in = null;
                BufferedReader reader = null;
                try {
                    // log the address without its query, which carries the credentials
                    Log.i("devtag", "url=" + (path != null && path.indexOf('?') >= 0 ? path.substring(0, path.indexOf('?')) : path));
                    // If opening the connection fails, the connection stays null, the read phase
                    // then throws and is caught, and only the watchdog's timeout reaches the user.
                    URL url = new URL(path);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    if(httpURLConnection == null){
                        return;
                    }
                    // Only the connect timeout is set, at 5 seconds; reading the reply has no
                    // timeout of its own.
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setConnectTimeout(5000);//设置超时时间
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());

                    // Closing the output stream ends the request body before the reply is read.
                    dataOutputStream.write(data);
                    dataOutputStream.flush();
                    dataOutputStream.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    in = httpURLConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    // The status message is overwritten straight away; only the first line of the
                    // body decides the result.
                    line = httpURLConnection.getResponseMessage();
                    line = reader.readLine();
                    int ret = 0;
                    if(line != null){
                        String result = "";
                        try{
                            // A body that is not JSON or has no Result key leaves result empty,
                            // which counts as failure.
                            result = new JSONObject(line).get("Result").toString();
                        }catch (Exception e){}
                        Log.i("devtag","line="+line+"result="+result);
                        // Result may be a string or a number, since toString turns 1 into "1"
                        // either way.
                        if(result.equals("1")){
                            ret = 200;
                        }
                        if(handler != null){
                            Message message = new Message();
                            message.what = 3;
                            message.arg1 = ret;
                            handler.sendMessage(message);
                        }
                    }else{
                        // An empty body is reported as failure with arg1 0.
                        if(handler != null){
                            Message message = new Message();
                            message.what = 3;
                            message.arg1 = 0;
                            handler.sendMessage(message);
                        }
                    }
                    in.close();
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whichever phase failed, so streams already closed above are closed
                    // again quietly and the connection is always released.
                    FileUtils.closeQuietly(dataOutputStream);
                    FileUtils.closeQuietly(reader);
                    FileUtils.closeQuietly(in);
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                // Calling Thread.run of the base class does nothing here because no Runnable was
                // passed in.
                super.run();
            };
        }.start();
    }

    /**
     * Same two-phase flow as initPostHttp, but over HttpsURLConnection.
     */
    public void initPostHttps(final String path,final  byte[] data){
        new Thread(){
            public void run() {
                String myPath = path;
                // Any path that does not contain "https" has its "http:" prefix rewritten to
                // "https:" before connecting.
                if(myPath.indexOf("https") < 0){
                    myPath = myPath.replace("http:",  "https:");
                }
                HttpsURLConnection httpsURLConnection = null;
                DataOutputStream dataOutputStream = null;
                String line;
                InputStream in = null;
                BufferedReader reader = null;
                try {
                    URL url = new URL(myPath);
                    httpsURLConnection = (HttpsURLConnection) url.openConnection();
                    // Called after the connection object already exists, so it changes the
                    // process-wide defaults rather than this connection's own settings.
                    HttpsURLConnectionTest(httpsURLConnection);
                    if(httpsURLConnection == null){
                        return;
                    }
                    httpsURLConnection.setDoOutput(true);
                    httpsURLConnection.setConnectTimeout(5000);//设置超时时间
                    httpsURLConnection.setRequestMethod("POST");
                    httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());

                    dataOutputStream.write(data);
                    dataOutputStream.flush();
                    dataOutputStream.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    in = httpsURLConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    line = httpsURLConnection.getResponseMessage();
                    line = reader.readLine();
                    int ret = 0;
                    if(line != null){
                        String result = "";
                        try{
                            result = new JSONObject(line).get("Result").toString();
                        }catch (Exception e){}
                        if(result.equals("1")){
                            ret = 200;
                        }
                        if(handler != null){
                            Message message = new Message();
                            message.what = 3;
                            message.arg1 = ret;
                            handler.sendMessage(message);
                        }
                    }else{
                        if(handler != null){
                            Message message = new Message();
                            message.what = 3;
                            message.arg1 = 0;
                            handler.sendMessage(message);
                        }
                    }
                    in.close();
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    FileUtils.closeQuietly(dataOutputStream);
                    FileUtils.closeQuietly(reader);
                    FileUtils.closeQuietly(in);
                    if (httpsURLConnection != null) {
                        httpsURLConnection.disconnect();
                    }
                }
                super.run();
            };
        }.start();

    }
    /**
     * Installs process-wide HTTPS defaults: a TLS socket factory whose trust manager delegates to
     * the platform store, and the strict hostname verifier. Every HttpsURLConnection created later
     * in the process picks these up.
     */
    public void HttpsURLConnectionTest(HttpsURLConnection conn){
        MyX509TrustManager x509m = new MyX509TrustManager();
        SSLContext ctx = null;
        try {
            // If the TLS context cannot be created or initialised, the default socket factory is
            // left unchanged and only the hostname verifier is set.
            ctx = SSLContext.getInstance("TLS");
            ctx.init(null, new X509TrustManager[] { x509m }, new SecureRandom());
        } catch (GeneralSecurityException e) {
        }
        if (ctx != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx
                    .getSocketFactory());
        }
        HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
    }
    // validates certificates with the platform's default trust store
    private class MyX509TrustManager implements X509TrustManager {
        /**
         * Stays null when no X509 trust manager can be obtained; every check below then rejects.
         */
        private X509TrustManager defaultTrustManager;

        /**
         * Passing a null KeyStore makes the factory load the platform's default trusted
         * certificates; the first X509 trust manager found is kept.
         */
        MyX509TrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        defaultTrustManager = (X509TrustManager) trustManager;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                throws CertificateException {
            // Rejects rather than accepts when no default manager exists.
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkClientTrusted(arg0, arg1);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] arg0, String arg1)
                throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkServerTrusted(arg0, arg1);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array rather than null when no default manager was found.
            return defaultTrustManager != null ? defaultTrustManager.getAcceptedIssuers() : new X509Certificate[0];
        }
    }
}
