/*
 * Shows one order in an editable form, loads it in the background, and saves the user's edits back
 * through background tasks. onCreate reads the order id, and onCreateView shows a loading dialog,
 * binds the views and starts the load; the load callback's fillData copies the result into the
 * views and keeps it in orderDetails. Brand, adviser and photo pickers report back through
 * onActivityResult and onResult, and every photo change restarts the contract-photo upload. Saving
 * runs canSend, which validates fields and writes them into orderDetails, then modifyOrder;
 * modifyOrder defers while an upload runs, and the upload callback resumes it through canSubmit.
 * onDestroyView cancels whatever tasks are still running.
 */
package com.zendalin.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendalin.activity.CameraActivity;
import com.zendalin.activity.ContactActivity;
import com.zendalin.activity.OrderDetailsActivity;
import com.zendalin.activity.PhotoAlbumActivity;
import com.zendalin.activity.R;
import com.zendalin.custom.adapter.ButtonListAdapter;
import com.zendalin.custom.adapter.ContractHorizListAdapter;
import com.zendalin.globleData.GlobalData;
import com.zendalin.huishoukuan.util.Utils;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.OrderDetails;
import com.zendalin.sync.CarBrandActivity;
import com.zendalin.thread.GetOrderDetailsTask;
import com.zendalin.thread.ModifyOrderDetailsTask;
import com.zendalin.thread.ModifyOrderMoneyTask;
import com.zendalin.thread.UploadContractPhotoThread;
import com.zendalin.util.Car273Util;
import com.zendalin.util.CheckUtil;
import com.zendalin.util.DialogUtil;
import com.zendalin.util.TimeUtil;
import com.zendalin.widget.HorizontalListView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 订单详情
 */
public class OrderDetailsFragment extends BaseFragment implements CameraActivity.OnCameraResultListener {
    /**
     * Argument key for the order id. newInstance writes it and onCreate reads it back.
     */
    public static final String ARG_ORDER_ID = "arg_order_id";
    /**
     * Request codes for the ContactActivity picker. onActivityResult uses them to decide whether
     * the chosen contact fills the seller or the buyer adviser field.
     */
    public static final int REQUEST_SELLER_ADVISER_CODE = 1;
    public static final int REQUEST_BUYER_ADVISER_CODE = 2;
    /**
     * Extra key under which the current image list is handed to CameraActivity.
     */
    public static final String EXTRA_IMAGES = "extra_images";

    /**
     * Stays null when the arguments lack ARG_ORDER_ID, and is passed unchanged to the load task
     * and the pay dialog.
     */
    private String orderId;
    private TextView orderDateTV;
    private TextView orderNumTV;
    private TextView carNumberTV;
    private TextView carBrandTV;
    private EditText orderMoneyEdt;
    private TextView submitTV;
    private TextView payedMoneyTV;
    private TextView unpayMoneyTV;
    private TextView payMoneyTV;
    private TextView orderStatusTV;
    private HorizontalListView showPhotoView;
    private ContractHorizListAdapter listAdapter;
    /**
     * Created in every onCreateView through initData, so onDestroyView can use it without a null
     * check.
     */
    private GetOrderDetailsTask detailsTask;
    /**
     * Shown as soon as it is built, and cancelled by the load callback whether or not the load
     * succeeds.
     */
    private Dialog loadingDialog;
    /**
     * Null until a load succeeds. canSend, onActivityResult and the submit click all write into or
     * read this same instance, so it carries the pending edits.
     */
    private OrderDetails orderDetails;
    /**
     * The same list instance backs listAdapter and is handed to the upload task through the
     * adapter. Every change to it must be followed by notifyDataSetChanged.
     */
    private ArrayList<ImagePathModel> orderImages;

    private EditText contractNumEdt;
    private TextView contractCardDateTV;
    private EditText contractCarKilometerEdt;
    private EditText contractStruckPriceEdt;
    private EditText contractServiceTipsEdt;
    private EditText sellerNameEdt;
    private EditText sellerPhoneEdt;
    private TextView sellerAdviserTV;
    private EditText buyerNameEdt;
    private EditText buyerPhoneEdt;
    private TextView buyerAdviserTV;
    private Button orderInfoSaveBtn;

