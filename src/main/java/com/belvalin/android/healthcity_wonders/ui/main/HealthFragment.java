/*
 * Shows the web page at the URL passed in its arguments, with white title text on a title bar in
 * the primary color. onCreate reads the URL and navigation flag. onCreateView lets the base class
 * build the view and then restyles the title. loadWebview loads the url argument into the webView
 * field declared here.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;

import pub.devrel.easypermissions.EasyPermissions;

public class HealthFragment extends BaseWebviewFragment implements EasyPermissions.PermissionCallbacks {


    public static HealthFragment newInstance(String url, boolean hasNavigation) {
        HealthFragment fragment = new HealthFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putBoolean("hasNavigation", hasNavigation);
        fragment.setArguments(args);
        return fragment;
    }

    public HealthFragment() {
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
        // Swiping back is disabled before the base class builds the view.
        setSwipeBackEnable(false);
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //改变样式
        Resources resources = AppApplication.getContextObject().getResources();
        // Must follow super.onCreateView, which creates the view that txtTitle and llTitle belong
        // to.
        txtTitle.setTextColor(resources.getColor(R.color.white));
        llTitle.setBackgroundColor(resources.getColor(R.color.colorPrimary));
        return view;
    }

    @Override
    public void loadWebview() {
        webView.loadUrl(url);
    }

    private int REQUEST_CODE = 1;

    private int RESULT_OK = 0xA1;


    private static final int RC_CAMERA_PERM = 123;

    /**
     * Bound to R.id.webView by HealthFragment_ViewBinding. loadWebview in this class uses this
     * field.
     */
    @BindView(R.id.webView)
    public BridgeWebView webView;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
