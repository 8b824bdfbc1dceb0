/*
 * Sends a byte array as a JSON POST on a new background thread and passes the response body, or a
 * failure, to a ReqListener. initPostHttps forces an https URL and installs process-wide TLS
 * defaults: certificates are checked against the platform trust store, and host names are verified
 * strictly. initPostHttp posts to the URL with whatever scheme it has. Listener callbacks run on
 * the new thread, not on the caller's.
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

public class StatisticHttpReq {
	JSONObject jsonObject;

	/**
	 * onLoadFinish receives the whole body with its line breaks removed; onLoadFail carries no
	 * detail.
	 */
	public interface ReqListener {
		public void onLoadFinish(String result);

		public void onLoadFail();
	}

	/**
	 * Installs a default TLS context whose server certificates are checked against the system trust store.
	 */
	public void HttpsURLConnectionTest(HttpsURLConnection httpURLConnection) {
		// If building the trust manager or the context fails, sslContext stays null and the
		// default socket factory is left as it was. The strict host name verifier below is
		// installed in either case.
		SSLContext sslContext = null;
		try {
			TrustManager[] tm = { new MyX509TrustManager() };
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, tm, new SecureRandom());
		} catch (GeneralSecurityException e) {
		}
		if (sslContext != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
		}
		HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
	}

	/**
	 * Delegates every check to the first X509TrustManager the platform factory returns, so it
	 * accepts what the system trust store accepts.
	 */
	private class MyX509TrustManager implements X509TrustManager {
		private X509TrustManager defaultTrustManager;

		MyX509TrustManager() throws GeneralSecurityException {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default trust anchors.
			factory.init((KeyStore) null);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					defaultTrustManager = (X509TrustManager) trustManager;
					break;
				}
			}
			// This exception is caught in HttpsURLConnectionTest, which then leaves the default
			// socket factory unchanged.
			if (defaultTrustManager == null) {
				throw new GeneralSecurityException("No default X509TrustManager");
			}
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			defaultTrustManager.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			defaultTrustManager.checkServerTrusted(chain, authType);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager.getAcceptedIssuers();
		}
	}

	/**
	 * Each call starts its own thread. The body is written in a first try and the response is read
	 * in a second, and each step reports its own failure through onLoadFail.
	 */
	public void initPostHttps(final String path, final byte[] congfig, final ReqListener mListener) {
		new Thread() {
			@Override
			public void run() {
				String path1 = "";
				URL url;
				HttpsURLConnection httpsURLConnection = null;
				DataOutputStream dataOutputStream;
				String line = "";
				try {
					// Rewrites the URL only when the text contains no "https" at all, so an http:
					// prefix becomes https:. A URL with any other scheme is left unchanged; its
					// cast to HttpsURLConnection then fails and is reported through onLoadFail.
					if (path.indexOf("https") < 0) {
						path1 = path.replace("http:", "https:");
					} else {
						path1 = path;
					}
					url = new URL(path1);
					httpsURLConnection = (HttpsURLConnection) url.openConnection();
					HttpsURLConnectionTest(httpsURLConnection);
					if (httpsURLConnection == null)
						return;
					httpsURLConnection.setDoOutput(true);
					// Only the connect phase is bounded, at 5000 ms.
					httpsURLConnection.setConnectTimeout(5000);
					httpsURLConnection.setRequestMethod("POST");
					httpsURLConnection.setRequestProperty("Content-Type", "application/json");
					dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
					dataOutputStream.write(congfig);
					dataOutputStream.flush();
					dataOutputStream.close();
				} catch (Exception e) {
					// Any failure while connecting or writing is logged, reported through
					// onLoadFail, and ends the thread.
					Log.i("devuser", "initPostHttps error1==" + e.toString());
					mListener.onLoadFail();
					e.printStackTrace();
					return;
				}
				try {
					InputStream is = httpsURLConnection.getInputStream();
					BufferedReader in = new BufferedReader(new InputStreamReader(is));
					httpsURLConnection.getResponseMessage();
					String buffer;
					// readLine drops line terminators, so a body with the lines "a" and "b"
					// arrives as "ab".
					while ((buffer = in.readLine()) != null) {
						line += buffer;
					}
					if (line != null) {
						// The listener receives the lower-cased body. The result field is parsed
						// only for the log line, and a parse failure leaves it at 0.
						line = line.toLowerCase();
                        int result=0;
						try {
							JSONObject jObject = new JSONObject(line.toLowerCase());
							result = jObject.getInt("result");
						} catch (Exception e) {
						}
						mListener.onLoadFinish(line);
						Log.i("devuser", "line=" + line+ "result="+ result);
					} else
						mListener.onLoadFail();
					is.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("devuser", "initPostHttps error2==" + e.toString());
					mListener.onLoadFail();
				} finally {
					// Disconnects whether the read succeeded or not.
					if (httpsURLConnection != null)
						httpsURLConnection.disconnect();
				}
				super.run();
			}
		}.start();
	}

	/**
	 * Same flow as initPostHttps, but it uses the URL as given, without scheme rewriting or TLS
	 * setup, and passes the body on in its original case.
	 */
	public void initPostHttp(final String path, final byte[] congfig, final ReqListener mListener) {
		new Thread() {
			@Override
			public void run() {
				Log.i("devuser", "path=" + path);
				URL url;
				HttpURLConnection httpURLConnection = null;
				DataOutputStream dataOutputStream;
				String line = "";
				try {
					url = new URL(path);
					httpURLConnection = (HttpURLConnection) url.openConnection();
					if (httpURLConnection == null)
						return;
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setConnectTimeout(5000);
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setRequestProperty("Content-Type", "application/json");
					dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
					dataOutputStream.write(congfig);
					dataOutputStream.flush();
					dataOutputStream.close();
				} catch (Exception e) {
					// A connect or write failure is only printed here; the read step below still
					// runs.
					e.printStackTrace();
				}
				try {
					InputStream is = httpURLConnection.getInputStream();
					BufferedReader in = new BufferedReader(new InputStreamReader(is));
					httpURLConnection.getResponseMessage();
					String buffer;
					while ((buffer = in.readLine()) != null) {
						line += buffer;
					}
					if (line != null)
						mListener.onLoadFinish(line);
					else
						mListener.onLoadFail();
					is.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
					mListener.onLoadFail();
				} finally {
					if (httpURLConnection != null)
						httpURLConnection.disconnect();
				}
				super.run();
			}
		}.start();
	}
}
