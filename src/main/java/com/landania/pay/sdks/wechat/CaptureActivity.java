/*
 * Runs a payment scan and sends the scanned text to the server for payment. On an SPOS device the
 * scan goes to PosAppUtil's scan helper and the result comes back through a listener. Otherwise
 * the activity shows a camera preview and opens the camera once the surface exists, either in
 * surfaceCreated or in initSurfaceView on a later resume, then creates a CaptureActivityHandler;
 * decoded camera results enter through handleDecode. Both paths end in requestServerPay, which
 * calls ReceivePayInfoService on a worker thread and, for a pending trade, lends the activity's
 * Timer to CommonUtils for polling.
 */
package com.landania.pay.sdks.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.landania.pay.sdks.exception.SDKException;
import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.invoke.ReceivePayInfoService;
import com.landania.pay.sdks.invoke.SDKTrade;
import com.landania.pay.sdks.invoke.SDKTransListener;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.CustomDialog;
import com.landania.pay.sdks.utils.ToastUtils;
import com.landania.pay.sdks.wechat.camera.CameraManager;
import com.landania.pay.sdks.wechat.decoding.CaptureActivityHandler;
import com.landania.pay.sdks.wechat.decoding.InactivityTimer;
import com.landania.pay.sdks.wechat.view.ViewfinderView;
import com.landania.pos.device.util.PosAppUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity opens the camera and scans a barcode, or uses the device
 * scanner on SPOS devices, and then sends the scanned content for payment.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Static, so it outlives each instance; other classes read it through getOrientationFlag. It
     * is refreshed on each camera-path resume and keeps its value when the orientation is neither
     * portrait nor landscape.
     */
    private static boolean mOrientationFlag = true;
    /**
     * Created only after the camera opens and cleared on pause, so getHandler returns null in
     * between.
     */
    private CaptureActivityHandler mHandler;
    private ViewfinderView viewfinderView;
    /**
     * True while the preview surface exists, so a resume can open the camera at once instead of
     * waiting for surfaceCreated.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;
    private static final long VIBRATE_DURATION = 200L;
    private Activity act;

    private SurfaceView surfaceView;

    /**
     * Lent to CommonUtils for result polling when a trade comes back pending; cancelled in
     * onDestroy.
     */
    protected Timer timer;

    private boolean isSPOS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isSPOS = SDKTrade.getInstance().isSPOS(this);
        act = this;
        this.timer = new Timer();
        // The SPOS path never inflates the layout or builds the camera objects, so surfaceView,
        // viewfinderView and inactivityTimer stay null there. onResume, onPause and onDestroy skip
        // their camera steps when isSPOS is set.
        if (isSPOS) {
            smposScan();
        } else {
            // Layout and view ids are resolved by name at run time, so the host app's resources
            // must contain these names.
            setContentView(getResources().getIdentifier("cmbc_activity_capture",
                    "layout", act.getPackageName()));
            surfaceView = (SurfaceView) findViewById(getResources()
                    .getIdentifier("preview_view", "id", act.getPackageName()));
            CameraManager.init(act);
            viewfinderView = (ViewfinderView) findViewById(getResources()
                    .getIdentifier("viewfinder_view", "id",
                            act.getPackageName()));
            hasSurface = false;
            inactivityTimer = new InactivityTimer(act);
        }

        // 把当前Activity存入list
        BusinessData.getInstance().getListAct().add(this);
    }

    private void smposScan() {
        PosAppUtil.getInstance().ScanHelper(act, 1, new SDKTransListener() {

            @Override
            public void onTransSucceed(Map<String, String> resultMap) {
                String orderInfo = resultMap.get("result");

                if (orderInfo.equals("")) {
                    ToastUtils.show(act, "扫描结果为空，请重新扫描！");
                    act.finish();
                } else {
                    requestServerPay(orderInfo);
                }
            }

            @Override
            public void onTransFailed(int errCode, final String failureMessage) {
                ToastUtils.show(act, failureMessage);
                act.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The camera is set up on every resume because onPause releases it.
        if (!isSPOS) {
            // camera stuff
            setOrientation();

            initSurfaceView();
        }

    }

    private void initSurfaceView() {

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push buffers are needed for camera preview on older Android releases; newer ones
            // ignore the setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // These nulls are what CaptureActivityHandler receives when initCamera creates it.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) act
                .getSystemService(AUDIO_SERVICE);
        // The beep plays only in normal ringer mode, while vibration stays on regardless.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isSPOS) {
            closeDevice();
        }
    }

    private void closeDevice() {
        if (mHandler != null) {
            // The decode handler stops before the camera driver closes. Clearing it lets the next
            // initCamera build a fresh one.
            mHandler.quitSynchronously();
            mHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        if (this.timer != null) {
            this.timer.cancel();
        }

        if (!isSPOS) {
            // inactivityTimer exists only on the camera path.
            inactivityTimer.shutdown();
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onDestroy();
    }

    /**
     * Reports activity to the inactivity timer and gives sound and vibration feedback, then takes
     * the same empty-or-pay branch as the SPOS listener.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String orderInfo = result.getText();

        if (orderInfo.equals("")) {
            ToastUtils.show(act, "扫描结果为空，请重新扫描！");
            act.finish();
        } else {
            requestServerPay(orderInfo);
        }
    }

    private void requestServerPay(final String orderInfo) {
        // The payment request runs on a new thread so the network call stays off the UI thread.
        new Thread(new Runnable() {
            private JSONObject payResultObj;

            @Override
            public void run() {
                BusinessData.getInstance().setCompleteTrade(false);
                ReceivePayInfoService service = new ReceivePayInfoService();
                try {
                    // A null result leaves the activity as it is. Status S opens the success
                    // screen and E shows a failure dialog. R starts polling in mode "2" with this
                    // activity's timer, and any other status does nothing.
                    payResultObj = service.execute(act, true, "2", orderInfo,
                            true);
                    if (payResultObj != null) {
                        String tradeStatus = payResultObj
                                .getString("tradeStatus");
                        if ("S".equalsIgnoreCase(tradeStatus)) {
                            CommonUtils.jumpPaySucess(act, payResultObj);
                        } else if ("E".equalsIgnoreCase(tradeStatus)) {
                            CustomDialog.createDialog(act, "交易失败！", true);

                        } else if ("R".equalsIgnoreCase(tradeStatus)) {
                            // 查询支付结果
                            CommonUtils.payResultProcessing(act, "2",
                                    CaptureActivity.this.timer, true);
                        }
                    }
                } catch (JSONException e) {
                    // A missing tradeStatus or a service error is rethrown unchecked, ending the
                    // worker thread with an uncaught exception.
                    throw new RuntimeException(e);
                } catch (SDKException e) {
                    throw new RuntimeException(e);
                }
            }
        }).start();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // If opening fails, a message is shown and the activity finishes without a handler,
            // so no decoding starts.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            ToastUtils.show(act, "相机打开失败，请检查相机权限！");
            act.finish();
            return;
        } catch (RuntimeException e) {
            ToastUtils.show(act, "相机打开失败，请检查相机权限！");
            act.finish();
            return;
        }
        // A handler kept from an earlier open is reused rather than replaced.
        if (mHandler == null) {
            mHandler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a repeated surfaceCreated from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next resume waits for a new surfaceCreated before opening the camera.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    private void initBeepSound() {
        // The player is built at most once, and only when beeping is allowed. The sound is found
        // by name among the raw resources, and volume keys are routed to the music stream it plays
        // on.
        if (playBeep && mediaPlayer == null) {
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            String nameString = "cmbc_sdk_beep";
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    getResources().getIdentifier(nameString, "raw",
                            getPackageName()));
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // If loading fails the player is dropped, so playBeepSoundAndVibrate skips the
                // sound but still vibrates.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) act
                    .getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each beep so the next start plays from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    private void setOrientation() {
        // 当orientationFlag是true的时候为竖屏，当orientationFlag是false的时候为横屏
        int ori = act.getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            mOrientationFlag = false;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            mOrientationFlag = true;

        }
    }

    public static boolean getOrientationFlag() {
        return mOrientationFlag;
    }
}
