/*
 * Shows the home web page. The layout depends on the build channel read from the "SD" metadata.
 * For five listed channels, it inflates its own scrollable layout and does the binding, navigation
 * and web view setup itself. It then starts with a transparent title bar that turns the primary
 * color as the page scrolls. Every other channel uses the base class layout unchanged.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;
import com.belvalin.android.healthcity_wonders.ui.view.MyScrollView;
import com.belvalin.android.healthcity_wonders.util.ChannelUtil;
import com.belvalin.android.healthcity_wonders.util.LogUtil;

public class HomeFragment extends BaseWebviewFragment implements MyScrollView.OnScrollListener {

    public static HomeFragment newInstance(String url, boolean hasNavigation) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putBoolean("hasNavigation", hasNavigation);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("URL");
            hasNavigation = getArguments().getBoolean("hasNavigation");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setSwipeBackEnable(false);
        View view;
        // Overwrites the inherited channel field before the layout is chosen.
        channel = ChannelUtil.getAppMetaData(_mActivity, "SD");
        if ("newcity".equals(channel) || "deyang".equals(channel) || "daxing".equals(channel) || "deqing".equals(channel) || "yunnan".equals(channel)) {
            // 新建一个frame_layout 而不是使用 base frame
            view = inflater.inflate(R.layout.fragment_home_webview, container, false);
            // The base onCreateView is skipped on this branch, so binding, setNavigation and
            // initWebview have to be called here. Otherwise the views and the web view are not set
            // up.
            ButterKnife.bind(this, view);
            setNavigation(hasNavigation);
            initWebview();
            llTitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            MyScrollView msv_root=(MyScrollView)view.findViewById(R.id.msv_root);
            // Registers this fragment so that scroll positions from the scroll view reach
            // onScroll. Only this branch has a scroll view.
            msv_root.setScrolListener(this);
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void loadWebview() {
        LogUtil.i("loadWebview",url);

        // Loads the url argument read in onCreate.
        webView.loadUrl(url);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onScroll(int scrollY) {
        LogUtil.i("scroll==",scrollY+"");

        // The title bar switches color at 500: at scrollY 499 it is transparent, and at 500 it
        // takes the primary color. This callback is set only in the custom-layout branch.
        if(scrollY<500){
            llTitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }else{
            llTitle.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
    }
}
