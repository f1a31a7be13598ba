/*
 * Shows the outcome of an order payment. It reads the order id from the intent and picks one of
 * two lookups by its prefix. It fills five summary views from the result and, for certain status
 * codes, hides the continue-pay button and broadcasts "update.order". A failed lookup swaps the
 * success layout and buttons for an error layout whose reload button reruns the same lookup. The
 * unpaid amount captured from the last result feeds the pay-type dialog, and every exit returns to
 * the matching order list with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.zendalin.huishoukuan;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zendalin.activity.CoreActivity;
import com.zendalin.activity.JoiningOrderActivity;
import com.zendalin.activity.OrderActivity;
import com.zendalin.activity.R;
import com.zendalin.globleData.GlobalData;
import com.zendalin.huishoukuan.entities.OrderInfo;
import com.zendalin.huishoukuan.task.GetJoinOrderInfoTask;
import com.zendalin.huishoukuan.task.GetOrderInfoTask;
import com.zendalin.huishoukuan.util.PluginManager;
import com.zendalin.huishoukuan.util.Utils;
import com.zendalin.model.JoinOrder;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.DialogUtil;
import com.zendalin.widget.TitleBarLayout;

/**
 * 订单支付信息结果确认页面
 */
public class PayResultActivity extends CoreActivity implements OnClickListener {

    private TitleBarLayout mTitleLayout = null;
    /**
     * Stays "" when the intent has no EXTRA_ORDER_ID, and then no lookup starts.
     */
    private String mOrderId = "";
    /**
     * Unpaid amount from the most recent non-null result. It is "" until one arrives and is passed
     * on by continuePay.
     */
    private String mOrderNotPay = "";
    private GetOrderInfoTask mOrderInfoTask = null;
    private GetJoinOrderInfoTask mJoinOrderInfoTask = null;

    private ProgressDialog mProgressDialog = null;

    private Button mContinuePayBt = null;
    private Button mFinishPayBt = null;
    private Button mCancelBt = null;
    private Button mReloadBt = null;

    private Dialog mPluginDialog = null;

    /**
     * Set once in onCreate. It decides which lookup reload runs and which list activity
     * goBack2OrderActivity opens.
     */
    private boolean isJoinOrder = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        // initView must come first. addLinstener attaches to the buttons it assigns, and both
        // lookups show the progress dialog it creates.
        initView();
        addLinstener();

