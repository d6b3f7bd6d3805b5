/*
 * Shows the treatment tab as a bridge web view page with a recolored title bar. newInstance puts
 * the URL and navigation flag into the arguments, and onCreate copies them into the inherited url
 * and hasNavigation fields. onCreateView lets BaseWebviewFragment build the view, then colors the
 * inherited txtTitle white on a colorPrimary llTitle. loadWebview loads the URL into webView.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.belvalin.android.healthcity_wonders.AppApplication;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment;

public class TreatmentFragment extends BaseWebviewFragment {
    /**
     * Filled by TreatmentFragment_ViewBinding and cleared again on unbind.
     */
    @BindView(R.id.webView)
    public BridgeWebView webView;
    public static TreatmentFragment newInstance(String url, boolean hasNavigation) {
        TreatmentFragment fragment = new TreatmentFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putBoolean("hasNavigation", hasNavigation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null only when the fragment was not made through newInstance; the
        // inherited fields then keep their values.
        if (getArguments() != null) {
            url = getArguments().getString("URL");
            hasNavigation = getArguments().getBoolean("hasNavigation");
        }
    }

    /**
     * Holds the root view that the base class returns; it is handed back unchanged after
     * recoloring.
     */
    View view;
    private ImageView img_left;
    private TextView txt_title;
    private ImageView img_right;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setSwipeBackEnable(false);
        // The title views are recolored only after this call has built the base view.
        view = super.onCreateView(inflater, container, savedInstanceState);
        //颜色显示

        Resources resources = AppApplication.getContextObject().getResources();

        txtTitle.setTextColor(resources.getColor(R.color.white));
        llTitle.setBackgroundColor(resources.getColor(R.color.colorPrimary));
        return view;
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
