/*
 * Hosts one H5 page in a BridgeWebView and acts as the native side of its JavaScript bridge. The
 * page controls the header bar through setHeader, navigation through forward, device features and
 * payment through nativePermission, and reloads of other pages through refreshPage. A forward
 * either pushes a new BaseWebviewFragment, pops back through the fragment stack while reloading a
 * chosen page, replaces the current page, or opens a native screen such as a map, a chat or the
 * login screen. Results that arrive later are all returned to the page under the one handler name
 * last given by nativePermission: location fixes polled by MapHandler, payment outcomes from
 * PayHandler and photos from onActivityResult. On the login page, the gotoHome handler saves the
 * credentials and cookie, reports the login, signs in to the chat client (EMClient) and switches
 * to MainActivity.
 */
package com.belvalin.android.healthcity_wonders.ui.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import cn.lanriza.custom.huarui.UnionSecurityWidget;
import cn.wd.checkout.api.CheckOut;
import cn.wd.checkout.api.WDCallBack;
import cn.wd.checkout.api.WDPay;
import cn.wd.checkout.api.WDPayResult;
import cn.wd.checkout.api.WDReqParams;
import cn.wd.checkout.api.WDResult;

import com.bumptech.glide.Glide;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.squareup.leakcanary.RefWatcher;
import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.HtmlUrl;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.entity.HeaderEntity;
import com.belvalin.android.healthcity_wonders.entity.RefreshPage;
import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.healthcity_wonders.ui.hx.ChatActivity;
import com.belvalin.android.healthcity_wonders.ui.hx.ConversationListActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginFragment;
import com.belvalin.android.healthcity_wonders.ui.main.HealthFragment;
import com.belvalin.android.healthcity_wonders.ui.main.HomeFragment;
import com.belvalin.android.healthcity_wonders.ui.main.MainFragment;
import com.belvalin.android.healthcity_wonders.ui.main.PersonFragment;
import com.belvalin.android.healthcity_wonders.ui.main.TreatmentFragment;
import com.belvalin.android.healthcity_wonders.ui.map.DrugstoreMapFragment;
import com.belvalin.android.healthcity_wonders.ui.map.MapFragment;
import com.belvalin.android.healthcity_wonders.ui.view.LoadProgress;
import com.belvalin.android.healthcity_wonders.util.ChannelUtil;
import com.belvalin.android.healthcity_wonders.util.CookieUtil;
import com.belvalin.android.healthcity_wonders.util.DrawableUtil;
import com.belvalin.android.healthcity_wonders.util.ImageOperation;
import com.belvalin.android.healthcity_wonders.util.LogUtil;
import com.belvalin.android.healthcity_wonders.util.PhotoUtils;
import com.belvalin.android.healthcity_wonders.util.ReflectUtil;
import com.belvalin.android.healthcity_wonders.util.SPUtils;
import com.belvalin.android.healthcity_wonders.util.maidian.FormatDate;
import com.belvalin.android.healthcity_wonders.util.maidian.NetHttp;
import com.belvalin.android.healthcity_wonders.util.maidian.Utils;

import homeland.wanda.com.kehulibrary.SDKMainActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Lifecycle order: onCreate reads the arguments, and onCreateView binds the views and configures
 * the WebView. onActivityCreated then creates the MapHandler, starts the load and registers the
 * bridge handlers. onSupportVisible applies queued refreshes each time the page comes to the
 * front. The header views and webView are protected, so subclasses and the tab hosts that look
 * them up can reach them.
 */
public class BaseWebviewFragment extends BaseBackFragment {

