/*
 * Runs HTTP and HTTPS GET and POST requests on a cached thread pool and reports each outcome
 * through a ResponseCallback. Every public request method queues a task that calls doRequest,
 * which opens the connection, writes form-encoded params for POST, reads a 200 body as text and
 * passes it to success, or passes the status code or exception message to error. One shared client
 * comes from getInstance, and clean swaps the pool for a new one. Callbacks run on pool threads,
 * not on the caller's thread.
 */
package com.belvalin.request;

import com.belvalin.wallet.WDGlobalSetting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class AsyncHttpClient implements HttpClient {
    /**
     * Created lazily by getInstance; the synchronized getter keeps concurrent first calls from
     * building two clients.
     */
    private static AsyncHttpClient instance;

    private AsyncHttpClient() {
    }

    public static synchronized AsyncHttpClient getInstance() {
        if (instance == null) {
            instance = new AsyncHttpClient();
        }
        return instance;
    }

    /**
     * A cached pool makes threads as needed and reuses idle ones, so requests run in parallel with
     * no fixed limit; clean replaces this reference.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void httpGet(final String url, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            public void run() {
                doRequest(false, url, null, callback);
            }
        });
    }

    @Override
    public void httpGet(final String url, final Map<String, Object> params, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The encoded params follow a "?", so the url passed in must not already hold a
                // query, or the result has two "?" signs; params are also handed on, but doRequest
                // reads them only for POST.
                doRequest(false, url + "?" + ParamsEncoder.paramsMapToStr(params), params, callback);
            }
        });
    }

    @Override
    public void httpPost(final String url, final Map<String, Object> params, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Params go in the request body, not the URL.
                doRequest(true, url, params, callback);
            }
        });
    }

    @Override
    public void httpsGet(final String url, final ResponseCallback callback) {
        // The same as httpGet: whether TLS is used depends only on the scheme of url, which
        // doRequest checks through the connection type.
        executor.execute(new Runnable() {
            public void run() {
                doRequest(false, url, null, callback);
            }
        });
    }

    @Override
    public void httpsGet(final String url, final Map<String, Object> params, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doRequest(false, url + "?" + ParamsEncoder.paramsMapToStr(params), params, callback);
            }
        });
    }

    @Override
    public void httpsPost(final String url, final Map<String, Object> params, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doRequest(true, url, params, callback);
            }
        });
    }

    @Override
    public void clean() {
        // Stops the requests under way; later requests run on a new pool.
        executor.shutdownNow();
        // Any task that shutdownNow hands back unstarted is discarded, so its callback is never
        // called.
        executor = Executors.newCachedThreadPool();
    }

    static final HostnameVerifier trustAllHostnames = new HostnameVerifier() {
        @Override
        public boolean verify(String host, SSLSession session) {
            return true;
        }
    };

    /**
     * Runs on a pool thread and disconnects the connection on every path through the finally
     * block.
     */
    private void doRequest(Boolean isPost, String requestUrl, Map<String, Object> params, ResponseCallback callback) {
        HttpURLConnection urlConnection = null;
        // Set just before success() so that an exception thrown afterwards, by the handler or by
        // closing the stream, is not reported a second time through error().
        boolean answered = false;
        try {
            URL url = new URL(requestUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod(isPost ? "POST" : "GET");
            urlConnection.setUseCaches(false);
            // Sent as a request header named "encoding"; it does not set the charset used for the
            // body.
            urlConnection.setRequestProperty("encoding", "UTF-8");
            // The same value bounds both connecting and reading, in milliseconds, and is read on
            // each request, so a change applies to later requests.
            urlConnection.setConnectTimeout(WDGlobalSetting.networkTimeout);
            urlConnection.setReadTimeout(WDGlobalSetting.networkTimeout);

            if (urlConnection instanceof HttpsURLConnection) {
                // default trust managers and default hostname verification
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // An empty KeyManager array means no client certificate is presented.
                sslContext.init(new KeyManager[0], null, new SecureRandom());
                if (null != sslContext) {
                    SSLSocketFactory ssf = sslContext.getSocketFactory();
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(ssf);
                }
            }
            if (isPost) {
                String paramsStr = ParamsEncoder.paramsMapToStr(params);
                // getBytes() uses the platform default charset, and Content-Length counts these
                // bytes, so it matches the body even when a character takes two bytes.
                byte[] requestStringBytes = paramsStr.getBytes();

                // setDoOutput must be set before getOutputStream is called.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(requestStringBytes.length));
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(requestStringBytes);
                outputStream.flush();
                outputStream.close();
            }

            // For GET this call is what sends the request.
            int responseCode = urlConnection.getResponseCode();
            // Only 200 counts as success; any other code, such as 204, goes to error as text, for
            // example "204".
            if (responseCode == 200) {

                InputStream inputStream = urlConnection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Reads in 2048-byte chunks until read returns -1, collecting the whole body in
                // memory.
                byte[] buffer = new byte[1024 * 2];
                int count;
                while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, count);
                }
                String result = new String(byteArrayOutputStream.toByteArray());
                answered = true;
                callback.success(result);
                // Reached only after success() returns; if the handler throws, the stream is left
                // for disconnect in finally to release.
                inputStream.close();
            } else {
                callback.error("" + responseCode);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // getMessage() can be null, so error() may receive null here. A request already
            // answered by success() (whose handler threw) does not also report an error.
            if (!answered) {
                callback.error(e.getMessage());
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
