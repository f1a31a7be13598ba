/*
 * Declares one no-argument callback, onTabReselect, for implementers to react to.
 */
package com.zendalin.improve.intef;

public interface OnTabReselectListener {
    void onTabReselect();
}
