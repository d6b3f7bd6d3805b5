/*
 * Launches LoginActivity with the loginout extra and checks the login screen. It checks which URL
 * the page loads, when the guide image hides, and which channels show the settings icon. It also
 * checks that SetServerFragment saves a server address and the page URLs are rebuilt from it.
 * Saved credentials must reach the page in an initLoginInfo message. A gotoHome message from the
 * page must store the login data, open MainActivity and post a login record. Chat sign-in must
 * wait for storage permission.
 */
package com.belvalin.android.healthcity_wonders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginActivity;
import com.belvalin.android.healthcity_wonders.ui.login.LoginFragment;
import com.belvalin.android.healthcity_wonders.ui.login.SetServerFragment;
import com.belvalin.android.healthcity_wonders.util.SPUtils;
import com.belvalin.android.healthcity_wonders.util.maidian.Utils;

import cn.lanriza.custom.huarui.UnionSecurityWidget;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StatisticsServer;
import stubserver.StubServer;

/** Login screen, server setting, saved login, login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    private LoginActivity launch(boolean loginout) {
        // loginout true means the screen was reached by logging out. setup runs create, start and
        // resume, then idle lets posted work run, such as the page load and bridge messages.
        Intent intent = new Intent(app, LoginActivity.class).putExtra(app.getString(R.string.loginout), loginout);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static LoginFragment login(LoginActivity activity) {
        return fragment(activity.getSupportFragmentManager(), LoginFragment.class);
    }

    @Test
    public void loginScreenLoadsLoginPageWithGuideAndSettingsIcon() {
        LoginActivity activity = launch(false);
        assertNull(activity.getSupportActionBar());
        LoginFragment page = login(activity);
        assertEquals(server.url() + HtmlUrl.loginPath, shadowOf(webView(page)).getLastLoadedUrl());
        View guide = page.getView().findViewById(R.id.img_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.setting_imageview).getVisibility());
        // After 3000 ms of fake time the guide is hidden.
        idleFor(3000);
        assertEquals(View.GONE, guide.getVisibility());
    }

    @Test
    public void noGuideAfterLogout_noSettingsIconForOtherChannels() {
        // Two launches with loginout true: under deyang the guide and the settings icon are both
        // gone. Under newcity the icon is shown again, so it depends on the channel.
        channel("deyang");
        LoginFragment page = login(launch(true));
        assertEquals(View.GONE, page.getView().findViewById(R.id.img_guide).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.setting_imageview).getVisibility());
        channel("newcity");
        page = login(launch(true));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.setting_imageview).getVisibility());
    }

    @Test
    public void serverSettingIsSavedAndEveryPageUrlRebuiltFromIt() throws Exception {
        // A second server gives an address that differs from the one set in @Before, so a rebuilt
        // URL can be told apart.
        StubServer other = StubServer.start();
        String address = other.url();
        LoginActivity activity = launch(false);
        login(activity).getView().findViewById(R.id.setting_imageview).performClick();
        idle();
        // Clicking settings pushes SetServerFragment on top; saving pops back to LoginFragment.
        Fragment set = top(activity);
        assertTrue(set instanceof SetServerFragment);
        ((EditText) set.getView().findViewById(R.id.et_server)).setText(address);
        set.getView().findViewById(R.id.btn_save).performClick();
        idle();
        assertEquals(address, SPUtils.get(app, app.getString(R.string.serverurl), ""));
        assertTrue(top(activity) instanceof LoginFragment);

        // A new launch must read the saved address, and the static page URLs must follow it too.
        LoginFragment page = login(launch(false));
        assertEquals(address + HtmlUrl.loginPath, shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals(address + HtmlUrl.homePath, HtmlUrl.homeUrl);
        assertEquals(address + HtmlUrl.personPath, HtmlUrl.personUrl);
        other.stop();
    }

    @Test
    public void savedLoginIsSentToTheLoginPage() throws Exception {
        // The password goes through UnionSecurityWidget and the other fields through SPUtils. The
        // page must receive all four in one initLoginInfo message.
        SPUtils.put(app, app.getString(R.string.username), "zhangsan");
        UnionSecurityWidget.saveData(app, "password", "pw1");
        SPUtils.put(app, app.getString(R.string.isSavaPass), "1");
        SPUtils.put(app, app.getString(R.string.isAutoLogin), "0");
        JSONObject info = new JSONObject(lastTo(login(launch(false)), "initLoginInfo"));
        assertEquals("zhangsan", info.getString("username"));
        assertEquals("pw1", info.getString("password"));
        assertEquals("1", info.getString("isSavaPass"));
        assertEquals("0", info.getString("isAutoLogin"));
    }

    @Test
    public void gotoHomeSavesLoginRecordsItSignsInToChatAndOpensMain() throws Exception {
        // Granted before launch so chat sign-in can go ahead; compare the last test.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity activity = launch(false);
        // The session cookie is set for the login URL; the app must copy it into the cookie
        // preference.
        CookieManager.getInstance().setCookie(HtmlUrl.loginUrl, "SESSION=s1");
        // easemob is passed as a nested JSON string, not an object. dysj is a number and is read
        // back as an int.
        JSONObject data = new JSONObject().put("username", "zhangsan").put("password", "pw1").put("isSavaPass", "1")
                .put("isAutoLogin", "1").put("cover_url", server.url()).put("dysj", 60)
                .put("easemob", new JSONObject().put("username", "u100").put("password", "p100").put("photo", "").put("nickname", "张三").toString());
        send(login(activity), "gotoHome", data);

        assertEquals("zhangsan", SPUtils.get(app, app.getString(R.string.username), ""));
        assertEquals("pw1", UnionSecurityWidget.getData(app, "password"));
        // Scans every stored preference value as text to make sure the plain password appears
        // nowhere in the SPUtils file.
        assertFalse(app.getSharedPreferences(SPUtils.FILE_NAME, 0).getAll().toString().contains("pw1")); // kept encrypted
        assertEquals(server.url(), SPUtils.get(app, app.getString(R.string.coverUrl), ""));
        assertEquals(60, SPUtils.get(app, app.getString(R.string.dysj), 0));
        assertEquals("u100", SPUtils.get(app, app.getString(R.string.easeUserName), ""));
        assertTrue(((String) SPUtils.get(app, app.getString(R.string.cookie), "")).contains("SESSION=s1"));
        // getNextStartedActivity consumes the recorded intent, so it can be read only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The login record is posted off the main thread; a non-empty logId shows it has been
        // answered.
        await(() -> !Utils.logId.isEmpty());
        // StatisticsServer keeps each request body as a string, one entry per request.
        assertEquals(1, StatisticsServer.logins.size());
        JSONObject record = new JSONObject(StatisticsServer.logins.get(0));
        assertEquals("login", record.getString("type"));
        assertEquals("Android", record.getString("os"));
        // the chat sign-in answers later: then it is marked signed in
        assertEquals("u100", SPUtils.get(app, app.getString(R.string.isLoginHx), ""));
        // and the first click record of the session is buffered with the new logId
        assertEquals("首页", Utils.clickBQ_jsonarray.getJSONObject(0).getString("bqName"));
    }

    @Test
    public void chatSignInWaitsForStoragePermission() throws Exception {
        LoginActivity activity = launch(false);
        // Same message but no permission granted beforehand.
        JSONObject data = new JSONObject().put("username", "a").put("password", "b").put("isSavaPass", "").put("isAutoLogin", "")
                .put("cover_url", server.url()).put("dysj", 180)
                .put("easemob", new JSONObject().put("username", "u1").put("password", "p1").put("photo", "").put("nickname", "").toString());
        send(login(activity), "gotoHome", data);
        // The default x does not match, so this passes only if the key is stored and empty: no
        // chat user has been marked signed in.
        assertEquals("", SPUtils.get(app, app.getString(R.string.isLoginHx), "x"));
        // Instead, the app asks for storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