    /**
     * Argument keys that newInstance writes and onCreate reads back. Animate is declared with
     * them, but this class takes animate only from forward messages.
     */
    public static final String URL = "URL";
    public static final String HasNavigation = "hasNavigation";
    public static final String Animate = "animate";
    @BindView(R.id.img_left)
    ImageView imgLeft;
    @BindView(R.id.txt_title)
    protected TextView txtTitle;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.ll_title)
    protected RelativeLayout llTitle;
    @BindView(R.id.webView)
    protected BridgeWebView webView;
    @BindView(R.id.img_guide)
    protected ImageView imgGuide;
    @BindView(R.id.rl_et)
    protected RelativeLayout rlEt;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.txt_hint)
    TextView txtHint;
    @BindView(R.id.txt_left)
    TextView txtLeft;
    @BindView(R.id.setting_imageview)
    protected ImageView settingImageview;
    @BindView(R.id.txt_right)
    TextView txtRight;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    /**
     * llDefault is hidden when the search field gains focus while the header defines
     * searchMethods.
     */
    @BindView(R.id.ll_default)
    LinearLayout llDefault;
    @BindView(R.id.img_default)
    ImageView imgDefault;
    /**
     * The full page address, since callers prepend HtmlUrl.hostIp. refresh(), gotoWebView and
     * setHeader compare it when they look for a fragment on the stack, so it has to stay the
     * address the fragment was created with.
     */
    public String url = "";
    public boolean hasNavigation = true;
    private String animate = "";
    /**
     * The host activity, captured in onCreateView. It is used for runOnUiThread and for bitmap
     * decoding in onActivityResult.
     */
    private Activity mActivity;
    /**
     * The last header the page sent. onClick and onEditorAction read it to find the page handlers
     * to call, and while it is null the header taps do nothing.
     */
    private HeaderEntity headerEntity;
    /**
     * type, toPage, animate, hasNavigation_pre, params and refreshUrl hold the last forward
     * message. doForward resets them at the start of each message, and gotoWebView, onClick and
     * tryHxLtLogin read them afterwards.
     */
    private String type = "";
    private String toPage = "";
    private boolean hasNavigation_pre = true;
    /**
     * params from the last forward. tryHxLtLogin reads docId from it after an asynchronous
     * sign-in, so the value in place when that sign-in succeeds decides which chat opens.
     */
    private JSONObject params;
    private String baseStr;
    /**
     * Limits from the last camera or photoLibrary request. maxBytes is passed to
     * ImageOperation.getBitmapFormUri when the picture returns, and both stay 0 until a request
     * carries params.
     */
    private int maxCount;
    private int maxBytes;
    CallBackFunction nativePermissionFunction;
    /**
     * Replaced on every pay request, and handed to WDPay.reqPayAsync as the receiver of the
     * result.
     */
    private PayHandler payHandler;
    private String refreshUrl;
    private BaseWebviewFragment baseWebviewFragment;

    /**
     * Login values. initLoginInfo fills them from storage, and saveLoginInfo fills them from the
     * page's gotoHome data.
     */
    String username = "";
    String password = "";
    String isSavaPass = "";
    String coverUrl = "";
    /**
     * A default only. saveLoginInfo overwrites it with the page's dysj value and stores it.
     */
    int dysj = 180000;
    String isAutoLogin = "";
    private String easeUserName;
    private String easePassword;
    /**
     * Set by forward messages that carry backUrl. doForward does not clear it, so the last value
     * given stays in place.
     */
    private String backUrl;
    private boolean first = true;
    /**
     * The MapHandler, created in onActivityCreated. It drives location polling, and onDestroy
     * clears its queue.
     */
    private Handler handler = null;
    public static int CLICKMDWHAT = 0x223;
    public static int LOGINMDWHAT = 0x224;
    public static int LOGINOUTMDWHAT = 0x225;
    /**
     * Created on first need by the chat paths in gotoNativePage. The sign-in callbacks or
     * onDestroy dismiss it.
     */
    LoadProgress loadProgress = null;
    /**
     * The value of the SD meta-data entry, read in onCreateView. setHeader restyles the search box
     * for a fixed list of channel values.
     */
    public String channel;

    /**
     * The name of the page handler that receives native results; location, photo and payment
     * replies all go to it. A nativePermission message that carries callBackMethod replaces it,
     * and one without it leaves the previous name in place.
     */
    String callBackMethodStr;

    public BaseWebviewFragment() {
    }

    /**
     * Packs the address and the header flag into the arguments Bundle, where onCreate reads them
     * back, including after the system re-creates the fragment.
     */
    public static BaseWebviewFragment newInstance(String url, boolean hasNavigation) {
        BaseWebviewFragment fragment = new BaseWebviewFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putBoolean(HasNavigation, hasNavigation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the field defaults stay: an empty url and a visible header.
        if (getArguments() != null) {
            url = getArguments().getString(URL);
            hasNavigation = getArguments().getBoolean(HasNavigation);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters here: views must be bound before setNavigation and initWebview touch
        // llTitle and webView, and the page itself is only loaded later, in onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_base_webview, container, false);
        ButterKnife.bind(this, view);
        mActivity = getActivity();
        LogUtil.i("hasNavigation", hasNavigation + "");
        setNavigation(hasNavigation);
        /**
         * 初始化渠道
         */
        channel = ChannelUtil.getAppMetaData(_mActivity, "SD");
        initWebview();
        // Returns the view wrapped by attachToSwipeBack rather than the inflated layout itself.
        return attachToSwipeBack(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler must exist before the bridge handlers are registered, because the location
        // branch of nativePermission posts messages to it.
        handler = new MapHandler(this);
        // loadUrl returns before the page runs, and the handlers are registered right after it
        // within this same call.
        loadWebview();
        initJsbridgeMethed();
    }

    /**
     * Runs each time this fragment comes to the front. It first reloads the page if another page
     * queued a refresh for this address, then calls the page's payCheck handler with an empty JSON
     * object and ignores the reply.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        refresh();
        JSONObject jsonObject = new JSONObject();
        webView.callHandler("payCheck", jsonObject.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    public void setNavigation(boolean hasNavigation) {
        if (hasNavigation) {
            llTitle.setVisibility(View.VISIBLE);
        } else {
            llTitle.setVisibility(View.GONE);
        }
    }

    public void loadWebview() {
        LogUtil.i("myurl", url);
        webView.loadUrl(url);
    }

    /**
     * Configures the WebView before the first load. It stores the stock user agent in
     * Utils.userAgent, which loginMd reports, and appends an app marker to it. It also turns on
     * JavaScript and DOM storage and bypasses the HTTP cache.
     */
    protected void initWebview() {
        WebSettings webSettings = webView.getSettings();
        String ua = webSettings.getUserAgentString();
        Utils.userAgent = ua;
        webSettings.setUserAgentString(ua + " android_appName");
        webSettings.setJavaScriptEnabled(true);
        // Network images are held back so the page text arrives first. onProgressChanged lifts the
        // block when progress reaches 100.
        webSettings.setBlockNetworkImage(true);
        webSettings.setDomStorageEnabled(true);
        //解决缓存问题
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        LogUtil.i("dddddddd=====", HtmlUrl.loginUrl + ',' + url);

        // The login page skips the cookie sync because initLoginInfo clears session cookies there.
        // Every other page gets the cookie string that gotoHome stored after sign-in.
        if(!HtmlUrl.loginUrl.equals(url)){
            String cookie = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.cookie), "");
            CookieUtil.syncCookie(AppApplication.getContextObject(), cookie);
        }
        webView.setDefaultHandler(new DefaultHandler());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressbar.setProgress(newProgress);
                // At 100 the bar is hidden and images are unblocked. Nothing here makes the bar
                // visible again for later loads in this fragment.
                if (newProgress == 100) {
                    progressbar.setVisibility(View.GONE);
                    webSettings.setBlockNetworkImage(false);
                }
            }
        });
        // The jsbridge library's client lets the library pick up its bridge messages. Without it
        // the page could not reach any registered handler.
        webView.setWebViewClient(new BridgeWebViewClient(webView));
    }


    /**
     * Registers the page's bridge entry points. gotoHome exists only on the login page, where
     * login() first sends the saved credentials to the page.
     */
    private void initJsbridgeMethed() {
        if (HtmlUrl.loginUrl.equals(url)) {
            login();
        }
        doForward();
        setHeader();
        requestData();
        nativePermission();
        refreshPage();
    }

    /**
     * Consumes the app-wide list that refreshPage fills. Each entry whose hostIp + pageUrl equals
     * this fragment's url is removed, and the WebView loads hostIp + refreshUrl. The i-- after
     * remove keeps the index on the element that slid down. For example, with entries [X, Y] and X
     * matching, X is removed, i goes to -1 and then to 0, and Y is checked at its new index. Each
     * matching entry triggers its own load.
     */
    private void refresh() {
        List<RefreshPage> refreshPageList = AppApplication.getInstance().getRefreshPageList();
        LogUtil.i("refreshPageListsize", "" + refreshPageList.size());
        for (int i = 0; i < refreshPageList.size(); i++) {
            String pageUrl = refreshPageList.get(i).getPageUrl();
            String refreshUrl = refreshPageList.get(i).getRefreshUrl();
            if (url.equals(HtmlUrl.hostIp + pageUrl)) {
                LogUtil.i("refreshPageList", HtmlUrl.hostIp + pageUrl + "," + url);
                AppApplication.getInstance().getRefreshPageList().remove(i--);
                webView.loadUrl(HtmlUrl.hostIp + refreshUrl);
            }
        }
    }

    /**
     * Sends the stored credentials to the page, then waits for the page's gotoHome call, which
     * carries the login result as JSON.
     */
    private void login() {
        initLoginInfo();
        webView.registerHandler("gotoHome", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.i("=====gotoHome====", "gotoHome");
                // Saving comes first, because loginMd builds its upload address from the coverUrl
                // that saveLoginInfo has just stored.
                saveLoginInfo(data);
                loginMd();
                clickCount("首页");

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // The cookie set during login is copied into storage under the cookie key, and
                // initWebview in later pages syncs it back. When the manager holds no cookie, the
                // concatenation stores the text "null".
                String CookieStr = cookieManager.getCookie(HtmlUrl.loginUrl);
                LogUtil.i("cookie", "" + (CookieStr != null));
                SPUtils.put(AppApplication.getContextObject(), getString(R.string.cookie), "" + CookieStr);

                // Reads back what saveLoginInfo stored. easePhoto and easeNickname are only logged
                // here.
                easeUserName = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.easeUserName), "");
                easePassword = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.easePassword), "");
                String easePhoto = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.easePhoto), "");
                String easeNickname = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.easeNickname), "");
                LogUtil.i("easePhoto", "" + easePhoto);
                LogUtil.i("easeNickname", "" + easeNickname);
                // Starts the chat sign-in behind the storage-permission gate. The sign-in itself
                // completes asynchronously.
                emclientLogin();

                Intent intent = new Intent(AppApplication.getContextObject(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
                // Clears the chat sign-in flag. hxLogin's success callback writes the user name
                // into it when the sign-in completes, and gotoNativePage treats an empty flag as
                // not signed in.
                SPUtils.put(AppApplication.getContextObject(), AppApplication.getContextObject().getString(R.string.isLoginHx), "");
            }
        });
    }

    /**
     * Signs in to EMClient with the stored chat account, and does nothing when either value is
     * empty. On success it stores the user name under isLoginHx; on failure it only logs and calls
     * logout(false).
     */
    private void hxLogin() {
        easeUserName = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.easeUserName), "");
        easePassword = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.easePassword), "");
        if (!TextUtils.isEmpty(easeUserName) && !TextUtils.isEmpty(easePassword)) {
            EMClient.getInstance().login(easeUserName, easePassword, new EMCallBack() {//回调
                @Override
                public void onSuccess() {
                    Log.i(TAG, "登录聊天服务器成功！");
                    SPUtils.put(AppApplication.getContextObject(), AppApplication.getContextObject().getString(R.string.isLoginHx), easeUserName);

                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
                    Log.i(TAG, "登录聊天服务器失败！" + message);
                    EMClient.getInstance().logout(false);
                }
            });
        }
    }

    /**
     * The sign-in used when the page asks for a chat (easemob) while isLoginHx is empty. Either
     * outcome dismisses the loading dialog that gotoNativePage showed. On success, the chat with
     * params' docId opens. When the stored account is empty, no call is made and the dialog stays
     * shown.
     */
    private void tryHxLtLogin() {
        easeUserName = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.easeUserName), "");
        easePassword = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.easePassword), "");
        LogUtil.i("tryHxLtLogin", "在登录之后，环信没成功再次登录时");
        if (!TextUtils.isEmpty(easeUserName) && !TextUtils.isEmpty(easePassword)) {
            EMClient.getInstance().login(easeUserName, easePassword, new EMCallBack() {//回调
                @Override
                public void onSuccess() {
                    Log.i(TAG, "登录聊天服务器成功！");
                    loadProgress.dismiss();
                    SPUtils.put(AppApplication.getContextObject(), AppApplication.getContextObject().getString(R.string.isLoginHx), easeUserName);
                    try {
                        // getString throws when docId is absent; the exception is caught below and
                        // no chat opens. An empty id shows a toast instead.
                        String docId = params.getString("docId");
                        if (docId != null && !"".equals(docId)) {
                            Intent chat = new Intent(AppApplication.getContextObject(), ChatActivity.class);
                            chat.putExtra("userId", docId);
                            startActivity(chat);
                        } else {
                            ToastMessageShort("聊天账号不存在！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
                    EMClient.getInstance().logout(false);
                    Log.i(TAG, "登录聊天服务器失败！" + message);
                    // The dialog dismissal and the toast are posted to the UI thread with
                    // runOnUiThread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadProgress.dismiss();
                            ToastMessageShort("登录聊天服务器失败：" + message);
                        }
                    });

                }
            });
        }
    }

    /**
     * The same sign-in, used for the conversation list. Success dismisses the dialog, sets
     * isLoginHx and continues into conversationList(), which may still ask for storage permission.
     */
    private void tryHxListLogin() {
        easeUserName = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.easeUserName), "");
        easePassword = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.easePassword), "");
        if (!TextUtils.isEmpty(easeUserName) && !TextUtils.isEmpty(easePassword)) {
            EMClient.getInstance().login(easeUserName, easePassword, new EMCallBack() {//回调
                @Override
                public void onSuccess() {
                    Log.i(TAG, "登录聊天服务器成功！");
                    loadProgress.dismiss();
                    SPUtils.put(AppApplication.getContextObject(), AppApplication.getContextObject().getString(R.string.isLoginHx), easeUserName);
                    conversationList();

                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(int code, String message) {
                    Log.i(TAG, "登录聊天服务器失败！" + message);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadProgress.dismiss();
                            EMClient.getInstance().logout(false);
                            ToastMessageShort("登录聊天服务器失败：" + message);
                        }
                    });

                }
            });
        }
    }

    @AfterPermissionGranted(553)
    public void conversationList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(AppApplication.getContextObject(), PERMISSIONS)) {
                startActivity(new Intent(AppApplication.getContextObject(), ConversationListActivity.class));
            } else {
                EasyPermissions.requestPermissions(this, "需要读写存储的权限", 553, PERMISSIONS);
            }
        } else {
            startActivity(new Intent(AppApplication.getContextObject(), ConversationListActivity.class));
        }
    }


    /**
     * The same gate around hxLogin, using request code 297 and needing write access only. After
     * the grant, the annotation runs this method again, so the sign-in continues without another
     * call.
     */
    @AfterPermissionGranted(297)
    public void emclientLogin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(AppApplication.getContextObject(), PERMISSIONS)) {
                hxLogin();
            } else {
                EasyPermissions.requestPermissions(this, "需要读取存储的权限", 297, PERMISSIONS);
            }
        } else {
            hxLogin();
        }
    }

    /**
     * The gate for the chat sign-in, tryHxLtLogin, using request code 545. It re-runs through the
     * annotation after the grant.
     */
    @AfterPermissionGranted(545)
    public void emclientTryLtLogin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(AppApplication.getContextObject(), PERMISSIONS)) {
                tryHxLtLogin();
            } else {
                EasyPermissions.requestPermissions(this, "需要读取存储的权限", 545, PERMISSIONS);
            }
        } else {
            tryHxLtLogin();
        }
    }

    /**
     * The gate for the conversation-list sign-in, tryHxListLogin, using request code 546.
     */
    @AfterPermissionGranted(546)
    public void emclientListLogin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(AppApplication.getContextObject(), PERMISSIONS)) {
                tryHxListLogin();
            } else {
                EasyPermissions.requestPermissions(this, "需要读取存储的权限", 546, PERMISSIONS);
            }
        } else {
            tryHxListLogin();
        }
    }

    /**
     * Once the user has blocked any requested permission from being asked again, the system prompt
     * can no longer appear. The dialog therefore sends the user to the app settings, and the
     * return arrives in onActivityResult with DEFAULT_SETTINGS_REQ_CODE.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        super.onPermissionsDenied(requestCode, perms);
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        // The chat sign-ins (297, 545, 546) and the conversation list (553) start in their
        // @AfterPermissionGranted methods, which EasyPermissions calls once all are granted.
    }

    /**
     * 初始化登录信息
     */
    protected void initLoginInfo() {
        // Drops the session cookies so the login page starts without a session. It then sends the
        // saved username, password, auto-login flag and save-password flag to the page's
        // initLoginInfo handler. The password comes from UnionSecurityWidget, where saveLoginInfo
        // writes it, and the SPUtils values default to empty strings.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();
        //获取loginEntity信息
        username = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.username), "");
        password = UnionSecurityWidget.getData(AppApplication.getContextObject(), "password");
        isAutoLogin = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.isAutoLogin), "");
        isSavaPass = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.isSavaPass), "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(getString(R.string.username), username);
            jsonObject.put("password", password);
            jsonObject.put(getString(R.string.isAutoLogin), isAutoLogin);
            jsonObject.put(getString(R.string.isSavaPass), isSavaPass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i("initLoginInfo", username);
        webView.callHandler("initLoginInfo", jsonObject.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }


    /**
     * Handles the page's forward message. type and toPage are required, and a missing one throws a
     * JSONException that is caught, so nothing navigates. type H5 goes to gotoWebView, and any
     * other type goes to gotoNativePage.
     */
    private void doForward() {
        webView.registerHandler("forward", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.i("====doForward=====", data);
                type = "";
                toPage = "";
                refreshUrl = "";
                animate = "";
                hasNavigation_pre = true;
                params = null;
                try {
                    JSONObject jsonData = new JSONObject(data);
                    type = jsonData.getString("type");
                    toPage = jsonData.getString("toPage");
                    if (jsonData.has("refreshUrl")) {
                        refreshUrl = jsonData.getString("refreshUrl");
                    }
                    if (jsonData.has("backUrl")) {
                        backUrl = jsonData.getString("backUrl");
                    }
                    if (jsonData.has("hasNavigation")) {
                        hasNavigation_pre = jsonData.getBoolean("hasNavigation");
                    }
                    if (jsonData.has("animate")) {
                        animate = jsonData.getString("animate");
                    }
                    if (jsonData.has("params")) {
                        params = jsonData.getJSONObject("params");
                    }
                    // The match is case-sensitive, so a type of "h5" takes the native branch.
                    if (type.equals("H5")) {
                        gotoWebView(toPage, refreshUrl, backUrl, hasNavigation_pre, animate, params);
                    } else {
                        gotoNativePage(toPage, hasNavigation_pre, animate, params);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 打开H5页面
     */
    public void gotoWebView(String url, String refreshUrl, String backUrl, boolean hasNavigation, String animate, JSONObject params) {
        // animate selects the move. pop walks back through the stack, present reloads this
        // WebView, and anything else, including an empty string, pushes a new fragment. animate
        // must not be null here; doForward always passes a string.
        if (animate.equals("pop")) {
            // With a refreshUrl the walk below runs; without one, only this fragment is popped.
            if (!TextUtils.isEmpty(refreshUrl)) {
                List<Fragment> fragments = getFragmentManager().getFragments();
                for (int i = fragments.size() - 1; i >= 0; i--) {
                    // The target comes from the toPage field set by doForward, not from the url
                    // argument, and only the part before '?' is compared. For example, with toPage
                    // "a/list.html?id=3" and the stack [MainFragment, list, detail, top], the top
                    // and detail are popped, then list matches and loads hostIp + refreshUrl.
                    // Every index above 0 must hold a BaseWebviewFragment, or the cast throws.
                    String refreshUrlStr = HtmlUrl.hostIp + toPage;
                    String[] refreshUrlArray = refreshUrlStr.split("\\?");
                    if (i != 0) {
                        String currentUrl = ((BaseWebviewFragment) fragments.get(i)).url;

                        if (currentUrl.split("\\?")[0].equals(refreshUrlArray[0])) {
                            ((BaseWebviewFragment) fragments.get(i)).webView.loadUrl(HtmlUrl.hostIp + refreshUrl);
                            break;
                        } else {
                            ((SupportFragment) fragments.get(i)).pop();
                        }
                    } else {
                        // Index 0 is taken to be MainFragment. The tab whose address matches,
                        // ignoring query strings, reloads: home, health, person or treatment. If
                        // no tab matches, nothing reloads, and the loop ends at index 0.
                        MainFragment mainFragment = (MainFragment) fragments.get(i);
                        String[] homeUrlArray = HtmlUrl.homeUrl.split("\\?");
                        String[] treatUrllArray = HtmlUrl.treatUrl.split("\\?");
                        String[] healthUrlArray = HtmlUrl.healthUrl.split("\\?");
                        String[] personUrlArray = HtmlUrl.personUrl.split("\\?");
                        if (homeUrlArray[0].equals(refreshUrlArray[0])) {
                            mainFragment.findChildFragment(HomeFragment.class).webView.loadUrl(HtmlUrl.hostIp + refreshUrl);
                        } else if (healthUrlArray[0].equals(refreshUrlArray[0])) {
                            mainFragment.findChildFragment(HealthFragment.class).webView.loadUrl(HtmlUrl.hostIp + refreshUrl);
                        } else if (personUrlArray[0].equals(refreshUrlArray[0])) {
                            mainFragment.findChildFragment(PersonFragment.class).webView.loadUrl(HtmlUrl.hostIp + refreshUrl);
                        } else if (treatUrllArray[0].equals(refreshUrlArray[0])) {
                            mainFragment.findChildFragment(TreatmentFragment.class).webView.loadUrl(HtmlUrl.hostIp + refreshUrl);
                        }
                    }
                }
            } else {
                pop();
            }
        } else if (animate.equals("present")) {
            // present reuses this WebView. The url field keeps the address the fragment was
            // created with, so refresh() and the stack matching still see the old address.
            webView.loadUrl(HtmlUrl.hostIp + url);
        } else {
            LogUtil.i("push====");
            baseWebviewFragment = BaseWebviewFragment.newInstance(HtmlUrl.hostIp + url, hasNavigation);
            // An empty back stack is taken to mean this fragment sits inside a parent, which must
            // be non-null. The new page is then handed to the parent's startBrotherFragment. Only
            // MainFragment and LoginFragment parents are handled; for any other parent nothing
            // opens.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                String simpleName = getParentFragment().getClass().getSimpleName();
                if ("MainFragment".equals(simpleName)) {
                    ((MainFragment) getParentFragment()).startBrotherFragment(baseWebviewFragment);
                }
                if ("LoginFragment".equals(simpleName)) {
                    ((LoginFragment) getParentFragment()).startBrotherFragment(baseWebviewFragment);
                }
            } else {
                start(baseWebviewFragment);
            }
        }

        //文章点击统计
        try {
            // This runs for all three modes. A params object with type "article" and a labelId
            // records an article click, with labelId as bqName. The local type here shadows the
            // type field.
            if (params != null && params.has("type")) {
                String type = params.getString("type");
                if (!TextUtils.isEmpty(type) && params.has("labelId")) {
                    String labelId = params.getString("labelId");
                    if ("article".equals(type)) {
                        articleClickCount(labelId);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 打开原生页面
     */
    private void gotoNativePage(String toPage, boolean hasNavigation, String animate, JSONObject params) {
        // toPage is matched against each name in turn through independent ifs, so an unknown name
        // does nothing. A missing params key throws a JSONException that is caught. params itself
        // must be non-null for gotoMap, for the signed-in easemob branch and for provideAged.
        if ("gotoMap".equals(toPage)) {
            try {
                double longitude = params.getDouble("longitude");
                double latitude = params.getDouble("latitude");
                String hosName = params.getString("hosName");
                // The same rule as the push branch: with an empty back stack, the parent, cast to
                // MainFragment, opens the map as a sibling. newInstance takes latitude before
                // longitude.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    ((MainFragment) getParentFragment()).startBrotherFragment(MapFragment.newInstance(latitude, longitude, hosName));
                } else {
                    start(MapFragment.newInstance(latitude, longitude, hosName));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Both this page and MedicalRecommendation use DrugstoreMapFragment; only the label string
        // passed to it differs.
        if ("gotoDrugstoreMap".equals(toPage)) {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                ((MainFragment) getParentFragment()).startBrotherFragment(DrugstoreMapFragment.newInstance("药店"));
            } else {
                start(DrugstoreMapFragment.newInstance("药店"));
            }
        }

        if ("MedicalRecommendation".equals(toPage)) {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                ((MainFragment) getParentFragment()).startBrotherFragment(DrugstoreMapFragment.newInstance("医院"));
            } else {
                start(DrugstoreMapFragment.newInstance("医院"));
            }
        }

        //聊天
        if ("easemob".equals(toPage)) {
            // An empty isLoginHx means the chat client is not signed in. In that case the loading
            // dialog is shown and the sign-in runs first, and tryHxLtLogin opens the chat if it
            // succeeds. Otherwise the chat with params' docId opens at once.
            String isLoginHx = (String) SPUtils.get(AppApplication.getContextObject(), AppApplication.getContextObject().getString(R.string.isLoginHx), "");
            if (TextUtils.isEmpty(isLoginHx)) {
                Log.i(TAG, "环信未登录！");
                if (loadProgress == null) {
                    loadProgress = new LoadProgress(getContext(), R.style.LoadDialog);
                }
                loadProgress.show();
                emclientTryLtLogin();
            } else {
                Log.i(TAG, "环信已经登录！");
                try {
                    String docId = params.getString("docId");
                    if (docId != null && !"".equals(docId)) {
                        Intent chat = new Intent(AppApplication.getContextObject(), ChatActivity.class);
                        chat.putExtra("userId", docId);
                        startActivity(chat);
                    } else {
                        ToastMessageShort("医生聊天账号不存在！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        if ("provideAged".equals(toPage)) {
            try {
                // identifyNum is passed to SDKMainActivity under the extra key idCard.
                String identifyNum = params.getString("identifyNum");
                Intent i = new Intent(getContext(), SDKMainActivity.class);
                LogUtil.i("idcard", "" + identifyNum);
                i.putExtra("idCard", identifyNum);
                startActivity(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        if ("getConversationList".equals(toPage)) {
            // The same pattern as easemob. Once signed in, conversationList still checks storage
            // permission before opening the list.
            String isLoginHx = (String) SPUtils.get(AppApplication.getContextObject(), AppApplication.getContextObject().getString(R.string.isLoginHx), "");
            if (TextUtils.isEmpty(isLoginHx)) {
                Log.i(TAG, "环信未登录！");

                if (loadProgress == null) {
                    loadProgress = new LoadProgress(getContext(), R.style.LoadDialog);
                }
                loadProgress.show();
                emclientListLogin();
            } else {
                Log.i(TAG, "环信已经登录！");
                conversationList();
            }
        }

        //退出登录
        if ("login".equals(toPage)) {
            // Logout. The login screen starts with the loginout extra set to true and this
            // activity finishes. A logout event is sent if a logId exists, and isAutoLogin is
            // cleared, so initLoginInfo hands an empty flag to the login page.
            LogUtil.i("loginout===");
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra(AppApplication.getContextObject().getString(R.string.loginout), true);
            getActivity().startActivity(intent);
            getActivity().finish();
            logoutMd();
            SPUtils.put(AppApplication.getContextObject(), getString(R.string.isAutoLogin), "");
        }
    }

    /**
     * Applies the page's header description. The JSON is parsed into a HeaderEntity, and a missing
     * type counts as update, which changes only the parts given. init first hides every left,
     * right, title and search item. The entity is kept in headerEntity for the click handlers.
     */
    public void setHeader() {
        webView.registerHandler("setHeader", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.i("=====setHeader====", "" + data);
                if (data != null) {
                    headerEntity = new Gson().fromJson(data, HeaderEntity.class);
                    if (headerEntity.getType() == null) {
                        headerEntity.setType("update");
                    }
                    if ("init".equals(headerEntity.getType())) {
                        imgLeft.setVisibility(View.GONE);
                        txtLeft.setVisibility(View.GONE);
                        imgRight.setVisibility(View.GONE);
                        txtTitle.setVisibility(View.GONE);
                        txtRight.setVisibility(View.GONE);
                        rlEt.setVisibility(View.GONE);
                    }

                    HeaderEntity.LeftBean leftBean = headerEntity.getLeft();
                    // With no left item, the back arrow is shown only when something is on the
                    // back stack, so a root page gets no arrow.
                    if (leftBean == null) {
                        int backStackEntryCount = BaseWebviewFragment.this.getFragmentManager().getBackStackEntryCount();
                        if (backStackEntryCount != 0) {
                            imgLeft.setVisibility(View.VISIBLE);
                        } else {
                            imgLeft.setVisibility(View.GONE);
                        }
                        imgLeft.setImageDrawable(DrawableUtil.tintDrawable(R.drawable.arrow_right, R.color.white));
                    }
                    if (headerEntity.getLeft() != null) {
                        // title shows text only when the title is non-empty. image shows the
                        // drawable found by imgName, and when imgUrl is also set, Glide replaces
                        // it with the downloaded picture; imgUrl without imgName is ignored. back
                        // shows the white-tinted arrow.
                        if ("title".equals(leftBean.getType())) {
                            if (leftBean.getTitle() != null && !"".equals(leftBean.getTitle())) {
                                txtLeft.setVisibility(View.VISIBLE);
                                txtLeft.setText(leftBean.getTitle());
                                imgLeft.setVisibility(View.GONE);
                            }
                        } else if ("image".equals(leftBean.getType())) {
                            if (leftBean.getImgName() != null && !"".equals(leftBean.getImgName())) {
                                imgLeft.setVisibility(View.VISIBLE);
                                txtLeft.setVisibility(View.GONE);
                                LogUtil.i("leftimag", "" + leftBean.getImgName());
                                imgLeft.setImageResource(ReflectUtil.getResourceByReflect(leftBean.getImgName()));
                                if (leftBean.getImgUrl() != null && !"".equals(leftBean.getImgUrl())) {
                                    imgLeft.setVisibility(View.VISIBLE);
                                    txtLeft.setVisibility(View.GONE);
                                    Glide.with(AppApplication.getInstance())
                                            .load(leftBean.getImgUrl())
                                            .into(imgLeft);
                                }
                            }
                        } else if ("back".equals(leftBean.getType())) {
                            imgLeft.setVisibility(View.VISIBLE);
                            txtLeft.setVisibility(View.GONE);
                            imgLeft.setImageDrawable(DrawableUtil.tintDrawable(R.drawable.arrow_right, R.color.white));
                        }
                        // backUrl trims the stack. From the fragment just below the top down to
                        // index 1, each fragment whose url differs from hostIp + backUrl is
                        // removed, until one matches. For example, with [Main, A, B, top] and
                        // backUrl A, B is removed and the walk stops at A. Index 0 and the top are
                        // never touched, and the first loop only logs.
                        if (!TextUtils.isEmpty(leftBean.getBackUrl())) {
                            List<Fragment> fragments = getFragmentManager().getFragments();
                            LogUtil.i("backfragmentsize", "" + fragments.size());
                            for (int i = fragments.size() - 1; i > 0; i--) {
                                LogUtil.i("backfragment==" + i, "" + ((BaseWebviewFragment) fragments.get(i)).url);
                            }
                            for (int i = fragments.size() - 2; i > 0; i--) {
                                if (((BaseWebviewFragment) fragments.get(i)).url.equals(HtmlUrl.hostIp + leftBean.getBackUrl())) {
                                    break;
                                } else {
                                    LogUtil.i("pop====" + i, ((BaseWebviewFragment) fragments.get(i)).url);
                                    ((BaseWebviewFragment) fragments.get(i)).getSupportDelegate().extraTransaction().remove((BaseWebviewFragment) fragments.get(i), true);
                                }
                            }
                        }
                    }

                    // For the right item, title shows text. image may use imgName, imgUrl or both,
                    // each checked on its own, and the URL load runs after the resource is set.
                    if (headerEntity.getRight() != null) {
                        HeaderEntity.RightBean rightBean = headerEntity.getRight();
                        if ("title".equals(rightBean.getType())) {
                            if (rightBean.getTitle() != null && !"".equals(rightBean.getTitle())) {
                                txtRight.setVisibility(View.VISIBLE);
                                txtRight.setText(rightBean.getTitle());
                                imgRight.setVisibility(View.GONE);
                            }
                        }
                        if ("image".equals(rightBean.getType())) {
                            if (rightBean.getImgName() != null && !"".equals(rightBean.getImgName())) {
                                imgRight.setVisibility(View.VISIBLE);
                                txtRight.setVisibility(View.GONE);
                                imgRight.setImageResource(ReflectUtil.getResourceByReflect(rightBean.getImgName()));
                            }
                            if (rightBean.getImgUrl() != null && !"".equals(rightBean.getImgUrl())) {
                                imgRight.setVisibility(View.VISIBLE);
                                Glide.with(AppApplication.getInstance())
                                        .load(rightBean.getImgUrl())
                                        .into(imgRight);
                            }
                        }
                    }
                    Resources resources = AppApplication.getContextObject().getResources();
                    if (headerEntity.getTitleView() != null) {
                        HeaderEntity.TitleViewBean titleViewBean = headerEntity.getTitleView();
                        // title forces white text, and an empty title keeps whatever text was
                        // already there.
                        if ("title".equals(titleViewBean.getType())) {
                            txtTitle.setTextColor(resources.getColor(R.color.white));
                            if (titleViewBean.getTitle() != null && !"".equals(titleViewBean.getTitle())) {
                                txtTitle.setVisibility(View.VISIBLE);
                                txtTitle.setText(titleViewBean.getTitle());
                            }

                        }
                        if ("search".equals(titleViewBean.getType())) {
                            if (titleViewBean.getPlaceholder() != null && !"".equals(titleViewBean.getPlaceholder())) {
                                rlEt.setVisibility(View.VISIBLE);
                                txtHint.setText(titleViewBean.getPlaceholder());
                                // For these channel values, the hint turns white and the search
                                // box background's alpha drops to 100 out of 255.
                                if (!TextUtils.isEmpty(channel) && ("newcity".equals(channel) || "deyang".equals(channel) || "daxing".equals(channel) || "deqing".equals(channel) || "yunnan".equals(channel))) {
                                    txtHint.setTextColor(getResources().getColor(R.color.white));
                                    rlEt.getBackground().setAlpha(100);
                                }
                            }
                            // With a callBackMethod set, the field cannot take focus. A tap then
                            // reaches onClick's et_search case, which passes the text to that
                            // handler.
                            if (titleViewBean.getCallBackMethod() != null) {
                                etSearch.setFocusable(false);
                            }
                            // searchMethods names page handlers for focus gained, focus lost and
                            // each text change. The change handler receives the trimmed text as
                            // inputValue, and gaining focus also hides llDefault.
                            if (titleViewBean.getSearchMethods() != null) {
                                HeaderEntity.TitleViewBean.SearchMethodsBean searchMethodsBean = titleViewBean.getSearchMethods();
                                etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if (hasFocus) {
                                            if (searchMethodsBean.getEditingdidbegin() != null) {
                                                llDefault.setVisibility(View.GONE);
                                                webView.callHandler(searchMethodsBean.getEditingdidbegin(), "", null);
                                            }
                                        } else {
                                            if (searchMethodsBean.getEditingdidend() != null) {
                                                webView.callHandler(searchMethodsBean.getEditingdidend(), "", null);
                                            }
                                        }
                                    }
                                });
                                etSearch.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        if (searchMethodsBean.getEditingchanged() != null) {
                                            try {
                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("inputValue", etSearch.getText().toString().trim());
                                                webView.callHandler(searchMethodsBean.getEditingchanged(), jsonObject.toString(), null);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 请求数据
     */
    private void requestData() {
        webView.registerHandler("requestData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");
                    String url = jsonObject.getString("url");
                    String params = jsonObject.getString("params");
                    String callBackMethod = jsonObject.getString("callBackMethod");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Dispatches the page's device requests by type. The callback and callBackMethod are stored
     * first, so the reply paths in MapHandler, PayHandler and onActivityResult know where to send
     * results. The whole body sits in one catch block, so a missing type, a bad params string or a
     * missing pay field ends the request without a reply.
     */
    private void nativePermission() {
        webView.registerHandler("nativePermission", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.i("nativePermission======", data);
                //保存nativePermissionFunction
                nativePermissionFunction = function;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String type = jsonObject.getString("type");
                    String params = "";
                    if (jsonObject.has("params")) {
                        params = jsonObject.getString("params");
                    }
                    if (jsonObject.has("callBackMethod")) {
                        callBackMethodStr = jsonObject.getString("callBackMethod");
                    }
                    // A latitude of exactly 0 counts as no fix. Both values are sent as strings,
                    // for example {"latitude":"30.5","longitude":"104.1"}. When a fix is sent at
                    // once, positioning stops and any queued poll is removed.
                    if ("location".equals(type)) {
                        location();
                        LogUtil.i("location", curLatitude + "," + curLongitude);
                        // 已有位置时直接回调，否则交给MapHandler轮询
                        if (curLatitude != 0) {
                            JSONObject jsonLocation = new JSONObject();
                            jsonLocation.put("latitude", "" + curLatitude);
                            jsonLocation.put("longitude", "" + curLongitude);
                            LogUtil.i("json==", "" + jsonLocation.toString());
                            if (callBackMethodStr != null) {
                                webView.callHandler(callBackMethodStr, jsonLocation.toString(), new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                        LogUtil.i("location==", "" + data);
                                    }
                                });
                            }
                            stopDW();
                            handler.removeMessages(DWWHAT);
                        } else {
                            handler.sendEmptyMessage(DWWHAT);
                        }
                    }
                    if ("qrCodeScan".equals(type)) {
                        qrCodeScanTask();
                    }
                    // camera and photoLibrary read maxCount and maxBytes only when params is
                    // present; otherwise the earlier values stay. The image comes back through
                    // onActivityResult.
                    if ("camera".equals(type)) {
                        if (jsonObject.has("params")) {
                            JSONObject photoParam = new JSONObject(params);
                            maxCount = photoParam.getInt("maxCount");
                            maxBytes = photoParam.getInt("maxBytes");
                        }
                        cameraTask();
                    }
                    if ("photoLibrary".equals(type)) {
                        if (jsonObject.has("params")) {
                            JSONObject photoParam = new JSONObject(params);
                            maxCount = photoParam.getInt("maxCount");
                            maxBytes = photoParam.getInt("maxBytes");
                        }
                        albumTask();
                    }
                    if ("contacts".equals(type)) {
                    }
                    // pay requires params, and every field listed is required; billTotalFee is
                    // read as a long. channelType maps alipay, wepay and uppay to the SDK enum,
                    // and any other value passes null. The outcome arrives on PayHandler.
                    if ("pay".equals(type) && jsonObject.has("params")) {
                        JSONObject payParam = new JSONObject(params);
                        LogUtil.i("payParam", payParam.toString());
                        String appid = payParam.getString("appid");
                        String appSecret = payParam.getString("appSecret");
                        String channelType = payParam.getString("channelType");
                        String submerno = payParam.getString("submerno");
                        String billTitle = payParam.getString("billTitle");
                        String goods_desc = payParam.getString("goods_desc");
                        long billTotalFee = payParam.getLong("billTotalFee");
                        String billNum = payParam.getString("billNum");
                        String order_desc = payParam.getString("order_desc");
                        //支付
                        CheckOut.setIsPrint(true);  //选择是否在控制台打印输出log
                        CheckOut.setNetworkWay("");

                        //指定支付渠道
                        WDReqParams.WDChannelTypes wdChannelTypes = null;
                        if ("alipay".equals(channelType)) {
                            wdChannelTypes = WDReqParams.WDChannelTypes.alipay;
                        } else if ("wepay".equals(channelType)) {
                            wdChannelTypes = WDReqParams.WDChannelTypes.wepay;
                        } else if ("uppay".equals(channelType)) {
                            wdChannelTypes = WDReqParams.WDChannelTypes.uppay;
                        }
                        payHandler = new PayHandler(BaseWebviewFragment.this);
                        WDPay.reqPayAsync(BaseWebviewFragment.this.getContext(), appid, appSecret, wdChannelTypes, submerno, billTitle, goods_desc, billTotalFee, billNum, order_desc, null, payHandler);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * 支付回调
     */
    WDCallBack bcCallback = new WDCallBack() {
        @Override
        public void done(WDResult bcResult) {
            // Casts the generic result to WDPayResult. On the UI thread it turns the result code
            // into a message and sends it to callBackMethodStr as payBackInfo; an unlisted code
            // gives the text "invalid return".
            final WDPayResult bcPayResult = (WDPayResult) bcResult;    // 转化成相应子类。
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String result = bcPayResult.getResult();
                    Log.i("demo", "done   result=" + result);

                    String info;
                    if (result.equals("SUCCESS"))
                        info = "用户支付成功";
                    else if (result.equals("CANCEL"))
                        info = "用户取消支付";
                    else if (result.equals("FAIL"))
                        info = "支付失败, 原因: " + bcPayResult.getErrMsg() + ", " + bcPayResult.getDetailInfo();
                    else if (result.equals("UNKNOWN_WAY"))
                        info = "未知支付渠道";
                    else if (result.equals("WEIXIN_VERSION_ERROR"))
                        info = "针对微信 支付版本错误（版本不支持）";
                    else if (result.equals("FAIL_EXCEPTION"))
                        info = "支付过程中的Exception";
                    else if (result.equals("FAIL_ERR_FROM_CHANNEL"))
                        info = "从第三方app支付渠道返回的错误信息，原因: " + bcPayResult.getErrMsg();
                    else if (result.equals("FAIL_INVALID_PARAMS"))
                        info = "参数不合法造成的支付失败";
                    else if (result.equals("RESULT_PAYING_UNCONFIRMED"))
                        info = "表示支付中，未获取确认信息";
                    else
                        info = "invalid return";
                    //回调界面提示
                    if (callBackMethodStr != null) {
                        JSONObject payBackInfo = new JSONObject();
                        try {
                            payBackInfo.put("payBackInfo", info);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        webView.callHandler(callBackMethodStr, payBackInfo.toString(), new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {

                            }
                        });
                    }
                }
            });
        }
    };


    /**
     * Receives the payment outcome from WDPay.reqPayAsync. The class is static and holds the
     * fragment through a WeakReference, so a pending message does not keep a destroyed fragment
     * alive; if the reference has been cleared, the message is dropped. The page receives
     * {payStateCode, payBackInfo} through callBackMethodStr.
     */
    static class PayHandler extends Handler {

        WeakReference<BaseWebviewFragment> mWeakfragment;

        public PayHandler(BaseWebviewFragment fragment) {
            mWeakfragment = new WeakReference<BaseWebviewFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            BaseWebviewFragment baseWebviewFragment = mWeakfragment.get();

            if (baseWebviewFragment != null) {
                String info = "";
                // Only what values 1, 0 and -1 copy msg.obj as the text. Any other value leaves
                // info empty but is still reported as payStateCode.
                switch (msg.what) {
                    case 1:
                        info = (String) msg.obj;
                        break;
                    case 0:
                        info = (String) msg.obj;
                        break;
                    case -1:
                        info = (String) msg.obj;
                        break;
                }
                Log.i("demo", "msg.what=" + msg.what + " info=" + info);
                //回调界面提示
                if (baseWebviewFragment.callBackMethodStr != null) {
                    JSONObject payBackInfo = new JSONObject();
                    try {
                        payBackInfo.put("payStateCode", msg.what);
                        payBackInfo.put("payBackInfo", info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    baseWebviewFragment.webView.callHandler(baseWebviewFragment.callBackMethodStr, payBackInfo.toString(), new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Polls for a location fix after nativePermission found none. Each DWWHAT message checks
     * curLatitude, and while it is 0 the message is sent again after 500 ms. Once a fix appears,
     * it is sent to callBackMethodStr, positioning stops and pending polls are removed. Other
     * message codes are ignored.
     */
    class MapHandler extends Handler {
        WeakReference<BaseWebviewFragment> mWeakReference;

        public MapHandler(BaseWebviewFragment baseWebviewFragment) {
            mWeakReference = new WeakReference<>(baseWebviewFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseWebviewFragment baseWebviewFragment = mWeakReference.get();
            if (baseWebviewFragment != null) {
                if (msg.what == DWWHAT) {
                    if (baseWebviewFragment.curLatitude != 0) {
                        try {
                            JSONObject jsonLocation = new JSONObject();
                            jsonLocation.put("latitude", "" + baseWebviewFragment.curLatitude);
                            jsonLocation.put("longitude", "" + baseWebviewFragment.curLongitude);
                            LogUtil.i("json===", jsonLocation.toString());
                            if (baseWebviewFragment.callBackMethodStr != null) {
                                baseWebviewFragment.webView.callHandler(baseWebviewFragment.callBackMethodStr, jsonLocation.toString(), new CallBackFunction() {
                                    @Override
                                    public void onCallBack(String data) {
                                        LogUtil.i("location==", "" + data);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //停止定位
                        baseWebviewFragment.stopDW();
                        baseWebviewFragment.handler.removeMessages(DWWHAT);
                    } else {
                        baseWebviewFragment.handler.sendEmptyMessageDelayed(DWWHAT, 500);
                    }
                }
            }
        }

    }

    //设置标题的透明度

    private void setTitleAlpha() {

    }

    /**
     * Lets a page queue a reload for another page. The JSON is parsed into a RefreshPage and added
     * to the app-wide list. The fragment whose url matches hostIp + pageUrl then loads hostIp +
     * refreshUrl in refresh() the next time it becomes visible. Gson returns null for empty input,
     * and that case is skipped.
     */
    private void refreshPage() {
        webView.registerHandler("refreshPage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                LogUtil.i("refreshPage====", "" + data);
                RefreshPage refreshPage = new Gson().fromJson(data, RefreshPage.class);
                if (refreshPage != null) {
                    AppApplication.getInstance().getRefreshPageList().add(refreshPage);
                }

            }
        });
    }

    /**
     * Stores the login result from gotoHome. All keys are read before anything is written, so a
     * missing key or a malformed easemob string throws before storage changes, although the fields
     * read so far are already updated. easemob is a nested JSON string holding the chat account.
     * The password goes to UnionSecurityWidget, and the other values go to SPUtils.
     */
    private void saveLoginInfo(String data) {
        try {
            JSONObject jsonData = new JSONObject(data);
            username = jsonData.getString("username");
            password = jsonData.getString("password");
            isSavaPass = jsonData.getString("isSavaPass");
            isAutoLogin = jsonData.getString("isAutoLogin");
            coverUrl = jsonData.getString("cover_url");
            dysj = jsonData.getInt("dysj");
            String easemobStr = jsonData.getString("easemob");
            JSONObject easemobJsonObject = new JSONObject(easemobStr);
            String easeUserName = easemobJsonObject.getString("username");
            String easePassword = easemobJsonObject.getString("password");
            String easePhoto = easemobJsonObject.getString("photo");
            String easeNickname = easemobJsonObject.getString("nickname");
            SPUtils.put(AppApplication.getContextObject(), getString(R.string.username), username);
            UnionSecurityWidget.saveData(AppApplication.getContextObject(), "password", password);
            SPUtils.put(AppApplication.getContextObject(), getString(R.string.isSavaPass), isSavaPass);
            SPUtils.put(AppApplication.getContextObject(), getString(R.string.isAutoLogin), isAutoLogin);
            SPUtils.put(AppApplication.getContextObject(), getString(R.string.coverUrl), coverUrl);
            SPUtils.put(AppApplication.getContextObject(), getString(R.string.dysj), dysj);
            SPUtils.put(AppApplication.getContextObject(), getString(R.string.easeUserName), easeUserName);
            SPUtils.put(AppApplication.getContextObject(), getString(R.string.easePassword), easePassword);
            SPUtils.put(AppApplication.getContextObject(), getString(R.string.easePhoto), easePhoto);
            SPUtils.put(AppApplication.getContextObject(), getString(R.string.easeNickname), easeNickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the login together with device and app details. The address is the stored coverUrl
     * plus /recordLog/recordLoginData, so saveLoginInfo must run first. The POST runs on a new
     * thread, and its response becomes Utils.logId, which the click and logout records carry.
     */
    private void loginMd() {
        LogUtil.i("loginMd====", "loginMd");
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("type", "login");
            jsonObj.put("os", "Android");
            jsonObj.put("osVersion", Utils.getRelease());
            jsonObj.put("ManufacturerVersion", Utils.getManufacturer() + "/" + Utils.getModel());
            jsonObj.put("versionName", Utils.getVersionName(AppApplication.getContextObject()));
            jsonObj.put("area", "云南");
            jsonObj.put("ssxt", "健康城市");
            jsonObj.put("ua", Utils.userAgent);
            final String mdUrl = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.coverUrl), "");
            final String loginMdUrl = mdUrl + "/recordLog/recordLoginData";
            LogUtil.i("loginmdurl", loginMdUrl);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Utils.logId = NetHttp.executeHttpPost(loginMdUrl, "loginData=" + Utils.toURLEncoded(jsonObj.toString()));
                    LogUtil.i("md", "login埋点" + Utils.logId);
                }
            }).start();
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    private static void loginMdRunnable() {
    }

    /**
     * Appends one click record with the current logId and time to Utils.clickBQ_jsonarray. This
     * method only appends and sends nothing itself.
     */
    public void clickCount(String bqName) {
        LogUtil.i("clickCount=========", bqName);
        try {
            final JSONObject jsonObj = new JSONObject();
            jsonObj.put("logId", Utils.logId);
            jsonObj.put("bqName", bqName);
            jsonObj.put("type", "click");
            jsonObj.put("logTime", FormatDate.nDaysSecondtoday(0));
            Utils.clickBQ_jsonarray.put(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same record with type article. gotoWebView passes the article's labelId as
     * bqName.
     */
    public void articleClickCount(String bqName) {
        LogUtil.i("articleClickCount=========", bqName);
        try {
            final JSONObject jsonObj = new JSONObject();
            jsonObj.put("logId", Utils.logId);
            jsonObj.put("bqName", bqName);
            jsonObj.put("type", "article");
            jsonObj.put("logTime", FormatDate.nDaysSecondtoday(0));
            Utils.clickBQ_jsonarray.put(jsonObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when a login logId exists. The record is sent as a URL-encoded logData query in a
     * GET to the stored coverUrl, on a new thread.
     */
    private void logoutMd() {
        //退出登录埋点
        if (!TextUtils.isEmpty(Utils.logId)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("logId", Utils.logId);
                        jsonObj.put("type", "loginOut");
                        String mdUrl = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.coverUrl), "");
                        String url = mdUrl + "?" + "logData=" + Utils.toURLEncoded(jsonObj.toString());
                        NetHttp.executeHttpGet(url);
                        LogUtil.i("退出埋点成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    /**
     * Handles header taps, and every case does nothing while headerEntity is still null. When
     * there is a left item, a back type pops and a callBackMethod is called, and both can happen
     * on the same tap.
     */
    @Override
    @OnClick({R.id.img_left, R.id.txt_left, R.id.img_right, R.id.txt_right, R.id.txt_title, R.id.et_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_left:
                LogUtil.i("left====");
                if (headerEntity != null) {
                    if (headerEntity.getLeft() != null) {
                        HeaderEntity.LeftBean leftBean = headerEntity.getLeft();
                        //Back：出栈
                        if (!TextUtils.isEmpty(leftBean.getType()) && "back".equals(leftBean.getType())) {
                            pop();
                        }
                        //JS方法
                        if (leftBean.getCallBackMethod() != null && !"".equals(leftBean.getCallBackMethod())) {
                            webView.callHandler(leftBean.getCallBackMethod(), null, null);
                        }

                    } else {
                        // This uses this fragment's own refreshUrl and animate from its last
                        // forward. The walk goes down from the top, popping until a fragment's
                        // full url equals hostIp + refreshUrl, and then reloads that fragment.
                        // Unlike gotoWebView, the comparison here includes the query string.
                        if (!TextUtils.isEmpty(refreshUrl) && "pop".equals(animate)) {
                            int backStackEntryCount = getFragmentManager().getBackStackEntryCount();
                            LogUtil.i("backStackEntryCount", backStackEntryCount + "");
                            List<Fragment> fragments = getFragmentManager().getFragments();
                            LogUtil.i("backfragmentssize", fragments.size() + "");
                            for (int i = fragments.size() - 1; i >= 0; i--) {
                                LogUtil.i("url===", ((BaseWebviewFragment) fragments.get(i)).url + "," + refreshUrl);
                                if (((BaseWebviewFragment) fragments.get(i)).url.equals(HtmlUrl.hostIp + refreshUrl)) {
                                    ((BaseWebviewFragment) fragments.get(i)).webView.loadUrl(HtmlUrl.hostIp + refreshUrl);
                                    break;
                                } else {
                                    ((SupportFragment) fragments.get(i)).pop();
                                }
                            }
                        } else {
                            pop();
                        }
                        // The soft keyboard is closed when leaving the page, so it does not stay
                        // open over the page below.
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
                break;
            // A text left item only calls its handler. Popping happens only when the header has no
            // left item.
            case R.id.txt_left:
                if (headerEntity != null) {
                    if (headerEntity.getLeft() != null) {
                        HeaderEntity.LeftBean leftBean = headerEntity.getLeft();
                        if (leftBean.getCallBackMethod() != null && !"".equals(leftBean.getCallBackMethod())) {
                            webView.callHandler(leftBean.getCallBackMethod(), null, new CallBackFunction() {
                                @Override
                                public void onCallBack(String data) {
                                    LogUtil.i("leftcallback", "" + data);
                                }
                            });
                        }

                    } else {
                        pop();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
                break;
            case R.id.img_right:
                if (headerEntity != null) {
                    if (headerEntity.getRight() != null) {
                        HeaderEntity.RightBean rightBean = headerEntity.getRight();
                        if (rightBean.getCallBackMethod() != null && !"".equals(rightBean.getCallBackMethod())) {
                            webView.callHandler(rightBean.getCallBackMethod(), null, null);
                        }
                    }
                }
                break;

            case R.id.txt_right:
                if (headerEntity != null) {
                    if (headerEntity.getRight() != null) {
                        HeaderEntity.RightBean rightBean = headerEntity.getRight();
                        if (rightBean.getCallBackMethod() != null && !"".equals(rightBean.getCallBackMethod())) {
                            webView.callHandler(rightBean.getCallBackMethod(), null, null);
                        }
                    }
                }
                break;

            case R.id.txt_title:
                if (headerEntity != null) {
                    if (headerEntity.getTitleView() != null) {
                        HeaderEntity.TitleViewBean titleViewBean = headerEntity.getTitleView();
                        if (titleViewBean.getCallBackMethod() != null && titleViewBean.getType() != null) {
                            if ("title".equals(titleViewBean.getType()) && titleViewBean.getCallBackMethod() != null && !"".equals(titleViewBean.getCallBackMethod())) {
                                webView.callHandler(titleViewBean.getCallBackMethod(), null, null);
                            }
                        }
                    }
                }
                break;

            // This case is reached when setHeader made the field unfocusable. The untrimmed text
            // is passed as the handler's argument.
            case R.id.et_search:
                LogUtil.i("et_search", "et_search");
                if (headerEntity != null) {
                    if (headerEntity.getTitleView() != null) {
                        HeaderEntity.TitleViewBean titleViewBean = headerEntity.getTitleView();
                        if (titleViewBean.getType() != null) {
                            if ("search".equals(titleViewBean.getType())) {
                                if (titleViewBean.getCallBackMethod() != null && !"".equals(titleViewBean.getCallBackMethod())) {
                                    webView.callHandler(titleViewBean.getCallBackMethod(), etSearch.getText().toString(), null);
                                }
                            }
                        }
                    }
                }
                break;
        }
    }


    /**
     * An IME action sends the current text to the title's callBackMethod, but only when
     * searchMethods is set. Returning false leaves the system's default action handling in place.
     */
    @OnEditorAction(R.id.et_search)
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (headerEntity != null) {
            if (headerEntity.getTitleView() != null) {
                HeaderEntity.TitleViewBean titleViewBean = headerEntity.getTitleView();
                if (titleViewBean.getType() != null) {
                    if ("search".equals(titleViewBean.getType())) {
                        if (titleViewBean.getSearchMethods() != null && !"".equals(titleViewBean.getSearchMethods())) {
                            webView.callHandler(titleViewBean.getCallBackMethod(), etSearch.getText().toString(), null);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles the results of the scan, camera and album tasks, and the return from the
     * app-settings dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.i("onActivityResult", "resultCode:-1,requestCode:292");
        LogUtil.i("onActivityResult1", "resultCode:" + resultCode + "," + "requestCode:" + requestCode);
        //扫描二维码
        if (requestCode == 291 && data != null) {
            // The scan result is read from the qr_scan_result extra and shown as a toast.
            String scanResult = data.getExtras().getString("qr_scan_result");
            ToastMessageShort(scanResult);
        }

        if (resultCode == Activity.RESULT_OK && (requestCode == 294 || requestCode == 295)) {
            // For request 295, the picked item's file path becomes a URI. On API 24 and up it is
            // converted to a FileProvider content URI under the package's .fileprovider authority.
            // For request 294, the picture is read from fileUri. In both cases the bitmap is
            // reduced to maxBytes and Base64-encoded.
            if (requestCode == 295) {
                imageUri = Uri.fromFile(fileUri);
                Uri newUri = Uri.parse(PhotoUtils.getPath(getContext(), data.getData()));
                if (Build.VERSION.SDK_INT >= 24) {
                    newUri = FileProvider.getUriForFile(getContext(), AppApplication.getContextObject().getPackageName() + ".fileprovider", new File(newUri.getPath()));
                }

                try {
                    Bitmap bitmap = ImageOperation.getBitmapFormUri(mActivity, newUri, maxBytes);
                    baseStr = ImageOperation.bitmapToBase64(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 294) {
                LogUtil.i("====相机====");
                imageUri = Uri.fromFile(fileUri);
                try {
                    Bitmap bitmap = ImageOperation.getBitmapFormUri(mActivity, imageUri, maxBytes);
                    baseStr = ImageOperation.bitmapToBase64(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            // The image goes to callBackMethodStr as a PNG data URL under the key avatar. If
            // decoding threw, baseStr keeps its previous value, or null before any success, in
            // which case the text "null" is sent.
            try {
                LogUtil.i("avatar", "data:image/png;base64," + baseStr);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("avatar", "data:image/png;base64," + baseStr);
                if (callBackMethodStr != null) {
                    webView.callHandler(callBackMethodStr, jsonObject.toString(), new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            LogUtil.i("location==", "" + data);

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //要求跳转到设置界面的请求
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            Toast.makeText(AppApplication.getContextObject(), R.string.returned_from_app_settings_to_activity, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Releases the payment service and registers this fragment with LeakCanary's RefWatcher. It
     * then tears down the WebView: detaches it from its parent, stops loading, switches JavaScript
     * off and clears it, and only logs errors from destroy. Finally it dismisses the dialog if it
     * is still showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        WDPay.ReleasePayserver();
        RefWatcher refWatcher = AppApplication.getRefWatcher(getActivity());
        refWatcher.watch(this);
        if (webView != null) {
            LogUtil.i("onDestroy===url", url);
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();

            }

        }
        // Removes all queued messages, which ends MapHandler's polling loop for this fragment.
        handler.removeCallbacksAndMessages(null);

        webView = null;
        if (loadProgress != null && loadProgress.isShowing()) {
            loadProgress.dismiss();
        }
    }

    BackAndRefreshInterface backAndRefreshInterface;

    public void setBackAndRefreshInterface(BackAndRefreshInterface backAndRefreshInterface) {
        this.backAndRefreshInterface = backAndRefreshInterface;
    }

    public interface BackAndRefreshInterface {
        void backAndRefresh(String url, boolean refresh);
    }
}
