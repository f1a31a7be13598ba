/*
 * Single callback that hands an untyped result object back to a caller.
 */
package com.zendalin.improve.intef;

public interface OnCallBackListener {
    void onCallBackData(Object data);
}
