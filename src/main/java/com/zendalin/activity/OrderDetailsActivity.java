/*
 * Shows one order in two fragments, details and payment, switched by segmented tabs, and can
 * delete the order. initData creates both fragments from the order number, adds them to the same
 * container and hides the payment one, so the details tab starts visible. Deleting is enabled only
 * through showDeleteView: a confirm dialog calls deleteOrder, which runs DeleteOrderTask with the
 * order id behind a progress dialog. Success broadcasts "update.order" and shows a dialog that
 * finishes the activity; failure shows the message in a toast.
 */
package com.zendalin.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.zendalin.fragment.OrderDetailsFragment;
import com.zendalin.fragment.OrderPaymentFragment;
import com.zendalin.thread.DeleteOrderTask;
import com.zendalin.util.Car273Util;
import com.zendalin.util.DialogUtil;
import com.zendalin.widget.SegmentedGroup;
import com.zendalin.widget.TitleBarLayout;

public class OrderDetailsActivity extends BaseFragmentActivity {
    /**
     * The id is what deletion sends; the number is what the fragments receive.
     */
    public static final String EXTRA_DATA_ORDER_ID = "order_id";
    public static final String EXTRA_DATA_ORDER_NUM = "order_num";

    private TitleBarLayout titleBar;
    private SegmentedGroup segmentedGroup;
    private OrderDetailsFragment orderDetailsFragment;
    private OrderPaymentFragment orderPaymentFragment;
    private DeleteOrderTask deleteOrderTask;
    private Dialog deleteProgressDialog;
    private String orderId;
    private String orderNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        initView();
        initData();
    }

    private void initView() {
        titleBar = (TitleBarLayout) findViewById(R.id.title_layout);
        segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented_group);
        titleBar.setTitle("订单详情");
        titleBar.setOptionBtnText("删除");
        titleBar.getOptionView().setVisibility(View.INVISIBLE);
        // Clicked before the listener is attached, and before initData has created the fragments,
        // so selecting the first tab runs no fragment switch.
        segmentedGroup.getChildAt(0).performClick();
        segmentedGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                            int checkedId) {
                        // Hides the soft keyboard before the visible fragment changes.
                        Car273Util.closeEditer(OrderDetailsActivity.this);
                        if (R.id.order_detail_tab == checkedId) {
                            showHideFragment(orderDetailsFragment,
                                    orderPaymentFragment);
                        } else if (R.id.order_payment_tab == checkedId) {
                            showHideFragment(orderPaymentFragment,
                                    orderDetailsFragment);
                        }
                    }
                });

        titleBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        orderId = getIntent().getStringExtra(EXTRA_DATA_ORDER_ID);
        orderNum = getIntent().getStringExtra(EXTRA_DATA_ORDER_NUM);
        orderDetailsFragment = OrderDetailsFragment.newInstance(orderNum);
        orderPaymentFragment = OrderPaymentFragment.newInstance(orderNum);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.order_container, orderDetailsFragment, "order_details");
        ft.add(R.id.order_container, orderPaymentFragment, "order_payment");
        // Hidden here so the screen matches the first tab, which is selected in initView.
        ft.hide(orderPaymentFragment);
        ft.commit();
    }

    private void showHideFragment(Fragment showFragment, Fragment hideFragment) {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.show(showFragment);
        ft.hide(hideFragment);
        ft.commit();
    }

    private void deleteOrder() {
        // The first call creates the dialog, and createProgressDialog already shows it. Later
        // calls show that same dialog again if it is hidden.
        if (deleteProgressDialog != null && !deleteProgressDialog.isShowing()) {
            deleteProgressDialog.show();
        } else {
            deleteProgressDialog = createProgressDialog(getString(R.string.dealing_please_wait));
        }
        deleteOrderTask = new DeleteOrderTask(this, orderId, new DeleteOrderTask.OnResultCallBack() {

            @Override
            public void onCallBack(boolean result, String message) {
                // The dialog exists by now, because deleteOrder creates it before the task starts.
                if (deleteProgressDialog.isShowing()) {
                    deleteProgressDialog.dismiss();
                }
                if (result) {
                    OrderDetailsActivity.this.sendBroadcast(new Intent("update.order"));
                    // Back may have finished the activity while the task ran, and a finished
                    // activity can no longer show a dialog.
                    if (isFinishing()) {
                        return;
                    }
                    DialogUtil.showDialogSuccess(OrderDetailsActivity.this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
                    	
                    },message);
                } else {
                    Toast.makeText(OrderDetailsActivity.this, message, Toast.LENGTH_LONG)
                            .show();
                }
            }

        });
        // Uses the thread-pool executor when Car273Util.hasHoneycomb reports true, otherwise the
        // default execute.
        if (Car273Util.hasHoneycomb()) {
            deleteOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            deleteOrderTask.execute();
        }
    }

    private ProgressDialog createProgressDialog(String message) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        // The dialog is not cancelable, so back leaves it open. Back still reaches the activity
        // through onBackPressed, and returning false lets the key go on as normal.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onBackPressed();
                }
                return false;
            }

        });
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Attaches the delete handler. setOptionClickListener also shows the option button, which
     * initView set INVISIBLE.
     */
    public void showDeleteView() {
    	titleBar.setOptionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
	            	DialogUtil.showDialogSimpleMsg(arg0.getContext(), new DialogInterface.OnClickListener() {
	
	                        @Override
	                        public void onClick(DialogInterface arg0, int arg1) {
	                            // The confirm dialog is closed before deletion starts.
	                            arg0.cancel();
	                            deleteOrder();
	                        }
	                    }, "提示", "您确定删除当前订单?");
	            
		    }
		});
    	
    }
    /**
     * Only hides the button; the click listener set by showDeleteView stays attached.
     */
    public void hideDeleteView() {
    	titleBar.getOptionView().setVisibility(View.INVISIBLE);
    }
    
}
