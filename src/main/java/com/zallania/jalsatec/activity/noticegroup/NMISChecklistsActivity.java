/*
 * Shows the checklists that apply to the user's role for the current group, built from checklist
 * XML files listed in an emg_list.xml file on external storage. On start a worker thread turns the
 * local files into a tree of role, disaster and action nodes and hands it to the UI thread through
 * handler message 2. A second worker compares each listed file with its stored version and reports
 * through message 5, which shows or hides the update bar. The update button downloads each stale
 * file in turn with openConn, stores its version in shared preferences under "checklist_version"
 * plus the file name, then rebuilds the tree. Static fields such as handler, isChanged, isDowning,
 * checklistsMap and disasterMaps outlive the activity and are shared between threads, and
 * isReadingChecklist lets a running parse stop once the user leaves.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.activity.school_contact.TreeNode;
import com.zallania.android.mobile_emergency.app.entity.CheckItem;
import com.zallania.android.mobile_emergency.app.entity.Communication;
import com.zallania.android.mobile_emergency.app.entity.Disaster;
import com.zallania.android.mobile_emergency.app.entity.HttpConnectEntity;
import com.zallania.android.mobile_emergency.app.entity.MyXml;
import com.zallania.android.mobile_emergency.app.entity.Option;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.adapter.NIMSChecklistAdapter;
import com.zallania.jalsatec.entity.UserEntity;
import com.zallania.jalsatec.handler.MsgHandler;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.jalsatec.utils.FileUtils;
import com.zallania.support.ReadXmlFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.xmlpull.v1.XmlPullParser;

/**
 * The click listener covers only the back button. Handler message codes used across threads: 2
 * swaps the staged tree into the adapter, 3 shows the downloading popup if a read is still
 * running, 4 finishes the activity, and 5 hides the spinner and sets the update bar from
 * isChanged.
 */
public class NMISChecklistsActivity extends BaseActivity implements OnClickListener{
	TextView tv_title;
	RelativeLayout updateLay1;
	ImageView updateBtn1;
	ProgressBar loadingProgressBar;
	ImageView backImageView;
	LinearLayout lay_main;
	ListView lv_checklist;
	NIMSChecklistAdapter adapter;
	/**
	 * Set to ownHandler in initVarilad. Worker threads and onResume post to it only while it is
	 * non-null, and most posts also check that Constants.mContext is this activity type.
	 */
	public static Handler handler;
	/**
	 * Kept separately so onDestroy can drop this instance's pending messages and clear the static
	 * handler only if it still points here, leaving a newer instance's handler in place.
	 */
	private Handler ownHandler;
	PopupWindow pop_downloading;
	/**
	 * Reassigned on worker threads to the emg_list.xml path before that file is read.
	 */
	String filePath = "";
	SharedPreferences sharedPreferences;
	TextView updateTextView1;
	public static boolean isUpdateNow = false;
	/**
	 * Replaced with a fresh list at each action start tag while parsing; that list then becomes
	 * the action's value in questionMap.
	 */
	List<CheckItem> checkItems;
	/**
	 * Like checkItems, recreated per action and stored in commMap under the same key, so a
	 * communication element must appear inside an action.
	 */
	List<Communication> communications;
	/**
	 * The list bound to the adapter. It may be the same object as the group's entry in
	 * checklistsMap, so message 2 refills it in place and puts it back under the group id.
	 */
	List<TreeNode> checklistRoleTreeNodes = new ArrayList<>();
	/**
	 * Staging list filled by worker threads and copied into checklistRoleTreeNodes only on the UI
	 * thread in message 2, so the adapter's list is not changed from a background thread.
	 */
	List<TreeNode> tempChecklistRoleTreeNodes = new ArrayList<>();
	/**
	 * Keyed by the group id as a string; because it is static, a reopened activity shows the last
	 * tree for that group at once.
	 */
	public static Map<String, List<TreeNode>> checklistsMap = new HashMap<>();

	/**
	 * URLs of downloads in progress: added when a DownFileThread is constructed and removed on
	 * success or failure.
	 */
	public static List<String> downLoadFileUrls = new ArrayList<String>();
	/**
	 * Overwritten from the url attribute of a disasters element each time a checklist file is
	 * parsed.
	 */
	public static String checklistUrl = "";

	/**
	 * True when at least one listed checklist file is missing locally or has a stored version that
	 * differs from the listed one; initView and message 5 use it to show the update bar.
	 */
	public static boolean isChanged;
	/**
	 * Keyed by the lowercased role; each parse replaces that role's list of Disaster entries.
	 */
	public static Map<String, List<Disaster>> disasterMaps = new HashMap<>();

	/**
	 * Raised by the update button and cleared when its download pass ends. The copy loop in
	 * DownFileThread stops once it turns false, and loadIcon(false) polls it before checking for
	 * changes again.
	 */
	public static boolean isDowning = false;
	
	/**
	 * Checked at every parser event; setting it false on back, on finish through message 4, or
	 * when no role is assigned makes readChecklistXmlData return early. It also decides whether
	 * message 3 shows the popup.
	 */
	boolean isReadingChecklist = false;
	
	/**
	 * All four callbacks run on whatever thread calls DownFileThread.run.
	 */
	public static interface DownloadCallBack{
		public void onDownloadStart();

		/**
		 * timeStamp carries the version string from the checklist list, which the update button
		 * stores as the file's version.
		 */
		public void onDownloadSuccess(String filePath, String timeStamp, String groupId);
		
		public void onDownloadFail();
		
		public void onUpdateProgress();
	}
	

	/**
	 * Not a Thread subclass: run() executes on the caller's thread, so the update loop downloads
	 * files one after another.
	 */
	class DownFileThread{
		String downUrl;
		String filePath;
		String timeStamp = "";
		String groupId = "";
		DownloadCallBack downloadCallBack;



		/**
		 * The URL is registered in downLoadFileUrls here at construction time, before run is
		 * called.
		 */
		public DownFileThread(String downUrl, String filePath,
				String timeStamp, String groupId, 
				DownloadCallBack downloadCallBack) {
			super();
			this.downUrl = downUrl;
			this.filePath = filePath;
			this.downloadCallBack = downloadCallBack;
			this.timeStamp = timeStamp;
			downLoadFileUrls.add(downUrl);
			this.groupId = groupId;
		}



