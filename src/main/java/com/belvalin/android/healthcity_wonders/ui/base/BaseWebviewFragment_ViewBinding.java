/*
 * ButterKnife binding that assigns the views found under the source root to the target's fields by
 * id. Each clickable view is also kept in a private field so unbind can remove its listeners.
 * Construction happens on the UI thread with the target and its inflated view. unbind must run
 * exactly once: it nulls the target's fields, and a second call throws.
 */
package com.belvalin.android.healthcity_wonders.ui.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.belvalin.android.healthcity_wonders.R;

/**
 * ButterKnife binding for BaseWebviewFragment (and the pages without their own binding): every
 * view is required, and the title bar's views and the search field click into onClick;
 * the search field's editor action goes to onEditorAction.
 */
public class BaseWebviewFragment_ViewBinding<T extends BaseWebviewFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses it as its "already cleared" flag.
   */
  protected T target;
  /**
   * These fields exist only so unbind can detach listeners after the target's own fields have been
   * nulled.
   */
  private View viewImgLeft;
  private View viewTxtTitle;
  private View viewImgRight;
  private View viewEtSearch;
  private View viewTxtLeft;
  private View viewTxtRight;

  @UiThread
  public BaseWebviewFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the field and method when the id is
    // missing, and castView throws when the view has another type. A layout without any of these
    // views therefore fails at bind time instead of with a later NullPointerException.
    view = Utils.findRequiredView(source, R.id.img_left, "field 'imgLeft' and method 'onClick'");
    target.imgLeft = Utils.castView(view, R.id.img_left, "field 'imgLeft'", ImageView.class);
    viewImgLeft = view;
    // DebouncingOnClickListener drops further clicks until the main thread has processed the
    // current one, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_title, "field 'txtTitle' and method 'onClick'");
    target.txtTitle = Utils.castView(view, R.id.txt_title, "field 'txtTitle'", TextView.class);
    viewTxtTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_right, "field 'imgRight' and method 'onClick'");
    target.imgRight = Utils.castView(view, R.id.img_right, "field 'imgRight'", ImageView.class);
    viewImgRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without listeners use findRequiredViewAsType, which does the lookup and the cast in
    // one step and needs no field in this class.
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'llTitle'", RelativeLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", BridgeWebView.class);
    target.imgGuide = Utils.findRequiredViewAsType(source, R.id.img_guide, "field 'imgGuide'", ImageView.class);
    target.rlEt = Utils.findRequiredViewAsType(source, R.id.rl_et, "field 'rlEt'", RelativeLayout.class);
    // The search field gets two handlers: taps go to onClick like the title-bar views, and
    // keyboard actions go to onEditorAction.
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch', method 'onClick', and method 'onEditorAction'");
    target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", EditText.class);
    viewEtSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The target's boolean decides whether the editor action is consumed or the default
        // handling also runs.
        return target.onEditorAction(p0, p1, p2);
      }
    });
    target.txtHint = Utils.findRequiredViewAsType(source, R.id.txt_hint, "field 'txtHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_left, "field 'txtLeft' and method 'onClick'");
    target.txtLeft = Utils.castView(view, R.id.txt_left, "field 'txtLeft'", TextView.class);
    viewTxtLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.settingImageview = Utils.findRequiredViewAsType(source, R.id.setting_imageview, "field 'settingImageview'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.txt_right, "field 'txtRight' and method 'onClick'");
    target.txtRight = Utils.castView(view, R.id.txt_right, "field 'txtRight'", TextView.class);
    viewTxtRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.progressbar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressbar'", ProgressBar.class);
    target.llDefault = Utils.findRequiredViewAsType(source, R.id.ll_default, "field 'llDefault'", LinearLayout.class);
    target.imgDefault = Utils.findRequiredViewAsType(source, R.id.img_default, "field 'imgDefault'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the fragment from holding the destroyed view tree.
    target.imgLeft = null;
    target.txtTitle = null;
    target.imgRight = null;
    target.llTitle = null;
    target.webView = null;
    target.imgGuide = null;
    target.rlEt = null;
    target.etSearch = null;
    target.txtHint = null;
    target.txtLeft = null;
    target.settingImageview = null;
    target.txtRight = null;
    target.progressbar = null;
    target.llDefault = null;
    target.imgDefault = null;

    viewImgLeft.setOnClickListener(null);
    viewImgLeft = null;
    viewTxtTitle.setOnClickListener(null);
    viewTxtTitle = null;
    viewImgRight.setOnClickListener(null);
    viewImgRight = null;
    // Removes both handlers set on the search field in the constructor, not only the click
    // listener.
    viewEtSearch.setOnClickListener(null);
    ((TextView) viewEtSearch).setOnEditorActionListener(null);
    viewEtSearch = null;
    viewTxtLeft.setOnClickListener(null);
    viewTxtLeft = null;
    viewTxtRight.setOnClickListener(null);
    viewTxtRight = null;

    // Marks this binding as cleared for the check at the top of unbind.
    this.target = null;
  }
}
