/*
 * Builds MainActivity and inspects the tabs that MainFragment keeps in its child fragment manager.
 * It covers the bottom-bar titles and which tab fragments exist for each channel. It checks how
 * tapping hides and shows the tab fragments, and that back finishes the activity. It also covers
 * click statistics, which are buffered in Utils.clickBQ_jsonarray and uploaded to coverUrl after
 * 180000 ms of fake time. Other tests cover the update check against UpdateServer, which shows a
 * dialog and queues a DownloadManager request once storage permission is granted. The last tests
 * cover the home title bar and the base home layout used by other channels.
 */
package com.belvalin.android.healthcity_wonders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvalin.android.healthcity_wonders.ui.MainActivity;
import com.belvalin.android.healthcity_wonders.ui.main.HealthFragment;
import com.belvalin.android.healthcity_wonders.ui.main.HomeFragment;
import com.belvalin.android.healthcity_wonders.ui.main.MainFragment;
import com.belvalin.android.healthcity_wonders.ui.main.PersonFragment;
import com.belvalin.android.healthcity_wonders.ui.main.TreatmentFragment;
import com.belvalin.android.healthcity_wonders.ui.view.MyScrollView;
import com.belvalin.android.healthcity_wonders.util.SPUtils;
import com.belvalin.android.healthcity_wonders.util.maidian.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StatisticsServer;
import stubserver.UpdateServer;

