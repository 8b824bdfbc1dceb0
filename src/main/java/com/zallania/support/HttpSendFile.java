/*
 * Uploads a local file to a server over HTTP or HTTPS and reports the outcome in three ways: to a
 * listener, to static handlers of the circle-edit and feedback screens, and by removing itself
 * from ChatActivity's send list. UpFileSocket runs on the calling thread. It copies the file to a
 * timestamped temp file, POSTs that copy as a raw body, and feeds per-chunk progress into the
 * MessageEntity and the listener. A JSON "result" of "1" counts as success. A watchdog task on
 * LoginActivity's shared executor shares the volatile isUpFile, processUpdateTime and isTimeOut
 * fields with the upload loop, and fails the upload after 60 seconds without progress. upFeedFile
 * runs on its own thread, sends the file as one multipart part, and on success makes a second
 * bodyless POST before posting result 1 or 2 to FeadBackActivity's handler.
 */
package com.zallania.support;

import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.activity.circle.CircleEditActivity;
import com.zallania.jalsatec.activity.noticegroup.ChatActivity;
import com.zallania.jalsatec.activity.setting.FeadBackActivity;
import com.zallania.jalsatec.entity.MessageEntity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONObject;

public class HttpSendFile{
	String BOUNDARY = UUID.randomUUID().toString(); //边界标识 随机生成
	String PREFIX = "--";//头尾分隔符
	String LINEND = "\r\n";//换行符
	String MULTIPART_FROM_DATA = "multipart/form-data"; //Content-Type 的值
	String CHARSET = "UTF-8"; //定义数据的字符编码
	String serverIp;
	String serverFilePath;
	String loginName;
	String pwd;
	/**
	 * Upload URL; its scheme, trimmed and compared case-insensitively, selects the plain or HTTPS
	 * branch in UpFileSocket.
	 */
	String path;
	/**
	 * Path of the file to send; UpFileSocket uploads a temp copy of it rather than reading this
	 * file during the request.
	 */
	String localFilePath;
	private final String TAG = "HttpSendFile";
	/**
	 * Caller-supplied sequence number handed back to onSuccess and onFail so the caller can tell
	 * concurrent uploads apart.
	 */
	private int msgSeq;

	/**
	 * May be null; every callback site checks it before calling.
	 */
	private HttpSendFileListener listener;
	
	/**
	 * Receives the sent length and percent progress and is passed to every callback; the first two
	 * constructors leave it null, so those updates are skipped.
	 */
	private MessageEntity message;
	
	public static boolean isAlive;
	
	/**
	 * Read and written by both the upload thread and the watchdog task; the watchdog clears it on
	 * timeout, which makes the upload loop stop at its next chunk.
	 */
	private volatile boolean isUpFile = false;
	volatile long processUpdateTime = 0;//最后一次进度更新时间，-1 表示已结束
	volatile boolean isTimeOut = false;//是否上传超时
	
	/**
	 * Leaves every field at its default, so message and listener stay null.
	 */
	public HttpSendFile(){
		
	}
	
	/**
	 * No listener or message, so an upload built this way reports only through handler messages
	 * and logs.
	 */
	public HttpSendFile(String path, String fileName){
		this.localFilePath = fileName;
		this.path = path;
	}
	
	/**
	 * Creates a fresh MessageEntity so progress has somewhere to be recorded; msgSeq stays 0.
	 */
	public HttpSendFile(String path, String fileName, HttpSendFileListener listener){
		this.localFilePath = fileName;
		this.path = path;
		this.listener = listener;
		message = new MessageEntity();
	}
	public HttpSendFile(String path, String fileName, HttpSendFileListener listener,int msgSeq){
		this.localFilePath = fileName;
		this.path = path;
		this.listener = listener;
		message = new MessageEntity();
		this.msgSeq = msgSeq;
	}
	
	/**
	 * Uses the caller's MessageEntity, so its cancel flag can stop the upload and its progress
	 * fields are visible to the caller.
	 */
	public HttpSendFile(String path, String fileName,MessageEntity message, HttpSendFileListener listener,int msgSeq){
		this.localFilePath = fileName;
		this.path = path;
		this.listener = listener;
		this.message = message;
		this.msgSeq = msgSeq;
	}
	
