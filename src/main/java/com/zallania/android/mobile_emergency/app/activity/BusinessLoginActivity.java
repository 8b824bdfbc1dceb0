/*
 * Login screen that prepares its working folders and log files on external storage, loads saved
 * settings into shared static state, and fills the user name and password fields. When the screen
 * is created it starts a background poll of the network type and a login service thread, without
 * waiting for the poll to finish. Static fields carry the login flags, the message handler, the
 * open log stream and values parsed from user XML, so they outlive a single instance. Pressing the
 * login button only works out the domain from the user name. The helper methods build a binary
 * device-info message, parse a user XML stream, list background images, compute bitmap sample
 * sizes and resolve a host name on a worker thread.
 */
package com.zallania.android.mobile_emergency.app.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.safe2SpeakUP.R;
import com.zallania.android.mobile_emergency.app.entity.Emergency;
import com.zallania.android.mobile_emergency.app.handler.LoginSIP;
import com.zallania.android.mobile_emergency.app.handler.NetType;
import com.zallania.android.mobile_emergency.app.service.ContactService;
import com.zallania.android.mobile_emergency.app.service.XmlDataBaseService;
import com.zallania.android.mobile_emergency.app.utils.BusinessConstants;
import com.zallania.jalsatec.service.LoginServiceInThread;
import com.zallania.jalsatec.utils.ByteUtil;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BusinessLoginActivity extends BaseActivity {
	public static int access_id;
	public static String apnString = "";
	static boolean isRememberPwd;
	public static boolean isContinueMeet;
	public static boolean isContinueRev;
	public static boolean isContinueSend;
	int[] adId;
	static Toast toast;
	boolean isInit = false;
	/**
	 * Starts true, is set false in onCreate and back to true in onDestroy. The network polling
	 * thread keeps looping only while this is false.
	 */
	boolean isdestroy = true;
	boolean isPressHome = true;
	public static String[] bacFileStrings;
	public static NotificationManager notificationManager;
	public static Intent notificationIntent;
	public static long shorNum;
	public static String sip1_ip_str = "";
	public static int tierType = -1;
	public static int netType;
	/**
	 * Shared append stream to the main log file. initVariable opens it when it is null, and closes
	 * and nulls it when it deletes an oversized log.
	 */
	public static FileOutputStream logFileOutputStream;
	/**
	 * Every send in this class checks this handler for null first, and onDestroy clears it, so
	 * those sends are skipped while it is unset.
	 */
	public static Handler loginHandler;
	public static List<Emergency> emergencies = new ArrayList<Emergency>();
	public static ProgressDialog myProgress;
	public static Thread myThread;
	public static String ip_addrString = "";
	public static Notification notification = new Notification();// 通知栏

	public static boolean isReq = false;
	public static boolean isLogin = false;
	public static boolean isReadLocalXmlData = false;
	public static boolean isXmlDataRes = false;
	public static boolean isUserAutherRes = false;
	public static boolean isMegInfoTimeOut = false;
	public static boolean isContactTimeOut = false;
	public static String ip2 = "";
	public static String ip1 = "";
	public static boolean isSipInited = false;// sip server初始化是否完成
	public static boolean bgActivityPause = false;
	static String rate;
	static String resolution;

	public static boolean sip_server_get_res = false;// sip server回应消息
	public static boolean isAutherTimeOut = false;

	// wait dialog
	public ProgressDialog myProcess;

	// UI
	EditText userName, pwd;
	TextView tvUserName, tvPwd, forgotTextView;
	boolean isAutoLogin, isRemember;
	CheckBox autoLogin;
	LinearLayout adLinearLayout;
	public static BusinessLoginActivity activity;
	ImageView imageView;
	CheckBox rememberCheckBox;
	Button loginButton, editButton, emergencyBtn;
	// xml readerd
	ReadXML readXML;
	boolean isShowAd;

	Bitmap bitmap;
	Intent intent;
	Handler updataAdHandler;
	float screenWidth, screenHeight;
	byte netTypeData;
	boolean isRunning;

	private String ipFormate = "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})";
	String service = "notification";
	boolean isShow = true;
	boolean isReadContactData = false;
	boolean isReadEmergencyData = false;
	boolean isReadMapData = false;
	boolean isReadRosterData = false;
	boolean isLoadingData = false;
	int ip = 0;

	@Override
	protected void onDestroy() {
		// Clears the screen marker and handler, and sets isdestroy so the network polling loop
		// stops.
		JNIMsgProxy.flag = "";
		loginHandler = null;
		isShowAd = false;
		isdestroy = true;

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		Log.i("loginTrace", "oncreate1");
		// 重置isStop
		Constants.isStop = false;

		// 初始化用户目录
		makDir();
		// 当前Activity处于哪一个
		JNIMsgProxy.flag = "LoginActivity";
		isRunning = true;
		isdestroy = false;

		// 初始化变量
		isLogin = false;
		// The calls below keep a fixed order: initVariable sets isRememberPwd before initView
		// reads it, and initView looks up the views before initListeners attaches to them.
		Constants.mContext = this;

		// 初始化变量
		initVariable();

		// 初始化控件
		initView();
		delMsg();

		// 初始化监听器
		initListeners();

		// 显示默认server ip异常
		if (BusinessConstants.loginIpErrorInfo != ""
				&& loginHandler != null) {
			// Message 3 is sent only when an error text is present and a handler is already
			// registered.
			loginHandler.sendEmptyMessage(3);
		}

		/**
		 * 删除所有联系人缓存
		 * */
		new ContactService(this).deleteAllContact();

		// 网络类型检测进程
		new Thread() {
			public void run() {
				// The first check is made before the loop, so the thread ends at once if a nonzero
				// type is already reported.
				NetType type = new NetType();
				netType = type.getNetType(BusinessLoginActivity.this);
				// Polls every 500 ms until a network type other than 0 is reported, or until
				// this activity is destroyed.
				while (netType == 0 && !isdestroy) {
					netType = type.getNetType(BusinessLoginActivity.this);
					try {
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				super.run();
			}
		}.start();

		// The login service starts while the polling thread may still be running, so netType can
		// still be 0 at this point.
		LoginServiceInThread loginServiceInThread = new LoginServiceInThread();
		loginServiceInThread.startLogin();
	}

	@Override
	protected void onRestart() {
		// Restores the same static context and flags as onCreate and runs initVariable again, so
		// log sizes and preferences are checked again, but the views are not set up again.
		JNIMsgProxy.flag = "LoginActivity";
		Constants.isStop = false;
		Constants.mContext = this;
		initVariable();
		super.onRestart();
	}

	@Override
	protected void onStop() {
		// Stays true while the screen is not visible; onCreate and onRestart reset it to false.
		Constants.isStop = true;
		super.onStop();
	}

	/**
	 * Because super is not called, the back key does not close this screen.
	 */
	public void onBackPressed() {

	}

	/*
	 * 初始化设置数据 和资源
	 */
	private void initVariable() {

		// Creating the log folder here does not depend on makDir, and any failure is ignored.
		try {
			File fileFileLog = new File(Constants.getSDPath()
					+ "/JalsaTec/log");
			if (!fileFileLog.exists()) {
				fileFileLog.mkdirs();
			}
		} catch (Exception e) {

		}

		File fileLog = new File(Constants.getSDPath()
				+ "/JalsaTec/log/jalsaTecLog.txt");
		Log.i("loginTrace", "jalsaTecLog file.length="+fileLog.length());
		// A log larger than 100 KB (102,400 bytes) is deleted. The stream is closed and set to
		// null so the null check below opens a fresh file in its place.
		if (fileLog.exists()
				&& (fileLog.length() > 1024 * 100)) {
			fileLog.delete();
			if (BusinessLoginActivity.logFileOutputStream != null) {
				try {
					BusinessLoginActivity.logFileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				BusinessLoginActivity.logFileOutputStream = null;
			}
		}

		File fileSipFM = new File(Constants.getSDPath()
				+ "/JalsaTec/log/sipfeedback.data");
		Log.i("loginTrace", "jalsaTecLog sipfeedback.length="+fileSipFM.length());
		// The feedback file follows the same 100 KB limit, but no stream is kept for it.
		if (fileSipFM.exists()
				&& (fileSipFM.length() > 1024 * 100)) {
			fileSipFM.delete();
		}
		
		// Kept open across activity instances, because the field is static. Later calls reuse
		// the existing stream, unless the log file was deleted above.
		if (BusinessLoginActivity.logFileOutputStream == null) {
			try {
				BusinessLoginActivity.logFileOutputStream = new FileOutputStream(
						new File(Constants.getSDPath()
								+ "/JalsaTec/log/jalsaTecLog.txt"), true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		Log.i("loginTrace", "initVariable1");
		SharedPreferences setPreferences = getSharedPreferences("xml", 0);
		Log.i("loginTrace", "initVariable2");
		Log.i("loginTrace", "initVariable3");

		activity = this;

		SharedPreferences shared = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Sound types default to 0, 1 and 0 when the keys are absent from the default preferences.
		MySettingActivity.inAppAlertSoundType = shared.getInt(
				"inAppAlertSoundType", 0);
		MySettingActivity.inAppMsgSoundType = shared
				.getInt("inAppMsgSoundType", 1);
		MySettingActivity.inAlertMsgSoundType = shared.getInt(
				"inAlertMsgSoundType", 0);
		
		LoginSIP.getAPNType(BusinessLoginActivity.this);
		

		BusinessConstants.resolution = BusinessLoginActivity.this
				.getString(R.string.loginactivity_str4);
		BusinessConstants.bitrate = BusinessLoginActivity.this
				.getString(R.string.common_str1);

		// A stored value of 0 or 1 means remember, and so does a missing key, which reads as 0.
		// Any other number, such as 2, turns remembering off.
		int intPwd = shared.getInt("pwd", 0);
		if (intPwd == 0 || intPwd == 1) {
			BusinessConstants.isRemberPwd = true;
		} else {
			BusinessConstants.isRemberPwd = false;
		}

		// All four run-back flags are forced to true on every call, and three of them are then
		// copied into the static fields below.
		BusinessConstants.isConferenceRunBack = true;
		BusinessConstants.isBroadcastRecvRunBack = true;
		BusinessConstants.isBroadcastSendRunBack = true;
		BusinessConstants.isVideocallRunBack = true;

		isRememberPwd = BusinessConstants.isRemberPwd;
		isContinueMeet = BusinessConstants.isConferenceRunBack;
		isContinueRev = BusinessConstants.isBroadcastRecvRunBack;
		isContinueSend = BusinessConstants.isBroadcastSendRunBack;
		intent = getIntent();

	}

	/**
	 * Reads from the "set" preferences file, which is separate from the default preferences that
	 * initVariable reads.
	 */
	private void initView() {
		forgotTextView = (TextView) findViewById(R.id.forgot_pwd);
		SharedPreferences setPreferences = getSharedPreferences("set", 0);
		// 获取相应的控件

		loginButton = (Button) findViewById(R.id.button_login);
		editButton = (Button) findViewById(R.id.button_set);
		emergencyBtn = (Button) findViewById(R.id.button_emwergency);
		pwd = (EditText) findViewById(R.id.pwd);
		userName = (EditText) findViewById(R.id.username);
		tvUserName = (TextView) findViewById(R.id.tv_username);
		tvPwd = (TextView) findViewById(R.id.tv_pwd);

		userName.setText(setPreferences.getString("strUserName", ""));

		// When remembering is off, the saved password is also blanked and committed at once, so it
		// does not reappear on the next start.
		if (isRememberPwd == true) {
			pwd.setText(setPreferences.getString("strPwd", ""));
		} else {
			pwd.setText("");
			SharedPreferences.Editor editor = setPreferences.edit();
			editor.putString("strPwd", "");
			editor.commit();
		}
	}

	/**
	 * Returns an empty string when no address is found. Exceptions raised inside are caught, even
	 * though the signature declares them.
	 */
	public String getLocationIp() throws Exception {

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();

			// On Wi-Fi, the address comes from WifiInfo as an int and is turned into dotted text
			// by ByteUtil. A null WifiInfo falls through to the empty result.
			if ((activeNetInfo != null)
					&& (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
				WifiManager wifiManager = (WifiManager) this
						.getSystemService(Context.WIFI_SERVICE);

				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					return ByteUtil.intToIPStr(wifiInfo.getIpAddress());
				}
			} else {
				// On other networks, returns the first non-loopback address on any interface that
				// matches ipFormate, in the order the interfaces are listed.
				for (Enumeration<NetworkInterface> en = NetworkInterface
						.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf
							.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();

						if (!inetAddress.isLoopbackAddress()) {
							String ipAddress = inetAddress.getHostAddress();
							if (ipAddress.matches(ipFormate)) {
								return ipAddress;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	private void initListeners() {
		// Opens the password page in whatever app handles ACTION_VIEW for that link.
		forgotTextView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("http://forgotpassword.example");
				intent.setData(uri);
				startActivity(intent);
			}
		});
		editButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Set before opening settings, so the flag is already true when this screen goes
				// into the background.
				isPressHome = true;

				Intent intentSet = new Intent();
				intentSet.setClass(BusinessLoginActivity.this,
						MySettingActivity.class);
				startActivity(intentSet);
			}
		});

		emergencyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Domain resets to "0" on every press. It is replaced only when the text taken
				// after the "@" in the user name is not blank, so a name without "@" keeps "0".
				BusinessConfig.domain="0";
				// The empty-string prefix turns the field text into a plain String. For "a@b",
				// atIndex is 1 and the domain becomes "b"; for "a@" the rest is blank, so the
				// domain stays "0".
				String fullUserNameString=""+userName.getText().toString();
				try {
					int atIndex=fullUserNameString.indexOf("@");
					String domainString=atIndex<0?"":""+fullUserNameString.substring(atIndex+1);
					if(domainString!=null&&(!domainString.trim().equals(""))){
						BusinessConfig.domain=domainString;
					}
				} catch (Exception e) {
				}
				Log.i("loginTrace", "doamin="+BusinessConfig.domain);
			
				// Pressing login only clears this flag and sets the domain; nothing else in this
				// handler starts a login.
				isRunning=false;

			}
		});

	}

	/**
	 * Parse failures are printed, and no static value changes, so values from an earlier parse
	 * remain.
	 */
	public void readUserData(InputStream is) {

		Document doc = null;

		// The entity features and expansion setting are applied before the builder is created, so
		// external entities in the input are neither fetched nor expanded.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = null;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();

		}
		try {
			doc = builder.parse(is);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// getElementsByTagName searches all descendants, not only direct children. Only the "id"
		// attribute of the first matching element is used.
		if (doc != null && doc.getDocumentElement() != null) {
			Element element = doc.getDocumentElement();// 获取根节点
			NodeList schNodeList = element.getElementsByTagName("school");
			NodeList stgNodeList = element.getElementsByTagName("staff");
			NodeList clientNodeList = element.getElementsByTagName("client");
			if (schNodeList.getLength() > 0)
				JNIMsgProxy.schoolName = ((Element) schNodeList.item(0))
						.getAttribute("id");
			if (stgNodeList.getLength() > 0)
				;
			// The client id is stored twice, as clientStr and as the business role.
			if (clientNodeList.getLength() > 0) {
				JNIMsgProxy.clientStr = ((Element) clientNodeList.item(0))
						.getAttribute("id");
				BusinessConstants.role = JNIMsgProxy.clientStr;
			}
		}
	}

	public void initBackgroundImage() {
		File dirFile = new File(Constants.getSDPath()
				+ "/JalsaTec/background_img");
		// mkdir creates only the last folder level; makDir has already made this folder during
		// onCreate.
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File[] fList = dirFile.listFiles();
		// The three built-in names come first, followed by the folder's file names. With two files
		// the array has length 5, and the files sit at indexes 3 and 4, in the order listFiles
		// returns them.
		bacFileStrings = new String[fList.length + 3];

		bacFileStrings[0] = getString(R.string.default1);
		bacFileStrings[1] = getString(R.string.default2);
		bacFileStrings[2] = getString(R.string.default3);

		for (int j = 0; j < fList.length; j++) {
			bacFileStrings[j + 3] = fList[j].getName();
		}

	}

	/**
	 * 打开一个连接，返回一个 InputStream
	 */
	public static InputStream openConn(String uri) {
		// Returns null on a bad URL or an I/O failure. On success the caller owns the stream and
		// must close it.
		InputStream inputStream = null;
		try {
			URL url = new URL(uri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			inputStream = conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return inputStream;
	}
	
	public static int computeSampleSize(int weight, int height,
			int viewWeight, int viewHeight) {
		int initialSize = computeInitialSampleSize(weight, height,
				viewWeight, viewHeight);

		int roundedSize;
		// Results up to 8 are rounded up to a power of two, so 3 becomes 4, 5 becomes 8 and 8
		// stays 8.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// Larger results are rounded up to a multiple of 8: 9 becomes 16 and 17 becomes 24.
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * Despite their names, viewHeight acts as a pixel-count limit that sets a lower bound, and
	 * viewWeight acts as a side length that sets an upper bound; -1 turns either one off.
	 */
	private static int computeInitialSampleSize(int width, int height,
			int viewWeight, int viewHeight) {
		double w = width;
		double h = height;
		int initialWeight = 0;
		int initialHeight = 0;

		// viewHeight: 最大像素数; viewWeight: 最小边长
		if (viewHeight == -1) {
			initialWeight = 1;
		} else {
			// Example: for 1000 by 800 pixels with viewHeight 100000, 800000/100000 is 8, its
			// square root is about 2.83, and the ceiling gives 3.
			initialWeight = (int) Math.ceil(Math.sqrt(w * h
					/ (double) viewHeight));
		}

		if (viewWeight == -1) {
			initialHeight = 128;
		} else {
			// Example: with viewWeight 200, a 1000 by 800 image gives min(5, 4) = 4. With
			// viewWeight -1 the value is 128, which never wins over the lower bound unless that
			// bound is higher.
			initialHeight = (int) Math.min(Math.floor(w
					/ (double) viewWeight), Math.floor(h
					/ (double) viewWeight));
		}

		// The lower bound wins when the two conflict. In the first example this returns 3, which
		// computeSampleSize rounds to 4.
		if (initialHeight < initialWeight) {
			return initialWeight;
		} else if (viewHeight == -1 && viewWeight == -1) {
			return 1;
		} else if (viewWeight == -1) {
			return initialWeight;
		} else {
			return initialHeight;
		}
	}

	/**
	 * mkdirs also creates missing parent folders, so each path is made in full whatever the order.
	 */
	public void makDir() {
		Log.i("loginTrace", "makDir1");
		File pathFile = new File(Constants.getSDPath() + "/JalsaTec/log/");
		Log.i("loginTrace", "makDir2");
		File pathXmlRoster = new File(Constants.getSDPath()
				+ "/JalsaTec/xml/roster");
		// 初始化背景图片目录
		File pathAdBgFile = new File(Constants.getSDPath()
				+ "/JalsaTec/background_img/");
		
		File pathMapFile = new File(Constants.getSDPath()
				+ "/JalsaTec/map/");
		File pathXmLMapFile = new File(Constants.getSDPath()
				+ "/JalsaTec/xml/map");
		
		File pathBroadCastRecordFile = new File(Constants.getSDPath()
				+ "/JalsaTec/notice/record/");
		
		File pathBroadCastDownLoadFile = new File(Constants.getSDPath()
				+ "/JalsaTec/notice/download/");

		// 初始化absence目录
		File pathAbsenceFile = new File(Constants.getSDPath()
				+ "/JalsaTec/xml/absence/");
		// 初始化sponsor图片的目录
		File pathTransforFile = new File(Constants.getSDPath()
				+ "/JalsaTec/sponsor_image/");
		// xml group members
		File pathTransforXmlFile = new File(Constants.getSDPath()
				+ "/JalsaTec/xml/group_members/");
		
		Log.i("loginTrace", "makDir3");
		File pathVoeFile = new File(Constants.getSDPath()
				+ "/JalsaTec/log/voe.txt");
		// voe.txt is removed on every start, whatever its size.
		if (pathVoeFile.exists()) {
			pathVoeFile.delete();
		}
		Log.i("loginTrace", "makDir4");
		if (!pathAbsenceFile.exists()) {
			pathAbsenceFile.mkdirs();
		}

		if (!pathTransforFile.exists()) {
			pathTransforFile.mkdirs();
		}
		if (!pathTransforXmlFile.exists()) {
			pathTransforXmlFile.mkdirs();
		}
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}

		if (!pathXmlRoster.exists()) {
			pathXmlRoster.mkdirs();
		}
		if (!pathAdBgFile.exists()) {
			pathAdBgFile.mkdirs();
		}

		if (!pathMapFile.exists()) {
			pathMapFile.mkdirs();
		}
		if (!pathXmLMapFile.exists()) {
			pathXmLMapFile.mkdirs();
		}
		if (!pathBroadCastRecordFile.exists()) {
			pathBroadCastRecordFile.mkdirs();
		}
		if (!pathBroadCastDownLoadFile.exists()) {
			pathBroadCastDownLoadFile.mkdirs();
		}
		
		File fileOffLineLog = new File(Constants.getSDPath()
				+ "/JalsaTec/log/offline_log.txt");
		if (fileOffLineLog.exists()) {
			// Integer division means the file is deleted only from 201 KB (205,824 bytes) upward,
			// a looser limit than the 100 KB used for the other logs.
			long fileLen = (fileOffLineLog.length()) / 1024;
			if (fileLen > 200) {
				fileOffLineLog.delete();
			}

		}

	}

	/**
	 * Layout: bytes 0–3 hold event id 1, bytes 4–7 the version code, then 20 bytes each of brand,
	 * model and OS release at 8, 28 and 48, and the 140-byte login block at 68. The total is 208
	 * bytes.
	 */
	public byte[] getMegData() {
		int evtId = 1;
		int version = Constants.versionCode;
		// 3 String 20
		String brandString = Build.BRAND;
		// Text is converted with the default charset, cut to 20 bytes, or zero-padded when
		// shorter.
		byte[] brandBuffer = new byte[20];
		if (brandString.getBytes().length > 20) {

			System.arraycopy(brandString.getBytes(), 0, brandBuffer, 0, 20);

		} else {
			System.arraycopy(brandString.getBytes(), 0, brandBuffer, 0,
					brandString.getBytes().length);

		}
		// 4 String 20
		String modelString = Build.MODEL;
		byte[] modelBuffer = new byte[20];
		if (modelString.getBytes().length > 20) {

			System.arraycopy(modelString.getBytes(), 0, modelBuffer, 0, 20);

		} else {
			System.arraycopy(modelString.getBytes(), 0, modelBuffer, 0,
					modelString.getBytes().length);

		}
		// 5 String 20
		String geniString = Build.VERSION.RELEASE;
		byte[] geniBuffer = new byte[20];
		if (geniString.getBytes().length > 20) {

			System.arraycopy(geniString.getBytes(), 0, geniBuffer, 0, 20);

		} else {
			System.arraycopy(geniString.getBytes(), 0, geniBuffer, 0,
					geniString.getBytes().length);

		}
		XmlDataBaseService xmlDataBaseService = new XmlDataBaseService(this);
		// Reads the stored record with key "1"; when there is none, the login block is 140 zero
		// bytes.
		byte[] loginXmlData = xmlDataBaseService.findData("1");
		byte[] loginXmlBuffer;
		if (loginXmlData == null) {
			loginXmlBuffer = new byte[140];
		} else {
			try {
				loginXmlBuffer = new byte[140];
				// Copies 132 bytes starting at offset 130, so the record needs at least 262 bytes.
				// A shorter one throws, and the catch resets the block to zeros.
				System.arraycopy(loginXmlData, 130, loginXmlBuffer, 0, 132);
				byte[] schoolAndStudentBuffer=ByteUtil.int2byte(0);
				// The first four bytes of the int 0 fill positions 132–135 and 136–139,
				// overwriting nothing taken from the record.
				System.arraycopy(schoolAndStudentBuffer, 0, loginXmlBuffer, 132, 4);
				System.arraycopy(schoolAndStudentBuffer, 0, loginXmlBuffer, 136, 4);
						
			} catch (Exception e) {
				loginXmlBuffer = new byte[140];
			}

		}

		// Sums the fixed field sizes with the login block: 4+4+20+20+20+140 = 208.
		int megLen = 4 + 4 + 20 + 20 + 20 + loginXmlBuffer.length;
		byte[] megData = new byte[megLen];
		byte[] evtBuffer = ByteUtil.int2byte(evtId);
		byte[] versionBuffer = ByteUtil.int2byte(version);
		System.arraycopy(evtBuffer, 0, megData, 0, 4);
		System.arraycopy(versionBuffer, 0, megData, 4, 4);
		System.arraycopy(brandBuffer, 0, megData, 8, 20);
		System.arraycopy(modelBuffer, 0, megData, 28, 20);
		System.arraycopy(geniBuffer, 0, megData, 48, 20);
		System.arraycopy(loginXmlBuffer, 0, megData, 68, loginXmlBuffer.length);
		return megData;

	}

	/**
	 * The lookup runs on a new thread because blocking network calls are not allowed on the
	 * Android main thread. The resolved address is not stored.
	 */
	public void getIpByDomain(final String domain) {
		new Thread() {
			public void run() {
				try {
					String ipByDomainString="";
					ipByDomainString = InetAddress.getByName(domain)
							.getHostAddress();
					// Message 1007 is sent when the lookup returns empty text or fails with
					// UnknownHostException, and only when a handler is registered.
					if (ipByDomainString.equals("")) {
						if (BusinessLoginActivity.loginHandler != null) {
							BusinessLoginActivity.loginHandler
									.sendEmptyMessage(1007);
						}
					}
				} catch (UnknownHostException e) {
					if (BusinessLoginActivity.loginHandler != null) {
						BusinessLoginActivity.loginHandler
								.sendEmptyMessage(1007);
					}
				}

			};
		}.start();
	}

	public static void pauseActivity(Context context) {
		
	}
	
	public void delMsg(){
	}

}
