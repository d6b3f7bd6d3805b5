/*
 * Passes the WebView's file-chooser request (Android 5.0 and higher) to a callback given at
 * construction, so the hosting page decides how files are picked and answers filePathCallback.
 */
package homeland.wanda.com.kehulibrary;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页选择文件时交给页面(Activity)处理。
 */
public class FileChooserChromeClient extends WebChromeClient {
    private FileChooserCallback callback;

    public FileChooserChromeClient(FileChooserCallback callback) {
        this.callback = callback;
    }

    //Android 5.0 or higher
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The callback's boolean goes straight back to WebView; returning true means the callback
        // holder takes on answering filePathCallback.
        return callback.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    public interface FileChooserCallback {
        boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }
}
