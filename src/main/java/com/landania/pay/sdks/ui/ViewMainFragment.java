/*
 * A payment checkout screen: on view creation it inflates its layout by resource name, wires the
 * back button, checks the network and starts a worker thread. The worker obtains a session key,
 * then decrypted order JSON, parses it into an OrderInfoBean, validates the trade types and swaps
 * a receive-order or pay-order fragment into the fl_main container. State is shared through the
 * BusinessData singleton and static fields read by the static success handler. The completeTrade
 * flag is set true in onResume and checked in onDestroyView to report failure; only the success
 * dialog's button clears it first.
 */
package com.landania.pay.sdks.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.landania.pay.sdks.bean.OrderInfoBean;
import com.landania.pay.sdks.exception.SDKException;
import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.invoke.DecryptSignService;
import com.landania.pay.sdks.invoke.SessionKeyService;
import com.landania.pay.sdks.invoke.TradeListener;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.CustomDialog;
import com.landania.pay.sdks.utils.DensityUtils;
import com.landania.pay.sdks.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台主类
 */
public class ViewMainFragment extends Fragment {

    /**
     * Captured in onCreateView and read later by the worker thread in initConsume, so onCreateView
     * must run before it.
     */
    Intent intent = null;
    Bundle bundle = null;
    private OrderInfoBean orderInfoBean;
    private View view;
    private FragmentManager fm;// fragment管理
    /**
     * Static and overwritten by each onCreateView, so handlerSucess always shows its dialog on the
     * most recently created instance's activity.
     */
    public static FragmentActivity mActivity;
    BusinessData businessData;
    public static Button btn_pay_confirm;
    public static final int SAO_REQUEST_CODE = 1100;
    public static final int SAO_RESULT_CODE = 1101;
    public static final int GET_SESSION_KEY = 0;
    public static final int DECRYPT_SIGN = 1;
    private ImageView iv_header_back;

    private String tradeType;
    private String merchantNum;
    private String merchantSeq;
    public static boolean clickFlag = false;

    public int flag;

    @Override
    public void onResume() {
        // Every resume re-arms the flag, so leaving the screen without pressing the success button
        // makes onDestroyView report a failure.
        businessData.setCompleteTrade(true);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must be assigned here because onActivityCreated, onResume and onDestroyView dereference
        // businessData without a null check.
        businessData = BusinessData.getInstance();
        mActivity = getActivity();
        // Layout and view ids are looked up by name against the host package through getIdentifier
        // instead of generated R constants.
        view = inflater.inflate(
                getResources().getIdentifier("cmbc_activity_main", "layout",
                        mActivity.getPackageName()), null);

        btn_pay_confirm = (Button) view.findViewById(getResources()
                .getIdentifier("btn_pay_confirm", "id",
                        mActivity.getPackageName()));
        fm = mActivity.getSupportFragmentManager();
        iv_header_back = (ImageView) view.findViewById(getResources()
                .getIdentifier("back", "id", mActivity.getPackageName()));
        iv_header_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        intent = getActivity().getIntent();
        bundle = intent.getExtras();

        // Without a network only a dialog is shown and no order data is loaded, so the page stays
        // empty.
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            CustomDialog.createDialog(getActivity(),
                    "您的网络好像不太给力，请稍后重试！", true);
        } else {
            getDataFromNet();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Adds the host activity to the activity list kept in BusinessData.
        businessData.getListAct().add(mActivity);
    }

