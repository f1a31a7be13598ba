/*
 * Lets the user fill in a car-for-sale record, or edit an existing one, then either keep it as a
 * local draft or send it to the server, with the record held in the static SellCarModel cache
 * editCacahe. onCreate builds the cache and a SellCarDealView that loads and edits it, then stores
 * a baseline in oldEditCacahe that the send, back and key handlers compare against to detect
 * changes. Sending runs actionSend, then continueSend, then sendContinue, which waits until every
 * image has finished uploading before handlerUp message 0 starts a PublishSellThread. The thread's
 * result comes back through the PublishSellHandler listener, where requestNumber drives up to two
 * retries before a failure dialog. A two-minute Timer, worker threads and the upload status all
 * report to the UI thread as handlerUp messages 0 to 3.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.deal.SellCarDealView;
import com.zendalin.custom.RawDialog;
import com.zendalin.dao.SellCarDao;
import com.zendalin.globleData.GlobalData;
import com.zendalin.globleData.GlobalFlag;
import com.zendalin.globleData.SellCarErrorCodeData;
import com.zendalin.handler.PublishSellHandler;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.sync.widget.InfoMessage;
import com.zendalin.thread.DeleteDraftTask;
import com.zendalin.thread.PublishSellThread;
import com.zendalin.thread.SaveDraftCarThread;
import com.zendalin.util.Car273Util;
import com.zendalin.util.DBUtil;
import com.zendalin.util.DialogUtil;
import com.zendalin.util.ImageUtil;
import com.zendalin.util.NetUtil;
import com.zendalin.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页->发车->车辆信息 发布车辆信息【和更改车辆信息】界面
 * 填写车辆相关信息
 *
 */

public class PublishSellCarActivity extends CoreActivity {

    /**
     * Compared against 0, 1 and 2 in the send, save and success logic; 2 with a record that is
     * neither kind of draft selects modify mode. Being static, it keeps its value across instances
     * until setIntentFlag changes it.
     */
    public static int IntentFlag = 0; // 是否从草稿箱（行情草稿箱）跳转过来
    public final static String IS_DRAFT = "is_draft"; // 跳转进入发车页面的intent携带参数
    public static int FROM_WHERE = 0; // 记录从哪个页面跳转过来
    /**
     * -1 means no stored item; any other value makes dismissing the progress dialog delete the
     * cache's item through DBUtil, and the third failed request resets it to -1.
     */
    public static int NowDataId = -1; // 用于判断是否点了暂存草稿功能

    /**
     * Static, so getEditCacahe returns the same model to every caller; onCreate replaces it with a
     * new empty model, with an empty image list, each time the activity is created.
     */
    private static SellCarModel editCacahe;
    //编辑前的车辆数据副本
    public static SellCarModel oldEditCacahe;

    /**
     * Set to true before every actionSend call and cleared only after a DeleteDraftTask is started
     * in saveDraft.
     */
    public boolean isSend = false; // 是否点了发布按钮
    /**
     * Becomes 0 only in modify mode (see initView); with IntentFlag 2 it makes send go straight to
     * the server, picks the "modified" success text and makes the success dialog finish the
     * activity.
     */
    public int is_next = 1; // 1为真，0为零

    public Button send; //发送按钮
    public Button save; //保存至草稿箱按钮

    public SellCarDealView dealView;

    /**
     * ACTION_TYPE holds one of these two; ACTION_SAVE skips field and image validation in
     * actionSend and picks the draft success message.
     */
    private int ACTION_SAVE = 1; //保存至草稿箱
    private int ACTION_SEND = 2; //发送审核车辆信息
    private int ACTION_TYPE = ACTION_SEND; // 发送车辆信息
    /**
     * Rebuilt by every continueSend call; its dismiss listener stops the timer and cancels the
     * publish thread.
     */
    public Dialog progressDialog = null;

    /**
     * When false, and nothing is filled and the images match the baseline, the send button may
     * open the info screen instead of sending; reset to false after a successful publish.
     */
    public boolean updateImportantInfo = false; // 记录是否修改了某些变量

    public Bundle savedInstanceState = null; // 存储此Activity状态信息

    public Timer mTimer = null;

    /**
     * Created by handlerUp message 0; the progress dialog's dismiss listener cancels it if it has
     * not finished.
     */
    public PublishSellThread thread = null;

    public PublishSellHandler handler = null;

    /**
     * Gates sendContinue: only while true does it post message 0 or start a thread that waits for
     * images. actionSend sets it true; onDestroy, and a dismiss before any thread exists, set it
     * false.
     */
    public boolean isInitThread = true;

    /**
     * False from the moment message 0 is posted until a successful or finally failed result; the
     * dialog's stop button does nothing while it is false.
     */
    public boolean isThreadBack = true;

