/*
 * Bottom bar for editing messages, with a select-all toggle button, a selected-count label and a
 * delete button. The caller supplies both click handlers and pushes state back through
 * setSelectedCount or setSelectedAll. The bar never flips isSelectedAll by itself, so a select
 * handler should read isSelectedAll() to decide which way to go. Views are found in
 * onFinishInflate, so every setter needs the layout inflated first.
 */
package com.zendalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.activity.R;

public class MsgEditBarLayout extends LinearLayout {

    private Button      selectBtn  = null;

    private TextView      selectedTv = null;

    private Button      deleteBtn  = null;

    private Context     context    = null;

    /**
     * Mirror of the caller's last reported state; it only decides the select button's label.
     */
    private boolean     isSelectedAll = false;

    public MsgEditBarLayout(Context context) {
        super(context);
        this.context = context;
    }

    public MsgEditBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MsgEditBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        selectBtn = (Button) findViewById(R.id.select_btn);
        selectedTv = (TextView) findViewById(R.id.selected_tv);
        deleteBtn = (Button) findViewById(R.id.delete_btn);
    }

    /**
     * 设置全选按钮的点击监听
     * 
     * @param listener
     */
    public void setSelectClickListener(OnClickListener listener) {
        selectBtn.setOnClickListener(listener);
    }

    /**
     * 设置删除按钮的点击监听
     * 
     * @param l
     */
    public void setDeleteClickListener(OnClickListener l) {
        deleteBtn.setOnClickListener(l);
    }

    /**
     * 设置已选中的条目文字
     * 
     * @param selectedCount
     */
    public void setSelectedCount(int selectedCount, boolean isSelectedAll) {
        this.isSelectedAll = isSelectedAll;
        // The tip resource is a format pattern taking the count, e.g. 3 fills its placeholder with
        // 3.
        String selectedTip = String.format(
                	context.getString(R.string.selected_msg_tip), selectedCount);
        selectedTv.setText(selectedTip);
        
        // -当选择的条数为0时，删除按钮不可用，否则可用
        if (selectedCount < 1) {
            deleteBtn.setEnabled(false);
        } else {
            deleteBtn.setEnabled(true);
        }
        
        // -为全选按钮设置文字，根据是否是全部选中分别显示全选和取消全选字样
        if (isSelectedAll) {
            selectBtn.setText(context.getString(R.string.select_none));
        } else {
            selectBtn.setText(context.getString(R.string.select_all));
        }
    }

    public boolean isSelectedAll() {
        return isSelectedAll;
    }

    /**
     * Changes only the flag and the select label, leaving the count text and delete button as they
     * were.
     */
    public void setSelectedAll(boolean isSelectedAll) {
        this.isSelectedAll = isSelectedAll;
        if (isSelectedAll) {
            selectBtn.setText(context.getString(R.string.select_none));
        } else {
            selectBtn.setText(context.getString(R.string.select_all));
        }
    }

}