		public void run() {
			InputStream inputStream = null;
			FileOutputStream fos = null;
			try {
				downloadCallBack.onDownloadStart();
				Log.i("checklistdebug", "downUrl=" + downUrl);
				HttpConnectEntity httpConnectEntity = openConn(downUrl);
				inputStream = httpConnectEntity.getInputStream();
				httpConnectEntity.getLength();

				// Staging folder shared by all downloads for the account; mkdirs also creates
				// missing parent folders.
				File fileFolder = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice");
		        if (!fileFolder.exists()) {
		            boolean flag = fileFolder.mkdirs();
		            Log.i("folderdebug", "flag:" + flag);
		        }
		        Log.i("folderdebug", "fileFolder.exists:" + fileFolder.exists());

		        // Data goes to a temporary file named after the current time in milliseconds, so
		        // the checklist path is replaced only after the whole body has been copied.
		        File tempFile = new File(FileUtils.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/"+System.currentTimeMillis()+".xml");
		        fos = new FileOutputStream(tempFile);
		        byte[] buf = new byte[1024];
		        int len = 0;
		        // Copies in 1 KB chunks until read returns -1 at end of stream.
		        while ((len = inputStream.read(buf)) != -1) {
		        	fos.write(buf, 0, len);
		        	// stop when the download has been cancelled
		        	if(!isDowning)
		        		return;
				}
		        
		        // Moves the finished temp file onto the checklist path that the tree builder
		        // reads.
		        tempFile.renameTo(new File(filePath));
		        fos.flush();
		        fos.close();
		        inputStream.close();
				downloadCallBack.onDownloadSuccess(filePath, timeStamp, groupId);
				downLoadFileUrls.remove(downUrl);
			} catch (Exception e) {
				FileUtils.closeQuietly(fos);
				FileUtils.closeQuietly(inputStream);
				downLoadFileUrls.remove(downUrl);
				downloadCallBack.onDownloadFail();
				e.printStackTrace();
			}
		}
	}

	// Delegates certificate checks to the platform's default trust manager
	private class MyX509TrustManager implements X509TrustManager {

		/**
		 * The first X509TrustManager that the platform factory returns; if the factory throws it
		 * stays null, and every check then rejects the chain.
		 */
		private X509TrustManager defaultTrustManager;

		public MyX509TrustManager() {
			super();
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory use the platform's default trust store.
				factory.init((KeyStore) null);
				for (TrustManager trustManager : factory.getTrustManagers()) {
					if (trustManager instanceof X509TrustManager) {
						defaultTrustManager = (X509TrustManager) trustManager;
						break;
					}
				}
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (defaultTrustManager == null)
				throw new CertificateException("No default trust manager available");
			defaultTrustManager.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (defaultTrustManager == null)
				throw new CertificateException("No default trust manager available");
			defaultTrustManager.checkServerTrusted(chain, authType);
		}

		/**
		 * Returns an empty array rather than null when no default trust manager was found.
		 */
		public X509Certificate[] getAcceptedIssuers() {
			if (defaultTrustManager == null)
				return new X509Certificate[0];
			return defaultTrustManager.getAcceptedIssuers();
		}  

	}

	/**
	 * Shared by the worker threads that compare versions; it holds the last stored version read,
	 * with "" when none was stored.
	 */
	String oldVersion = "";
	
	/**
	 * Order matters: views must exist before initView, initVarilad needs lv_checklist and creates
	 * the handler, initListener needs backImageView, and isChanged comes last because it posts
	 * message 5 to that handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Constants.isChromeBook)
        	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
	                               WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 防止锁屏
        setContentView(R.layout.activity_nmis_checklist_activity); 
    	// Worker threads compare Constants.mContext with this activity type before posting, so
    	// results are dropped once another screen has taken over.
    	Constants.mContext = this;
        initView();
        initVarilad();
        initListener();
        isChanged();
	}
	
	/**
	 * Finishes when the user has no assigned role entry or the app is not active. It otherwise
	 * asks for the downloading popup and resets the background unread count, telling the main
	 * handler with message 5.
	 */
	@Override
	protected void onResume() {
		UserEntity userEntity = ChatActivity.selectAssignRoleMap.get(Constants.shortNum + "");
		if(userEntity == null){
			isReadingChecklist = false;
			finish();
		}
		
		if(handler != null){
			// With the one-second delay, a read that finishes sooner clears isReadingChecklist
			// first, and message 3 then skips the popup.
			handler.sendEmptyMessageDelayed(3, 1000);
		}
		Constants.mContext = this;
		super.onResume();
		if(!Constants.isActive){	        	    			
	    	finish();		    	
		}
		if (MsgHandler.mainHandler != null) {				
			Message msg = new Message();
			Constants.backgroundUnReadCount = 0;					
			msg.what = 5;
			MsgHandler.mainHandler.sendMessage(msg);
		}
	}

	/**
	 * Removing all callbacks and messages keeps queued work from reaching views after destruction.
	 */
	@Override
	protected void onDestroy() {
		if (ownHandler != null)
			ownHandler.removeCallbacksAndMessages(null);
		if (handler == ownHandler)
			handler = null;
		super.onDestroy();
	}

	/**
	 * Clearing the flag makes any parse running on a worker thread return at its next XML event.
	 */
	@Override
	public void onBackPressed() {
		isReadingChecklist = false;
		super.onBackPressed();
	}

	/**
	 * The update bar starts hidden and is shown only if a previous check left isChanged true; with
	 * isUpdateNow set as well it opens in the in-progress state with the spinner and without the
	 * button.
	 */
	public void initView(){
		updateLay1 = (RelativeLayout)findViewById(R.id.update_emergency_lay);		
		updateBtn1 = (ImageView)findViewById(R.id.update_btn);
		loadingProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
		updateTextView1 = (TextView)findViewById(R.id.update_textview);		
		updateLay1.setVisibility(View.GONE);
		if(isChanged){
			updateLay1.setVisibility(View.VISIBLE);
			if(isUpdateNow){
				// With true, loadIcon only shows the spinner and starts no waiting thread.
				loadIcon(isUpdateNow);
				updateBtn1.setVisibility(View.GONE);
				updateTextView1.setText(R.string.emergency_str298);
			}
		}		
		tv_title = (TextView) findViewById(R.id.tv_common_title);
		backImageView = (ImageView)findViewById(R.id.back_btn);
		tv_title.setText(R.string.NMISChecklistActivity_str1);
		lay_main = (LinearLayout)findViewById(R.id.lay_main);
		lv_checklist = (ListView)findViewById(R.id.lv_checklist);
	}

