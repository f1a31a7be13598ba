/*
 * Shows the details of one car listed for sale, fetched by id, and lets the user share it, call or
 * text the contact, run server-side operations on it, or pass or reject a pending business change.
 * onCreate binds the views, then dealIntent reads the launch extras, sets from_where, picks the
 * action bar type and starts the detail thread. setListener then wires the action bar listeners
 * according to from_where. Worker threads post results to mHandler: what=1 delivers the loaded
 * SellCarModel to fillData, and what=2 delivers an operation message. Most later steps read
 * showData, business and from_where, so they only behave fully once a load has succeeded.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn._273.framework.util.RecordMap;

import com.baidu.mobstat.StatService;
import com.zendalin.custom.adapter.DetailHListviewAdapter;
import com.zendalin.dao.ExtendsDbDao;
import com.zendalin.dialog.adapter.PartnerPublishAdapter;
import com.zendalin.globleData.GlobalData;
import com.zendalin.globleData.GlobalFlag;
import com.zendalin.model.Business;
import com.zendalin.model.BusinessCheckModel;
import com.zendalin.model.CarMaintainModel;
import com.zendalin.model.CarSaleModel;
import com.zendalin.model.CarTransferModel;
import com.zendalin.model.CarUseModel;
import com.zendalin.model.ColorModel;
import com.zendalin.model.MessageItem;
import com.zendalin.model.Operators;
import com.zendalin.model.PartnerPublishModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.sync.widget.InfoMessage;
import com.zendalin.thread.AuditBusinessAsyncTask;
import com.zendalin.thread.ExecOperatorThread;
import com.zendalin.thread.GetSellCarInfoDetailsThread;
import com.zendalin.util.Car273Util;
import com.zendalin.util.DialogUtil;
import com.zendalin.widget.HorizontalListView;
import com.zendalin.widget.MyCarDetailActionBar;

import java.util.HashMap;
import java.util.List;

/**
 * 我要卖-出售-个人，商家出售车源详情
 * <p>
 * from_where--->1、2、3、4
 * from_where=1 我要卖（个人、商家）
 * from_where=2 商家拨打记录
 * from_where=3 商家消息中心
 * <p>
 * <b>商家业务审核</b>
 * <p>from_where=4</p>
 *
 */
public class ShowSellCarDetailActivity extends CoreActivity implements View.OnClickListener {
    /**
     * Holds the activity itself. Dialogs, preferences and utility calls that need a Context use
     * it.
     */
    private Context context;
    private TextView mCarConditionTv = null;

    // Mask 遮罩提示
    private LinearLayout linearLayout_mask;
    private ImageView imageView_mask;
    public ImageButton bt_share;

    //Intent Extra String,definition below.
    //extra_int type.
    public static final String FromWhere = "From_Where";
    /**
     * Extra key name. Its value is not read anywhere in this class.
     */
    public static final String BusinessType = "BusinessType";

    /**
     * Business-type labels exposed for callers. This class itself switches on the numeric values
     * from Business.getBusinessType().
     */
    public static final String BusinessType_NewSell = "NewSell";
    public static final String BusinessType_ModyfySell = "ModyfySell";
    public static final String BusinessType_StopSell = "StopSell";
    public static final String BusinessType_CancelStopSell = "CancelStopSell";

    //"from_where=2"
    private String callInPhone;
    /**
     * Caller phone, caller location and call time, taken from the "edit_data" model when opened
     * from the call list. mHandler copies them onto each freshly loaded model, so the call-list
     * status line survives the reload.
     */
    private String callInPhoneAddr;
    private String callInTime;

    /**
     * 图片
     * ---------------------------------------
     */
    public Gallery imageGallery;//画廊
    public HorizontalListView imageListView;  //水平滑动的图片列表
    public DetailHListviewAdapter galleryAdapter;  //画廊适配器
    //*********************************************



    public TextView deptOrName;
    public TextView deptName_SallerName;
    public TextView carType;    //马自达6
    public TextView busyTime;    //商业险：
    public TextView phoneNumber;    //联系电话：
    public TextView price;
    public TextView createLicenceTime;
    public TextView runKm;
    public TextView carColor;
    public TextView note;
    public TextView insureTime;
    public TextView checkTime;
    public TextView tranferCount;
    public TextView maintainAddress;
    public TextView useType;
    public TextView gearBox;
    public TextView displacement;
    public TextView emissionStandard;
    public TextView cardCity;


    TextView titleTV;   //编号
    private TextView showWordAD;
    private TextView businessChangeMsgTV = null; //"变更提示"
    private TextView businessStopMsgTV = null; //"停卖提示"
    private LinearLayout changeValueLayout = null;  //变更提示中的Layout,内部含(原值与现值)
    private TextView oldValueTV = null;   //原值
    private TextView newValueTv = null;   //现值


    /**
     * Id of the car to load. It comes from "extra_car_id", or from the "id" entry of
     * "__activity_params" when that map is present. ExecOperatorThread and BusinessVerifyActivity
     * reuse it.
     */
    private String sellCarID;
    private SellCarModel showData;//SellCarModel
    private ProgressDialog proDialog = null;
    /**
     * Entry point chosen in dealIntent. It decides the action bar type, the listener set, the
     * contact fields and the phone number used by call and SMS.
     */
    private int from_where;
    /**
     * Set to 1 when the listing is a draft. The only effect is the second argument passed to
     * mActionBar.setType in the default branch.
     */
    private int is_draft = 0;//是否从草稿过来的

