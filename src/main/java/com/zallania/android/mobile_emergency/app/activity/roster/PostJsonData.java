/*
 * Sends form-encoded POST requests over HTTPS or HTTP, and single UDP datagrams for GPS switching
 * and reporting, each on a newly started background thread so the caller returns at once. The two
 * POST methods read the whole response body and reduce it to a result code of 200 or 0. That code
 * is delivered as an Android Message to a static handler on StudentsActivity (what 2) or
 * PeriodActivity (what 3), chosen by the shared JNIMsgProxy.flag string; sendPostFailed sends the
 * same message with code 0 when reading fails. The HTTPS path first replaces process-wide
 * HttpsURLConnection defaults with a TLS factory backed by the platform trust store and a strict
 * hostname verifier. The UDP methods send to port 24000, wait up to five seconds for one reply of
 * at most 1000 bytes and parse it as JSON; only the GPS switch request changes shared state,
 * BusinessConfig.isGPS_Open.
 */
package com.zallania.android.mobile_emergency.app.activity.roster;

import android.os.Message;
import android.util.Log;

import com.zallania.support.BusinessConfig;
import com.zallania.support.JNIMsgProxy;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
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
import org.json.JSONException;
import org.json.JSONObject;

public class PostJsonData {
	/**
	 * Each worker thread this instance starts uses its own local variables of the same names, so
	 * requests on one instance do not share these fields.
	 */
	JSONObject jsonObject;
	URL url;
	HttpsURLConnection httpsURLConnection;
	HttpURLConnection httpURLConnection;
	DataOutputStream dataOutputStream;
	/**
	 * Each request appends its response text to its own local copy, so each result is judged on
	 * that response alone.
	 */
	String line = "";

	/**
	 * Leaves urlConnection itself untouched and instead changes static defaults shared by every
	 * HttpsURLConnection in the process: a TLS context whose trust decisions go through
	 * MyX509TrustManager, and a strict hostname verifier.
	 */
	public void HttpsURLConnectionTest(HttpsURLConnection urlConnection) {
		X509TrustManager xtm = new MyX509TrustManager();
		SSLContext ctx = null;
		try {
			ctx = SSLContext.getInstance("TLS");
			// Passing null key managers means no client certificate is offered; the SecureRandom
			// supplies randomness for the handshake.
			ctx.init(null, new X509TrustManager[]{xtm}, new SecureRandom());
		} catch (GeneralSecurityException gse) {}
		// If TLS setup threw, ctx stays null and the existing default socket factory is kept, but
		// the hostname verifier below is still replaced.
		if (ctx != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		}
		// Under the strict verifier a wildcard certificate name matches only a single subdomain
		// level.
		HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
	}

	/**
	 * 使用系统默认的证书校验
	 */
	private class MyX509TrustManager implements X509TrustManager {
		/**
		 * Stays null if the platform factory throws or offers no X509TrustManager; the check
		 * methods below then throw and getAcceptedIssuers returns an empty array.
		 */
		private X509TrustManager defaultTrustManager;