	/**
	 * Runs the version check on a new thread so file and preference reads stay off the UI thread.
	 * It only ever sets the static flag to true, at the first mismatch, and then posts message 5
	 * so the bar reflects it.
	 */
	public void isChanged(){
		new Thread(){
			public void run() {
				// emg_list.xml lists each checklist's URL, version and role for the account.
				String filePath = Constants.getSDPath() +"/JalsaTec/"+ Constants.account + "/organization/" + Constants.account + "/xml/emg_list.xml";
				File emgListFile = new File(filePath);
		    	ReadXmlFile readXmlFile = new ReadXmlFile();
		    	UserEntity user = ChatActivity.selectAssignRoleMap.get(Constants.shortNum+"");
				String nimsPiMyRole = "";
				if(user != null){
					int role = user.getReunificationType();
					// getReunificationType is treated as 1-based: type 1 picks element 0 of
					// nims_staff_array, so the value must lie between 1 and the array length.
					nimsPiMyRole = getApplication().getResources().getStringArray(R.array.nims_staff_array)[role-1];
				}
		    	List<MyXml> checklistXml = readXmlFile.readChecklistUrl(emgListFile, nimsPiMyRole, true);							
				Log.i("checklistdebug", "checklistXml.size=" + checklistXml.size());
				for(int i=0;i<checklistXml.size();i++){
					String downUrl = checklistXml.get(i).getUrl();
					// The local file name is the URL text after the last slash, so "a/b/fire.xml"
					// gives "fire.xml"; with no slash lastIndexOf gives -1 and the whole URL is
					// used.
					String fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
					String version = checklistXml.get(i).getVersion();
					Log.i("checklistdebug", "down url=" + downUrl);
					// Checklist files are stored per group, so the same file name can hold
					// different copies in two groups.
					File fileFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + ChatActivity.groupEntity.getGroupId() + "/checklist");
			        if (!fileFolder.exists()) {
			            fileFolder.mkdirs();
			        }			        
			        String tempFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + ChatActivity.groupEntity.getGroupId() + "/checklist/" + fileName;			        
			        File tempFile = new File(tempFilePath);
			        if(sharedPreferences != null){
			        	// The key is "checklist_version" plus the file name, for example
			        	// "checklist_versionfire.xml"; an absent key reads as "".
			        	oldVersion = sharedPreferences.getString("checklist_version" + tempFile.getName(), "");
			        }
			        // A file counts as stale when it is missing or its stored version differs.
			        // version+"" turns a null version into "null", which never equals a stored
			        // version written from a real value.
			        if(!tempFile.exists() || oldVersion == null || !oldVersion.equals(version+"")){
			        	isChanged = true;
			        	break;
			        }
				}
				// Message 5 turns the spinner off and shows or hides the bar from the flag set
				// above.
				if(handler != null && Constants.mContext instanceof NMISChecklistsActivity){
					Message msg = new Message();
					msg.what = 5;
					handler.sendEmptyMessage(msg.what);
				}
			};
		}.start();
		
	}

