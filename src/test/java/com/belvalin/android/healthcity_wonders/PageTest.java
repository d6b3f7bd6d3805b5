/*
 * Acts as the web page on the bridge and checks the navigation that follows. forward messages
 * carry a type of H5 or native plus a toPage. An H5 forward pushes a new web page fragment onto
 * the activity's stack above MainFragment and hides it. An animate value of present loads into the
 * current page, and pop goes back to the page given by toPage and loads its refreshUrl. Native
 * forwards open map pages, external activities, chat, the conversation list or the login screen.
 * refreshPage registrations are kept on AppApplication and used up when a registered page is shown
 * again.
 */
package com.belvalin.android.healthcity_wonders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.belvalin.android.healthcity_wonders.entity.RefreshPage;
import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;
import com.belvalin.android.healthcity_wonders.ui.hx.ChatActivity;
import com.belvalin.android.healthcity_wonders.ui.hx.ConversationListActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginActivity;
import com.belvalin.android.healthcity_wonders.ui.main.HomeFragment;
import com.belvalin.android.healthcity_wonders.ui.main.MainFragment;
import com.belvalin.android.healthcity_wonders.ui.main.PersonFragment;
import com.belvalin.android.healthcity_wonders.ui.map.DrugstoreMapFragment;
import com.belvalin.android.healthcity_wonders.ui.map.MapFragment;
import com.belvalin.android.healthcity_wonders.ui.view.LoadProgress;
import com.belvalin.android.healthcity_wonders.util.SPUtils;
import com.belvalin.android.healthcity_wonders.util.maidian.Utils;

import homeland.wanda.com.kehulibrary.SDKMainActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StatisticsServer;

/** Page navigation, native pages, page refresh (the page's side through the bridge). */
@RunWith(RobolectricTestRunner.class)
public class PageTest extends AppTestBase {

    /**
     * Replaced by every home() call.
     */
    private MainActivity main;

    private HomeFragment home() {
        // Always builds a fresh MainActivity, and returns the home tab found under MainFragment's
        // child manager.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return fragment(fragment(main.getSupportFragmentManager(), MainFragment.class).getChildFragmentManager(), HomeFragment.class);
    }

    private void forward(Fragment page, String type, String toPage, JSONObject more) throws Exception {
        // Puts type and toPage into the caller's object (or a new one), which send then sends as
        // JSON text.
        JSONObject data = more == null ? new JSONObject() : more;
        send(page, "forward", data.put("type", type).put("toPage", toPage));
    }

