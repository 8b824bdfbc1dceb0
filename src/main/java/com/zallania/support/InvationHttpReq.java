/*
 * Sends a byte array as a JSON POST body on a new background thread and hands the whole response
 * text, with line breaks dropped, to a ReqListener. initPostHttps forces the https scheme and sets
 * process-wide TLS defaults whose trust manager delegates to the platform default one;
 * initPostHttp posts to the path as given. Listener callbacks run on that background thread, not
 * on the caller's.
 */
package com.zallania.support;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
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
import org.json.JSONObject;

public class InvationHttpReq {
	JSONObject jsonObject;
	
	/**
	 * Called from the worker thread that each post method starts.
	 */
	public interface ReqListener{
		void onLoadFinish(String responseTxt);
		void onLoadFail();
	}
	
	/**
	 * Delegates to the first X509TrustManager of the platform default factory, and rejects every
	 * chain when there is none.
	 */
	private class MyX509TrustManager implements X509TrustManager{

		// platform trust manager that performs the actual certificate validation
		private X509TrustManager defaultTrustManager;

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
		public void checkClientTrusted(
				java.security.cert.X509Certificate[] arg0, String arg1)
				throws CertificateException {
			if (defaultTrustManager == null)
				throw new CertificateException("No default trust manager");
			defaultTrustManager.checkClientTrusted(arg0, arg1);
		}
		@Override
		public void checkServerTrusted(
				java.security.cert.X509Certificate[] arg0, String arg1)
				throws CertificateException {
			if (defaultTrustManager == null)
				throw new CertificateException("No default trust manager");
			defaultTrustManager.checkServerTrusted(arg0, arg1);
		}
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			if (defaultTrustManager == null)
				return new X509Certificate[0];
			return defaultTrustManager.getAcceptedIssuers();
		}

		
	}
	/**
	 * Sets the process-wide HTTPS socket factory and strict host name verifier; urlConn itself is
	 * not used.
	 */
	public void HttpsURLConnectionTest(HttpsURLConnection urlConn) {
		X509TrustManager[] trustManagers = new X509TrustManager[] { new MyX509TrustManager() };

		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagers, new SecureRandom());

		} catch (GeneralSecurityException e) {
		}
		if (sslContext != null)
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
	}
	/**
	 * Calls onLoadFail when connecting, sending or reading throws. Otherwise it passes the
	 * lowercased body to onLoadFinish.
	 */
	public void initPostHttps(final String path,final byte[] data,final ReqListener listener){
		new Thread(){
			public void run() {
				String line ="";
				URL url;
				HttpsURLConnection httpsURLConnection = null;
				DataOutputStream dataOutputStream;
				try {
					String tempData = path;
					int position = tempData.indexOf("https");
					if(position < 0){
						tempData = tempData.replace("http:", "https:");
					}
					url = new URL(tempData);
					httpsURLConnection = (HttpsURLConnection) url.openConnection();
					HttpsURLConnectionTest(httpsURLConnection);
					if(httpsURLConnection == null){
						return ;
					}
					httpsURLConnection.setDoOutput(true);
					// The 5-second limit applies to connecting only.
					httpsURLConnection.setConnectTimeout(5000);
					httpsURLConnection.setRequestMethod("POST");
					//设置参数格式
					httpsURLConnection.setRequestProperty("Content-Type", "application/json");
					// Opening the output stream connects, and the body bytes are written
					// unchanged.
					dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
					dataOutputStream.write(data);
					dataOutputStream.flush();
					dataOutputStream.close();
				} catch (Exception e) {
					Log.i("lujingang", "initPostHttps error1=="+e.toString());
					listener.onLoadFail();
					e.printStackTrace();
					return;
				}
				try {
					InputStream inputStream = httpsURLConnection.getInputStream();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
					httpsURLConnection.getResponseMessage();
					String readLine;
					while((readLine = bufferedReader.readLine()) != null){
						line += readLine;
					}
					
					if(line != null)
					{
						// The body is lowercased before both the JSON parse and onLoadFinish, so
						// listeners see lowercase keys and values.
						line=line.toLowerCase();
						int result=0;
						// The parsed result is only logged. A body that is not JSON or has no
						// integer result leaves it at 0 without a failure.
						try {
							String lowLine= line.toLowerCase();
							JSONObject object = new JSONObject(lowLine);
							result = object.getInt("result");
						} catch (Exception e) {
						}
					
						listener.onLoadFinish(line);
						Log.i("lujingang", "line="+line+"result="+result);
	                }else{
					
						listener.onLoadFail();
						
					}
					inputStream.close();
					bufferedReader.close();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("lujingang", "initPostHttps error2=="+e.toString());
					listener.onLoadFail();
				}
				super.run();
			}
		}.start();
	}
	
	
	/**
	 * Unlike initPostHttps, a failure while sending is only printed. The read below then runs and
	 * calls onLoadFail if it throws, including when no connection was created.
	 */
	public void initPostHttp(final String path,final byte[] data,final ReqListener listener){
		new Thread(){
			public void run() {
				String line ="";
				URL url;
				HttpURLConnection httpURLConnection = null;
				DataOutputStream dataOutputStream;
				try {
					Log.i("lujingang", "path="+path);
					url = new URL(path);
					httpURLConnection = (HttpURLConnection) url.openConnection();
					if(httpURLConnection == null){
						return ;
					}
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setConnectTimeout(5000);
					httpURLConnection.setRequestMethod("POST");
					//设置参数格式
					httpURLConnection.setRequestProperty("Content-Type", "application/json");
					dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
					dataOutputStream.write(data);
					dataOutputStream.flush();
					dataOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					InputStream inputStream = httpURLConnection.getInputStream();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
					httpURLConnection.getResponseMessage();
					String readLine;
					while((readLine = bufferedReader.readLine()) != null){
						line += readLine;
					}
					
					if(line != null)
					{
						// Passes the body without lowercasing it.
						listener.onLoadFinish(line);
					}else{
						
						listener.onLoadFail();
						
					}
					inputStream.close();
					bufferedReader.close();
				} catch (Exception e) {
					e.printStackTrace();
					listener.onLoadFail();
				}
				super.run();
			}
		}.start();
	}
}
