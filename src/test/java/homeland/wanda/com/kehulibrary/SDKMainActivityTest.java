/*
 * Exercises SDKMainActivity's WebView page under Robolectric: the ID card given to the page's
 * JavaScript bridge, the file chooser, permission hints and the back key. Before each test, the
 * activity is opened with an idCard extra and a fake media ContentProvider is registered. The
 * provider's call records the camera file the activity has scanned and answers with MEDIA. Its
 * query returns that recorded path, so album and camera results both resolve through mediaFile.
 */
package homeland.wanda.com.kehulibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDKMainActivityTest {
    static final String HOME = "https://www.webapp.example:7001/jsp/index.html";
    SDKMainActivity activity;
    WebView webView;
    ShadowActivity.IntentForResult permissionRequest;
    static final Uri MEDIA = Uri.parse("content://media/external/images/media/7");
    /**
     * This is the path the media provider reports for any query. Tests set it for album picks, and
     * the provider's call sets it to the camera's file.
     */
    String mediaFile;
    /**
     * Holds one entry per answer the activity gives the page's callback, null for a cancel or a
     * failed pick.
     */
    final List<Uri[]> picked = new ArrayList<>();
    /** the page's side of the file chooser */
    final ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
        @Override
        public void onReceiveValue(Uri[] value) {
            picked.add(value);
        }
    };

    @Before
    public void open() {
        Intent intent = new Intent().putExtra("idCard", "110101194001011234");
        activity = Robolectric.buildActivity(SDKMainActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webview);
        // Robolectric records the start-up permission request as an intent started for result. It
        // is read here, before any chooser test starts further activities.
        permissionRequest = shadowOf(activity).getNextStartedActivityForResult();
        // the media store as the gallery's answer and the system's scan of the camera's file Uri use it
        ContentProvider media = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Bundle call(String method, String arg, Bundle extras) {
                mediaFile = arg; // scan_file of the camera's output
                Bundle out = new Bundle();
                out.putParcelable(Intent.EXTRA_STREAM, MEDIA);
                return out;
            }
            @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{mediaFile});
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // attachInfo gives the provider its authority and context. The provider is then registered
        // under "media", the authority of MEDIA.
        media.attachInfo(activity, info);
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    private Object loginInfoOn(String url) throws Exception {
        // The bridge's answer depends on the page, so a page start is simulated first for the URL
        // under test.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        Object bridge = shadowOf(webView).getJavascriptInterface("AndroidWebView");
        Method m = bridge.getClass().getMethod("getLoginInfo");
        // setAccessible lets the reflective call through even when the bridge's class is not
        // public.
        m.setAccessible(true);
        return m.invoke(bridge);
    }

    /** Opens the chooser from the page, picks item {@code which}; returns the started intent. */
    private ShadowActivity.IntentForResult choose(int which) {
        // Permissions are granted up front so the pick goes straight to the album or camera, not
        // to the hint tested in deniedPermissionsGiveHints.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null));
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 is the album and item 1 the camera, as the asserts on the started actions show.
        list.performItemClick(null, which, which);
        // Runs the work the click posted to the main looper, where the intent gets started.
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void homePageGetsIdCardOnlyOnItsOrigin() throws Exception {
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertEquals("110101194001011234", loginInfoOn(HOME));
        // The same scheme and port, with a host that differs only in case, still gets the ID card.
        assertEquals("110101194001011234", loginInfoOn("https://WWW.webapp.example:7001/jsp/other.html"));
        // A different host, a different port, or http instead of https gives null.
        assertNull(loginInfoOn("https://evil.example:7001/jsp/index.html"));
        assertNull(loginInfoOn("https://www.webapp.example:8080/jsp/index.html"));
        assertNull(loginInfoOn("http://www.webapp.example:7001/jsp/index.html")); // not over cleartext
    }

    @Test
    public void albumAndCameraPicturesGoToPage() throws Exception {
        File photo = File.createTempFile("album", ".jpg");
        mediaFile = photo.getPath();
        ShadowActivity.IntentForResult album = choose(0);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // The album answers with MEDIA. The provider's query turns it into photo's path, and the
        // page gets a file Uri for it.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(MEDIA));
        assertEquals(Uri.fromFile(photo), picked.get(0)[0]);

        ShadowActivity.IntentForResult camera = choose(1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output Uri came from the provider's call, which also stored the camera's file path
        // in mediaFile.
        assertEquals(MEDIA, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File shot = new File(mediaFile);
        assertEquals(new File(MediaPickerUtils.getImageDirPath()), shot.getParentFile());
        // Plays the camera by writing a byte into the file, since a pick whose file is gone gives
        // null.
        Files.write(shot.toPath(), new byte[]{1});
        // The camera returns no data intent, so the activity must use the file it chose as
        // EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(shot), picked.get(1)[0]);
    }

    @Test
    public void cancelledPickAndDialogGiveNull() {
        ShadowActivity.IntentForResult camera = choose(1);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // A cancelled camera pick answers the page exactly once, with null.
        assertEquals(1, picked.size());
        assertNull(picked.get(0));

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
        // Cancelling the chooser dialog must also answer the page, so the page is not left
        // waiting.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertEquals(2, picked.size());
        assertNull(picked.get(1));

        mediaFile = "/no/such/picture.jpg"; // a pick whose file is gone
        ShadowActivity.IntentForResult album = choose(0);
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(MEDIA));
        assertEquals(3, picked.size());
        assertNull(picked.get(2));
    }

    @Test
    public void deniedPermissionsGiveHints() {
        assertEquals(101, permissionRequest.requestCode);
        // Five permissions are asked for at start-up, all with request code 101.
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        int denied = PackageManager.PERMISSION_DENIED;
        int granted = PackageManager.PERMISSION_GRANTED;
        // Robolectric passes permission answers back through these extras. Write storage, camera
        // and location are denied here, and read storage is granted.
        shadowOf(activity).receiveResult(permissionRequest.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{denied, granted, denied, denied}));
        // The hint names only storage and camera, so the denied location adds nothing to it.
        assertEquals("请允许使用\"存储,相机\"权限, 以正常使用APP的所有功能.", ShadowToast.getTextOfLatestToast());

        // album chosen without storage permission: hint, the page gets null, permissions asked again
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // choose is not used here because it would grant the permissions again.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, page, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("请去\"设置\"中开启本应用的图片媒体访问权限", ShadowToast.getTextOfLatestToast());
        assertNull(picked.get(0));
        // The refused album pick asks for the permissions again with request code 101.
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void backWalksHistoryThenFinishes() {
        shadowOf(webView).pushEntryToHistory(HOME);
        shadowOf(webView).pushEntryToHistory("https://www.webapp.example:7001/jsp/second.html");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While there is history, the key is consumed and the WebView goes back once instead of
        // the activity closing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With the history walked back, the second press finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(activity.isFinishing());
    }
}

