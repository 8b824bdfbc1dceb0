/*
 * Uploads one local file as the raw body of an HTTP or HTTPS POST on its own thread, reporting
 * percent progress, success or failure to a listener keyed by the task name. run calls
 * UpFileSocket, which picks a branch by URL scheme, streams the file in 1 KB chunks, reads the
 * first response line and treats a JSON "result" equal to "1" as success. A watchdog task on a
 * shared executor fails the upload after 60 seconds without progress; it shares processUpdateTime
 * and isTimeOut with the streaming thread and locks on this object, so only one of them sends the
 * final callback. openConn follows 301/302 redirects and returns a content length and output
 * stream, and HttpsURLConnectionTest installs process-wide TLS defaults.
 */
package com.zallania.android.mobile_emergency.app.activity.notice;

import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.android.mobile_emergency.app.entity.HttpConnectEntity;
import com.zallania.log.MyLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONObject;

public class HttpSendNoticeFile extends Thread {
	String BOUNDARY = UUID.randomUUID().toString();// 边界标识
	String PREFIX = "--";
	String LINEND = "\r\n";
	String MULTIPART_FROM_DATA = "multipart/form-data";
	String CHARSET = "UTF-8";
	String serverIp;
	public static boolean   isAlive      = false;
	/**
	 * Being static, this one flag covers every instance at once, and each call to UpFileSocket
	 * sets it back to true when it starts.
	 */
	public static volatile boolean isUpFile=false;//外层控制终止文件传输的参数.需要在外面通过设置为false终止文件传输
	String id = "";
	String localFilePath;
	String serverFilePath;
	String loginName;
	String pwd;
	String path;
	/**
	 * 0 means streaming has not started and the watchdog ignores it; a positive value is the time
	 * of the last written chunk; -1 marks the upload as finished, which ends the watchdog.
	 */
	volatile long processUpdateTime = 0 ;
	/**
	 * Set only by the watchdog, under this object's monitor, once it has already sent onFail.
	 */
	volatile boolean isTimeOut = false;

	@Override
	public void run() {
		// The whole upload runs synchronously on this thread, so every listener callback arrives
		// off the UI thread.
		UpFileSocket();
		super.run();
	}
	
	private HttpSendFileListener listener;

	/**
	 * onProgress receives the task name, the connection URL, a percentage from 0 to 100 and the
	 * total file length in bytes.
	 */
	public static interface HttpSendFileListener {
		public void onSuccess(String taskName);

		public void onFail(String taskName);
		public void onProgress(String taskName,String path,int progress, int max);
	}
	/**
	 * taskName is stored as id and passed back in every callback; path is the upload URL.
	 */
	public HttpSendNoticeFile(String taskName,String path,  String localFilePath,
			HttpSendFileListener listener) {
		this.id = taskName;
		this.localFilePath = localFilePath;
		this.path = path;
		this.listener = listener;
	}

