/*
 * A fragment that reads order fields from a form, posts them to a server to create an order, and
 * hands the server's reply to SDKTrade.invokePaySDK. onCreateView inflates the layout, binds the
 * fields in initView and turns SDK logging on. onResume fills the date, time and order number
 * fields from the current clock. A click on the consume button shows a loading dialog and calls
 * xiaofei, which reads the form through getParameters on a background thread, posts it, closes the
 * dialog and starts the payment. consume and setParas put the same payment behind terminal setup:
 * they read terminal parameters, then set them, then call xiaofei.
 */
package com.landania.pay.sdks.test;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zendalin.activity.R;
import com.landania.pay.sdks.invoke.SDKTrade;
import com.landania.pay.sdks.invoke.SDKTransListener;
import com.landania.pay.sdks.invoke.TradeListener;
import com.landania.pay.sdks.log.LogUtil;
import com.landania.pay.sdks.network.HttpsClient;
import com.landania.pay.sdks.utils.LoadingDialog;
import com.landania.pay.sdks.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TestReceiveOrderFragment extends Fragment {

    /**
     * Captured in onCreateView. The click handler, the worker thread and all callbacks use it, so
     * it must be set before any click.
     */
    private FragmentActivity activity;
    private Button btn_consume;
    /**
     * Holds the server reply from the most recent xiaofei request; it is written on the worker
     * thread.
     */
    private String orderinfo = "";
    private EditText tv_platformId, et_merchantNum, et_merchantName, et_amountTxt, et_orderInfo,
            et_orderNo, et_address, et_trans_date, et_trans_time,
            et_remark, et_landi_m36_print_flag, et_defaultTradeType, et_selectTradeType;
    String platformId;
    String merchantNum;
    String merchantName;
    String amountTxt;
    String bussinessContext;
    String orderInfo;
    String merchantSeq;
    String selectTradeType;
    String remark;
    private String defaultTradeType;
    private EditText etIsConfirm;
    private EditText etIsShowSuccess;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cmbc_test_receive_order, null);
        activity = getActivity();
        initView(view);
        // SDK logging is switched on each time the view is created.
        SDKTrade.getInstance().setShowLog(true);
        LogUtil.e("","taskId:"+activity.getTaskId()+" ,"+"TestReceiveOrderFragment");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private LoadingDialog dialog;

    private void initView(View v) {
        // The consume button comes from the hosting activity's layout, while every other field
        // comes from the inflated view v. The activity must already contain that button when
        // initView runs.
        btn_consume = (Button) activity.findViewById(R.style.TextAppearance_AppCompat_Body1);
        tv_platformId = (EditText) v.findViewById(R.style.TextAppearance_AppCompat_Title);
        et_merchantNum = (EditText) v.findViewById(R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Large);
        et_merchantName = (EditText) v.findViewById(R.style.TextAppearance_AppCompat_Title_Inverse);
        et_amountTxt = (EditText) v.findViewById(R.style.TextAppearance_AppCompat_Widget_ActionBar_Menu);
        et_orderInfo = (EditText) v.findViewById(R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle);
        et_orderNo = (EditText) v.findViewById(R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse);
        et_address = (EditText) v.findViewById(R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
        et_remark = (EditText) v.findViewById(R.style.TextAppearance_AppCompat_Widget_PopupMenu_Large);
        et_trans_date = (EditText) v.findViewById(R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse);
        et_trans_time = (EditText) v.findViewById(R.style.TextAppearance_AppCompat_Widget_ActionMode_Subtitle);
        et_landi_m36_print_flag = (EditText) v.findViewById(R.style.TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse);
        et_defaultTradeType = (EditText) v.findViewById(R.style.TextAppearance_AppCompat_Button);
        et_selectTradeType = (EditText) v.findViewById(R.style.TextAppearance_AppCompat_Display2);
        etIsConfirm = (EditText) v.findViewById(R.style.TextAppearance_AppCompat_Widget_ActionMode_Title);
        etIsShowSuccess = (EditText) v.findViewById(R.style.TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse);

        btn_consume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is opened here on the UI thread and closed inside xiaofei's worker
                // only after the post returns, so it stays up for the whole request.
                LoadingDialog.createLoadingDialog(activity, "请稍等...");
                xiaofei();
            }
        });

    }

    /**
     * 消费
     */
    protected void consume() {
        // Step one of the setup chain. Only a successful read of terminal parameters moves on to
        // setParas; a failure toasts the code and message and stops the chain.
        Map<String, String> paras = new HashMap<>();
        paras.put("transName", "GetTermPara");
        paras.put("packageName", this.getActivity().getPackageName());
        SDKTrade.getInstance().getTermPara(activity, paras, new SDKTransListener() {
            @Override
            public void onTransSucceed(Map<String, String> map) {
                ToastUtils.show(activity, "查询成功，pinpadSerial:" + map.get("pinpadSerial") + " ,version:" + map.get("version") + " ,model:" + map.get("model"));
                setParas();//先有设备才绑定商户号
            }

            @Override
            public void onTransFailed(int i, String s) {
                ToastUtils.show(activity, "失败 ,errorCode:" + i + " ,message" + s);
            }
        });

    }

    /**
     * 设置终端参数
     */
    protected void setParas() {
        // Step two of the chain. xiaofei starts only when this call succeeds, so this path never
        // launches a payment unless both setup calls have succeeded.
        HashMap<String, String> paras = new HashMap<>();
        paras.put("merchantName", "测试商户");
        paras.put("transName", "SetTermPara");
        paras.put("packageName", this.getActivity().getPackageName());

        SDKTrade.getInstance().setTermPara(activity, paras, new SDKTransListener() {
            @Override
            public void onTransSucceed(Map<String, String> map) {
                ToastUtils.show(activity, "成功");
                xiaofei();
            }

            @Override
            public void onTransFailed(int i, String s) {
                ToastUtils.show(activity, "失败 ,errorCode:" + i + " ,message" + s);
            }
        });
    }

    /**
     * 消费
     */
    protected void xiaofei() {
        // The request runs on a new thread because HttpsClient.post returns its reply directly.
        // getParameters therefore reads the EditTexts from this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Map<String, String> paras = getParameters();
                // The order endpoint comes from the system property cmbc.demoReceiveOrderUrl, and
                // the built-in address is used when that property is unset.
                String getEncryptPayInfo = System.getProperty("cmbc.demoReceiveOrderUrl", "http://203.0.113.10/merchantdemo/lcbpServlet");
                orderinfo = HttpsClient.post(getEncryptPayInfo, paras);//请求服务器生成订单信息
                SDKTrade sdkTrade = SDKTrade.getInstance();
                // The dialog is closed before the SDK is invoked, so it is already gone whether or
                // not the payment screen appears.
                LoadingDialog.closeDialog(activity);
                // The reply is passed to the SDK unchanged, with "0" as the third argument. The
                // outcome arrives in onResult, where it is both logged and toasted.
                sdkTrade.invokePaySDK(activity, orderinfo, "0", new TradeListener() {
                    @Override
                    public void onResult(int errorCode, String errorMsg, String remark) {
                        LogUtil.e("", "errorCode：" + errorCode + " ,errorMsg：" + errorMsg+",remark:"+remark);
                        ToastUtils.show(activity, "errorCode：" + errorCode + " ,errorMsg：" + errorMsg+",remark:"+remark);
                    }

                });
            }
        }).start();
    }

    @Override
    public void onResume() {
        // A single Date feeds all three fields, so they agree with one another. The order number
        // is "cmbc" followed by the 8-digit date field and then the 6-digit time field; a time
        // field of 134414 ends the number in 134414. Each resume overwrites any edits in these
        // fields.
        Date dt = new Date();
        et_trans_date.setText(new SimpleDateFormat("yyyyMMdd").format(dt));
        et_trans_time.setText(new SimpleDateFormat("HHmmss").format(dt));
        et_orderNo.setText("cmbc"+new SimpleDateFormat("yyyyMMddHHmmss").format(dt));
        super.onResume();

    }

    //订单信息：
    public Map<String, String> getParameters() {
        // Reads every form field on each call and trims only printFlag, isConfirm and
        // isShowSuccess; the other values are sent as typed, empty strings included. The fields
        // merchantNum and defaultTradeType are overwritten, while the other values live in locals
        // that shadow same-named fields. et_address is sent as notifyUrl, et_orderNo as
        // merchantSeq, et_amountTxt as amount, and name is fixed to contextCreate.
        Map<String, String> map = new HashMap<>();
        String platformId = tv_platformId.getText().toString();
        merchantNum = et_merchantNum.getText().toString();
        String merchantName = et_merchantName.getText().toString();
        String amountTxt = et_amountTxt.getText().toString();
        String orderInfo = et_orderInfo.getText().toString();
        String merchantSeq = et_orderNo.getText().toString();
        String address = et_address.getText().toString();
        String transDate = et_trans_date.getText().toString();
        String transTime = et_trans_time.getText().toString();
        String printFlag = et_landi_m36_print_flag.getText().toString().trim();
        String isConfirm = etIsConfirm.getText().toString().trim();
        String remark = et_remark.getText().toString();
        String isShowSuccess = etIsShowSuccess.getText().toString().trim();

        defaultTradeType = et_defaultTradeType.getText().toString();
        String selectTradeType = et_selectTradeType.getText().toString();
        map.put("name", "contextCreate");
        map.put("platformId", platformId);
        map.put("defaultTradeType", defaultTradeType);
        map.put("merchantName", merchantName);
        map.put("merchantNum", merchantNum);
        map.put("notifyUrl", address);
        map.put("orderInfo", orderInfo);
        map.put("merchantSeq", merchantSeq);
        map.put("transDate", transDate);
        map.put("transTime", transTime);
        map.put("printFlag", printFlag);
        map.put("isConfirm", isConfirm);
        map.put("isShowSuccess", isShowSuccess);
        map.put("remark", remark);
        map.put("selectTradeType", selectTradeType);
        map.put("amount", amountTxt);

        return map;
    }

}
