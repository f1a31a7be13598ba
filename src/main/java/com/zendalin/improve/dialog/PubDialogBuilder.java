/*
 * Builds a title-less Dialog from the dialog_pub layout. Each direct child of dialog_pub_items is
 * wired to report its index to an optional PubDialogListener. Use with(context), optionally set
 * the listener, then call create().
 */
package com.zendalin.improve.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zendalin.activity.R;
import com.zendalin.improve.base.dialogs.PubDialogFragment;

/**
 * 发布对话框（布局 dialog_pub）：点第 pos 项时交给 PubDialogListener.onItemClick(pos) 并关闭
 */
public class PubDialogBuilder {
    private final Context mContext;
    private PubDialogFragment.PubDialogListener mListener;

    private PubDialogBuilder(Context context) {
        mContext = context;
    }

    public static PubDialogBuilder with(Context context) {
        return new PubDialogBuilder(context);
    }

    public PubDialogBuilder setPubDialogListener(PubDialogFragment.PubDialogListener listener) {
        mListener = listener;
        return this;
    }

    public Dialog create() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pub);
        ViewGroup items = (ViewGroup) dialog.findViewById(R.id.dialog_pub_items);
        // Positions follow child order in the layout: the first child reports 0 and the third
        // reports 2.
        for (int i = 0; i < items.getChildCount(); i++) {
            final int pos = i;
            items.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs. mListener is read at click
                    // time, so a listener set after create() is still used.
                    dialog.dismiss();
                    if (mListener != null) mListener.onItemClick(pos);
                }
            });
        }
        return dialog;
    }
}
