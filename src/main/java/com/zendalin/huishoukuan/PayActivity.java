/*
 * Collects an order number through the app's own on-screen keyboard, enables the confirm button
 * once the trimmed input is long enough, and on confirm checks the network and runs a
 * GetOrderInfoTask lookup behind a modal progress dialog. The system soft keyboard is held back by
 * one of two routes, depending on the platform version. The task's result listener closes the
 * progress dialog. Only a failed lookup produces visible feedback here, in the form of a simple
 * dialog.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.zendalin.activity.CoreActivity;
import com.zendalin.activity.OrderBuildActivity;
import com.zendalin.activity.R;
import com.zendalin.huishoukuan.entities.OrderInfo;
import com.zendalin.huishoukuan.task.GetOrderInfoTask;
import com.zendalin.huishoukuan.util.PluginManager;
import com.zendalin.huishoukuan.widget.KeyBoard;
import com.zendalin.util.Car273Util;
import com.zendalin.util.DialogUtil;
import com.zendalin.util.NetUtil;
import com.zendalin.widget.TitleBarLayout;

import java.lang.reflect.Method;

/**
 * 
 * 
 * 订单支付
 * 
 * 
 */
public class PayActivity extends CoreActivity implements OnClickListener {
    /**
     * Tag for the log lines written when a reflective keyboard call cannot be made.
     */
    private static final String TAG = "PayResultActivity";

    /**
     * Intent extra keys. EXTRA_ORDER_ID is read by PayResultActivity, and EXTRA_MOBILE is read in
     * onCreate.
     */
    public static final String EXTRA_ORDER_ID = "ORDER_ID";
    public static final String EXTRA_MOBILE = "MOBILE";

    /**
     * Minimum trimmed order-number length that enables the confirm button. For example, "1234567"
     * (7) keeps it disabled and "12345678" (8) enables it.
     */
    private static final int ORDER_MIN_LENGTH = 8;

    // 测试用手机号
    public static String TEST_MOBILE_PHONE = "13000000000";

    private EditText mOrderIdEt = null;
    private TitleBarLayout mTitle = null;
    private KeyBoard mKeyBoard = null;
    private Button mPaySureBt = null;

    /**
     * Stays "" when the launching intent carries no EXTRA_MOBILE.
     */
    private String mPhone = "";

    private Dialog mPluginDialog = null;
    /**
     * Kept so that a new confirm can cancel a lookup that is still running before replacing it.
     */
    private GetOrderInfoTask mOrderInfoTask = null;