	/**
	 * Synchronous form of the same check, run on callers' worker threads. It returns a fresh
	 * result that the callers assign to the static isChanged, and it also writes the shared
	 * oldVersion field.
	 */
	public boolean isChecklistChanged(){
		String filePath = Constants.getSDPath() +"/JalsaTec/"+ Constants.account + "/organization/" + Constants.account + "/xml/emg_list.xml";
		File emgListFile = new File(filePath);
    	ReadXmlFile readXmlFile = new ReadXmlFile();
    	UserEntity user = ChatActivity.selectAssignRoleMap.get(Constants.shortNum+"");
		String nimsPiMyRole = "";
		if(user != null){
			int role = user.getReunificationType();
			nimsPiMyRole = getApplication().getResources().getStringArray(R.array.nims_staff_array)[role-1];
		}
    	List<MyXml> checklistXml = readXmlFile.readChecklistUrl(emgListFile, nimsPiMyRole, true);							
		Log.i("checklistdebug", "checklistXml.size=" + checklistXml.size());
		// This local flag hides the static field of the same name, so nothing here changes shared
		// state until the caller assigns the return value.
		boolean isChanged = false;
		for(int i=0;i<checklistXml.size();i++){
			String downUrl = checklistXml.get(i).getUrl();
			String fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
			String version = checklistXml.get(i).getVersion();
			Log.i("checklistdebug", "down url=" + downUrl);
			File fileFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + ChatActivity.groupEntity.getGroupId() + "/checklist");
	        if (!fileFolder.exists()) {
	            fileFolder.mkdirs();
	        }			        
	        String tempFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + ChatActivity.groupEntity.getGroupId() + "/checklist/" + fileName;			        
	        File tempFile = new File(tempFilePath);
	        if(sharedPreferences != null){
	        	oldVersion = sharedPreferences.getString("checklist_version" + tempFile.getName(), "");
	        }
	        if(!tempFile.exists() || oldVersion == null || !oldVersion.equals(version+"")){
	        	isChanged = true;
	        	break;
	        }
		}
		if(handler != null && Constants.mContext instanceof NMISChecklistsActivity)
			handler.sendEmptyMessage(6);
		return isChanged;
	}
	
	/**
	 * Always shows the spinner. With false it also starts a thread that waits for the download
	 * pass to end, checks for changes again and posts message 5 to hide the spinner.
	 */
	public void loadIcon(boolean isUpdate){
		if(loadingProgressBar != null)
			loadingProgressBar.setVisibility(View.VISIBLE);
		if(!isUpdate){
			new Thread(){
				public void run() {
					// Polls once per second; the update button's worker clears isDowning when its
					// last download has finished.
					while(isDowning){
	                    try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					isChanged = isChecklistChanged();
	                if(handler != null&& Constants.mContext != null&& Constants.mContext instanceof NMISChecklistsActivity){
	                    Message msg = new Message();
						msg.what = 5;
						handler.sendEmptyMessage(msg.what);
	                }
					super.run();
				}
			}.start();
		}
	}
	
	/**
	 * Only the update button gets an inline listener; the back button goes through onClick.
	 */
	public void initListener(){
		backImageView.setOnClickListener(this);
		updateBtn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Set before loadIcon so that its waiting thread, when one is started, does not
				// recheck until the downloads below are done.
				isDowning = true;   //将isDowning 置为true
				loadIcon(isUpdateNow);
				updateBtn1.setVisibility(View.GONE);
				updateTextView1.setText(R.string.emergency_str298);
				new Thread(){
					public void run() {
						// A fresh tree is built here and swapped in only through the staging list
						// and message 2.
						List<TreeNode> tempchecklistRoleTreeNodes = new ArrayList<>();
						filePath = Constants.getSDPath() +"/JalsaTec/"+ Constants.account + "/organization/" + Constants.account + "/xml/emg_list.xml";
						File emgListFile = new File(filePath);
				    	ReadXmlFile readXmlFile = new ReadXmlFile();
				    	UserEntity user = ChatActivity.selectAssignRoleMap.get(Constants.shortNum+"");
						String nimsPiMyRole = "";
						if(user != null){
							int role = user.getReunificationType();
							nimsPiMyRole = getApplication().getResources().getStringArray(R.array.nims_staff_array)[role-1];
						}
						// Raised before parsing so message 3 can show the popup and so back
						// navigation can stop the parse.
						isReadingChecklist = true;
				    	List<MyXml> checklistXml = readXmlFile.readChecklistUrl(emgListFile, nimsPiMyRole, isReadingChecklist);							
						Log.i("checklistdebug", "checklistXml.size=" + checklistXml.size());
						boolean isNeedUpdatePage = false;
						for(int i=0;i<checklistXml.size();i++){					
							String downUrl = checklistXml.get(i).getUrl();
							String fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
							String version = checklistXml.get(i).getVersion();
							Log.i("checklistdebug", "down url=" + downUrl);
							File fileFolder = new File(Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + ChatActivity.groupEntity.getGroupId() + "/checklist");
					        if (!fileFolder.exists()) {
					            fileFolder.mkdirs();
					        }			        
					        String tempFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + ChatActivity.groupEntity.getGroupId() + "/checklist/" + fileName;			        
					        File tempFile = new File(tempFilePath);
					        if(sharedPreferences != null){
					        	oldVersion = sharedPreferences.getString("checklist_version" + tempFile.getName(), "");
					        }
					        Log.i("checklistdebug", "checklistFile.exists()=" + tempFile.exists() + "oldVersion=" + oldVersion + "version=" + version);
					        // Only stale files are downloaded. Calling run() directly makes each
					        // download finish, and its version be stored, before the next entry is
					        // checked.
					        if(!tempFile.exists() || oldVersion == null || !oldVersion.equals(version + "")){
								isNeedUpdatePage = true;
								new DownFileThread(downUrl, tempFilePath, version, ChatActivity.groupEntity.getGroupId()+"", new DownloadCallBack() {

									@Override
									public void onDownloadStart() {

									}

									@Override
									public void onDownloadSuccess(String filePath, String timeStamp, String groupId) {
										File tempFile = new File(filePath);
										if(sharedPreferences != null){
								        	Editor edit = sharedPreferences.edit();
								        	// The version is stored only on success, so a failed
								        	// download leaves the file stale and it is tried again
								        	// next time.
								        	edit.putString("checklist_version" + tempFile.getName(), timeStamp);
								        	edit.commit();
								        }else{
											// The preferences are fetched here if they were not
											// loaded, so the version is still recorded.
											sharedPreferences = getSharedPreferences("NIMS_share", Context.MODE_PRIVATE);
								        	Editor edit = sharedPreferences.edit();
								        	edit.putString("checklist_version" + tempFile.getName(), timeStamp);
								        	edit.commit();
								        }
									}

									@Override
									public void onDownloadFail() {

									}

									@Override
									public void onUpdateProgress() {

									}
								}).run();    //启动checklist下载
							}							
						}
						// Cleared only after every download has returned, which releases
						// loadIcon's wait loop.
						isDowning = false;   //将isDowning 置为false
						isChanged = isChecklistChanged();
						if(handler != null&& Constants.mContext != null&& Constants.mContext instanceof NMISChecklistsActivity){
		                    Message msg = new Message();
							msg.what = 5;
							handler.sendEmptyMessage(msg.what);
		                }
						// The tree is rebuilt when nothing is shown yet or when at least one file
						// was downloaded; otherwise the current list stays.
						if(checklistRoleTreeNodes.size() == 0 || isNeedUpdatePage){
							for(int i=0;i<checklistXml.size();i++){
								String downUrl = checklistXml.get(i).getUrl();
								String fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
								String version = checklistXml.get(i).getVersion();
								String tempFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + ChatActivity.groupEntity.getGroupId() + "/checklist/" + fileName;			        
								File tempFile = new File(tempFilePath);
								String role = checklistXml.get(i).getRole();
								TreeNode roleTreeNode = new TreeNode(role);
								roleTreeNode.setIsDirectory(true);
								roleTreeNode.setLevel(0);
								String building = ChatActivity.groupEntity.getNimsSchollName() + "";
								Log.i("checklistdebug", "building=" + building + "myrole=" + nimsPiMyRole + "role=" + role);
								// A missing file or bad XML is swallowed here, leaving the role
								// node without children so it is left out just below.
								try {
									FileInputStream xml = new FileInputStream(tempFile);
						        	readChecklistXmlData(xml, nimsPiMyRole, building + "", roleTreeNode);
									
								} catch (Exception e) {
								}

								// Only roles with at least one parsed disaster node reach the
								// list.
								if(roleTreeNode.getChildNodes().size() > 0)
									tempchecklistRoleTreeNodes.add(roleTreeNode);
							}
							// The staging list is refilled only after the full build, and message
							// 2 then copies it into the adapter list on the UI thread.
							tempChecklistRoleTreeNodes.clear();
							tempChecklistRoleTreeNodes.addAll(tempchecklistRoleTreeNodes);
							isReadingChecklist = false;
							if(handler != null&& Constants.mContext != null&& Constants.mContext instanceof NMISChecklistsActivity){
			                    Message msg = new Message();
								msg.what = 2;
								handler.sendEmptyMessage(msg.what);
			                }
						}		
						super.run();
					};
				}.start();
			}
		});
	}

	/**
	 * Loads preferences, creates the handler, binds the adapter to the group's cached tree,
	 * prepares the downloading popup and then starts the first build from local files only.
	 */
	public void initVarilad(){
		sharedPreferences = getSharedPreferences("NIMS_share", Context.MODE_PRIVATE);
		// Created during onCreate on the UI thread, so the callback runs on the main looper and
		// may touch views.
		handler = ownHandler = new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
					case 1:
						break;
					// Dismisses the popup and copies the staged tree into the adapter's list, then
					// stores that list for the group.
					case 2:
						if(pop_downloading != null && pop_downloading.isShowing()){
							pop_downloading.dismiss();
						}
						checklistRoleTreeNodes.clear();
						checklistRoleTreeNodes.addAll(tempChecklistRoleTreeNodes);
						checklistsMap.put(ChatActivity.groupEntity.getGroupId()+"", checklistRoleTreeNodes);
						if(adapter != null){
							adapter.notifyDataSetChanged();							
						}
						break;
					// Shows the popup only if a read is still running and this activity is
					// current.
					case 3:
						if(Constants.mContext != null && Constants.mContext instanceof NMISChecklistsActivity && isReadingChecklist){
							pop_downloading.showAtLocation(lay_main, Gravity.BOTTOM, 0, 0);
						}
						break;
					case 4:
						isReadingChecklist = false;
						finish();
						break;
					// Resets the bar to its idle state with the button visible, then shows or
					// hides it from isChanged.
					case 5:
						if(loadingProgressBar != null)
							loadingProgressBar.setVisibility(View.GONE);
			        	if(updateTextView1 != null){
							updateTextView1.setText(R.string.emergency_str281);
						}
			        	if(updateBtn1 != null)
							updateBtn1.setVisibility(View.VISIBLE);
			        	if(isChanged){
			        		if(updateLay1 != null)
								updateLay1.setVisibility(View.VISIBLE);
						}else{
							if(updateLay1 != null)
								updateLay1.setVisibility(View.GONE);
						}
			        	break;
				}
				
				// Returning false lets the Handler's own handleMessage run as well after this
				// callback.
				return false;
			}
		});
		
		// Reusing the cached list for the group means the last tree is shown at once while the new
		// build runs.
		if(checklistsMap.get(ChatActivity.groupEntity.getGroupId() + "") != null)
			checklistRoleTreeNodes = checklistsMap.get(ChatActivity.groupEntity.getGroupId() + "");
		adapter = new NIMSChecklistAdapter(this, checklistRoleTreeNodes);
		lv_checklist.setAdapter(adapter);
		// 泡泡弹窗：下载中		
		View view_downloading = LayoutInflater.from(this).inflate(R.layout.pop_show_downloading, null);
		TextView tv_tag1 = (TextView) view_downloading.findViewById(R.id.tv_tag1);
		tv_tag1.setText(R.string.NMISChecklistActivity_str2);
		DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;        
        int height = outMetrics.heightPixels;		
		// The popup covers the whole screen; the MATCH_PARENT size set below keeps it that way.
		pop_downloading = new PopupWindow(view_downloading, width, height);
		// A touch outside the popup dismisses it and consumes the event.
		pop_downloading.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {

					pop_downloading.dismiss();

					return true;
				}
				return false;
			}
		});
		pop_downloading.setWidth(LayoutParams.MATCH_PARENT);
		pop_downloading.setHeight(LayoutParams.MATCH_PARENT);
		pop_downloading.setTouchable(true);
		pop_downloading.setFocusable(true);
		pop_downloading.setOutsideTouchable(true);
		// PopupWindow needs a background drawable on older Android versions for outside touches
		// and the back key to dismiss it.
		pop_downloading.setBackgroundDrawable(new BitmapDrawable());
		pop_downloading.setAnimationStyle(R.style.pop_style);
		// The first build downloads nothing. It reuses cached role nodes whose title matches a
		// listed role and parses local files only for roles not yet cached.
		new Thread(){
			@Override
			public void run() {
				List<TreeNode> tempchecklistRoleTreeNodes = new ArrayList<>();
				try {
					isReadingChecklist = true;
					filePath = Constants.getSDPath() +"/JalsaTec/"+ Constants.account + "/organization/" + Constants.account + "/xml/emg_list.xml";
					File emgListFile = new File(filePath);
			    	ReadXmlFile readXmlFile = new ReadXmlFile();
			    	UserEntity user = ChatActivity.selectAssignRoleMap.get(Constants.shortNum+"");
					String nimsPiMyRole = "";
					if(user != null){
						int role = user.getReunificationType();
						nimsPiMyRole = getApplication().getResources().getStringArray(R.array.nims_staff_array)[role-1];
					}
					List<MyXml> checklistXml = readXmlFile.readChecklistUrl(emgListFile, nimsPiMyRole, isReadingChecklist);					
					for(int i=0;i<checklistXml.size();i++){
						String downUrl = checklistXml.get(i).getUrl();
						String fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1);
						String version = checklistXml.get(i).getVersion();
						String tempFilePath = Constants.getSDPath() + "/JalsaTec/" + Constants.account + "/notice/" + ChatActivity.groupEntity.getGroupId() + "/checklist/" + fileName;
						File tempFile = new File(tempFilePath);
						boolean isExists = false;	
						String role = checklistXml.get(i).getRole();
						try {
							// A match is by exact role title; a reused node is collapsed first so
							// the list opens with every role closed.
							for(int j=0;j<checklistRoleTreeNodes.size();j++){	
								if(checklistRoleTreeNodes.get(j).getTitle().equals(role)){									
									checklistRoleTreeNodes.get(j).setExpanded(false);
									tempchecklistRoleTreeNodes.add(checklistRoleTreeNodes.get(j));
									isExists = true;
									break;
								}								
							}
						} catch (Exception e) {
						}
						if(!isExists){
							TreeNode roleTreeNode = new TreeNode(role);
							roleTreeNode.setIsDirectory(true);
							roleTreeNode.setLevel(0);
							String building = ChatActivity.groupEntity.getNimsSchollName() + "";
							Log.i("checklistdebug", "building=" + building + "myrole=" + nimsPiMyRole + "role=" + role);
							try {
								FileInputStream xml = new FileInputStream(tempFile);
					        	readChecklistXmlData(xml, nimsPiMyRole, building + "", roleTreeNode);
							} catch (Exception e) {
							}
							if(roleTreeNode.getChildNodes().size() > 0)
								tempchecklistRoleTreeNodes.add(roleTreeNode);
						}
					}			
				} catch (Exception e) {
				}
				// Cleared before the hand-off so message 3, if it runs later, does not show the
				// popup.
				isReadingChecklist = false;
				tempChecklistRoleTreeNodes.clear();
				tempChecklistRoleTreeNodes.addAll(tempchecklistRoleTreeNodes);
				if(handler != null&& Constants.mContext != null&& Constants.mContext instanceof NMISChecklistsActivity){
                    Message msg = new Message();
					msg.what = 2;
					handler.sendEmptyMessage(msg.what);
                }
				super.run();
			}
		}.start();
	}

	/**
	 * Works in two phases: a probe connection looks for a 301 or 302 and, if it finds one, the
	 * method calls itself with the Location target; otherwise a second connection opens the
	 * stream. A null or blank path returns an empty entity, and failures are logged, leaving the
	 * stream null in the result.
	 */
	public HttpConnectEntity openConn(String path){
		InputStream inputStream = null;
		int totalLen = 0;
		HttpConnectEntity hce = new HttpConnectEntity();
		boolean isReDirect = false;
		if (path == null || path.trim().equals(""))
			return hce;
		// The HTTPS branch is taken only for an https scheme, in any case.
		int index = path.trim().toLowerCase().startsWith("https:") ? 0 : -1;
		if (index < 0) {
			try {
				HttpURLConnection
						.setFollowRedirects(true);
				HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
				conn.setInstanceFollowRedirects(true);
				int response = conn.getResponseCode();
				// A 301 or 302 reaching this point restarts openConn with the Location target.
				// HttpURLConnection follows redirects within one protocol itself, but not
				// between http and https.
				if (response == HttpURLConnection.HTTP_MOVED_PERM || response == HttpURLConnection.HTTP_MOVED_TEMP) {
					// Location is resolved against the connection's current URL, so a relative
					// "/files/x.xml" keeps the scheme and host of the request, while an http reply
					// pointing to an https URL sends the next call down the HTTPS branch.
					path = "" + new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
					isReDirect = true;
				}
				// The probe is disconnected; the returned stream always comes from a new
				// connection below.
				conn.disconnect();
			} catch (MalformedURLException e) {
				Log.i("checklistdebug", "ChatMessageadapter openUrl error1=" + e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("checklistdebug", "ChatMessageadapter openUrl error2=" + e.toString());
			}
		} else {
			try {
				HttpsURLConnection
						.setFollowRedirects(true);
				HttpsURLConnection conn = (HttpsURLConnection) new URL(path).openConnection();
				conn.setInstanceFollowRedirects(true);
				int response = conn.getResponseCode();
				if (response == HttpURLConnection.HTTP_MOVED_PERM || response == HttpURLConnection.HTTP_MOVED_TEMP) {
					path = "" + new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
					isReDirect = true;
				}
				conn.disconnect();
			} catch (MalformedURLException e) {
				Log.i("checklistdebug", "ChatMessageadapter openUrl error3=" + e.toString());
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("checklistdebug", "ChatMessageadapter openUrl error4=" + e.toString());
			}
		}
		Log.i("checklistdebug", "path="+path+"isReDirect="+isReDirect);
		if(isReDirect){
			return openConn(path);
		}else{
			try {
				index = path.trim().toLowerCase().startsWith("https:") ? 0 : -1;
				if (index < 0) {
					try {
						HttpURLConnection.setFollowRedirects(true);
						HttpURLConnection conn = (HttpURLConnection) new URL(
								path).openConnection();
						// getContentLength makes the request and returns -1 when the server gives
						// no length.
						totalLen = conn.getContentLength();
						conn.setInstanceFollowRedirects(true);
						String rePath = "" + conn.getURL().toString();
						Log.i("checklistdebug","rePath="+rePath.trim());
						conn.setReadTimeout(30 * 1000);
						String rePath2 = "" + conn.getURL().toString();
						Log.i("checklistdebug","rePath2="+rePath2.trim() + "totalLen="+totalLen);
						inputStream = conn.getInputStream();
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("checklistdebug", "ChatMessageadapter openUrl error6=" + e.toString());
					}
				} else {
					try {
						HttpsURLConnection.setFollowRedirects(true);
						HttpsURLConnection conn = (HttpsURLConnection) new URL(
								path).openConnection();
						totalLen = conn.getContentLength();
						conn.setInstanceFollowRedirects(true);
						String rePath = "" + conn.getURL().toString();
						Log.i("checklistdebug","rePath="+rePath.trim());
						// Replaces the process-wide HTTPS defaults before the stream is read.
						HttpsURLConnectionTest(conn);
						conn.setReadTimeout(30 * 1000);
						Log.i("checklistdebug", "totalLen="+totalLen);
						Log.i("checklistdebug", "ChatMessageadapter openUrl 1");
						inputStream = conn.getInputStream();
						Log.i("checklistdebug", "ChatMessageadapter openUrl 2");
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("checklistdebug", "ChatMessageadapter openUrl error7=" + e.toString());
					}
				}
			} catch (Exception e) {
				Log.i("checklistdebug", "ChatMessageadapter openUrl error5=" + e.toString());
			}
			// On failure the stream stays null and the length keeps whatever was read before the
			// error, 0 if nothing.
			hce.setInputStream(inputStream);
			hce.setLength(totalLen);
		}
		return hce;
	}

	/**
	 * Builds a TLS context backed by MyX509TrustManager and installs it, with strict hostname
	 * checking, as the HttpsURLConnection defaults; these defaults apply to connections created
	 * afterwards rather than to httpsConn.
	 */
	public void HttpsURLConnectionTest(HttpsURLConnection httpsConn) {  
        TrustManager[] trustManagers = { new MyX509TrustManager() };      
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, new SecureRandom());  
        } catch (GeneralSecurityException e) {
        } 
        // If creating or starting the context failed, the default socket factory is left
        // unchanged.
        if(sc != null)
        	HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());      
        HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);          
    }

	/**
	 * Only the back button is handled; it goes through onBackPressed so isReadingChecklist is
	 * cleared.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_btn:
				onBackPressed();
				break;
		}
	}

	/**
	 * Pull-parses one checklist file: disaster elements become level-1 nodes, their actions
	 * level-2 children, and check items are kept only under a building whose id matches the user's
	 * building or "all building". Disaster nodes, sorted by title, are added to roleTreeNode, and
	 * Disaster entries go into disasterMaps under the lowercased role. Parser errors propagate to
	 * the caller.
	 */
	public void readChecklistXmlData(FileInputStream xmlData, String myRole, String building, TreeNode roleTreeNode) throws Exception{
		List<TreeNode> disasterNodes = new ArrayList<>();
		TreeNode disasterNode = null;
		TreeNode actionNode = null;
		Disaster disaster = null;
		Map<String, List<CheckItem>> questionMap = null;
		Map<String, List<Communication>> commMap = null;		
		List<Disaster> tempdDisastersList = new ArrayList<>();
		// Says whether the building element now open applies to this user; items read while it is
		// false are dropped.
		boolean isNeedAddComm = true;
		List<CheckItem> allBuilding = new ArrayList<>();
		List<CheckItem> selfBuilding = new ArrayList<>();
		
		CheckItem checkItem = new CheckItem();
		
		
		int disasterPosition = 0;
		int actionCount = 0;
		int actionId = 0;
		String action = null;
		TreeNode rootNode = null;
		disasterNodes.clear();
		// building id of the element currently being read
		String buildingName = "";
		// Collects the level-0 copy of each disaster that kept at least one action.
		List<TreeNode> rootlist = new ArrayList<TreeNode>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(xmlData, "UTF-8");
		int eventType = parser.getEventType();
		int checkitemCount = 0;
		
		// isReadingChecklist is checked before every event, so a parse on a worker thread can be
		// stopped from the UI thread without interrupting it.
		while (eventType!=XmlPullParser.END_DOCUMENT) {
			if(!isReadingChecklist)
				return;
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					Log.i("checklistdebug", "START_TAG parser.getName()=" + parser.getName());
					if (parser.getName().equals("disaster")) { 
						disaster = new Disaster(); 
						String id = parser.getAttributeValue(null, "id");
						String type = parser.getAttributeValue(null, "type");
						if(type == null)
							type = "";
						disaster.setId(id);
						disaster.setType(type);

						disasterNode = new TreeNode(type);
						disasterNode.setLevel(1);
						disasterNode.setIsDirectory(true);
						disasterNode.setHasChild(true);
						
						// Disasters are numbered 0, 1, 2 in document order, and the number is
						// copied to their actions so entries can be matched with disasterMaps.
						disasterNode.setDisasterPosition(disasterPosition);
						
						rootNode = new TreeNode(type);
						rootNode.setLevel(0);
						rootNode.setIsDirectory(true);
						rootNode.setHasChild(true);
						
						rootNode.setDisasterPosition(disasterPosition);
						questionMap = new HashMap<String, List<CheckItem>>();
						commMap = new HashMap<String, List<Communication>>();	
						// Action numbering restarts at each disaster, so keys such as "Evacuate1"
						// are unique only within one disaster.
						actionCount = 0;
						actionId = 0;
					} else if (parser.getName().equals("action")) {
						
						allBuilding = new ArrayList<>();
						selfBuilding = new ArrayList<>();
						actionId++;
						action = parser.getAttributeValue(null, "type");
						if(action == null)
							action = "";
						actionNode = new TreeNode(action);
						actionNode.setLevel(2);
						actionNode.setIsDirectory(false);
						actionNode.setHasChild(false);
						// An action must be nested in a disaster; disasterNode supplies the parent
						// name and receives the child.
						actionNode.setFatherName(disasterNode.getTitle());
						actionNode.setDisasterPosition(disasterPosition);
						disasterNode.addChild(actionNode);
						actionNode.setPermissionRole(myRole);
						checkItems = new ArrayList<CheckItem>();
						communications = new ArrayList<Communication>();
						
						// Reset per action, so check items that are not inside a building element
						// are skipped.
						buildingName = "";
						isNeedAddComm = false;
						checkitemCount = 0;
					}else if (parser.getName().equals("building")) {
						buildingName = "" + parser.getAttributeValue(null, "id");
						
						try{							
							// The match ignores case and trims the file's id: with user building
							// "north", ids "North" and "All Building" both match.
							if(buildingName.trim().toLowerCase().equals(building.toLowerCase()) || buildingName.trim().toLowerCase().equals("all building")){
								isNeedAddComm = true;
							}else{
								isNeedAddComm = false;
							}
						}catch(Exception e){
							isNeedAddComm = false;
						}
						Log.i("checklistdebug", "building=" + buildingName + "userbuilding=" + BusinessConstants.building + "isNeedAddComm="+isNeedAddComm);
					} else if (parser.getName().equals("checkitem")) {
						Log.i("checklistdebug", "checkitem isNeedAddComm=" + isNeedAddComm);
						if(isNeedAddComm){
							checkitemCount++;
							String question = parser.getAttributeValue(null, "name");
							String questionType = parser.getAttributeValue(null, "type");
							Log.i("checklistdebug", "checkitem add name=" + question + "type="+questionType);
							// A fresh CheckItem is made for each matching item; a non-matching one
							// sets checkItem to null so its options are dropped.
							checkItem = new CheckItem();
							checkItem.setQuestion(question);
							checkItem.setType(questionType);
						}else{
							checkItem = null;
						}						
					} else if (parser.getName().equals("option")) {
						String option = parser.getAttributeValue(null, "name");
						String optionID = parser.getAttributeValue(null, "id");
						Option optionEntity = new Option();
						optionEntity.setId(optionID);
						optionEntity.setName(option);
						optionEntity.setChoosed(false);
						if(checkItem != null){
							checkItem.getOptions().add(optionEntity);
						}
					}else if (parser.getName().equals("communication")) {
						// Communications count toward checkitemCount and are kept whatever the
						// building, as long as an action is open.
						checkitemCount++;
						String id = "" + parser.getAttributeValue(null, "id");
						String name = "" + parser.getAttributeValue(null, "name");
						Communication communication = new Communication();
						communication.setId(id);
						communication.setName(name);
						communications.add(communication);
					}else if (parser.getName().equals("disasters")) {
						checklistUrl = parser.getAttributeValue(null, "url");
					}
					break;
				case XmlPullParser.END_TAG:
					Log.i("checklistdebug", "END_TAG parser.getName()=" + parser.getName());
					if(parser.getName().equals("disaster")) {
						disasterNode.setPermissionRole(myRole);
						Log.i("checklistdebug", "disasterNode.title=" + disasterNode.getTitle());
						try {
							// Actions are sorted by title only when there are two or more; sorting
							// errors are ignored and the order is left as read.
							if(disasterNode.getChildNodes() != null && disasterNode.getChildNodes().size() > 1)
								shellsort(disasterNode.getChildNodes(), disasterNode.getChildNodes().size());
						} catch (Exception e) {
				        	
				        }
						disasterNodes.add(disasterNode);
						if(actionCount != 0)
							rootlist.add(rootNode);
						disaster.setDisasterPosition(disasterPosition);
						disaster.setQuestionStrings(questionMap);
						disaster.setCommMap(commMap);
						tempdDisastersList.add(disaster);					
						disasterPosition++;
					}else if(parser.getName().trim().equals("action")){
						Log.i("checklistdebug", "readaction1" + (selfBuilding.size()>0) + "" + (allBuilding.size()>0) + "" + (communications.size()>0));
						// An action is recorded only if it has building items or communications;
						// otherwise it stays in the tree with no check items and no map entry.
						if(selfBuilding.size() > 0 || allBuilding.size() > 0 || communications.size()>0){
							Log.i("checklistdebug", "readaction2");
							// Items for the user's own building win over "all building" items: an
							// action with two general items and one for the user's building gets
							// only that one.
							if(checkitemCount != 0){
								actionNode.setActionId(actionId);
								if(selfBuilding.size() > 0){
									actionNode.setCheckItems(selfBuilding);
									Log.i("checklistdebug", "selfBuilding.size=" + selfBuilding.size());
								}else if(allBuilding.size() > 0){
									actionNode.setCheckItems(allBuilding);
									Log.i("checklistdebug", "allBuilding.size=" + allBuilding.size());
								}								
								rootNode.addChild(actionNode);
								actionCount++;
							}
							Log.i("checklistdebug", "readaction3");
							if(selfBuilding.size() > 0)
								checkItems.addAll(selfBuilding);
							else if(allBuilding.size() > 0){
								checkItems.addAll(allBuilding);
							}
							Log.i("checklistdebug", "action=" + action + "checkItems.size=" + checkItems.size() + "actionId=" + actionId);
							// The key is the trimmed action type plus its number within the
							// disaster, for example "Evacuate2" for the second action typed
							// "Evacuate".
							questionMap.put(action.trim() + actionId, checkItems);
							Log.i("checklistdebug", "add communication action=" + action + "actionId=" + actionId + "communications.size=" + communications.size() + "key=" + action.trim() + actionId);
							commMap.put(action.trim() + actionId, communications);
						}
						
					}else if (parser.getName().equals("checkitem")) {
						Log.i("checklistdebug", "end checkitem building=" + buildingName + buildingName.trim().toLowerCase().equals("all building") + (checkItem != null));
						if(checkItem != null){
							// A finished item is sorted by the building element it sits in; items
							// under other buildings are already null and fall through.
							if(buildingName.trim().toLowerCase().equals(building.toLowerCase())){
								selfBuilding.add(checkItem);
							}else if(buildingName.trim().toLowerCase().equals("all building")){
								allBuilding.add(checkItem);
							}
						}
					}
					break;
			}
			eventType = parser.next();
		}
		Log.i("checklistdebug", "disasterMaps role=" + myRole + "tempdDisastersList=" + tempdDisastersList.size());
		// A null role turns into the key "null"; the lowercased key means roles differing only in
		// case share an entry.
		disasterMaps.put((myRole + "").toLowerCase(), tempdDisastersList);
		Log.i("checklistdebug", "handler=null mainactivity handler12");
		try {
			if(disasterNodes.size() > 1){
				shellsort(disasterNodes, disasterNodes.size());
			}
		} catch (Exception e) {
        	
        }
		// Disaster nodes are attached only after the whole file is parsed, so a parse stopped
		// early leaves roleTreeNode without children.
		roleTreeNode.addChilds(disasterNodes);
	}

	/**
	 * In-place Shell sort by lowercased title with gaps n/2, n/4 and so on down to 1, each pass
	 * insertion-sorting every chain of elements one gap apart; for n = 5 the gaps are 2 and 1. n
	 * must not exceed the list size, and titles must be non-null.
	 */
	public void shellsort(List<TreeNode> list,int n)
    {
      int i,j,increase;
      increase = n/2;
      while(increase > 0){
        for(i=0;i<increase;i++){
          for(j=i+increase;j<n;j+=increase){
            // Lowercasing makes "apple" sort before "Banana"; an element is moved only when it is
            // smaller than the one a gap before it.
            if(list.get(j).getTitle().toLowerCase().compareTo(list.get(j-increase).getTitle().toLowerCase())<0){
              TreeNode middle = list.get(j);
              int k = j-increase;
              while(k>=0&&middle.getTitle().toLowerCase().compareTo(list.get(k).getTitle().toLowerCase())<0){
            	  // Larger elements in the same chain shift up by one gap until the slot for
            	  // middle is found.
            	  list.set(k+increase, list.get(k));
                k -= increase;
              }
              list.set(k+increase, middle);
            }
          }
        }
        increase /= 2;
      }
    }
}
