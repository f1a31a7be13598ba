/*
 * Edit/complete toggle: a tap flips isEditing, restyles the background, text and left icon, then
 * tells the registered listener onEdit or onComplete. onFinishInflate wires the click and draws
 * the initial non-editing look without notifying anyone. editComplete lets the owner leave edit
 * mode from outside and also notifies the listener.
 */
package com.zendalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.activity.R;

public class MsgEditStatusLayout extends LinearLayout {

    private LinearLayout         editStatusLl          = null;

    private TextView             editStatusTv          = null;

    private Context              context               = null;

    /**
     * Optional; null silences notifications. It is read on each change, so it may be set before or
     * after inflation.
     */
    private IStatusChangedListener mStatusChangedListener = null;

    private boolean              isEditing             = false;

    public MsgEditStatusLayout(Context context) {
        super(context);
        this.context = context;
    }

    public MsgEditStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MsgEditStatusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    public void setOnStatusChangedListener(IStatusChangedListener l) {
        mStatusChangedListener = l;
    }

    public boolean isEditing() {
        return isEditing;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editStatusLl = (LinearLayout) findViewById(R.id.edit_ll);
        editStatusTv = (TextView) findViewById(R.id.edit_tv);
    
        editStatusLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isEditing = !isEditing;

                // The flag flips first so resetStaus picks the look and callback from the new
                // state: false to true calls onEdit.
                resetStaus(true);
            }
        });
    
        // Initial draw with isNotice false, so no callback fires during inflation.
        resetStaus(false);
    }

    /**
     * Forces the non-editing state and calls onComplete on a set listener even when editing was
     * already off.
     */
    public void editComplete() {
        isEditing = false;
        resetStaus(true);
    }

    private void resetStaus(boolean isNotice) {
        if (isEditing) {
            editStatusLl.setBackgroundResource(R.drawable.blue_bottom_bg);
            editStatusTv.setText(context.getString(R.string.complete));
            // The intrinsic-bounds variant sizes the icon from the drawable itself; the zeros
            // leave the other three sides empty.
            editStatusTv.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_complete,
                                0, 0, 0);
            if (mStatusChangedListener != null && isNotice) {
                mStatusChangedListener.onEdit();
            }
        } else {
            editStatusLl.setBackgroundResource(R.drawable.main_bottom_bg);
            editStatusTv.setText(context.getString(R.string.edit));
            editStatusTv.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_edit,
                                0, 0, 0);
            if (mStatusChangedListener != null && isNotice) {
                mStatusChangedListener.onComplete();
            }
        }
    }

    public interface IStatusChangedListener {
        
        public void onEdit();

        public void onComplete();
    }
}
