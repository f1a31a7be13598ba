/*
 * Base dialog that, on attach, reads the EXTRA_CUSTOM flag and looks for a callback. A target
 * fragment implementing BaseDialogListener takes precedence over the attaching context, and
 * whichever is found goes to onReceiveDialogListener. When neither implements it, no listener is
 * delivered.
 */
package com.zendalin.improve.base.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 对话框基类：attach 时把实现了 BaseDialogListener 的目标页签或界面交给 onReceiveDialogListener；
 * 参数 EXTRA_CUSTOM 为 true 时使用自定义布局
 */
public class BaseDialogFragment extends DialogFragment {
    public static final String EXTRA_CUSTOM = "extra_custom";

    protected boolean mIsCustomDialog = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        // Missing arguments or a missing flag both leave the dialog non-custom.
        mIsCustomDialog = args != null && args.getBoolean(EXTRA_CUSTOM, false);
        if (getTargetFragment() instanceof BaseDialogListener) {
            onReceiveDialogListener((BaseDialogListener) getTargetFragment());
        } else if (context instanceof BaseDialogListener) {
            onReceiveDialogListener((BaseDialogListener) context);
        }
    }

    protected void onReceiveDialogListener(BaseDialogListener dialogListener) {
    }
}
