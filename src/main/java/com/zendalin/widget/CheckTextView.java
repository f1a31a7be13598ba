/*
 * Draws a text label that acts as a check box: a tap flips it between an unchecked look and a
 * checked look, then tells the registered listener the new state. The two public look setters also
 * set the stored flag, so appearance and state change together, while the error look changes
 * appearance only.
 */
package com.zendalin.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.util.Car273Util;

public class CheckTextView extends TextView {
    
    private Context mContext = null;
    /**
     * True only after setSelectedAttr; the click handler reads it to decide which way to flip.
     */
    private boolean mIsChecked = false;
    private IOnCheckChangedListener mListener = null;

    public CheckTextView(Context context) {
        super(context);
        initView(context);
    }

    public CheckTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CheckTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    
    /**
     * Shared by all three constructors, so every instance starts unchecked at 13sp with the click
     * toggle installed.
     */
    private void initView(Context context) {
        mContext = context;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setGravity(Gravity.CENTER_VERTICAL);
        setNormalAttr();
        setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mIsChecked) {
                    setNormalAttr();
                } else {
                    setSelectedAttr();
                }

                // The listener fires only for taps; calling setNormalAttr or setSelectedAttr
                // directly changes the state without notifying it.
                if (mListener != null) {
                    mListener.onCheckChanged(mIsChecked);
                }
            }
        });
    }
    
    public void setNormalAttr() {        
        mIsChecked = false;
        setTextColor(Color.parseColor("#ff8d8d8d"));
        setBackgroundResource(R.drawable.publish_sell_car_et_normal);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_box_d, 0);
        // Padding is set after the background because a background drawable can bring its own
        // padding; 10dp on each side keeps the text and check icon off the edges.
        setPadding(Car273Util.dip2px(mContext, 10.0f), 0, Car273Util.dip2px(mContext, 10.0f), 0);
    }
    
    public void setSelectedAttr() {    
        mIsChecked = true;
        setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.ic_selected);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_box_s, 0);
        setPadding(Car273Util.dip2px(mContext, 10.0f), 0, Car273Util.dip2px(mContext, 10.0f), 0);
    }
    
    public void setOnCheckChangedListener(IOnCheckChangedListener listener) {
        mListener = listener;
    }
    
    /**
     * Shows the error look with a checked or unchecked error icon chosen by the argument, but
     * leaves mIsChecked unchanged, so the next tap still toggles from the last real state.
     */
    public void setError(boolean isSelected) {
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.parseColor("#ffcc0000")) ;
        if (isSelected) {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_box_error_s, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_box_error_d, 0);
        }
        setPadding(Car273Util.dip2px(mContext, 10.0f), 0, Car273Util.dip2px(mContext, 10.0f), 0);
    }
    
    public interface IOnCheckChangedListener {
        public void onCheckChanged(boolean isCheck);
    }
}