    private ProgressDialog mProgressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pay);

        if (getIntent().hasExtra(EXTRA_MOBILE)) {
            mPhone = getIntent().getStringExtra(EXTRA_MOBILE);
        }

        initView();
        addListener();
    }

    private void initView() {
        mTitle = (TitleBarLayout) findViewById(R.id.title_layout);
        mTitle.setTitle(getString(R.string.pay_title, "    "));
        findViewById(R.id.option_btn).setVisibility(View.INVISIBLE);

        mOrderIdEt = (EditText) findViewById(R.id.pay_order_id_et);
        // Places the cursor after any text the layout preloads, so keyboard input appends.
        if (!TextUtils.isEmpty(mOrderIdEt.getText())) {
            mOrderIdEt.setSelection(mOrderIdEt.getText().toString().length());
        }
        mKeyBoard = (KeyBoard) findViewById(R.id.keyboard_layout);
        mPaySureBt = (Button) findViewById(R.id.pay_sure_bt);

        // Not cancelable by back or an outside touch. Only the lookup's result listener dismisses
        // it.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.check_order_info_ing));
    }

    private void addListener() {
        mTitle.setBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mTitle.setOptionClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, OrderBuildActivity.class);
                startActivity(intent);
            }
        });

        // On API 10 and below, TYPE_NULL keeps the soft keyboard from opening. Newer versions
        // instead hide it for the window and, through reflection, turn off showing it on focus.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mOrderIdEt.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Class<EditText> cls = EditText.class;

            // Each reflective call has its own try, so the absence of one method does not skip the
            // other. A failure is only logged, and the custom keyboard still works.
            try {
                Method setSoftInputShownOnFocus;
                setSoftInputShownOnFocus = cls.getMethod("setSoftInputShownOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(mOrderIdEt, false);
            } catch (Exception e) {
                Log.i(TAG, "cao，do not have this method ---> setSoftInputShownOnFocus");
            }

            try {
                Method setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(mOrderIdEt, false);
            } catch (Exception e) {
                Log.i(TAG, "cao，do not have this method ---> setShowSoftInputOnFocus");
            }
        }

        mOrderIdEt.addTextChangedListener(new MyTextWatcher());
        // Hands the field to the custom keyboard so its keys edit this text.
        mKeyBoard.setEdit(mOrderIdEt);
        mPaySureBt.setOnClickListener(this);

        // Starts disabled because the field starts below the minimum length. The text watcher
        // turns it on later.
        mPaySureBt.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.pay_sure_bt:
                // With no connection, a toast is shown and no lookup or progress dialog starts.
                if (!NetUtil.CheckNetworkConnection(context)) {
                    Car273Util.showToast(context, R.string.networkerror);
                } else {
                    String orderId = mOrderIdEt.getText().toString().trim();
                    checkOrderId(orderId);
                }
                break;
        }
    }

    @SuppressLint("NewApi")
    private void checkOrderId(String orderId) {
        // Shown before the task is built so that the listener's dismiss always has a dialog to
        // close.
        mProgressDialog.show();

        // Only a task in RUNNING state is cancelled. A finished or pending one is simply replaced.
        if ((mOrderInfoTask != null) && (mOrderInfoTask.getStatus() == Status.RUNNING)) {
            mOrderInfoTask.cancel(true);
        }

        mOrderInfoTask = new GetOrderInfoTask(context, orderId, new GetOrderInfoTask.IResultListener() {
            @Override
            public void onResult(boolean success, String error, int errorCode, OrderInfo result) {
                mProgressDialog.dismiss();
                if (!success) {
                    String errorMsg = getString(R.string.get_order_info_error);
                    // A server error equal to the order_dose_not_exist text is replaced with a
                    // friendlier resource. Any other non-empty error is shown as is. A null or
                    // empty error falls back to the generic get_order_info_error text.
                    if (getString(R.string.order_dose_not_exist).equals(error)) {
                        errorMsg = getString(R.string.dose_not_have_order_info);
                    } else if (!TextUtils.isEmpty(error)) {
                        errorMsg = error;
                    }
                    DialogUtil.showDialogSimple(context, getString(R.string.pay_result_title), errorMsg,
                            getString(R.string.i_know), R.drawable.btn_dialog, R.color.black);
                }
            }
        });

        // API 12 and up run the task on the shared thread pool. API 11 and lower use plain
        // execute().
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mOrderInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mOrderInfoTask.execute();
        }
    }

    private class MyTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String orderId = mOrderIdEt.getText().toString().trim();
            // Re-evaluated after every edit, including deletions from the custom keyboard, so the
            // button tracks the current length in both directions.
            if (TextUtils.isEmpty(orderId) || (orderId.length() < ORDER_MIN_LENGTH)) {
                mPaySureBt.setEnabled(false);
            } else {
                mPaySureBt.setEnabled(true);
            }
        }
    }

    private void showInstallTips() {
        // Keeps the returned dialog so the positive click can start the plugin install, then
        // dismiss the dialog and clear the reference.
        mPluginDialog = DialogUtil.showDialog_orderPayPromopt(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                installPlugin();
                if (mPluginDialog != null) {
                    mPluginDialog.dismiss();
                    mPluginDialog = null;
                }
            }
        });
    }

    private void installPlugin() {
        PluginManager.getInstance(context).installPlugin();
    }

    /**
     * Delegates to the PluginManager singleton for this context.
     */
    private boolean hasPlugin() {
        return PluginManager.getInstance(context).hasPlugin();
    }
}
