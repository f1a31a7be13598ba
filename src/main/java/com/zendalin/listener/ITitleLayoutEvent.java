/*
 * Receives clicks on the left and right buttons of a title layout.
 */
package com.zendalin.listener;

public interface ITitleLayoutEvent {

    public void onLeftBtnClick();

    public void onRightBtnClick();

}
