/*
 * Finds, opens and closes a card terminal over Bluetooth for six model prefixes.
 * searchAndOpenDevice is the entry point: it builds a dialog and a main-thread Handler and asks
 * the listener for an MposHelper. If a vendor controller is already connected it reports success
 * at once. Otherwise it either reopens the remembered device on a worker thread or posts
 * SEARCH_POS to show a picker, whose BroadcastReceiver, registered by searchDevices, fills a
 * de-duplicated list; picking an entry opens it on a worker thread and the Handler receives the
 * result. The steps share mActivity, dialog, mReceiver and hasRegist, and unregistReceiver tears
 * down receiver, dialog and discovery.
 */
package com.landania.pay.sdks.mpos.base;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.landania.pay.sdks.mpos.listener.OpenDeviceListener;
import com.landania.pay.sdks.utils.CustomDialog;
import com.landania.pay.sdks.utils.DensityUtils;
import com.landicorp.newminsheng.CmbcPosController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MposConnectHelper {

    /**
     * Model keys: each is matched against Bluetooth device names and also handed to the listener,
     * which chooses the driver for it.
     */
    public static final String M35MODEL = "CMBC-A";
    public static final String M36MODEL = "CMBC-B";
    public static final String ME30MODEL = "CMBC-C";
    public static final String ME31MODEL = "CMBC-D";
    public static final String D180MODEL = "CMBC-E";
    public static final String M35FMODEL = "CMBC-F";

    /**
     * Model picked in the dialog, set just before that device is opened; null until a pick
     * succeeds in matching a model.
     */
    private String connectModel;

    /**
     * Message codes for the Handler built in searchAndOpenDevice: worker threads send the first
     * two after openDevice, the main flow sends SEARCH_POS.
     */
    private final int OPEN_SUCCESS = 0;
    private final int OPEN_FAILED = 1;
    private final int SEARCH_POS = 2;

    /**
     * Default adapter fetched once per instance; Android returns null here on hardware without
     * Bluetooth.
     */
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    MposHelper mposHelper;
    BroadcastReceiver mReceiver;
    Handler handler;
    Activity mActivity;
    /**
     * True from searchDevices registering mReceiver until one of the unregister paths runs, so
     * unregistReceiver skips a receiver already removed.
     */
    Boolean hasRegist = false;
    Dialog dialog;

    public MposConnectHelper() {
    }

    public String getConnectModel() {
        return connectModel;
    }

    public void setConnectModel(String connectModel) {
        this.connectModel = connectModel;
    }

    /**
     * Converts dp to pixels with rounding, e.g. density 2.0 and 10.3 dp give 20.6 + 0.5 = 21.1,
     * truncated to 21.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Chooses the vendor controller by the model's prefix and closes it: three prefixes use the
     * landicorp controller, two the newland one, one the pax one; null or unmatched models do
     * nothing.
     */
    public void closeDevice(String model) {

        if (model != null) {
            if (model.startsWith(M35MODEL)) {
                com.landicorp.newminsheng.CmbcPosController.getInstance().closeDevice();
            } else if (model.startsWith(M36MODEL)) {
                com.landicorp.newminsheng.CmbcPosController.getInstance().closeDevice();
            } else if (model.startsWith(ME30MODEL)) {
                com.newland.mispos.CmbcPosController.getInstance().closeDevice();
            } else if (model.startsWith(ME31MODEL)) {
                com.newland.mispos.CmbcPosController.getInstance().closeDevice();
            } else if (model.startsWith(D180MODEL)) {
                com.pax.mposapi.CmbcPosController.getInstance().closeDevice();
            } else if (model.startsWith(M35FMODEL)) {
                com.landicorp.newminsheng.CmbcPosController.getInstance().closeDevice();
            }
        }
    }

    /**
     * Returns the first model constant the name starts with, tested in declaration order, e.g.
     * "CMBC-C1234" gives ME30MODEL; null or unmatched names give the empty string, which the
     * picker treats as unsupported.
     */
    String getModelFromBluetoothName(String bluetoothName) {
        String model = "";
        if (bluetoothName != null) {
            if (bluetoothName.startsWith(M35MODEL)) {
                model = M35MODEL;
            } else if (bluetoothName.startsWith(M36MODEL)) {
                model = M36MODEL;
            } else if (bluetoothName.startsWith(ME30MODEL)) {
                model = ME30MODEL;
            } else if (bluetoothName.startsWith(ME31MODEL)) {
                model = ME31MODEL;
            } else if (bluetoothName.startsWith(D180MODEL)) {
                model = D180MODEL;
            } else if (bluetoothName.startsWith(M35FMODEL)) {
                model = M35FMODEL;
            }
        }
        return model;
    }

    /**
     * isContinueSearchMpos forces the picker even when a model is remembered. The Handler is
     * created on the calling thread, so this must be called where a Looper runs, normally the UI
     * thread, because handleMessage shows dialogs and toasts.
     */
    public void searchAndOpenDevice(final Activity mActivity,
            final OpenDeviceListener openDeviceListener, boolean isContinueSearchMpos) {

        this.mActivity = mActivity;
        // The theme, layout and view ids are looked up by name at runtime, so they must exist in
        // the host app's resources.
        dialog = new Dialog(mActivity,
                mActivity.getResources().getIdentifier("cmbc_sdk_MyDialogStyle", "style", mActivity.getPackageName()));

        handler = new Handler() {

            public void handleMessage(Message msg) {
                // Every message dismisses the dialog first; for SEARCH_POS the same dialog is then
                // refilled and shown again.
                dialog.dismiss();
                switch (msg.what) {
                    case OPEN_SUCCESS:
                        openDeviceListener.onOpenSuccess();

                        break;

                    case OPEN_FAILED:

                        Toast.makeText(mActivity, "连接POS失败", Toast.LENGTH_SHORT).show();
                        openDeviceListener.onOpenFail();

                        break;

                    case SEARCH_POS:

                        LayoutInflater inflater = (LayoutInflater) mActivity
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View view = inflater.inflate(mActivity.getResources().getIdentifier("cmbc_bluetooth_dialog", "layout",
                                mActivity.getPackageName()), null);
                        dialog.setContentView(view);
                        // The view was inflated without a parent, so it only has layout params
                        // once setContentView has attached it; the dialog is then sized to 300 by
                        // 400 dp.
                        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        layoutParams.width = DensityUtils.dp2px(mActivity, 300);
                        layoutParams.height = DensityUtils.dp2px(mActivity, 400);
                        view.setLayoutParams(layoutParams);
                        ImageView cancel = (ImageView) view.findViewById(mActivity.getResources().getIdentifier("cancel", "id",
                                mActivity.getPackageName()));
                        cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Cancel stops discovery, reports failure and unregisters; the
                                // catch covers a receiver that is no longer registered, for which
                                // unregisterReceiver throws.
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                    mBluetoothAdapter.cancelDiscovery();

                                    openDeviceListener.onOpenFail();
                                    try {
                                        mActivity.unregisterReceiver(mReceiver);
                                        hasRegist = false;

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        final ListView listView = (ListView) view.findViewById(mActivity.getResources().getIdentifier("list", "id",
                                mActivity.getPackageName()));
                        dialog.setCanceledOnTouchOutside(false);
                        // The dialog can then only be closed through the cancel icon or by picking
                        // a device.
                        dialog.setCancelable(false);
                        dialog.show();
                        try {
                            final List<MposDeviceInfo> deviceInfoList = new ArrayList<MposDeviceInfo>();
                            final DeviceInfoListAdapter adapter = new DeviceInfoListAdapter(mActivity,
                                    deviceInfoList);
                            listView.setAdapter(adapter);
                            // Addresses already listed, so repeated ACTION_FOUND broadcasts for
                            // one device produce a single row.
                            final Set<String> deviceSet = new HashSet<String>();
                            mReceiver = new BroadcastReceiver() {

                                @Override
                                public void onReceive(Context context,
                                        Intent intent) {
                                    String action = intent.getAction();

                                    // When discovery finds a device
                                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                                        // Get the BluetoothDevice object from the Intent
                                        BluetoothDevice device = intent
                                                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                                        MposDeviceInfo mposDeviceInfo = new MposDeviceInfo();
                                        mposDeviceInfo.setName(device.getName());
                                        mposDeviceInfo.setIdentifier(device.getAddress());

                                        // A device is listed when its name contains any of the six
                                        // model strings and its address is not yet in deviceSet;
                                        // other devices are ignored.
                                        if (device != null
                                                && device.getName() != null
                                                && (device.getName().contains(M35MODEL) || (device.getName()
                                                        .contains(M36MODEL)
                                                        || device.getName().contains(ME30MODEL) || device.getName()
                                                        .contains(ME31MODEL))

                                                || device.getName().contains(M35FMODEL) || device.getName()
                                                .contains(D180MODEL))
                                                && !deviceSet.contains(mposDeviceInfo.getIdentifier())) {
                                            // 将该mposDeviceInfo加入list
                                            deviceInfoList.add(mposDeviceInfo);
                                            adapter.notifyDataSetChanged();
                                            deviceSet.add(mposDeviceInfo.getIdentifier());
                                        }
                                    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                                    }
                                }
                            };
                            // mReceiver has to be assigned before this call because searchDevices
                            // registers it; the item listener set below reads the same
                            // deviceInfoList the receiver keeps filling.
                            searchDevices(mActivity);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                String model;

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Discovery is stopped and the receiver unregistered before
                                    // opening, so no further rows arrive while the connection is
                                    // attempted.
                                    dialog.dismiss();
                                    try {
                                        mBluetoothAdapter.cancelDiscovery();
                                        mActivity.unregisterReceiver(mReceiver);
                                        hasRegist = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    final MposDeviceInfo deviceInfo = deviceInfoList.get(position);
                                    if (deviceInfo != null) {
                                        // The list accepts names that merely contain a model
                                        // string, but this match is by prefix, so a name such as
                                        // "X-CMBC-A" is shown yet gets the empty model and the
                                        // unsupported-device path.
                                        model = getModelFromBluetoothName(deviceInfo.getName());
                                        if (model.equals("")) {
                                            dialog.dismiss();
                                            Toast.makeText(mActivity, "不支持的设备", Toast.LENGTH_SHORT).show();
                                            openDeviceListener
                                                    .onOpenFail();

                                        } else {
                                            setConnectModel(model);
                                            // The listener supplies a helper for the picked model,
                                            // replacing the one obtained earlier for the
                                            // remembered or default model.
                                            mposHelper = openDeviceListener
                                                    .beforeOpenDevice(model);
                                            Toast.makeText(mActivity, "默认蓝牙配对密码为终端S/N后四位", Toast.LENGTH_LONG).show();
                                            // openDevice runs off the UI thread; its outcome
                                            // returns through handler, which dismisses the dialog
                                            // and calls the listener on the main thread.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    boolean isOpen = mposHelper
                                                            .openDevice(deviceInfo
                                                                    .getIdentifier()); // 打开设备
                                                    Message msg = new Message();
                                                    msg.obj = model;
                                                    if (isOpen) {
                                                        msg.what = OPEN_SUCCESS;
                                                        // Only a successful open records address, name and
                                                        // model; a later call reads the model and address
                                                        // back to skip the picker.
                                                        TransferStation.setMposIdentifier(mActivity, deviceInfo.getIdentifier());
                                                        TransferStation.setDeviceName(mActivity, deviceInfo.getName());
                                                        TransferStation.setMposModel(mActivity, model);
                                                    } else {
                                                        msg.what = OPEN_FAILED;
                                                    }
                                                    handler.sendMessage(msg);

                                                }
                                            }).start();

                                        }
                                    }

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }

        };

        // Model recorded by an earlier successful open; when it is empty, M35MODEL is used to
        // obtain a helper.
        String model = TransferStation.getMposModel(mActivity);

        if (TextUtils.isEmpty(model)) {
            mposHelper = openDeviceListener.beforeOpenDevice(M35MODEL);
        } else {
            mposHelper = openDeviceListener.beforeOpenDevice(model);
        }

        // A connection on any of the three vendor controllers counts, whatever model is stored; no
        // dialog is shown in this case.
        if (isConnected()) {
            openDeviceListener.onOpenSuccess();
            // 若蓝牙设备已经连上 直接启动交易
        } else {
            final String identifier = TransferStation.getMposIdentifier(mActivity);
            // No remembered model, or a caller-requested rescan, shows the picker; otherwise the
            // remembered address is reopened in the background without showing the picker.
            if (TextUtils.isEmpty(model) || isContinueSearchMpos) {
                handler.sendEmptyMessage(SEARCH_POS);
            } else {
                // 蓝牙设备没有连上 试图重新启动
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        boolean isOpen = mposHelper.openDevice(identifier);
                        Message msg = new Message();
                        msg.obj = model;
                        if (isOpen) {
                            msg.what = OPEN_SUCCESS;
                        } else {
                            msg.what = OPEN_FAILED;
                        }
                        handler.sendMessage(msg);
                    }
                }).start();
            }

        }

    }

    /**
     * True when any vendor controller reports a connection, independent of connectModel.
     */
    public boolean isConnected() {
        return com.newland.mispos.CmbcPosController.getInstance().isConnected()
                || com.landicorp.newminsheng.CmbcPosController.getInstance().isConnected()
                || com.pax.mposapi.CmbcPosController.getInstance().isConnected();
    }

    /**
     * Registers mReceiver, which must already be set, for found devices and discovery end, then
     * starts discovery; if Bluetooth is off it requests enabling and moves the wait and the
     * discovery start to a worker thread.
     */
    public void searchDevices(Context mActivity) {
        // Register the BroadcastReceiver

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter discoveryFinishedFilter = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The same receiver is registered under two filters; a single unregisterReceiver call
        // later removes both registrations.
        mActivity.registerReceiver(mReceiver, filter);
        mActivity.registerReceiver(mReceiver, discoveryFinishedFilter);
        hasRegist = true;
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            // The wait runs on a worker thread; the dialog is posted back to the calling thread.
            final Handler callerHandler = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int count = 0;

                    // 最多重试5次打开蓝牙，每次间隔1秒
                    do {
                        // Each pass first checks the adapter: once enabled, discovery starts and
                        // the thread ends without any dialog; otherwise enabling is requested
                        // again and the thread sleeps one second.
                        if (mBluetoothAdapter.isEnabled()) {
                            mBluetoothAdapter.startDiscovery();
                            return;
                        }
                        count++;
                        try {

                            mBluetoothAdapter.enable();
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (count < 5 || mBluetoothAdapter.isEnabled());
                    // Reached only when the adapter is still off after five passes; the warning is
                    // posted to the caller's thread and discovery is attempted anyway.
                    callerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the mActivity field set by searchAndOpenDevice, since the
                            // method parameter is only a Context.
                            CustomDialog
                                    .createDialog(
                                            MposConnectHelper.this.mActivity,
                                            "蓝牙无法连接，请检查是否禁止蓝牙打开权限，或手动打开蓝牙...",
                                            true);
                        }
                    });
                    mBluetoothAdapter.startDiscovery();
                }
            }).start();
            return;
        }
        mBluetoothAdapter.startDiscovery();

    }

    /**
     * Unregisters only while hasRegist is true, catching a receiver already removed elsewhere,
     * then dismisses a showing dialog and stops a running discovery.
     */
    public void unregistReceiver() {
        if (null != mReceiver && hasRegist) {
            try {
                mActivity.unregisterReceiver(mReceiver);
                hasRegist = false;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

    }

}
