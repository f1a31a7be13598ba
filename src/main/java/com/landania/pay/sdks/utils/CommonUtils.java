/*
 * Support routines for the payment SDK screens. They cover device readiness checks, a network
 * test, random bytes and their hex text, fragment swapping by resource name, and the end of a
 * payment. payResultProcessing polls QueryPayInfoService on a Timer that the caller supplies. It
 * then sends a finished trade to jumpPaySucess, or a failure or timeout message to CustomDialog.
 * jumpPaySucess works on the shared BusinessData singleton: it either ends the flow through the
 * registered callback, or opens the success screen.
 */
package com.landania.pay.sdks.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.landania.pay.sdks.exception.SDKException;
import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.invoke.QueryPayInfoService;
import com.landania.pay.sdks.mpos.base.GpsHelper;
import com.landania.pay.sdks.ui.PaySucessFragment;
import com.landania.pay.sdks.ui.SDKMainLayoutActivity;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CommonUtils {

    /**
     * 判断sd卡的存在及写保护，判断蓝牙的存在及开关状态，是否获取gps
     */
    public void check(Context context) {
        // The checks run in the order storage, Bluetooth, location, and only the first failing one
        // shows a Toast; later checks are skipped.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, "SDCard不存在或者写保护", Toast.LENGTH_SHORT).show();
        } else {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            if (bluetoothAdapter == null) {
                Toast.makeText(context, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            } else {
                if (!bluetoothAdapter.isEnabled()) {
                    // When Bluetooth is off, context must be a FragmentActivity or the cast throws
                    // ClassCastException; the enable request uses request code 2, so its answer
                    // arrives in that activity's onActivityResult.
                    Intent enableintent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    ((FragmentActivity) context).startActivityForResult(enableintent,
                            2);
                    Toast.makeText(context, "请开启蓝牙（默认pos密码后4位）",
                            Toast.LENGTH_SHORT).show();
                } else {
                    GpsHelper gpsHelper = GpsHelper.getInstace(context);
                    // Reached only when storage and Bluetooth both pass; the Toast fires only when
                    // GpsHelper returns exactly the string E0,N0.
                    if (gpsHelper.getGps().equals("E0,N0")) {
                        Toast.makeText(context, "未获取你的位置", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }
    }

    /**
     * 检查网络
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context or no active network gives false; otherwise the active network's
        // isAvailable decides.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 系统按键返回
     */
    public static void goBack() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // Starts a separate shell process that sends key code 4, the Android back key; exec
            // returns without waiting, and an IOException is only printed.
            runtime.exec("input keyevent 4");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成8字节随机数
     */
    public byte[] getRandomKeyByte() {
        // Each call draws 8 fresh seed bytes; passed through convert they become 16 hex
        // characters.
        return SecureRandom.getSeed(8);
    }

    /**
     * 将字节数组转换为十六进制字符串
     */
    public String convert(byte[] data) {
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // Shifting a negative byte sign-extends it, but convertDigit masks to 4 bits: byte
            // 0xAB is -85, -85 >> 4 is -6, and -6 & 0x0f is 10, giving a; -85 & 0x0f is 11, giving
            // b, so the pair is ab.
            sb.append(convertDigit((data[i]) >> 4));
            sb.append(convertDigit((data[i]) & 0x0f));
        }
        return sb.toString();
    }

    /**
     * 将int的低4位转换为16进制字符
     */
    private static char convertDigit(int value) {
        value &= 0x0f;
        if (value >= 10)
            return ((char) (value - 10 + 'a'));
        else
            return ((char) (value + '0'));
    }

    /**
     * 改变所在的Frgment
     *
     * @param frameLayoutId 容器布局的id名称
     * @param f 要显示的Fragment
     */
    public static void changeChildFragment(Context context, String frameLayoutId, Fragment currentFragment, Fragment f) {
        FragmentManager fm = currentFragment.getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The container id is resolved by name at runtime through getIdentifier, which gives 0 for
        // an unknown name; it must lie inside currentFragment's view, since the child manager is
        // used.
        ft.replace(context.getResources().getIdentifier(frameLayoutId, "id", context.getPackageName()), f);
        // The swap goes through even after the host has saved its state, but it may then be lost
        // on restore.
        ft.commitAllowingStateLoss();
    }

    /**
     * 字符串null值的判断
     */
    public static boolean isEmpty(String str) {
        // True for null, blank text, or the word null in any case after trimming: "  NULL " trims
        // to NULL and returns true, while "0" returns false.
        return str == null ? true : "".equalsIgnoreCase(str.trim()) || "null".equalsIgnoreCase(str.trim()) ? true : false;
    }

    /**
     * 跳转交易成功界面
     */
    public static void jumpPaySucess(Activity activity, JSONObject object) {
        BusinessData businessData = BusinessData.getInstance();
        businessData.setCompleteTrade(false);
        // A value of 0 means no success screen: every registered activity that is not already
        // finishing is finished, and the result goes straight to the callback.
        if (businessData.getIsShowSuccess() == 0) {
            List<Activity> list = businessData.getListAct();
            for (Activity a : list) {
                if (!a.isFinishing()) {
                    a.finish();
                }
            }
            // The result string is built from the response and the stored order date: amount 12.00
            // gives amount=12.00&transTime= followed by getOrderDate, which is read before clear
            // runs.
            businessData.getCallback().onResult(
                    ConstantValue.CALLBACK_CODE_SUCCESS,
                    ConstantValue.CALLBACK_MSG_SUCCESS,
                    "amount=" + object.optString("amount") + "&transTime=" + businessData.getOrderDate());
            businessData.clear();
        } else {
            // Otherwise the success fragment opens in a titleless window; optString yields an
            // empty string for any key missing from object.
            Intent intent = new Intent(activity, SDKMainLayoutActivity.class);
            intent.putExtra(ConstantValue.fragmentBody, PaySucessFragment.class.getName());
            intent.putExtra(ConstantValue.hideWindowTitle, true);
            intent.putExtra("orderInfo", object.optString("orderInfo"));
            intent.putExtra("merchantSeq", object.optString("merchantSeq"));
            intent.putExtra("amount", object.optString("amount"));
            intent.putExtra("orderDate", object.optString("orderDate"));
            intent.putExtra("merchantName", object.optString("merchantName"));
            activity.startActivity(intent);
        }
    }


    /**
     * 支付结果查询处理，每3秒查询一次，最多40次
     *
     * @param act
     * @param type
     * @param timer
     * @param isShowLoading
     */
    public static void payResultProcessing(final Activity act, final String type, final Timer timer, final boolean isShowLoading) {
        // Delay 0 and period 3000 ms: the first query runs at once, and later ones start about 3 s
        // apart on the Timer's single thread, so a slow query delays the next.
        timer.schedule(new TimerTask() {
            int i = 0;
            private JSONObject queryResult;

            @Override
            public void run() {
                QueryPayInfoService queryService = new QueryPayInfoService();
                try {
                    queryResult = queryService.execute(act, isShowLoading, type, true);
                    if (queryResult != null) {
                        // getString throws when tradeStatus is absent, and the general catch below
                        // only prints that, so polling continues; any status other than S or E
                        // also keeps polling.
                        if ("S".equals(queryResult.getString("tradeStatus"))) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            // Called on the Timer thread; cancelling from inside run stops later
                            // runs but lets this one finish.
                            jumpPaySucess(act, queryResult);//支付成功
                        } else if ("E".equals(queryResult.getString("tradeStatus"))) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            CustomDialog.createDialog(act, ConstantValue.PAYFAILD, true);//支付失败
                        }
                        // i counts only non-null answers, so at 3 s spacing the timeout dialog
                        // comes no sooner than about 117 s after the first query (40th answer at
                        // 39 × 3 s).
                        i++;
                        if (i == 40) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            CustomDialog.createDialog(act, "查询交易超时！", true);//查询交易超时
                        }
                    }
                } catch (SDKException e) {
                    // An SDKException cancels the Timer, so it stops all later queries. Other
                    // exceptions are printed, and polling goes on.
                    if (timer != null) {
                        timer.cancel();
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 3000);
    }

}
