/*
 * Connects MineFragment's five view fields to their layout views and routes clicks on seven views
 * to the fragment's single onClickView method. Each listener is a debouncing listener, which
 * ignores a click that arrives before the previous one has been processed. Every view is looked up
 * as required, so binding fails at once if any id is missing from the layout.
 */
package com.zendalin.improve.main.tabs;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zendalin.activity.R;

public class MineFragment$$ViewBinder<T extends MineFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // mine_message_iv is both a stored field and a click target, so the same view is cast into the
    // field and then given a listener.
    view = finder.findRequiredView(source, R.id.mine_message_iv, "field 'mMessageIV' and method 'onClickView'");
    target.mMessageIV = finder.castView(view, R.id.mine_message_iv, "field 'mMessageIV'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.avatar_iv, "field 'mAvatarIV'");
    target.mAvatarIV = finder.castView(view, R.id.avatar_iv, "field 'mAvatarIV'");
    view = finder.findRequiredView(source, R.id.username_tv, "field 'mUsernameTV'");
    target.mUsernameTV = finder.castView(view, R.id.username_tv, "field 'mUsernameTV'");
    view = finder.findRequiredView(source, R.id.role_name_tv, "field 'mRoleNameTV'");
    target.mRoleNameTV = finder.castView(view, R.id.role_name_tv, "field 'mRoleNameTV'");
    view = finder.findRequiredView(source, R.id.store_name_tv, "field 'mStoreNameTV'");
    target.mStoreNameTV = finder.castView(view, R.id.store_name_tv, "field 'mStoreNameTV'");
    // From here on the six views are click-only: each must exist but is not stored, and all share
    // one handler that tells them apart by view id.
    view = finder.findRequiredView(source, R.id.service_promise, "method 'onClickView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mine_zone_layout, "method 'onClickView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mine_strategy_layout, "method 'onClickView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mine_call_layout, "method 'onClickView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mine_feed_layout, "method 'onClickView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mine_logout_layout, "method 'onClickView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickView(p0);
      }
    });
  }

  /**
   * Unbind clears only the five fields; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.mMessageIV = null;
    target.mAvatarIV = null;
    target.mUsernameTV = null;
    target.mRoleNameTV = null;
    target.mStoreNameTV = null;
  }
}
