/*
 * Drives the web-to-native bridge of the home page and of pushed pages, using message helpers
 * inherited from AppTestBase. A test sends a handler call such as setHeader or nativePermission
 * into a page. It then acts on the native side: it clicks header views, delivers activity results,
 * or simulates a location. Finally it reads back what the page was sent. Every page comes from
 * home(), which also stores the running MainActivity in the main field; pushed() and the
 * activity-result checks depend on that field.
 */
package com.belvalin.android.healthcity_wonders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.healthcity_wonders.ui.main.HomeFragment;
import com.belvalin.android.healthcity_wonders.ui.main.MainFragment;
import com.belvalin.android.healthcity_wonders.ui.scan.QrScanActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.CheckoutServer;

/** The title bar (setHeader) and the native abilities (nativePermission). */
@RunWith(RobolectricTestRunner.class)
public class TitleAndAbilitiesTest extends AppTestBase {

    /**
     * Set by each call to home(); pushed(), top(main) and shadowOf(main) all read it, so home()
     * must run first in every test.
     */
    private MainActivity main;

    /**
     * HomeFragment is not attached to the activity directly. It is a child of MainFragment, so it
     * is looked up in MainFragment's child fragment manager after the activity is set up and the
     * looper has idled.
     */
    private HomeFragment home() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return fragment(fragment(main.getSupportFragmentManager(), MainFragment.class).getChildFragmentManager(), HomeFragment.class);
    }

    /** A page pushed over the tabs. */
    private Fragment pushed() throws Exception {
        // A forward call of type H5 from the home page opens a new page over the tabs, and
        // top(main) returns the fragment that ends up on top.
        send(home(), "forward", new JSONObject().put("type", "H5").put("toPage", "/h5/a.html"));
        return top(main);
    }

    private static View view(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /**
     * Idling after the click lets any work the click posted, such as a callback to the page or a
     * pop, finish before the test asserts.
     */
    private static void click(Fragment page, int id) {
        view(page, id).performClick();
        idle();
    }

    @Test
    public void headerSetUpAndItsClicksCallThePage() throws Exception {
        Fragment page = pushed();
        // The header is described as JSON: a back button on the left, a plain title, and a text
        // button on the right. Each callBackMethod is the handler name the page later receives
        // when that element is clicked.
        send(page, "setHeader", "{\"type\":\"init\",\"left\":{\"type\":\"back\"},"
                + "\"titleView\":{\"type\":\"title\",\"title\":\"挂号\",\"callBackMethod\":\"onTitle\"},"
                + "\"right\":{\"type\":\"title\",\"title\":\"完成\",\"callBackMethod\":\"onDone\"}}");
        assertEquals(View.VISIBLE, view(page, R.id.img_left).getVisibility());
        assertEquals("挂号", ((TextView) view(page, R.id.txt_title)).getText().toString());
        assertEquals("完成", ((TextView) view(page, R.id.txt_right)).getText().toString());
        assertEquals(View.VISIBLE, view(page, R.id.txt_right).getVisibility());
        // fetch is called once before the clicks and once after them; only the second result is
        // checked, for an entry carrying each click's handler name.
        fetch(page);
        click(page, R.id.txt_right);
        click(page, R.id.txt_title);
        String sent = fetch(page).toString();
        assertTrue(sent.contains("\"handlerName\":\"onDone\""));
        assertTrue(sent.contains("\"handlerName\":\"onTitle\""));
        // The left element is of type back, so clicking it leaves the pushed page, and
        // MainFragment is on top again.
        click(page, R.id.img_left);
        assertTrue(top(main) instanceof MainFragment);
    }

    @Test
    public void leftTitleRightImageSearchField() throws Exception {
        HomeFragment home = home();
        // A null left entry hides the left image entirely (GONE, not merely invisible). No type
        // init is needed for this single-field change.
        send(home, "setHeader", "{\"left\":null}");
        assertEquals(View.GONE, view(home, R.id.img_left).getVisibility());

        Fragment page = pushed();
        // This header mixes the other element kinds: a text on the left, an image looked up by
        // imgName on the right, and a search field whose placeholder shows in txt_hint. The search
        // field reports typing through the editingchanged method and submission through
        // callBackMethod.
        send(page, "setHeader", "{\"type\":\"init\",\"left\":{\"type\":\"title\",\"title\":\"取消\",\"callBackMethod\":\"onCancel\"},"
                + "\"right\":{\"type\":\"image\",\"imgName\":\"arrow_right\",\"callBackMethod\":\"onShare\"},"
                + "\"titleView\":{\"type\":\"search\",\"placeholder\":\"搜索医生\",\"callBackMethod\":\"onSearch\",\"searchMethods\":{\"editingchanged\":\"onInput\"}}}");
        assertEquals("取消", ((TextView) view(page, R.id.txt_left)).getText().toString());
        assertEquals(View.VISIBLE, view(page, R.id.img_right).getVisibility());
        assertEquals(View.VISIBLE, view(page, R.id.rl_et).getVisibility());
        assertEquals("搜索医生", ((TextView) view(page, R.id.txt_hint)).getText().toString());
        fetch(page);
        click(page, R.id.txt_left);
        click(page, R.id.img_right);
        ((EditText) view(page, R.id.et_search)).setText("张");
        ((EditText) view(page, R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search action from the keyboard is delivered straight to the EditText, and the idle
        // lets the resulting callback reach the page before fetching.
        idle();
        String sent = fetch(page).toString();
        assertTrue(sent.contains("\"handlerName\":\"onCancel\""));
        assertTrue(sent.contains("\"handlerName\":\"onShare\""));
        // The two search handlers send differently shaped data: onInput gets a JSON object with
        // inputValue, while onSearch gets the bare text.
        assertEquals("张", new JSONObject(sentData(sent, "onInput")).getString("inputValue"));
        assertEquals("张", sentData(sent, "onSearch"));
    }

    /**
     * Parses what the page was sent as a JSON array and returns the data string of the first entry
     * whose handlerName matches. It returns null when no entry matches, and getString throws when
     * the matching entry has no data.
     */
    private static String sentData(String sent, String handler) throws Exception {
        org.json.JSONArray all = new org.json.JSONArray(sent);
        for (int i = 0; i < all.length(); i++) {
            if (handler.equals(all.getJSONObject(i).optString("handlerName"))) {
                return all.getJSONObject(i).getString("data");
            }
        }
        return null;
    }

    /**
     * Every ability request names onNative as its callback, so each test reads the answer with
     * lastTo(page, "onNative"). The params key is left out entirely when no parameters are given.
     */
    private void ability(Fragment page, String type, JSONObject params) throws Exception {
        JSONObject data = new JSONObject().put("type", type).put("callBackMethod", "onNative");
        send(page, "nativePermission", params == null ? data : data.put("params", params));
    }

    @Test
    public void locationGoesBackToThePage() throws Exception {
        // Permissions are granted before the request, so the page goes straight to reading the
        // location instead of asking the user.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeFragment home = home();
        ability(home, "location", null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.04);
        fix.setLongitude(102.71);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The simulated location is delivered on the main looper, and 600 ms of looper time lets
        // the answer reach the page.
        idleFor(600);
        // Latitude and longitude come back as JSON strings, so they are compared as text, for
        // example "25.04" rather than the double 25.04.
        JSONObject answer = new JSONObject(lastTo(home, "onNative"));
        assertEquals("25.04", answer.getString("latitude"));
        assertEquals("102.71", answer.getString("longitude"));
    }

    @Test
    public void scanShowsTheText_cameraAndAlbumGiveTheAvatar_payAnswers() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeFragment home = home();
        ability(home, "qrCodeScan", null);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(QrScanActivity.class.getName(), scan.getComponent().getClassName());
        // The scan result is handed back under the qr_scan_result extra, and the app shows the
        // scanned text as a toast.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", "HC-2026-0001"));
        assertEquals("HC-2026-0001", ShadowToast.getTextOfLatestToast());

        ability(home, "camera", new JSONObject().put("maxCount", 1).put("maxBytes", 200000));
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries the Uri where the picture is to be written. The test writes an
        // 8 by 8 PNG there itself, and then returns RESULT_OK with no data, so the app must read
        // the picture from that Uri.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        fetch(home);
        // The answer has to be a PNG data URI: the fixed prefix followed by one or more base64
        // characters.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(new JSONObject(lastTo(home, "onNative")).getString("avatar").matches("data:image/png;base64,[A-Za-z0-9+/=]+"));

        ability(home, "photoLibrary", new JSONObject().put("maxCount", 1).put("maxBytes", 200000));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album pick returns the file's Uri as the result data, so the file is written under
        // external storage before the result is delivered.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/p1.png");
        picture.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(new JSONObject(lastTo(home, "onNative")).getString("avatar").startsWith("data:image/png;base64,"));

        ability(home, "pay", new JSONObject().put("appid", CheckoutServer.APP_ID).put("appSecret", CheckoutServer.APP_SECRET)
                .put("channelType", "alipay").put("submerno", "").put("billTitle", "挂号费").put("goods_desc", "")
                .put("billTotalFee", 100).put("billNum", "B20261215").put("order_desc", ""));
        // A lambda cannot assign a local variable, so a one-element array carries the last answer
        // out of the polling condition; await repeats the condition until the answer is non-null.
        String[] answer = new String[1];
        await(() -> (answer[0] = lastTo(home, "onNative")) != null);
        JSONObject paid = new JSONObject(answer[0]);
        // The payment ends as not paid: state code -1, and back info containing the cancel text.
        assertEquals(-1, paid.getInt("payStateCode"));
        assertTrue(paid.getString("payBackInfo").contains("取消"));
    }
}