    private Business business = null;
    private MessageItem messageItem = null;

    /**
     * Index of the partner row whose car type is being picked. It starts at -1, so
     * onActivityResult skips partnerAdapter until a row index is stored here.
     */
    private int mSelectPositon = -1;//之前弹出Dialog的是第几个位置

    private PartnerPublishAdapter partnerAdapter = null;

    /**
     * 业务流异步操作类
     */
    private AuditBusinessAsyncTask auditBussiness = null;

    /**
     * 我的车源detail activity actionbar.
     */
    private MyCarDetailActionBar mActionBar = null;

    /**
     * 处理详情加载结果(what=1)与操作执行结果(what=2)
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Ignores messages that arrive after finish(), so no dialog is shown on a closing window.
        // For what=1, arg1 1 means loaded and arg1 2 means failed. For what=2, arg1 -1 means the
        // operation failed; anything else is shown as a plain prompt.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            if (1 == msg.what) {
                if (1 == msg.arg1) {   //加载成功
                    // The loaded model replaces whatever dealIntent read from the intent. A null
                    // obj skips fillData but still dismisses the progress dialog below.
                    showData = (SellCarModel) msg.obj;
                    if (showData != null) {
                        showData.callInPhone = callInPhone;
                        showData.callInPhoneAddr = callInPhoneAddr;
                        showData.callInTime = callInTime;
                        fillData(showData);
                    }
                    // The share hint mask is shown for every entry except business audit, where
                    // the share button is hidden.
                    if (from_where != GlobalFlag.FromBusiness) {
                        setMask();
                    }
                } else if (2 == msg.arg1) {   //加载失败
                    // Before telling the user about the failure, the list screen is told to
                    // reload. Confirming the dialog closes this screen.
                    doRefreshListActivity();
                    DialogUtil.showDialogGetDetailFail(context, (String) msg.obj, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }
                // Only load results close the loading dialog. Operation results (what=2) never
                // open or close it.
                if (proDialog != null && proDialog.isShowing()) {
                    proDialog.dismiss();
                }
            } else if (2 == msg.what) {
                String message = (String) msg.obj;
                if (-1 == msg.arg1) {
                    DialogUtil.showDialogRefreshFail(context, message);
                } else {
                    DialogUtil.showDialogOprateTip(context, getString(R.string.prompt), message, null);
                }
            }
        }
    };

    /**
     * The order matters. Views must exist before dealIntent touches mActionBar, bt_share and the
     * business layouts, and from_where must be set by dealIntent before setListener switches on
     * it.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_sell_car_detail);
        context = this;

        initViews(); //初始化页面

        dealIntent(); //Intent

        setListener();//OnClickListener.

    }


    /**
     * Mask
     */
    private void setMask() {
        // The mask shows until the user taps it once; onClick then stores "read_share" as true in
        // the "Setting" preferences. The image height keeps a 48:31 ratio to the screen width. For
        // example, a width of 1080 gives 1080 / 48 * 31 = 697.5, truncated to 697 pixels.
        boolean isread = context.getSharedPreferences("Setting", MODE_PRIVATE).getBoolean("read_share", false);
        if (!isread) //没读取过
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = (int) ((width / 48.0f) * 31.0f);
            imageView_mask.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            linearLayout_mask.setVisibility(View.VISIBLE);
            linearLayout_mask.setOnClickListener(this);
            imageView_mask.setOnClickListener(this);
        } else {
            linearLayout_mask.setVisibility(View.GONE);
        }
    }

    /**
     * 填充车源详情数据
     */
    private void fillData(SellCarModel sellCarModel) {
        // Copies every field of the model into the views, picking contact fields and the status
        // line by from_where. Empty display names are looked up from their ids and stored back on
        // the model. Expects non-null and valid status values, since Integer.parseInt is applied
        // to status_color.
        showData = sellCarModel;


        if (!TextUtils.isEmpty(showData.id)) {
            // Replaces the generic title that initViews set, but only when an id is present.
            titleTV.setText(getString(R.string.car_number, showData.id));
        }

        // Audit entries show the listing's contact person and number. All other entries show
        // follower name and department joined by a dash, plus the store telephone. The same split
        // decides which number actionPhone and actionSMS use.
        if (from_where == GlobalFlag.FromBusiness)   //商家业务
        {
            //联系人
            deptName_SallerName.setText(showData.contact_user);//contact_telephone
            //联系电话
            phoneNumber.setText(showData.contact_telephone);
        } else//商家非业务
        {
            //联系人\部门
            deptName_SallerName.setText(showData.follow_user_name + "—" + showData.dept_name);
            //联系电话
            phoneNumber.setText(showData.telephone);
        }

        //车型
        carType.setText(showData.brand_caption);


        //获取广告
        if (showData.ad_note != null) {
            showWordAD.setText(showData.ad_note);
        } else {
            showWordAD.setText("");
        }
        //加载图片
        galleryAdapter = new DetailHListviewAdapter(context, showData.image);
        if (showData.image != null && showData.image.size() > 1) {
            imageGallery.setVisibility(View.GONE);
            imageListView.setVisibility(View.VISIBLE);
            imageListView.setAdapter(galleryAdapter);
        } else if (showData.image != null && showData.image.size() == 1) {
            imageGallery.setVisibility(View.VISIBLE);
            imageListView.setVisibility(View.GONE);
            imageGallery.setAdapter(galleryAdapter);
        }

        if (showData.image == null || showData.image.size() == 0) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.publish_sell_car_gallery_layout);
            linearLayout.setVisibility(View.GONE);
        } else//有图片
        {
            // When the adapter reports more than two items, the gallery starts on its second item
            // instead of the first.
            if (galleryAdapter.getCount() > 2) {
                imageGallery.setSelection(1);
            }
        }
        //设置价格
        price.setText(showData.price + context.getString(R.string.showsell_unit_wanyuan));
        //上牌时间
        createLicenceTime.setText(showData.card_time);
        //行驶里程
        runKm.setText(showData.kilometer + context.getString(R.string.showbuy_km));
        //车身颜色
        if (showData.colorName == null || showData.colorName.equals("")) {
            // A missing colour name is resolved from car_color and saved on the model, so a later
            // fillData call skips the lookup.
            showData.colorName = ColorModel.getColorName(context, showData.car_color);
        }
        carColor.setText(showData.colorName);
        //车源描述
        note.setText(showData.description);


        //保险到期
        if (showData.safe_time != null) {
            // The server sends "-1" for an expired policy; the text is then a fixed resource.
            // Other values are shown verbatim, and null shows nothing.
            if ("-1".equals(showData.safe_time)) {
                insureTime.setText(R.string.out_of_insurance);
            } else {
                insureTime.setText("" + showData.safe_time);

            }

        } else {
            insureTime.setText("");
        }

        //交强到期
        if (showData.year_check_time != null) {
            // Same convention as the insurance date: "-1" shows the not-checked text, null shows
            // nothing.
            if ("-1".equals(showData.year_check_time)) {
                checkTime.setText(R.string.not_check);
            } else {
                checkTime.setText("" + showData.year_check_time);
            }

        } else {
            checkTime.setText("");
        }

        //商业险
        if ("0".equals(showData.busi_insur_checked))//未知
        {
            findViewById(R.id.show_busy_check_layout).setVisibility(View.GONE);
            findViewById(R.id.show_busy_check_layout2).setVisibility(View.VISIBLE);
        } else if ("2".equals(showData.busi_insur_checked))//无
        {
            busyTime.setText(R.string.have_not);
        } else//有
        {
            final String split = ",";
            StringBuffer desc = new StringBuffer("有");

            if (!TextUtils.isEmpty(showData.busi_insur_price)) {
                desc.append(split).append(showData.busi_insur_price);
                desc.append(getString(R.string.publishsell_layout_wanyuan));
            }
            if (!TextUtils.isEmpty(showData.busi_insur_time)) {
                desc.append(split).append(showData.busi_insur_time);
                desc.append(getString(R.string.dateline));
            }


            busyTime.setText(desc);
        }

        //过户次数
        if (TextUtils.isEmpty(showData.transferName)) {
            // Transfer count, maintenance place and usage follow the colour pattern. The name is
            // derived from its id only when empty, and cached on the model.
            showData.transferName = CarTransferModel.getName(showData.transfer_num);
        }
        tranferCount.setText(showData.transferName);
        //保养地点
        if (TextUtils.isEmpty(showData.maintainName)) {
            showData.maintainName = CarMaintainModel.getNameById(showData.maintain_address);
        }
        maintainAddress.setText(showData.maintainName);
        //车辆用途
        if (TextUtils.isEmpty(showData.useTypeName)) {
            showData.useTypeName = CarUseModel.getNameById(showData.use_quality);
        }
        useType.setText(showData.useTypeName);
        //变速箱类型
        gearBox.setText(showData.gearbox_type);
        //排气量
        if (!TextUtils.isEmpty(showData.displacement)) {
            // The litre suffix is added only to a non-empty value, so a missing displacement
            // leaves the layout text unchanged.
            displacement.setText(showData.displacement + "L");
        }
        //排放标准


        emissionStandard.setText(showData.emission_standard);

        //车源地
        if (TextUtils.isEmpty(showData.carSourceName)){
            // The computed name is stored on the model only. No view in this method displays it.
            showData.carSourceName = CarSaleModel.getNameId(showData.sale_quality);
        }

        //车牌地
        if (showData.plateProvinceName == null || showData.plateProvinceName.equals("")) {
            // Province and city names are filled together, but only when the province name is
            // missing. The label itself shows plate_location.
            showData.plateProvinceName = ExtendsDbDao.getProvinceName(showData.plate_province);
            showData.plateCityName = ExtendsDbDao.getCityName(showData.plate_city);
        }
        cardCity.setText(showData.plate_location);

        //看车时间
        if (showData.seeCarOnTime == 1) {
            StringBuffer conditionText = new StringBuffer();
            String split = "";
            if (showData.skeletonCondition == 0) {
                //不展示
            } else {
                if (showData.skeletonCondition == 1) {
                    //无骨架展示
                    conditionText.append(getString(R.string.car_skeleton_have_not_error));
                }
                if (showData.skeletonCondition == 2) {
                    //有骨架展示
                    String[] counts = showData.skeletonConditionDetail.split(",");
                    conditionText.append(getString(R.string.car_skeleton_have_count_error, counts.length));
                    mCarConditionTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
                    mCarConditionTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(ShowSellCarDetailActivity.this, SkeletonResultActivity.class);
                            // The click does nothing when the detail string is empty, so
                            // SkeletonResultActivity never opens without its
                            // "extra_selected_items" extra.
                            if (!TextUtils.isEmpty(showData.skeletonConditionDetail)) {
                                i.putExtra("extra_selected_items", showData.skeletonConditionDetail);
                                startActivity(i);
                            }
                        }
                    });
                }
                split = "\n";
            }

            if (showData.dipCondition == 0) {
                //不展示
            } else {
                if (showData.dipCondition == 1) {
                    //无泡水展示
                    conditionText.append(split).append(getString(R.string.car_dip_have_not_error));
                }
                if (showData.dipCondition == 2) {
                    //有泡水展示
                    conditionText.append(split).append(getString(R.string.car_dip_have_error));
                }
                split = "\n";
            }
            if (showData.engineCondition == 0) {
                //不展示
            } else {
                if (showData.engineCondition == 1) {
                    conditionText.append(split).append(getString(R.string.car_engine_have_not_error));
                }
                if (showData.engineCondition == 2) {
                    conditionText.append(split).append(getString(R.string.car_engine_have_error));
                }
                split = "\n";
            }


            // Mileage is the last section, so split is not updated after it.
            if (showData.kilometerCondition == 0) {
                //不展示
            } else {
                if (showData.kilometerCondition == 1) {
                    //无动表展示
                    conditionText.append(split).append(getString(R.string.car_kilometer_have_not_error));
                }
                if (showData.kilometerCondition == 2) {
                    //有动表展示
                    conditionText.append(split).append(getString(R.string.car_kilometer_have_error));
                }
            }

            //保证文本内容存在才展示
            if(!TextUtils.isEmpty(conditionText.toString())){
                mCarConditionTv.setText(conditionText.toString());
            }

        } else {
            findViewById(R.id.show_sell_see_car_on_time).setVisibility(View.GONE);
        }

        if(GlobalFlag.FromPhoneList != from_where) {
            String colorStr = showData.status_color;

            // A missing status colour is treated as "0" before parsing. A non-numeric value would
            // still make Integer.parseInt throw.
            if (TextUtils.isEmpty(colorStr)){
                colorStr = "0";
            }

            mActionBar.setStatus(Car273Util.formatCarStatus(context, showData.status_show, Integer.parseInt(colorStr),showData.car_status_show, true));
        }

        if (!TextUtils.isEmpty(showData.insert_time)) {
            mActionBar.setCreateTime(showData.insert_time);
        }



        /*****************************Action Bar.*****************************/
        if(TextUtils.isEmpty(showData.status_color)){
            showData.status_color = "0";	//默认
        }

        // Non-call-list entries get the coloured status, times, tags and details. The call list
        // shows the caller number followed by the caller location in parentheses, or the
        // placeholder string when no location was captured.
        if (GlobalFlag.FromPhoneList != from_where)   //车源状态 标签-》有颜色
        {
            mActionBar.setStatus(Car273Util.formatCarStatus(this, showData.status_show, Integer.parseInt(showData.status_color), showData.car_status_show, true));

            mActionBar.setCreateTime(showData.insert_time);
            mActionBar.setRefreshTime(showData.refresh_time);
            mActionBar.setTags(showData.tags);//直接传list
            mActionBar.setStatusDetails(showData.status_details);
        }else
        {
            String adder = "";
            if (TextUtils.isEmpty(showData.callInPhoneAddr)) {
                adder = context.getString(R.string.adapter_text_place);
            } else {
                adder = showData.callInPhoneAddr;
            }
            adder = "("+ adder + ")";
            mActionBar.setStatus(sellCarModel.callInPhone +" " + adder);

            mActionBar.setCreateTime(sellCarModel.callInTime);
        }

        /**** PopOperators ****/
        mActionBar.setOperators(showData.pop_operators,showData.operators);

    }

    /**
     * 请求服务器加载展示车辆的表详情数据
     */
    private void dealFromAbout() {
        // The dialog cannot be cancelled normally, but pressing back closes both the dialog and
        // the activity. The key listener returns false so default handling still runs. mHandler
        // dismisses the dialog once the thread posts a what=1 result.
        proDialog = new ProgressDialog(context);
        proDialog.setMessage(getString(R.string.get_car_details_ing));
        proDialog.setCancelable(false);
        proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        });
        proDialog.show();

        // business is null for plain sell entries and set for the call list, message centre and
        // audit entries. It is passed along with the id.
        new GetSellCarInfoDetailsThread(mHandler, sellCarID, null, business).start();
    }

    /**
     * 解析Intent参数并开始加载详情
     */
    private void dealIntent() {
        // Reads the launch extras and must run after initViews, because every branch touches views
        // or the action bar. It ends by starting the load, so each entry path fetches details from
        // the server.
        Intent intent = getIntent();
        from_where = intent.getIntExtra(FromWhere, GlobalFlag.FromSellCar);
        //获取from_where, 并赋值

        sellCarID = intent.getStringExtra("extra_car_id");
        is_draft = intent.getIntExtra("extra_is_draft", 0);

        // The generic parameter map overrides the plain extras. "isDraft" must hold a numeric
        // string for Integer.parseInt. The mere presence of "srcFrom" forces from_where to 8,
        // which then falls into whichever case matches that value.
        if(intent.hasExtra("__activity_params")){
            HashMap<String,Object> map = (HashMap<String,Object>)intent.
                    getSerializableExtra("__activity_params");

            sellCarID = (String)map.get("id");
            if(map.containsKey("isDraft")){
                is_draft = Integer.parseInt((String)map.get("isDraft"));
            }
            if (map.containsKey("srcFrom")) {
                from_where = 8;
            }
        }
        /*
         * 判断是哪个位置跳转过来
		 */
        switch (from_where) {
            case GlobalFlag.FromPhoneList://个人、商家拨打记录过来
                // The intent model supplies only the call fields here. The model itself is
                // replaced by the server load, which is why the fields are kept separately.
                showData = (SellCarModel) intent.getSerializableExtra("edit_data");
                if (showData != null) {
                    callInPhone = showData.callInPhone;
                    callInPhoneAddr = showData.callInPhoneAddr;
                    callInTime = showData.callInTime;
                }

                business = new Business();
                business.setCarId(sellCarID);

                //myphone
                mActionBar.setType(MyCarDetailActionBar.ActionType.TYPE_MY_PHONE,false);
                break;
            case GlobalFlag.MsgCenter://商家消息中心过来
                // The message item must be present in the extras. Its ids and title are copied
                // into a new Business for the detail request.
                messageItem = (MessageItem) intent.getSerializableExtra("DataDetail");

                business = new Business();
                business.setCarId(messageItem.getCarId());//carId
                business.setId(messageItem.getId());//business
                business.setTitle(messageItem.getTitle());//title
                business.setInfoId(messageItem.getInfoId());//infoId
                business.setMessageType(messageItem.getMessageType());//messageType

                //my sell
                mActionBar.setType(MyCarDetailActionBar.ActionType.TYPE_MY_SELL,false);
                break;
            case GlobalFlag.FromBusiness://商家“消息中心”下的“业务审核”，拨打电话和发短信按钮去掉，改为“通过”,“拒绝”按钮。
                // Audit view. The share button is hidden and the contact label changes. The
                // business type picks the notice: 1 and 3 show the title with old and new values,
                // 4 and 56 show only the title in the stop notice, and other types add no notice.
                bt_share.setVisibility(View.GONE);//隐藏分享按钮

                //联系人
                deptOrName.setText(R.string.showbuy_seller_name);
                //Business ---> MessgaeItem
                business = (Business) intent.getSerializableExtra("DataDetail");
                switch (business.getBusinessType()) {
                    case 1:// 新卖车
                        changeValueLayout.setVisibility(View.VISIBLE);
                        businessChangeMsgTV.setVisibility(View.VISIBLE);
                        businessChangeMsgTV.setText(business.getTitle());
                        oldValueTV.setText(business.getOldValue());
                        newValueTv.setText(business.getUpdateValue());
                        break;
                    case 3://改变车源价格
                        changeValueLayout.setVisibility(View.VISIBLE);
                        businessChangeMsgTV.setVisibility(View.VISIBLE);
                        businessChangeMsgTV.setText(business.getTitle());
                        oldValueTV.setText(business.getOldValue());
                        newValueTv.setText(business.getUpdateValue());
                        break;
                    case 4://停卖车
                        businessStopMsgTV.setVisibility(View.VISIBLE);
                        businessStopMsgTV.setText(business.getTitle());
                        break;
                    case 56://撤销停卖车
                        businessStopMsgTV.setVisibility(View.VISIBLE);
                        businessStopMsgTV.setText(business.getTitle());
                        break;
                    default:
                        break;
                }

                //business
                mActionBar.setType(MyCarDetailActionBar.ActionType.TYPE_BUSINESS,false);
                break;
            default:
                // Any other entry, including the default FromSellCar, shows the seller action bar.
                // The draft flag is passed as its second argument.
                if (1 == is_draft)    //草稿
                {
                    //my sell
                    mActionBar.setType(MyCarDetailActionBar.ActionType.TYPE_MY_SELL,true);
                } else    //原 1的情况.
                {
                    //my sell
                    mActionBar.setType(MyCarDetailActionBar.ActionType.TYPE_MY_SELL,false);
                }
                break;
        }

        dealFromAbout();
    }

    /**
     * 初始化视图.
     */
    private void initViews() {
        /**Mask 页面**/
        linearLayout_mask = (LinearLayout) findViewById(R.id.linearLayout_mask);
        // Only looks up views and sets static defaults. The share button is forced visible, and
        // dealIntent may hide it later for audit entries.
        imageView_mask = (ImageView) findViewById(R.id.imageView_mask);

        /**重置分享按钮**/
        bt_share = (ImageButton) findViewById(R.id.show_sell_car_change);
        bt_share.setVisibility(View.VISIBLE);

        titleTV = (TextView) findViewById(R.id.title_bar_user);
        titleTV.setText(R.string.showsell_title_detail);

        busyTime = (TextView) findViewById(R.id.show_busy_check_time);

        //图片浏览" Gallery "
        imageGallery = (Gallery) findViewById(R.id.show_sell_car_gallery);
        //图片浏览第二种方式 HorizontalListView
        imageListView = (HorizontalListView) findViewById(R.id.show_sell_car_hlistview);

        //左上角联系人    布置  联系电话
        deptOrName = (TextView) findViewById(R.id.show_sell_car_dept_or_name);
        deptName_SallerName = (TextView) findViewById(R.id.show_sell_dept_name);
        carType = (TextView) findViewById(R.id.show_sell_car_type);
        price = (TextView) findViewById(R.id.show_sell_car_price);
        //上牌时间
        createLicenceTime = (TextView) findViewById(R.id.show_sell_car_card_time);
        //行驶路程
        runKm = (TextView) findViewById(R.id.show_sell_car_run_km);
        //车身颜色
        carColor = (TextView) findViewById(R.id.show_sell_carcolor);
        //联系电话
        phoneNumber = (TextView) findViewById(R.id.show_sell_car_phonenumber);
        //车源描述
        note = (TextView) findViewById(R.id.show_sell_car_note);
        //保险到期
        insureTime = (TextView) findViewById(R.id.show_sell_insure_time);
        //交强到期
        checkTime = (TextView) findViewById(R.id.show_sell_check_time);
        //过户次数
        tranferCount = (TextView) findViewById(R.id.show_sell_tranfer_count);
        //保养地点
        maintainAddress = (TextView) findViewById(R.id.show_sell_car_maintain);
        //车辆用途
        useType = (TextView) findViewById(R.id.show_sell_car_use_type);


        //变速箱
        gearBox = (TextView) findViewById(R.id.show_sell_car_gearbox);

        //排气量
        displacement = (TextView) findViewById(R.id.show_sell_car_displacement);

        //排放标准
        emissionStandard = (TextView) findViewById(R.id.show_sell_car_blowdown);

        cardCity = (TextView) findViewById(R.id.show_sell_car_car_city);

        showWordAD = (TextView) findViewById(R.id.show_sell_car_sale_notice);

        mCarConditionTv = (TextView) findViewById(R.id.show_sell_car_responsibility);

        businessChangeMsgTV = (TextView) findViewById(R.id.showdetail_sell_noticemodfy);
        changeValueLayout = (LinearLayout) findViewById(R.id.showdetail_sell_layoutbusiness);

        oldValueTV = (TextView) findViewById(R.id.show_sell_business_oldvalue);
        newValueTv = (TextView) findViewById(R.id.show_sell_business_nowvalue);

        businessStopMsgTV = (TextView) findViewById(R.id.showdetail_sell_tv_business);


        //设置顶部工具栏
        ImageButton goBack = (ImageButton) findViewById(R.id.title_bar_logo);

        /*我的车源详情页面底部ActionBar**/
        mActionBar = (MyCarDetailActionBar) findViewById(R.id.mycar_detail_action_bar);

        goBack.setOnClickListener(this);
        bt_share.setOnClickListener(this);
    }

    /**
     * 获取中文上牌日期
     */
    private String getChinese(String cardTime) {
        // Turns a "yyyy-MM" date into the short Chinese plate-date phrase. For example, "2015-03"
        // becomes "15" + 年 + 3 + 月上牌, since parseInt drops the leading zero. An empty input gives
        // "". The input needs a dash and a year of at least two characters.
        String result;
        /*
         * 年\月
		 */
        if (!TextUtils.isEmpty(cardTime)) {
            String[] times = cardTime.trim().split("-");
            result = times[0].substring(2) + "年" + Integer.parseInt(times[1]) + "月上牌";
        } else {
            result = "";
        }

        return result;
    }

    /**
     * 监听事件
     * --------------------------------------------------------
     */
    private void setListener() {


        // Audit entries get pass and reject handlers; every other entry gets the operator handler.
        // Only one kind is installed per screen.
        switch (from_where) {
            case GlobalFlag.FromBusiness:
                mActionBar.setBusinessActionListener(new MyIBusinessActionClickListener());
                break;
            default:
                mActionBar.setDealWithActionListener(new MyIDealWithActionClickListener());
                break;
        }


        imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatService.onEvent(context, "goToSellPage", "pass1", 1);//百度统计
                Intent intent = new Intent();
                intent.setClass(ShowSellCarDetailActivity.this, ShowCarImageActivity.class);
                // The image list is handed over through a static setter before the viewer starts,
                // not through the intent. showData must already be loaded.
                ShowCarImageActivity.setImages(showData.image, position);
                startActivity(intent);
            }
        });

        imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatService.onEvent(context, "goToSellPage", "pass1", 1);//百度统计
                Intent intent = new Intent();
                intent.setClass(ShowSellCarDetailActivity.this, ShowCarImageActivity.class);
                ShowCarImageActivity.setImages(showData.image, position);
                startActivity(intent);
            }
        });

    }

    /**
     * 显示向服务器发请求时的Dialog（显示提交数据中 ...）
     */
    private void showAditProgress() {
        // Each call builds a new dialog and replaces the reference. AuditResultListener dismisses
        // whichever one proDialog holds at that point.
        proDialog = new ProgressDialog(context);
        proDialog.setMessage("提交审核中...");
        proDialog.show();
    }

    /**
     * 审核业务
     *
     * @param isReject
     */
    private void doAuditBusiness(String inputStr, List<PartnerPublishModel> mPartnerList, boolean isReject) {
        // The same input string is the reject reason when rejecting and the appraised price when
        // passing; onPass sends "". Needs both business and a loaded showData, since the brand,
        // series and model ids come from the model. The result arrives in AuditResultListener.
        BusinessCheckModel model = new BusinessCheckModel();
        if (isReject) {
            model.setReasonContent(inputStr);
        } else {
            model.setAppraisedPrice(inputStr);
        }
        model.setCreateId(GlobalData.getUserInfo(context).userID);
        model.setInfoId(business.getInfoId());
        model.setMsgId(business.getId() + "");
        model.setPartnerList(mPartnerList);
        model.setReason(business.getBusinessType() + "");
        model.setReject(isReject);
        model.setBrandId(showData.brand_id);
        model.setSeriesId(showData.series_id);
        model.setModelId(showData.model_id);
        auditBussiness = new AuditBusinessAsyncTask(context, model);
        auditBussiness.setResultListener(new AuditResultListener());
        auditBussiness.execute();
    }

    /**
     * OnClickListener 事件回调
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Handles back, share and the mask. Only the mask image dismisses the mask and records it
        // in "Setting". A tap on the surrounding layout falls through to default.
        switch (v.getId()) {


            case R.id.show_sell_car_change://分享
                doShare();
                break;
            case R.id.title_bar_logo:
                finish();
                break;
            case R.id.imageView_mask:
                linearLayout_mask.setVisibility(View.GONE);
                context.getSharedPreferences("Setting", MODE_PRIVATE).edit().putBoolean("read_share", true).commit();
                break;
            default:
                break;
        }
    }

    /**
     * 分享详情
     */
    private void doShare() {
        // Sharing is allowed only when car_status equals the seventh entry of the status value
        // array. Otherwise a message is shown. The title uses the first space-separated word of
        // brand_caption. For example, card_time "2015-03", brand "A B" and price "8" give
        // "15年3月上牌A ￥8" plus the unit string.
        String canShareStatus = getResources().getStringArray(R.array.search_sell_status_value_entries)[6];
        if (!TextUtils.isEmpty(showData.car_status) && showData.car_status.equals(canShareStatus)) {
            Intent intent_share = new Intent(ShowSellCarDetailActivity.this, SharedActivity.class);
            String[] title_text = (showData.brand_caption == null ? "" : showData.brand_caption).split(" ");
            intent_share.putExtra("share_title", getChinese(showData.card_time) + title_text[0] + " \uFFE5" + showData.price + context.getString(R.string.showsell_unit_wanyuan));
            intent_share.putExtra("share_text", getChinese(showData.card_time) + showData.brand_caption + "，" + showData.kilometer + context.getString(R.string.showbuy_km) + "，只卖\uFFE5" + showData.price + context.getString(R.string.showsell_unit_wanyuan));
            intent_share.putExtra("share_url_id", showData.id);
            // The first image's URL is sent when one exists. Otherwise the literal "noimage" is
            // sent as the image extra.
            if (showData.image != null && showData.image.size() != 0) {
                intent_share.putExtra("share_image", showData.image.get(0).url);
            } else {
                intent_share.putExtra("share_image", "noimage");
            }
            startActivity(intent_share);
        } else {
            InfoMessage.showMessage(ShowSellCarDetailActivity.this, getResources().getString(R.string.share_noshare));
        }
    }

    /**
     * 通知车源列表页刷新
     */
    private void doRefreshListActivity() {
        // Sets the static flag as well as broadcasting, so the list can reload even if it misses
        // the broadcast.
        StoreSellCarActivity.needUpdate = true;
        Intent intent = new Intent(StoreSellCarActivity.ACTION_NAME);
        sendBroadcast(intent);
    }

    /**
     * Closes the submit dialog, then either reports failure with a toast or broadcasts
     * "action_business_deal" with the business id. On success, the matching pass or reject dialog
     * closes the screen when confirmed.
     */
    private class AuditResultListener implements AuditBusinessAsyncTask.AuditBussinessResultListener {
        @Override
        public void result(boolean isAditSucc, String msg, boolean isReject) {
            if (proDialog != null) {
                proDialog.dismiss();
            }
            if (isAditSucc) {
                if (business != null) {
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
                Car273Util.showToast(context, msg);
            }
        }
    }

    /**
     * 商家发送短信
     * ---------------------------------------------------
     */
    private void actionSMS() {
        // The call-list entry texts the recorded caller; every other entry texts the listing
        // telephone. Nothing happens while showData is null or the number is empty, and the
        // statistics event is sent only when a message is started.
        switch (from_where) {
            case GlobalFlag.FromPhoneList:
                if (showData != null
                        && !TextUtils.isEmpty(showData.callInPhone)) {
                    Car273Util.sendSms(showData.callInPhone, this);
                    StatService.onEvent(this, "phonelistmsg", "pass", 1);// 百度统计
                }
                break;
            default:
                if (showData != null
                        && !TextUtils.isEmpty(showData.telephone)) {
                    Car273Util.sendSms(showData.telephone, context);
                    StatService.onEvent(this, "MySellCarDetailMsg", "pass", 1);// 百度统计
                }
                break;
        }
    }

    /**
     * 商家打电话
     * ---------------------------------------------------
     */
    private void actionPhone() {
        // Chooses the number the same way as actionSMS, and also does nothing without a loaded
        // model or a number.
        switch (from_where) {
            case GlobalFlag.FromPhoneList:
                if (showData != null
                        && !TextUtils.isEmpty(showData.callInPhone)) {
                    Car273Util.callPhone(showData.callInPhone, this);
                    StatService.onEvent(this, "phonelistcall", "pass", 1);// 百度统计
                }
                break;
            default:
                if (showData != null
                        && !TextUtils.isEmpty(showData.telephone)) {
                    Car273Util.callPhone(showData.telephone, context);
                    StatService.onEvent(context, "MySellCarDetailCall", "pass", 1);// 百度统计
                }
                break;
        }
    }

    /**
     * onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to RESULT_OK results that carry both a model id and a model name. The picked
        // brand, series and model are applied to the partner row stored in mSelectPositon.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                if (data == null)
                    return;
                if (data.hasExtra("extra_return_model_id")
                        && data.hasExtra("extra_return_model_name"))//点击车型返回来到了
                {
                    int brand_id = data.getIntExtra("extra_return_brand_id", 0);
                    int series_id = data.getIntExtra("extra_return_series_id", 0);
                    int model_id = data.getIntExtra("extra_return_model_id", 0);

                    String briand_caption = data.getStringExtra("extra_return_brand_name");
                    String series_caption = data.getStringExtra("extra_return_series_name");
                    String model_caption = data.getStringExtra("extra_return_model_name");

                    String brand_series_model_caption = data.getStringExtra("extra_total_name");
                    // With mSelectPositon still at its initial -1, the left test fails first, so
                    // partnerAdapter.getCount() is not evaluated.
                    if (mSelectPositon >= 0 && mSelectPositon < partnerAdapter.getCount()) {
                        partnerAdapter.setCarType(mSelectPositon, brand_id, series_id, model_id, briand_caption
                                , series_caption, model_caption, brand_series_model_caption);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 业务回调
     */
    class MyIBusinessActionClickListener implements MyCarDetailActionBar.IBusinessActionClickListener {

        /**
         * 通过
         */
        @Override
        public void onPass() {
            // Type 5 goes to BusinessVerifyActivity with request code 1, carrying the car id and
            // the business id as a string. Every other type asks for confirmation, then submits a
            // pass with an empty appraised price.
            if (business.getBusinessType() != 5) {   //类型5需进入审核页面
                DialogUtil.showDialogAuditPass(context,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showAditProgress();
                                doAuditBusiness("", null, false);
                                dialog.dismiss();
                            }
                        });

            } else {
                Intent intent = new Intent(context, BusinessVerifyActivity.class);
                intent.putExtra("extra_car_id", sellCarID);
                intent.putExtra("check_id", String.valueOf(business.getId()));
                startActivityForResult(intent, 1);
            }
        }

        /**
         * The reject dialog collects a reason, which doAuditBusiness sends as the reject content.
         */
        @Override
        public void onReject() {
            DialogUtil.showDialogAuditReject(context,
                    new DialogUtil.OnAuditRejectListener() {
                        @Override
                        public void onReject(String reason) {
                            showAditProgress();
                            doAuditBusiness(reason, null, true);
                        }
                    });
        }
    }

    /**
     * 处理操作回调
     */
	class MyIDealWithActionClickListener implements MyCarDetailActionBar.IDealWithActionClickListener {
		/**
		 * Operators flagged automatic 1 need confirmation first, then run on the server through
		 * ExecOperatorThread, which reports back to mHandler. Unflagged type 6 sends an SMS and
		 * type 7 places a call, both locally. Other unflagged types do nothing.
		 */
		@Override
		public void onOperate(final Operators operators) {
			//操作是否需要再次提醒用户
			if (1 == operators.getAutomatic()) {
				DialogUtil.showDialogOperateAction(context, operators.getAlert(), operators.getText(), new DialogInterface.OnClickListener() {//提示框，名称
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new ExecOperatorThread(mHandler, sellCarID, operators.getType()).start();

                        dialog.dismiss();
					}});
				
			} else {//Automatic ==0
                switch (operators.getType()) {
                    case 6:    //发短信
                        actionSMS();  //不需要再次提醒用户
                        break;

                    case 7:    //打电话
                        actionPhone();   //不需要再次提醒用户
                        break;

                    default:
                        break;
                }

			}

		}
	}

    /**
     * When the returned parameters report success 1, the same "action_business_deal" broadcast as
     * a direct audit is sent, and the screen closes. Relies on business being set, as it is for
     * audit entries.
     */
    @Override
    protected void onActivityResultParams(RecordMap params) {
        super.onActivityResultParams(params);
        int backType = params.getInt("success", 0);
        if (backType == 1) {
            Intent intent = new Intent("action_business_deal");
            intent.putExtra("business_id", business.getId());
            sendBroadcast(intent);
            finish();
        }
    }
}
