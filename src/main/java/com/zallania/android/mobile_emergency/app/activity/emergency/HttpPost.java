/*
 * Sends a byte array as a form-encoded POST body on a background thread and reports the outcome to
 * DisasterDetailsActivity.handler as a Message with what = 1 and arg1 set to 200 or 0.
 * initPostHttps rewrites an http: URL to https: and installs process-wide TLS defaults through
 * HttpsURLConnectionTest. It then follows the same write-then-read steps as initPostHttp. In both,
 * the reply's first line is lowercased and parsed as JSON, and arg1 is 200 only when its "result"
 * value equals 1; a missing body and every caught failure send arg1 = 0. The url, connection,
 * stream and line fields are instance state that each started thread overwrites.
 */
package com.zallania.android.mobile_emergency.app.activity.emergency;

import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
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

/**
 * HttpPost post请求
 */
public class HttpPost {

    /**
     * These fields are written from the worker threads started below rather than held as locals,
     * so each call replaces the values left by the previous one on the same HttpPost.
     */
    URL url;
    HttpURLConnection httpURLConnection;
    HttpsURLConnection httpsURLConnection;
    DataOutputStream dataOutputStream;
    JSONObject jsonObject;
    String line;

    // 委托系统默认的证书校验
    private class MyX509TrustManager implements X509TrustManager {

        /**
         * Stays null if no factory trust manager is an X509TrustManager or if initialisation
         * throws; each check then rejects with CertificateException, and getAcceptedIssuers
         * returns an empty array.
         */
        private X509TrustManager defaultManager;

        MyX509TrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trusted
                // certificates.
                factory.init((KeyStore) null);
                // Keeps the first X509TrustManager found; trust managers of other types are
                // skipped.
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        defaultManager = (X509TrustManager) trustManager;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (defaultManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (defaultManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultManager != null ? defaultManager.getAcceptedIssuers() : new X509Certificate[0];
        }
    }

    // 安全连接
    public void HttpsURLConnectionTest(HttpsURLConnection httpsURLConnection2) {
        // Builds a TLS SSLContext whose only trust manager delegates to the platform default. It
        // installs that context's socket factory and a strict hostname verifier as static defaults
        // for every HttpsURLConnection in the process.
        X509TrustManager[] tm = {new MyX509TrustManager()};
        SSLContext sslContext = null;
        try {
            // If getInstance throws, sslContext stays null and the default socket factory is not
            // replaced; the hostname verifier below is set either way.
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tm, new SecureRandom());
        } catch (GeneralSecurityException e) {
        }

        // 初始化SSLContext后获取SSLSocketFactory对象
        javax.net.ssl.SSLSocketFactory ssf = null;
        if (sslContext != null) {
            ssf = sslContext.getSocketFactory();
            // 进行安全连接
            HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
        }
        // 严格校验主机名
        HttpsURLConnection.setDefaultHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

    }

    /**
     * Posts the code to the activity's static handler as message what = 1; if the handler is null,
     * the result is dropped and nothing else happens.
     */
    private void sendResult(int code) {
        if (DisasterDetailsActivity.handler != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.arg1 = code;
            DisasterDetailsActivity.handler.sendMessage(msg);
        }
    }

