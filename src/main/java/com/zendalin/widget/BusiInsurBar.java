/*
 * A form bar where the user marks whether a commercial insurance exists and, if so, enters its
 * amount and date. The have and have-not views act as a pair of toggles of which at most one is
 * selected, and their selection state is the only record of the choice. hasInsurOrNot derives the
 * code from it, and the price and date getters return empty strings while nothing is chosen. Every
 * click, amount edit and date dialog dismissal pushes the three current values to the registered
 * IDatasChangedListener, and setData restores a saved state.
 */
package com.zendalin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.util.TimeUtil;

/**
 * 保险的条
 * 
 */
public class BusiInsurBar extends LinearLayout {

    private LinearLayout mBusiInsurSelectLayout = null; // 是否商业险总layout
    private TextView mBusiInsurHaveTv = null; // 有商业险tv
    private TextView mBusiInsurHaveNotTv = null; // 无商业险
    private LinearLayout mBusiInsurDetailLayout = null; // 详情layout
    private EditText mBusiInsurPriceEt = null; // 保险金额
    private TextView mBusiInsurDateTv = null; // 保险日期

    /**
     * Optional; each notifying site checks for null, so changes are simply not reported until
     * setOnDataChangedListener is called.
     */
    private IDatasChangedListener mListener = null;

    /**
     * Codes returned by hasInsurOrNot and accepted by setData.
     */
    public static final String HAVE = "1";
    public static final String HAVE_NOT = "2";
    public static final String NOT_SURE = "0";

    public BusiInsurBar(Context context) {
        super(context);
    }

    public BusiInsurBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // 是否有商业险布局
        mBusiInsurSelectLayout = (LinearLayout) findViewById(R.id.busi_insur_select_layout);
        mBusiInsurHaveTv = (TextView) findViewById(R.id.busi_insur_have_tv);
        mBusiInsurHaveNotTv = (TextView) findViewById(R.id.busi_insur_have_not_tv);
        // 详情布局
        mBusiInsurDetailLayout = (LinearLayout) findViewById(R.id.busi_insur_detail_layout);
        mBusiInsurPriceEt = (EditText) findViewById(R.id.busi_insur_price_et);
        mBusiInsurDateTv = (TextView) findViewById(R.id.busi_insur_date_tv);