    public static final String INTENT_FLAG = "intent_flag";
    // 从首页-----点击车牌号判断是否已存在时跳转到当前页面时传入的intent标识
    public static final String INTENT_DATA = "edit_data";

    public static final String ISMYSELL = "mysell";
    /**
     * Paired with SkeletonSelectActivity.RESULT_OK_SkeletonSelect in onActivityResult to accept
     * the selected skeleton items.
     */
    public static final int REQUEST_SKELETON_SELECT = 4097;

    public static final int NULL_DATA_EDIT = 0; // 空车辆的编辑
    public static final int DRAF_DATA_EDIT = 1; // 草稿车辆的编辑
    public static final int NET_DATA_EDIT = 2; // 网络车辆的编辑

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_sell_car);
        // The fresh cache must exist before the dealView init calls run, because they load the
        // intent data into it and initView then reads its draft flags.
        this.dealView = new SellCarDealView(this);
        this.editCacahe = new SellCarModel();
        this.editCacahe.image = new ArrayList<ImagePathModel>();
        this.dealView.initData();
        this.dealView.initView();
        this.dealView.dealIntent();
        this.dealView.addInputListener();
        initView();
        // Taken after intent handling, so later comparisons against the baseline catch only
        // changes the user makes on this screen.
        this.oldEditCacahe = new SellCarModel(this.editCacahe);
        this.savedInstanceState = savedInstanceState;
        this.dealView.setRefreshData();
    }

    @Override
    protected void onResume() {
        // Redraws the form from the cache each time the activity returns to the foreground.
        super.onResume();
        this.dealView.setRefreshData();
    }

    /**
     * 获取编辑缓存
     *
     * @return
     */
    public static SellCarModel getEditCacahe() {
        // Creates an empty model on first use, so callers never get null even before onCreate has
        // run.
        if (editCacahe == null) {
            editCacahe = new SellCarModel();
        }
        return editCacahe;
    }

    /**
     * 设置编辑缓存
     *
     * @param editCacahe
     */
    public static void setEditCacahe(SellCarModel editCacahe) {
        // Accepts null; the next getEditCacahe call then creates an empty model.
        PublishSellCarActivity.editCacahe = editCacahe;
    }

    /**
     * 获取缓存
     *
     * @return
     */
    public static SellCarModel getOldtEditCacahe() {
        // Lazily creates an empty baseline, as getEditCacahe does for the cache.
        if (oldEditCacahe == null) {
            oldEditCacahe = new SellCarModel();
        }
        return oldEditCacahe;
    }

    /**
     * 设置INTENT数据标识
     *
     * @param IntentFlag
     */
    public static void setIntentFlag(int IntentFlag) {
        PublishSellCarActivity.IntentFlag = IntentFlag;
    }

    public static int getIntentFlag() {

        return IntentFlag;

    }

    /**
     * 绑定部分控件事件
     */
    @SuppressWarnings("deprecation")
    private void initView() {
        // Wires the back, send and save buttons; save's behaviour depends on the mode chosen
        // below.
        send = (Button) findViewById(R.id.publish_sell_car_send); // 发送按钮
        save = (Button) findViewById(R.id.publish_sell_car_save); // 保存按钮
        ImageButton backbtn = (ImageButton) findViewById(R.id.publish_sell_return); // 左侧返回按钮

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });// 返回按钮监听。

        // Modify mode: opened with flag 2 for a record that is neither a server nor a local draft.
        // Here save is relabelled as back and only closes the screen without storing anything.
        if (IntentFlag == 2 && editCacahe.is_draft == 0 && editCacahe.is_local_draft == 0) {
            is_next = 0;
            send.setText(R.string.publishsell_modify); // 发送更改信息
            save.setText(R.string.back); // 返回按钮
            TextView textView = (TextView) findViewById(R.id.title_bar_user);
            textView.setText(R.string.publishsell_modify); // 修改车辆信息
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublishSellCarActivity.this.finish(); // 返回按钮不再保存
                }
            });
        } else {
            // In every other mode, save goes through SaveOnclick.
            save.setOnClickListener(new SaveOnclick());
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pulls the current field values into the cache before any change check.
                dealView.getEditText();
                ACTION_TYPE = ACTION_SEND; // 发送车辆数据。
                // If nothing important changed, no field is filled and the images equal the
                // baseline, the record is sent only in the four cases below; any change at all
                // sends it unconditionally.
                if (!updateImportantInfo && (!dealView.isFillData() && editCacahe.image.equals(oldEditCacahe.image))) {

                    // Case 1: a new record, opened with flag 0, that is neither kind of draft and
                    // has no server id yet.
                    if (IntentFlag == 0 && editCacahe.is_draft != 1
                            && editCacahe.is_local_draft != 1 && TextUtils.isEmpty(editCacahe.id)) {

                        isSend = true;
                        actionSend();

                    } else if (IntentFlag == 1 && editCacahe.is_draft == 1
                            && editCacahe.is_local_draft == 1) {

                        isSend = true;
                        actionSend();

                    } else if (IntentFlag == 2 && editCacahe.is_draft == 1
                            && editCacahe.is_local_draft != 1) {

                        isSend = true;
                        actionSend();

                    } else if (IntentFlag == 2 && editCacahe.is_draft != 1
                            && editCacahe.is_local_draft != 1 && is_next == 0) {

                        isSend = true;
                        actionSend();

                    } else {
                        // An unchanged record matching none of the cases is not sent; the info
                        // screen for its id opens instead.
                        Intent intent = new Intent(PublishSellCarActivity.this,
                                PublishSellCarInfoActivity.class);
                        intent.putExtra("extra_car_id", editCacahe.id);
                        startActivity(intent);
                    }
                } else {

                    isSend = true;
                    actionSend();
                }
            }
        });

        // Runs after the mode choice above, so a draft intent restores publish and save-draft
        // behaviour even when modify mode had relabelled the buttons.
        if (getIntent().getIntExtra(IS_DRAFT, 0) == 1) { // 草稿。
            send.setText(R.string.publishsell_publish); // 发布
            save.setText(R.string.publishsell_layout_savedraf); // 保存到草稿箱
            save.setOnClickListener(new SaveOnclick());
        }

    }

    public class SaveOnclick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A record that already has a server id is saved through the same upload pipeline with
            // ACTION_SAVE, which skips validation; a record without one is only stored locally.
            if (!TextUtils.isEmpty(editCacahe.id)) {
                ACTION_TYPE = ACTION_SAVE;
                isSend = true;
                actionSend();
            } else {
                saveDraft();
            }

        }
    }

    /**
     * 保存至草稿
     */
    private void saveDraft() {
        // Copies the field values into the cache before writing it to the database.
        dealView.getEditText();

        SellCarDao dao = new SellCarDao(context);
        // 执行插入或则更新数据库操作
        if (editCacahe.localId == -1) {
            // localId -1 means the record has never been stored: insert it and keep the generated
            // id. Otherwise update the row, or insert again if the row is gone, and mark the
            // record as a draft.
            editCacahe.localId = dao.insertGetId(editCacahe);
        } else {
            SellCarModel sellCarModel = dao.searchById(editCacahe.localId + "");

            if (sellCarModel == null) {
                editCacahe.localId = dao.insertGetId(editCacahe);
            } else {
                dao.updateById(editCacahe.localId, editCacahe);
            }
            editCacahe.is_local_draft = 1;
            editCacahe.is_draft = 1;
        }
        // Reads the stored row back: it fills update and insert times only where the cache has
        // none, while status_show is always taken from the row.
        SellCarModel sellCarModel = dao.searchById(this.editCacahe.localId + "");
        if (TextUtils.isEmpty(editCacahe.update_time)) {
            editCacahe.update_time = sellCarModel.update_time;
        }
        if (TextUtils.isEmpty(editCacahe.insert_time)) {
            editCacahe.insert_time = sellCarModel.insert_time;
        }
        editCacahe.status_show = sellCarModel.status_show;

        //保存之后跳转到车辆详情界面
        Intent intent = new Intent(this, MySellCarDetailsActivity.class);
        // CLEAR_TOP makes an instance of the details screen already in the task come to the front,
        // finishing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("From_Where", GlobalFlag.FromPublishSellCar); // 下个界面判断跳转界面
        intent.putExtra("extra_is_draft", 1);//1准备保存至草稿

        intent.putExtra("extra_car_id", "");// 车源编号为空

        // Built from the cache before the flag changes below, so the details screen gets the draft
        // as stored.
        intent.putExtra(INTENT_DATA, new SellCarModel(editCacahe));// 车辆数据副本

        startActivity(intent);

        // New record (flag 0): from now on it is a local draft. Modify mode (flag 2): the local
        // draft flag is cleared so the branch below deletes the draft instead of saving it.
        if (IntentFlag == 0) {
            editCacahe.is_local_draft = 1;
            editCacahe.is_draft = 1;
        }

        if (IntentFlag == 2) {
            editCacahe.is_local_draft = 0;
        }

        if (IntentFlag != 2 && editCacahe.is_local_draft == 1) {
            // Stops a photo task that is still running before the draft is saved by
            // SaveDraftCarThread.
            if (dealView.carPhotoThread != null
                    && dealView.carPhotoThread.getStatus() != AsyncTask.Status.FINISHED) {
                dealView.carPhotoThread.cancel();
            }

            new SaveDraftCarThread(this, editCacahe).start();
        } else if (IntentFlag == 2 && editCacahe.is_local_draft == 0) { //修改车辆信息
            new DeleteDraftTask(this, editCacahe)
                    .execute(new Void[]{});
            isSend = false;
        }

        // The screen closes after every save path, leaving the details screen opened above.
        finish(); //activity退出操作

    }

    /**
     * 上传车辆信息逻辑
     */
    @SuppressLint("NewApi")
    public void actionSend() {
        StatService.onEvent(PublishSellCarActivity.this, "SendSellCar", "pass", 1);
        this.dealView.setVisibility(true);
        this.dealView.getEditText();
        // Disabled to block repeated taps; each early return below and each later dialog dismissal
        // makes it clickable again.
        send.setClickable(false);

        /**
         * 检查车辆信息有效性
         */
        if (ACTION_TYPE != ACTION_SAVE) {
            // Only a real send is validated. An invalid field just re-enables the button; a record
            // with no images shows a message and scrolls to the top. The scroll is posted so it
            // runs after the current UI event.
            if (!dealView.getIValidatable()) {
                send.setClickable(true);
                return;
            } else if (editCacahe.image.size() == 0) {
                send.setClickable(true);
                InfoMessage.showMessage(PublishSellCarActivity.this,
                        getResources().getString(R.string.dialog_release_no_image));
                Handler handler_post = new Handler();
                handler_post.post(new Runnable() {

                    @Override
                    public void run() {
                        dealView.scrollView.fullScroll(View.FOCUS_UP);
                    }
                });
                return;
            } else {
                // A record that passes validation is no longer treated as a draft.
                editCacahe.is_draft = 0; // 不保存至草稿
            }
        }

        /**
         * 检查网络连接
         */
        if (!GlobalData.isNetConnect) {
            // Without a connection, both buttons are restored and a progress dialog left by an
            // earlier attempt is closed. The give-up dialog in continueSend can call actionSend
            // again while that dialog still exists.
            Car273Util.showToast(this, context.getString(R.string.net_noconnect), false);
            send.setClickable(true);
            save.setClickable(true);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } else {

            /**
             * 非wifi环境且上传照片
             */
            if (!NetUtil.isWifiConnection(context)
                    && (this.editCacahe.image_plate != null && this.editCacahe.image_plate.size() > 0 || this
                    .hasNewImage())) {
                // On mobile data, with plate images or any image that has a local path (&& binds
                // before ||), the user must confirm before the upload starts. Only the confirm
                // button continues, and any dismissal re-enables send.
                RawDialog dialog = DialogUtil.showDialog_release(context,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                isInitThread = true;
                                continueSend();
                                if (TextUtils.isEmpty(editCacahe.id)) {
                                    StatService.onEvent(context,
                                            "NewSellCarSending", "pass", 1);
                                }
                                if (editCacahe.isWaitForQueue) {
                                    StatService.onEvent(context,
                                            "QueueSellCarSending", "pass", 1);
                                }
                            }
                        });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        send.setClickable(true);
                    }
                });
            } else {
                // On Wi-Fi, or with nothing to upload, sending starts at once.
                isInitThread = true;
                continueSend();
            }
        }
    }

    /**
     * 上传车辆的处理流程以及启用网络线程获取网络信息
     */
    private void continueSend() {
        progressDialog = null;
        // Each attempt gets a new dialog, so listeners from an earlier attempt are not reused.
        progressDialog = DialogUtil.showDialog_publishSell(PublishSellCarActivity.this);

        // Shows the 1-based number of the first image with status 0. For statuses [2, 0, 1] it
        // shows 2; if no image has status 0 it shows the general message; an empty list leaves the
        // layout's default text.
        for (int i = 0; i < editCacahe.image.size(); i++) {
            if (editCacahe.image.get(i).status == 0) {
                ((TextView) progressDialog.getWindow().getDecorView()
                        .findViewById(R.id.textView_msg))
                        .setText(String.format(
                                getString(R.string.dialog_title_message_other), (i + 1)
                                        + ""));
                break;
            } else {
                if (i == editCacahe.image.size() - 1) {
                    ((TextView) progressDialog.getWindow().getDecorView()
                            .findViewById(R.id.textView_msg))
                            .setText(getString(R.string.dialog_title_message));
                }
            }
        }

        ((Button) progressDialog.getWindow().getDecorView()
                .findViewById(R.id.button_up)).setVisibility(View.VISIBLE);
        // The net effect is a cancelable dialog with no cancel listener, so the back key closes it
        // and the dismiss listener below does the cleanup.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        progressDialog.setCancelable(true);

        ((Button) progressDialog.getWindow().getDecorView()
                .findViewById(R.id.button_up)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop button is visible while photos upload and acts only while no publish
                // thread is running. It closes the progress dialog and asks whether to give up;
                // one choice just closes, the other calls actionSend again.
                if (isThreadBack) {
                    progressDialog.dismiss();
                    DialogUtil.showDialog_giveUp(context,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    actionSend();
                                }
                            });
                }
            }
        });

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any way the dialog closes stops the timeout timer, deletes the stored item if
                // NowDataId is set, and cancels a running publish thread.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                if (NowDataId != -1) {
                   DBUtil.deleteItem(PublishSellCarActivity.this, getEditCacahe());
                }
                if (thread != null && thread.getStatus() != AsyncTask.Status.FINISHED) {
                    thread.onCancel();
                } else {
                    // If no publish thread was ever created, clearing isInitThread keeps later
                    // sendContinue calls from posting message 0 or starting a waiting thread.
                    if (thread == null) {
                        isInitThread = false;
                    }
                }
                send.setClickable(true);
                save.setClickable(true);
            }
        });

        // The seller id and creation date and time are stamped just before upload, so each retry
        // from actionSend refreshes them.
        editCacahe.saleId = GlobalData
                .getUserInfo(PublishSellCarActivity.this).userID; // sell_id
        editCacahe.createDate = TimeUtil.GetNowDate(); // create_date
        editCacahe.createTime = TimeUtil.GetNowTime(); // create_time

        SellCarErrorCodeData.isEditing = -1;

        progressDialog.show();
        // Receives each PublishSellThread result. A statusNum of 0 in the returned model means
        // success; otherwise requestNumber selects a retry or the final failure.
        handler = new PublishSellHandler(this, true, new PublishSellHandler.ResultListListener() {
            @Override
            public void onResult(int statusNum, SellCarModel sellCarModel) {

                // Success clears both draft flags, stops the timer, resets the retry counter and
                // re-enables the buttons before closing the progress dialog.
                if (sellCarModel.statusNum == 0) { // 发布成功
                    editCacahe.is_draft = 0;
                    editCacahe.is_local_draft = 0;

                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }

                    updateImportantInfo = false;
                    send.setClickable(true); // 发车成功。
                    save.setClickable(true);
                    editCacahe.requestNumber = 0; // 网络判断初始化

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    isThreadBack = true; // 网络线程结束
                    int msg = 0;
                    Intent intent_count = new Intent("com.zendalin.cardetails");
                    intent_count.putExtra("refresh", true);
                    // The new baseline makes a later back press leave without asking to save.
                    oldEditCacahe = new SellCarModel(editCacahe);
                    // Message choice: modify mode shows the "modified" text, ACTION_SAVE shows the
                    // saved text and flags the broadcast as a draft, and any other send shows the
                    // under-review text.
                    if (IntentFlag == 2 && editCacahe.is_draft != 1
                            && editCacahe.is_local_draft != 1 && is_next == 0) {
                        msg = R.string.dialog_commit_success_message_publishsell; // 成功
                    } else {
                        if (ACTION_TYPE == ACTION_SAVE) {
                            msg = R.string.publish_success_cg; // 成功
                            intent_count.putExtra("extra_is_draft", 1);
                        } else {
                            msg = R.string.dialog_commit_success_message; // 审核中
                        }
                    }
                    // A broadcast with action com.zendalin.cardetails and refresh=true is sent
                    // after every success.
                    context.sendBroadcast(intent_count);
                    DialogUtil.showDialog_Success(context,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    // In modify mode, or after a save, the screen closes. After a
                                    // new publish, the info screen for the returned id opens and
                                    // only the dialog closes.
                                    if (IntentFlag == 2
                                            && editCacahe.is_draft == 0
                                            && editCacahe.is_local_draft == 0
                                            && is_next == 0) {
                                        finish();
                                    } else {
                                        if (ACTION_TYPE == ACTION_SAVE) {

                                            finish();
                                        } else {
                                            Intent intent = new Intent(
                                                    PublishSellCarActivity.this,
                                                    PublishSellCarInfoActivity.class);

                                            intent.putExtra(
                                                    "extra_car_id",
                                                    editCacahe.id);
                                            startActivity(intent);

                                            dialog.dismiss();
                                        }

                                    }
                                }
                            }, R.string.dialog_commit_success, msg,
                            R.string.dialog_commit_success_button);
                } else {
                    // The counter comes from the thread's result: 1 and 2 re-run sendContinue,
                    // which posts message 0 again once all images are done and so starts a fresh
                    // PublishSellThread; 3 ends the attempt.
                    editCacahe.requestNumber = sellCarModel.requestNumber;
                    if (editCacahe.requestNumber == 1) { // request=1

                        sendContinue();

                    } else if (editCacahe.requestNumber == 2) { // request=2

                        sendContinue();

                    } else if (editCacahe.requestNumber == 3) { // request=3
                        // Final failure: a server draft's local copy is deleted and its local ids
                        // are reset to -1, the dialog is closed and a failure dialog is shown.
                        mTimer.cancel();
                        send.setClickable(true);
                        save.setClickable(true);
                        editCacahe.requestNumber = 0;
                        if (!TextUtils.isEmpty(getEditCacahe().id) && getEditCacahe().is_draft == 1) {
                            DBUtil.deleteItem(context, getEditCacahe());
                            NowDataId = -1;
                            getEditCacahe().localId = -1;
                        }
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        isThreadBack = true;
                        DialogUtil.showDialog_fail(context,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }, R.string.dialog_commit_fail,
                                R.string.dialog_commit_fail_message,
                                R.string.dialog_commit_fail_button);
                    }
                }

            }
        });

        // First check of the image uploads; the statistics events below only record which kind of
        // publish started.
        sendContinue();

        if (!TextUtils.isEmpty(editCacahe.id)) {
            StatService.onEvent(context, "PublishModifySellCar", "pass", 1);
        } else {
            StatService.onEvent(context, "PublishNewSellCar", "pass", 1);
        }
        if (editCacahe.image_plate != null && editCacahe.image_plate.size() > 0) {
            StatService.onEvent(context, "PublishSellCarPlate", "pass", 1);
        }
        // The timer thread cannot touch views, so after 120000 ms (two minutes) it posts message
        // 3, which only changes the dialog text and does not stop the upload.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            public void run() {
                Message msg = handlerUp
                        .obtainMessage(3, PublishSellCarActivity.this.context
                                .getString(R.string.publish_sell_connect_slow));
                handlerUp.sendMessage(msg);
            }
        }, 120000);
    }

    @SuppressLint("HandlerLeak")
    public Handler handlerUp = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://发送照片成功

                    // No server id yet: the thread creates a new record (false); an existing id
                    // makes it update that record (true).
                    if (TextUtils.isEmpty(editCacahe.id)) {
                        thread = new PublishSellThread(
                                PublishSellCarActivity.this, editCacahe,
                                false, handler);
                        thread.execute();
                    } else { // 说明缓存有车Id （可能是发车未成功，或者是缓存原因）
                        // The handler is told about updateImportantInfo only when the flag is
                        // false.
                        if (!updateImportantInfo) {
                            handler.setUpdateImportantInfo(updateImportantInfo);
                        }
                        thread = new PublishSellThread(
                                PublishSellCarActivity.this, editCacahe,
                                true, handler);
                        thread.execute(); //启用网络线程获取网络数据
                    }

                    break;
                case 1://发送照片失败 标识图片有不能上传图片的信息
                    // Posted by sendContinue when some images failed; the text lists the failure
                    // reasons and codes.
                    String msgStr = (String) msg.obj;
                    progressDialog.dismiss();
                    Car273Util.showToast(PublishSellCarActivity.this.context, String.format(getString(R.string.dialog_title_message_fail), msgStr), true);
                    break;
                case 2://发送图片时 图片还在保存对象中，无法上传
                    // Posted by the waiting thread once no image is pending; rechecks every
                    // image's status.
                    sendContinue();// 重新发送车辆信息
                    break;
                case 3://发布超时，请重新检查网络设置
                    // The timeout message only changes the text of a dialog that is still showing.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        String msgStr1 = (String) msg.obj;
                        ((TextView) progressDialog.getWindow().getDecorView()
                                .findViewById(R.id.textView_msg))
                                .setText(msgStr1);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 判断是否有新图片
     *
     * @return
     */
    private boolean hasNewImage() {
        // True as soon as one image has a non-empty local path; an empty list gives false.
        boolean hasNew = false;
        for (int i = 0; i < editCacahe.image.size(); i++) {
            if (!TextUtils.isEmpty(editCacahe.image.get(i).imagePath)) {
                hasNew = true;
                break;
            }
        }

        return hasNew;

    }

    /**
     * 回调返回数据流程
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any OK result refreshes the form first, whatever the request.
        if (resultCode == RESULT_OK) { // 刷新界面数据
            dealView.refreshListener.setRefreshData();
        }

        if (data != null) {
            // Stores the selected skeleton items as a string in the cache.
            if (resultCode == SkeletonSelectActivity.RESULT_OK_SkeletonSelect && requestCode == REQUEST_SKELETON_SELECT) {

                if (data != null) {
                    if (data.hasExtra("extra_selected_items")) {
                        getEditCacahe().skeletonConditionDetail = data
                                .getStringExtra("extra_selected_items");
                    }
                }
                dealView.refreshListener.setRefreshData();
            }
            // Request 520 replaces the whole image list with the one returned under "data".
            if (resultCode == RESULT_OK && requestCode == 520) {
                if (data != null) {
                    if (data.hasExtra("data")) {

                        getEditCacahe().image = (ArrayList<ImagePathModel>) data
                                .getSerializableExtra("data");
                    }
                }
                dealView.refreshListener.setRefreshData();
            }
            // 车型选择回调刷新数据
            if (requestCode == 8193
                    && data != null) {
                // Request 8193 stores the chosen brand, series and model. The ids become strings,
                // and a missing id becomes "0".
                getEditCacahe().car_type = GlobalFlag.CAR_ITEM;
                getEditCacahe().brand_id = data.getIntExtra(
                        "extra_return_brand_id", 0)
                        + "";
                getEditCacahe().series_id = data.getIntExtra(
                        "extra_return_series_id", 0)
                        + "";
                getEditCacahe().model_id = data.getIntExtra(
                        "extra_return_model_id", 0)
                        + "";

                getEditCacahe().brand_name = data
                        .getStringExtra("extra_return_brand_name");
                getEditCacahe().series_name = data
                        .getStringExtra("extra_return_series_name");
                getEditCacahe().modelName = data
                        .getStringExtra("extra_return_model_name");

                dealView.refreshListener.setRefreshData();

            } else {
               // This else belongs only to the 8193 check, so skeleton and image results also
               // clear focus after their refresh.
               dealView.clearFocus();
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers this activity in GlobalData.currentContext each time it becomes visible.
        GlobalData.currentContext = this;
    }

    /**
     * 继续发送车辆信息到服务器
     */
    private void sendContinue() {
        String errMsg = "";
        // The codes are appended after this prefix, each followed by a separator that is cut off
        // when the message is built.
        String errCode = "\n错误码：";
        boolean isUpPhotoEnd = true;// 照片都发送完毕了
        // Without a list adapter no image is inspected, so the photos count as done.
        if (this.dealView.getListAdapter() != null) {
            int positionMsg = this.dealView.getListAdapter().getPositionMsg();
            if (positionMsg != -1 && progressDialog != null && progressDialog.isShowing()) {
                ((TextView) progressDialog.getWindow().getDecorView().findViewById(R.id.textView_msg)).setText(String.format(getString(R.string.dialog_title_message_other),
                        positionMsg + ""));
            }
            // Status 2 with a nonzero uploadEndCode is a finished but failed image; status 0 or 1
            // is still pending and stops the scan. Each code is reported once: two images failing
            // with 1003 and one with 1002 give two reasons and the codes 1003 and 1002.
            for (int i = 0; i < editCacahe.image.size(); i++) {
                if (editCacahe.image.get(i).status == 2
                        && editCacahe.image.get(i).uploadEndCode != 0) {
                    // 照片发送完毕。但是错误的
                    if (errCode.indexOf("" + editCacahe.image.get(i).uploadEndCode) == -1) {
                        // 还没有错误代码的提示
                        if (editCacahe.image.get(i).uploadEndCode == 1002) {
                            errMsg += "不被接受的文件格式 ";
                        } else if (editCacahe.image.get(i).uploadEndCode == 1003) {
                            errMsg += "提交文件超出大小限制 ";
                        } else if (editCacahe.image.get(i).uploadEndCode == 1004) {
                            errMsg += "图片尺寸必须大于300*225 ";
                        } else {
                            errMsg += "图片上传失败 ";
                        }
                        errCode += editCacahe.image.get(i).uploadEndCode + "、";
                    }

                } else if (editCacahe.image.get(i).status == 1
                        || editCacahe.image.get(i).status == 0) {
                    isUpPhotoEnd = false;
                    break;
                }
            }

        }

        // All images are done, so the stop button that interrupts photo uploading is hidden.
        if (isUpPhotoEnd) {// 照片发送完毕了
            if (progressDialog != null) {
                ((Button) progressDialog.getWindow().getDecorView().findViewById(R.id.button_up)).setVisibility(View.GONE);
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                ((TextView) progressDialog.getWindow().getDecorView().findViewById(R.id.textView_msg)).setText(getString(R.string.dialog_title_message));
            }

            // Any failed image ends the attempt: the buttons are restored and message 1 closes the
            // dialog with the reasons and codes.
            if (!TextUtils.isEmpty(errMsg)) {
                // 有错误信息提示
                send.setClickable(true); // 发车失败
                save.setClickable(true);
                Message msg = handlerUp.obtainMessage(1, errMsg + errCode.substring(0, errCode.length() - 1));
                handlerUp.sendMessage(msg);
            } else {// 没有错误代码
                // With no errors, and only while isInitThread is set, the publish step starts:
                // isThreadBack goes false and message 0 is posted.
                if (isInitThread) {
                    isThreadBack = false;
                    ((Button) progressDialog.getWindow().getDecorView()
                            .findViewById(R.id.button_up))
                            .setVisibility(View.GONE);

                    Message msg = handlerUp.obtainMessage(0);
                    handlerUp.sendMessage(msg);
                }
            }

        } else { // 说明后台线程还没有发送照片完成
            if (isInitThread) {
                // Each call while images are pending starts one more waiting thread; onDestroy
                // clears isInitThread and notifies the list so these threads end.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Blocks this worker thread while an image is pending, rechecking each time some other code
                            // calls notify on the same image list object. Only then does it post message 2, which runs
                            // sendContinue again to recheck every image's status. The wait and the
                            // notify must share this one list instance: if the image list is
                            // replaced meanwhile (as onActivityResult does for request 520), a
                            // notify on the new list never wakes this thread.
                            ArrayList<ImagePathModel> images = editCacahe.image;
                            synchronized (images) {
                                while (isInitThread && hasPendingImage(images)) {
                                    images.wait(); // 等待继续发送车辆信息
                                }
                                // A thread woken because isInitThread was cleared posts nothing.
                                if (isInitThread) {
                                    Message msg = handlerUp
                                            .obtainMessage(2);
                                    handlerUp.sendMessage(msg);
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        }

    }

    /**
     * 返回按钮逻辑
     */

    private void goBack() {
        // Asks whether to save when fields are filled and important info changed, or when the
        // images differ from the baseline; otherwise it leaves at once.
        String title = context.getString(R.string.publishsell_savetodruf);
        if ((dealView.isFillData() && updateImportantInfo)
                || !this.editCacahe.image.equals(this.oldEditCacahe.image)) { //照片有改变
            new AlertDialog.Builder(PublishSellCarActivity.this).setTitle(title)
                    .setNegativeButton(R.string.publishsell_save_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Discarding a record that was never stored (localId -1) also
                                    // deletes its picture files through ImageUtil; a stored draft
                                    // keeps them.
                                    if (editCacahe.localId == -1
                                            && editCacahe.image != null
                                            && editCacahe.image.size() > 0) {
                                        ImageUtil.deletePicture(editCacahe);
                                    }
                                    finish();
                                    SellCarErrorCodeData.isEditing = -1; // 处于没有修改状态
                                }
                            }).setPositiveButton(R.string.publishsell_continue,
                    new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).show();

        } else {
            SellCarErrorCodeData.isEditing = -1; // 处于没有修改状态
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The condition is the exact negation of goBack's, so the back key prompts in the same
        // cases as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //活动界面按下手机返回键
            String title = context.getString(R.string.publishsell_savetodruf);
            if ((!dealView.isFillData() || !updateImportantInfo)
                    && this.editCacahe.image.equals(this.oldEditCacahe.image)) { //未修改关键信息，并且照片信息也没有改变
                SellCarErrorCodeData.isEditing = -1; // 发车状态解除
                return super.onKeyDown(keyCode, event); // 没有操作车辆数据
            } else {
                new AlertDialog.Builder(PublishSellCarActivity.this).setTitle(title)
                        .setNegativeButton(R.string.publishsell_save_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        if (editCacahe.localId == -1
                                                && editCacahe.image != null
                                                && editCacahe.image.size() > 0) {
                                            ImageUtil.deletePicture(editCacahe);
                                        }
                                        finish();
                                        SellCarErrorCodeData.isEditing = -1; // 发车状态解除
                                    }
                                })
                        .setPositiveButton(R.string.publishsell_continue,
                                new DialogInterface.OnClickListener() {
                                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.dismiss();
                                    }
                                }).show();
                // Consuming the key keeps the activity open while the dialog is shown.
                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }


    public void actionDelete() {
        // getEditCacahe never returns null, so only localId decides; a record never stored (-1) is
        // left alone.
        if (getEditCacahe() != null && getEditCacahe().localId != -1) {
            SellCarDao dao = new SellCarDao(this);
            // Removes the local row, then deletes each image file that has a local path and still
            // exists.
            dao.deleteById(getEditCacahe().localId);
            ArrayList<ImagePathModel> images = getEditCacahe().image;

            if (images != null && images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    ImagePathModel item = images.get(i);
                    if (item.imagePath != null
                            && !item.imagePath.equals("")) { // 图片路径不为空
                        File f = new File(images.get(i).imagePath);
                        if (f.exists()) { // 删除本地缓存中的图片
                            f.delete();
                        }
                    }

                }
            }
        }

    }

    @Override
    protected void onDestroy() {
       super.onDestroy();
        // Stops the timeout timer so it cannot post message 3 after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (editCacahe != null && editCacahe.image != null) {
            // The flag is cleared while holding the image list's lock, so a thread woken by
            // notifyAll sees false, leaves its loop and posts nothing.
            synchronized (editCacahe.image) {
                isInitThread = false;
                editCacahe.image.notifyAll();
            }
        }
    }

    private boolean hasPendingImage(ArrayList<ImagePathModel> images) {
        for (int i = 0; i < images.size(); i++) {
            // Status 0 or 1 counts as pending and 2 as finished; an empty list has nothing
            // pending.
            if (images.get(i).status == 0 || images.get(i).status == 1) {
                return true;
            }
        }
        return false;
    }

}
