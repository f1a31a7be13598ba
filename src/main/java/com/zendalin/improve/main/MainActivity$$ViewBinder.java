/*
 * Butter Knife binder for MainActivity: bind looks up the required view activity_main_ui and
 * stores it in mMainUi, and unbind sets that field back to null so the view is no longer held.
 */
package com.zendalin.improve.main;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.zendalin.activity.R;

// Generated code from Butter Knife. Do not modify!
public class MainActivity$$ViewBinder<T extends com.zendalin.improve.main.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.activity_main_ui, "field 'mMainUi'");
    target.mMainUi = (LinearLayout) finder.castView(view, R.id.activity_main_ui, "field 'mMainUi'");
  }

  @Override
  public void unbind(T target) {
    target.mMainUi = null;
  }
}