    private void getDataFromNet() {
        // The session and decrypt services are called off the main thread; initConsume runs start
        // to finish on this worker.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initConsume();
            }

        }).start();
    }

    private void initConsume() {

        // 商户请求上下文
        BusinessData.getInstance().setContext(mActivity);

        // tradeType selects the branch in showPayInfo: "0" receives an order, "1" pays one, and
        // any other value shows nothing.
        tradeType = intent.getExtras().getString("tradeType");
        merchantNum = intent.getExtras().getString("merchantNum");
        merchantSeq = intent.getExtras().getString("merchantSeq");
        businessData.setMerchantNum(merchantNum);
        businessData.setMerchantSeq(merchantSeq);
        SessionKeyService sessionKeyService = new SessionKeyService();
        JSONObject obj = null;
        TradeListener callback = businessData.getCallback();
        try {
            // Failures here are only printed; obj then stays null and the decrypt step below is
            // skipped, leaving the page empty.
            obj = sessionKeyService.getSessionkey(mActivity, true, tradeType,
                    callback);
        } catch (SDKException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (obj != null) {
            JSONObject json = null;
            DecryptSignService execService = new DecryptSignService();
            // Falls back to an empty context when the intent carries no extras bundle.
            String context = "";
            if (bundle != null) {
                context = bundle.getString("context");
            }

            try {
                // A JSONException from execute or from parsing in showPayInfo is caught silently
                // below, so a missing required key ends loading with no message.
                json = execService.execute(mActivity, true, context, tradeType, callback);
                // A page left while loading is detached by now, and nothing is shown on it.
                if (json != null && isAdded()) {
                    showPayInfo(json);
                }
            } catch (SDKException e1) {
                e1.printStackTrace();
            } catch (JSONException e) {
            }
        }

    }

    /**
     * getString throws for a missing key, so defaultTradeType, selectTradeType, amount,
     * merchantSeq, returnBackJson and transDate are required, while optString fields default to an
     * empty string.
     */
    private void showPayInfo(JSONObject json) throws JSONException {
        orderInfoBean = new OrderInfoBean();

        // 解密数据
        orderInfoBean.defaultTradeType = json.getString("defaultTradeType");
        orderInfoBean.selectPayType = json.getString("selectTradeType");
        orderInfoBean.money = json.getString("amount");
        orderInfoBean.orderNo = json.getString("merchantSeq");
        orderInfoBean.printFlag = json.optString("printFlag");
        orderInfoBean.isConfirm = json.optString("isConfirm");
        orderInfoBean.isShowSuccess = json.optString("isShowSuccess");
        orderInfoBean.remark = json.optString("remark");
        setRemarkMothed(orderInfoBean.remark);
        String returnBackJson = json.getString("returnBackJson");
        businessData.setReturnBackJson(returnBackJson);

        String strTransDate = json.getString("transDate");
        String strTransTime = json.optString("transTime");

        // Only an exact "0" disables the success page; any other value, including the empty string
        // from a missing key, gives 1.
        if (orderInfoBean.isShowSuccess.equals("0")) {
            businessData.setIsShowSuccess(0);
        } else
            businessData.setIsShowSuccess(1);
        // Requires transDate of at least 8 characters and inserts dashes, e.g. "12345678" becomes
        // "1234-56-78".
        orderInfoBean.orderDate = new StringBuilder().append(strTransDate.substring(0, 4)).append("-").append(strTransDate.substring(4, 6))
                .append("-").append(strTransDate.substring(6, 8)).toString();
        // Stores date and time concatenated; with no transTime only the date remains.
        businessData.setOrderDate(strTransDate+""+strTransTime);


        if (tradeType.equals("0")) {
            orderInfoBean.merchantName = json.getString("merchantName");
            orderInfoBean.orderDetail = json.getString("orderInfo");
            businessData.setMerchantSeq(orderInfoBean.orderNo);

            // The default trade type must be one of the single strings "0" to "4".
            if (!orderInfoBean.defaultTradeType.equals("0")
                    && !orderInfoBean.defaultTradeType.equals("1")
                    && !orderInfoBean.defaultTradeType.equals("2")
                    && !orderInfoBean.defaultTradeType.equals("3")
                    && !orderInfoBean.defaultTradeType.equals("4")) {
                CustomDialog.createDialog(getActivity(), "您输入的默认支付类型不合法,请重新输入", true);
            } else if (!Utils.isNumberFormat(orderInfoBean.selectPayType)
                    || (!orderInfoBean.selectPayType.contains(orderInfoBean.defaultTradeType)
                    && !orderInfoBean.defaultTradeType.equals("0")
                    && !orderInfoBean.selectPayType.equals("0"))) {
                // Reached when selectTradeType fails Utils.isNumberFormat, or lacks the default
                // type while neither value is "0"; e.g. default "2" with select "13" is rejected,
                // while select "0" or default "0" passes.
                CustomDialog.createDialog(getActivity(),"您输入的可选支付类型不合法!", true);
            }else{
                // Only fully validated receive orders replace the fl_main container's contents.
                fm.beginTransaction().replace(
                        getResources().getIdentifier("fl_main", "id",
                                mActivity.getPackageName()),
                        MainReceiveOrderFragment.newInstance(orderInfoBean))
                        .commit();

            }
        } else if (tradeType.equals("1")) {
            orderInfoBean.merchantName = json.getString("subject");
            orderInfoBean.orderDetail = json.getString("body");
            orderInfoBean.contractId = json.getString("contractId");
            // isNull is true for both a missing key and a JSON null, so these card and identity
            // fields stay unset then.
            if (!json.isNull("cardNum")) {
                orderInfoBean.cardNum = json.getString("cardNum");
            }
            if (!json.isNull("certType")) {
                orderInfoBean.certType = json.getString("certType");
            }
            if (!json.isNull("certifId")) {
                orderInfoBean.certifId = json.getString("certifId");
            }
            if (!json.isNull("custName")) {
                orderInfoBean.custName = json.getString("custName");
            }
            // Rejects only when both checks fail: selectPayType fails Utils.isNumberFormatPay and
            // also does not contain the default type.
            if (!Utils.isNumberFormatPay(orderInfoBean.selectPayType)
                    && !orderInfoBean.selectPayType
                    .contains(orderInfoBean.defaultTradeType)) {
                CustomDialog.createDialog(getActivity(), "您输入的可选支付类型不合法,请重新输入",
                        true);
            }else{
                // Valid pay orders show MainPayOrderFragment in the same container.
                fm.beginTransaction().replace(
                        getResources().getIdentifier("fl_main", "id",
                                mActivity.getPackageName()),
                        MainPayOrderFragment.newInstance(orderInfoBean))
                        .commit();
            }

        }
    }


    /**
     * Reads the remark as "&"-separated key=value pairs; deviceId is reset to empty first so a
     * remark without it clears any earlier value, e.g. "a=1&deviceId=X9" sets "X9".
     */
    private void setRemarkMothed(String strRemark) {

        businessData.setDeviceId("");
        String[] strArrry = strRemark.split("&");
        String[] keyValue;
        for (int i = 0; i < strArrry.length; i++) {
            // startsWith also matches longer keys with this prefix; an entry like "deviceId=a=b"
            // splits into three parts and is ignored, and a later match overwrites an earlier one.
            if (strArrry[i].startsWith("deviceId")) {
                keyValue = strArrry[i].split("=");
                if (keyValue.length == 2) {
                    businessData.setDeviceId(keyValue[1]);
                }
            }
        }

    }

    /**
     * Any message delivered here opens a success dialog on mActivity, so mActivity must still be
     * set and alive when it is sent.
     */
    public static Handler handlerSucess = new Handler() {
        public void handleMessage(Message msg) {
            Utils.hideSoftInput(mActivity);
            final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                    .create();
            dialog.setCancelable(true);
            dialog.show();
            // 在 show之后写setcontentview（）
            Window window = dialog.getWindow();
            View view = LayoutInflater.from(mActivity).inflate(
                    mActivity.getResources().getIdentifier(
                            "cmbc_dialog_pay_success", "layout",
                            mActivity.getPackageName()), null);
            window.setContentView(view);

            // Full width and 300dp tall, converted to pixels, anchored to the bottom with the
            // AnimBottom style.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(mActivity, 300.0F));// 设置宽高
            window.setGravity(Gravity.BOTTOM);

            window.setWindowAnimations(mActivity.getResources().getIdentifier(
                    "AnimBottom", "style", mActivity.getPackageName()));

            Button btn_confirm = (Button) view.findViewById(mActivity
                    .getResources().getIdentifier("mypay_btn_success", "id",
                            mActivity.getPackageName()));
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Clearing the flag before finish stops onDestroyView from also reporting a
                    // failure after this success result code 1.
                    BusinessData.getInstance().setCompleteTrade(false);
                    BusinessData
                            .getInstance()
                            .getCallback()
                            .onResult(1, "交易成功",
                                    "");
                    mActivity.finish();// 结束当前activity

                }
            });

        };
    };
    @Override
    public void onDestroyView() {
        // Result code 0 is sent only while the trade is still flagged incomplete and a callback
        // exists; BusinessData is then cleared.
        if (businessData.isCompleteTrade() && businessData.getCallback() != null) {
            businessData.getCallback()
                    .onResult(0, "交易失败", "");
            businessData.clear();
        }
        super.onDestroyView();
        // Drops the static button reference to this view after the view is torn down.
        btn_pay_confirm = null;
    }
}
