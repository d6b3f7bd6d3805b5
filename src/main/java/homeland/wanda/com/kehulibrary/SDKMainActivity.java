/*
 * Hosts a WebView that loads a fixed home page, gives that page's scripts the ID card number
 * passed in by the caller, and supplies pictures for the page's file inputs. A file request from
 * the page reaches onShowFileChooser through FileChooserChromeClient, which stores the callback
 * and opens a gallery-or-camera dialog. The picked image path comes back through onActivityResult
 * and is handed to the stored callback. Every failure, cancel or permission prompt answers the
 * pending callback with null, and onDestroy removes cookies and cache and destroys the WebView.
 */
package homeland.wanda.com.kehulibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SDKMainActivity extends Activity implements FileChooserChromeClient.FileChooserCallback {
    private static final String HOME_URL = "https://www.webapp.example:7001/jsp/index.html";
    private WebView        webView;
    /**
     * Written in onPageStarted and read by the JavaScript bridge, whose methods run on a separate
     * thread, hence volatile.
     */
    private volatile String currentPageUrl;
    /**
     * Single-Uri callback, consulted in onActivityResult only below API 21.
     */
    private ValueCallback<Uri>   uploadCallback;
    /**
     * Set by onShowFileChooser and answered either with the chosen image or with null on any
     * failure or cancel.
     */
    public  ValueCallback<Uri[]> filePathCallback; //Android 5.0 or higher
    /**
     * Taken from the launching Intent's idCard extra; null if the extra is absent.
     */
    private String       loginIdCard;
    /**
     * The Intent last launched for a pick. onActivityResult passes it back to
     * MediaPickerUtils.resolveSourcePath with the result data, so it must be set before
     * startActivityForResult.
     */
    private Intent pendingIntent;

    /**
     * Creates the image directory given by MediaPickerUtils if it is absent; the result of mkdirs
     * is not checked.
     */
    private void ensureImageDir() {
        File folder = new File(MediaPickerUtils.getImageDirPath());
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_main);
        loginIdCard = getIntent().getStringExtra("idCard");//身份证号


        // Asked before the WebView is set up, so on API 23+ the system prompt can appear while the
        // home page loads; the answer arrives in onRequestPermissionsResult under code 101.
        requestStoragePermissions();

        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        //设置Web视图
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setBuiltInZoomControls(false); // 是否显示缩放按钮，默认false
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); //充满全屏

        //Db
        settings.setDatabaseEnabled(true);
        // Geolocation data is kept in a private app directory obtained from getDir.
        final String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(dir);
        settings.setGeolocationEnabled(true);

        //DOM存储
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);

        webView.setWebChromeClient(new FileChooserChromeClient(this));

        webView.setWebViewClient(new WebViewClient() {
            // Payment-app, mail and phone schemes are handed to the system as VIEW intents, e.g.
            // tel:123 opens the dialer. If no app handles one, the exception returns false, so the
            // WebView tries the URL itself. Every other non-null URL is loaded in this same
            // WebView and reported as handled.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean ret = false;
                if (url != null) {
                    try {
                        if (url.startsWith("weixin://") || url.startsWith("alipays://")
                                || url.startsWith("mailto:") || url.startsWith("tel://")
                                || url.startsWith("tel:")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    } catch (Exception e) {
                        return ret;
                    }
                    view.loadUrl(url);
                    ret = true;
                }
                return ret;
            }


            /**
             * 证书校验失败时取消加载。
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded when a page starts, so the bridge's origin check sees the new address
                // before the page finishes.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Persists cookies after each page: below API 21 through CookieSyncManager, later
                // through CookieManager.flush.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                } else {
                    CookieManager.getInstance().flush();
                }
            }
        });
        ensureImageDir();
        webView.loadUrl(HOME_URL);
        // Page scripts see the bridge as AndroidWebView; getLoginInfo is its only script-callable
        // method.
        webView.addJavascriptInterface(new JsBridge(this), "AndroidWebView");
    }

    /**
     * Compares scheme and host case-insensitively and port exactly against HOME_URL. Ports are
     * compared as written, so a page URL with no port (getPort gives -1) does not match the home
     * address, which names port 7001. A page with no scheme fails because equalsIgnoreCase(null)
     * is false.
     */
    private static boolean isHomeOrigin(String url) {
        if (url == null) {
            return false;
        }
        Uri home = Uri.parse(HOME_URL);
        Uri page = Uri.parse(url);
        return home.getScheme() != null && home.getScheme().equalsIgnoreCase(page.getScheme())
                && home.getHost() != null && home.getHost().equalsIgnoreCase(page.getHost())
                && home.getPort() == page.getPort();
    }

    private class JsBridge{
        private Context context;
        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String getLoginInfo() {
            // Pages from other origins opened in this WebView get null instead of the ID number.
            if (!isHomeOrigin(currentPageUrl)) {
                return null;
            }
            return loginIdCard;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // createInstance comes first because CookieSyncManager.getInstance throws if no instance
        // exists; all cookies are then removed and synced.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        // Clients are detached and JavaScript switched off before destroy, so no further callbacks
        // reach this finishing Activity.
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
        webView.destroy();
    }

    /**
     * Back walks the WebView history until none is left, then closes the Activity; other keys
     * return false so default handling proceeds.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                this.finish();
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Dismissing the dialog without a choice answers the pending file request with null.
     */
    private class CancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            resetFileCallbacks();
        }
    }

    /**
     * Item 0 opens the gallery with request code 0 and item 1 the camera with request code 1. On
     * API 23+ each branch first checks its permissions. If one is missing, it shows a hint,
     * answers the callback with null and requests permissions again instead of launching.
     */
    public void showChooseDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new CancelListener());
        builder.setTitle("请选择操作");
        String[] items = {"相册", "拍照"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {
                    if (PermissionUtils.isAtLeastMarshmallow() && !PermissionUtils.hasPermission(SDKMainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        Toast.makeText(SDKMainActivity.this, "请去\"设置\"中开启本应用的图片媒体访问权限", Toast.LENGTH_SHORT).show();
                        resetFileCallbacks();
                        requestStoragePermissions();
                    } else {
                        // startActivityForResult throws when no app can handle the intent; the
                        // catch turns that into a hint and a null answer.
                        try {
                            pendingIntent = MediaPickerUtils.createGalleryIntent();
                            startActivityForResult(pendingIntent, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SDKMainActivity.this, "请去\"设置\"中开启本应用的图片媒体访问权限", Toast.LENGTH_SHORT).show();
                            resetFileCallbacks();
                        }
                    }
                } else {
                    // The camera needs both write-storage and camera permission; a missing one
                    // stops before launching.
                    if (PermissionUtils.isAtLeastMarshmallow()) {
                        if (!PermissionUtils.hasPermission(SDKMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(SDKMainActivity.this, "请去\"设置\"中开启本应用的图片媒体访问权限", Toast.LENGTH_SHORT).show();
                            resetFileCallbacks();
                            requestStoragePermissions();
                            return;
                        }

                        if (!PermissionUtils.hasPermission(SDKMainActivity.this, Manifest.permission.CAMERA)) {
                            Toast.makeText(SDKMainActivity.this, "请去\"设置\"中开启本应用的相机权限", Toast.LENGTH_SHORT).show();
                            resetFileCallbacks();
                            requestStoragePermissions();
                            return;
                        }
                    }

                    try {
                        pendingIntent = MediaPickerUtils.createCameraIntent();
                        startActivityForResult(pendingIntent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SDKMainActivity.this, "请去\"设置\"中开启本应用的相机和图片媒体访问权限", Toast.LENGTH_SHORT).show();
                        resetFileCallbacks();
                    }
                }
            }
        });

        builder.show();
    }

    /**
     * Returning true tells the WebView this Activity owns the request and will answer
     * filePathCallback later; an earlier unanswered callback is overwritten.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        SDKMainActivity.this.filePathCallback = filePathCallback;
        showChooseDialog();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result, such as backing out of the camera, answers whichever callbacks are set
        // with null.
        if (resultCode != SDKMainActivity.RESULT_OK) {
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
            }
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            return;
        }

        // Codes 0 and 1 match the gallery and camera launches; other codes are ignored.
        switch (requestCode) {
            case 0:
            case 1:
                try {
                    String sourcePath;
                    // The API level chooses the callback: below 21 it gets a single Uri, otherwise
                    // a one-element array. The resolved path must be non-empty and name an
                    // existing file, or the callback gets null through resetFileCallbacks.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                        if (uploadCallback != null) {
                            sourcePath = MediaPickerUtils.resolveSourcePath(this, pendingIntent, data);
                            if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                                Uri photoURI = Uri.fromFile(new File(sourcePath));
                                uploadCallback.onReceiveValue(photoURI);
                            } else {
                                Log.e("SDKMainActivity", "sourcePath empty or not exists.");
                                resetFileCallbacks();
                            }
                        }
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        if (filePathCallback != null) {
                            sourcePath = MediaPickerUtils.resolveSourcePath(this, pendingIntent, data);
                            if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                                Uri photoURI = Uri.fromFile(new File(sourcePath));
                                filePathCallback.onReceiveValue(new Uri[]{photoURI});
                            } else {
                                Log.e("SDKMainActivity", "sourcePath empty or not exists.");
                                resetFileCallbacks();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    resetFileCallbacks();
                }
                break;
        }
    }

    /**
     * 申请权限, 申请sdcard读写权限和相机权限
     */
    private void requestStoragePermissions() {
        // Storage, camera and both location permissions go in one prompt under code 101. Only
        // those not yet granted are asked, and nothing is asked below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.CAMERA);
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            PermissionUtils.requestPermissionsIfNeeded(this, 101, permissionList);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After this prompt, the pending file request is always answered with null, so the user
        // must start a new pick once permissions are granted.
        switch (requestCode) {
            case 101:
                showPermissionHint(permissions, grantResults);
                resetFileCallbacks();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Builds a comma-led list of labels for denied storage and camera permissions. Read and write
     * storage each add the storage label, so denying both shows it twice. Denied location adds
     * nothing, so a location-only denial shows no toast. For example, write storage and camera
     * denied gives ",storage,camera", and substring(1) drops the leading comma.
     */
    public void showPermissionHint(String[] permissions, int[] grantResults) {
        ArrayList<String> deniedPermissions = new ArrayList<String>();
        for (int i = 0; i < grantResults.length; ++i) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && PermissionUtils.isAtLeastMarshmallow()) {
                deniedPermissions.add(permissions[i]);
            }
        }
        if (deniedPermissions.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < deniedPermissions.size(); ++i) {
                String permission = deniedPermissions.get(i);
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    sb.append("," + getString(R.string.permission_storage));
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    sb.append("," + getString(R.string.permission_storage));
                } else if (Manifest.permission.CAMERA.equals(permission)) {
                    sb.append("," + getString(R.string.permission_camera));
                }
            }
            if (sb.length() > 0) {
                Toast.makeText(this, "请允许使用\"" + sb.substring(1).toString() + "\"权限, 以正常使用APP的所有功能.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Answers and clears at most one callback, the single-Uri one first; with neither set it does
     * nothing, so repeated calls have no further effect.
     */
    private void resetFileCallbacks() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        } else if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * 调用H5页面的JSBridge.onFinish
     */
    public void sendInfoToJs(){
        // Runs script in the current page that calls JSBridge.onFinish with that page's own port
        // and jsonObj variables; no values come from Java.
        webView.loadUrl("javascript:JSBridge.onFinish(port,jsonObj);");
    }
}