	/**
	 * 以POST方式把本地文件上传到path，通过listener回报进度和结果
	 */
	public void UpFileSocket() {
		// Resets the per-upload state so a reused instance starts with no timeout and with a
		// watchdog that stays idle until streaming begins.
		processUpdateTime = 0;
		isTimeOut = false;
		isUpFile = true;
		 File file = new File(this.localFilePath) ;
		 String end1 ="--"+ BOUNDARY +"--/r/n";
		try {
			MyLog.write("jdoe", "UpTipFileSocket path="+this.path+"len="+file.length()+"localFilePath="+this.localFilePath);
			// Only a path whose scheme is https, in any case, takes the HTTPS branch.
			boolean isHttp = !this.path.trim().toLowerCase().startsWith("https:");
			// Holds the stream and connection once opened, so the inner catch can release them
			// whatever step throws.
			FileInputStream inputToClose = null;
			HttpURLConnection conToClose = null;
			try {
			if(isHttp){
				 URL o = new URL(path);
			     HttpURLConnection con = (HttpURLConnection)o.openConnection();
			     con.setInstanceFollowRedirects(true);
			     con.setRequestProperty("Content-Type","application/object-stream");
				 con.setRequestProperty("Content-Length", ""+file.length());
			     con.setRequestProperty("Connection","close");
			     // In fixed-length streaming the body is sent without buffering, and the number of
			     // bytes written must equal file.length() or the output stream fails.
			     con.setFixedLengthStreamingMode((int) file.length());
			     con.setUseCaches(false);
			     con.setRequestMethod("POST");  
			     con.setDoOutput(true);  
			     con.setDoInput(true);
			     // rePath is the URL reported in each onProgress call.
			     String  rePath = (""+con.getURL().toString()).trim(); 
			     // The 40 second read timeout covers waiting for the response; the watchdog covers
			     // stalls while writing.
			     con.setReadTimeout(40000); 
			     
			     final OutputStream outputStream =con.getOutputStream();// 输出流
				 final FileInputStream fileInputStream = new FileInputStream(file);// 文件输入流
				 inputToClose = fileInputStream; conToClose = con;
				 // Stamping the start time opens the watchdog's 60 second window; left at 0, the
				 // processUpdateTime > 0 check would keep the watchdog from ever firing.
				 processUpdateTime = System.currentTimeMillis();
				// 超时监控: 60秒内没有进度则判定失败并关闭流
				LoginActivity.cachedExecutorService.execute(new Runnable(){
					@Override
					public void run() {
						while(isUpFile){
							if(processUpdateTime==-1){
								return; 
							}
							try {
								Thread.sleep(1000l);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							long cTime = System.currentTimeMillis();
							long span = cTime-processUpdateTime;
							// Example: last chunk at 100000 ms, check at 160001 ms gives span
							// 60001 > 60000, so it times out; with one-second polling this happens
							// 60 to 61 seconds after the last progress.
							if(span>60000&&processUpdateTime>0){
								// The same monitor guards the main thread's switch to -1, so if
								// completion was already recorded the watchdog returns silently
								// and onSuccess and onFail are never both sent.
								synchronized(HttpSendNoticeFile.this){
									if(processUpdateTime==-1) return;
									isTimeOut = true;
								}
								if(listener != null) {
									listener.onFail(id);
								}
								// Closing the streams makes a blocked write in the main thread
								// throw; the inner catch then sees isTimeOut and sends no second
								// onFail.
								try{
									fileInputStream.close();
									outputStream.flush();
									outputStream.close();
								}catch(Exception e){}
								return;
							}
						}
					}
				});
				 
				byte[] buffer=new byte[1024];
				int byteread=0;
				int nowloac = 0;
				long totalLen = file.length();
				while (true) {
					if((byteread=fileInputStream.read(buffer))==-1){
						break;
					}
					// When the flag is cleared from outside, the streams are closed and the method
					// returns without any callback. When this upload's watchdog has timed it out, it
					// has already sent onFail; it leaves the shared flag, so other uploads go on.
					if(isUpFile && !isTimeOut){
						processUpdateTime = System.currentTimeMillis();
						nowloac += byteread;
						outputStream.write(buffer, 0, byteread);
						// Example: 512000 of 2048000 bytes gives 25. The multiply is done in long
						// so nowloac * 100 cannot overflow int, and an empty file never gets here
						// because its first read returns -1.
						int progress = (int) (nowloac * 100L / totalLen);
						listener.onProgress(id,rePath, progress,(int)totalLen);
					}else{
						try{
							fileInputStream.close();
							outputStream.flush();
							outputStream.close();
						}catch(Exception e){}
						return;
					}
				}
				// getInputStream completes the request and throws on an error status, which goes
				// to the inner catch and reports onFail.
				BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String SERVERLINE = rd.readLine();
				rd.close();
				// From here on the watchdog cannot declare a timeout.
				synchronized(this){ processUpdateTime = -1; }
				// A timed-out upload already sent onFail from the watchdog, so it only disconnects
				// here.
				if(isTimeOut){
					try{
						con.disconnect();
					}catch(Exception e){}
					return;
				}
				MyLog.write("jdoe", "upfileThread resonseInfo="+SERVERLINE);
				String result = "";
				// Example: the line [{"result":1}] is cut to {"result":1} between the first "["
				// and the last "]", giving result "1"; a line without "[" is parsed whole. Any
				// parse exception leaves result empty.
				if (SERVERLINE != null && SERVERLINE.indexOf("[") >= 0) {
					SERVERLINE = SERVERLINE.substring(
							SERVERLINE.indexOf("[") + 1,
							SERVERLINE.lastIndexOf("]"));
					try {
						JSONObject jObject = new JSONObject(SERVERLINE);
						result = jObject.get("result").toString();
					} catch (Exception ex) {
						MyLog.write("jdoe", "upfileThread JSONObject error="+ex.toString());
					}
				}else{
					try {
						JSONObject jObject = new JSONObject(SERVERLINE);
						result = jObject.get("result").toString();
					} catch (Exception ex) {
						MyLog.write("jdoe", "upfileThread JSONObject error="+ex.toString());
					}
				}
				// Only the exact string "1" counts as success; an empty or other result reports
				// onFail.
				if (!result.equals("1")) {
					listener.onFail(id);
				}else{
					listener.onSuccess(id);
				}
				fileInputStream.close();
				outputStream.flush();   
				outputStream.close();
				con.disconnect();
			}else{
				// This branch repeats the HTTP flow; it differs in applying HttpsURLConnectionTest
				// and in logging the response before marking completion. setFollowRedirects
				// changes the default for all HttpURLConnections created afterward.
				HttpsURLConnection.setFollowRedirects(true);
				URL o = new URL(path);
			    HttpsURLConnection con = (HttpsURLConnection)o.openConnection();
			    con.setInstanceFollowRedirects(true);
			    con.setRequestProperty("Content-Type","application/object-stream");
				con.setRequestProperty("Content-Length", ""+file.length());
			    con.setRequestProperty("Connection","close");
			    con.setFixedLengthStreamingMode((int) file.length());
			    con.setUseCaches(false);
			    con.setRequestMethod("POST");  
			    con.setDoOutput(true);  
			    con.setDoInput(true);
			    String  rePath = (""+con.getURL().toString()).trim(); 
			    // Changes process-wide defaults that HTTPS connections inherit when they are
			    // created.
			    HttpsURLConnectionTest(con);
			    con.setReadTimeout(40000); 
			     
			    final OutputStream outputStream =con.getOutputStream();// 输出流
				final FileInputStream fileInputStream = new FileInputStream(file);// 文件输入流
				inputToClose = fileInputStream; conToClose = con;
				processUpdateTime = System.currentTimeMillis();
				// 超时监控: 60秒内没有进度则判定失败并关闭流
				LoginActivity.cachedExecutorService.execute(new Runnable(){
					@Override
					public void run() {
						while(isUpFile){
							if(processUpdateTime==-1){
								return; 
							}
							try {
								Thread.sleep(1000l);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							long cTime = System.currentTimeMillis();
							long span = cTime-processUpdateTime;
							if(span>60000&&processUpdateTime>0){
								synchronized(HttpSendNoticeFile.this){
									if(processUpdateTime==-1) return;
									isTimeOut = true;
								}
								if(listener != null) {
									listener.onFail(id);
								}
								try{
									fileInputStream.close();
									outputStream.flush();
									outputStream.close();
								}catch(Exception e){}
								return;
							}
						}
					}
				});
				 
				byte[] buffer=new byte[1024];
				int byteread=0;
				int nowloac = 0;
				long totalLen = file.length();
				while (true) {
					if((byteread=fileInputStream.read(buffer))==-1){
						break;
					}
					if(isUpFile && !isTimeOut){
						processUpdateTime = System.currentTimeMillis();
						nowloac += byteread;
						outputStream.write(buffer, 0, byteread);
						int progress = (int) (nowloac * 100L / totalLen);
						listener.onProgress(id,rePath, progress,(int)totalLen);
					}else{
						try{
							fileInputStream.close();
							outputStream.flush();
							outputStream.close();
						}catch(Exception e){}
						return;
					}
				}
				BufferedReader rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String SERVERLINE = rd.readLine();
				rd.close();
				MyLog.write("jdoe", "upfileThread resonseInfo="+SERVERLINE);
				synchronized(this){ processUpdateTime = -1; }
				if(isTimeOut){
					try{
						con.disconnect();
					}catch(Exception e){}
					return;
				}
				String result = "";
				if (SERVERLINE != null && SERVERLINE.indexOf("[") >= 0) {
					SERVERLINE = SERVERLINE.substring(
							SERVERLINE.indexOf("[") + 1,
							SERVERLINE.lastIndexOf("]"));
					try {
						JSONObject jObject = new JSONObject(SERVERLINE);
						result = jObject.get("result").toString();
					} catch (Exception ex) {
						MyLog.write("jdoe", "upfileThread JSONObject error="+ex.toString());
					}
				}else{
					try {
						JSONObject jObject = new JSONObject(SERVERLINE);
						result = jObject.get("result").toString();
					} catch (Exception ex) {
						MyLog.write("jdoe", "upfileThread JSONObject error="+ex.toString());
					}
				}
				if (!result.equals("1")) {
					listener.onFail(id);
				}else{
					listener.onSuccess(id);
				}
				fileInputStream.close();
				outputStream.flush();   
				outputStream.close();
				con.disconnect();
			}
			} catch (Exception e) {
				// Marking completion first stops the watchdog from firing after the failure has
				// been handled here.
				synchronized(this){ processUpdateTime = -1; }
				try{ if(inputToClose != null) inputToClose.close(); }catch(Exception ce){}
				if(conToClose != null) conToClose.disconnect();
				e.printStackTrace();
				MyLog.write("jdoe", "UpTipFileSocket error1="+e.toString());
				// When the watchdog caused this exception by closing the streams, it has already
				// sent onFail, so none is sent again.
				if(!isTimeOut){
					if(listener != null) {
						listener.onFail(id);
					}
				}
			}
		} catch (Exception e) {
			// Catches failures before the streaming try, such as a null path making trim throw.
			MyLog.write("jdoe", "UpTipFileSocket error2="+e.toString());
			if(listener != null) {
				listener.onFail(id);
			}
		}
	}
	
	/**
	 * Probes path and, on a 301 or 302, repeats itself with the redirect target; then opens a new
	 * connection and returns its content length and output stream. A null or blank path returns an
	 * empty entity, and an exception in either step is logged and leaves the stream null and the
	 * length at its last value.
	 */
	public HttpConnectEntity openConn(String path){
		HttpConnectEntity he=new HttpConnectEntity();
		if(path==null||path.trim().equals("")){
			return he;
		}
		
		OutputStream outputStream=null;
		int lenth=0;
		try{
			int res = 0;
			boolean isReDirect = false;
			if(!path.trim().toLowerCase().startsWith("https:")){
				try {
					HttpURLConnection.setFollowRedirects(true);
					URL u = new URL(path);
				    HttpURLConnection conn = (HttpURLConnection)u.openConnection();
				    conn.setInstanceFollowRedirects(true);
				    res = conn.getResponseCode();
				    // On 301 or 302 the method calls itself with the Location target. The
				    // recursion ends only when a probe returns another code or throws.
				    if( res==301||  
				            res==302){  
				    	path = ""+new URL(u, conn.getHeaderField("Location")).toString(); 
				    	isReDirect = true;
				    }
				    conn.disconnect();
				}catch(MalformedURLException mue){
					Log.i("jdoe", "ChatMessageadapter openUrl error1="+mue.toString());
					mue.printStackTrace();
				}
				catch(Exception e){e.printStackTrace();Log.i("jdoe", "ChatMessageadapter openUrl error2="+e.toString());}
				
			}else{
				try{
					HttpsURLConnection.setFollowRedirects(true);
					URL u = new URL(path);
				    HttpsURLConnection conn = (HttpsURLConnection)u.openConnection();
				    conn.setInstanceFollowRedirects(true);
				    res = conn.getResponseCode();
				    if( res==301||  
				            res==302){  
				    	path = ""+new URL(u, conn.getHeaderField("Location")).toString(); 
				    	isReDirect = true;
				    }
				    conn.disconnect();
				}catch(MalformedURLException mue){
					Log.i("jdoe", "ChatMessageadapter openUrl error3="+mue.toString());
					mue.printStackTrace();
				}
				catch(Exception e){e.printStackTrace();Log.i("jdoe", "ChatMessageadapter openUrl error4="+e.toString());}
			}
			// If the probe threw, isReDirect stays false and the original path is used as is.
			Log.i("jdoe", "path="+path+"isReDirect="+isReDirect);
			if(isReDirect){
				return openConn(path); 
			}
			
			if(!path.trim().toLowerCase().startsWith("https:")){
				try {
					HttpURLConnection.setFollowRedirects(true);
					 URL u = new URL(path);
				     HttpURLConnection conn = (HttpURLConnection)u.openConnection();
				     // getContentLength connects and returns -1 when the server gives no length.
				     lenth = conn.getContentLength();
				     conn.setInstanceFollowRedirects(true);
				     String     rePath = (""+conn.getURL().toString()).trim();
				     Log.i("jdoe", "rePath="+rePath);
				     
				     conn.setReadTimeout(40000); 
				     Log.i("jdoe", "rePath2="+rePath+"totalLen="+lenth);
				     
				     outputStream =conn.getOutputStream();
				}catch (Exception e) {
					e.printStackTrace();
					Log.i("jdoe", "ChatMessageadapter openUrl error6="+e.toString());
				}
			}else{
				try {
					HttpsURLConnection.setFollowRedirects(true);
				     URL u = new URL(path);
				     HttpsURLConnection conn = (HttpsURLConnection)u.openConnection();
				     lenth = conn.getContentLength();
				     conn.setInstanceFollowRedirects(true);
				     String     rePath = (""+conn.getURL().toString()).trim();
				     Log.i("jdoe", "rePath="+rePath);
				     
				     HttpsURLConnectionTest(conn);
				     conn.setReadTimeout(40000); 
				     Log.i("jdoe", "totalLen="+lenth);
				     
				     Log.i("jdoe", "ChatMessageadapter openUrl 1");
				     outputStream =conn.getOutputStream();
				     Log.i("jdoe", "ChatMessageadapter openUrl 2");
				}catch (Exception e) {
					e.printStackTrace();
					Log.i("jdoe", "ChatMessageadapter openUrl error7="+e.toString());
				}
			}
		}catch (Exception ex) {
			Log.i("jdoe", "ChatMessageadapter openUrl error5="+ex.toString());
		}
		
		// The caller receives the stream obtained, or null, and the length read, or 0 if none was
		// read.
		he.setOutputStream(outputStream);
		he.setLength(lenth);
		return he;
	}
	
	/**
	 * Delegates every check to the platform's default X509 trust manager, so certificates are
	 * validated as the system would.
	 */
	private class MyX509TrustManager  implements X509TrustManager {
		private final X509TrustManager defaultManager;

		MyX509TrustManager() throws GeneralSecurityException {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust store.
			tmf.init((KeyStore) null);
			X509TrustManager found = null;
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					found = (X509TrustManager) tm;
					break;
				}
			}
			// When no X509 manager exists, construction fails and HttpsURLConnectionTest keeps the
			// current socket factory.
			if (found == null) {
				throw new GeneralSecurityException("No X509TrustManager available");
			}
			defaultManager = found;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			defaultManager.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			defaultManager.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return defaultManager.getAcceptedIssuers();
		}}
	/**
	 * Builds a TLS context around MyX509TrustManager and installs its socket factory as the
	 * process-wide default, then sets strict host name checking as the default verifier; both
	 * apply to HTTPS connections created afterward.
	 */
	public void HttpsURLConnectionTest(HttpsURLConnection con){
		SSLContext ctx = null;
		try {
			X509TrustManager xtm = new MyX509TrustManager();
			ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new X509TrustManager[] { xtm },new SecureRandom());
			} catch ( GeneralSecurityException gse) { ctx = null; }
		if ( ctx != null ) HttpsURLConnection.setDefaultSSLSocketFactory( 
				ctx.getSocketFactory());
		// The verifier is set even when building the TLS context failed.
		HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER); 
	}
}
