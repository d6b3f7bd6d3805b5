/*
 * ButterKnife binding for PersonFragment. The constructor lets the base binding bind its views
 * first, then finds R.id.webView as a BridgeWebView, failing if it is missing. unbind clears the
 * base bindings before nulling webView.
 */
package com.belvalin.android.healthcity_wonders.ui.main;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.base.BaseWebviewFragment_ViewBinding;

public class PersonFragment_ViewBinding<T extends PersonFragment> extends BaseWebviewFragment_ViewBinding<T> {
  @UiThread
  public PersonFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", BridgeWebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    target.webView = null;
  }
}