	/**
	 * Blocks the calling thread for the whole copy, upload and response, so it belongs off the
	 * main thread, where Android rejects network I/O by default. Outcomes arrive through listener
	 * callbacks and through CircleEditActivity handler what codes 2 for success and 3 for failure.
	 */
	public void UpFileSocket(){
		// Resets the shared watchdog state so a reused instance does not start already timed out
		// or already finished.
		processUpdateTime = 0;
		isTimeOut = false;
		Log.i(TAG, "UpFileSocket a");
		isUpFile = true;
		File file = new File(localFilePath);
		String end = "--" + BOUNDARY + "--/r/n";
		HttpURLConnection rc = null;
		FileInputStream upIn = null;
		Log.i("devtrace", "upload path="+path+"file="+file.exists()+"localFilePath="+localFilePath);
		// Makes sure the temp directory exists before the copy is created inside it.
		File fileTemp = new File(Constants.getSDPath()+"/JalsaTec/Temp");
		if(!fileTemp.exists())
			fileTemp.mkdirs();
		
		// 先复制到临时文件，再上传临时文件
		fileTemp = new File(Constants.getSDPath()+"/JalsaTec/Temp/"+System.currentTimeMillis());
		// A copy failure is logged and reported as a failed upload, and the temp file is removed.
		FileInputStream copyIn = null;
		FileOutputStream copyOut = null;
		// Copies in 1 KB chunks; the upload, Content-Length and progress all use the copy, so they
		// stay consistent even if the source file changes meanwhile.
		try {
			copyIn=new FileInputStream(file);
			copyOut=new FileOutputStream(fileTemp);
			int b=0;
	        byte[] buffer=new byte[1024];

	        while((b=copyIn.read(buffer))!=-1) {
	            copyOut.write(buffer, 0, b);}
	        copyOut.flush();
	        copyIn.close();
	        copyOut.close();
		} catch (Exception e1) {
			Log.i("devtrace", "UpFileSocket error1="+e1.toString());
			FileUtils.closeQuietly(copyIn);
			FileUtils.closeQuietly(copyOut);
			fileTemp.delete();
			if(ChatActivity.sendFileList != null)
				ChatActivity.sendFileList.remove(this);
			if(CircleEditActivity.handler != null)
				CircleEditActivity.handler.sendEmptyMessage(3);
			if(listener != null)
				listener.onFail(message, msgSeq);
			return;
		}
		
		try{
			// Only a URL whose scheme is https, in any case, takes the
			// HttpsURLConnection branch.
			boolean isHttp = !path.trim().toLowerCase().startsWith("https:");
			// Failures in this block go to the inner catch, including those caused by the watchdog
			// closing the streams; the outer catch only sees errors before it, such as a null path
			// in the scheme test.
			try{
				int connTime = 0;
				int readTime = 0;
				String resonseInfo;
				// Taken for any scheme other than https; the two branches differ mainly in the
				// connection type and the HttpsURLConnectionTest call.
				if(isHttp){
					Log.i("devtrace", "UpTipFileSocket https");
					HttpURLConnection.setFollowRedirects(true);
					rc = (HttpURLConnection) new URL(path).openConnection();
					rc.setInstanceFollowRedirects(true);
					// The body is the raw file bytes, not multipart, so the server receives no
					// file name or form fields.
					rc.setRequestProperty("Content-Type", "application/object-stream");
					rc.setRequestProperty("Content-Length", fileTemp.length() + "");
					rc.setRequestProperty("Connection", "close");
					// Fixed-length streaming sends the declared size up front and streams the body
					// without buffering it all in memory; because of the int cast, the file size
					// must fit in an int.
					int fileLen = (int) fileTemp.length();
					rc.setFixedLengthStreamingMode(fileLen);
					rc.setUseCaches(false);
					rc.setRequestMethod("POST");
					String urlStr = ("" + rc.getURL().toString()).trim();
					Log.i("devtrace", "rePath="+urlStr);
					// 50 s to connect and 40 s between reads, separate from the 60 s no-progress
					// watchdog below.
					connTime = 50000;
					rc.setConnectTimeout(connTime);
					readTime = 40000;
					rc.setReadTimeout(readTime);
					rc.setDoOutput(true);
					rc.setDoInput(true);

					Log.i("devtrace", "ChatMessageadapter openUrl 1");
					// Opening the output stream connects; connection errors surface here and go to
					// the inner catch.
					OutputStream out = rc.getOutputStream();
					Log.i("devtrace", "ChatMessageadapter openUrl 2");
					FileInputStream fis=new FileInputStream(fileTemp);
					upIn = fis;
					int count = 0;
			        byte[] buffer = new byte[1024];
			        long l = fileTemp.length();
			        Log.i(TAG, "UpFileSocket b");
			        MyLog.write("UpFileSocket", "4444");
			        // fenzhi holds the last percentage reported through the step rule below.
			        int fenzhi = 0;
			        boolean progressSent = false;
			        // Stamped before the watchdog starts, so its first check measures from this
			        // moment; the watchdog ignores the 0 left by the reset.
			        processUpdateTime = System.currentTimeMillis();
			        // 超过60秒没有进度更新则判定为超时
			        LoginActivity.cachedExecutorService.execute(new Runnable() {
						@Override
						public void run() {
							// Polls once a second until the upload is stopped, or until
							// processUpdateTime is set to -1 after the response arrives.
							while(isUpFile && processUpdateTime != -1){
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Example: the last chunk is stamped at 10 000 ms and a check runs
								// at 70 001 ms, giving 60 001 > 60 000, so the upload is failed
								// here. The > 0 test skips both the 0 reset and the -1 finished
								// marker.
								if(System.currentTimeMillis() - processUpdateTime > 60000 && processUpdateTime > 0){
									isTimeOut = true;
									isUpFile = false;
									if(CircleEditActivity.handler != null)
										CircleEditActivity.handler.sendEmptyMessage(3);
									if(listener != null)
										listener.onFail(message, msgSeq);
									// Closing the upload's streams from this thread makes a
									// blocked read or write in the loop throw; the inner catch
									// then sees isTimeOut and does not report a second failure.
									try {
										fis.close();
										out.flush();
										out.close();
									} catch (Exception e) {
									}
									return;
								}
							}
						}
					});
					// Counts bytes written so far; it drives both setSendLen and the percentage.
					int progress = 0;
			        while ((count = fis.read(buffer)) != -1){
			        	// A cancel flag on the message ends the loop early, and the code falls
			        	// through to the same finishing steps as after a complete read.
			        	if(message != null && message.isCancelUpLoadOrDown())
						{
							MyLog.write("UpFileSocket", "55555");
							break;
						}
			        	// The watchdog cleared isUpFile and has already reported the failure, so
			        	// this path only closes the streams and deletes the temp file.
			        	if(!isUpFile){
			        		try {
			        			fis.close();
			        			out.flush();
			        			out.close();
			        		} catch (Exception e) {
			        		}
			        		MyLog.write("UpFileSocket", "66666");
			        		fileTemp.delete();
			        		return;
			        	}
			        	// Each chunk refreshes the timestamp the watchdog compares against.
			        	processUpdateTime = System.currentTimeMillis();
			        	progress += count;
			        	out.write(buffer, 0, count);
			        	if(message != null)message.setSendLen(progress);
			        	// Percent of the temp file sent, computed in long to avoid overflow; an
			        	// empty file never enters this loop, so l is never 0 here.
			        	int a = (int) (progress * 100L/l);
			        	// Reports only after a jump of more than 5 points and never reports 100,
			        	// which is kept for after the server answers. Example with l = 10 240: the
			        	// first 1 024-byte chunk gives a = 10, which is reported and stored in
			        	// fenzhi; the next chunk gives 20, which is reported again.
			        	if(a - fenzhi > 5 || progress == 0){
			        		if(listener != null && a < 100){
			        			if(message != null) message.setProgress(a);
			        			listener.onProgress(message);
			        			fenzhi = a;
			        		}
			        		progressSent = true;
			        	}
			        	// Guarantees one early report. Example with l = 102 400: the first chunk
			        	// gives a = 1, too small for the step test, so 1 is reported here; the
			        	// next step report comes at a = 6.
			        	if(!progressSent){
			        		if(listener != null){
			        			if(message != null) message.setProgress(1);
			        			listener.onProgress(message);
			        		}
			        		progressSent = true;
			        	}
			        }
			        
			        MyLog.write("UpFileSocket", "7777-1");
			        out.flush();
			        out.close();
			        fis.close();
			        MyLog.write("UpFileSocket", "7777-2");
			        // Reads only the first line of the response body; this waits for the server
			        // and is bounded by the 40 s read timeout.
			        BufferedReader in = new BufferedReader(new InputStreamReader(rc.getInputStream()));
					resonseInfo = in.readLine();
					Log.i("devtrace", "upfileThread resonseInfo=" + resonseInfo);
					// Marks the upload finished so the watchdog loop exits without firing.
					processUpdateTime = -1;
					// If the watchdog fired while the response was pending, it has already called
					// onFail, so this returns without another callback.
					if(isTimeOut)
					{
						try {
							rc.disconnect();
						} catch (Exception e) {
						}
						fileTemp.delete();
						return;
					}
					// 100 is reported as soon as a response line is read, before the result is
					// checked, so a failure callback may still follow.
					if(listener != null){
		    			if(message != null) message.setProgress(100);
		    			listener.onProgress(message);
					}
					rc.disconnect();
				}else{
					Log.i("devtrace", "UpTipFileSocket https setUseCaches false");
					HttpsURLConnection.setFollowRedirects(true);
			        HttpsURLConnection rcs = (HttpsURLConnection) new URL(path).openConnection();        
			        rc = rcs;
			        rcs.setInstanceFollowRedirects(true);
			        rcs.setRequestProperty("Content-Type", "application/object-stream");
			        rcs.setRequestProperty("Content-Length", fileTemp.length() + "");
			        rcs.setRequestProperty("Connection", "close");
			        int fileLen = (int) fileTemp.length();
					rcs.setFixedLengthStreamingMode(fileLen);
			        
					rcs.setUseCaches(false);
					rcs.setRequestMethod("POST");
					String urlStr = ("" + rcs.getURL().toString()).trim();
					Log.i("devtrace", "rePath="+urlStr);
					// Replaces the process-wide HTTPS socket factory and host-name verifier before
					// getOutputStream connects.
					HttpsURLConnectionTest(rcs);
					connTime = 50000;
					rcs.setConnectTimeout(connTime);
					readTime = 40000;
					rcs.setReadTimeout(readTime);
					rcs.setDoOutput(true);
					rcs.setDoInput(true);

					Log.i("devtrace", "ChatMessageadapter openUrl 1");
					OutputStream out = rcs.getOutputStream();
					Log.i("devtrace", "ChatMessageadapter openUrl 2");
					FileInputStream fis=new FileInputStream(fileTemp);
					upIn = fis;
					int count = 0;
			        byte[] buffer = new byte[1024];
			        long l = fileTemp.length();
			        Log.i(TAG, "UpFileSocket b");
			        MyLog.write("UpFileSocket", "4444");
			        int fenzhi = 0;
			        boolean progressSent = false;
			        processUpdateTime = System.currentTimeMillis();
			        // 超过60秒没有进度更新则判定为超时
			        LoginActivity.cachedExecutorService.execute(new Runnable() {
						@Override
						public void run() {
							while(isUpFile && processUpdateTime != -1){
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if(System.currentTimeMillis() - processUpdateTime > 60000 && processUpdateTime > 0){
									isTimeOut = true;
									isUpFile = false;
									if(CircleEditActivity.handler != null)
										CircleEditActivity.handler.sendEmptyMessage(3);
									if(listener != null)
										listener.onFail(message, msgSeq);
									try {
										fis.close();
										out.flush();
										out.close();
									} catch (Exception e) {
									}
									return;
								}
							}
						}
					});
					int progress = 0;
			        // Same chunk, cancel, watchdog and progress rules as the plain-branch loop,
			        // with the same worked numbers.
			        while ((count = fis.read(buffer)) != -1){
			        	if(message != null && message.isCancelUpLoadOrDown())
						{
							MyLog.write("UpFileSocket", "55555");
							break;
						}
			        	if(!isUpFile){
			        		try {
			        			fis.close();
			        			out.flush();
			        			out.close();
			        		} catch (Exception e) {
			        		}
			        		MyLog.write("UpFileSocket", "66666");
			        		fileTemp.delete();
			        		return;
			        	}
			        	
			        	processUpdateTime = System.currentTimeMillis();
			        	progress += count;
			        	out.write(buffer, 0, count);
			        	if(message != null)message.setSendLen(progress);
			        	int a = (int) (progress * 100L/l);
			        	if(a - fenzhi > 5 || progress == 0){
			        		if(listener != null && a < 100){
			        			if(message != null) message.setProgress(a);
			        			listener.onProgress(message);
			        			fenzhi = a;
			        		}
			        		progressSent = true;
			        	}
			        	if(!progressSent){
			        		if(listener != null){
			        			if(message != null) message.setProgress(1);
			        			listener.onProgress(message);
			        		}
			        		progressSent = true;
			        	}
			        }
			        
			        MyLog.write("UpFileSocket", "7777-1");
			        out.flush();
			        out.close();
			        fis.close();
			        MyLog.write("UpFileSocket", "7777-2");
			        BufferedReader in = new BufferedReader(new InputStreamReader(rcs.getInputStream()));
					resonseInfo = in.readLine();
					// Stops the watchdog; the timeout check below mirrors the plain branch.
					processUpdateTime = -1;
					if(isTimeOut) 
					{
						try {
							rcs.disconnect();
						} catch (Exception e) {
						}
						fileTemp.delete();
						return;
					}
					if(listener != null){
		    			if(message != null) message.setProgress(100);
		    			listener.onProgress(message);
					}
					Log.i("devtrace", "upfileThread resonseInfo=" + resonseInfo);
					rcs.disconnect();
				}
				// An empty result means failure; it stays empty when the line is null, is not
				// JSON, or lacks the key.
				String result = "";
				// A line containing '[' is treated as an array holding one object: the text
				// between the first '[' and the last ']' is parsed, so [{"result":1}] yields "1".
				if(resonseInfo != null && resonseInfo.indexOf("[") >= 0){
					String resonseInfos = resonseInfo.substring(resonseInfo.indexOf("[")+1, resonseInfo.lastIndexOf("]"));
					try {  
						result = new JSONObject(resonseInfos).get("result").toString();
					} catch (Exception e) {
						Log.i("devtrace", "upfileThread JSONObject error="+e.toString());
					}
				}else {
					try {  
						result = new JSONObject(resonseInfo).get("result").toString();
					} catch (Exception e) {
						Log.i("devtrace", "upfileThread JSONObject error="+e.toString());
					}
				}
				Log.i("devtrace", "upfileThread result=" + result);
				MyLog.write("UpFileSocket", "url=" + path + " result=" + result+"88888");
				// Only the exact string "1" counts as success; a numeric 1 also becomes "1"
				// through toString.
				if(!result.equals("1"))
				{
					if(CircleEditActivity.handler != null)
						CircleEditActivity.handler.sendEmptyMessage(3);
					if(listener != null)
						listener.onFail(message, msgSeq);
				}else {
					if(CircleEditActivity.handler != null)
						CircleEditActivity.handler.sendEmptyMessage(2);
					if(listener != null)
						listener.onSuccess(message, msgSeq);
				}
				if(ChatActivity.sendFileList != null)
					ChatActivity.sendFileList.remove(this);
			}catch(Exception e)
			{
				e.printStackTrace();
				// Stops the watchdog first so it cannot fire after this catch reports the failure.
				processUpdateTime = -1;
				FileUtils.closeQuietly(upIn);
				if(rc != null)
					rc.disconnect();
				MyLog.write("devtrace", "UpTipFileSocket error1="+e.toString());
				// Skips reporting when the watchdog caused this exception, since the watchdog
				// already called onFail.
				if(!isTimeOut){
					if(CircleEditActivity.handler != null)
						CircleEditActivity.handler.sendEmptyMessage(3);
					if(listener != null)
						listener.onFail(message, msgSeq);
				}
			}
		}catch(Exception e)
		{
			Log.i("devtrace", "upload error="+e.toString()+e.getMessage());
			if(ChatActivity.sendFileList != null)
				ChatActivity.sendFileList.remove(this);
			if(listener != null)
				listener.onFail(message, msgSeq);
		}
		// Reached after success, a reported failure or the inner catch; the early-return paths
		// delete the temp file themselves.
		fileTemp.delete();
    }
	
