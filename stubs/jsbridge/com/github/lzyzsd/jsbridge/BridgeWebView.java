package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for JsBridge's BridgeWebView (com.github.lzyzsd.jsbridge): a WebView that exchanges JSON
 * messages with its page.
 * <p>
 * The page's side. The page's script talks to the Java object added with addJavascriptInterface under
 * the name {@link #PAGE_ENTRY} ("WebViewJavascriptBridgeNative"), of class {@link Page}:
 * <ul>
 * <li>{@code send(message)}: the page sends one JSON message, which is handled on the main thread (later,
 * as a page's call is):
 *   <ul>
 *   <li>{@code {"handlerName": name, "data": string, "callbackId": id}} is given to the handler registered
 *   under name (the default handler when there is none); what the handler answers goes back to the page
 *   as {@code {"responseId": id, "responseData": answer}} (nothing goes back without a callbackId);</li>
 *   <li>{@code {"responseId": id, "responseData": answer}} answers a message of callHandler with
 *   callbackId id: answer goes to that call's CallBackFunction.</li>
 *   </ul></li>
 * <li>{@code fetchQueue()}: the messages waiting for the page, a JSON array (oldest first), emptied by the
 * call: the answers above and callHandler's {@code {"handlerName": name, "data": string, "callbackId": id}}
 * (callbackId only when a CallBackFunction was given).</li>
 * </ul>
 * When a message is queued while the page has finished loading (BridgeWebViewClient.onPageFinished after
 * the last loadUrl of a page), the page is told with the load
 * {@code javascript:WebViewJavascriptBridge._fetchQueue();} and its script calls fetchQueue(); a page still
 * loading fetches by itself once loaded (a finished load tells it too).
 * <p>
 * A Robolectric test acting as the page:
 * {@code Page page = (BridgeWebView.Page) shadowOf(webView).getJavascriptInterface(BridgeWebView.PAGE_ENTRY);
 * page.send("{\"handlerName\":\"forward\",\"data\":\"{...}\",\"callbackId\":\"cb1\"}");
 * shadowOf(getMainLooper()).idle(); JSONArray toPage = new JSONArray(page.fetchQueue());}
 * The page's load finishing is played with {@code shadowOf(webView).getWebViewClient().onPageFinished(webView, url)}
 * (or, for later loads, {@code shadowOf(webView).performSuccessfulPageLoadClientCallbacks()}).
 */
public class BridgeWebView extends WebView {

    public static final String PAGE_ENTRY = "WebViewJavascriptBridgeNative";
    private static final String TAG = "BridgeWebView";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private JSONArray outbox = new JSONArray();
    private boolean pageLoaded;
    private long uniqueId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Page(), PAGE_ENTRY);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Sends data to the page's handler handlerName; the page's answer goes to responseCallback. */
    public void callHandler(String handlerName, String data, CallBackFunction responseCallback) {
        String callbackId = null;
        if (responseCallback != null) {
            callbackId = "JAVA_CB_" + (++uniqueId);
            callbacks.put(callbackId, responseCallback);
        }
        queue(message("handlerName", handlerName, "data", data, "callbackId", callbackId));
    }

    @Override
    public void loadUrl(String url) {
        if (!url.startsWith("javascript:")) {
            pageLoaded = false;
        }
        super.loadUrl(url);
    }

    /** The page of the last loadUrl has finished loading (a second report is no news). */
    void pageFinished() {
        if (!pageLoaded) {
            pageLoaded = true;
            tellPage();
        }
    }

    private void queue(JSONObject message) {
        synchronized (this) {
            outbox.put(message);
        }
        tellPage();
    }

    private void tellPage() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean waiting;
                synchronized (BridgeWebView.this) {
                    waiting = outbox.length() > 0;
                }
                if (pageLoaded && waiting) {
                    loadUrl("javascript:WebViewJavascriptBridge._fetchQueue();");
                }
            }
        });
    }

    private void receive(String text) {
        try {
            JSONObject m = new JSONObject(text);
            String responseId = m.optString("responseId");
            if (!responseId.isEmpty()) {
                CallBackFunction function = callbacks.remove(responseId);
                if (function != null) {
                    function.onCallBack(m.optString("responseData", null));
                }
                return;
            }
            final String callbackId = m.optString("callbackId");
            BridgeHandler handler = handlers.get(m.optString("handlerName"));
            if (handler == null) {
                handler = defaultHandler;
            }
            if (handler != null) {
                handler.handler(m.optString("data", null), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        if (!callbackId.isEmpty()) {
                            queue(message("responseId", callbackId, "responseData", data));
                        }
                    }
                });
            }
        } catch (JSONException e) {
            Log.e(TAG, "bad message from the page: " + text, e);
        }
    }

    /** A message of the given key/value pairs; null values are left out. */
    private static JSONObject message(String... keysAndValues) {
        JSONObject m = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                m.putOpt(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    /** The page's entry (see the class comment). */
    public class Page {
        @JavascriptInterface
        public void send(final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receive(message);
                }
            });
        }

        @JavascriptInterface
        public String fetchQueue() {
            synchronized (BridgeWebView.this) {
                String messages = outbox.toString();
                outbox = new JSONArray();
                return messages;
            }
        }
    }
}