        // Listeners are attached here because the child views are only found once inflation has
        // finished.
        addListener();
    }

    private void addListener() {
        // 有商业险
        mBusiInsurHaveTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无论初始还是当前哪种状态，都是只剩自己被选中
                mBusiInsurHaveNotTv.setSelected(false);
                // 此时，如果自己是被选中的，则需要改为不选中；若不是被选中的，则要改为选中
                boolean isSelected = mBusiInsurHaveTv.isSelected();
                mBusiInsurHaveTv.setSelected(!isSelected);

                // The detail layout follows this toggle: shown when have ends up selected, hidden
                // when this click cleared it.
                if (mBusiInsurHaveTv.isSelected()) {
                    mBusiInsurDetailLayout.setVisibility(View.VISIBLE);
                } else {
                    mBusiInsurDetailLayout.setVisibility(View.GONE);
                }

                // Background and colors are refreshed before notifying, once both selection flags
                // hold their final values.
                setBusiInsurBackground();
                if (mListener != null) {
                    mListener.onDatasChang(hasInsurOrNot(), getInsurPrice(), getInsurDate());
                }
            }
        });

        // 无
        mBusiInsurHaveNotTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无论初始还是当前哪种状态，都是只剩自己被选中
                mBusiInsurHaveTv.setSelected(false);
                // 此时，如果自己是被选中的，则需要改为不选中；若不是被选中的，则要改为选中
                boolean isSelected = mBusiInsurHaveNotTv.isSelected();
                mBusiInsurHaveNotTv.setSelected(!isSelected);
                // Only the selected case touches the detail layout; when this click clears
                // have-not, the layout keeps its current visibility.
                if (mBusiInsurHaveNotTv.isSelected()) {
                    mBusiInsurDetailLayout.setVisibility(View.GONE);
                }

                setBusiInsurBackground();
                if (mListener != null) {
                    mListener.onDatasChang(hasInsurOrNot(), getInsurPrice(), getInsurDate());
                }
            }
        });

        // 保险金额变化
        mBusiInsurPriceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, including the price setText in setData, so restoring a
                // saved HAVE state also reports the values to the listener.
                if (mListener != null) {
                    mListener.onDatasChang(hasInsurOrNot(), getInsurPrice(), getInsurDate());
                }
            }
        });

        mBusiInsurDateTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // TimeUtil builds the dialog around the date view; the dismiss listener is
                // attached after show and reads whatever that view holds when the dialog closes.
                Dialog dialg = TimeUtil
                        .selectDateDialog(getContext(), mBusiInsurDateTv);
                dialg.show();
                dialg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // 日期选择
                        if (mListener != null) {
                            mListener.onDatasChang(hasInsurOrNot(), getInsurPrice(), getInsurDate());
                        }
                    }
                });
            }
        });
    }

    /** 商业险布局的背景和选择器设置 */
    private void setBusiInsurBackground() {
        // White applies whenever either option is selected, and the grey frame with
        // edit_text_color only when neither is; the title and both options always share one color.
        int color = getResources().getColor(R.color.white);
        // 有，无中 都没有选中
        if (!mBusiInsurHaveNotTv.isSelected() && !mBusiInsurHaveTv.isSelected()) {
            mBusiInsurSelectLayout.setBackgroundResource(R.drawable.ic_frame_grey_with_top);
            color = getResources().getColor(R.color.edit_text_color);
        } else {
            mBusiInsurSelectLayout.setBackgroundResource(R.drawable.ic_selected);
        }
        ((TextView) findViewById(R.id.busi_insur_title_tv)).setTextColor(color);
        mBusiInsurHaveNotTv.setTextColor(color);
        mBusiInsurHaveTv.setTextColor(color);
    }

    public String hasInsurOrNot() {
        // Traced: neither selected gives NOT_SURE "0", have-not selected gives HAVE_NOT "2",
        // otherwise HAVE "1". The click handlers never leave both selected, so checking have-not
        // first decides nothing else.
        return (!mBusiInsurHaveNotTv.isSelected() && !mBusiInsurHaveTv.isSelected()) ? NOT_SURE
                : mBusiInsurHaveNotTv.isSelected() ? HAVE_NOT : HAVE;
    }

    public String getInsurPrice() {
        // The amount is blanked only for NOT_SURE; under HAVE_NOT the text still in the hidden
        // field is returned.
        return NOT_SURE.equals(hasInsurOrNot()) ? "" : mBusiInsurPriceEt.getText().toString();
    }

    public String getInsurDate() {
        // Same rule as getInsurPrice: empty only while neither option is selected.
        return NOT_SURE.equals(hasInsurOrNot()) ? "" : mBusiInsurDateTv.getText().toString();
    }

    public void setOnDataChangedListener(IDatasChangedListener listener) {
        mListener = listener;
    }

    public void setData(String hasInsur, String insurPrice, String insurDate) {
        // An empty or "0" code returns before anything changes, so the current selection, fields
        // and colors stay as they are.
        if (TextUtils.isEmpty(hasInsur) || NOT_SURE.equals(hasInsur)) {
            return;
        }
        // HAVE_NOT leaves the amount and date fields with their current text; only the HAVE branch
        // writes insurPrice and insurDate.
        if (HAVE_NOT.equals(hasInsur)) {
            mBusiInsurHaveTv.setSelected(false);
            mBusiInsurHaveNotTv.setSelected(true);
            mBusiInsurDetailLayout.setVisibility(View.GONE);
        }
        if (HAVE.equals(hasInsur)) {
            mBusiInsurHaveNotTv.setSelected(false);
            mBusiInsurHaveTv.setSelected(true);
            mBusiInsurDetailLayout.setVisibility(View.VISIBLE);
            mBusiInsurDateTv.setText(insurDate);
            mBusiInsurPriceEt.setText(insurPrice);
        }
        // Runs for both accepted codes so the colors match the restored selection; setData itself
        // notifies the listener only through the price watcher.
        setBusiInsurBackground();
    }

    /**
     * Receives hasInsurOrNot, getInsurPrice and getInsurDate, in that order, after each change.
     */
    public interface IDatasChangedListener {
        /**
         * 保险的信息更改
         * 
         * @param haveBusiInsur
         *            是否有商业险："1"有，"2"无，"0"未选择
         * @param busiInsurPrice
         *            保险金额，未选择时为空
         * @param busiInsurDate
         *            保险日期，未选择时为空
         */
        void onDatasChang(String haveBusiInsur, String busiInsurPrice, String busiInsurDate);
    }

}
