/*
 * A bottom bar on a car detail screen showing a status and a creation time, with SMS and call
 * buttons, edit/refresh/stop buttons, and pass/reject buttons for business review. Callers pick a
 * mode with setType, choose which action buttons show with setOperators, and register up to three
 * listeners. Each click is forwarded to the matching listener if one is set and dropped otherwise.
 * The stop button serves three actions: setOperators writes its label, and the click handler
 * compares that label with string resources to pick the callback.
 */
package com.zendalin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.util.Car273Util;

/**
 * 车辆详情页的下部动作操作条<br>
 * 编辑刷新终止，短信拨打
 * 
 */
public class CarDetailActionBar extends LinearLayout {
    private TextView mStatusTv = null;
    private TextView mCreateTimeTv = null;
    private ImageButton mSmsIb = null;
    private ImageButton mCallIb = null;
    private LinearLayout mActionLayout = null;
    private LinearLayout mBusinessActionLayout = null;
    private Button mEditBt = null;
    private Button mRefreshBt = null;
    private Button mStopBt = null;
    private Button mPassBt = null;
    private Button mRejectBt = null;

    /**
     * Codes read by setOperators; DELETE_DRAFT and CANCEL_STOP reuse the stop button with a new
     * label rather than a button of their own.
     */
    public static final int ACTION_EDIT = 1;
    public static final int ACTION_REFRESH = 2;
    public static final int ACTION_STOP = 3;
    public static final int ACTION_DELETE_DRAFT = 4;
    public static final int ACTION_CANCEL_STOP = 5;

    public static final int ACTION_IS_REFRESH = 1;
    public static final int ACTION_NOT_REFRESH = 0;

    private IDealWithActionClickListener mDealWithListener = null;
    private IBusinessActionClickListener mBusinessListener = null;
    private ISmsAndCallClickListener mSmsAndCallListener = null;
    /**
     * Starts as TYPE_MY_SELL, for which setType changes nothing, so the layout's own visibility
     * and titles apply until another type is set.
     */
    private ActionType mActionType = ActionType.TYPE_MY_SELL;

    public enum ActionType {
        TYPE_MY_SELL, // 我的卖车
        TYPE_MY_PHONE, // 电话进线
        TYPE_BUSINESS, // 商家审核
    }

    public CarDetailActionBar(Context context) {
        super(context);
    }

    public CarDetailActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public CarDetailActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        mStatusTv = (TextView) findViewById(R.id.action_status_tv);
        mCreateTimeTv = (TextView) findViewById(R.id.action_create_time_tv);
        mCallIb = (ImageButton) findViewById(R.id.action_call_ib);
        mSmsIb = (ImageButton) findViewById(R.id.action_sms_ib);
        // 三个操作按钮布局
        mActionLayout = (LinearLayout) findViewById(R.id.action_bt_layout);
        mEditBt = (Button) findViewById(R.id.action_edit_bt);
        mRefreshBt = (Button) findViewById(R.id.action_refresh_bt);
        mStopBt = (Button) findViewById(R.id.action_stop_bt);
        // 商家审核两个按键
        mBusinessActionLayout = (LinearLayout) findViewById(R.id.action_bt_for_business_layout);
        mPassBt = (Button) findViewById(R.id.auditing_btn_pass);
        mRejectBt = (Button) findViewById(R.id.auditing_btn_reject);

