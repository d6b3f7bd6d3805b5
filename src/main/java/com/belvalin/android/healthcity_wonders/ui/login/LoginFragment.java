/*
 * Shows the login page in a web view. Arguments carry a URL, a navigation flag and a logout flag.
 * When the view is created, the fragment registers on the activity-scoped event bus and shows a
 * guide image unless logging out. A 3-second timer then slides that image away. setServiceUrl
 * rebuilds every HtmlUrl page URL from the saved server address, and loadWebview loads
 * HtmlUrl.loginUrl rather than the url argument. Any SupportFragment posted on the bus is started
 * on top of this fragment. onDestroy unregisters from the bus and cancels the timer.
 */
package com.belvalin.android.healthcity_wonders.ui.login;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.belvalin.android.healthcity_wonders.HtmlUrl;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;
import com.belvalin.android.healthcity_wonders.util.DrawableUtil;
import com.belvalin.android.healthcity_wonders.util.LogUtil;
import com.belvalin.android.healthcity_wonders.util.SPUtils;

import me.yokeyword.eventbusactivityscope.EventBusActivityScope;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.Subscribe;

public class LoginFragment extends BaseWebviewFragment {

    private ObjectAnimator animator;
    CountDownTimer countDownTimer;
    private boolean isLoginOut = false;
    /**
     * Bundle key for the logout flag, shared by newInstance and onCreate.
     */
    public static final String LOGINOUT = "LOGINOUT";

    public static LoginFragment newInstance(String url, boolean hasNavigation, boolean isLoginOut) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putBoolean("hasNavigation", hasNavigation);
        args.putBoolean(LOGINOUT, isLoginOut);
        fragment.setArguments(args);
        return fragment;
    }

    public LoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, url, hasNavigation and isLoginOut keep their defaults, so the guide
        // image will be shown.
        if (getArguments() != null) {
            url = getArguments().getString("URL");
            hasNavigation = getArguments().getBoolean("hasNavigation");
            isLoginOut = getArguments().getBoolean(LOGINOUT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Must be paired with the unregister in onDestroy; without this registration
        // startBrotherFragment never receives events.
        EventBusActivityScope.getDefault(_mActivity).register(this);
        // The guide image is shown only on a normal launch, not when arriving after a logout.
        if (!isLoginOut) {
            imgGuide.setVisibility(View.VISIBLE);
            DrawableUtil.scaleImage(getActivity(),imgGuide,R.drawable.guide);
        }
        // Total time and interval are both 3000 ms, so the timer effectively fires once: onFinish
        // runs after 3 seconds and onTick does no work.
        countDownTimer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Slides the image 800 pixels left with no vertical movement, over 300 ms.
                TranslateAnimation transAnim = new TranslateAnimation(0, -800,    //x轴开始位置
                        0, 0);  //y轴开始位置
                transAnim.setDuration(300);   //设置动画时间
                imgGuide.setAnimation(transAnim);   //开始上面创建的动画
                transAnim.start();
                imgGuide.setVisibility(View.GONE);//停止后，不去占布局
            }
        };
        countDownTimer.start();

        // Recomputes the page URLs every time the view is created, so a server address changed in
        // SetServerFragment applies when this view is rebuilt.
        setServiceUrl();


        // The server-settings button appears only for the "city" and "newcity" channels. Other
        // channels have no way to change the address from this screen.
        if (!TextUtils.isEmpty(channel) && ("city".equals(channel) || "newcity".equals(channel))) {
            settingImageview.setVisibility(View.VISIBLE);
            settingImageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i("setting======");
                    start(SetServerFragment.newInstance());
                }
            });

        }
        // Login is the root screen, so swiping back is turned off.
        setSwipeBackEnable(false);
        return view;
    }

    @Override
    public void loadWebview() {
        LogUtil.i("login========",HtmlUrl.loginUrl);
        webView.loadUrl(HtmlUrl.loginUrl);
    }

    /**
     * Every page URL is the stored address followed by its path. For example, with address A,
     * loginUrl becomes A + loginPath and homeUrl becomes A + homePath.
     */
    private void setServiceUrl() {
        String serveraddress = (String) SPUtils.get(getContext().getApplicationContext(), getString(R.string.serverurl), HtmlUrl.hostIp);
        HtmlUrl.hostIp = serveraddress;
        HtmlUrl.loginUrl = serveraddress + HtmlUrl.loginPath;
        HtmlUrl.homeUrl = serveraddress + HtmlUrl.homePath;
        HtmlUrl.treatUrl = serveraddress + HtmlUrl.treatPath;
        HtmlUrl.healthUrl = serveraddress + HtmlUrl.healthPath;
        HtmlUrl.tzUrl = serveraddress + HtmlUrl.tzPath;
        HtmlUrl.personUrl = serveraddress + HtmlUrl.personPath;
    }


    /**
     * Receives any SupportFragment posted on this activity's event bus and pushes it onto the
     * fragment stack.
     */
    @Subscribe
    public void startBrotherFragment(SupportFragment targetFragment) {
        start(targetFragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusActivityScope.getDefault(_mActivity).unregister(this);
        // The timer is created only in onCreateView, so it can still be null here.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
