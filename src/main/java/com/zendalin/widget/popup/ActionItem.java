package com.zendalin.widget.popup;

import android.graphics.drawable.Drawable;

/**
 * One entry of a TitlePopup: its title, an optional icon, and whether it is the chosen one.
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;
	private boolean activated = false;

	public ActionItem(CharSequence title) {
		this.mDrawable = null;
		this.mTitle = title;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}
}