    /**
     * Built lazily by the first modifyOrder call and reused by later calls.
     */
    private ProgressDialog waitDialog;
    private ModifyOrderDetailsTask modifyTask;
    private Dialog choseDialog;
    /**
     * Marker that getHadSelect puts in place of images known only by a url. getAddImages skips
     * entries equal to it, so such images are never removed by an album result.
     */
    private String imageURL = "imageURL";
    private UploadContractPhotoThread uploadPhotoTask;
    /**
     * False from the moment an upload task starts until its callback. It starts true, so a save
     * with no new photos is sent at once.
     */
    private boolean finishedUpload = true;
    /**
     * Set by the save click to the result of canSend, and cleared by the modify task's callback.
     */
    private boolean canSubmit = false;

    /**
     * Wraps the order id in the arguments bundle so it is restored with the fragment rather than
     * passed through a constructor.
     */
    public static OrderDetailsFragment newInstance(String orderId) {
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ORDER_ID, orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(ARG_ORDER_ID)) {
            orderId = bundle.getString(ARG_ORDER_ID);
        }
    }

    /**
     * The order matters. loadingDialog must exist before initData starts the load, because the
     * load callback cancels it, and initView must bind the views before fillData writes into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_details, null);
        loadingDialog = createProgressDialog(getString(R.string.loading_please_wait));
        initView(rootView);
        initData();
        setListener();
        return rootView;
    }

    private void initView(View rootView) {
        orderDateTV = (TextView) rootView.findViewById(R.id.order_details_date_tv);
        orderNumTV = (TextView) rootView.findViewById(R.id.order_details_num_tv);
        carNumberTV = (TextView) rootView.findViewById(R.id.order_details_carnum_tv);
        carBrandTV = (TextView) rootView.findViewById(R.id.order_details_carbrand_tv);
        orderMoneyEdt = (EditText) rootView.findViewById(R.id.order_details_summoney_edt);
        submitTV = (TextView) rootView.findViewById(R.id.order_details_submit_tv);
        payedMoneyTV = (TextView) rootView.findViewById(R.id.order_details_payedmoney_tv);
        unpayMoneyTV = (TextView) rootView.findViewById(R.id.order_details_unpaymoney_tv);
        payMoneyTV = (TextView) rootView.findViewById(R.id.order_details_pay_tv);
        orderStatusTV = (TextView) rootView.findViewById(R.id.order_details_status_tv);
        showPhotoView = (HorizontalListView) rootView.findViewById(R.id.order_details_picture_listView);

        contractNumEdt = (EditText) rootView.findViewById(R.id.contract_num_edit);
        contractCardDateTV = (TextView) rootView.findViewById(R.id.contract_card_date_tv);
        contractCarKilometerEdt = (EditText) rootView.findViewById(R.id.contract_car_kilmeter_edit);
        contractStruckPriceEdt = (EditText) rootView.findViewById(R.id.contract_struck_price_edit);
        contractServiceTipsEdt = (EditText) rootView.findViewById(R.id.contract_service_tips_edit);
        sellerNameEdt = (EditText) rootView.findViewById(R.id.seller_name_edit);
        sellerPhoneEdt = (EditText) rootView.findViewById(R.id.seller_phone_edit);
        sellerAdviserTV = (TextView) rootView.findViewById(R.id.seller_adviser_tv);
        buyerNameEdt = (EditText) rootView.findViewById(R.id.buyer_name_edit);
        buyerPhoneEdt = (EditText) rootView.findViewById(R.id.buyer_phone_edit);
        buyerAdviserTV = (TextView) rootView.findViewById(R.id.buyer_adviser_tv);
        orderInfoSaveBtn = (Button) rootView.findViewById(R.id.order_info_save_btn);
    }

    /**
     * The adapter is built over the same list that fillData and onResult later fill.
     */
    private void initData() {
        orderImages = new ArrayList<>();
        listAdapter = new ContractHorizListAdapter(getActivity(), orderImages);
        showPhotoView.setAdapter(listAdapter);
        loadOrderDetails();
    }

    /**
     * Starts the one-time load of the order. On failure it shows a dialog whose button finishes
     * the host activity, so the form is never left open without data.
     */
    private void loadOrderDetails() {
        detailsTask = new GetOrderDetailsTask(getActivity(), orderId, new GetOrderDetailsTask.OnResultCallBack() {

            @Override
            public void onCallBack(boolean result, OrderDetails details) {
                loadingDialog.cancel();
                if (result) {
                    fillData(details);
                } else {
                    DialogUtil.showDialogFail(getActivity(),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    getActivity().finish();
                                }

                            }, "获取订单详情失败！");
                }
            }
        });

        // On newer platforms the task runs on the shared thread pool, so it does not queue behind
        // other AsyncTasks. Older platforms use plain execute. The same pattern is repeated for
        // every task in this class.
        if (Car273Util.hasHoneycomb()) {
            detailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            detailsTask.execute();
        }
    }

    /**
     * Copies a loaded order into the views and keeps it as the model for later edits. It runs once
     * per successful load.
     */
    private void fillData(OrderDetails details) {
        orderDetails = details;
        orderDateTV.setText(Car273Util.formatYearMonthDay(details.getOrderTime()));
        orderNumTV.setText(details.getOrderNum());
        carNumberTV.setText(details.getCarNumber());
        carBrandTV.setText(details.getBrandName() + details.getSeriesName() + details.getModelName());
        orderMoneyEdt.setText(details.getOrder().getOrderMoney());

        payedMoneyTV.setText(details.getOrder().getPayedMoney() + "元");
        // Each amount string is turned into a float, and Float.toString of that float is fed to
        // BigDecimal. For example, "100.5" and "30.2" give 70.3 exactly, instead of a float
        // difference that may show binary rounding.
        BigDecimal unpayMoney = new BigDecimal(Float.toString(Car273Util.toFloat(details.getOrder().getOrderMoney())))
                .subtract(new BigDecimal(Float.toString(Car273Util.toFloat(details.getOrder().getPayedMoney()))));
        unpayMoneyTV.setText(unpayMoney.toPlainString() + "元");
        // Only codes 0, 1, 3 and 6 have labels. Any other code leaves the status view with its
        // layout text.
        switch (details.getOrder().getOrderStatus()) {
            case 0:
                orderStatusTV.setText("待收款");
                break;
            case 1:
                orderStatusTV.setText("部分收款");
                break;
            case 3:
                orderStatusTV.setText("已收款完毕");
                break;
            case 6:
                orderStatusTV.setText("订单结束");
                break;
            default:
                break;
        }

        // The pay action is hidden when the order is fully paid (3), ended (6), or expireStatus is
        // 1. Otherwise its layout visibility stays.
        if (details.getOrder().getOrderStatus() == 3 ||
                details.getOrder().getOrderStatus() == 6 ||
                details.getExpireStatus() == 1) {
            payMoneyTV.setVisibility(View.GONE);
        }

        contractNumEdt.setText(details.getContractNum());
        contractCardDateTV.setText(Car273Util.formatYearMonth(details.getCarNumberTime()));
        // The 10000 here pairs with the ×10000 applied when saving in canSend.
        contractCarKilometerEdt.setText(Car273Util.getStringFromNumber(details.getCarKilometer(), 2, 10000));
        contractStruckPriceEdt.setText(Car273Util.getStringFromNumber(details.getSalePrice(), 0, 0));
        contractServiceTipsEdt.setText(Car273Util.getStringFromNumber(details.getOrder().getServiceMoney(), 0, 0));

        sellerNameEdt.setText(details.getSellerName());
        sellerPhoneEdt.setText(details.getSellerPhone());
        sellerAdviserTV.setText(details.getSellerTracer());

        buyerNameEdt.setText(details.getBuyerName());
        buyerPhoneEdt.setText(details.getBuyerPhone());
        buyerAdviserTV.setText(details.getBuyerTracer());
        // Appends rather than replaces. The list is still empty here because fillData runs only
        // once per created view.
        orderImages.addAll(details.getContractPics());
        listAdapter.notifyDataSetChanged();

        // Status 2 exposes only the amount-submit control. Every other status exposes the full
        // save button instead.
        if (details.getStatus() != 2) {
            orderInfoSaveBtn.setVisibility(View.VISIBLE);
        } else {
            submitTV.setVisibility(View.VISIBLE);
        }

        // The host's delete view appears only when both the order status and the details status
        // are 0. The host is cast to OrderDetailsActivity, so this fragment must be hosted by that
        // activity.
        if (details.getOrder().getOrderStatus() == 0
                && details.getStatus() == 0) {
            ((OrderDetailsActivity) getActivity()).showDeleteView();
        }
    }

    private void setListener() {
        carBrandTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), CarBrandActivity.class);
                intent.putExtra("extra_is_local_data", true);
                intent.putExtra("extra_is_show", false);
                intent.putExtra("extra_has_all", false);
                intent.putExtra("is_comefrom_serch", false);
                startActivityForResult(intent, 8193);
            }
        });

        // Only a tap on the first item opens the photo chooser, and taps on other items do nothing
        // here. The chooser is built once, then re-shown on later taps.
        showPhotoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    if (choseDialog != null) {
                        choseDialog.show();
                    } else {
                        showChoseImageDialog();
                    }
                }
            }
        });

        contractCardDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date dialog writes its choice straight into contractCardDateTV, which
                // canSend later reads as text.
                TimeUtil.selectDateDialog2(v.getContext(), contractCardDateTV).show();
            }
        });

        // Both adviser fields open the same contact picker. Only the request code differs, and
        // onActivityResult uses it to route the result.
        sellerAdviserTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ContactActivity.class);
                intent.putExtra("click_finish", true);
                startActivityForResult(intent, REQUEST_SELLER_ADVISER_CODE);

            }
        });

        buyerAdviserTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ContactActivity.class);
                intent.putExtra("click_finish", true);
                startActivityForResult(intent, REQUEST_BUYER_ADVISER_CODE);

            }
        });

        orderInfoSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome is kept in canSubmit so that a save deferred by a running upload can
                // resume from the upload callback.
                canSubmit = canSend();
                if (canSubmit) {
                    modifyOrder();
                }
            }
        });

        payMoneyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the payment-type dialog with the user's hzfMobile, the order id and the
                // loaded order amount. It does nothing before the order has loaded.
                if (orderDetails != null) {
                    Utils.showPayTypeDialog(getActivity(),
                            GlobalData.getUserInfo(context).hzfMobile,
                            orderId, "" + orderDetails.getOrder().getOrderMoney());
                }
            }
        });

        submitTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // orderDetails needs no null check here, because submitTV only becomes visible
                // inside fillData. Nothing is sent if the typed amount equals the stored text, or
                // if both convert to the same long through Car273Util.toLong.
                String amount = orderMoneyEdt.getText().toString();
                if (orderDetails.getOrder().getOrderMoney().equals(amount)
                        || Car273Util.toLong(amount) == Car273Util.toLong(orderDetails.getOrder()
                        .getOrderMoney()))
                    return;
                ModifyOrderMoneyTask task = new ModifyOrderMoneyTask(getActivity(),
                        orderDetails.getOrderNum(), amount,
                        new ModifyOrderMoneyTask.OnResultCallBack() {
                            @Override
                            public void onCallBack(boolean result, String success_fail_msg) {
                                // On success it tells listeners through the "update.order"
                                // broadcast and closes the screen. The toast shows the returned
                                // message either way.
                                if (result) {
                                    getActivity().sendBroadcast(new Intent("update.order"));
                                    getActivity().finish();
                                }
                                Toast.makeText(getActivity(), success_fail_msg, Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                if (Car273Util.hasHoneycomb()) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order, from brand through buyer adviser. The first failing
     * field shows a toast and the method returns false. Each passing value is written into
     * orderDetails before the next check, so a failed validation can still leave earlier fields
     * updated in the model. It requires orderDetails to be non-null, which holds because the save
     * button is only shown by fillData.
     */
    private boolean canSend() {
        if (TextUtils.isEmpty(carBrandTV.getText())) {
            Toast.makeText(getActivity(), "请输入正确的车辆品牌!", Toast.LENGTH_SHORT).show();
        } else {
            String orderMoney = orderMoneyEdt.getText().toString();
            if (TextUtils.isEmpty(orderMoney)) {
                Toast.makeText(getActivity(), "请输入正确的订单金额!", Toast.LENGTH_SHORT).show();
            } else {
                // The amount is stored as typed, with no numeric check beyond being non-empty.
                orderDetails.getOrder().setOrderMoney(orderMoney);
                if (orderImages.isEmpty()) {
                    Toast.makeText(getActivity(), "请添加证件资料照片!", Toast.LENGTH_SHORT).show();
                } else {
                    orderDetails.setContractPics(orderImages);

                    String contractNum = contractNumEdt.getText().toString().trim();
                    if (TextUtils.isEmpty(contractNum)) {
                        Toast.makeText(getActivity(), R.string.hint_please_input_contract_number,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        orderDetails.setContractNum(contractNum);

                        String cardDate = contractCardDateTV.getText().toString().trim();
                        if (TextUtils.isEmpty(cardDate)) {
                            Toast.makeText(getActivity(), R.string.hint_please_input_card_date,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The date is stored as its displayed text, as set by fillData or the
                            // date dialog.
                            orderDetails.setCarNumberTimeText(cardDate);

                            String carKilometerStr = contractCarKilometerEdt.getText().toString();
                            if (TextUtils.isEmpty(carKilometerStr)) {
                                Toast.makeText(getActivity(),
                                        R.string.hint_please_input_car_kilmeter,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                int carKilometer;
                                try {
                                    // The typed value is scaled by 10000 and truncated to an int.
                                    // For example, "12.5" becomes 125000, and "1.23456" becomes
                                    // 12345.6, which truncates to 12345. Text that BigDecimal
                                    // cannot parse throws NumberFormatException, which shows the
                                    // same hint and rejects the save.
                                    carKilometer = new BigDecimal(carKilometerStr)
                                            .multiply(BigDecimal.valueOf(10000)).intValue();
                                } catch (NumberFormatException e) {
                                    Toast.makeText(getActivity(),
                                            R.string.hint_please_input_car_kilmeter,
                                            Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                                orderDetails.setCarKilometer(carKilometer + "");

                                String struckPriceStr = contractStruckPriceEdt.getText().toString();
                                if (TextUtils.isEmpty(struckPriceStr)) {
                                    Toast.makeText(getActivity(), "请输入正确的成交价!",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    orderDetails.setSalePrice(struckPriceStr);

                                    String contractServiceTipsStr = contractServiceTipsEdt
                                            .getText().toString();
                                    if (TextUtils.isEmpty(contractServiceTipsStr)) {
                                        Toast.makeText(getActivity(), "请输入正确的信息服务费!",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        orderDetails.getOrder()
                                                .setServiceMoney(contractServiceTipsStr);

                                        String sellerNameStr = sellerNameEdt.getText().toString();
                                        if (TextUtils.isEmpty(sellerNameStr)) {
                                            Toast.makeText(getActivity(), "请输入正确的卖方姓名!",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            orderDetails.setSellerName(sellerNameStr);

                                            String sellerPhoneStr = sellerPhoneEdt.getText()
                                                    .toString();
                                            // A phone number must be non-empty and must also pass
                                            // CheckUtil.isMobile. The buyer phone below follows
                                            // the same rule.
                                            if (TextUtils.isEmpty(sellerPhoneStr)
                                                    || !CheckUtil.isMobile(sellerPhoneStr)) {
                                                Toast.makeText(getActivity(), "请输入正确的卖方电话!",
                                                        Toast.LENGTH_SHORT).show();
                                            } else {
                                                orderDetails.setSellerPhone(sellerPhoneStr);

                                                String sellerAdviserStr = sellerAdviserTV.getText()
                                                        .toString();
                                                // Adviser fields are only filled through the contact
                                                // picker or by fillData, so this checks that one was
                                                // chosen or loaded.
                                                if (TextUtils.isEmpty(sellerAdviserStr)) {
                                                    Toast.makeText(getActivity(), "请选择正确的卖方顾问!",
                                                            Toast.LENGTH_SHORT).show();
                                                } else {
                                                    orderDetails.setSellerTracer(sellerAdviserStr);

                                                    String buyerNameStr = buyerNameEdt.getText()
                                                            .toString();
                                                    if (TextUtils.isEmpty(buyerNameStr)) {
                                                        Toast.makeText(getActivity(), "请输入正确的买方姓名!",
                                                                Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        orderDetails.setBuyerName(buyerNameStr);

                                                        String buyerPhoneStr = buyerPhoneEdt
                                                                .getText().toString();
                                                        if (TextUtils.isEmpty(buyerPhoneStr)
                                                                || !CheckUtil
                                                                .isMobile(buyerPhoneStr)) {
                                                            Toast.makeText(getActivity(), "请输入正确的买方电话!",
                                                                    Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            orderDetails.setBuyerPhone(buyerPhoneStr);

                                                            String buyerAdviserStr = buyerAdviserTV
                                                                    .getText().toString();
                                                            if (TextUtils.isEmpty(buyerAdviserStr)) {
                                                                Toast.makeText(getActivity(),
                                                                        "请选择正确的买方顾问!",
                                                                        Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                orderDetails
                                                                        .setBuyerTracer(buyerAdviserStr);
                                                                // This is the only path that returns true, reached
                                                                // once every field has passed and been written into
                                                                // orderDetails.
                                                                return true;
                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        return false;
    }

    /**
     * Sends orderDetails to the server. While finishedUpload is false it only shows the wait
     * dialog and returns, and the upload callback calls it again later.
     */
    private void modifyOrder() {
        // createProgressDialog already shows the dialog it builds. So the first call creates and
        // shows it, and later calls only re-show it if the modify callback dismissed it.
        if (waitDialog == null) {
            waitDialog = createProgressDialog(getString(R.string.dealing_please_wait));
        } else if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
        if (finishedUpload) {

            modifyTask = new ModifyOrderDetailsTask(getActivity(), orderDetails,
                    new ModifyOrderDetailsTask.OnResultCallBack() {
                        @Override
                        public void onCallBack(boolean result, String msg) {
                            // Cleared first so that a later upload completion does not send the
                            // same save again.
                            canSubmit = false;
                            if (waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }
                            // On success the delete view is hidden, listeners are told through the
                            // broadcast, and the screen closes. The message toast is shown whether
                            // or not the save succeeded.
                            if (result) {
                                ((OrderDetailsActivity) getActivity()).hideDeleteView();
                                getActivity().sendBroadcast(new Intent("update.order"));
                                getActivity().finish();
                            }
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        }
                    });

            if (Car273Util.hasHoneycomb()) {
                modifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                modifyTask.execute();
            }
        }
    }

    /**
     * Applies picker results to both the views and orderDetails, so the next canSend sees them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled pickers change nothing.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                // 8193 is the request code used for the brand picker in setListener.
                case 8193:
                    // Missing ids default to 0 and are stored as strings in the model.
                    int brand_id = data.getIntExtra("extra_return_brand_id", 0);
                    int series_id = data.getIntExtra("extra_return_series_id", 0);
                    int model_id = data.getIntExtra("extra_return_model_id", 0);
                    String brand_name = data.getStringExtra("extra_return_brand_name");
                    String series_name = data.getStringExtra("extra_return_series_name");
                    String model_name = data.getStringExtra("extra_return_model_name");
                    // The display text joins brand, series and model with no separator, the same
                    // way fillData does.
                    String carBrandName = brand_name + series_name + model_name;
                    carBrandTV.setText(carBrandName);
                    orderDetails.setBrandId(brand_id + "");
                    orderDetails.setSeriesId(series_id + "");
                    orderDetails.setModelId(model_id + "");
                    orderDetails.setBrandName(brand_name);
                    orderDetails.setSeriesName(series_name);
                    orderDetails.setModelName(model_name);
                    break;
                case REQUEST_SELLER_ADVISER_CODE:
                    // The picker returns two values. The username is kept only in the model, while
                    // the display name is shown and stored as the tracer, which canSend later
                    // overwrites with the same shown text.
                    String sName = data.getStringExtra("contact_username");
                    String sCName = data.getStringExtra("contact_name");
                    sellerAdviserTV.setText(sCName);
                    orderDetails.setSellerTracerUserName(sName);
                    orderDetails.setSellerTracer(sCName);
                    break;
                case REQUEST_BUYER_ADVISER_CODE:
                    String bName = data.getStringExtra("contact_username");
                    String bCName = data.getStringExtra("contact_name");
                    buyerAdviserTV.setText(bCName);
                    orderDetails.setBuyerTracerUserName(bName);
                    orderDetails.setBuyerTracer(bCName);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the photo-source chooser from R.array.get_photo. The "拍照" title opens the camera, and
     * any other title opens the album. The result listener is registered on the target activity
     * class before it starts, because results come back through onResult and not through
     * onActivityResult. The dialog is kept in choseDialog for reuse.
     */
    private void showChoseImageDialog() {
        choseDialog = DialogUtil.showDialog_img(getActivity(),
                getResources().getStringArray(R.array.get_photo),
                new ButtonListAdapter.ChoseButtonListItemListener() {

                    @Override
                    public void onClick(String btTitle) {
                        if (btTitle.equals("拍照")) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), CameraActivity.class);
                            CameraActivity.setOnResultListener(OrderDetailsFragment.this);
                            // The camera screen receives the full current list, with a limit of 8
                            // paths.
                            intent.putExtra(EXTRA_IMAGES, orderImages);
                            intent.putExtra("maxPathSize", 8);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                            intent.putExtra("identity", "contract");

                            if (orderImages != null) {

                                // The album receives the keys of the images already chosen, built
                                // by getHadSelect, so it can show them as selected.
                                ArrayList<String> value = getHadSelect();
                                intent.putStringArrayListExtra("has_selected_images", value);
                            }
                            PhotoAlbumActivity.setOnResultListener(OrderDetailsFragment.this);
                            startActivity(intent);
                        }
                        choseDialog.dismiss();
                    }

                });
        choseDialog.show();
    }

    /**
     * Takes the new image list from the camera or the album, refreshes the grid, and restarts the
     * upload. A null list changes nothing.
     */
    @Override
    public void onResult(final ArrayList<ImagePathModel> photoPaths, String isFrom) {
        if (photoPaths != null) {
            // A camera result replaces the whole list, since the camera screen was given the
            // current images in showChoseImageDialog. An album result is merged through getAddImages.
            if (isFrom.equals("from_camera")) {
                orderImages.clear();
                orderImages.addAll(photoPaths);
            } else {
                orderImages.addAll(getAddImages(photoPaths));
            }
            listAdapter.notifyDataSetChanged();
            // Any running upload is interrupted and cancelled first, so only the newest list is
            // uploaded.
            if (uploadPhotoTask != null) {
                uploadPhotoTask.setInterrupt(true);
                uploadPhotoTask.cancel(true);
                uploadPhotoTask = null;
            }
            // Cleared before the new task starts, so a save clicked during the upload is deferred
            // by modifyOrder.
            finishedUpload = false;
            uploadPhotoTask = new UploadContractPhotoThread(context, listAdapter,
                    new UploadContractPhotoThread.OnResultCallBack() {
                        @Override
                        public void onCallBack(boolean result) {
                            // Set on both success and failure, so a deferred save always resumes
                            // once the upload ends.
                            finishedUpload = true;
                            // This resumes a save that modifyOrder deferred. canSubmit is true only
                            // between a successful canSend and the modify task's response.
                            if (canSubmit) {
                                modifyOrder();
                            }
                        }
                    });

            if (Car273Util.hasHoneycomb()) {
                uploadPhotoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                uploadPhotoTask.execute();
            }
        }
    }

    /**
     * 筛选移除选中的图片
     */
    private ArrayList<ImagePathModel> getAddImages(ArrayList<ImagePathModel> images) {
        ArrayList<ImagePathModel> value = new ArrayList<>();
        if (images != null && images.size() != 0) {

            if (orderImages == null) {
                orderImages = new ArrayList<>();
                value = images;
            } else {

                ArrayList<String> oldList = getHadSelect();
                if (oldList != null && oldList.size() != 0) {

                    int length = oldList.size();
                    for (int i = 0; i < length; i++) {
                        String path = oldList.get(i);
                        if (!TextUtils.isEmpty(path) && !path.equals(imageURL)) {
                            boolean hasSelect = false;
                            for (int j = 0; j < images.size(); j++) {
                                // Matching is by originalPath only, so an image keyed by imagePath
                                // in getHadSelect never counts as still selected.
                                if (path.equals(images.get(j).originalPath)) {
                                    hasSelect = true;
                                }
                            }
                            if (!hasSelect) {
                                for (int j = 0; j < orderImages.size(); j++) {
                                    if (path.equals(orderImages.get(j).originalPath)) {
                                        orderImages.remove(j);
                                    }
                                }
                            }
                        }
                    }

                    // Results whose originalPath was already listed are dropped, so an image the
                    // user kept is not added twice.
                    for (int k = 0; k < images.size(); k++) {

                        if (!oldList.contains(images.get(k).originalPath)) {
                            value.add(images.get(k));
                        }
                    }
                } else {
                    value = images;
                }
            }
        }
        return value;
    }

    /**
     * 获取已经选择的
     */
    private ArrayList<String> getHadSelect() {
        ArrayList<String> value = null;
        if (orderImages != null) {
            int length = orderImages.size();
            value = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                ImagePathModel m = orderImages.get(i);
                if (!TextUtils.isEmpty(m.originalPath)) {
                    value.add(m.originalPath);
                } else if (!TextUtils.isEmpty(m.url)) {
                    value.add(imageURL);
                } else if (!TextUtils.isEmpty(m.imagePath)) {
                    value.add(m.imagePath);
                }
            }
        }
        return value;
    }

    /**
     * Builds, shows and returns a non-cancelable progress dialog. Back does not dismiss it.
     * Instead, a back-key press is forwarded to the activity's onBackPressed, and returning false
     * leaves the key event unconsumed.
     */
    private ProgressDialog createProgressDialog(String msg) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    getActivity().onBackPressed();
                }
                return false;
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Stops the load, upload and modify tasks if they have not been cancelled yet, and closes the
     * loading dialog, so that no callback touches views that are being destroyed.
     */
    @Override
    public void onDestroyView() {
        if (!detailsTask.isCancel()) {
            detailsTask.setInterrupt(true);
            detailsTask.cancel(true);
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        if (uploadPhotoTask != null && !uploadPhotoTask.isCancel()) {
            uploadPhotoTask.setInterrupt(true);
            uploadPhotoTask.cancel(true);
        }

        if (modifyTask != null && !modifyTask.isCancel()) {
            modifyTask.setInterrupt(true);
            modifyTask.cancel(true);
        }
        super.onDestroyView();
    }
}
