/*
 * Runs one card-reader payment or balance query for its host activity. onCreateView posts
 * START_BRUSH_CARD to the handler, which calls swipeCard; if the reader is not connected, the
 * connection screen is opened for a result, and onActivityResult calls swipeCard again when it
 * returns code 1. Once connected, the reader helper reports through mposTransListener: progress
 * steps swap the child view to password or deduction screens, and success or failure is posted to
 * the handler, which opens the signature, success or balance-result screen or shows an error
 * dialog. The isGetBanlance intent flag chooses between balance query and consume in swipeCard and
 * in the serial-check reply, and any of three broadcast actions finishes the host activity.
 */
package com.landania.pay.sdks.mpos.ui.consume;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.invoke.SDKCallBackSingle;
import com.landania.pay.sdks.mpos.base.MposConnectHelper;
import com.landania.pay.sdks.mpos.base.MposHelper;
import com.landania.pay.sdks.mpos.base.MposHelperFactory;
import com.landania.pay.sdks.mpos.base.MposTransData;
import com.landania.pay.sdks.mpos.base.MposTransListener;
import com.landania.pay.sdks.mpos.base.TransDataUtil;
import com.landania.pay.sdks.mpos.base.TransferStation;
import com.landania.pay.sdks.mpos.ui.conn.MposConnFragment;
import com.landania.pay.sdks.mpos.ui.other.ChaYuSuccessFragment;
import com.landania.pay.sdks.mpos.ui.sign.EleSignFragment;
import com.landania.pay.sdks.mpos.ui.sign.EleSignUploadSucessFragment;
import com.landania.pay.sdks.ui.SDKMainLayoutActivity;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.CustomDialog;
import com.landania.pay.sdks.utils.LoadingDialog;
import com.landania.pay.sdks.utils.ToastUtils;
import com.landania.pos.device.util.SpsoErrorMsgSingle;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class MposConsumeFragment extends Fragment implements View.OnClickListener {
    /**
     * Handler message codes; START_BRUSH_CARD is also the request code for the connection screen,
     * so onActivityResult matches on it.
     */
    private static final int START_BRUSH_CARD = 1;
    private static final int TRANS_SUCCESS = 2;
    private static final int TRANS_FAIL = 3;
    private View rootView;
    private Button controlBtn;
    private Activity mActivity;
    private MposTransData mposTransData;
    private MposConnectHelper mposConnectHelper;
    private Mybroadcastreceiver mybroadcastreceiver;
    /**
     * Set only for a consume, parsed from the "cardMoney" argument; it stays 0 during a balance
     * query.
     */
    private double money;
    private MposHelper mposHelper = null;
    private String transFailedMessage = "";
    /**
     * Becomes true the first time the handler runs START_BRUSH_CARD and is never reset, so from
     * then on btCancle refuses to close while the reader is connected.
     */
    private boolean start_brush_flag = false;
    private String deviceName;
    private String deviceId;
    /**
     * Set only when a balance query succeeds; onDestroyView reads it to decide whether to report a
     * failed query.
     */
    private boolean isChaYuSuccess;
    private boolean isGetBanlance;
    /**
     * Value 0, distinct from the three private codes above, so the handler can tell all four
     * apart.
     */
    protected static final int QUERY_BALANCE_SUCCESS = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mActivity = getActivity();
        rootView = inflater.inflate(
                getResources().getIdentifier("cmbc_consume_fragment", "layout",
                        mActivity.getPackageName()), container, false);
        controlBtn = (Button) rootView.findViewById(getResources()
                .getIdentifier("controlBtn", "id", mActivity.getPackageName()));
        controlBtn.setOnClickListener(this);
        mposConnectHelper = new MposConnectHelper();
        // The message is handled only after onCreateView returns, so isGetBanlance and the
        // receiver below are already set up when swipeCard first runs.
        handler.sendEmptyMessage(START_BRUSH_CARD);
        isGetBanlance = mActivity.getIntent().getBooleanExtra("isGetBanlance",
                false);
        registBrodcast();
        return rootView;
    }

    /**
     * Registers on the host activity for three actions; onDestroy unregisters the same receiver.
     */
    private void registBrodcast() {
        mybroadcastreceiver = new Mybroadcastreceiver();
        IntentFilter inft = new IntentFilter();
        inft.addAction("android.com.cmbc_kls.sk");
        inft.addAction("android.com.cmbc_kls.sk.fail");
        inft.addAction("android.com.cmbc_kls.sk.sucess");
        getActivity().registerReceiver(mybroadcastreceiver, inft);
    }

    /**
     * Each of the three registered actions has the same effect: the host activity is finished.
     */
    private class Mybroadcastreceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("android.com.cmbc_kls.sk")) {
                getActivity().finish();
            }
            if (intent.getAction().equalsIgnoreCase(
                    "android.com.cmbc_kls.sk.sucess")) {
                getActivity().finish();
            }
            if (intent.getAction().equalsIgnoreCase(
                    "android.com.cmbc_kls.sk.fail")) {
                getActivity().finish();
            }
        }
    }

    /**
     * Only the connection screen's result is handled: code 1 retries swipeCard, codes 0 and 2
     * finish the host activity, and any other code leaves the screen as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case START_BRUSH_CARD:
            switch (resultCode) {
            case 0:
                mActivity.finish();
                break;
            case 1:
                swipeCard();
                break;
            case 2:
                mActivity.finish();
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Can run twice, first from the handler and again after the connection screen returns, so
     * every step below must hold up when repeated.
     */
    void swipeCard() {
        Bundle bundle = getArguments();
        if (bundle != null && !isGetBanlance) {
            String cardMoney = bundle.getString("cardMoney");
            // A consume with no amount ends the screen at once; a non-numeric amount makes
            // Double.parseDouble throw NumberFormatException.
            if (CommonUtils.isEmpty(cardMoney)) {
                ToastUtils.show(mActivity, "金额不能为空！");
                mActivity.finish();
                return;
            }
            money = Double.parseDouble(cardMoney);
        }
        // The flag is set before any reader call so that later onProgress calls, which hand the
        // activity to the same singleton, see the right mode.
        if (isGetBanlance) {
            CheckPayStateSingle.getInstance().setUseOldUrlFlag(true);
        } else {
            CheckPayStateSingle.getInstance().setUseOldUrlFlag(false);
        }
        if (mposConnectHelper.isConnected()) {
            String modelName = TransferStation.getMposModel(mActivity);
            deviceName = TransferStation.getDeviceName(mActivity);
            // The helper is chosen by the stored reader model name, and the listener is attached
            // before initDevice so no callback is lost.
            mposHelper = MposHelperFactory.getMposHelperInstance(modelName);
            mposHelper.setTransListener(mposTransListener);
            if (isGetBanlance) {
                // A balance query passes a fixed number string to initDevice, while a consume
                // passes an empty string.
                mposHelper.initDevice(mActivity, "13800000000");
            } else {
                mposHelper.initDevice(mActivity, "");
            }
            deviceId = BusinessData.getInstance().getDeviceId();
            // With no bound device id the transaction starts at once. Otherwise getTermPara is
            // asked first, and its type 17 reply goes through checkSerial before the transaction
            // starts.
            if (CommonUtils.isEmpty(deviceId)) {
                // The child view is swapped to the card-swipe screen before the reader command is
                // issued.
                brushCard();
                if (isGetBanlance)
                    mposHelper.balanceTran();
                else
                    mposHelper.consume(money);
            } else {
                // This dialog is closed either by checkSerial or by a GETTERMPARA failure in
                // onTransFailed.
                LoadingDialog
                        .createLoadingDialog(mActivity, "正在检查终端设备，请稍等...");
                mposHelper.getTermPara();
            }
        } else {
            // 设备未连接，跳转到连接界面
            Intent intent = new Intent(getActivity(),
                    SDKMainLayoutActivity.class);
            intent.putExtra("fragmentBody", MposConnFragment.class.getName());
            intent.putExtra("hideWindowTitle", true);
            intent.putExtra("hideBottom", true);
            // The result comes back through onActivityResult with START_BRUSH_CARD as the request
            // code.
            startActivityForResult(intent, START_BRUSH_CARD);
        }
    }

    private void brushCard() {
        // 替换刷卡界面
        CommonUtils.changeChildFragment(mActivity, "fragment_container", this,
                new PosBrushCardFragment());
    }

    /**
     * Only GETTERMPARA, CONSUME and QUERY_BALANCE are acted on; other callback types are ignored.
     */
    private MposTransListener mposTransListener = new MposTransListener() {

        @Override
        public void onTransSucceed(int type, HashMap<String, String> result) {
            switch (type) {
            case MposTransData.GETTERMPARA:
                // 检查序列号，看是否是当前可用设备
                String pinpadSerial = result.get("pinpadSerial");
                boolean isAble = checkSerial(pinpadSerial);
                // On a serial mismatch nothing more starts here, because checkSerial has already
                // closed the device and shown the error dialog.
                if (isAble) {
                    brushCard();
                    if (isGetBanlance)
                        mposHelper.balanceTran();
                    else
                        mposHelper.consume(money);
                }
                break;
            case MposTransData.CONSUME:
                // The result map becomes the MposTransData that change2signup, change2sucess and
                // change2ChaYuSuccess pass on; the screen change runs on the handler's thread.
                mposTransData = TransDataUtil.getNewTransData(result);
                handler.sendEmptyMessage(TRANS_SUCCESS);
                break;
            case MposTransData.QUERY_BALANCE:
                mposTransData = TransDataUtil.getNewTransData(result);
                handler.sendEmptyMessage(QUERY_BALANCE_SUCCESS);
                break;
            }
        }

        @Override
        public void onProgress(int type, int step, String msg) {
            // The singleton is handed the current activity on every progress call, whatever the
            // type.
            CheckPayStateSingle cp = CheckPayStateSingle.getInstance();
            cp.setActivity(mActivity);
            switch (type) {
            case MposTransData.QUERY_BALANCE:
            case MposTransData.CONSUME:
                changeFragment(step);
                break;
            }

        }

        // Steps 3 and 4 both show the password screen and step 5 shows the deduction screen; any
        // other step leaves the current child view.
        private void changeFragment(int step) {
            switch (step) {
            case 3:
                inputPassword();
                break;
            case 4:
                inputPassword();
                break;
            case 5:
                cutMoney();
                break;
            }
        }

        @Override
        public void onTransFailed(int type, int step, String msg) {
            // A null or empty message is replaced by a default failure text, so the handler always
            // has something to show.
            if (msg != null && !msg.equals("")) {
                transFailedMessage = msg;
            } else {
                transFailedMessage = "交易失败";
            }
            switch (type) {
            case MposTransData.QUERY_BALANCE:
            case MposTransData.CONSUME:
                handler.sendEmptyMessage(TRANS_FAIL);
                break;
            // A failed serial check only closes the loading dialog, leaving the screen open with
            // no transaction started.
            case MposTransData.GETTERMPARA:
                LoadingDialog.closeDialog(mActivity);
                break;
            }

        }
    };

    /**
     * Reached only from the GETTERMPARA reply, which is requested only when deviceId is non-empty,
     * so deviceId is not null here. A null or different serial counts as a mismatch: the reader is
     * closed, a dialog names both serials, and false is returned.
     */
    protected boolean checkSerial(String pinpadSerial) {
        boolean isAble = true;
        if (deviceId.equals(pinpadSerial)) {
            LoadingDialog.closeDialog(mActivity);
        } else {
            mposConnectHelper.closeDevice(deviceName);
            LoadingDialog.closeDialog(mActivity);
            CustomDialog.createDialog(
                    mActivity,
                    "当前连接设备的序列号为：" + pinpadSerial + "，该设备不合法，请连接序列号为："
                            + deviceId + "的设备", true);
            isAble = false;
        }
        return isAble;
    }

    @SuppressWarnings("deprecation")
	public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case START_BRUSH_CARD:
                start_brush_flag = true;
                swipeCard();
                break;
            // The flag is set before finishing so onDestroyView does not report this query as
            // failed; change2ChaYuSuccess also finishes the activity itself.
            case QUERY_BALANCE_SUCCESS:
                isChaYuSuccess = true;
                change2ChaYuSuccess();
                mActivity.finish();
                break;
            case TRANS_SUCCESS:// 刷卡成功
                // The reader helper decides whether the result needs an electronic signature;
                // either way the host activity is finished after the next screen starts.
                if (mposHelper.isEleSign()) {
                    change2signup();
                } else {
                    change2sucess();
                }
                getActivity().finish();
                break;
            case TRANS_FAIL:
                // Nothing is shown once the activity is gone or finishing, because a dialog needs
                // a live activity.
                if (mActivity != null && !mActivity.isFinishing()) {
                    // Only an exact match on the user-cancel text skips the error dialog; it shows
                    // a toast and closes the screen instead.
                    if ("用户取消".equals(transFailedMessage)) {
                        ToastUtils.show(mActivity, "用户取消");
                        mActivity.finish();
                        break;
                    }
                    SpsoErrorMsgSingle spsoErrorMsgSingle = SpsoErrorMsgSingle
                            .getInstance();
                    // The gateway's error message when the singleton holds one, otherwise the
                    // reader's failure text (e.g. a decline from the online step at /lais).
                    if (!CommonUtils.isEmpty(spsoErrorMsgSingle
                            .getErrorMessage())) {
                        CustomDialog.createDialogErrorMessage(mActivity,
                                spsoErrorMsgSingle.getErrorCode(),
                                spsoErrorMsgSingle.getErrorMessage(),
                                spsoErrorMsgSingle.getMerchantSeq(), true);
                    } else {
                        CustomDialog.createDialog(mActivity, transFailedMessage, true);
                    }
                }
                break;
            }
        }
    };

	/**
	 * Opens the signature screen in landscape with every frame element hidden, passing the
	 * transaction as a serializable extra.
	 */
	public void change2signup() {
        Intent intent = new Intent(getActivity(),
                SDKMainLayoutActivity.class);
        intent.putExtra("fragmentBody", EleSignFragment.class.getName());
        intent.putExtra("showModel", "landscape");
        intent.putExtra("hideWindowTitle", true);
        intent.putExtra("hideHeader", true);
        intent.putExtra("hideBottom", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mposTransData", mposTransData);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void change2ChaYuSuccess() {
        Intent intent = new Intent(getActivity(),
                SDKMainLayoutActivity.class);
        intent.putExtra("fragmentBody", ChaYuSuccessFragment.class.getName());
        intent.putExtra("hideWindowTitle", true);
        intent.putExtra("hideHeader", false);
        intent.putExtra("hideBottom", true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mposTransData", mposTransData);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().finish();
    }

	/**
	 * When getIsShowSuccess is 0 the success is reported straight to the SDK caller instead of
	 * showing a screen: each activity in the stored list is finished, then the callback gets code
	 * 1 and a query string. The amount is multiplied by 100 through BigDecimal, and intValue drops
	 * any remaining fraction.
	 */
	public void change2sucess() {
        BusinessData businessData = BusinessData.getInstance();
        if (businessData.getIsShowSuccess() == 0) {
            List<Activity> actList = businessData.getListAct();
            for (Activity activity : actList) {
                activity.finish();
            }
            getActivity().finish();
            MposTransData mposTransData = MposConsumeFragment.this.mposTransData;
            BusinessData.getInstance()
                    .getCallback()
                    .onResult(
                            1,
                            "交易成功",
                            "amount="
                                    + new BigDecimal(
                                            MposConsumeFragment.this.mposTransData.amount)
                                            .multiply(new BigDecimal(100))
                                            .intValue()
                                    + "&transTime="
                                    + MposConsumeFragment.this.mposTransData.callBackTransTime
                                    + "&batchNo="
                                    + MposConsumeFragment.this.mposTransData.batchNo
                                    + "&voucherNo="
                                    + MposConsumeFragment.this.mposTransData.voucherNo
                                    + "&refNo="
                                    + MposConsumeFragment.this.mposTransData.refNo);
            // The shared data is cleared only after onResult has run, since the callback is
            // fetched from the same singleton.
            businessData.clear();
        } else {
            Intent intent = new Intent(getActivity(),
                    SDKMainLayoutActivity.class);
            intent.putExtra("fragmentBody",
                    EleSignUploadSucessFragment.class.getName());
            intent.putExtra("hideWindowTitle", true);
            intent.putExtra("hideHeader", true);
            intent.putExtra("hideBottom", true);
            Bundle bundle = new Bundle();
            bundle.putSerializable("mposTransData", mposTransData);
            intent.putExtras(bundle);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Reached for progress steps 3 and 4; it replaces whatever child is in "fragment_container".
     */
    private void inputPassword() {
        PasswordFragment fragment = new PasswordFragment();

        // 替换输密界面
        CommonUtils.changeChildFragment(mActivity, "fragment_container",
                MposConsumeFragment.this, fragment);
    }

    /**
     * Reached for progress step 5.
     */
    private void cutMoney() {
        CutMoneyFragment fragment = new CutMoneyFragment();
        // 替换扣款界面。
        CommonUtils.changeChildFragment(mActivity, "fragment_container",
                MposConsumeFragment.this, fragment);
    }

    /**
     * Both receivers are released here; the connect helper keeps its own receiver, so it must be
     * unregistered as well.
     */
    @Override
    public void onDestroy() {
        if (mybroadcastreceiver != null) {
            getActivity().unregisterReceiver(mybroadcastreceiver);
        }
        if (mposConnectHelper != null) {
            mposConnectHelper.unregistReceiver();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The button id is looked up by name at run time, the same way onCreateView found the
        // button.
        if (v.getId() == getResources().getIdentifier("controlBtn", "id",
                mActivity.getPackageName())) {
            btCancle();
        }
    }

    /**
     * While the reader is connected and a swipe has started, cancelling only shows a toast;
     * otherwise the activity ends with result 0.
     */
    public void btCancle() {
        if (mposConnectHelper.isConnected() && start_brush_flag) {
            ToastUtils.show(mActivity, mActivity.getString(getResources()
                    .getIdentifier("cmbc_sdk_trans_for_close_blueteeth_infor",
                            "string", mActivity.getPackageName())));
        } else {
            getActivity().setResult(0);
            getActivity().finish();
        }
    }
    
    /**
     * A balance query that ends without success, whether by failure, cancel or broadcast, reports
     * failure code 0 to the SDK listener once, when the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        if (!isChaYuSuccess && isGetBanlance) {
            SDKCallBackSingle.getInstance()
                    .getSdkTransListener().onTransFailed(0, "查询失败！");
        }
        super.onDestroyView();
    }
}