/** Main tabs, click statistics, update check, home title bar. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestBase {

    /**
     * Kept between tabs() calls. Tests set it to null after changing the channel so the next call
     * builds a new activity.
     */
    private MainActivity main;

    private FragmentManager tabs() {
        // Builds only when no activity is cached. Each call still idles, so pending work runs.
        main = main == null ? Robolectric.buildActivity(MainActivity.class).setup().get() : main;
        idle();
        return fragment(main.getSupportFragmentManager(), MainFragment.class).getChildFragmentManager();
    }

    private ViewGroup bottomBar() {
        return (ViewGroup) main.findViewById(R.id.bottomBar);
    }

    private List<String> tabTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bottomBar().getChildCount(); i++) {
            // Each bottom-bar item is a ViewGroup whose second child holds the title text.
            titles.add(((TextView) ((ViewGroup) bottomBar().getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return titles;
    }

    private void tap(int tab) {
        // Taps by position, so the same index names different tabs under different channels: under
        // yantai index 2 is the person tab.
        bottomBar().getChildAt(tab).performClick();
        idle();
    }

    @Test
    public void fourTabsSwitchPagesAndBackLeaves() {
        FragmentManager tabs = tabs();
        assertNull(main.getSupportActionBar());
        // Default channel: four tabs, and only the first is shown.
        assertEquals("[首页, 就诊, 健康, 个人]", tabTitles().toString());
        HomeFragment home = fragment(tabs, HomeFragment.class);
        TreatmentFragment treatment = fragment(tabs, TreatmentFragment.class);
        assertEquals(HtmlUrl.homeUrl, shadowOf(webView(home)).getLastLoadedUrl());
        assertFalse(home.isHidden());
        assertTrue(treatment.isHidden());
        tap(1);
        assertTrue(home.isHidden());
        assertFalse(treatment.isHidden());
        assertEquals(HtmlUrl.treatUrl, shadowOf(webView(treatment)).getLastLoadedUrl());
        // With no page pushed, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabsFollowTheChannel() {
        channel("yantai");
        FragmentManager tabs = tabs();
        assertEquals("[首页, 健康, 个人]", tabTitles().toString());
        // Under yantai the treatment tab is never created, rather than only hidden.
        assertNull(fragment(tabs, TreatmentFragment.class));
        tap(2);
        assertFalse(fragment(tabs, PersonFragment.class).isHidden());

        main = null;
        channel("daxing");
        tabs = tabs();
        // Under daxing the third tab shows another title, and its HealthFragment loads tzUrl
        // instead of healthUrl.
        assertEquals("[首页, 就诊, 体征, 个人]", tabTitles().toString());
        assertEquals(HtmlUrl.tzUrl, shadowOf(webView(fragment(tabs, HealthFragment.class))).getLastLoadedUrl());
    }

    @Test
    public void tabClicksAreBufferedAndUploaded() throws Exception {
        // Uploads need a logId and a coverUrl; both are set so the upload can happen.
        Utils.logId = "7";
        SPUtils.put(app, app.getString(R.string.coverUrl), server.url());
        tabs();
        tap(3);
        assertEquals("个人", Utils.clickBQ_jsonarray.getJSONObject(0).getString("bqName"));
        // 180000 ms of fake time fires the upload timer. The request runs on another thread, so
        // the test waits until the buffer is emptied.
        idleFor(180000);
        await(() -> Utils.clickBQ_jsonarray.length() == 0);
        assertEquals(1, StatisticsServer.clicks.size());
        // The uploaded body carries the session logId and the tapped tab's title.
        assertTrue(StatisticsServer.clicks.get(0).contains("\"logId\":\"7\""));
        assertTrue(StatisticsServer.clicks.get(0).contains("个人"));
    }

    @Test
    public void failedUploadIsTriedAgain() throws Exception {
        Utils.logId = "7";
        SPUtils.put(app, app.getString(R.string.coverUrl), server.url() + "/down"); // answers 404
        tabs();
        tap(1);
        // The private handler is read by reflection to see that the next upload is queued even
        // though the last one failed.
        java.lang.reflect.Field field = MainFragment.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(fragment(main.getSupportFragmentManager(), MainFragment.class));
        idleFor(180000);
        await(() -> handler.hasMessages(MainFragment.CLICKMDWHAT)); // the next upload is queued after the failure
        // With coverUrl valid again, the next timer round uploads the click that was kept from the
        // failed try.
        SPUtils.put(app, app.getString(R.string.coverUrl), server.url());
        idleFor(180000);
        await(() -> StatisticsServer.clicks.size() == 1);
        assertTrue(StatisticsServer.clicks.get(0).contains("就诊"));
    }

    @Test
    public void noUploadWithoutLogin() throws Exception {
        SPUtils.put(app, app.getString(R.string.coverUrl), server.url());
        tabs();
        tap(1);
        // Two timer periods pass, yet the click stays buffered and nothing is sent, because no
        // logId was set.
        idleFor(180000);
        idleFor(180000);
        assertEquals(1, Utils.clickBQ_jsonarray.length());
        assertTrue(StatisticsServer.clicks.isEmpty());
    }

    private Dialog awaitDialog() throws Exception {
        // Polls at most 50 times, 20 ms apart, for the update dialog; returns null if none shows
        // up.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerBuildOffersDownload() throws Exception {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers version 2 for the default channel's key. That is above version 1, which the
        // next test treats as the same build, so a dialog appears.
        UpdateServer.add("YOUR_APP_KEY_CITY", 2, server.url() + "/health-2.apk", "修复了一些问题");
        tabs();
        AlertDialog dialog = (AlertDialog) awaitDialog();
        assertNotNull(dialog);
        // The dialog message is the update note sent by the server.
        assertEquals("修复了一些问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Storage permission was granted, so the positive button queues exactly one download.
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void noDialogForSameBuildOrUnknownKey_downloadAfterPermission() throws Exception {
        // Version 1 draws no dialog. Under dongying no entry matches either, so again no dialog.
        UpdateServer.add("YOUR_APP_KEY_CITY", 1, server.url() + "/health-1.apk", "当前版本");
        tabs();
        assertNull(awaitDialog());
        main = null;
        channel("dongying");
        tabs();
        assertNull(awaitDialog());

        main = null;
        channel("deqing");
        // deqing has its own key with version 5, so a dialog appears; storage permission was not
        // granted.
        UpdateServer.add("YOUR_APP_KEY_DEQING", 5, server.url() + "/health-5.apk", "新版");
        tabs();
        ((AlertDialog) awaitDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without permission the positive button asks for it and queues no download.
        assertEquals(0, shadowOf(dm).getRequestCount());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        grant(asked);
        // Robolectric records the request but does not answer it, so the test delivers the result
        // itself with the recorded request code; only then is the download queued.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void homeTitleBarTurnsPrimaryPast500px() {
        channel("newcity");
        HomeFragment home = fragment(tabs(), HomeFragment.class);
        MyScrollView scroll = (MyScrollView) home.getView().findViewById(R.id.msv_root);
        View title = home.getView().findViewById(R.id.ll_title);
        // The title bar starts transparent.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) title.getBackground()).getColor());
        // The content is made 5000 px tall so the view can scroll past 500; requestLayout and idle
        // apply the new size.
        scroll.getChildAt(0).setMinimumHeight(5000);
        scroll.requestLayout();
        idle();
        // At 499 it stays transparent and at 500 it turns colorPrimary, so 500 px is the first
        // colored position.
        scroll.scrollTo(0, 499);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) title.getBackground()).getColor());
        scroll.scrollTo(0, 500);
        assertEquals(app.getResources().getColor(R.color.colorPrimary), ((ColorDrawable) title.getBackground()).getColor());
    }

    @Test
    public void otherChannelsUseTheBaseLayout() {
        channel("yantai");
        // Under yantai the home tab has no msv_root view, so it uses the base layout.
        assertNull(fragment(tabs(), HomeFragment.class).getView().findViewById(R.id.msv_root));
    }
}