	/**
	 * Starts a new thread and returns at once. path is the upload URL, fileName the local file,
	 * fileName2 the name sent in the multipart header, and postUrl a follow-up URL called only
	 * after the upload succeeds. The outcome reaches FeadBackActivity.handler as what = 1 with a
	 * byte "result" of 1 for success or 2 for failure.
	 */
	public void upFeedFile(final String path, final String fileName, final String postUrl, final String fileName2){

		new Thread(){
			public void run() {
				// Same scheme test as UpFileSocket: anything other than https takes this branch.
				if(!path.trim().toLowerCase().startsWith("https:")){
					HttpURLConnection httpURLConnection = null;
					DataOutputStream dos = null;
					InputStream is = null;
					try{
						MyLog.write("feedBack", "upfeedback file 1");
						URL url = new URL(path);  
						Log.i("devtrace", "path="+path);
						File file = new File(fileName); 
						httpURLConnection = (HttpURLConnection) url.openConnection(); 
						httpURLConnection.setDoInput(true);
						httpURLConnection.setDoOutput(true);
						httpURLConnection.setUseCaches(false);
						httpURLConnection.setRequestMethod("POST");
						httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
						httpURLConnection.setRequestProperty("Charset", "UTF-8");
						// Fixed boundary "******"; the body below must use the same marker, with a
						// leading -- on the part line and a trailing -- on the closing line.
						httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "******");
						
						dos = new DataOutputStream(httpURLConnection.getOutputStream());
						dos.writeBytes("--" + "******" + "\r\n");
						dos.writeBytes("Content-Disposition: form-data; " + "name=\"file\"; filename=\"" + fileName2 + "\"\r\n");
						dos.writeBytes("\r\n");

						FileInputStream fis = new FileInputStream(fileName);
						byte[] buffer = new byte[8192]; // 8k
						int count = 0; 
						try{
							while ((count = fis.read(buffer)) != -1){
								dos.write(buffer, 0, count);
							}
						}catch(Exception e){
							fis.close();
							throw new IOException(e.toString());
						}
						fis.close();
						dos.writeBytes("\r\n");
						dos.writeBytes("--" + "******" + "--" + "\r\n");
						dos.flush();
						// Deletes the local file as soon as its bytes are written, before the
						// response is read.
						file.delete();
						MyLog.write("feedBack", "upfeedback file 2"); 
						is = httpURLConnection.getInputStream();
						InputStreamReader isr = new InputStreamReader(is, "utf-8");  
						BufferedReader br = new BufferedReader(isr);  
						// Only the first response line is parsed.
						String resultInfo = br.readLine();
						MyLog.write("feedBack", "resultInfo1="+resultInfo);
						String result = "";
						// "result" is tried when "Result" is missing or empty.
						try {  
							JSONObject json = new JSONObject(resultInfo);  
							result = json.optString("Result");
							if(result == null || result.equals("")){
								result = json.get("result").toString();
							}
						} catch (Exception e) {
						}
						// The follow-up POST is sent only when the upload answered "1"; it has no
						// body, and its own answer decides the final result.
						if(result.equals("1"))
						{
							URL url2 = new URL(postUrl);  
							Log.i("devtrace", "path="+postUrl);
							HttpURLConnection httpURLConnection2 = (HttpURLConnection) url2.openConnection(); 
							httpURLConnection2.setDoOutput(true);
							httpURLConnection2.setUseCaches(false);
							httpURLConnection2.setRequestMethod("POST");
							httpURLConnection2.setRequestProperty("Connection", "Keep-Alive");
							httpURLConnection2.setRequestProperty("Charset", "UTF-8");
							
							httpURLConnection2.connect(); 
							InputStream is2 = httpURLConnection2.getInputStream();
							InputStreamReader isr2 = new InputStreamReader(is2, "utf-8");  
							BufferedReader br2 = new BufferedReader(isr2);  
							String resultInfo2 = br2.readLine();
							is2.close();
							httpURLConnection2.disconnect();
							Log.i("devtrace", "resultInfo2="+resultInfo2);
							MyLog.write("feedBack", "resultInfo2="+resultInfo2);
							String result2 = "";
							try {  
								JSONObject json = new JSONObject(resultInfo2);  
								result2 = json.optString("Result");
								if(result2 == null || result2.equals("")){
									result2 = json.get("result").toString();
								}
							} catch (Exception e) {
							}
							MyLog.write("feedBack", "result2="+result2);
							if(result2.equals("1"))
							{
								
								// Success is result byte 1; every other outcome below sends byte 2
								// with the same what.
								Message msg = new Message();
								msg.getData().putByte("result", (byte) 1);
								msg.what = 1;
								if (FeadBackActivity.handler!= null)
									FeadBackActivity.handler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.getData().putByte("result", (byte) 2);
								msg.what = 1;
								if (FeadBackActivity.handler!= null)
									FeadBackActivity.handler.sendMessage(msg);
							}
						}else {
							Message msg = new Message();
							msg.getData().putByte("result", (byte) 2);
							msg.what = 1;
							if (FeadBackActivity.handler!= null)
								FeadBackActivity.handler.sendMessage(msg);
						}
						dos.close();
						is.close();
					}catch (IOException ex){
						MyLog.write("feedBack", "error="+ex.toString());
						Message msg = new Message();
						msg.getData().putByte("result", (byte) 2);
						msg.what = 1;
						if (FeadBackActivity.handler!= null)
							FeadBackActivity.handler.sendMessage(msg);
						ex.printStackTrace();
					}finally{
						// Closes quietly whether or not the try reached its own close calls.
						FileUtils.closeQuietly(dos);
						FileUtils.closeQuietly(is);
						if(httpURLConnection != null)
							httpURLConnection.disconnect();
					}
				}else{
					// Unlike the plain branch, the result is read only from the "Result" key, and
					// a response wrapped in [ ] is unwrapped first.
					HttpsURLConnection rc = null;
					DataOutputStream dos = null;
					InputStream is2 = null;
					try{
						HttpsURLConnection.setFollowRedirects(true);
				        rc = (HttpsURLConnection) new URL(path).openConnection();        
				        rc.setInstanceFollowRedirects(true);
				        rc.setRequestMethod("POST");
				        rc.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "******");
				        rc.setRequestProperty("Connection", "Keep-Alive");
				        rc.setRequestProperty("Charset", "UTF-8");
				        rc.setDoOutput(true);
				        rc.setDoInput(true);
				        String rePath = ("" + rc.getURL().toString()).trim();
						Log.i("devtrace", "rePath="+rePath);
						HttpsURLConnectionTest(rc);
						// This branch sets only a 30 s read timeout; no connect timeout is set.
						rc.setReadTimeout(30000);

						Log.i("devtrace", "ChatMessageadapter openUrl 1");
						Log.i("devtrace", "ChatMessageadapter openUrl 2");
						
						File file = new File(fileName); 
						dos = new DataOutputStream(rc.getOutputStream());
						dos.writeBytes("--" + "******" + "\r\n");
						dos.writeBytes("Content-Disposition: form-data; " + "name=\"file\"; filename=\"" + fileName2 + "\"\r\n");
						dos.writeBytes("\r\n");

						FileInputStream fis = new FileInputStream(fileName);
						byte[] buffer = new byte[8192]; // 8k
						int count = 0; 
						try{
							while ((count = fis.read(buffer)) != -1){
								dos.write(buffer, 0, count);
								// Pauses 10 ms after each 8 KB chunk, which caps throughput near 8
								// 192 bytes per 10 ms, about 800 KB/s.
								sleep(10);
							}
						}catch(Exception e){
							fis.close();
							// Rethrows after closing the file, so the catch below reports result
							// 2.
							throw e;
						}
						dos.writeBytes("\r\n");
						dos.writeBytes("--" + "******" + "--" + "\r\n");
						fis.close();
						dos.flush();
						file.delete();
						MyLog.write("feedBack", "upfeedback file 2"); 
						is2 = rc.getInputStream();
						InputStreamReader isr2 = new InputStreamReader(is2, "utf-8");  
						BufferedReader br2 = new BufferedReader(isr2);  
						String resultInfo2 = br2.readLine();
						MyLog.write("feedBack", "resultInfo1="+resultInfo2);
						String result = "";
						// Same unwrapping rule as in UpFileSocket: the text between the first '['
						// and the last ']' is parsed as one object.
						if(resultInfo2 != null && resultInfo2.indexOf("[")>=0){
							String resonseInfos = resultInfo2.substring(resultInfo2.indexOf("[")+1, resultInfo2.lastIndexOf("]"));
							try {  
								result = new JSONObject(resonseInfos).get("Result").toString();
							} catch (Exception e) {
								Log.i("devtrace", "upfileThread JSONObject error="+e.toString());
							}
						}else {
							try {  
								result = new JSONObject(resultInfo2).get("Result").toString();
							} catch (Exception e) {
								Log.i("devtrace", "upfileThread JSONObject error="+e.toString());
							}
						}
						Log.i("devtrace", "feed1 result="+result);
						if(result.equals("1"))
						{
							Log.i("devtrace", "feed2 postUrl="+postUrl);
							// The follow-up URL picks its own connection type, independent of the
							// upload's scheme.
							if(!postUrl.trim().toLowerCase().startsWith("https:")){
								URL url2 = new URL(postUrl);  
								Log.i("devtrace", "postUrl="+postUrl);
								HttpURLConnection httpURLConnection2 = (HttpURLConnection) url2.openConnection(); 
								httpURLConnection2.setDoOutput(true);
								httpURLConnection2.setUseCaches(false);
								httpURLConnection2.setRequestMethod("POST");
								httpURLConnection2.setRequestProperty("Connection", "Keep-Alive");
								httpURLConnection2.setRequestProperty("Charset", "UTF-8");
								
								httpURLConnection2.connect(); 
								InputStream is3 = httpURLConnection2.getInputStream();
								InputStreamReader isr3 = new InputStreamReader(is3, "utf-8");  
								BufferedReader br3 = new BufferedReader(isr3);  
								String resultInfo3 = br3.readLine();
								is3.close();
								httpURLConnection2.disconnect();
								Log.i("devtrace", "resultInfo2="+resultInfo3);
								MyLog.write("feedBack", "resultInfo2="+resultInfo3);
								String result2 = "";
								if(resultInfo3 != null && resultInfo3.indexOf("[") >= 0){
									String resonseInfo2s = resultInfo3.substring(resultInfo3.indexOf("[")+1, resultInfo3.lastIndexOf("]"));
									try {  
										result2 = new JSONObject(resonseInfo2s).get("Result").toString();
									} catch (Exception e) {
										Log.i("devtrace", "upfileThread JSONObject error="+e.toString());
									}
								}else {
									try {  
										result2 = new JSONObject(resultInfo3).get("Result").toString();
									} catch (Exception e) {
										Log.i("devtrace", "upfileThread JSONObject error="+e.toString());
									}
								}
									
								MyLog.write("feedBack", "result2="+result2);
								if(result2.equals("1"))
								{
									Message msg = new Message();
									msg.getData().putByte("result", (byte) 1);
									msg.what = 1;
									if (FeadBackActivity.handler!= null)
										FeadBackActivity.handler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.getData().putByte("result", (byte) 2);
									msg.what = 1;
									if (FeadBackActivity.handler!= null)
										FeadBackActivity.handler.sendMessage(msg);
								}
							}else{
								Log.i("devtrace", "feed3 postUrl="+postUrl);
								HttpsURLConnection.setFollowRedirects(true);
								HttpsURLConnection rc2 = (HttpsURLConnection) new URL(postUrl).openConnection();        
								rc2.setInstanceFollowRedirects(true);
								rc2.setRequestMethod("POST");
								rc2.setRequestProperty("Connection", "Keep-Alive");
								rc2.setRequestProperty("Charset", "UTF-8");
								rc2.setDoOutput(true);
								rc2.setDoInput(true);
								Log.i("devtrace", "postUrl="+postUrl);
								HttpsURLConnectionTest(rc2);
								rc2.setReadTimeout(30000);

								Log.i("devtrace", "ChatMessageadapter openUrl 1");
								InputStream is3 = rc2.getInputStream();

								Log.i("devtrace", "ChatMessageadapter openUrl 2");
								InputStreamReader isr3 = new InputStreamReader(is3);  
								BufferedReader br3 = new BufferedReader(isr3);  
								String resultInfo3 = br3.readLine();
								is3.close();
								rc2.disconnect();
								Log.i("devtrace", "resultInfo2="+resultInfo3);
								MyLog.write("feedBack", "resultInfo2="+resultInfo3);
								String result2 = "";
								if(resultInfo3 != null && resultInfo3.indexOf("[")>=0){
									String resonseInfo2s = resultInfo3.substring(resultInfo3.indexOf("[")+1, resultInfo3.lastIndexOf("]"));
									try {  
										result2 = new JSONObject(resonseInfo2s).get("Result").toString();
									} catch (Exception e) {
										Log.i("devtrace", "upfileThread JSONObject error="+e.toString());
									}
								}else {
									try {  
										result2 = new JSONObject(resultInfo3).get("Result").toString();
									} catch (Exception e) {
										Log.i("devtrace", "upfileThread JSONObject error="+e.toString());
									}
								}
									
								MyLog.write("feedBack", "result2="+result2);
								if(result2.equals("1"))
								{
									Message msg = new Message();
									msg.getData().putByte("result", (byte) 1);
									msg.what = 1;
									if (FeadBackActivity.handler!= null)
										FeadBackActivity.handler.sendMessage(msg);
								}else{
									Message msg = new Message();
									msg.getData().putByte("result", (byte) 2);
									msg.what = 1;
									if (FeadBackActivity.handler!= null)
										FeadBackActivity.handler.sendMessage(msg);
								}
							}
						}else {
							Message msg = new Message();
							msg.getData().putByte("result", (byte) 2);
							msg.what = 1;
							if (FeadBackActivity.handler!= null)
								FeadBackActivity.handler.sendMessage(msg);
						}
				        
				 		dos.close();
				 		is2.close();
					}catch(Exception e){
						e.printStackTrace();
						Log.i("devtrace", "UpTipFileSocket error1="+e.toString());
						Message msg = new Message();
						msg.getData().putByte("result", (byte) 2);
						msg.what = 1;
						if (FeadBackActivity.handler!= null)
							FeadBackActivity.handler.sendMessage(msg);
					}finally{
						FileUtils.closeQuietly(dos);
						FileUtils.closeQuietly(is2);
						if(rc != null)
							rc.disconnect();
					}
				}
				// Thread.run with no Runnable target does nothing, so this call has no effect.
				super.run();
			}
			
			
		}.start();
	}
	
	
	/**
	 * Builds a TLS context with default key managers, trust managers and a new SecureRandom. It
	 * installs that context's socket factory and a strict host-name verifier as process-wide
	 * defaults for HttpsURLConnection, without touching the rc argument itself. If TLS setup
	 * throws, the default socket factory is left unchanged, but the verifier is still set.
	 */
	public void HttpsURLConnectionTest(HttpsURLConnection rc){
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			// 使用系统默认的证书校验
			sslContext.init(null, null, new SecureRandom());
		} catch (GeneralSecurityException e) {
		}
		if (sslContext != null)
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		
	}
	
	
	/**
	 * Callbacks run on whichever thread runs the upload or the watchdog, so they are not on the
	 * main thread unless UpFileSocket is called there. onFail may come from the watchdog while the
	 * upload thread is still finishing.
	 */
	public interface HttpSendFileListener{
		public void onSuccess(MessageEntity message, int msgSeq);
		public void onFail(MessageEntity message, int msgSeq);
		public void onProgress(MessageEntity message);
	}
}
