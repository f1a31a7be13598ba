/*
 * A two-choice row (have / have not) for a yes-or-no question whose title and option texts the
 * caller can set. Clicks go through changSelected, which keeps at most one option selected, and
 * then tell IOnItemSelectListener which option was clicked and whether it ended up selected.
 * setSelected sets the state from code without notifying anyone.
 */
package com.zendalin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.activity.R;

/**
 * 是否有过类似情况的条
 * 
 */
public class CarConditionLayout extends LinearLayout {
    private TextView mTitleTv = null;
    private TextView mHaveNotTv = null;
    private TextView mHaveTv = null;

    private IOnItemSelectListener mListener = null;
    /**
     * True lets a second click on have deselect it; false keeps have selected once clicked.
     * Have-not toggles either way.
     */
    private boolean mDoubleCancel = true;

    public CarConditionLayout(Context context) {
        super(context);
    }

    public CarConditionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public CarConditionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTitleTv = (TextView) findViewById(R.id.condition_title_tv);
        mHaveNotTv = (TextView) findViewById(R.id.condition_no_tv);
        mHaveTv = (TextView) findViewById(R.id.condition_have_tv);
        addListener();
    }

    /**
     * 默认先清空状态，再将点击项取反；不允许双向取消时，点击“有”总是选中
     * 
     * @param v
     */
    private void changSelected(View v) {
        // Example with mDoubleCancel false: clicking have while it is selected keeps it selected
        // and only clears have-not, and the option texts are left alone because clearSelected is
        // skipped.
        if (mDoubleCancel || v != mHaveTv) {
            boolean isSelected = v.isSelected();
            // The old state is read before clearSelected; read afterwards it would always be false
            // and every click would select.
            clearSelected();
            v.setSelected(isSelected ? false : true);
        } else {
            mHaveNotTv.setSelected(false);
            v.setSelected(true);
        }
    }

    private void addListener() {
        mHaveNotTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changSelected(v);
                if (mListener != null) {
                    // Reports the state after the toggle; false as the second value means the
                    // click deselected the option.
                    mListener.onItemSelect(false, v.isSelected());
                }
            }
        });

        mHaveTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changSelected(v);
                if (mListener != null) {
                    mListener.onItemSelect(true, v.isSelected());
                }
            }
        });
    }

    /**
     * Also resets both option texts to the default strings, so texts set through setHaveText or
     * setHaveNotText are lost on the next click that clears and on every setSelected.
     */
    public void clearSelected() {
        mHaveNotTv.setSelected(false);
        mHaveNotTv.setText(R.string.have_not);
        mHaveTv.setSelected(false);
        mHaveTv.setText(R.string.have);
    }

    /**
     * 1:否 2:是
     * 
     * @param position
     * @param selected
     */
    public void setSelected(int position, boolean selected) {
        // Clearing first means a position other than 1 or 2, or selected false, leaves both
        // options unselected.
        clearSelected();
        switch (position) {
        // 第一条 否
            case 1:
                mHaveNotTv.setSelected(selected);
                break;
            // 第二条 是
            case 2:
                mHaveTv.setSelected(selected);
                break;

            default:
                break;
        }
    }

    public void setTitle(CharSequence title) {
        mTitleTv.setText(title);
    }

    public void setHaveNotText(CharSequence haveNotStr) {
        mHaveNotTv.setText(haveNotStr);
    }

    public void setHaveText(CharSequence haveStr) {
        mHaveTv.setText(haveStr);
    }

    /**
     * The flag is stored together with the listener, so calling the one-argument overload sets
     * double cancel back to true.
     */
    public void setOnItemSelectedListener(IOnItemSelectListener listener, boolean doubleCancel) {
        mListener = listener;
        mDoubleCancel = doubleCancel;
    }

    public void setOnItemSelectedListener(IOnItemSelectListener listener) {
        setOnItemSelectedListener(listener, true);
    }

    public interface IOnItemSelectListener {
        /**
         * 显示项是否+是否按下
         * 
         * @param isHave
         * @param isSelected
         */
        void onItemSelect(boolean isHave, boolean isSelected);
    }
}
