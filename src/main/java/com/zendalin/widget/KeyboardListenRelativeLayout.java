/*
 * Watches the bottom edge given to each layout. The first layout records it and reports INIT.
 * After that the largest bottom seen is kept as the reference: a smaller bottom reports SHOW, and
 * a return to the reference after SHOW reports HIDE.
 */
package com.zendalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that tells when the soft keyboard opens or closes, seen from its own height:
 * when it shrinks the keyboard is up (KEYBOARD_STATE_SHOW), when it grows back it is down
 * (KEYBOARD_STATE_HIDE).
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	public static final int KEYBOARD_STATE_INIT = -1;
	public static final int KEYBOARD_STATE_HIDE = -2;
	public static final int KEYBOARD_STATE_SHOW = -3;

	private boolean mHasInit = false;
	private boolean mHasKeyboard = false;
	private int mHeight;
	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

	public KeyboardListenRelativeLayout(Context context) {
		super(context);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.onKeyboardStateChangedListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mHasInit) {
			mHasInit = true;
			mHeight = b;
			notifyState(KEYBOARD_STATE_INIT);
		} else {
			// The reference only grows, so a later, larger bottom raises it.
			mHeight = mHeight < b ? b : mHeight;
		}
		// SHOW is reported on every layout while the bottom stays below the reference, not only on
		// the first one.
		if (mHasInit && mHeight > b) {
			mHasKeyboard = true;
			notifyState(KEYBOARD_STATE_SHOW);
		}
		// Example: reference 1200, the keyboard brings the bottom to 700 (SHOW), then a bottom of
		// 1200 again reports HIDE and clears the flag.
		if (mHasInit && mHasKeyboard && mHeight == b) {
			mHasKeyboard = false;
			notifyState(KEYBOARD_STATE_HIDE);
		}
	}

	private void notifyState(int state) {
		if (onKeyboardStateChangedListener != null) {
			onKeyboardStateChangedListener.onKeyboardStateChanged(state);
		}
	}

	public interface IOnKeyboardStateChangedListener {
		public void onKeyboardStateChanged(int state);
	}
}
