/*
 * Wires up NavOWebActivity's views for ButterKnife. The parent binder first binds the web view,
 * then this one binds the title TextView and hooks the return button to onClickBack. unbind works
 * in reverse: the parent clears the web view, then this one clears the title reference.
 */
package com.zendalin.improve.webkit;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zendalin.activity.R;

public class NavOWebActivity$$ViewBinder<T extends NavOWebActivity> extends OWebActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // findRequiredView throws if the id is absent from the layout; the quoted text names the field
    // in that error.
    view = finder.findRequiredView(source, R.id.nav_title, "field 'mNavTitleTV'");
    target.mNavTitleTV = finder.castView(view, R.id.nav_title, "field 'mNavTitleTV'");
    view = finder.findRequiredView(source, R.id.nav_return, "method 'onClickBack'");
    // DebouncingOnClickListener drops clicks that follow each other too quickly, so a double tap
    // runs onClickBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickBack(view);
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.mNavTitleTV = null;
  }
}
