/*
 * Binds the layout's web view to OWebActivity.mOWebView for ButterKnife and clears that field
 * again on unbind; a missing view makes findRequiredView throw.
 */
package com.zendalin.improve.webkit;

import android.view.View;

import butterknife.ButterKnife;

import com.zendalin.activity.R;

public class OWebActivity$$ViewBinder<T extends OWebActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.oweb_view, "field 'mOWebView'");
    target.mOWebView = finder.castView(view, R.id.oweb_view, "field 'mOWebView'");
  }

  @Override public void unbind(T target) {
    target.mOWebView = null;
  }
}
