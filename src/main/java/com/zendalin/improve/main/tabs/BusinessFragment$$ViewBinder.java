/*
 * Binds BusinessFragment's mOWebView field to the view with id business_webview when the fragment
 * is bound, failing if that view is absent or cannot be cast, and clears the field on unbind.
 */
package com.zendalin.improve.main.tabs;

import android.view.View;

import butterknife.ButterKnife;

import com.zendalin.activity.R;

public class BusinessFragment$$ViewBinder<T extends BusinessFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.business_webview, "field 'mOWebView'");
    target.mOWebView = finder.castView(view, R.id.business_webview, "field 'mOWebView'");
  }

  @Override public void unbind(T target) {
    target.mOWebView = null;
  }
}