    /**
     * Runs the whole exchange on a new thread, so the call returns at once and the outcome arrives
     * later only through the handler.
     */
    public void initPostHttps(final String urlPath, final byte[] bytes) {
        new Thread() {
            public void run() {
                try {
                    String urlPathTemp = urlPath;
                    if (urlPathTemp.startsWith("http:")) {
                        urlPathTemp = "https:" + urlPathTemp.substring("http:".length());
                    }
                    url = new URL(urlPathTemp);
                    httpsURLConnection = (HttpsURLConnection) url.openConnection();
                    // The defaults installed here apply to HttpsURLConnection objects across the
                    // whole app, not only to this request.
                    HttpsURLConnectionTest(httpsURLConnection);
                    if (httpsURLConnection == null) {
                        return;
                    }
                    httpsURLConnection.setDoOutput(true);
                    // 设置连接超时的时间为5秒
                    httpsURLConnection.setConnectTimeout(5000);
                    //设置发送方式
                    httpsURLConnection.setRequestMethod("POST");
                    // 设置通用的请求属性
                    httpsURLConnection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    // getOutputStream opens the connection, so an unreachable host or a connect
                    // timeout surfaces here as an IOException and is reported as arg1 = 0.
                    dataOutputStream = new DataOutputStream(httpsURLConnection.getOutputStream());
                    dataOutputStream.write(bytes);
                    dataOutputStream.flush();
                    // Closing after the flush ends the request body, so the read below can only
                    // start once all bytes have been written.
                    dataOutputStream.close();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    sendResult(0);
                    return;
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    sendResult(0);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    sendResult(0);
                    return;
                }

                // Runs only after a successful send; any error here, including a non-2xx status
                // thrown by getInputStream, is caught and reported to the handler as arg1 = 0.
                InputStream inputStream = null;
                BufferedReader reader = null;
                try {
                    // 获取响应放回信息
                    inputStream = httpsURLConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(
                            inputStream));
                    line = httpsURLConnection.getResponseMessage();
                    // Only the first body line is read, so the JSON reply must fit on one line; an
                    // object spread over several lines fails to parse and ends in arg1 = 0.
                    line = reader.readLine();
                    if (line != null) {
                        // Lowercasing the whole line makes the key match regardless of case, e.g.
                        // {"Result":1} still yields result 1, but string values are lowercased
                        // too.
                        String lowerLine = line.toLowerCase();
                        JSONObject resultObject = new JSONObject(lowerLine);
                        int code = 0;
                        // Throws if "result" is missing or not a number; the catch below then
                        // reports arg1 = 0.
                        int tel = resultObject.getInt("result");
                        // Example: {"result":1} gives code 200, while {"result":0} or {"result":2}
                        // leaves code 0, which is still sent as a normal reply message.
                        if (tel == 1) {
                            code = 200;
                        }
                        Log.i("HttpPost", "line=" + line);
                        if (DisasterDetailsActivity.handler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = code;
                            DisasterDetailsActivity.handler.sendMessage(msg);
                        }
                    } else {
                        // An empty body is reported the same way as a failure, with arg1 = 0.
                        if (DisasterDetailsActivity.handler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = 0;
                            DisasterDetailsActivity.handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(0);
                } finally {
                    try {
                        // Closing the reader also closes the wrapped stream, so the stream is
                        // closed directly only when the reader was never built.
                        if (reader != null) {
                            reader.close();
                        } else if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Releases the connection after every read attempt, whether it succeeded or
                    // failed.
                    httpsURLConnection.disconnect();
                }
                super.run();
            }
        }.start();
    }

    /**
     * Plain-HTTP counterpart of initPostHttps: the URL is used unchanged and no TLS defaults are
     * touched. The steps and reported codes are otherwise the same.
     */
    public void initPostHttp(final String urlPath, final byte[] bytes) {
        new Thread() {
            public void run() {
                try {
                    Log.i("HttpPost", "url=" + urlPath);
                    url = new URL(urlPath);
                    // An https: URL also returns an HttpURLConnection subtype here, so the cast
                    // still holds and the request uses whatever TLS defaults are installed at that
                    // time.
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    if (httpURLConnection == null) {
                        return;
                    }
                    httpURLConnection.setDoOutput(true);
                    // 设置连接超时的时间为5秒
                    httpURLConnection.setConnectTimeout(5000);
                    //设置发送方式
                    httpURLConnection.setRequestMethod("POST");
                    // 设置通用的请求属性
                    httpURLConnection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    // As in initPostHttps, a connect failure surfaces as an IOException here and
                    // ends the thread after sending arg1 = 0.
                    dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                    dataOutputStream.write(bytes);
                    dataOutputStream.flush();
                    dataOutputStream.close();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    sendResult(0);
                    return;
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    sendResult(0);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    sendResult(0);
                    return;
                }

                // As in initPostHttps, this runs only after a successful send, and any error here
                // is reported as arg1 = 0.
                InputStream inputStream = null;
                BufferedReader reader = null;
                try {
                    // 获取响应放回信息
                    inputStream = httpURLConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(
                            inputStream));
                    line = httpURLConnection.getResponseMessage();
                    // Same single-line parse as in initPostHttps: the lowercased first line must
                    // be a JSON object with a numeric "result" key.
                    line = reader.readLine();
                    if (line != null) {
                        String lowerLine = line.toLowerCase();
                        JSONObject resultObject = new JSONObject(lowerLine);
                        int code = 0;
                        int tel = resultObject.getInt("result");
                        // Only result 1 maps to 200; any other number is passed on as 0.
                        if (tel == 1) {
                            code = 200;
                        }
                        Log.i("HttpPost", "line=" + line + "code=" + code);
                        if (DisasterDetailsActivity.handler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = code;
                            DisasterDetailsActivity.handler.sendMessage(msg);
                        }
                    } else {
                        // No body line at all is reported as failure, with arg1 = 0.
                        if (DisasterDetailsActivity.handler != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = 0;
                            DisasterDetailsActivity.handler.sendMessage(msg);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    sendResult(0);
                } finally {
                    try {
                        // The reader owns the stream once built, so only one of the two is closed.
                        if (reader != null) {
                            reader.close();
                        } else if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Runs even after a parse failure, so the connection is never left open after
                    // the read.
                    httpURLConnection.disconnect();
                }
                super.run();
            }
        }.start();
    }

}
