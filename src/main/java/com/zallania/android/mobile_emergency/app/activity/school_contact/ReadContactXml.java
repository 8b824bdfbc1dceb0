/*
 * Downloads a contact XML over HTTP or HTTPS on a background thread and saves it under the
 * account's organization/xml directory. The file is written under a timestamped name and renamed
 * to contact.xml, then ReadContactXmlByPull parses contact.xml, or contact2.xml when none exists.
 * Progress is shared through static state: ReadContactXmlFinished here, ReadXML.localContact,
 * EmergencyContactsActivity.isUpdateNow, and the handlers of two activities. readContact starts
 * the work: it calls readContactByThreads with flag 1 and, if that returns true, again with flag
 * 2.
 */
package com.zallania.android.mobile_emergency.app.activity.school_contact;

import android.os.Message;
import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.emergency.EmergencyContactsActivity;
import com.zallania.android.mobile_emergency.app.activity.emergency.ReadXML;
import com.zallania.android.mobile_emergency.app.activity.notice.ChooseNoticeMembersActivity;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.log.MyLog;
import com.zallania.support.JNIMsgProxy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ReadContactXml {
	BufferedInputStream inputStream;
    FileInputStream fileInputStream;
    
    /**
     * Set by readContact and passed on to readLocalContact.
     */
    int readContactCount=0;
    /**
     * Static and shared across instances: the constructor clears it, and a failed connection, a
     * failed copy or the end of parsing sets it.
     */
    public static boolean ReadContactXmlFinished=false;
    FileOutputStream contactOutputStream;

    // validates certificates with the platform's default trust store
    private class MyX509TrustManager implements X509TrustManager {

        /**
         * Stays null if the factory throws or offers no X509 manager; both check methods then
         * reject every certificate.
         */
        private X509TrustManager defaultTrustManager;

        MyX509TrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trust store.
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

        public X509Certificate[] getAcceptedIssuers() {
            if (defaultTrustManager == null) {
                return new X509Certificate[0];
            }
            return defaultTrustManager.getAcceptedIssuers();
        }

        public void checkClientTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkClientTrusted(certs, authType);
        }

        public void checkServerTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkServerTrusted(certs, authType);
        }
    }

	/**
	 * Installs the TLS context and a strict hostname verifier as process-wide HttpsURLConnection
	 * defaults.
	 */
	public void HttpsURLConnectionTest(HttpsURLConnection urlConnection) {
		// 创建SSLContext对象，并使用我们指定的信任管理器初始化
		TrustManager[] tm = { new MyX509TrustManager() };
		// If creating or initialising the context fails, the default socket factory stays
		// unchanged, but the hostname verifier is still set.
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, tm, new SecureRandom());
		} catch (GeneralSecurityException e) {
		}
		// 获取上面创建的SSLSocketFactory对象
		if (sslContext != null) {
			javax.net.ssl.SSLSocketFactory ssf = sslContext.getSocketFactory();
			// set as the default factory for all HTTPS connections
			HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
		}
		
		HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
	}
	
	/**
	 * Chooses HTTPS by a case-insensitive "https:" prefix on the trimmed URL. Returns null after
	 * setting ReadContactXmlFinished when the URL is malformed or the connection fails.
	 */
	public InputStream openConn(String ws_url){
		InputStream input = null;
		
		if (ws_url.trim().toLowerCase().startsWith("https:")) {
			try {				
				HttpsURLConnection urlConnection_https = (HttpsURLConnection) new URL(ws_url)
						.openConnection();
				
				HttpsURLConnectionTest(urlConnection_https);
					
				// 1000 * 40 ms gives a 40 second read timeout.
				urlConnection_https.setReadTimeout(1000 * 40);
				// 连接请求某个网络
				urlConnection_https.connect();
				// 获取服务器返回数据
				input = urlConnection_https.getInputStream();
			} catch (MalformedURLException e) {
				ReadContactXmlFinished=true;
				e.printStackTrace();
			} catch (IOException e) {
				ReadContactXmlFinished=true;
				e.printStackTrace();
			}
		} else {
			try {
				// 创建一个URL
				HttpURLConnection urlConnection = (HttpURLConnection) new URL(ws_url)
						.openConnection();
				urlConnection.setReadTimeout(1000 * 40);
				// 连接请求某个网络
				urlConnection.connect();
				// 获取服务器返回数据
				input = urlConnection.getInputStream();
			} catch (MalformedURLException e) {
				ReadContactXmlFinished=true;
				e.printStackTrace();
			} catch (IOException e) {
				ReadContactXmlFinished=true;
				e.printStackTrace();
			}
		}
		
		return input;
	}
	
	public ReadContactXml() {
		ReadContactXmlFinished=false;
	}
	
	/**
	 * Stores the count and starts the background thread, returning at once.
	 */
	public void readContact (int readContactCount) {
		this.readContactCount=readContactCount;

		MyLog.write("lujingang", "readContact1");
        Thread thread = new Thread(){
            public void run() {
            	MyLog.write("lujingang", "readContact2");
                boolean isError=readContactByThreads(JNIMsgProxy.dir_url, 1);
                MyLog.write("lujingang", "readContact3 isError="+isError+"JNIMsgProxy.dir_url="+JNIMsgProxy.dir_url);
                
				// retry once when the first download failed
				if (isError) {
					String url=JNIMsgProxy.dir_url;
					readContactByThreads(url, 2);
				}
                super.run();
            }
        };        
        thread.start();
    }
	
	/**
	 * The copy goes to a file named from the current millisecond count, so a partial download
	 * never overwrites contact.xml. Returns true on the flag 1 early exit or when the rename step
	 * throws.
	 */
	public boolean readContactByThreads(String url, int flag) {
		// Stays false while downloading and parsing, and is set true once parsing is done.
		ReadXML.localContact=false;
		
		String contactname=System.currentTimeMillis()+".xml";
		boolean isError = false;
		boolean downloaded = false;
		FileOutputStream outputStream = null;
		InputStream input = null;
		
		try {
			MyLog.write("readContactByThreads", "start1");
			try {
				File file=null;
				// mkdirs also creates missing parents; its failures are ignored, and a missing
				// directory then makes the FileOutputStream below throw into the outer catch.
				file =new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml");
				if(!file.exists()){
					file.mkdirs();
				}	
			}catch(Exception error)
			{
			}
			
			//save contact.xml
			outputStream =new FileOutputStream(new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/"+contactname));	
			// When openConn returns null, the read below throws and the outer catch handles it,
			// leaving an empty timestamped file.
			input=openConn(url);

			byte[] buf = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((len = input.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			MyLog.write("readContactByThreads", "start2");
			input.close();
			outputStream.flush();
			outputStream.close();
			// Only a complete copy sets this, and only then is the file renamed.
			downloaded = true;
			MyLog.write("readContactByThreads", "start3");
		} catch (Exception e) {
			// Both streams are closed on failure; the partial file stays on disk under its
			// timestamped name.
			if (input != null) {
				try { input.close(); } catch (IOException e2) { }
			}
			if (outputStream != null) {
				try { outputStream.close(); } catch (IOException e2) { }
			}
			// isError is set here only if the logging call itself throws.
			try {
				ReadContactXmlFinished=true;
				MyLog.write("readContactByThreads", "start error="+e.toString());
			} catch (Exception e1) {
				ReadContactXmlFinished=true;
				e1.printStackTrace();
				isError = true;
			}
		}
		if (!isError) {
			try {
				// On the first attempt after a failure, posts message 8 to
				// EmergencyContactsActivity when JNIMsgProxy.flag names that activity, then
				// returns true so readContact retries.
				if (ReadContactXmlFinished && flag==1) {
					if (JNIMsgProxy.flag.equals("EmergencyContactsActivity")
							&& EmergencyContactsActivity.handler != null) {
						Log.i("lujingang", "contact finished2");
						Message message = new Message();
						message.what = 8;
						EmergencyContactsActivity.handler.sendMessage(message);
					}
					EmergencyContactsActivity.isUpdateNow=false;
					return true;
				}
				if (downloaded) {
					// Moves the finished download onto contact.xml, the name read below.
					new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/"+contactname).renameTo(new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/contact.xml"));
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				ReadContactXmlFinished=true;
				e.printStackTrace();
				isError = true;
			}
		}
		
		// Parsing runs even after a failed download, using whichever contact.xml or contact2.xml
		// already exists.
		ReadXML.localContact=false;		
		ReadContactXmlByPull readContactXmlByPull = new ReadContactXmlByPull();
	    File inputFile =new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/contact.xml");

		// fall back to contact2.xml when no contact.xml is present
		if(!inputFile.exists()){							
			readContactXmlByPull.readLocalContact (new File(Constants.getSDPath()+"/JalsaTec/"+Constants.account+"/organization/"+Constants.account+"/xml/contact2.xml"), readContactCount, 0);
		}
		else {			
			readContactXmlByPull.readLocalContact (inputFile, readContactCount, 1);
        }	
		
		// These flags tell other screens that the contact data is ready.
		EmergencyContactsActivity.isUpdateNow=false;
        ReadContactXmlFinished=true;
        ReadXML.localContact=true;
        
        // Notifies ChooseNoticeMembersActivity with message 3 after one second, only when it is
        // the current context and its handler exists.
        if (Constants.mContext!=null &&
        		Constants.mContext instanceof ChooseNoticeMembersActivity) {
        	if (ChooseNoticeMembersActivity.handler !=null)
        	ChooseNoticeMembersActivity.handler.sendEmptyMessageDelayed(3, 1000);
        }
        return isError;
    }
}
