/*
 * Binds the views of EditServicePromiseActivity: bind looks up four views by id into its fields
 * and attaches debounced click listeners that route the send and return buttons to onClickView,
 * and unbind clears the four fields.
 */
package com.zendalin.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class EditServicePromiseActivity$$ViewBinder<T extends com.zendalin.activity.EditServicePromiseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails when the id is absent; the text names the field or method for that error.
    view = finder.findRequiredView(source, R.id.promise_title, "field 'mTitleTV'");
    target.mTitleTV = finder.castView(view, R.id.promise_title, "field 'mTitleTV'");
    view = finder.findRequiredView(source, R.id.promise_txt, "field 'mPromiseTxtTV'");
    target.mPromiseTxtTV = finder.castView(view, R.id.promise_txt, "field 'mPromiseTxtTV'");
    view = finder.findRequiredView(source, R.id.et_promise, "field 'mPromiseEdt'");
    target.mPromiseEdt = finder.castView(view, R.id.et_promise, "field 'mPromiseEdt'");
    // The send button is both stored in a field and wired for clicks.
    view = finder.findRequiredView(source, R.id.promise_send_btn, "field 'mSendBtn' and method 'onClickView'");
    target.mSendBtn = finder.castView(view, R.id.promise_send_btn, "field 'mSendBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickView(p0);
      }
    });
    // The return button only gets a listener; no field holds it.
    view = finder.findRequiredView(source, R.id.promise_return, "method 'onClickView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickView(p0);
      }
    });
  }

  /**
   * Only the fields are cleared; the listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mTitleTV = null;
    target.mPromiseTxtTV = null;
    target.mPromiseEdt = null;
    target.mSendBtn = null;
  }
}
