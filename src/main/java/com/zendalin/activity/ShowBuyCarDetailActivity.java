/*
 * Displays the details of one buy-car request and the actions allowed on it. The FromWhere extra
 * picks the path. From the user's own list or the phone list, the BuyCarModel arrives in the
 * intent and is shown at once. From business or the message center, a Business record drives
 * GetBusinessBuyAsyncTask, which loads the model and then shows it. The action bar's type then
 * decides which buttons are wired: audit pass and reject, stop, resume and edit, or SMS and call.
 * Views and the action bar must be bound before the intent is read, and one progress dialog field
 * is reused by the load, stop and audit flows.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.listener.OnStopCarClickListener;
import com.zendalin.custom.GridDialog;
import com.zendalin.custom.NormalDialog;
import com.zendalin.dialog.adapter.EstimateOptionAdapter;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.Business;
import com.zendalin.model.BusinessCheckModel;
import com.zendalin.model.BuyCarModel;
import com.zendalin.model.CarAgeModel;
import com.zendalin.model.EstimateOptionModel;
import com.zendalin.model.MessageItem;
import com.zendalin.thread.AuditBusinessAsyncTask;
import com.zendalin.thread.GetBusinessBuyAsyncTask;
import com.zendalin.thread.StopCarSourceAsyncTask;
import com.zendalin.util.BuyCarDetailUtil;
import com.zendalin.util.Car273Util;
import com.zendalin.util.DialogUtil;
import com.zendalin.widget.CarDetailActionBar;

import java.util.ArrayList;
import java.util.concurrent.Executors;

/**
 * Activity that binds its views once, then fills them and wires the action bar after the model is
 * known. The lint suppression silences the check on findViewById calls that look copied.
 */
@SuppressLint("CutPasteId")
public class ShowBuyCarDetailActivity extends CoreActivity {
    /**
     * Intent extra key for the payload: a BuyCarModel for the own and phone lists, a Business for
     * business, a MessageItem for the message center.
     */
    public static final String DataShow = "DataDetail";
    /**
     * Intent extra key whose value is one of the From constants below or MsgCenter; a missing
     * value is treated as FromMyCar.
     */
    public static final String FromWhere = "From_Where";
    public static final String FromSearch = "Search";
    public static final String FromMyCar = "MySellCar";
    public static final String FromPhoneList = "PhoneList";
    public static final String FromBusiness = "Business";
    public static final String MsgCenter = "MsgCenter";
    /**
     * Model being shown, set from the intent or from the async load. Every action callback reads
     * it, and setListener registers those callbacks only after it is set.
     */
    BuyCarModel showData;
    public TextView buyerCity, deptOrName, username, carType, price, yearAge,
            runKm, power, note, tradeCity;
    public TextView showphone, showTelephone2, showIDCard, showStartCard,
            showEndCard;
    public LinearLayout BuyerCityLayout;
    public ImageButton userPhone;
    public TextView dept_user_Name;
    private TextView titleTv;
    private TextView showBusiStopTV = null;
    private LinearLayout businessChangeLayout = null;
    private TextView showBusinesstiteTV = null;
    private TextView showOldValue = null;
    private TextView showUpdateValue = null;

    /**
     * Current stop or resume task, replaced by ininInterface each time the stop listener asks for
     * upload data.
     */
    private StopCarSourceAsyncTask task = null;
    /**
     * Listener of the open stop or resume dialog. ininInterface reads its upload data, so it is
     * assigned before the dialog is shown.
     */
    private OnStopCarClickListener listener = null;
    /**
     * Single progress dialog shared by the detail load, stop, resume and audit flows. Each flow
     * replaces it, and the matching result callback dismisses whichever one is current.
     */
    private ProgressDialog proDialog = null;
    /**
     * Builder of the last stop dialog; the item listener and ininInterface read its alternate
     * option and typed reason.
     */
    private GridDialog.Builder builder = null;

    /**
     * Record being audited. From business it comes from the intent; from the message center it is
     * built out of the MessageItem before the load starts.
     */
    private Business business = null;
    private MessageItem message = null;
    private GetBusinessBuyAsyncTask businessBuyAsyncTask = null;

    private AuditBusinessAsyncTask auditBussiness = null;