		MyX509TrustManager() {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// Initialising with a null KeyStore makes the factory use the platform's installed
				// CA certificates.
				factory.init((KeyStore) null);
				// The first X509TrustManager found is kept and the loop stops there.
				for (TrustManager tm : factory.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						defaultTrustManager = (X509TrustManager) tm;
						break;
					}
				}
			} catch (GeneralSecurityException gse) {}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] arg0, String arg1)
				throws CertificateException {
			// Refuses rather than accepts when no delegate exists, so a missing platform trust
			// manager makes the check fail.
			if (defaultTrustManager == null) {
				throw new CertificateException("no default trust manager");
			}
			defaultTrustManager.checkClientTrusted(arg0, arg1);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] arg0, String arg1)
				throws CertificateException {
			if (defaultTrustManager == null) {
				throw new CertificateException("no default trust manager");
			}
			defaultTrustManager.checkServerTrusted(arg0, arg1);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			if (defaultTrustManager == null) {
				// An empty array rather than null, so callers can iterate the result without a
				// null check.
				return new X509Certificate[0];
			}
			return defaultTrustManager.getAcceptedIssuers();
		}
	}

	/**
	 * 用于发送https://   请求，并将返回值更新至handler
	 * @param path    请求的地址
	 * @param data    发送数据的byte[]格式
	 */
	public void initPostHttps(final String path, final byte[] data) {
        // All request state lives in locals of this thread, so concurrent calls do not interfere;
        // the result reaches the UI only through a handler message.
        Thread initPostHttps =new Thread() {
            @Override
            public void run() {
                URL url;
                HttpsURLConnection httpsURLConnection = null;
                DataOutputStream dataOutputStream;
                String line = "";
                try {
                    String url_path = "";
                    if(path.indexOf("https")<0){
                        url_path = path.replace("http:", "https:");
                    }else{
                        url_path = path;
                    }

                    url = new URL(url_path);
                    // The cast succeeds only when the URL scheme is https; otherwise it throws
                    // here and the catch below absorbs it.
                    httpsURLConnection = (HttpsURLConnection) url.openConnection();
                    //设置https证书校验
                    HttpsURLConnectionTest(httpsURLConnection);
                    if (httpsURLConnection == null) return;
                    //设置发送数据为true
                    httpsURLConnection.setDoOutput(true);
                    //设置请求超时
                    httpsURLConnection.setConnectTimeout(5000);
                    //设置请求方法为POST
                    httpsURLConnection.setRequestMethod("POST");
                    //设置请求数据格式 application/x-www-form-urlencoded
                    httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    //获取url的输出流，并转换成DataOutputStream写数据
                    dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
                    // The bytes are sent exactly as given, so they must already be form-encoded to
                    // match the Content-Type header; closing the stream completes the request
                    // body.
                    dataOutputStream.write(data);
                    dataOutputStream.flush();
                    dataOutputStream.close();
                } catch (Exception e) {
                    // A failure here is only logged, and control still reaches the read below,
                    // where a null or failed connection throws and sendPostFailed reports 0.
                    e.printStackTrace();
                }


                try {
                    //读取流
                    InputStream inputStream = httpsURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    // The status message read here is overwritten by the loop, which reuses the
                    // variable for each body line.
                    String responseMessage = httpsURLConnection.getResponseMessage();

                    // readLine strips line terminators, so a multi-line body is joined without
                    // separators, e.g. the lines {"result": and 1} become {"result":1}.
                    while ((responseMessage = bufferedReader.readLine()) != null) {
                        line += responseMessage;
                    }


                    if(line!=null){
                        // Lower-casing lets "Success" or "SUCCESS" match and turns a "RESULT" key
                        // into "result" for the JSON lookup.
                        line = line.toLowerCase();
                        //解析返回的数据，判断是否成功
                        int result=0;
                        // Provisional guess: any occurrence of "success" gives 200, but the JSON
                        // step below overrides it whenever the body parses and has an integer
                        // result.
                        if(line.toLowerCase().indexOf("success")>=0){
                            result=200;
                        }

                        //解析结果
                        try {
                            String jsonStr = line.toLowerCase();
                            JSONObject json = new JSONObject(jsonStr);
                            // getInt also accepts a numeric string such as "1"; a missing or
                            // non-numeric key throws and falls through to the text check.
                            int ret = json.getInt("result");

                            // Only result 1 counts as success, so {"result":0,"msg":"success"}
                            // yields 0 despite the keyword match above.
                            if (ret == 1) {
                                result = 200;
                            }else{
                                result = 0;
                            }
                        } catch (Exception e) {
                            // Fallback when the body does not parse or lacks an integer result:
                            // the literal text "result":1 with no spaces gives 200; otherwise the
                            // keyword guess stands.
                            if(line.toLowerCase().contains("\"result\":1")) {
                                result = 200;
                            }
                        }

                        // JNIMsgProxy.flag selects the waiting screen: "StudentsActivity" gets
                        // what 2, any other value sends what 3 to PeriodActivity. A null flag
                        // throws here and ends in sendPostFailed, whose null-tolerant comparison
                        // routes to PeriodActivity.
                        if(JNIMsgProxy.flag.equals("StudentsActivity")){
                            Message message = new Message();
                            message.what = 2;
                            message.arg1=result;
                            // When the handler is null the result is silently dropped.
                            if (StudentsActivity.handler !=null) {
                                StudentsActivity.handler.sendMessage(message);
                            }
                        }else{
                            //获取成功
                            if (PeriodActivity.handler !=null) {
                                Message message = new Message();
                                message.what = 3;    // 获取成功
                                message.arg1 = result;
                                PeriodActivity.handler.sendMessage(message);
                            }
                        }




                    }else{
                        if(JNIMsgProxy.flag.equals("StudentsActivity")){
                            Message message = new Message();
                            message.what = 2;
                            message.arg1=0;
                            if (StudentsActivity.handler !=null) {
                                StudentsActivity.handler.sendMessage(message);
                            }
                        }else {
                            //获取不成功
                            if (PeriodActivity.handler != null) {
                                Message message = new Message();
                                message.what = 3;
                                message.arg1 = 0;
                                PeriodActivity.handler.sendMessage(message);
                            }
                        }
                    }

                    inputStream.close();
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while reading, parsing or routing reports 0 to the waiting
                    // screen, so it still receives an answer.
                    sendPostFailed();
                } finally {
                    if (httpsURLConnection != null) {
                        // Runs on every path, releasing the connection after success or failure.
                        httpsURLConnection.disconnect();
                    }
                }


                super.run();
            }
        };
        initPostHttps.start();
	}

	/**
	 * Tells the waiting screen handler that the post failed (arg1 = 0).
	 */
	private void sendPostFailed() {
		Message message = new Message();
		// The literal comes first so a null flag takes the PeriodActivity branch instead of
		// throwing.
		if ("StudentsActivity".equals(JNIMsgProxy.flag)) {
			message.what = 2;
			message.arg1 = 0;
			if (StudentsActivity.handler != null) {
				StudentsActivity.handler.sendMessage(message);
			}
		} else if (PeriodActivity.handler != null) {
			message.what = 3;
			message.arg1 = 0;
			PeriodActivity.handler.sendMessage(message);
		}
	}

	/**
	 * 用于发送http://   请求，并将返回值更新至handler
	 * @param path    请求的地址
	 * @param data    发送数据的byte[]格式
	 */
	public void initPostHttp(final String path, final byte[] data) {
        // Same flow as initPostHttps but without scheme rewriting or trust setup; an https path
        // also works because HttpsURLConnection extends HttpURLConnection, and it uses whatever
        // HTTPS defaults are currently installed.
        Thread initPostHttp = new Thread() {
            @Override
            public void run() {
                    Log.i("devlog","path="+path);
                URL url;
                HttpURLConnection httpURLConnection = null;
                DataOutputStream dataOutputStream;
                String line = "";
                try {
                    url = new URL(path);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    if (httpURLConnection == null) return;
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setConnectTimeout(5000);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                    dataOutputStream.write(data);
                    dataOutputStream.flush();
                    dataOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // If the earlier block failed before opening, httpURLConnection is null, this
                    // throws, and the catch below calls sendPostFailed.
                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String responseMessage = httpURLConnection.getResponseMessage();

                    while ((responseMessage = bufferedReader.readLine()) != null) {
                        line += responseMessage;
                    }

                    if(line!=null){
                        Log.i("devlog","line="+line);
                        line = line.toLowerCase();
                        //解析返回的数据，判断是否成功
                        int result=0;
                        // Same scoring as the HTTPS thread: the keyword gives a provisional 200, a
                        // parsed integer result decides 200 or 0, and the literal "result":1 is
                        // the fallback when parsing fails.
                        if(line.toLowerCase().indexOf("success")>=0){
                            result=200;
                        }
                        //解析结果
                        try {
                            String jsonStr = line.toLowerCase();
                            JSONObject json = new JSONObject(jsonStr);
                            int ret = json.getInt("result");

                            if (ret == 1) {
                                result = 200;
                            }else{
                                result = 0;
                            }
                        } catch (Exception e) {
                            if(line.toLowerCase().contains("\"result\":1")) {
                                result = 200;
                            }
                        }


                        // Same routing rule as the HTTPS thread, keyed on JNIMsgProxy.flag.
                        if(JNIMsgProxy.flag.equals("StudentsActivity")){
                            Message message = new Message();
                            message.what = 2;
                            message.arg1=result;
                            if (StudentsActivity.handler !=null) {
                                StudentsActivity.handler.sendMessage(message);
                            }
                        }else {
                            //获取成功
                            if (PeriodActivity.handler !=null) {
                                Message message = new Message();
                                message.what = 3;    // 获取成功
                                message.arg1 = result;
                                PeriodActivity.handler.sendMessage(message);
                            }
                        }



                    }else{
                        if(JNIMsgProxy.flag.equals("StudentsActivity")){
                            Message message = new Message();
                            message.what = 2;
                            message.arg1=0;
                            if (StudentsActivity.handler !=null) {
                                StudentsActivity.handler.sendMessage(message);
                            }
                        }else {
                            //获取不成功
                            if (PeriodActivity.handler != null) {
                                Message message = new Message();
                                message.what = 3;
                                message.arg1 = 0;
                                PeriodActivity.handler.sendMessage(message);
                            }
                        }
                    }

                    inputStream.close();
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    sendPostFailed();
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }

                super.run();
            }
        };
        initPostHttp.start();
	}


    /**
     * 用于发送GPS开关请求，并根据返回值更新GPS状态
     * @param ip    请求的地址
     * @param data   发送数据的byte[]格式
     * @param operaType gps的操作类型
     */
    public void GPS_OP_REQ(final String ip,final byte[] data,final int operaType) {
        new Thread() {
            // Socket and packet are fields of this anonymous thread, so each call gets its own.
            DatagramSocket ds;
            DatagramPacket sendDp;
            @Override
            public void run() {
                    Log.i("devlog","GPS_OP_REQ1"+" ip="+ip+"data="+new String(data).trim());
                try {
                    ds = new DatagramSocket();
                    // Bounds the wait in receive to five seconds; on expiry receive throws, the
                    // exception is caught below, and the GPS state is left unchanged.
                    ds.setSoTimeout(5000);
                    // The whole array goes out as one datagram to UDP port 24000; ip may be a host
                    // name or a literal address, resolved here.
                    sendDp = new DatagramPacket(data,data.length, InetAddress.getByName(ip),
                                24000);
                    ds.send(sendDp);
                    Log.i("devlog","GPS_OP_REQ2");
                } catch (SocketException e1) {
                    e1.printStackTrace();
                } catch(UnknownHostException e) {
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }

                Log.i("devlog","GPS_OP_REQ3");
                // A reply longer than 1000 bytes is truncated to fit this buffer.
                DatagramPacket rcvDp = new DatagramPacket(new byte[1000], 1000);
                try {
                    // If socket creation failed, ds is null here and the resulting exception is
                    // caught by the general handler below.
                    ds.receive(rcvDp);
                    // The whole 1000-byte buffer is decoded; trim strips the trailing zero bytes
                    // left after a shorter reply because they rank below the space character.
                    String revData = new String(rcvDp.getData()).trim();
                    Log.i("devlog", "GPS_OP_REQ revData=" + revData);
                    //解析结果
                    if (revData != null) {
                        JSONObject result = new JSONObject(revData);
                        // Appending "" turns any JSON value into text, so a numeric 1004 and the
                        // string "1004" both match below; get throws if the key is absent.
                        String msgid = result.get("msgid") + "";

                        String r = result.get("result") + "";
                        // Only a reply with msgid 1004 and result 1 changes
                        // BusinessConfig.isGPS_Open: operaType 1 sets it to true, any other value
                        // sets it to false. Replies with other msgids are ignored.
                        if(msgid.trim().equals("1004")){
                            if(r.trim().equals("1")){
                                if(operaType==1){
                                    Log.i("devlog","gps 打开成功");
                                    BusinessConfig.isGPS_Open=true;
                                }else{
                                    Log.i("devlog","gps 关闭成功");
                                    BusinessConfig.isGPS_Open=false;
                                }
                            }else {
                                Log.i("devlog","gps 操作失败");
                            }
                        }

                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Reached after any Exception from the receive step, so the socket is closed
                // whether or not a reply arrived.
                if (ds != null) {
                    ds.close();
                }
                Log.i("devlog","GPS_OP_REQ4");
                super.run();
            }
        }.start();
    }


    /**
     * 用于发送GPS数据，并记录返回结果
     * @param ip    请求的地址
     * @param data   发送数据的byte[]格式
     */
    public void post_GPS_data(final String ip,final byte[] data) {
        // Same UDP exchange as GPS_OP_REQ, but it only logs whether a reply with msgid 1002
        // carried result 1 and changes no shared state.
        new Thread() {
            DatagramSocket ds;
            DatagramPacket sendDp;
            @Override
            public void run() {
                try {
                    ds = new DatagramSocket();
                    ds.setSoTimeout(5000);
                    sendDp = new DatagramPacket(data,data.length, InetAddress.getByName(ip),
                            24000);
                    ds.send(sendDp);

                } catch (SocketException e1) {
                    e1.printStackTrace();
                } catch(UnknownHostException e) {
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Without a socket there is nothing to receive on, so the thread ends here.
                if (ds == null) return;
                try {
                    DatagramPacket rcvDp = new DatagramPacket(new byte[1000], 1000);
                    // A timeout throws SocketTimeoutException, an IOException caught below; the
                    // finally block still closes the socket.
                    ds.receive(rcvDp);
                    String revData = new String(rcvDp.getData()).trim();
                    //解析结果
                    if (revData != null) {
                        Log.i("devlog", "post_GPS_data line=" + revData+"data="+new String(data).trim());
                        JSONObject result = new JSONObject(revData);
                        String msgid = result.get("msgid") + "";

                        String r = result.get("result") + "";
                        if(msgid.trim().equals("1002")){
                            if(r.trim().equals("1")){
                                Log.i("devlog","gps 上报成功");
                            }else{
                                Log.i("devlog","gps 上报失败");
                            }
                        }
                    }
                }catch(IOException e){
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    ds.close();
                }

                super.run();
            }
        }.start();
    }


}
