/*
 * Hosts the login screen. It reads an optional logout flag from the launching intent and restores
 * the saved server address into HtmlUrl.hostIp. On first creation it loads a LoginFragment for
 * that host's login path. On destroy it releases input-method references held against this
 * activity.
 */
package com.belvalin.android.healthcity_wonders.ui.login;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.HtmlUrl;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.util.InputCleanLeakUtils;
import com.belvalin.android.healthcity_wonders.util.LogUtil;
import com.belvalin.android.healthcity_wonders.util.SPUtils;

import me.yokeyword.fragmentation.SupportActivity;

public class LoginActivity extends SupportActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        // The flag defaults to false when the extra is absent. The server address falls back to
        // the current HtmlUrl.hostIp when nothing has been saved.
        boolean loginout = getIntent().getBooleanExtra(AppApplication.getContextObject().getString(R.string.loginout), false);
        //设置服务器地址
        HtmlUrl.hostIp = (String) SPUtils.get(AppApplication.getContextObject(), getString(R.string.serverurl), HtmlUrl.hostIp);
        LogUtil.i("myip", HtmlUrl.hostIp);
        // Only on a fresh start: after recreation the fragment framework restores the existing
        // fragment, so loading here again would add a second one.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, LoginFragment.newInstance(HtmlUrl.hostIp + HtmlUrl.loginPath, false, loginout));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, once the activity's own teardown is done.
        InputCleanLeakUtils.fixInputMethodManagerLeak(this);
    }

}
