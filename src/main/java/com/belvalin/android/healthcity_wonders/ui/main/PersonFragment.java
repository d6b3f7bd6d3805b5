/*
 * Shows the person tab as a bridge web view page. newInstance stores the URL and navigation flag
 * in the arguments, onCreate copies them into the url and hasNavigation fields inherited from
 * BaseWebviewFragment, and the loadWebview override loads that URL into the bound webView.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;

public class PersonFragment extends BaseWebviewFragment {
    /**
     * Filled by PersonFragment_ViewBinding and cleared again on unbind.
     */
    @BindView(R.id.webView)
    public BridgeWebView webView;
    public static PersonFragment newInstance(String url, boolean hasNavigation) {
        PersonFragment fragment = new PersonFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putBoolean("hasNavigation", hasNavigation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was not made through newInstance; url and
        // hasNavigation then keep their inherited values.
        if (getArguments() != null) {
            url = getArguments().getString("URL");
            hasNavigation = getArguments().getBoolean("hasNavigation");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Swipe-back is turned off before the base class builds the view.
        setSwipeBackEnable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void loadWebview() {
        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
