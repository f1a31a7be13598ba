/*
 * Dialog fragment that uses the base class's dialog and the dialog_pub layout when the inherited
 * mIsCustomDialog flag is set, or otherwise builds its dialog through PubDialogBuilder with the
 * stored listener. The listener arrives through onReceiveDialogListener and is kept only if it
 * implements PubDialogListener, so it must be delivered before onCreateDialog runs for the builder
 * to receive it.
 */
package com.zendalin.improve.base.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zendalin.activity.R;
import com.zendalin.improve.dialog.PubDialogBuilder;

public class PubDialogFragment extends BaseDialogFragment {
    private PubDialogListener mListener;

    @Override
    protected void onReceiveDialogListener(BaseDialogListener dialogListener) {
        super.onReceiveDialogListener(dialogListener);
        if (dialogListener instanceof PubDialogListener) {
            mListener = (PubDialogListener) dialogListener;
        }
    }

    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        if (mIsCustomDialog) {
            dialog = super.onCreateDialog(savedInstanceState);
        } else {
            PubDialogBuilder builder = PubDialogBuilder.with(getActivity())
                    .setPubDialogListener(mListener);
            dialog = builder.create();
        }
        return dialog;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        setCancelable(true);
        View view;

        if (mIsCustomDialog) {

            view = inflater.inflate(R.layout.dialog_pub, container, false);
            // The title feature is removed so the inflated layout fills the dialog window without
            // a title bar.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    public static PubDialogFragment newInstance() {
        PubDialogFragment fragment = new PubDialogFragment();

        return fragment;
    }

    public interface PubDialogListener extends BaseDialogListener {
        void onItemClick(int pos);
    }

}
