/*
 * Sends a byte body as a JSON POST on a new background thread and reports the integer "result"
 * field of the reply through a ReqListener. initPostHttps first rewrites the URL to https and sets
 * process-wide TLS defaults; initPostHttp uses the path as given. Both read the whole response,
 * lowercase it, parse it as a JSON object and call onLoadFinish, or call onLoadFail when a step
 * throws. The listener is called on the worker thread, not the caller's.
 */
package com.zallania.support;

import android.util.Log;

import com.zallania.jalsatec.utils.FileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONObject;

public class RegisterReq {
	JSONObject jsonObject;
	/**
	 * Sets a TLS SSLContext, built with default key and trust managers, as the default socket
	 * factory for HttpsURLConnection, and sets the strict hostname verifier as the default; the
	 * passed connection is not configured directly. If getInstance or init throws, the socket
	 * factory default stays as it was, but the verifier is still set.
	 */
	public void HttpsURLConnectionTest(HttpsURLConnection httpsURLConnection) {

		SSLContext ctx = null;
		try {

			// null trust managers select the platform's default certificate checks
			ctx = SSLContext.getInstance("TLS");

			ctx.init(null, null, new SecureRandom());

		} catch (GeneralSecurityException e) {
		}

		if (ctx != null) {
			HttpsURLConnection
					.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		}

		HttpsURLConnection
				.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

	}
	
	/**
	 * Returns at once; the request runs on a new thread started by each call.
	 */
	public void initPostHttps(final String path, final byte data[],final ReqListener reqListener) {
		new Thread() {
			public void run() {
				URL url;
				HttpsURLConnection httpsURLConnection = null;
				DataOutputStream dataOutputStream;
				String line = "";
				try {
					String rePath = path;
					if (path.indexOf("https")<0) {
						rePath = path.replace("http:", "https:");
					}
					url = new URL(rePath);
					httpsURLConnection = (HttpsURLConnection) url
							.openConnection();
					HttpsURLConnectionTest(httpsURLConnection);
					if (httpsURLConnection == null) {
						return;
					}
					httpsURLConnection.setDoOutput(true);
					// Only a 5000 ms connect timeout is set here; no read timeout is set.
					httpsURLConnection.setConnectTimeout(5000);
					httpsURLConnection.setRequestMethod("POST");
					httpsURLConnection.setRequestProperty("Content-Type","application/json");
					dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
					dataOutputStream.write(data);
					dataOutputStream.flush();
					dataOutputStream.close();
				} catch (Exception e) {
					// Any failure while opening the connection or writing the body reports
					// onLoadFail once and ends the thread before the response is read.
					Log.i("alexdoe", "initPostHttps error1=="+e.toString());
					reqListener.onLoadFail();
					e.printStackTrace();
					return;
				}
				InputStream in = null;
				BufferedReader aReader = null;
				try {
					in = httpsURLConnection.getInputStream();
					aReader = new BufferedReader(
                            new InputStreamReader(in));					
					httpsURLConnection.getResponseMessage();
					String readLine;
					// Lines are joined with no separator, so line breaks in the body are dropped.
					while ((readLine = aReader.readLine()) != null) {
						line+=readLine;
					}
					if (line != null) {
						int result = 0;
						// Lowercasing the whole body makes the key match in any case, so
						// {"Result":1} becomes {"result":1} and gives 1; string values are
						// lowercased as well.
						line = line.toLowerCase();
						try {
							String jsonString = line
									.toLowerCase();
							JSONObject jsonObject = new JSONObject(jsonString);
							// A body that is not a JSON object, or has no integer "result", leaves
							// result at 0, and onLoadFinish(0) is still called rather than
							// onLoadFail.
							result = jsonObject.getInt("result");
						} catch (Exception e) {
						}
						reqListener.onLoadFinish(result);
						Log.i("alexdoe", "line="+line+"result="+result);
					}else {
						reqListener.onLoadFail();
					}
					in.close();
					aReader.close();

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("alexdoe", "initPostHttps error2=="+e.toString());
					reqListener.onLoadFail();
				} finally {
					// Runs after both success and failure, so the reader is closed and the
					// connection disconnected on every path past the write step.
					close(aReader, in, httpsURLConnection);
				}
				super.run();
			};
		}.start();
	};
	
	/**
	 * Same read and parse flow as initPostHttps, but with the path unchanged and no TLS defaults;
	 * a failure while opening or writing is only printed, and the thread still goes on to read the
	 * response, where a failure reports onLoadFail.
	 */
	public void initPostHttp(final String path, final byte data[],final ReqListener reqListener) {
		new Thread() {
			public void run() {
				Log.i("alexdoe", "path="+path);
				URL url;
				HttpURLConnection httpURLConnection = null;
				DataOutputStream dataOutputStream;
				String line = "";
				try {
					url = new URL(path);
					httpURLConnection = (HttpURLConnection) url
							.openConnection();
					if (httpURLConnection == null) {
						return;
					}
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setConnectTimeout(5000);
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setRequestProperty("Content-Type","application/json");
					dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
					dataOutputStream.write(data);
					dataOutputStream.flush();
					dataOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				InputStream in = null;
				BufferedReader aReader = null;
				try {
					in = httpURLConnection.getInputStream();
					aReader = new BufferedReader(
                            new InputStreamReader(in));					
					httpURLConnection.getResponseMessage();
					String readLine;
					while ((readLine = aReader.readLine()) != null) {
						line+=readLine;
					}
					if (line != null) {
						int result = 0;
						line = line.toLowerCase();
						try {
							String jsonString = line
									.toLowerCase();
							JSONObject jsonObject = new JSONObject(jsonString);
							result = jsonObject.getInt("result");
						} catch (Exception e) {
						}
						Log.i("alexdoe", "line="+line+"result="+result);
						reqListener.onLoadFinish(result);
					}else {
						reqListener.onLoadFail();
					}
					in.close();
					aReader.close();

				} catch (Exception e) {
					e.printStackTrace();
					reqListener.onLoadFail();
				} finally {
					close(aReader, in, httpURLConnection);
				}
				super.run();
			};
		}.start();
	};
	
	/**
	 * onLoadFinish receives the parsed result, or 0 when it could not be read; both methods run on
	 * the request's worker thread.
	 */
	public interface ReqListener {
		public void onLoadFinish(int result);
		public void onLoadFail();
		
	}

	/** Closes the reader, or the stream when no reader was made, and disconnects the connection. */
	private static void close(BufferedReader aReader, InputStream in, HttpURLConnection connection) {
		FileUtils.closeQuietly(aReader != null ? aReader : in);
		if (connection != null) {
			connection.disconnect();
		}
	}
}
