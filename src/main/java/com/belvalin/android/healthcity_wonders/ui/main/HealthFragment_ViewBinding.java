/*
 * Adds HealthFragment's webView binding on top of the base fragment bindings and clears that field
 * again on unbind.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment_ViewBinding;

public class HealthFragment_ViewBinding<T extends HealthFragment> extends BaseWebviewFragment_ViewBinding<T> {
  @UiThread
  public HealthFragment_ViewBinding(T target, View source) {
    super(target, source);

    // Throws if the layout has no R.id.webView or the view is not a BridgeWebView.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", BridgeWebView.class);
  }

  @Override
  public void unbind() {
    // super.unbind() clears the stored target, so it is read into a local first.
    T target = this.target;

    super.unbind();

    target.webView = null;
  }
}
