/*
 * Binds MyMainPageActivity's views for ButterKnife. After the parent's bindings, it assigns the
 * title TextView and attaches debounced click listeners to the return and right navigation views,
 * both forwarding to onClickView. unbind lets the parent unbind and then nulls the title field.
 */
package com.zendalin.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zendalin.improve.webkit.OWebActivity$$ViewBinder;

public class MyMainPageActivity$$ViewBinder<T extends MyMainPageActivity> extends OWebActivity$$ViewBinder<T> {

  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // findRequiredView fails when the id is missing from the layout, and the quoted text names the
    // field in that error.
    view = (View) finder.findRequiredView(source, R.id.nav_title, "field 'mNavTitleTV'");
    target.mNavTitleTV = (TextView) finder.castView(view, R.id.nav_title, "field 'mNavTitleTV'");
    view = (View) finder.findRequiredView(source, R.id.nav_return, "method 'onClickView'");
    // Debouncing drops rapid repeat clicks, so one tap reaches onClickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.nav_right, "method 'onClickView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  public void unbind(T target) {
    super.unbind(target);
    target.mNavTitleTV = null;
  }
}