    private static String url(Fragment page) {
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    @Test
    public void pushPresentAndPopWithRefresh() throws Exception {
        HomeFragment home = home();
        // The params become a click record: labelId is its bqName and the params type is its type.
        forward(home, "H5", "/h5/a.html", new JSONObject().put("params", new JSONObject().put("type", "article").put("labelId", "L1")));
        Fragment a = top(main);
        assertEquals(server.url() + "/h5/a.html", url(a));
        // While a pushed page is shown, MainFragment stays hidden under it.
        assertTrue(fragment(main.getSupportFragmentManager(), MainFragment.class).isHidden());
        JSONObject click = Utils.clickBQ_jsonarray.getJSONObject(0);
        assertEquals("L1", click.getString("bqName"));
        assertEquals("article", click.getString("type"));

        forward(a, "H5", "/h5/b.html", null);
        Fragment b = top(main);
        assertEquals(server.url() + "/h5/b.html", url(b));
        // present loads c.html into b itself: no new fragment, and b stays on top.
        forward(b, "H5", "/h5/c.html", new JSONObject().put("animate", "present"));
        assertEquals(server.url() + "/h5/c.html", url(b));
        assertTrue(top(main) == b);

        // pop with toPage a.html removes b, shows a again, and loads the server URL plus
        // refreshUrl into a.
        forward(b, "H5", "/h5/a.html", new JSONObject().put("animate", "pop").put("refreshUrl", "/h5/a.html?r=1"));
        assertTrue(top(main) == a);
        assertFalse(a.isHidden());
        assertEquals(server.url() + "/h5/a.html?r=1", url(a));
    }

    @Test
    public void popRefreshesATabPage_plainPopGoesBack() throws Exception {
        HomeFragment home = home();
        forward(home, "H5", "/h5/a.html", null);
        // A pop that targets the home path returns to MainFragment and reloads the home tab with
        // the refreshUrl.
        forward(top(main), "H5", HtmlUrl.homePath, new JSONObject().put("animate", "pop").put("refreshUrl", HtmlUrl.homePath + "?r=2"));
        assertTrue(top(main) instanceof MainFragment);
        assertEquals(server.url() + HtmlUrl.homePath + "?r=2", url(home));

        forward(home, "H5", "/h5/a.html", null);
        // A pop with an empty toPage and no refreshUrl just goes back one page.
        forward(top(main), "H5", "", new JSONObject().put("animate", "pop"));
        assertTrue(top(main) instanceof MainFragment);
        assertFalse(top(main).isHidden());
    }

    @Test
    public void popRefreshesATabPageOnThreeTabs() throws Exception {
        // Under yantai there are three tabs and the person tab sits at another index. The pop
        // still reaches PersonFragment and reloads it.
        channel("yantai");
        forward(home(), "H5", "/h5/a.html", null);
        forward(top(main), "H5", HtmlUrl.personPath, new JSONObject().put("animate", "pop").put("refreshUrl", HtmlUrl.personPath + "?r=3"));
        assertTrue(top(main) instanceof MainFragment);
        PersonFragment person = fragment(fragment(main.getSupportFragmentManager(), MainFragment.class).getChildFragmentManager(), PersonFragment.class);
        assertEquals(server.url() + HtmlUrl.personPath + "?r=3", url(person));
    }

    @Test
    public void nativePages() throws Exception {
        HomeFragment home = home();
        // gotoMap with coordinates and a hospital name pushes MapFragment. Back pops it again, and
        // idle finishes the pop before the next forward.
        forward(home, "native", "gotoMap", new JSONObject().put("params",
                new JSONObject().put("longitude", 102.70).put("latitude", 25.04).put("hosName", "市第一人民医院")));
        assertTrue(top(main) instanceof MapFragment);
        main.onBackPressed();
        idle();
        forward(home, "native", "gotoDrugstoreMap", null);
        assertTrue(top(main) instanceof DrugstoreMapFragment);
        // Both gotoDrugstoreMap and MedicalRecommendation push a map page; their arguments,
        // checked as Bundle text, contain different search terms.
        assertTrue(top(main).getArguments().toString().contains("药店"));
        main.onBackPressed();
        idle();
        forward(home, "native", "MedicalRecommendation", null);
        assertTrue(top(main).getArguments().toString().contains("医院"));
        main.onBackPressed();
        idle();

        // provideAged starts SDKMainActivity, passing identifyNum as the idCard extra.
        forward(home, "native", "provideAged", new JSONObject().put("params", new JSONObject().put("identifyNum", "110101199001011234")));
        Intent aged = shadowOf(main).getNextStartedActivity();
        assertEquals(SDKMainActivity.class.getName(), aged.getComponent().getClassName());
        assertEquals("110101199001011234", aged.getStringExtra("idCard"));

        // Granted permissions and stored chat credentials let the easemob forward sign in and go
        // straight on.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SPUtils.put(app, app.getString(R.string.easeUserName), "u100");
        SPUtils.put(app, app.getString(R.string.easePassword), "p100");
        forward(home, "native", "easemob", new JSONObject().put("params", new JSONObject().put("docId", "doc7")));
        // a waiting dialog while chat signs in, gone once signed in
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadProgress);
        // The LoadProgress dialog was shown during sign-in and is dismissed by now.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The docId from params becomes the chat's userId extra.
        assertEquals("doc7", chat.getStringExtra("userId"));
        // After sign-in, isLoginHx holds the chat user name.
        assertEquals("u100", SPUtils.get(app, app.getString(R.string.isLoginHx), ""));
        // Already signed in and with permissions granted, the conversation list opens right away.
        forward(home, "native", "getConversationList", null);
        assertEquals(ConversationListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void conversationListOpensOnceAfterPermission() throws Exception {
        // Marked signed in, but no permissions are granted this time.
        SPUtils.put(app, app.getString(R.string.isLoginHx), "u100");
        HomeFragment home = home();
        forward(home, "native", "getConversationList", null);
        // Robolectric records the permission request as a started intent with
        // ACTION_REQUEST_PERMISSIONS, so it is the first intent here.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        grant(asked);
        // The result is delivered straight to the home fragment with request code 553. A new int
        // array is all zeros, which equals PERMISSION_GRANTED for every permission.
        home.onRequestPermissionsResult(553, asked, new int[asked.length]);
        assertEquals(ConversationListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // No second intent was recorded, so the list opened only once.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void logoutGoesBackToLoginAndIsRecorded() throws Exception {
        // logId and coverUrl let the logout record be sent. isAutoLogin is set so the test can see
        // it cleared.
        Utils.logId = "42";
        SPUtils.put(app, app.getString(R.string.coverUrl), server.url());
        SPUtils.put(app, app.getString(R.string.isAutoLogin), "1");
        forward(home(), "native", "login", null);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // LoginActivity gets loginout true, the case where LoginTest expects no guide image.
        assertTrue(login.getBooleanExtra(app.getString(R.string.loginout), false));
        assertTrue(main.isFinishing());
        assertEquals("", SPUtils.get(app, app.getString(R.string.isAutoLogin), "x"));
        // The logout record is posted off the main thread, so the test waits for it.
        await(() -> StatisticsServer.logouts.size() == 1);
        JSONObject record = new JSONObject(StatisticsServer.logouts.get(0));
        assertEquals("42", record.getString("logId"));
        assertEquals("loginOut", record.getString("type"));
    }

    @Test
    public void registeredPageReloadsWhenShownAgain() throws Exception {
        HomeFragment home = home();
        // Two registrations: one for the home page and one for a page that is never shown. Both
        // end up in the application's list.
        send(home, "refreshPage", new JSONObject().put("pageUrl", HtmlUrl.homePath).put("refreshUrl", HtmlUrl.homePath + "?fresh=1"));
        send(home, "refreshPage", new JSONObject().put("pageUrl", "/h5/other.html").put("refreshUrl", "/h5/other.html?fresh=1"));
        assertEquals(2, AppApplication.getInstance().getRefreshPageList().size());
        forward(home, "H5", "/h5/a.html", null);
        assertEquals(server.url() + "/h5/a.html", url(top(main)));
        // Back pops a and shows MainFragment. The home registration is used up and its refreshUrl
        // loaded, while the other registration stays in the list.
        main.onBackPressed();
        idle();
        assertTrue(top(main) instanceof MainFragment);
        assertEquals(server.url() + HtmlUrl.homePath + "?fresh=1", url(home));
        List<RefreshPage> left = AppApplication.getInstance().getRefreshPageList();
        assertEquals(1, left.size());
        assertEquals("/h5/other.html", left.get(0).getPageUrl());
    }
}
