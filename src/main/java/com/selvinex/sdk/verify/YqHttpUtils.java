/*
 * Sends form-encoded GET and POST requests over HttpURLConnection and returns the response body as
 * one string, or null when the status is not 200 or an exception is thrown. urlParamsFormat builds
 * the query or body from a map. Each request's finally block releases the reader and connection
 * through close and disconnect. Builder fills a private Http holder, runs the request on one of
 * three static single-thread executors, and hands the result back on the activity's UI thread.
 */
package com.selvinex.sdk.verify;

import android.app.Activity;
import android.text.TextUtils;

import com.selvinex.sdk.utils.YqLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class YqHttpUtils {
    private static final String PARAMETER_SEPARATOR = "&";
    private static final String NAME_VALUE_SEPARATOR = "=";

    /**
     * Any host name listed here is rejected by DO_NOT_VERIFY before the platform check runs.
     */
    private static final String[] VERIFY_HOST_NAME_ARRAY = {};

    /**
     * Read once at class load, so later changes to the default verifier do not change what
     * DO_NOT_VERIFY delegates to.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER =
            HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * https相关的
     */
    public static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        // Go by the body, not the name: an empty or listed host name fails, and every other name
        // gets the platform verifier's result.
        @Override
        public boolean verify(String hostName, SSLSession sslSession) {
            //主机名为空，验证失败
            if (TextUtils.isEmpty(hostName)) {
                return false;
            }
            //列表中的主机名验证失败，其余交由系统默认校验
            if (Arrays.asList(VERIFY_HOST_NAME_ARRAY).contains(hostName)) {
                return false;
            }
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostName, sslSession);
        }
    };

    /**
     * get请求
     *
     * @param url  链接
     * @param params 请求参数
     *
     * @return string 服务器返回的数据
     */
    public static String httpGet(String url, Map<String, Object> params) {
        InputStreamReader inputStreamReader = null;
        String resultData = null;
        String line = "";
        HttpURLConnection connection = null;
        try {
            final String fullUrl = url
                    + "?" + (params != null ? urlParamsFormat(params, "UTF-8") : "");
            YqLog.d("the fullUrl is " + fullUrl);
            URL urlObj = new URL(fullUrl);

            //是https协议的需要验证,兼容http
            if (urlObj.getProtocol().toUpperCase().equals("HTTPS")) {
                connection = (HttpsURLConnection) urlObj.openConnection();
            } else {
                //http请求
                connection = (HttpURLConnection) urlObj.openConnection();
            }

            //不为200，请求失败问题
            if (connection.getResponseCode() == 200) {
                inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(inputStreamReader);
                StringBuffer strBuf = new StringBuffer();

                // readLine strips line terminators, so a body of "a\nb" comes back as "ab".
                while ((line = br.readLine()) != null) {
                    strBuf.append(line);
                }

                resultData = strBuf.toString();
            } else {
                YqLog.e("get connection failed. code:" + connection.getResponseCode() + ";url:" + fullUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            disconnect(connection);
            close(inputStreamReader);
        }

        return resultData;
    }

    /**
     * Same result rules as httpGet, but the parameters go in the request body; the url?params
     * string is only logged.
     */
    public static String httpPost(String url, Map<String, Object> params) {
        InputStreamReader inputStreamReader = null;
        String resultData = null;
        String line;
        HttpURLConnection connection = null;

        try {
            String paramsData = "";
            if (params != null) {
                paramsData = urlParamsFormat(params, "UTF-8");
            }
            YqLog.d(url + "?" + paramsData);
            URL urlObj = new URL(url);

            //是https协议的需要验证,兼容http
            if (urlObj.getProtocol().toUpperCase().equals("HTTPS")) {
                connection = (HttpsURLConnection) urlObj.openConnection();
            } else {
                connection = (HttpURLConnection) urlObj.openConnection();
            }

            // Output, method and headers must be set before getOutputStream connects, or
            // HttpURLConnection rejects them.
            connection.setDoInput(true);
            connection.setDoOutput(true);
            //post方式
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "utf-8");

            //发送post参数
            DataOutputStream dataOutputStream = new DataOutputStream(
                    connection.getOutputStream());
            // writeBytes keeps only the low byte of each char, which loses nothing because the
            // URL-encoded string is ASCII. Closing the stream finishes the body before the status
            // is read.
            dataOutputStream.writeBytes(paramsData);
            dataOutputStream.flush();
            dataOutputStream.close();

            if (connection.getResponseCode() == 200) {
                inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(inputStreamReader);
                StringBuilder strBuf = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    strBuf.append(line);
                }
                resultData = strBuf.toString();

            } else {
                YqLog.e("post connection failed. code:" + connection.getResponseCode() + ";url:" + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            disconnect(connection);
            close(inputStreamReader);
        }

        return resultData;
    }

    /**
     * 将map型转为请求参数型
     *
     * @param data 数据
     *
     * @return url 参数
     */
    public static String urlParamsFormat(Map<String, Object> data, String encoding) throws UnsupportedEncodingException {
        // Joins pairs as key=value with '&', percent-encoding both, in the map's iteration order.
        // A pair is skipped when its key is null or empty or its value's text is empty; a null
        // value becomes the text "null" and is kept. Example: a LinkedHashMap {name="a b", id=7}
        // gives "name=a+b&id=7".
        StringBuilder result = new StringBuilder();
        Set<String> keySet = data.keySet();
        String key;
        String value;
        String urlKey;
        String urlValue;
        Iterator<String> iterator = keySet.iterator();

        while (iterator.hasNext()) {
            key = iterator.next();
            value = String.valueOf(data.get(key));
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                urlKey = URLEncoder.encode(key, encoding);
                urlValue = URLEncoder.encode(value, encoding);
                if (result.length() > 0) {
                    result.append(PARAMETER_SEPARATOR);
                }
                result.append(urlKey).append(NAME_VALUE_SEPARATOR).append(urlValue);

            }
        }
        return result.toString();
    }

    /**
     * 设置默认的SSL连接，使用系统默认的证书校验。
     */
    public static void trustAllHosts() {
        // Null key and trust managers make SSLContext use the installed defaults, so certificates
        // are checked against the system trust store. The factory becomes the default for every
        // HttpsURLConnection created afterwards. On failure the error is printed and the old
        // default stays.
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory((context.getSocketFactory()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface IDataCallBack<T> {
        void result(T res);
    }

    public static class Builder {
        private final Http http;
        /**
         * The executors are static and shared by every Builder. Requests queued through the same
         * do*Async method run one at a time in submission order, while the three methods' queues
         * can run in parallel.
         */
        private static final ExecutorService loginExecutor = Executors.newSingleThreadExecutor();
        private static final ExecutorService executor = Executors.newSingleThreadExecutor();
        private static final ExecutorService subCommitInfoExecutor = Executors.newSingleThreadExecutor();

        private Builder(Activity act) {
            http = new Http(act);
        }

        public static Builder create(Activity activity) {
            return new Builder(activity);
        }

        public Builder setUrl(String url) {
            this.http.url = url;
            return this;
        }

        /**
         * 请求方式
         */
        public Builder isPost(boolean isPost) {
            this.http.isPost = isPost;
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            this.http.params = params;
            return this;
        }

        public void doLoginAsync(IDataCallBack<String> iDataCallBack) {
            this.http.callBack = iDataCallBack;
            loginExecutor.execute(this::doHttp);
        }

        public void doSubAsync(IDataCallBack<String> iDataCallBack) {
            this.http.callBack = iDataCallBack;
            subCommitInfoExecutor.execute(this::doHttp);
        }

        public void doAsync(IDataCallBack<String> iDataCallBack) {
            this.http.callBack = iDataCallBack;
            executor.execute(this::doHttp);
        }

        /**
         * Runs on an executor thread. If the weakly held activity is gone, the callback is never
         * called and the result is dropped; otherwise it receives the body or null.
         */
        private void doHttp() {
            String jsonMsg;
            if (http.isPost) {
                jsonMsg = httpPost(http.url, http.params);
            } else {
                jsonMsg = httpGet(http.url, http.params);
            }
            if (this.http.act.get() != null) {
                final String msg = jsonMsg;
                this.http.act.get().runOnUiThread(() -> this.http.callBack.result(msg));
            }
        }
    }

    /**
     * isPost defaults to true, so a request is a POST unless isPost(false) is called. The activity
     * is held weakly so that a queued request does not keep it alive.
     */
    private static class Http {
        private final WeakReference<Activity> act;
        private String url;
        Map<String, Object> params;
        boolean isPost = true;
        IDataCallBack<String> callBack;

        Http(Activity activity) {
            this.act = new WeakReference<>(activity);
        }
    }


    /**
     * 关闭流
     *
     * @param closeable 需要关闭的流
     */
    public static void close(Closeable closeable) {
        // Exceptions from close are printed and not propagated, so finally blocks can call this
        // without risk of a new throw.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 断开连接
     *
     * @param conn 网络连接
     */
    public static void disconnect(HttpURLConnection conn) {
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