    /**
     * Bottom action bar; its type, set in initViews and dealIntent, chooses which listeners
     * setListener installs.
     */
    private CarDetailActionBar mActionBar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_buy_car_detail);
        // Views must be bound first, because dealIntent sets the action bar type and may fill the
        // views immediately.
        initViews();
        dealIntent();
    }

    /**
     * Copies showData into the views; a null model leaves the screen untouched. Null contact,
     * ID-card and card-date fields are written as empty strings.
     */
    private void fillData() {
        if (showData != null) {
            if (!TextUtils.isEmpty(showData.id)) {
                titleTv.setText(getString(R.string.car_number, showData.id));
            }
            BuyCarDetailUtil.dealCity(context, showData);
            deptOrName.setText(R.string.showbuy_buyer_name);
            if (showData.contact_telephone != null) {
                showphone.setText(showData.contact_telephone);
            } else {
                showphone.setText("");
            }
            if (showData.contact_user != null) {
                username.setText(showData.contact_user);
            } else {
                username.setText("");
            }
            // Plate province and city are joined by two spaces, so "A" and "B" show as "A  B".
            String cardAddress = showData.plate_province + "  " + showData.plate_city;
            buyerCity.setText(cardAddress);
            carType.setText(showData.brind_name);
            BuyCarDetailUtil.dealDetail(showData);

            // Commas are stripped before the check. "0" and "0" leave the price blank, while
            // "1,200" and "1,500" show as "1200 - 1500" followed by the unit string.
            if (showData.min_price.replace(",", "").equals("0") && showData.max_price.replace(",", "").equals("0")) {
                price.setText("");
            } else {
                price.setText(showData.min_price.replace(",", "") + " - " + showData.max_price.replace(",", "") + context.getString(R.string.showsell_unit_wanyuan));
            }
            yearAge.setText(CarAgeModel.getName(showData.card_age));
            power.setText(showData.powerName);
            note.setText(showData.note);
            runKm.setText(showData.runKmName);
            // The trade address is written only when a province name exists. It joins that name,
            // the province field and, if present, the district name, each followed by two spaces,
            // so without a district it ends in two spaces.
            if (showData.tradeProvinceName != null) {
                String tradeAddress = showData.tradeProvinceName + "  " + showData.province + "  ";
                if (showData.tradeDistrictName != null) {
                    tradeAddress += showData.tradeDistrictName;// 交易服务地区
                }
                tradeCity.setText(tradeAddress);
            }
            // An empty alternate number leaves the view's existing text unchanged instead of
            // clearing it.
            if (!TextUtils.isEmpty(showData.telephone1)) {
                showTelephone2.setText(showData.telephone1);
            }
            // 身份证的信息
            if (showData.idcard != null && !showData.idcard.equals("")) {
                showIDCard.setText(showData.idcard);
            } else {
                showIDCard.setText("");
            }
            if (showData.start_card_time != null) {
                showStartCard.setText(showData.start_card_time);
            } else {
                showStartCard.setText("");
            }
            if (showData.end_card_time != null) {
                showEndCard.setText(showData.end_card_time);
            } else {
                showEndCard.setText("");
            }

            // Status and creation time are shown for every type; the operator list is shown only
            // for the user's own requests.
            mActionBar.setStatus(showData.status_show);
            mActionBar.setCreateTime(showData.insert_time);
            if (mActionBar.getType() == CarDetailActionBar.ActionType.TYPE_MY_SELL) {
                mActionBar.setOperators(showData.operators);
            }
        }
    }

    /**
     * Installs the action bar listeners for the current type. It must run after showData is set,
     * because the SMS and call setup reads its phone number.
     */
    private void setListener() {// 设置监听事件
        switch (mActionBar.getType()) {
            case TYPE_BUSINESS:
                setBusinessActionListener();
                break;
            // With no break, the own-request type also falls into the default branch and gets the
            // SMS and call listeners besides stop and edit.
            case TYPE_MY_SELL:
                setDealWithActionListener();
            default:
                setSmsAndCallListener();
                break;
        }
    }

    /**
     * Wires the stop, edit and resume buttons for the user's own request; refresh and delete-draft
     * are left as no-ops.
     */
    private void setDealWithActionListener() {
        mActionBar.setDealWithActionListener(new CarDetailActionBar.IDealWithActionClickListener() {

            @Override
            public void onStop() {
                // Reasons and their ids come from two parallel string arrays. When the lengths
                // differ, no options are added and the dialog shows an empty list.
                String[] namearray = context.getResources().getStringArray(R.array.terminate_buy_car_reason);
                String[] idArray = context.getResources().getStringArray(
                        R.array.terminate_buy_car_id);
                ArrayList<EstimateOptionModel> estOpts = new ArrayList<EstimateOptionModel>();
                if ((namearray != null) && (idArray != null) && (idArray.length == namearray.length)) {
                    for (int i = 0; i < namearray.length; i++) {
                        estOpts.add(new EstimateOptionModel(namearray[i], idArray[i]));
                    }
                }
                final EstimateOptionAdapter adapter = new EstimateOptionAdapter(context, estOpts);
                // Tapping an option toggles its selection through the adapter and hides the
                // builder's alternate option field.
                AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        adapter.reverstSelected(position);
                        builder.hideAlterOption();
                    }
                };
                // The builder field is replaced here, so ininInterface and the item listener act
                // on this dialog.
                builder = DialogUtil.showDialog_terminate(context, itemListener, adapter);
                proDialog = new ProgressDialog(context);
                // true marks a stop request. The listener later calls ininInterface, which builds
                // the task from the builder's reason and the adapter's option.
                listener = new OnStopCarClickListener(ininInterface, true, proDialog);
                OnStopCarClickListener.StopCarUploadData uploadData = listener.getUploadDataInstaance();
                uploadData.setContext(context);
                uploadData.setCustomerId(showData.customer_id);
                uploadData.setInfoID(showData.info_id);
                // Passes whatever task the field holds now; the task used for the upload is
                // created later by ininInterface.
                uploadData.setTask(task);
                uploadData.setAdapter(adapter);
                uploadData.setBuilder(builder);
                listener.setUploadData(uploadData);
                builder.setPositiveButton(
                        context.getString(R.string.dialog_submit), listener);
                builder.create().show();
            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onEdit() {
                // Opens the publish screen in edit mode with the current model serialized into the
                // intent.
                Intent intent = new Intent();
                intent.setClass(context, PublishBuyCarActivity.class);
                intent.putExtra("edit_buy_data", showData);
                intent.putExtra("intent_flag", true);
                intent.putExtra("Net", true);
                startActivity(intent);
            }

            @Override
            public void onDeleteDraft() {

            }

            @Override
            public void onCancelStop() {
                // This local builder hides the field, so a resume dialog does not replace the stop
                // builder that ininInterface reads.
                NormalDialog.Builder builder = DialogUtil
                        .showDialog_cancel(context);
                proDialog = new ProgressDialog(context);
                // false marks a resume request. Only context and task are set here, because
                // ininInterface fills the customer and info ids itself.
                listener = new OnStopCarClickListener(ininInterface, false,
                        proDialog);
                OnStopCarClickListener.StopCarUploadData uploadData = listener
                        .getUploadDataInstaance();
                uploadData.setContext(context);
                uploadData.setTask(task);
                listener.setUploadData(uploadData);
                builder.setPositiveButton(
                        context.getString(R.string.dialog_submit), listener);
                builder.create().show();
            }
        });
    }

    /**
     * Wires audit pass and reject for a business record. Each starts an AuditBusinessAsyncTask
     * that reports to AuditResultListener.
     */
    private void setBusinessActionListener() {
        mActionBar.setBusinessActionListener(new CarDetailActionBar.IBusinessActionClickListener() {

            @Override
            public void onReject() {
                DialogUtil.showDialogAuditReject(context,
                        new DialogUtil.OnAuditRejectListener() {

                            @Override
                            public void onReject(String reason) {
                                // 驳回操作
                                showAditProgress();
                                // Reject sends an empty appraised price, the current user id, the
                                // record's info and message ids, its message type as the reason
                                // code and the typed text as reason content.
                                BusinessCheckModel checkModel = new BusinessCheckModel();
                                checkModel.setAppraisedPrice("");
                                checkModel.setCreateId(GlobalData
                                        .getUserInfo(context).userID);
                                checkModel.setInfoId(business.getInfoId());
                                checkModel.setMsgId("" + business.getId());
                                checkModel.setReason("" + business.getMessageType());
                                checkModel.setReasonContent(reason);
                                checkModel.setReject(true);
                                auditBussiness = new AuditBusinessAsyncTask(
                                        context, checkModel);
                                auditBussiness
                                        .setResultListener(new AuditResultListener());
                                auditBussiness
                                        .execute(new Void[]{});
                            }
                        });
            }

            @Override
            public void onPass() {
                DialogUtil.showDialogAuditPass(context, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 通过操作
                        showAditProgress();
                        BusinessCheckModel checkModel = new BusinessCheckModel();
                        checkModel.setAppraisedPrice("");
                        checkModel.setCreateId(GlobalData
                                .getUserInfo(context).userID);
                        checkModel.setInfoId(business.getInfoId());
                        checkModel.setMsgId("" + business.getId());
                        // Pass uses the business type as the reason code instead of the message
                        // type, and sends no reason content.
                        checkModel.setReason("" + business.getBusinessType());
                        checkModel.setReject(false);
                        auditBussiness = new AuditBusinessAsyncTask(
                                context, checkModel);
                        auditBussiness
                                .setResultListener(new AuditResultListener());
                        auditBussiness
                                .execute(new Void[]{});
                        // The dialog is closed only after the task has started; its result arrives
                        // later in AuditResultListener.
                        dialog.dismiss();
                    }
                });
            }

        });
    }

    /**
     * Registers SMS and call only when a contact number exists; with an empty number the action
     * bar gets no such listener.
     */
    private void setSmsAndCallListener() {
        if (!TextUtils.isEmpty(showData.contact_telephone)) {
            mActionBar.setOnSmsAndCallListener(new CarDetailActionBar.ISmsAndCallClickListener() {

                @Override
                public void onSms() {
                    Car273Util.sendSms(showData.contact_telephone, context);
                    // Each tap also records a statistics event with a count of one.
                    StatService.onEvent(context, "MyBuyCarDetailMsg", "pass", 1);
                }

                @Override
                public void onCall() {
                    Car273Util.callPhone(
                            showData.contact_telephone, context);
                    StatService.onEvent(context, "MyBuyCarDetailCall", "pass", 1);
                }
            });
        }
    }

    /**
     * Reads the entry point and payload from the intent and takes either the direct path or the
     * loading path.
     */
    private void dealIntent() {
        Intent intent = getIntent();
        String from = intent.getStringExtra(FromWhere);
        // A missing FromWhere falls back to the own-list path.
        if (from == null) {
            from = FromMyCar;
        }
        // Both list entries carry the full model, so the screen is filled and wired at once.
        if (from.equals(FromMyCar) || from.equals(FromPhoneList)) {
            showData = (BuyCarModel) intent.getSerializableExtra(DataShow);
            if (from.equals(FromMyCar)) {
                mActionBar.setType(CarDetailActionBar.ActionType.TYPE_MY_SELL);
            } else if (from.equals(FromPhoneList)) {
                mActionBar.setType(CarDetailActionBar.ActionType.TYPE_MY_PHONE);
            }
            fillData();
            setListener();
        } else if (from.equals(FromBusiness) || from.equals(MsgCenter)) {
            // The message center keeps the default own-request type set in initViews, so after
            // loading it gets the stop, edit, SMS and call actions. Business switches the bar to
            // the audit type.
            if (from.equals(MsgCenter)) {
                message = (MessageItem) intent
                        .getSerializableExtra(DataShow);
            } else {
                mActionBar.setType(CarDetailActionBar.ActionType.TYPE_BUSINESS);
                business = (Business) intent
                        .getSerializableExtra(DataShow);
            }
            // Any other FromWhere value, such as FromSearch, matches neither branch and leaves the
            // screen unfilled.
            dealFromAbout(from);
        }
    }

    /**
     * Shows the business change notice, then loads the full model in the background and fills the
     * screen when it arrives.
     */
    private void dealFromAbout(String from) {
        if (!TextUtils.isEmpty(from)) {
            if (from.equals(FromBusiness)) {
                // Types 1 and 3 show the changed field with its old and new values. Type 2 shows
                // the title and the phone button, types 4 and 56 show the title as a stop notice,
                // and any other type shows nothing extra.
                switch (business.getBusinessType()) {
                    case 1:
                        businessChangeLayout.setVisibility(View.VISIBLE);
                        showBusinesstiteTV.setText(business.getTitle());
                        showOldValue.setText(business.getOldValue());
                        showUpdateValue.setText(business.getUpdateValue());
                        break;
                    case 2:
                        showBusinesstiteTV.setText(business.getTitle());
                        userPhone.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        businessChangeLayout.setVisibility(View.VISIBLE);
                        showBusinesstiteTV.setText(business.getTitle());
                        showOldValue.setText(business.getOldValue());
                        showUpdateValue.setText(business.getUpdateValue());
                        break;
                    case 4:
                        showBusiStopTV.setVisibility(View.VISIBLE);
                        showBusiStopTV.setText(business.getTitle());
                        break;
                    case 56:
                        showBusiStopTV.setVisibility(View.VISIBLE);
                        showBusiStopTV.setText(business.getTitle());
                        break;
                    default:
                        break;
                }

            }
            // Progress stays up until the load callback dismisses it, on success or failure.
            proDialog = new ProgressDialog(context);
            proDialog.setTitle("获取详情");
            proDialog.setMessage("获取审核信息详情中");
            proDialog.show();
            // A message center entry has no Business, so one is built from the message's car id,
            // title, id and message type for the loader.
            if (from.equals(MsgCenter)) {
                business = new Business();
                business.setCarId(message.getCarId());
                business.setTitle(message.getTitle());
                business.setId(message.getId());
                business.setMessageType(message.getMessageType());
            }
            businessBuyAsyncTask = new GetBusinessBuyAsyncTask(context,
                    business, new GetBusinessBuyAsyncTask.IGetbuyCarListener() {

                @Override
                public void onGetBuyCar(boolean isSuccess, String error,
                                        BuyCarModel buyCar) {
                    // On success the loaded model replaces showData and the screen is filled and
                    // wired. On failure a dialog reports the error and closes the activity when
                    // confirmed.
                    if (isSuccess) {
                        showData = buyCar;
                        fillData();
                        setListener();
                    } else {
                        DialogUtil.showDialogGetDetailFail(context, error, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                    }
                    if (proDialog != null) {
                        proDialog.dismiss();
                    }
                }
            });
            // From Honeycomb on, a plain execute runs AsyncTasks one after another. A new cached
            // thread pool lets this load run without waiting on other tasks.
            if (Car273Util.hasHoneycomb()) {
                businessBuyAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{});
            } else {
                businessBuyAsyncTask.execute(new Void[]{});
            }
        }
    }

    /**
     * Binds all views once, makes the back button close the screen, and gives the action bar its
     * default type.
     */
    private void initViews() {
        titleTv = (TextView) findViewById(R.id.title_bar_user);
        titleTv.setText(R.string.showbuy_title_detail);
        showBusiStopTV = (TextView) findViewById(R.id.showdetail_buy_tv_business);
        businessChangeLayout = (LinearLayout) findViewById(R.id.showdetail_buy_layoutbusiness);
        showBusinesstiteTV = (TextView) findViewById(R.id.showdetail_buy_noticemodfy);
        showOldValue = (TextView) findViewById(R.id.show_buy_business_oldvalue);
        showUpdateValue = (TextView) findViewById(R.id.show_buy_business_nowvalue);
        deptOrName = (TextView) findViewById(R.id.show_buy_car_dept_or_use);
        username = (TextView) findViewById(R.id.show_buy_car_dept_name);
        userPhone = (ImageButton) findViewById(R.id.img_btn_phone);
        carType = (TextView) findViewById(R.id.show_buy_car_type);
        price = (TextView) findViewById(R.id.show_buy_car_price);
        yearAge = (TextView) findViewById(R.id.show_buy_car_year_age);
        runKm = (TextView) findViewById(R.id.show_buy_car_run_km);
        power = (TextView) findViewById(R.id.show_buy_car_power);
        note = (TextView) findViewById(R.id.show_buy_car_note);
        showphone = (TextView) findViewById(R.id.show_buy_car_contact_number);
        tradeCity = (TextView) findViewById(R.id.show_buy_car_trade_city);
        BuyerCityLayout = (LinearLayout) findViewById(R.id.show_buy_car_car_city_layout);
        buyerCity = (TextView) findViewById(R.id.show_buy_car_buy_city);
        showTelephone2 = (TextView) findViewById(R.id.show_buy_car_alterphone);
        showIDCard = (TextView) findViewById(R.id.show_buy_car_idcard);
        showStartCard = (TextView) findViewById(R.id.show_buy_text_cardstart);
        showEndCard = (TextView) findViewById(R.id.show_buy_car_text_cardend);

        ImageButton goBack = (ImageButton) findViewById(R.id.title_bar_logo);
        goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        mActionBar = (CarDetailActionBar) findViewById(R.id.car_detail_action_bar);
        // Default type; dealIntent overrides it for the phone list and business entries.
        mActionBar.setType(CarDetailActionBar.ActionType.TYPE_MY_SELL);
    }

    /**
     * Result of a stop or resume task: closes the progress dialog, then on success shows the
     * success text and flags the buy list for refresh, otherwise shows the error text.
     */
    private StopCarSourceAsyncTask.OnResultListener resultListener = new StopCarSourceAsyncTask.OnResultListener() {

        @Override
        public void result(boolean isSucc, String error, boolean isStopSell) {
            if (proDialog != null) {
                proDialog.dismiss();
            }
            if (isSucc) {
                // The same success text is used for stop and resume, because isStopSell is not
                // read here.
                Car273Util.showToast(context,
                        getString(R.string.stop_car_succ));
                // my buy list shows the new status
                MyBuyCarActivity.needUpdate = true;
                sendBroadcast(new Intent(MyBuyCarActivity.ACTION_NAME));
            } else {
                Car273Util.showToast(context, error);
            }
        }
    };
    /**
     * Callback that OnStopCarClickListener uses to build the upload data and the task at submit
     * time.
     */
    private OnStopCarClickListener.InitInterfaceDataCallBack ininInterface = new OnStopCarClickListener.InitInterfaceDataCallBack() {

        @Override
        public OnStopCarClickListener.StopCarUploadData initInterfaceData(boolean isStopSell) {
            // Reuses the listener's upload data object and refreshes its context and ids from
            // showData.
            OnStopCarClickListener.StopCarUploadData uploadData = listener.getUploadDataInstaance();
            uploadData.setContext(context);
            uploadData.setCustomerId(showData.customer_id);
            uploadData.setInfoID(showData.info_id);
            // A stop reads the typed reason from the builder and the chosen option from the
            // adapter; a resume needs only the ids.
            if (isStopSell) {
                task = new StopCarSourceAsyncTask(context, uploadData
                        .getBuilder().getInputReason(), uploadData
                        .getAdapter().getEstimateOption(), uploadData
                        .getInfoID(), uploadData.getCustomerId(), resultListener,
                        isStopSell, false);
            } else {
                task = new StopCarSourceAsyncTask(context, uploadData
                        .getInfoID(), uploadData.getCustomerId(), resultListener,
                        isStopSell, false);
            }
            // The new task is kept both in the field and in the returned data.
            uploadData.setTask(task);
            return uploadData;
        }

        @Override
        public void noticeChoseStopType(boolean isChose) {
            // Shows the alternate reason input only when asked, and only if a stop dialog has been
            // built.
            if (isChose && (builder != null)) {
                builder.showAlterOption();
            }
        }
    };

    /**
     * Replaces proDialog with a new audit progress dialog, which AuditResultListener dismisses.
     */
    private void showAditProgress() {
        proDialog = new ProgressDialog(context);
        proDialog.setTitle("审核");
        proDialog.setMessage("提交审核中");
        proDialog.show();
    }

    /**
     * Handles the audit result: closes progress, then on success broadcasts the handled record's
     * id and shows a pass or reject dialog that closes the screen; on failure it shows the error.
     */
    private class AuditResultListener implements AuditBusinessAsyncTask.AuditBussinessResultListener {

        @Override
        public void result(boolean isSucc, String error, boolean isReject) {
            if (proDialog != null) {
                proDialog.dismiss();
            }
            if (isSucc) {
                if (business != null) {
                    // The broadcast carries the record id under the business_id extra.
                    Intent intent = new Intent("action_business_deal");
                    intent.putExtra("business_id", business.getId());
                    sendBroadcast(intent);
                }
                if (isReject) {
                    DialogUtil.showDialog_reject(context, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                } else {
                    DialogUtil.showDialog_pass(context, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }
            } else {
                Car273Util.showToast(context, error);
            }
        }
    }
}
