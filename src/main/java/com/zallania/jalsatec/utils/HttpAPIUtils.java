/*
 * Builds JSON request bodies for the app's HTTP APIs, posts them from a background executor and
 * hands each reply to an HttpDataResListener. Each public request method copies the current
 * Constants values into a JSONObject on the calling thread. It then queues a task on
 * LoginActivity.cachedExecutorService that calls initPostHttps with an integer request type.
 * initPostHttps picks plain HTTP or HTTPS from the URL scheme, posts the bytes and uses the
 * request type to choose which listener callback gets the reply text, or for type 37 the path of a
 * downloaded file. Failures are reported through the listener's two requestFailed overloads, and
 * all callbacks run on the executor thread.
 */
package com.zallania.jalsatec.utils;

import android.util.Log;

import com.zallania.android.mobile_emergency.app.activity.LoginActivity;
import com.zallania.jalsatec.interfaces.HttpDataResListener;
import com.zallania.log.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpAPIUtils {
	/**
	 * Receives every reply and failure; the queued tasks read this field when they run, so its
	 * callbacks are invoked on the executor thread, not the caller's.
	 */
	HttpDataResListener httpDataResListener;

	public HttpAPIUtils(HttpDataResListener httpDataResListener) {
		super();
		this.httpDataResListener = httpDataResListener;
	}

	/**
	 * Posts request type 1 to QR_CODE_INFO_API plus "getQrCodeInfo" with id 0, so the reply
	 * arrives as getQRCode_info_res(0, json).
	 */
	public void getMyAccountQRCodeInfo() {
		JSONObject api_data_jsonObj = new JSONObject();
		try {
			api_data_jsonObj.put("userId", Constants.shortNum);
			api_data_jsonObj.put("token", Constants.online_token);
			api_data_jsonObj.put("source", 9);
			// The body is fixed here, before queuing, so later changes to shortNum or online_token
			// do not alter a request already queued.
			final String jsonStr = api_data_jsonObj.toString();
			MyLog.write("lujingang", "getQRCodeInfo userId=" + Constants.shortNum);
			// Only the network call runs on the shared executor; if building the body throws
			// JSONException, it is caught on the caller thread and nothing is queued.
			LoginActivity.cachedExecutorService.execute(new Runnable() {
				public void run() {
					String getQRCodeInfoApiDomain = Constants.QR_CODE_INFO_API;
					initPostHttps(0, getQRCodeInfoApiDomain + "getQrCodeInfo",
							1, jsonStr.getBytes(), httpDataResListener);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends requestType 43; the reply goes to getJalsatecConfigUrl_res. This body names the token
	 * "onlineToken", while the QR calls use "token".
	 */
	public void getJalsatecConfigUrl() {
		JSONObject api_data_jsonObj = new JSONObject();
		try {
			api_data_jsonObj.put("onlineToken", Constants.online_token);
			api_data_jsonObj.put("userId", Constants.shortNum);
			api_data_jsonObj.put("source", 9);
			final String jsonStr = api_data_jsonObj.toString();
			LoginActivity.cachedExecutorService.execute(new Runnable() {
				public void run() {
					initPostHttps(0, Constants.JALSATEC_CONFIG_API
							+ "getJalsatecConfig", 43, jsonStr.getBytes(),
							httpDataResListener);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts request type 39 with a blank account and password, and the reply goes to
	 * getOMASInfo_res.
	 */
	public void getOMASInfo(String device_uuid, int login_type, int auth_type,
			String device_model, String system_version, int app_version, int device_type,
			int network) {
		JSONObject api_data_jsonObj = new JSONObject();
		try {
			int real_network_type = network;
			// A network value of 0 is sent as 4 and any other value is sent as given, for example
			// 0 becomes 4 and 2 stays 2.
			if (network == 0) {
				real_network_type = 4;
			}
			api_data_jsonObj.put("account", "");
			api_data_jsonObj.put("password", "");
			api_data_jsonObj.put("device_uuid", device_uuid);
			api_data_jsonObj.put("login_type", login_type);
			api_data_jsonObj.put("auth_type", auth_type);
			api_data_jsonObj.put("device_model", device_model);
			api_data_jsonObj.put("system_version", system_version);
			api_data_jsonObj.put("app_version", app_version);
			api_data_jsonObj.put("device_type", device_type);
			api_data_jsonObj.put("network", real_network_type);
			final String jsonStr = api_data_jsonObj.toString();
			MyLog.write("lujingang", "getOMASInfo=" + jsonStr);
			LoginActivity.cachedExecutorService.execute(new Runnable() {
				public void run() {
					// serverAddr is read when the task runs, not when the method is called, unlike
					// the body fields, which are fixed beforehand.
					String getOMASInfoDomain = "https://http-"
							+ Constants.serverAddr + "/";
					initPostHttps(0, getOMASInfoDomain, 39,
							jsonStr.getBytes(), httpDataResListener);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the same body and network mapping as getOMASInfo, but with the real credentials and
	 * request type 40, and the reply goes to check_account_res.
	 */
	public void checkAccountReq(String account, String password, String device_uuid,
			int login_type, int auth_type, String device_model, String system_version,
			int app_version, int device_type, int network) {
		JSONObject api_data_jsonObj = new JSONObject();
		try {
			int real_network_type = network;
			if (network == 0) {
				real_network_type = 4;
			}
			api_data_jsonObj.put("account", account);
			api_data_jsonObj.put("password", password);
			api_data_jsonObj.put("device_uuid", device_uuid);
			api_data_jsonObj.put("login_type", login_type);
			api_data_jsonObj.put("auth_type", auth_type);
			api_data_jsonObj.put("device_model", device_model);
			api_data_jsonObj.put("system_version", system_version);
			api_data_jsonObj.put("app_version", app_version);
			api_data_jsonObj.put("device_type", device_type);
			api_data_jsonObj.put("network", real_network_type);
			final String jsonStr = api_data_jsonObj.toString();
			// Only the account is logged; the password goes only into the request body.
			MyLog.write("lujingang", "checkAccountReq account=" + account);
			LoginActivity.cachedExecutorService.execute(new Runnable() {
				public void run() {
					String checkAccountApiDomain = "https://http-"
							+ Constants.serverAddr + "/";
					initPostHttps(0, checkAccountApiDomain, 40,
							jsonStr.getBytes(), httpDataResListener);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the default zone's offset at this moment, daylight saving included, in whole hours
	 * as text.
	 */
	public String getGmtTimeZone() {
		TimeZone tz = TimeZone.getDefault();
		long timeTest = System.currentTimeMillis();
		// offset in whole hours
		String result = String.valueOf(tz.getOffset(timeTest)
				/ 3600000);
		return result;
	}

	/**
	 * Posts request type 42 with the trimmed QR code id and the hour offset from getGmtTimeZone,
	 * and the reply goes to getScanQrCodeResult_res. A null qrCodeId throws NullPointerException
	 * on the caller thread, since only JSONException is caught.
	 */
	public void getScanQRCodeResult(String qrCodeId) {
		JSONObject api_data_jsonObj = new JSONObject();
		try {
			api_data_jsonObj.put("userId", Constants.shortNum);
			api_data_jsonObj.put("token", Constants.online_token);
			api_data_jsonObj.put("source", 9);
			api_data_jsonObj.put("qrCodeId", qrCodeId.trim());
			api_data_jsonObj.put("timeZone", getGmtTimeZone());
			final String jsonStr = api_data_jsonObj.toString();
			MyLog.write("lujingang", "getQRCodeInfo qrCodeId=" + qrCodeId.trim());
			LoginActivity.cachedExecutorService.execute(new Runnable() {
				public void run() {
					String getQRCodeInfoApiDomain = Constants.QR_CODE_INFO_API;
					initPostHttps(0, getQRCodeInfoApiDomain
							+ "getScanQrCodeResult", 42, jsonStr.getBytes(),
							httpDataResListener);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests a staff photo as type 37, so initPostHttps saves the reply to a file and reports
	 * its path through getStudentPhotoInfo_res. Id 0 is passed, so failures are reported with id
	 * 0.
	 */
	public void getStaffPhotoInfo(final long userId, final String staffId,
			final long workSpaceId) {
		JSONObject api_data_jsonObj = new JSONObject();
		try {
			api_data_jsonObj.put("userId", userId);
			api_data_jsonObj.put("source", 2);
			api_data_jsonObj.put("token", Constants.online_token);
			api_data_jsonObj.put("type", 4);
			api_data_jsonObj.put("staffId", staffId);
			api_data_jsonObj.put("workSpaceId", workSpaceId);
			final String jsonStr = api_data_jsonObj.toString();
			LoginActivity.cachedExecutorService.execute(new Runnable() {
				public void run() {
					initPostHttps(0, Constants.REUNIFICATION_STUDENT_INFO_API
							+ "getStaffPhotoInfo", 37, jsonStr.getBytes(),
							httpDataResListener);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs the same type 37 file download as getStaffPhotoInfo against getStudentPhotoInfo, but
	 * passes groupId as the request id, so requestFailed reports that group.
	 */
	public void getSafetyiPassStudentPhotoInfo(final long groupId,
			final long userId, final String token, final String stuId,
			final long workSpaceId) {
		JSONObject api_data_jsonObj = new JSONObject();
		try {
			api_data_jsonObj.put("groupId", groupId);
			api_data_jsonObj.put("userId", userId);
			api_data_jsonObj.put("source", 2);
			api_data_jsonObj.put("token", Constants.online_token);
			api_data_jsonObj.put("type", 4);
			api_data_jsonObj.put("workSpaceId", workSpaceId);
			api_data_jsonObj.put("stuId", stuId);
			final String jsonStr = api_data_jsonObj.toString();
			LoginActivity.cachedExecutorService.execute(new Runnable() {
				public void run() {
					initPostHttps(groupId, Constants.REUNIFICATION_STUDENT_INFO_API
									+ "getStudentPhotoInfo", 37,
							jsonStr.getBytes(), httpDataResListener);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// Delegates certificate checks to the platform's default trust manager
	private class MyX509TrustManager implements X509TrustManager {
		/**
		 * Holds the first X509TrustManager offered by the default factory; the constructor throws
		 * rather than leave this null.
		 */
		private X509TrustManager defaultTrustManager;

		MyX509TrustManager() throws GeneralSecurityException {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's installed trust anchors.
			factory.init((KeyStore) null);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					defaultTrustManager = (X509TrustManager) trustManager;
					break;
				}
			}
			if (defaultTrustManager == null) {
				throw new GeneralSecurityException("No default X509TrustManager");
			}
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			defaultTrustManager.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			defaultTrustManager.checkServerTrusted(chain, authType);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager.getAcceptedIssuers();
		}
	}

	/**
	 * Installs process-wide defaults for HttpsURLConnection: a TLS socket factory built on
	 * MyX509TrustManager, and the strict hostname verifier. It runs before every HTTPS request and
	 * replaces the previous defaults each time. If building the context throws, the default socket
	 * factory stays as it was, but the hostname verifier is still set.
	 */
	public void HttpsURLConnectionTest(HttpsURLConnection conn) {

		SSLContext sslContext = null;
		try {
			TrustManager[] tm = { new MyX509TrustManager() };
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, tm, new SecureRandom());
		} catch (GeneralSecurityException e) {

		}

		if (sslContext != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
					.getSocketFactory());
		}
		HttpsURLConnection
				.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
	}

	/**
	 * Posts data as application/json and routes the reply by requestType. Types 1, 38, 39, 40, 42
	 * and 43 read the body as text and call their matching listener method, type 37 saves it to a
	 * file, and any other type reads and logs the reply but calls no callback. The id goes back
	 * only to getQRCode_info_res and requestFailed.
	 */
	public void initPostHttps(long id, String courseNameApiDomain,
			int requestType, byte[] data,
			HttpDataResListener httpDataResListener) {
		Log.i("lujingang", "initPostHttps data.length=" + data.length);
		String resultJson = null;
		// Only an https scheme, in any case, takes the HTTPS branch.
		if (!courseNameApiDomain.trim().toLowerCase().startsWith("https:")) {
			try {
				MyLog.write("lujingang", "HttpAPIUtils apiDomain"
						+ courseNameApiDomain);
				// Errors from here up to the end of the write land in the outer catch, for example
				// a malformed URL, a refused connection or a failed upload.
				URL url = new URL(courseNameApiDomain);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				if (httpURLConnection == null) {
					return;
				}
				// 使用输出流
				httpURLConnection.setDoOutput(true);
				// 连接超时30秒
				httpURLConnection.setConnectTimeout(30000);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setRequestProperty("Content-Type",
						"application/json");
				DataOutputStream requestOutputStream = new DataOutputStream(
						httpURLConnection.getOutputStream());
				requestOutputStream.write(data);
				requestOutputStream.flush();
				// The request stream is closed before any response method is called, so the whole
				// body is sent before the reply is read.
				requestOutputStream.close();
				// Errors from here on, including exceptions thrown by the listener callbacks
				// themselves, are caught by the inner catch.
				try {
					// For photo downloads a 404 is not a failure: the listener gets an empty path
					// and requestFailed is not called. Other error statuses, and a 404 for the
					// other types, make getInputStream throw, which is reported as a failure.
					if (requestType == 37) {
						int resCode = httpURLConnection.getResponseCode();
						MyLog.write("lujingang", "resultJson file resCode="
								+ resCode);
						if (resCode == 404) {
							httpDataResListener.getStudentPhotoInfo_res("");
							return;
						}
					}
					InputStream in = httpURLConnection.getInputStream();
					if (requestType == 37) {
						// CGMD5 is a reply header carrying the expected digest of the file body;
						// when the header is absent, fileMD5 is null.
						String fileMD5 = httpURLConnection
								.getHeaderField("CGMD5");
						Log.d("lujingang", "resultJson=37");
						// The file name is a dot followed by the current time in milliseconds,
						// under JalsaTec/cache on the SD path.
						File file = new File(FileUtils.getSDPath()
								+ "/JalsaTec/cache/."
								+ System.currentTimeMillis());
						saveStream(in, file);
						String resultFileMD5 = FileUtils.getFileMD5(file);
						Log.i("lujingang", "resultFileMD5=" + resultFileMD5
								+ "fileMD5=" + fileMD5);
						// The comparison is skipped only when no local digest could be computed. A
						// missing header never equals a computed digest, so it counts as a
						// mismatch and the file is deleted.
						if (resultFileMD5 != null && !resultFileMD5.equals("")) {
							if (!resultFileMD5.equals(fileMD5)) {
								// MD5值不一致，文件损坏
								file.delete();
							}
						}
						Log.d("lujingang",
								"resultJson file read finished=37 file.len="
										+ file.length());
						httpDataResListener.getStudentPhotoInfo_res(file
								.getAbsolutePath());
						return;
					} else {
						resultJson = streamToString(in);
						// streamToString signals a read error with null, and throwing here sends
						// it down the same requestFailed path as a network error.
						if (resultJson == null) {
							throw new IOException("reply body read failed");
						}
					}
					MyLog.write("lujingang", "resultJson=" + resultJson);
					// Type 37 never reaches this chain, because the file branch returns above.
					if (requestType == 1) {
						httpDataResListener.getQRCode_info_res(id, resultJson);
					} else if (requestType == 39) {
						httpDataResListener.getOMASInfo_res(resultJson);
					} else if (requestType == 40) {
						httpDataResListener.check_account_res(resultJson);
					} else if (requestType == 42) {
						MyLog.write("lujingang", "getScanQrCodeResult_res="
								+ resultJson);
						httpDataResListener.getScanQrCodeResult_res(resultJson);
					} else if (requestType == 38) {
						httpDataResListener
								.getStudentGuardianMedialInfo_res(resultJson);
					} else if (requestType == 43) {
						MyLog.write("lujingang", "getJalsatecConfigUrl_res="
								+ resultJson);
						httpDataResListener.getJalsatecConfigUrl_res(resultJson);
					}
				} catch (Exception e) {
					MyLog.write("lujingang", "resultJson error=" + e.toString());
					// Each failure fires both overloads, the typed one first, with the same id.
					httpDataResListener.requestFailed(id, requestType);
					httpDataResListener.requestFailed(id);
					e.printStackTrace();
				}
			} catch (Exception e) {
				MyLog.write("lujingang", "resultJson error=" + e.toString());
				// Reports failures before or during the upload exactly as the inner catch reports
				// failures after it.
				httpDataResListener.requestFailed(id, requestType);
				httpDataResListener.requestFailed(id);
				e.printStackTrace();
			}
		} else {
			// Mirrors the HTTP branch step for step; the one addition is the call to
			// HttpsURLConnectionTest, which resets the process-wide TLS defaults before the
			// connection is configured.
			try {
				MyLog.write("lujingang", "HttpAPIUtils apiDomain"
						+ courseNameApiDomain);
				URL url = new URL(courseNameApiDomain);
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url
						.openConnection();
				this.HttpsURLConnectionTest(httpsURLConnection);
				if (httpsURLConnection == null) {
					return;
				}
				// 使用输出流
				httpsURLConnection.setDoOutput(true);
				// 连接超时30秒
				httpsURLConnection.setConnectTimeout(30000);
				httpsURLConnection.setRequestMethod("POST");
				httpsURLConnection.setRequestProperty("Content-Type",
						"application/json");
				DataOutputStream requestOutputStream = new DataOutputStream(
						httpsURLConnection.getOutputStream());
				requestOutputStream.write(data);
				requestOutputStream.flush();
				requestOutputStream.close();
				try {
					// The 404 rule for photo downloads matches the HTTP branch: an empty path, and
					// no failure report.
					if (requestType == 37) {
						int resCode = httpsURLConnection.getResponseCode();
						MyLog.write("lujingang", "resultJson file resCode="
								+ resCode);
						if (resCode == 404) {
							httpDataResListener.getStudentPhotoInfo_res("");
							return;
						}
					}
					InputStream in = httpsURLConnection.getInputStream();
					if (requestType == 37) {
						String fileMD5 = httpsURLConnection
								.getHeaderField("CGMD5");
						Log.d("lujingang", "resultJson=37");
						File file = new File(FileUtils.getSDPath()
								+ "/JalsaTec/cache/."
								+ System.currentTimeMillis());
						saveStream(in, file);
						String resultFileMD5 = FileUtils.getFileMD5(file);
						Log.i("lujingang", "resultFileMD5=" + resultFileMD5
								+ "fileMD5=" + fileMD5);
						// Same digest rule as the HTTP branch: a missing CGMD5 header means the
						// saved file is deleted whenever a local digest exists.
						if (resultFileMD5 != null && !resultFileMD5.equals("")) {
							if (!resultFileMD5.equals(fileMD5)) {
								// MD5值不一致，文件损坏
								file.delete();
							}
						}
						Log.d("lujingang",
								"resultJson file read finished=37 file.len="
										+ file.length());
						httpDataResListener.getStudentPhotoInfo_res(file
								.getAbsolutePath());
						return;
					} else {
						resultJson = streamToString(in);
						// A null result from streamToString becomes an IOException here, and the
						// catch below reports it as a failure.
						if (resultJson == null) {
							throw new IOException("reply body read failed");
						}
					}
					MyLog.write("lujingang", "resultJson=" + resultJson);
					if (requestType == 1) {
						httpDataResListener.getQRCode_info_res(id, resultJson);
					} else if (requestType == 39) {
						httpDataResListener.getOMASInfo_res(resultJson);
					} else if (requestType == 40) {
						httpDataResListener.check_account_res(resultJson);
					} else if (requestType == 42) {
						MyLog.write("lujingang", "getScanQrCodeResult_res="
								+ resultJson);
						httpDataResListener.getScanQrCodeResult_res(resultJson);
					} else if (requestType == 38) {
						httpDataResListener
								.getStudentGuardianMedialInfo_res(resultJson);
					} else if (requestType == 43) {
						MyLog.write("lujingang", "getJalsatecConfigUrl_res="
								+ resultJson);
						httpDataResListener.getJalsatecConfigUrl_res(resultJson);
					}
				} catch (Exception e) {
					MyLog.write("lujingang", "resultJson error=" + e.toString());
					// As in the HTTP branch, both overloads fire, the typed one first.
					httpDataResListener.requestFailed(id, requestType);
					httpDataResListener.requestFailed(id);
					e.printStackTrace();
				}
			} catch (Exception e) {
				MyLog.write("lujingang", "resultJson error=" + e.toString());
				httpDataResListener.requestFailed(id, requestType);
				httpDataResListener.requestFailed(id);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes with the platform default charset and always closes in on success. On a read error
	 * it returns null, and initPostHttps reports that as a failed request.
	 */
	public String streamToString(InputStream in) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len;
			// Reads 1024 bytes at a time until end of stream, so the whole reply is held in memory
			// before decoding.
			while ((len = in.read(b)) != -1) {
				bos.write(b, 0, len);
			}
			bos.close();
			in.close();
			byte[] bytes = bos.toByteArray();
			return new String(bytes);
		} catch (Exception e) {
			Log.e("lujingang", e.toString());
		}
		return null;
	}

	/** Writes the stream to the file, closing both even when a read or write fails. */
	private static void saveStream(InputStream in, File file) throws IOException {
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(
					file);
			// Copies in 1024-byte chunks; FileOutputStream creates or truncates the file and
			// throws FileNotFoundException if the cache directory is missing, and initPostHttps
			// reports that as a failure.
			byte[] buff = new byte[1024];
			int len;
			while ((len = in.read(buff)) != -1) {
				fileOutputStream.write(buff, 0, len);
			}
			fileOutputStream.flush();
		} finally {
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			in.close();
		}
	}
}