        if (getIntent().hasExtra(PayActivity.EXTRA_ORDER_ID)) {
            mOrderId = getIntent().getStringExtra(PayActivity.EXTRA_ORDER_ID);
            // The check is case-sensitive. For example, "a1024" takes the join-order path, while
            // "A1024" or "12345678" takes the regular path.
            if (mOrderId.startsWith("a")) {
                isJoinOrder = true;
                startGetJoinInfo();
            } else {
                startGetInfo();
            }
        }
    }

    @SuppressLint("NewApi")
    private void startGetInfo() {
        mProgressDialog.show();
        if ((mOrderInfoTask != null) && (mOrderInfoTask.getStatus() == Status.RUNNING)) {
            mOrderInfoTask.cancel(true);
        }

        mOrderInfoTask = new GetOrderInfoTask(context, mOrderId, new GetOrderInfoTask.IResultListener() {
            @Override
            public void onResult(boolean success, String error, int errorCode, OrderInfo result) {
                mProgressDialog.dismiss();
                // The unpaid amount is captured before the success check, so it is recorded even
                // when success is false but a result came back.
                if (result != null) {
                    mOrderNotPay = result.getOrderNotPay();
                }
                if (!success) {
                    setError(error);
                }

                // When both setError and setInfo run, the fields are filled inside the success
                // layout that setError has just hidden.
                if (result != null) {
                    setInfo(result);
                }
            }
        });

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mOrderInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mOrderInfoTask.execute();
        }
    }

    @SuppressLint("NewApi")
    private void startGetJoinInfo() {
        mProgressDialog.show();
        // Mirrors startGetInfo, with its own task field, so a regular and a join lookup never
        // cancel each other.
        if ((mJoinOrderInfoTask != null) && (mJoinOrderInfoTask.getStatus() == Status.RUNNING)) {
            mJoinOrderInfoTask.cancel(true);
        }

        mJoinOrderInfoTask = new GetJoinOrderInfoTask(context, mOrderId, new GetJoinOrderInfoTask.IResultListener() {
            @Override
            public void onResult(boolean success, String error, int errorCode, JoinOrder result) {
                mProgressDialog.dismiss();
                if (result != null) {
                    mOrderNotPay = result.getUnreceived_fee();
                }
                if (!success) {
                    setError(error);
                }

                if (result != null) {
                    setJoinInfo(result);
                }
            }
        });

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mJoinOrderInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mJoinOrderInfoTask.execute();
        }
    }

    private void setInfo(OrderInfo result) {
        // The outer catch logs any failure from the views or getters, leaving the remaining fields
        // unset.
        try {
            getTextView(R.id.pay_result_order_id_tv).setText(getString(R.string.pay_result_order_id_info, result.getOrderId()));
            getTextView(R.id.pay_result_car_plate_tv).setText(getString(R.string.pay_result_car_plate_info, result.getCarPlate()));
            getTextView(R.id.pay_result_total_amt_tv).setText(getString(R.string.pay_result_total_amt_info, result.getOrderSum()));
            getTextView(R.id.pay_result_unpay_amt_tv).setText(getString(R.string.pay_result_unpay_amt_info, result.getOrderNotPay()));
            // The paid amount goes through formatPay for coloured HTML, unlike the plain format
            // strings above.
            getTextView(R.id.pay_result_paid_amt_tv).setText(formatPay(result.getOrderPay()));

            if (!TextUtils.isEmpty(result.getStatus())) {
                try {
                    // A non-numeric status is caught here after the text views are already filled.
                    // Status 6 hides continue-pay and broadcasts, status 1 only broadcasts, and
                    // any other value changes nothing.
                    int status = Integer.parseInt(result.getStatus());
                    switch (status) {
                        case 6:
                            // 不能再继续支付
                            mContinuePayBt.setVisibility(View.GONE);
                            // Sent as an implicit broadcast with action "update.order" and no
                            // extras.
                            sendBroadcast(new Intent("update.order"));
                            break;
                        case 1:
                            sendBroadcast(new Intent("update.order"));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setJoinInfo(JoinOrder result) {
        try {
            getTextView(R.id.pay_result_order_id_tv).setText(getString(R.string.pay_result_order_id_info, result.getOrder_no()));
            // For join orders, the car-plate view shows the name, using the pay_result_name_info
            // format.
            getTextView(R.id.pay_result_car_plate_tv).setText(getString(R.string.pay_result_name_info, result.getName()));
            getTextView(R.id.pay_result_total_amt_tv).setText(getString(R.string.pay_result_total_amt_info, result.getFee()));
            getTextView(R.id.pay_result_unpay_amt_tv).setText(getString(R.string.pay_result_unpay_amt_info, result.getUnreceived_fee()));
            getTextView(R.id.pay_result_paid_amt_tv).setText(formatPay(result.getReceived_fee()));

            if (!TextUtils.isEmpty(result.getStatus())) {
                try {
                    int status = Integer.parseInt(result.getStatus());
                    switch (status) {
                        // Statuses 6, 3 and 9 each hide continue-pay and broadcast. Unlike regular
                        // orders, there is no broadcast-only status.
                        case 6:
                        case 3:
                        case 9:
                            // 不能再继续支付
                            mContinuePayBt.setVisibility(View.GONE);
                            sendBroadcast(new Intent("update.order"));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private Spanned formatPay(String price) {
        // The price is inserted raw into a green font tag. For example, "150" renders as ￥150 in
        // #47a22b inside the pay_result_paid_info text.
        return Html.fromHtml(getString(R.string.pay_result_paid_info, "<font color='#47a22b'>￥" + price + "</font>"));
    }

    /**
     * Switches both the content area and the button row to their error versions. Reload later
     * reruns the lookup, but its listener does not switch them back.
     */
    private void setError(String errorMsg) {
        findViewById(R.id.pay_result_success_layout).setVisibility(View.GONE);
        findViewById(R.id.pay_result_error_layout).setVisibility(View.VISIBLE);

        findViewById(R.id.success_btn_layout).setVisibility(View.GONE);
        findViewById(R.id.error_btn_layout).setVisibility(View.VISIBLE);
    }

    private TextView getTextView(int resId) {
        return ((TextView) findViewById(resId));
    }

    private void initView() {
        mTitleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
        mTitleLayout.setTitle(getString(R.string.pay_result_title));

        // Cannot be dismissed by the user. It is closed by a lookup listener or by onDestroy.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.get_order_info_ing));

        mContinuePayBt = (Button) findViewById(R.id.continue_pay_btn);
        mFinishPayBt = (Button) findViewById(R.id.finish_btn);
        mCancelBt = (Button) findViewById(R.id.cancel_btn);
        mReloadBt = (Button) findViewById(R.id.reload_btn);
        findViewById(R.id.option_btn).setVisibility(View.GONE);
    }

    private void goBack2OrderActivity() {
        Intent intent = new Intent();
        if (isJoinOrder) {
            intent.setClass(context, JoiningOrderActivity.class);
        } else {
            intent.setClass(context, OrderActivity.class);
        }
        // If the target list activity is already on the back stack, the activities above it are
        // finished, so returning does not stack a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void addLinstener() {
        mTitleLayout.setBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the list before finishing this screen, so the user lands on the list.
                goBack2OrderActivity();
                finish();
            }
        });

        mContinuePayBt.setOnClickListener(this);
        mFinishPayBt.setOnClickListener(this);
        mCancelBt.setOnClickListener(this);
        mReloadBt.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing when the activity is destroyed mid-lookup, so its
        // window is not left attached to a dead activity.
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        switch (id) {
            // Finish and cancel behave the same: both return to the order list and close this
            // screen.
            case R.id.finish_btn:
            case R.id.cancel_btn:
                goBack2OrderActivity();
                finish();
                break;
            case R.id.continue_pay_btn:
                continuePay();
                break;
            case R.id.reload_btn:
                // Reruns whichever lookup onCreate chose, again behind the progress dialog.
                if (isJoinOrder) {
                    startGetJoinInfo();
                } else {
                    startGetInfo();
                }
                break;
        }
    }

    private void continuePay() {
        UserInfoModel model = GlobalData.getUserInfo(context);
        // Passes the unpaid amount from the last result. If no lookup has returned a result, this
        // is "".
        Utils.showPayTypeDialog(this, model.hzfMobile, mOrderId, mOrderNotPay);
    }

    private void showInstallTips() {
        // Keeps the dialog so the positive click can start the install, then dismiss the dialog
        // and clear the reference.
        mPluginDialog = DialogUtil.showDialog_orderPayPromopt(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                PluginManager.getInstance(context).installPlugin();
                if (mPluginDialog != null) {
                    mPluginDialog.dismiss();
                    mPluginDialog = null;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first, then the list is started. The result matches the
        // title's back button with the two steps in reverse order.
        super.onBackPressed();
        goBack2OrderActivity();
    }
}