        // Listeners are attached only after every child view has been looked up, since addListener
        // dereferences each of them.
        addListener();
    }

    private void addListener() {
        mSmsIb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSmsAndCallListener != null) {
                    mSmsAndCallListener.onSms();
                }
            }
        });

        mCallIb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSmsAndCallListener != null) {
                    mSmsAndCallListener.onCall();
                }
            }
        });

        mEditBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDealWithListener != null) {
                    mDealWithListener.onEdit();
                }
            }
        });

        mRefreshBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDealWithListener != null) {
                    mDealWithListener.onRefresh();
                }
            }
        });

        mStopBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDealWithListener != null) {
                    // The label decides the action, so it must exactly match one of these three
                    // strings; a label matching none triggers no callback.
                    if (getResources().getString(R.string.showbuy_action_terminate).equals(
                            mStopBt.getText().toString())) {
                        mDealWithListener.onStop();
                    }
                    if (getResources().getString(R.string.delete_draft).equals(
                            mStopBt.getText().toString())) {
                        mDealWithListener.onDeleteDraft();
                    }
                    if (getResources().getString(R.string.showbuy_action_cancel_terminate).equals(
                            mStopBt.getText().toString())) {
                        mDealWithListener.onCancelStop();
                    }
                }
            }
        });

        mPassBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBusinessListener != null) {
                    mBusinessListener.onPass();
                }
            }
        });

        mRejectBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBusinessListener != null) {
                    mBusinessListener.onReject();
                }
            }
        });
    }

    public void setType(ActionType type) {
        mActionType = type;
        // Each case only adds changes; setting another type later does not undo them, so for
        // example the SMS and call buttons hidden for TYPE_BUSINESS stay hidden.
        switch (mActionType) {
            case TYPE_BUSINESS:
                // 商家只显示审核步奏
                mSmsIb.setVisibility(View.GONE);
                mCallIb.setVisibility(View.GONE);
                // The edit/refresh/stop row is not hidden here; its visibility is still decided by
                // setOperators.
                mBusinessActionLayout.setVisibility(View.VISIBLE);
                break;
            case TYPE_MY_PHONE:
                ((TextView) findViewById(R.id.action_status_title_tv))
                        .setText(R.string.showbuy_text_client_phone);
                ((TextView) findViewById(R.id.action_create_time_title_tv))
                        .setText(R.string.showbuy_text_incoming_time);
                break;

            default:
                break;
        }
    }

    public ActionType getType() {
        return mActionType;
    }

    public void setStatus(CharSequence statusStr) {
        mStatusTv.setText(statusStr);
    }

    public void setCreateTime(CharSequence createTime) {
        mCreateTimeTv.setText(createTime);
    }

    public void setCreateTime(int time) {
        // Formatting is delegated to Car273Util.getStandardDate, and the result is shown through
        // the CharSequence overload.
        String createTime = Car273Util.getStandardDate(time, true);
        setCreateTime(createTime);
    }

    public void setDealWithActionListener(IDealWithActionClickListener listener) {
        mDealWithListener = listener;
    }

    public void setBusinessActionListener(IBusinessActionClickListener listener) {
        mBusinessListener = listener;
    }

    public void setOnSmsAndCallListener(ISmsAndCallClickListener listener) {
        mSmsAndCallListener = listener;
    }

    /**
     * 操作 1编辑 2刷新 3终止 4删除草稿 5取消终止
     * 
     * @param operators
     */
    public void setOperators(int[] operators) {
        // Null and empty arrays both hide the whole action row.
        if (operators == null || operators.length == 0) {
            mActionLayout.setVisibility(View.GONE);
        } else {
            mActionLayout.setVisibility(View.VISIBLE);
            // Buttons are only made visible here, never hidden, so one shown by an earlier call
            // stays shown; which ones start hidden depends on the layout.
            for (int i = 0; i < operators.length; i++) {
                switch (operators[i]) {
                    case ACTION_EDIT:
                        mEditBt.setVisibility(View.VISIBLE);
                        break;
                    case ACTION_REFRESH:
                        mRefreshBt.setVisibility(View.VISIBLE);
                        break;
                    case ACTION_STOP:
                        // Only visibility changes, so the stop action relies on the button already
                        // carrying the terminate label; after DELETE_DRAFT or CANCEL_STOP has
                        // relabelled it, this case does not change it back.
                        mStopBt.setVisibility(View.VISIBLE);
                        break;
                    case ACTION_DELETE_DRAFT:
                        mStopBt.setVisibility(View.VISIBLE);
                        // If both relabelling codes appear, the one later in the array sets the
                        // label, and with it the callback the button fires.
                        mStopBt.setText(R.string.delete_draft);
                        break;
                    case ACTION_CANCEL_STOP:
                        mStopBt.setVisibility(View.VISIBLE);
                        mStopBt.setText(R.string.showbuy_action_cancel_terminate);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Receives the dealing buttons' clicks; onStop, onDeleteDraft and onCancelStop all come from
     * the one stop button, chosen by its label.
     */
    public interface IDealWithActionClickListener {
        /**
         * 编辑
         */
        void onEdit();

        /**
         * 刷新
         */
        void onRefresh();

        /**
         * 终止
         */
        void onStop();

        /**
         * 删除草稿
         */
        void onDeleteDraft();

        /**
         * 取消终止
         */
        void onCancelStop();

    }

    public interface IBusinessActionClickListener {
        /**
         * 通过
         */
        void onPass();

        /**
         * 不通过
         */
        void onReject();
    }

    public interface ISmsAndCallClickListener {
        /**
         * 短信
         */
        void onSms();

        /**
         * 拨打电话
         */
        void onCall();
    }
}
