/*
 * Looks up readable addresses for a latitude/longitude pair over HTTPS, and posts JSON payloads
 * over HTTP with the outcome sent to a listener. Both lookups follow one path: build the request
 * URL, open a connection, set process-wide TLS defaults, read the whole reply into one string,
 * parse its status and results with org.json, and keep only entries whose types are not purely
 * administrative, locality or political. Results are map keys with empty values, so each map acts
 * as a set and duplicates collapse.
 */
package com.zallania.support;

import android.util.Log;

import com.zallania.log.MyLog;
import com.zallania.jalsatec.utils.FileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleMpaAddressReq {

	/**
	 * Each request method overwrites these fields, so one instance should carry only one request
	 * at a time.
	 */
	URL url;
	HttpURLConnection httpURLConnection;
	HttpsURLConnection httpsURLConnection;
	DataOutputStream dataOutputStream;
	JSONObject jsonObject;
	/**
	 * The static setters change defaults for HttpsURLConnection use across the whole process. They
	 * install a TLS context with the platform's default key and trust managers, and the strict
	 * hostname verifier.
	 */
	public void HttpsURLConnectionTest(HttpsURLConnection httpsURLConnection){
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			// null trust managers: the platform's default certificate checks apply
			sslContext.init(null, null, new SecureRandom());
		} catch (GeneralSecurityException gse) {
		}
		// If getInstance throws, the exception is dropped and sslContext stays null, so the socket
		// factory default is left as it was; the hostname verifier below is set either way.
		if (sslContext != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
					.getSocketFactory());
		}
		HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
	}

	/**
	 * Queries the nearby-search endpoint for places within 50 metres of the point, in English, and
	 * returns "name,vicinity" keys. Every failure is caught, so callers get an empty or partly
	 * filled map, never an exception.
	 */
	public Map<String, String> initNearbySearchPostHttps(double latitude,
			double longitude) {
			String path = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location="
					+ latitude
					+ ","
					+ longitude
					+ "&radius=50&types=address&key=YOUR_API_KEY&language=en";
			Log.i("lujingang", "initPostHttps path=" + path);
			Map<String, String> addressMap = new HashMap<String, String>(); 
			try {
				if(path.indexOf("https")<0){
					path = path.replace("http:", "https:");
				}
				url = new URL(path);
				httpsURLConnection = (HttpsURLConnection) url.openConnection();
				HttpsURLConnectionTest(httpsURLConnection);
				if (httpsURLConnection == null) {
					return addressMap;
				}

				// Timeouts are in milliseconds: 5 s to connect and 10 s per read. No body is
				// written, so the location travels only in the query string.
				httpsURLConnection.setDoOutput(true);
				httpsURLConnection.setConnectTimeout(5000);
				httpsURLConnection.setReadTimeout(10000);
				httpsURLConnection.setRequestMethod("POST");
				httpsURLConnection.setRequestProperty("Content-Type",
						"application/json");

			} catch (Exception e2) {
				Log.i("lujingang", "initPostHttps error1==" + e2.toString());
				e2.printStackTrace();
			}
			InputStream is = null;
			BufferedReader br = null;
			try {
				is = httpsURLConnection.getInputStream();
				// getInputStream sends the request and throws on a connection failure or an HTTP
				// error status, which skips to the outer catch and leaves the map empty.
				br = new BufferedReader(new InputStreamReader(is));

				httpsURLConnection.getResponseMessage();

				String line = "";
				String tempLine;
				// Lines are joined without separators; JSON allows line breaks only as whitespace
				// between tokens, so parsing is unaffected.
				while (true) {
					tempLine = br.readLine();
					if (tempLine == null) {
						break;
					}
					line += tempLine;
				}
				if (line != null) {
					try {
						JSONObject obj = new JSONObject(line);
						// getString throws if "status" is missing, and the catch below then yields
						// no results; the comparison ignores case, so "OK" passes.
						String result = obj.getString("status");
						Log.i("lujingang", "result=" + result + "line=" + line);
						if (result != null && result.toLowerCase().equals("ok")) {
							JSONArray jsonArray = obj.getJSONArray("results");

							for (int i = 0; i < jsonArray.length(); i++) {
								// Each result has its own try, so a result missing "vicinity",
								// "name" or "types" is skipped without ending the loop.
								try {
									JSONObject obj2 = jsonArray
											.getJSONObject(i);
									String formatted_address = obj2.getString("vicinity");
									String formatted_name = obj2.getString("name");
									Log.i("lujingang", "vicinity=" + formatted_address + "name=" + formatted_name);
									
									JSONArray tempJsonArray = obj2.getJSONArray("types");
									String typpesStr = tempJsonArray.toString();
									Log.i("lujingang", "typpesStr=" + typpesStr);
									// This is a substring match on the array's JSON text, so any
									// type containing one of these words excludes the result. For
									// example, ["cafe"] with name "Cafe" and vicinity "5 Park Rd"
									// is stored as "Cafe,5 Park Rd", while
									// ["locality","political"] is rejected.
									if(!typpesStr.contains("country")
											&&!typpesStr.contains("administrative_area_level_1")
											&&!typpesStr.contains("administrative_area_level_2")
											&&!typpesStr.contains("administrative_area_level_3")
											&&!typpesStr.contains("administrative_area_level_4")
											&&!typpesStr.contains("administrative_area_level_5")
											&&!typpesStr.contains("locality")
											&&!typpesStr.contains("sublocality_level_1")
											&&!typpesStr.contains("sublocality_level_2")
											&&!typpesStr.contains("sublocality_level_3")
											&&!typpesStr.contains("sublocality_level_4")
											&&!typpesStr.contains("sublocality_level_5")
											&&!typpesStr.contains("political")
											){
										addressMap.put(formatted_name+","+formatted_address, "");
										
									}
								} catch (Exception e) {
								}
							}
						}
					} catch (Exception e) {

					}
				}
				is.close();
				br.close();

			} catch (Exception e2) {
				e2.printStackTrace();
				Log.i("lujingang", "initPostHttps error2==" + e2.toString());

			} finally {
				// Runs even after an exception, closing the reader (or the bare stream) and
				// disconnecting.
				close(br, is, httpsURLConnection);
			}
			return addressMap;
	}
	
	/**
	 * Reverse-geocodes the point and returns formatted addresses in the TreeMap's natural string
	 * order. The language parameter is appended only when it is non-null and non-empty.
	 */
	public TreeMap<String,String> initLocalPostHttps(double latitude,
			double longitude, String language) {
			String path = "https://maps.google.com/maps/api/geocode/json?latlng="
						+ latitude
						+ ","
						+ longitude
						+ "&sensor=true"
						+"&key=YOUR_API_KEY";
			
			
			WGSToGCJ  mwgstogcj = new WGSToGCJ();
			boolean result1=mwgstogcj.outOfChina(latitude, longitude);
			if(!result1)//in china
			{
				path = "https://maps.google.cn/maps/api/geocode/json?latlng="
							+ latitude
							+ ","
							+ longitude
							+ "&sensor=true"
							+"&key=YOUR_API_KEY";
			}	
			
			
			if(language!=null&&!language.equals("")){
				path += "&language=" +language;
			}
			MyLog.write("lujingang", "initPostHttps path=" + path);
			TreeMap<String,String> addressMap = new TreeMap<String,String>();
	
			try {
				if(path.indexOf("https")<0){
					path = path.replace("http:", "https:");
				}
				url = new URL(path);
				httpsURLConnection = (HttpsURLConnection) url.openConnection();
				HttpsURLConnectionTest(httpsURLConnection);
				if (httpsURLConnection == null) {
					return addressMap;
				}
	
				httpsURLConnection.setDoOutput(true);
				httpsURLConnection.setConnectTimeout(5000);
				httpsURLConnection.setRequestMethod("POST");
				httpsURLConnection.setRequestProperty("Content-Type",
						"application/json");
				httpsURLConnection.setReadTimeout(10000);
				
			} catch (Exception e2) {
				MyLog.write("lujingang", "initPostHttps error1==" + e2.toString());
				e2.printStackTrace();
			}
			InputStream is = null;
			BufferedReader br = null;
			try {
				is = httpsURLConnection.getInputStream();
				br = new BufferedReader(new InputStreamReader(is));
	
				httpsURLConnection.getResponseMessage();
	
				String line = "";
				String tempLine;
				while (true) {
					tempLine = br.readLine();
					if (tempLine == null) {
						break;
					}
					line += tempLine;
				}
				if (line != null) {
					try {
						JSONObject obj = new JSONObject(line);
						String result = obj.getString("status");
						Log.i("lujingang", "result=" + result + "line=" + line);
						if (result != null && result.toLowerCase().equals("ok")) {
							JSONArray jsonArray = obj.getJSONArray("results");
	
							// This loop has no per-result catch, unlike the nearby search. A
							// result missing "formatted_address" or "types" ends the loop through
							// the outer catch, and only the addresses added before it are kept.
							for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj2 = jsonArray
											.getJSONObject(i);
									String formatted_address = obj2.getString("formatted_address");
									Log.i("lujingang", "formatted_address=" + formatted_address);
									
									JSONArray tempJsonArray = obj2.getJSONArray("types");
									String typesStr = tempJsonArray.toString().toLowerCase();
									Log.i("lujingang", "typpesStr=" + typesStr);
									// Each excluded name is blanked inside the array text, longest
									// first. If "locality" went before "sublocality_level_1", it
									// would leave "sub_level_1", which counts as a real type.
									// Example: ["locality","political"] becomes ["",""] and is
									// dropped; ["street_address","political"] becomes
									// ["street_address",""] and is kept.
									typesStr = typesStr.replace("country","").replace("administrative_area_level_1","")
											.replace("administrative_area_level_2", "")
											.replace("administrative_area_level_3", "")
											.replace("administrative_area_level_4", "")
											.replace("administrative_area_level_5", "")
											.replace("sublocality_level_1","")
											.replace("sublocality_level_2","")
											.replace("sublocality_level_3","")
											.replace("sublocality_level_4","")
											.replace("sublocality_level_5","")
											.replace("sublocality", "")
											.replace("locality", "")
											.replace("political", "");
									// keep the address only if some other type remains
									boolean isAdded = false;
									// If the edited text fails to parse, isAdded stays false and
									// the address is dropped.
									try {
										JSONArray addArray = new JSONArray(typesStr);
										for(int j=0;j<addArray.length();j++){
											String item = addArray.getString(j);
											Log.i("lujingang", "tempJsonArray item=" + item);
											if(!item.equals("")){
												isAdded = true;
												break;
											}
										}
									} catch (Exception e) {
									}
									if(isAdded){
										addressMap.put(formatted_address, "");
									}
							}
						}
					} catch (Exception e) {
	
					}
				}
				is.close();
				br.close();
	
			} catch (Exception e2) {
				e2.printStackTrace();
				MyLog.write("lujingang", "initPostHttps error2==" + e2.toString());
			} finally {
				close(br, is, httpsURLConnection);
			}
			MyLog.write("lujingang", "initPostHttps finished");
			return addressMap;
	}
		

	/**
	 * Posts data as the JSON body to path and passes the reply's integer "result" to the listener.
	 * Exceptions while reading the reply lead to onLoadFail.
	 */
	public void initPostHttp(String path, final byte[] data,
			RegisterReq.ReqListener listener) {
		Log.i("lujingang", "path=" + path);
		RegisterReq.ReqListener reqListener = listener;
		try {
			url = new URL(path);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			
			if (httpURLConnection == null) {
				return;
			}

			httpURLConnection.setDoOutput(true);
			httpURLConnection.setConnectTimeout(5000);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Content-Type",
					"application/json");

			dataOutputStream = new DataOutputStream(
					httpURLConnection.getOutputStream());

			dataOutputStream.write(data);
			dataOutputStream.flush();
			dataOutputStream.close();

		} catch (Exception e2) {
			e2.printStackTrace();
		}

		InputStream is = null;
		BufferedReader br = null;
		try {

			is = httpURLConnection.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));

			httpURLConnection.getResponseMessage();

			String line = "";
			String tempLine;
			while (true) {
				tempLine = br.readLine();
				if (tempLine == null) {
					break;
				}
				line += tempLine;
			}
			int result = 0;
			if (line != null) {
				// The whole reply is lowercased, so a key written "Result" also matches, but
				// string values are lowercased too.
				line = line.toLowerCase();
				try {
					JSONObject obj = new JSONObject(line.toLowerCase());
					// result stays 0 if the JSON is invalid or has no integer "result";
					// onLoadFinish(0) is still called.
					result = obj.getInt("result");
				} catch (Exception e) {

				}
				Log.i("lujingang", "line=" + line + "result=" + result);
				reqListener.onLoadFinish(result);
			} else {
				reqListener.onLoadFail();
			}
			is.close();
			br.close();

		} catch (Exception e2) {
			e2.printStackTrace();
			reqListener.onLoadFail();
		} finally {
			close(br, is, null);
		}

	}
		

	/** Closes the reader, or the stream when no reader was made, and disconnects the connection. */
	private static void close(BufferedReader br, InputStream is, HttpURLConnection connection) {
		FileUtils.closeQuietly(br != null ? br : is);
		if (connection != null) {
			connection.disconnect();
		}
	}
}
