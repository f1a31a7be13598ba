/*
 * FrameLayout that turns a DataStatus into a spinner and a message: loading states show progress
 * with text, errors and empty data show a message, other states hide the view. setStatus records
 * the status and passes old and new to updateView, which subclasses override. DataListView uses it
 * as its pull-down refresh header, so onMeasure shrinks the height by a negative top padding.
 */
package cn._273.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn._273.framework.R;

/**
 * 显示数据状态的视图：加载中显示进度，出错与无数据时显示提示，其余时候隐藏。
 * 子类（或以子类为根的布局）重写 updateView 自定义显示。
 */
public class DataStatusView extends FrameLayout {
    private DataStatus mStatus = DataStatus.READY;
    private ProgressBar mProgress;
    private TextView mText;

    public DataStatusView(Context context) {
        super(context);
    }

    public DataStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A FrameLayout measures a negative top padding as 0: it is added here, so that a pull-down header hides by it */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Content 80 px high with padding -30 reports 50; padding -100 reports 0 rather than a
        // negative height.
        if (getPaddingTop() < 0) setMeasuredDimension(getMeasuredWidth(), Math.max(0, getMeasuredHeight() + getPaddingTop()));
    }

    public DataStatus getStatus() {
        return mStatus;
    }

    /**
     * 切换状态并更新显示
     */
    public void setStatus(DataStatus status, int code, String message) {
        DataStatus last = mStatus;
        mStatus = status;
        // The old status is passed so an override can react to the transition.
        updateView(status, last, code, message);
    }

    /**
     * 按状态更新显示
     * @param status 新状态
     * @param lastStatus 原状态
     * @param code 错误码
     * @param message 错误信息
     */
    public void updateView(DataStatus status, DataStatus lastStatus, int code, String message) {
        // Children are created on the first update, so an override that skips this method never
        // gets them; mText stands guard for both.
        if (mText == null) {
            mProgress = new ProgressBar(getContext());
            mText = new TextView(getContext());
            mText.setGravity(Gravity.CENTER);
            addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mProgress.setVisibility(status.isLoading() ? VISIBLE : GONE);
        switch (status) {
            case LOADING:
            case LOADING_FRESH:
            case LOADING_MORE:
                mText.setText(R.string.framework_status_loading);
                break;
            case CONN_ERROR:
                mText.setText(R.string.framework_status_conn_error);
                break;
            case RESP_ERROR:
            case RESP_UNKNOWN:
                // A server message wins; null or empty falls back to the generic error string.
                mText.setText(message != null && message.length() > 0 ? message : getResources().getString(R.string.framework_status_resp_error));
                break;
            case RESP_NO_DATA:
                mText.setText(R.string.framework_status_no_data);
                break;
            default:
                // READY, UNKNOWN, the two drag states, RESP_OK and RESP_NO_MORE hide the whole
                // view.
                setVisibility(GONE);
                return;
        }
        setVisibility(VISIBLE);
    }
}
