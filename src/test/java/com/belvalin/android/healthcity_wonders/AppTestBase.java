/*
 * Starts a fresh StubServer before each test and points every address the app reads at it:
 * preferences, the HtmlUrl page URLs, map tiles, place search and PayConfig. It also clears the
 * click-statistics statics in Utils, and stops the server after the test. The static helpers run
 * the Robolectric main looper, look fragments up by their class-name tag and read the stack. The
 * remaining helpers act as the web page: send pushes a message into the BridgeWebView as the page
 * script would, and fetch and lastTo read what the app queued for the page.
 */
package com.belvalin.android.healthcity_wonders;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.belvalin.android.healthcity_wonders.ui.map.DrugstoreMapFragment;
import com.belvalin.android.healthcity_wonders.ui.map.MapFragment;
import com.belvalin.android.healthcity_wonders.util.SPUtils;
import com.belvalin.android.healthcity_wonders.util.maidian.Utils;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import cn.wd.checkout.processor.PayConfig;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Stub server, settings pointing at it, the channel, and the page's side of the bridge. */
public abstract class AppTestBase {

    protected StubServer server;
    protected Application app;
    /**
     * Numbers the callbackId of each sent message as cb_1, cb_2 and so on. JUnit builds a new
     * instance per test method, so numbering starts over in each test.
     */
    private int callbackIds;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, app.getString(R.string.serverurl), server.url());
        // The update URL gets a trailing slash, unlike the server URL above it.
        SPUtils.put(app, app.getString(R.string.updateUrl), server.url() + "/");
        HtmlUrl.hostIp = server.url();
        // Each page URL is the server URL plus its path constant. The server-setting test expects
        // the app to rebuild them in the same form.
        HtmlUrl.loginUrl = server.url() + HtmlUrl.loginPath;
        HtmlUrl.homeUrl = server.url() + HtmlUrl.homePath;
        HtmlUrl.treatUrl = server.url() + HtmlUrl.treatPath;
        HtmlUrl.healthUrl = server.url() + HtmlUrl.healthPath;
        HtmlUrl.tzUrl = server.url() + HtmlUrl.tzPath;
        HtmlUrl.personUrl = server.url() + HtmlUrl.personPath;
        MapFragment.tileUrl = server.url() + "/tiles/";
        DrugstoreMapFragment.placeSearchUrl = server.url();
        PayConfig.serverUrl = server.url();
        // Resets the statistics state that tests inspect. logId is set only by a login or by a
        // test, and the click buffer starts empty, so index 0 is always this test's first click.
        Utils.logId = "";
        Utils.clickBQ_jsonarray = new JSONArray();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The build's channel (manifest meta-data SD). */
    protected void channel(String channel) {
        // Writes the SD meta-data into the shadow package info. Only activities launched
        // afterwards see the new channel, so tests call this before building an activity.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("SD", channel);
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    protected static void idle() {
        // Runs only main-looper tasks that are due now; delayed posts wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Advances the fake clock, so delayed posts run, such as the 3000 ms guide timer or the
        // 180000 ms upload timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (work of other threads, like HTTP, posts to it). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s of wall-clock time. Each round sleeps 20 ms so other threads can
        // finish and post, then idles so those posts run before the condition is checked again.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
        // Fragments are added with their full class name as tag. Returns null when no such
        // fragment exists; the cast is unchecked.
        return (T) fm.findFragmentByTag(cls.getName());
    }

    /** The top page of the activity's stack. */
    protected static Fragment top(FragmentActivity activity) {
        java.util.List<Fragment> list = activity.getSupportFragmentManager().getFragments();
        // Treats the last fragment in the manager's list as the top page; an empty list throws.
        return list.get(list.size() - 1);
    }

    protected static BridgeWebView webView(Fragment page) {
        return (BridgeWebView) page.getView().findViewById(R.id.webView);
    }

    /** The page sends a message to a native handler, as its script does. */
    protected void send(Fragment page, String handlerName, Object data) throws Exception {
        // data is sent as text: a JSONObject becomes its JSON string and null becomes "null".
        JSONObject message = new JSONObject().put("handlerName", handlerName).put("data", String.valueOf(data))
                .put("callbackId", "cb_" + (++callbackIds));
        page(page).send(message.toString());
        // Idles so the native handler runs before send returns.
        idle();
    }

    /** What the app sent to the page (callHandler messages and answers), oldest first. */
    protected static JSONArray fetch(Fragment page) throws Exception {
        // fetchQueue returns JSON array text, parsed here so tests can index it.
        return new JSONArray(page(page).fetchQueue());
    }

    /** The data of the last message the app sent to the page's handler name, or null. */
    protected static String lastTo(Fragment page, String handlerName) throws Exception {
        JSONArray messages = fetch(page);
        String data = null;
        // Keeps overwriting data, so the last matching message wins. A match without data yields
        // null through optString's fallback.
        for (int i = 0; i < messages.length(); i++) {
            if (handlerName.equals(messages.getJSONObject(i).optString("handlerName"))) {
                data = messages.getJSONObject(i).optString("data", null);
            }
        }
        return data;
    }

    private static BridgeWebView.Page page(Fragment page) {
        // The page side is the JavaScript interface the shadow web view holds under PAGE_ENTRY.
        return (BridgeWebView.Page) shadowOf(webView(page)).getJavascriptInterface(BridgeWebView.PAGE_ENTRY);
    }
}
