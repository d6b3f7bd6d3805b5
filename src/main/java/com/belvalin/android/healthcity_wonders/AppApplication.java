/*
 * An Application that stores itself in a static field in onCreate, installs leak watching and
 * creates the cookie sync manager. Static accessors give other code the instance, its context and
 * its RefWatcher. The refresh-page list lives as long as the process and is shared by reference,
 * so callers change it in place.
 */
package com.belvalin.android.healthcity_wonders;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieSyncManager;

import com.belvalin.android.healthcity_wonders.entity.RefreshPage;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.List;

public class AppApplication extends Application {

    private static AppApplication instance;
    private RefWatcher refWatcher;
    private List<RefreshPage> refreshPageList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        refWatcher = LeakCanary.install(this);
        // initLoginInfo and CookieUtil use CookieSyncManager.getInstance(), which needs this first
        CookieSyncManager.createInstance(this);
    }

    /**
     * Returns null before onCreate has run, and getContextObject then throws NullPointerException.
     */
    public static AppApplication getInstance() {
        return instance;
    }

    public static Context getContextObject() {
        return instance.getApplicationContext();
    }

    public static RefWatcher getRefWatcher(Context context) {
        return ((AppApplication) context.getApplicationContext()).refWatcher;
    }

    public List<RefreshPage> getRefreshPageList() {
        return refreshPageList;
    }
}
