/*
 * Drives the sell-car form of PublishSellCarActivity. It binds the form's views, seeds and reads
 * the activity's edit cache (the SellCarModel returned by getEditCacahe), checks fields and shows
 * per-field alerts, and pushes cache values back into the views. initView (which ends with
 * setListener) must run before addInputListener, dealIntent, setRefreshData or the validators,
 * because those read the view fields it assigns. Choosers and photo screens report back through
 * setRefreshData and onResult. Edits that differ from the cache set activity.updateImportantInfo.
 * Price edits start a background price assessment, and a shown car name starts a factory-price
 * fetch.
 */
package com.zendalin.activity.deal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.CameraActivity;
import com.zendalin.activity.PhotoAlbumActivity;
import com.zendalin.activity.PhotoBrowseActivity;
import com.zendalin.activity.PriceAssessmentResultActivity;
import com.zendalin.activity.PublishSellCarActivity;
import com.zendalin.activity.R;
import com.zendalin.activity.listener.OnChoseClickListener;
import com.zendalin.custom.adapter.ButtonListAdapter;
import com.zendalin.custom.adapter.GalleryAdapter;
import com.zendalin.custom.adapter.HorizListAdapter;
import com.zendalin.globleData.GlobalData;
import com.zendalin.globleData.GlobalFlag;
import com.zendalin.globleData.SellCarErrorCodeData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.PriceAssessModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.model.UserInfoModel;
import com.zendalin.sync.CarBrandActivity;
import com.zendalin.thread.GetCarFactoryPrice;
import com.zendalin.thread.PriceAssessSubmitThread;
import com.zendalin.thread.UploadCarPhotoThread;
import com.zendalin.util.Car273Util;
import com.zendalin.util.CheckUtil;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.DialogUtil;
import com.zendalin.util.ImageUtil;
import com.zendalin.util.TimeUtil;
import com.zendalin.widget.BusiInsurBar;
import com.zendalin.widget.CustomListDialog;
import com.zendalin.widget.HorizontalListView;

import java.util.ArrayList;

/**
 * The form data itself lives in the activity's cache and in static fields of
 * PublishSellCarActivity; this class keeps only view references, adapters, a first-refresh flag
 * and one config flag.
 */
@SuppressLint("HandlerLeak")
public class SellCarDealView implements RefreshViewInterface, CameraActivity.OnCameraResultListener {
    /**
     * Every form value is read from and written to activity.getEditCacahe(), and change tracking
     * goes to activity.updateImportantInfo, so this reference is the shared state for all methods
     * below.
     */
    public PublishSellCarActivity activity;
    /**
     * Handed to each OnChoseClickListener in setListener so a chooser can call back into
     * setRefreshData after a pick.
     */
    public RefreshViewInterface refreshListener = this;
    // auto scoll
    public ScrollView scrollView;
    public CustomListDialog dialog;
    /**
     * Price input; getEditText copies it into the cache with commas removed and the ends trimmed.
     */
    public EditText prviceEt;
    /**
     * Mileage input; getIValidatable accepts only values from 0.01 to 100 here.
     */
    public EditText runKmEt;
    public TextView carText;
    public TextView licenceCityText;
    public TextView licenceDateText;
    public TextView carUseTypeText;
    public TextView carColorText;
    public EditText masterDescribe;
    public TextView alterDescribe;
    public EditText wordAdEt;
    /**
     * Shown by the note watcher while the merchant note is longer than 15 characters.
     */
    public TextView wordAdEtWorrn;
    public EditText userNameEt;
    public EditText userPhoneEt;
    public ImageButton actionDelete;
    public TextView InsureDateText;
    /**
     * Toggle whose selected state goes with safe_time holding "-1"; setRefreshData selects it when
     * it finds that value in the cache.
     */
    private TextView mInsuranceOutOfDateTv;
    public TextView checkDateText;
    /**
     * Toggle for the year check, with the same "-1" pairing on year_check_time.
     */
    private TextView mYearNotCheckTv;
    public TextView carTransferText;
    public TextView carMaintainText;
    public TextView alertCar;
    public TextView alertPrice;
    public TextView alertStartPlate;
    public TextView alertRunKm;
    public TextView alertColor;
    public TextView alertName;
    public TextView alertPhone;
    public TextView alertTranser;
    public TextView alertMaintain;
    public TextView alertCheckDate;
    public TextView alertInsureDate;
    public TextView alertPlateCity;
    public TextView alertUseType;
    public TextView factoryPriceText;
    public TextView priceEvalutionText;  //评估价
    ProgressDialog progressDialog = null;
    /**
     * A new upload task is created and started on each setRefreshData call that finds at least one
     * image.
     */
    public UploadCarPhotoThread carPhotoThread;
    public RelativeLayout showPhoto;
    /**
     * Photo strip used when the cache holds images; showSinglePhotoView takes its place when the
     * list is null or empty.
     */
    public HorizontalListView showPhotoView;
    public Gallery showSinglePhotoView;
    public RelativeLayout evalutionPriceRL=null; //评估价
    public RelativeLayout factorypriceLayout = null;  //厂价 外层布局
    /**
     * Kept in a field so the item callback inside showChoseImageDialog can dismiss the dialog
     * after a choice.
     */
    public Dialog choseDialog;
    /**
     * Created on the first refresh with a non-empty image list and reused afterwards through
     * setData, so getListAdapter returns null until then.
     */
    private HorizListAdapter listAdapter;
    public GalleryAdapter galleryAdapter;

    /**
     * getHadSelect puts this marker in place of a path for images that only have a url, and
     * getAddImages skips it so such images are never removed or re-added by path.
     */
    private String imageURL = "imageURL";  //网络图片的占位标识
	/**
	 * While true, setRefreshData fills views without setting updateImportantInfo. It is
	 * cleared at the end of setRefreshData.
	 */
	private boolean isFirst = true;
	/**
	 * Set once in the constructor from config; only when true does setRefreshData push insurance
	 * data into mBusiInsurBar.
	 */
	private boolean isResponsibility = false;
    /**
     * Intent key under which the current image list is handed to CameraActivity.
     */
    public static final String EXTRA_IMAGES = "extra_images";

    // 车险
    private BusiInsurBar mBusiInsurBar = null;
    /**
     * Holds the last value given to setVisibility; it changes no view by itself.
     */
    public boolean isVisibility = false;

    /**
     * Only reads config here; no view is bound yet, so initView must be called before anything
     * that touches a view field.
     */
    public SellCarDealView(PublishSellCarActivity publishSellCarActivity) {
        this.activity = publishSellCarActivity;
        // The key defaults to 0 when absent, and any value above 0 turns the insurance-bar sync
        // on.
        int mResponsibility = ConfigHelper.getInstance(activity).loadIntKey("is_responsibility_required", 0);
        isResponsibility = mResponsibility > 0 ? true : false ;
    }

    /**
     * Needs initView to have run, because showPhotoView is null before that.
     */
    public void setViewPage(ViewPager viewPager) {
        showPhotoView.setmPager(viewPager);
    }

    public HorizListAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * Each watcher keeps its own EditText so afterTextChanged can branch on that view's id; every
     * call adds another set of watchers, so it is meant to run once, after initView.
     */
    public void addInputListener() {

        userNameEt.addTextChangedListener(new TextWathListen(userNameEt));
        userPhoneEt.addTextChangedListener(new TextWathListen(userPhoneEt));
        prviceEt.addTextChangedListener(new TextWathListen(prviceEt));
        runKmEt.addTextChangedListener(new TextWathListen(runKmEt));
        masterDescribe.addTextChangedListener(new TextWathListen(masterDescribe));
        wordAdEt.addTextChangedListener(new TextWathListen(wordAdEt));
    }

    /**
     * Looks up every view from the activity's layout by id; the field assignments must all come
     * before setListener, which dereferences many of them.
     */
    public void initView() {
        scrollView = (ScrollView) activity.findViewById(R.id.public_sell_car_Scoll);
        ((TextView) activity.findViewById(R.id.title_bar_user)).setText(R.string.publishsell_car_title);

        // *********信息 提示

        wordAdEtWorrn = (TextView) activity.findViewById(R.id.publish_sell_alert_noticedescribe);
        alertCar = (TextView) activity.findViewById(R.id.publish_sell_alert_car2);
        factoryPriceText = (TextView) activity.findViewById(R.id.publish_sell_factory_price);
        alertPrice = (TextView) activity.findViewById(R.id.publish_sell_alert_price);
        priceEvalutionText = (TextView) activity.findViewById(R.id.publish_sell_price_evalution);
        alertStartPlate = (TextView) activity.findViewById(R.id.publish_sell_alert_create_plate);
        alertRunKm = (TextView) activity.findViewById(R.id.publish_sell_alert_run_km);
        alertColor = (TextView) activity.findViewById(R.id.publish_sell_alert_color);
        alertName = (TextView) activity.findViewById(R.id.publis_sell_alert_name);
        alertPhone = (TextView) activity.findViewById(R.id.publish_sell_alert_phone);
        alertTranser = (TextView) activity.findViewById(R.id.publish_sell_alert_transfer);
        alertInsureDate = (TextView) activity.findViewById(R.id.publish_sell_alert_inuser_time);
        alertCheckDate = (TextView) activity.findViewById(R.id.publish_sell_alert_check_time);
        alertMaintain = (TextView) activity.findViewById(R.id.publish_sell_alert_maintain);
        alertPlateCity = (TextView) activity.findViewById(R.id.publish_sell_alert_plate_city);
        alertUseType = (TextView) activity.findViewById(R.id.publish_sell_alert_usetype);
        // ***************
        wordAdEt = (EditText) activity.findViewById(R.id.sell_car_noticedescribe);

        factorypriceLayout = (RelativeLayout) activity.findViewById(R.id.factorypriceLayout);

        evalutionPriceRL = (RelativeLayout) activity.findViewById(R.id.evalutionpriceLayout);
        actionDelete = (ImageButton) activity.findViewById(R.id.publish_sell_title_actiondelete);

        showPhoto = (RelativeLayout) activity.findViewById(R.id.publish_sell_car_gallery_layout);
        showPhotoView = (HorizontalListView) activity.findViewById(R.id.publish_sell_car_listView);
        showSinglePhotoView = (Gallery) activity.findViewById(R.id.publish_sell_car_gallery_sigle);
        userNameEt = (EditText) activity.findViewById(R.id.sell_car_edit_sellname);
        userPhoneEt = (EditText) activity.findViewById(R.id.sell_car_edit_sellphone);
        carText = (TextView) activity.findViewById(R.id.sell_car_edit_cartype);
        prviceEt = (EditText) activity.findViewById(R.id.sell_car_edit_Price);
        licenceDateText = (TextView) activity.findViewById(R.id.sell_car_edit_licence_time);
        runKmEt = (EditText) activity.findViewById(R.id.sell_car_edit_runKm);
        carColorText = (TextView) activity.findViewById(R.id.sell_car_edit_color);
        licenceCityText = (TextView) activity.findViewById(R.id.sell_car_edit_licence_city);
        InsureDateText = (TextView) activity.findViewById(R.id.sell_car_edit_insuredate);
        checkDateText = (TextView) activity.findViewById(R.id.sell_car_edit_check_date);
        carTransferText = (TextView) activity.findViewById(R.id.sell_car_transfer_num);
        carMaintainText = (TextView) activity.findViewById(R.id.sell_car_edit_maintanin);
        carUseTypeText = (TextView) activity.findViewById(R.id.sell_car_edit_usetype);
        masterDescribe = (EditText) activity.findViewById(R.id.sell_car_masterdescribe);
        alterDescribe = (TextView) activity.findViewById(R.id.publish_sell_alert_masterdescribe);
        mInsuranceOutOfDateTv = (TextView)activity.findViewById(R.id.insure_out_of_date_tv);
        mYearNotCheckTv = (TextView)activity.findViewById(R.id.year_check_out_of_date_tv);

        mBusiInsurBar = (BusiInsurBar) activity.findViewById(R.id.busi_insur_bar_layout);
        // Runs last because its listeners reference the scroll view, the date texts, both toggles
        // and the insurance bar assigned above.
        setListener();
    }

    /**
     * Seeds a fresh cache with the logged-in user's ids, password and location, plus default use
     * type, color and maintenance values, each code set together with its display name.
     */
    public void initData() {
        UserInfoModel userinfo = GlobalData.getUserInfo(activity);
        activity.getEditCacahe().saleId = userinfo.userID;
        activity.getEditCacahe().salePassword = userinfo.password;
        activity.getEditCacahe().dept_id = userinfo.deptID;
        // setRefreshData ignores a view that still shows these same default names when deciding
        // whether something important changed, so the names here and the literals there must stay
        // identical.
        activity.getEditCacahe().use_quality = "1";
        activity.getEditCacahe().useTypeName = "非营运";
        activity.getEditCacahe().car_color = "2";
        activity.getEditCacahe().colorName = "黑色";

        activity.getEditCacahe().maintain_address = "1";
        activity.getEditCacahe().maintainName = "在4S店维修保养";

        // Trade and plate location both start from the user's own province and city;
        // isPriceInfoValid later overwrites the trade fields with the plate ones anyway.
        activity.getEditCacahe().province = userinfo.provinceId;
        activity.getEditCacahe().plate_province = userinfo.provinceId;
        activity.getEditCacahe().tradeProvinceName = userinfo.provinceName;
        activity.getEditCacahe().plateProvinceName = userinfo.provinceName;
        activity.getEditCacahe().city = userinfo.cityId;
        activity.getEditCacahe().plate_city = userinfo.cityId;
        activity.getEditCacahe().plateCityName = userinfo.cityName;
    }

    /**
     * Runs every check even after one fails, so every alert is updated in one pass. Only the first
     * failing field gets focus, because each requestFocus is guarded by valid still being true.
     * Returns true only if every check passes.
     */
    public boolean getIValidatable() {
        // Every failing check sets valid to false, and focus requests are only made while it is
        // still true.
        boolean valid = true;
        // Clears focus from all six inputs first so the requestFocus calls below decide where
        // focus lands.
        clearFocus();

        // 保险的到期时间
        if ((TextUtils.isEmpty(activity.getEditCacahe().safe_time) || activity
                .getEditCacahe().safe_time.equals(activity
                .getString(R.string.buycar_text_chose)))) {
            // This first check sets valid to false without requesting focus, so if the insurance
            // date is missing no later failing field gets focus. For example, an empty safe_time
            // together with a bad name shows both alerts but focuses nothing. The "-1" written by
            // the out-of-date toggle passes, since it is neither empty nor the placeholder.
            alertInsureDate.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            alertInsureDate.setVisibility(View.GONE);
        }

        // 校验 联系人
        if (!CheckUtil.isName(activity.getEditCacahe().contact_user)) {
            alertName.setVisibility(View.VISIBLE);
            if (valid) {
                userNameEt.requestFocus();
            }
            valid = false;
        } else {
            alertName.setVisibility(View.GONE);
        }
        // 校验电话
        if (!CheckUtil.isMobile(activity.getEditCacahe().contact_telephone)) {
            alertPhone.setVisibility(View.VISIBLE);
            if (valid) {
                userPhoneEt.requestFocus();
            }
            valid = false;
        } else {
            alertPhone.setVisibility(View.GONE);
        }
        //校验 车辆价格:
        if (!isPriceInfoValid(false)) {
            valid = false;
        }

        // Reads the price that getEditText has just copied in, with commas already removed.
        if (!CheckUtil.isPrice(activity.getEditCacahe().price)) {
            alertPrice.setVisibility(View.VISIBLE);
            if (valid) {
                prviceEt.requestFocus();
            }
            valid = false;
        } else {
            alertPrice.setVisibility(View.GONE);
        }

        // 公里数
        String kilometer = activity.getEditCacahe().kilometer;
        // The accepted range is 0.01 to 100 inclusive: "12.5" passes, while "0" or "150" show
        // alertRunKm. Double.parseDouble throws NumberFormatException on text that is not a
        // number. This check runs after isPriceInfoValid, so its result decides whether alertRunKm
        // is finally shown.
        if (kilometer == null || kilometer.equals("") || kilometer == null
                || Double.parseDouble(kilometer) < 0.01
                || Double.parseDouble(kilometer) > 100) {
            if (valid) {
                runKmEt.requestFocus();
            }
            valid = false;
            alertRunKm.setVisibility(View.VISIBLE);
        } else {
            alertRunKm.setVisibility(View.GONE);
        }

        // 商家备注
        // 长度校验 15字
        if (!(activity
                .getEditCacahe().ad_note == null || activity
                .getEditCacahe().ad_note.equals(""))) {
            // 如果长度大于15字
            if (activity
                    .getEditCacahe().ad_note.length() > 15) {
                if (wordAdEt.isFocused()) {
                    wordAdEt.clearFocus();
                }
                if (valid) {
                    wordAdEt.requestFocus();
                }
                valid = false;
            }
        }

        // 过户次数校验
        if (activity.getEditCacahe().transfer_num == null
                || activity.getEditCacahe().transfer_num
                .equals("")) {
            if (valid) {
                masterDescribe.requestFocus();
            }
            valid = false;
            alertTranser.setVisibility(View.VISIBLE);
        } else {
            alertTranser.setVisibility(View.GONE);
        }
        // 车辆使用性质
        if (activity.getEditCacahe().use_quality == null
                || activity
                .getEditCacahe().use_quality.equals("")) {
            if (valid) {
                masterDescribe.requestFocus();
            }
            alertUseType.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            alertUseType.setVisibility(View.GONE);
        }
        // 车大师点评
        if (TextUtils.isEmpty(activity.getEditCacahe().description)) {
            if (valid) {
                masterDescribe.requestFocus();
            }
            alterDescribe.setVisibility(View.VISIBLE);
            alterDescribe.setText(R.string.publishsell_layout_discribe_none_error);
            valid = false;
        } else if (CheckUtil.isContentPhone(activity
                .getEditCacahe().description)) {
            if (valid) {
                masterDescribe.requestFocus();
            }
            alterDescribe.setVisibility(View.VISIBLE);
            alterDescribe.setText(R.string.publishsell_layout_discribe);
            valid = false;
        }

        // As with the insurance date, the "-1" from the not-checked toggle passes this check.
        if (TextUtils.isEmpty(activity.getEditCacahe().year_check_time) || activity
                .getEditCacahe().year_check_time.equals(activity
                .getString(R.string.buycar_text_chose))) {
            if (valid) {
                masterDescribe.requestFocus();
            }
            valid = false;
            alertCheckDate.setVisibility(View.VISIBLE);
        } else {
            alertCheckDate.setVisibility(View.GONE);
        }
        if (!isResponsibility) {
        }
        return valid;
    }

    /**
     * 校验>>车辆品牌、车牌所在地、上牌时间、行驶公里数是否正确。<br>
     * 是：true 否：false.
     * @param noAlert - true 不提示错误
     */
    public boolean isPriceInfoValid(boolean noAlert) {
    	// Copies the inputs into the cache first, which also sets updateImportantInfo on
    	// differences. The price watcher calls this with noAlert true on every price edit, so the
    	// copy happens on each keystroke there.
    	getEditText();
        // A local flag, separate from the one in getIValidatable, so the first failure in this
        // method always gets a focus request when alerts are on.
        boolean valid = true;
        // 车辆品牌
        if (!noAlert) {
            // With alerts on, a missing brand shows alertCar and requests focus on userPhoneEt;
            // with alerts off it only fails.
            if (activity.getEditCacahe().brand_id == null
                    || activity.getEditCacahe().brand_id.equals("")) {
                if (valid) {
                    userPhoneEt.requestFocus();
                }
                valid = false;
                alertCar.setVisibility(View.VISIBLE);
            } else {
                alertCar.setVisibility(View.GONE);
            }
        } else {
            if (activity.getEditCacahe().brand_id == null
                    || activity.getEditCacahe().brand_id.equals("")) {
                valid = false;
            }
        }

        // 上牌日期,不能为空且不能大于现在
        final String dateStr = activity.getEditCacahe().card_time;
        // card_time must be set, must not be the placeholder text, and must not be later than
        // today per CheckUtil.isLargerThanNowDate. In the empty case the alert keeps whatever text
        // it already has; only the future-date case sets the future-date message.
        if (!noAlert) {
            if (TextUtils.isEmpty(dateStr) || dateStr.equals(activity.getString(R.string.buycar_text_chose))) {
                alertStartPlate.setVisibility(View.VISIBLE);
                if (valid) {
                    licenceDateText.requestFocus();
                }
                valid = false;
            } else if (CheckUtil.isLargerThanNowDate(dateStr)) {
                if (valid) {
                    userPhoneEt.requestFocus();
                }
                valid = false;
                alertStartPlate.setText(R.string.publishbuy_layout_startplate);
                alertStartPlate.setVisibility(View.VISIBLE);
            } else {
                alertStartPlate.setVisibility(View.GONE);
            }
        } else {
            if (TextUtils.isEmpty(dateStr) || dateStr.equals(activity.getString(R.string.buycar_text_chose)) || CheckUtil.isLargerThanNowDate(dateStr)) {
                valid = false;
            }
        }

        // 车辆所在地---
        activity.getEditCacahe().province = activity.getEditCacahe().plate_province;
        activity.getEditCacahe().tradeProvinceName = activity.getEditCacahe().plateProvinceName;
        activity.getEditCacahe().city = activity.getEditCacahe().plate_city;

        if (!noAlert) {
            // With alerts on, the check fails only when both plateCityName and plate_location are
            // blank. trim is called on both, so both must be non-null.
            if (TextUtils.isEmpty(activity.getEditCacahe().plateCityName.trim()) &&
                    TextUtils.isEmpty(activity.getEditCacahe().plate_location.trim())) {
                if (masterDescribe.isFocused()) {
                    masterDescribe.clearFocus();
                }
                if (valid) {
                    masterDescribe.requestFocus();
                }
                valid = false;
                alertPlateCity.setVisibility(View.VISIBLE);
            } else {
                alertPlateCity.setVisibility(View.GONE);
            }
        } else {
            // The silent path looks only at plateCityName, so a value in plate_location alone
            // passes the alert path but fails here.
            if (activity.getEditCacahe().plateCityName == null
                    || activity.getEditCacahe().plateCityName
                    .equals("")) {
                valid = false;
            }
        }

        // 获取公里数      
        if (!noAlert) {
            // A lone "." is cleared, which fires the mileage watcher again. Empty text skips the
            // check with no alert. Any other text is checked through the cached kilometer value.
            if (runKmEt.getText().toString().equals(".")) {
                runKmEt.setText("");
            } else {
                if (!runKmEt.getText().toString().equals("")) {
                    if (!CheckUtil.isRunKm(activity
                            .getEditCacahe().kilometer)) {
                        alertRunKm.setVisibility(View.VISIBLE);
                        if (valid) {
                            runKmEt.requestFocus();
                        }
                        valid = false;
                    } else {
                        alertRunKm.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // The silent path has no empty-text exemption; it checks the cached kilometer as is.
            if (!CheckUtil.isRunKm(activity
                    .getEditCacahe().kilometer)) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Attaches every interactive handler of the form. The five chooser texts share the
     * OnChoseClickListener type, which receives refreshListener so setRefreshData can run after a
     * pick.
     */
    public void setListener() {
        // *********事件侦听

        carTransferText.setOnClickListener(new OnChoseClickListener(dialog,
                activity, refreshListener));

        carMaintainText.setOnClickListener(new OnChoseClickListener(dialog,
                activity, refreshListener));

        carUseTypeText.setOnClickListener(new OnChoseClickListener(dialog,
                activity, refreshListener));

        carColorText.setOnClickListener(new OnChoseClickListener(dialog,
                activity, refreshListener));

        licenceCityText.setOnClickListener(new OnChoseClickListener(dialog,
                activity, refreshListener));

        showPhotoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 第一项为添加图片入口（图片未满20张时）
                if (position == 0
                        && (activity
                        .getEditCacahe().image != null && activity
                        .getEditCacahe().image.size() < 20)) {
                    showChoseImageDialog();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, PhotoBrowseActivity.class);
                    if (activity
                            .getEditCacahe().image != null && activity
                            .getEditCacahe().image.size() < 20) {
                        intent.putExtra("index", position - 1);
                    } else {
                        intent.putExtra("index", position);
                    }

                    intent.putExtra("data", activity
                            .getEditCacahe().image);
                    // The browse screen gets the whole cache list and reports back to the activity
                    // under request code 520.
                    activity.startActivityForResult(intent, 520);
                }
            }
        });

        // This gallery is shown only when there are no images, so any tap on it opens the
        // add-photo chooser.
        showSinglePhotoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showChoseImageDialog();
            }
        });

        carText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens CarBrandActivity with these flag extras; the answer goes to the activity's
                // onActivityResult under request code 8193.
                Intent intent = new Intent(activity,
                        CarBrandActivity.class);
                intent.putExtra("extra_is_local_data", true);
                intent.putExtra("extra_is_show", true);
                intent.putExtra("extra_has_all", false);
                intent.putExtra("is_comefrom_serch", false);
                activity.startActivityForResult(intent,
                        8193);
            }
        });

        licenceDateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears input focus before the dialog opens, so the keyboard-bound inputs lose
                // focus while a date is picked.
                clearFocus();
                Dialog dialg = TimeUtil
                        .selectDateDialog(activity, licenceDateText);
                dialg.show();
                dialg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // TimeUtil writes the picked date into licenceDateText. On dismiss, only
                        // text that differs from the cached card_time marks an important change
                        // and is stored.
                        if (!licenceDateText.getText().toString()
                                .equals(activity.getEditCacahe().card_time)) {
                            activity.updateImportantInfo = true;
                            activity
                                    .getEditCacahe().card_time = licenceDateText
                                    .getText().toString();
                        }
                        final String dateStr = activity.getEditCacahe().card_time;
                        // Re-runs the plate-date rule from isPriceInfoValid at once, so the alert
                        // reflects the new date without waiting for a submit.
                        if (TextUtils.isEmpty(dateStr) || dateStr.equals(activity.getString(R.string.buycar_text_chose)) || CheckUtil.isLargerThanNowDate(dateStr)) {
                            if (CheckUtil.isLargerThanNowDate(dateStr)) {
                                alertStartPlate
                                        .setText(R.string.publishbuy_layout_startplate);
                            }
                            alertStartPlate.setVisibility(View.VISIBLE);
                        } else {
                            alertStartPlate.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });

        InsureDateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearFocus();
                Dialog dialg = TimeUtil
                        .selectDateDialog(activity, InsureDateText);
                dialg.show();
                dialg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Unlike the plate date, the shown text is stored into safe_time whether
                        // or not it changed. A dialog dismissed without a pick stores the
                        // placeholder text and shows the alert.
                        if (!InsureDateText.getText().toString()
                                .equals(activity.getEditCacahe().safe_time)) {
                            activity.updateImportantInfo = true;
                        }
                        activity.getEditCacahe().safe_time = InsureDateText
                                .getText().toString();

                        if (TextUtils.isEmpty(activity.getEditCacahe().safe_time)
                                || activity.getEditCacahe().safe_time.equals(activity.getString(R.string.buycar_text_chose))) {
                            alertInsureDate.setVisibility(View.VISIBLE);
                        } else {
                            // Choosing a real date unselects the out-of-date toggle, so its "-1"
                            // no longer applies.
                            alertInsureDate.setVisibility(View.GONE);
                            mInsuranceOutOfDateTv.setSelected(false);
                        }
                    }
                });
            }
        });

        checkDateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearFocus();
                Dialog dialg = TimeUtil
                        .selectDateDialog(activity, checkDateText);
                dialg.show();
                dialg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Same flow for the year-check date: a differing text marks a change, the
                        // shown text is always stored, and a real date unselects mYearNotCheckTv.
                        if (!checkDateText.getText().toString()
                                .equals(activity.getEditCacahe().year_check_time)) {
                            activity.updateImportantInfo = true;
                        }
                        activity
                                .getEditCacahe().year_check_time = checkDateText.getText().toString();

                        if (TextUtils.isEmpty(activity.getEditCacahe().year_check_time)
                                || activity
                                .getEditCacahe().year_check_time
                                .equals(activity
                                        .getString(R.string.buycar_text_chose)
                                )) {

                            alertCheckDate.setVisibility(View.VISIBLE);
                        } else {

                            alertCheckDate.setVisibility(View.GONE);
                            mYearNotCheckTv.setSelected(false);
                        }

                    }
                });

            }
        });

        // The first touch only swaps in a second listener, which calls Car273Util.closeEditer on
        // every later touch. Both return false so the ScrollView still handles the touch and
        // scrolls.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Car273Util.closeEditer(activity);
                        return false;
                    }
                });
                return false;
            }
        });

        // Selecting writes "-1" into safe_time, resets the date text to the placeholder and hides
        // the alert. Unselecting sets safe_time to "", so getIValidatable fails until a date is
        // chosen.
        mInsuranceOutOfDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                boolean isSelected = mInsuranceOutOfDateTv.isSelected();
                mInsuranceOutOfDateTv.setSelected(!isSelected);
                //选中
                if (!isSelected) {
                    activity.getEditCacahe().safe_time = "-1";
                    InsureDateText.setText(R.string.buycar_text_chose);
                    alertInsureDate.setVisibility(View.GONE);
                } else {
                    activity.getEditCacahe().safe_time ="";
                }
            }
        });

        // Same pattern for the year check: selecting writes "-1" and resets checkDateText, and
        // unselecting leaves year_check_time empty.
        mYearNotCheckTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	boolean isSelected = mYearNotCheckTv.isSelected();
            	mYearNotCheckTv.setSelected(!isSelected);
            	if (!isSelected) {
            		activity.getEditCacahe().year_check_time= "-1";
            		checkDateText.setText(R.string.buycar_text_chose);
            		alertCheckDate.setVisibility(View.GONE);
            	} else {
            		activity.getEditCacahe().year_check_time= "";
            	}
            }
        });
        
        // The bar's three strings go straight into the cache; this path does not set
        // updateImportantInfo.
        mBusiInsurBar.setOnDataChangedListener(new BusiInsurBar.IDatasChangedListener() {
			
			@Override
			public void onDatasChang(String has, String price, String date) {
				activity.getEditCacahe().busi_insur_checked = has;
				activity.getEditCacahe().busi_insur_price = price;
				activity.getEditCacahe().busi_insur_time = date;
			}
		});
    }

    /**
     * Resets the static edit markers before reading the intent. With intent_flag 0 nothing else
     * happens, and the cache keeps what initData seeded.
     */
    public void dealIntent() {
        PublishSellCarActivity.NowDataId = -1;
        GlobalFlag.Sell_or_Buy = false;
        Intent intent = activity.getIntent();
        PublishSellCarActivity.FROM_WHERE = intent.getIntExtra("From_Where", 0);
        PublishSellCarActivity.IntentFlag = intent.getIntExtra("intent_flag", 0);
        if (PublishSellCarActivity.IntentFlag != 0) {
            // A non-zero intent_flag requires a SellCarModel under "edit_data" with a non-null
            // image list.
            SellCarModel model = (SellCarModel) intent
                    .getSerializableExtra("edit_data");

            // Every incoming image gets status 2 before the model becomes the shared cache;
            // setRefreshData later passes this cache to UploadCarPhotoThread.
            for (int j = 0; j < model.image.size(); j++) {
                model.image.get(j).status = 2;
            }
            PublishSellCarActivity.setEditCacahe(model);

            // The department always comes from the current user, not from the passed model.
            activity
                    .getEditCacahe().dept_id = GlobalData
                    .getUserInfo(activity).deptID;

            // An id that is non-empty and not "0" raises IntentFlag to 2, which makes the phone
            // watcher warn when the phone number is changed.
            if (activity
                    .getEditCacahe().id != null
                    && !activity.getEditCacahe().id.equals("")
                    && !activity.getEditCacahe().id.equals("0")) {
                PublishSellCarActivity.IntentFlag = 2;
            }

            PublishSellCarActivity.NowDataId = activity
                    .getEditCacahe().localId;
            // Normalises the price for editing: "12.00" becomes "12", "1,200" becomes "1200", and
            // "0" becomes empty so the field shows as unfilled.
            activity.getEditCacahe().price = activity
                    .getEditCacahe().price
                    .replace(".00", "");
            activity.getEditCacahe().price = activity
                    .getEditCacahe().price
                    .replace(",", "");
            if (activity.getEditCacahe().price
                    .equals("0")) {
                activity.getEditCacahe().price = "";
            }

            // The regex strips only a trailing ".0": "5.0" becomes "5" while "5.05" stays. Commas
            // are then removed.
            activity.getEditCacahe().kilometer = activity
                    .getEditCacahe().kilometer
                    .replaceAll("\\.0$", "");
            activity.getEditCacahe().kilometer = activity
                    .getEditCacahe().kilometer
                    .replace(",", "");

            SellCarErrorCodeData.isEditing = activity
                    .getEditCacahe().localId;
            // If addInputListener has already run, each setText fires that field's watcher; the
            // price one can start an assessment request.
            userNameEt.setText(activity
                    .getEditCacahe().contact_user);
            userPhoneEt.setText(activity
                    .getEditCacahe().contact_telephone);
            prviceEt.setText(activity
                    .getEditCacahe().price);
            runKmEt.setText(activity.getEditCacahe().kilometer);
            masterDescribe.setText(activity
                    .getEditCacahe().description);
            // On the first call isFirst is still true, so loading the edited record does not count
            // as an important change.
            setRefreshData();
        }
    }

    // 更新视图
    @Override
    @SuppressLint("NewApi")
    public void setRefreshData() {
        // Copies cache values into the views. For each field, a view text that differs from the
        // new value sets updateImportantInfo, except on the first call or while the view shows the
        // initData default name. isFirst is cleared at the end, so only the first call is exempt.
        clearFocus();
        if (activity.getEditCacahe().image != null
                && activity
                .getEditCacahe().image.size() >= 0) {
            // The photo area is shown whenever the image list is non-null.
            showPhoto.setVisibility(View.VISIBLE);
        }

        if (activity.getEditCacahe().image == null
                || activity.getEditCacahe().image.size() == 0) {

            // The single-photo gallery gets a new GalleryAdapter on each empty refresh.
            galleryAdapter = new GalleryAdapter(activity, activity.getEditCacahe().image);
            showPhotoView.setVisibility(View.GONE);
            showSinglePhotoView.setVisibility(View.VISIBLE);
            showSinglePhotoView.setAdapter(galleryAdapter);
        } else {
            showPhotoView.setVisibility(View.VISIBLE);
            showSinglePhotoView.setVisibility(View.GONE);

            if (listAdapter == null) {
                listAdapter = new HorizListAdapter(activity,
                        activity.getEditCacahe().image);
                showPhotoView.setAdapter(listAdapter);
            } else {
                // The existing adapter is given the current list instead of being rebuilt.
                listAdapter.setData(activity.getEditCacahe().image);
            }

            // Every refresh with images, including one caused by an unrelated chooser pick,
            // creates and starts a new upload task over the adapter and cache.
            carPhotoThread = new UploadCarPhotoThread(activity, listAdapter, activity
                    .getEditCacahe());
            carPhotoThread.execute();

        }

        // 设置车辆型号
        String carName = activity.getEditCacahe()
                .getCarBrindName()
                + activity.getEditCacahe().getCarFamilyName()
                + activity.getEditCacahe().getCarVehicleName();
        // The car name counts only when the concatenated text is non-blank and not the literal
        // word "null".
        if (!TextUtils.isEmpty(carName.trim()) && !"null".equals(carName.trim())) {

            if (!carText.getText().toString().equals(carName) && !isFirst) {

                activity.updateImportantInfo = true;
            }
            carText.setText(carName);
            alertCar.setVisibility(View.GONE);

            // set 标准价
            getFactoryPrice();
        }

        // 上牌时间设置
        if (!TextUtils.isEmpty(activity.getEditCacahe().card_time)) {
            if (!licenceDateText.getText().toString()
                    .equals(activity.getEditCacahe().card_time)
                    && !isFirst) {
                activity.updateImportantInfo = true;
            }
            licenceDateText.setText(activity.getEditCacahe()
                    .card_time);
            alertStartPlate.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(activity.getEditCacahe().colorName)) {
            // A view still showing the initData default color name "黑色" does not set the flag.
            // Picking another color from that default is therefore not counted as an important
            // change.
            if (!carColorText.getText().toString()
                    .equals(activity.getEditCacahe().getColorName())
                    && !carColorText.getText().toString().equals("黑色")
                    && !isFirst) {
                activity.updateImportantInfo = true;
            }
            carColorText.setText(activity.getEditCacahe()
                    .getColorName());

            alertColor.setVisibility(View.GONE);
        }

        // 车牌所在地
        String plateLicenceStr;
        // Builds "province  city" with two spaces, the same format getEditText stores in
        // plate_location. It falls back to plate_location when both names are blank; trim requires
        // both names to be non-null.
        if (TextUtils
                .isEmpty(activity.getEditCacahe().plateProvinceName.trim())
                && TextUtils.isEmpty(activity.getEditCacahe().plateCityName
                .trim())) {
            plateLicenceStr = activity.getEditCacahe().plate_location;
        } else {
            plateLicenceStr = activity.getEditCacahe().plateProvinceName
                    + "  " + activity.getEditCacahe().plateCityName;
        }
        // 初始化默认值
        String init_plateLocation;
        UserInfoModel userInfo = GlobalData.getUserInfo(activity);
        // The user's own location in the same two-space format; a view still showing it does not
        // count as an important change.
        init_plateLocation = userInfo.provinceName
                + "  " + userInfo.cityName;

        if (!TextUtils.isEmpty(plateLicenceStr.trim())) {
            if (!licenceCityText.getText().toString()
                    .equals(plateLicenceStr)
                    && !licenceCityText.getText().toString()
                    .equals(init_plateLocation) && !isFirst) {
                activity.updateImportantInfo = true;
            }
            licenceCityText.setText(plateLicenceStr);
            alertPlateCity.setVisibility(View.GONE);
        } else {
            // Nothing known about the plate location, so the view goes back to the placeholder
            // text.
            licenceCityText.setText(R.string.buycar_text_chose);
        }


        // 年检日期
        if (!TextUtils.isEmpty(activity.getEditCacahe().year_check_time)
                && !activity
                .getEditCacahe().year_check_time
                .equals(activity
                        .getString(R.string.buycar_text_chose))) {
        	// "-1" means the not-checked toggle was chosen, so only the toggle is selected and the
        	// date text is left as it is.
        	if ("-1".equals(activity.getEditCacahe().year_check_time)) {
        		mYearNotCheckTv.setSelected(true);
        	} else {
        		if (!checkDateText.getText().toString()
                        .equals(activity.getEditCacahe().year_check_time)
                        && !isFirst) {
        			activity.updateImportantInfo = true;
                }
                checkDateText.setText(activity
                        .getEditCacahe().year_check_time);
        	}
            alertCheckDate.setVisibility(View.GONE);
        }

        // 保险日期到期时间
        if (!(TextUtils.isEmpty(activity.getEditCacahe().safe_time) ||
                activity
                        .getEditCacahe().safe_time
                        .equals(activity
                                .getString(R.string.buycar_text_chose)))) {
        	
        	// Same rule for the insurance date: "-1" selects the out-of-date toggle instead of
        	// showing a date.
        	if ("-1".equals(activity.getEditCacahe().safe_time)) {
        		mInsuranceOutOfDateTv.setSelected(true);
        	} else {
        		if (!InsureDateText.getText().toString()
                        .equals(activity.getEditCacahe().safe_time)
                        && !isFirst) {
        			activity.updateImportantInfo = true;
                }

                InsureDateText.setText(activity
                        .getEditCacahe().safe_time);
            }

            alertInsureDate.setVisibility(View.GONE);
        }

        // 过户次数

        if (!(TextUtils.isEmpty(activity.getEditCacahe()
                .getTransferName()))
                && !activity.getEditCacahe()
                .getTransferName()
                .equals(activity.getString(R.string.buycar_text_chose))) {
            // The placeholder text is treated like an empty transfer name and leaves the view
            // untouched.
            if (!carTransferText.getText().toString()
                    .equals(activity.getEditCacahe().getTransferName())
                    && !isFirst) {
                activity.updateImportantInfo = true;
            }

            carTransferText.setText(activity
                    .getEditCacahe().getTransferName());
            alertTranser.setVisibility(View.GONE);
        }

        // 保养地点
        if (!(TextUtils.isEmpty(activity.getEditCacahe()
                .getMaintainName()))) {
            // The default maintenance name from initData is exempt from change tracking, as with
            // color.
            if (!carMaintainText.getText().toString().equals(activity.getEditCacahe().getMaintainName())
                    && !carMaintainText.getText().toString().equals("在4S店维修保养")
                    && !isFirst) {
                activity.updateImportantInfo = true;
            }

            carMaintainText.setText(activity
                    .getEditCacahe().getMaintainName());
            alertMaintain.setVisibility(View.GONE);
        }
        // 使用性质

        if (!(TextUtils.isEmpty(activity.getEditCacahe()
                .getUseTypeName()))) {
            // The default use-type name "非营运" is exempt from change tracking in the same way.
            if (!carUseTypeText.getText().toString()
                    .equals(activity.getEditCacahe().getUseTypeName())
                    && !carUseTypeText.getText().toString()
                    .equals("非营运")
                    && !isFirst) {
                activity.updateImportantInfo = true;
            }
            carUseTypeText.setText(activity
                    .getEditCacahe().getUseTypeName());
            alertUseType.setVisibility(View.GONE);
        }
        // A null note leaves the input untouched; setting the text here also fires the note
        // watcher when watchers are attached.
        if (activity.getEditCacahe().ad_note != null) {
            if (!wordAdEt.getText().toString()
                    .equals(activity.getEditCacahe().ad_note)
                    && !isFirst) {
                activity.updateImportantInfo = true;
            }
            wordAdEt.setText(activity.getEditCacahe().ad_note);
        }
        // Runs only when the config flag read in the constructor is positive.
        if (isResponsibility) {
        	 mBusiInsurBar.setData(activity.getEditCacahe().busi_insur_checked, activity.getEditCacahe().busi_insur_price, 
                 		activity.getEditCacahe().busi_insur_time);
        }
        // From here on, later refreshes count view differences as important changes.
        isFirst = false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    private void setImage(View view, ImagePathModel model) {
        // Uses the default drawable when there is no model, when the path is empty, or when
        // ImageUtil returns no drawable.
        if (model == null) {
            view.setBackgroundResource(R.drawable.publish_sell_car_carid);
        } else {
            String path = model.imagePath;
            if (!TextUtils.isEmpty(path)) {
                // Decodes the local file through ImageUtil at up to 800 by 800.
                Drawable drawable = ImageUtil.getLoacalDrawable(activity,
                        path, 800,
                        800);
                if (drawable != null) {
                    // setBackground exists only from API 16, so older devices use the deprecated
                    // setBackgroundDrawable.
                    int version = Build.VERSION.SDK_INT;
                    if (version < Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackgroundDrawable(drawable);
                    } else {
                        view.setBackground(drawable);
                    }
                    return;
                }
            }

            view.setBackgroundResource(R.drawable.publish_sell_car_carid);
        }
    }

    /**
     * Compares five inputs with the cache and marks any difference, then copies all inputs in. It
     * requires contact_telephone, contact_user, kilometer, price, description, busi_insur_time and
     * both plate names to be non-null in the cache.
     */
    public void getEditText() {
        // 输入内容与缓存不一致时，标记重要信息已修改

        if (!activity.getEditCacahe().contact_telephone
                .equals(userPhoneEt.getText().toString().trim())) {
            activity.updateImportantInfo = true;
        }

        if (!activity.getEditCacahe().contact_user.equals(userNameEt.getText()
                .toString().trim())) {
            activity.updateImportantInfo = true;
        }

        // 更新行驶公里
        if (!activity.getEditCacahe().kilometer.equals(runKmEt.getText()
                .toString())) {
            activity.updateImportantInfo = true;
        }
        if (!activity.getEditCacahe().price.equals(prviceEt.getText()
                .toString())) {
            activity.updateImportantInfo = true;
        }

        if (!activity.getEditCacahe().description.equals(masterDescribe.getText()
                .toString())) {
            activity.updateImportantInfo = true;
        }

        // The note is copied here without being compared; its watcher does the change tracking.
        activity.getEditCacahe().ad_note = wordAdEt
                .getText().toString().trim();
        activity.getEditCacahe().contact_user = userNameEt
                .getText().toString().trim();
        activity.getEditCacahe().contact_telephone = userPhoneEt
                .getText().toString().trim();
        activity.getEditCacahe().price = prviceEt.getText()
                .toString().replace(",", "").trim();
        activity.getEditCacahe().kilometer = runKmEt.getText()
                .toString().trim();
        activity.getEditCacahe().description = masterDescribe
                .getText().toString().trim();
        // A placeholder insurance date is stored as empty rather than as the placeholder text.
        if (activity.getEditCacahe().busi_insur_time.trim().equals(activity.getString(R.string.buycar_text_chose))) {
        	activity.getEditCacahe().busi_insur_time = "";
        }

        // brand_caption uses the same three-part concatenation that setRefreshData shows as the
        // car name.
        activity.getEditCacahe().brand_caption = activity.getEditCacahe()
                .getCarBrindName()
                + activity.getEditCacahe().getCarFamilyName()
                + activity.getEditCacahe().getCarVehicleName();
        // plate_location is rebuilt as "province  city" only when either name is non-blank;
        // otherwise its previous value stays.
        if (!TextUtils.isEmpty(activity.getEditCacahe().plateProvinceName
                .trim())
                || !TextUtils.isEmpty(activity.getEditCacahe().plateCityName
                .trim())) {
            activity.getEditCacahe().plate_location = activity
                    .getEditCacahe().plateProvinceName
                    + "  "
                    + activity.getEditCacahe().plateCityName;
        }
    }

    public boolean isFillData()
    {
    	// Copies the inputs first so the comparison with the oldEditCacahe snapshot sees what is
    	// on screen. The result follows SellCarModel.equals and is true when the form differs.
    	getEditText();
    	if (activity.getEditCacahe().equals(PublishSellCarActivity.oldEditCacahe)) {
			return false;
		}
		return true;
    }
    
    /**
     * Covers only the six EditTexts; the picker text views are not touched.
     */
    public void clearFocus() {
        if (userNameEt.isFocused()) {
            userNameEt.clearFocus();
        }
        if (prviceEt.isFocused()) {
            prviceEt.clearFocus();
        }
        if (userPhoneEt.isFocused()) {
            userPhoneEt.clearFocus();
        }
        if (runKmEt.isFocused()) {
            runKmEt.clearFocus();
        }
        if (masterDescribe.isFocused()) {
            masterDescribe.clearFocus();
        }
        if (wordAdEt.isFocused()) {
            wordAdEt.clearFocus();
        }

    }

    /**
     * One watcher per EditText; afterTextChanged branches on the watched view's id so each field
     * is rechecked as the user types.
     */
    class TextWathListen implements TextWatcher {
        private EditText ett = null;

        public TextWathListen(EditText et) {
            this.ett = et;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int id = prviceEt.getId();
            switch (ett.getId()) {
                case R.id.sell_car_edit_sellname:
                    if (!CheckUtil.isName(userNameEt.getText().toString())) {
                        alertName.setVisibility(View.VISIBLE);
                    } else {
                        alertName.setVisibility(View.GONE);
                    }
                    break;
                case R.id.sell_car_edit_sellphone:
                    // A bad format shows the format message. A valid number that differs from the
                    // cached phone while editing an existing record (IntentFlag 2) shows the
                    // change warning instead. The cached phone changes only through getEditText.
                    if (!CheckUtil.isMobile(userPhoneEt.getText().toString())) {
                        alertPhone.setVisibility(View.VISIBLE);
                        alertPhone.setText(R.string.publishsell_layout_numberbotice);
                    } else {
                        String nowNumber = userPhoneEt.getText().toString();
                        if (!nowNumber
                                .equals(activity.getEditCacahe().contact_telephone)
                                && PublishSellCarActivity.IntentFlag == 2) {
                            alertPhone.setVisibility(View.VISIBLE);
                            alertPhone
                                    .setText(R.string.publish_sell_change_phone_worning);
                        } else {
                            alertPhone.setVisibility(View.GONE);
                        }
                    }
                    break;

                case R.id.sell_car_edit_runKm:
                    String km = "";
                    // Clearing a lone "." fires this watcher again with empty text, which skips
                    // the check and leaves the alert as it was.
                    if (runKmEt.getText().toString().equals(".")) {
                        runKmEt.setText(km);
                    } else {
                        if (!runKmEt.getText().toString().equals("")) {
                            if (!CheckUtil.isRunKm(runKmEt.getText().toString())) {
                                alertRunKm.setVisibility(View.VISIBLE);
                            } else {
                                alertRunKm.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;

                case R.id.sell_car_edit_Price:
                    if (prviceEt.getText().toString().equals(".")) {
                        // setText(null) clears the field and fires this watcher again with empty
                        // text, which then does nothing.
                        prviceEt.setText(null);
                    } else {
                        if (!prviceEt.getText().toString().equals("")) {
                            // 车辆价格变化时进行车辆价格评估调用
                            if (isPriceInfoValid(true)) {
                                PriceAssessSubmitThread thread = new PriceAssessSubmitThread(
                                        1,
                                        activity, activity.getEditCacahe(),
                                        new PriceAssessSubmitThread.PriceAssessSubmitResultListener() {
                                            @Override
                                            public void onPreExecute() {

                                            }

                                            @Override
                                            public void showResult(
                                                    final boolean isSuccess,
                                                    final String mExp,
                                                    final PriceAssessModel priceAssessModel) {

                                                if (isSuccess) {
                                                    String price = priceAssessModel.getPrice();
                                                    if (TextUtils.isEmpty(price)) {
                                                        evalutionPriceRL.setVisibility(View.GONE);
                                                    } else {
                                                        // The suffix is 11 chars, so ending the span at
                                                        // length minus 10 colours the price plus "万". For
                                                        // price "8.5" the text is 14 chars long and chars 0
                                                        // to 4, "8.5万", turn red.
                                                        SpannableString sp = new SpannableString(price + "万(其他网站参考报价)");
                                                        sp.setSpan(new ForegroundColorSpan(Color.RED), 0, sp.length() - 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                        priceEvalutionText.setText(sp);
                                                        priceEvalutionText.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View arg0) {
                                                                // Logs a StatService event on every click, even when
                                                                // the brand check below stops the launch.
                                                                StatService.onEvent(activity, "priceassesubfpub", "pass", 1);
                                                                Intent intent = new Intent(activity, PriceAssessmentResultActivity.class);
                                                                SellCarModel model = activity.getEditCacahe();
                                                                if (!TextUtils.isEmpty(model.brand_name)) {
                                                                    // The result header fills the template by replacing
                                                                    // every "A", "B", "C" and "D" with trade province,
                                                                    // card time in Chinese form, brand and model name.
                                                                    priceAssessModel.setHead(activity.getResources().getString(R.string.priceassess_result_titleModel)
                                                                            .replace("A", model.tradeProvinceName)
                                                                            .replace("B", Car273Util.getChinese(model.card_time))
                                                                            .replace("C", model.brand_name)
                                                                            .replace("D", model.modelName));
                                                                    priceAssessModel.setModelName(model.brand_name + model.series_name + model.modelName);
                                                                    intent.putExtra(PriceAssessmentResultActivity.PRICE_ASSESSMENT_EXTRA_NAME, priceAssessModel);
                                                                    intent.putExtra(PriceAssessmentResultActivity.PRICE_ASSESSMENT_EXTRA_SELLCAR, activity.getEditCacahe());
                                                                    intent.putExtra(PriceAssessmentResultActivity.ACTION_FROM, PriceAssessmentResultActivity.FROM_PUBLISHSELL);
                                                                    if (!TextUtils.isEmpty(mExp)) {
                                                                        // This click handler exists only on the success
                                                                        // path, so isSuccess is true here; the help flag and
                                                                        // message are added only when mExp is non-empty.
                                                                        intent.putExtra(PriceAssessmentResultActivity.EXTRA_HELP_POPUP_SHOW, isSuccess);
                                                                        intent.putExtra(PriceAssessmentResultActivity.ERRORMASSAGE, mExp);
                                                                    }
                                                                    // Sets the trade city from the plate city on the
                                                                    // shared cache just before the result screen opens.
                                                                    activity.getEditCacahe().tradCityName = activity.getEditCacahe().plateCityName;
                                                                    activity.startActivity(intent);
                                                                }
                                                            }
                                                        });
                                                        evalutionPriceRL.setVisibility(View.VISIBLE);

                                                    }
                                                } else {
                                                    evalutionPriceRL.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                thread.execute();
                            } else {
                                evalutionPriceRL.setVisibility(View.GONE);
                            }

                            // Checks the price that isPriceInfoValid has just copied into the
                            // cache.
                            if (!CheckUtil.isPrice(activity.getEditCacahe().price)) {
                                alertPrice.setVisibility(View.VISIBLE);
                            } else {
                                alertPrice.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                case R.id.sell_car_masterdescribe:
                    // 车况描述
                    final String mMasterMeta = masterDescribe.getText().toString()
                            .trim();
                    // Stores the trimmed description in the cache on every edit and marks the
                    // change when it differs, so getIValidatable sees the latest text.
                    if (!activity.getEditCacahe().description.equals(mMasterMeta)) {
                        activity.updateImportantInfo = true;
                    }
                    activity.getEditCacahe().description = mMasterMeta;
                    if (TextUtils.isEmpty(mMasterMeta)) {
                        alterDescribe.setVisibility(View.VISIBLE);
                        alterDescribe
                                .setText(R.string.publishsell_layout_discribe_none_error);
                    } else if (CheckUtil.isContentPhone(mMasterMeta)) {
                        alterDescribe.setVisibility(View.VISIBLE);
                        alterDescribe.setText(R.string.publishsell_layout_discribe);
                    } else {
                        alterDescribe.setVisibility(View.GONE);
                    }
                    break;
                case R.id.sell_car_noticedescribe:
                    // 商家备注的校验
                    if (!activity.getEditCacahe().ad_note.equals(wordAdEt
                            .getText().toString())) {
                        activity.updateImportantInfo = true;
                    }
                    // The note is stored untrimmed here; getEditText trims it later. A 16-char
                    // note shows the warning and a 15-char note hides it.
                    activity.getEditCacahe().ad_note = wordAdEt.getText().toString();
                    if (!wordAdEt.getText().toString().equals("") && wordAdEt.getText().toString().length() > 15) {
                        wordAdEtWorrn.setVisibility(View.VISIBLE);
                    } else {
                        wordAdEtWorrn.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onResult(ArrayList<ImagePathModel> images, String type) {
        // A null list is ignored. Camera results replace the whole cache list. Album results are
        // merged by getAddImages, which may also remove deselected images. setRefreshData then
        // redraws the photos and starts an upload.
        if (images != null) {
            if (type.equals("from_camera")) {
                activity.getEditCacahe().image = images;
            } else {
                ArrayList<ImagePathModel> added = getAddImages(images);
                activity.getEditCacahe().image.addAll(added);
            }
            setRefreshData();
        }
    }

    /**
     * Removes from the cache any local image whose path was offered to the album but not returned,
     * and returns only the newly picked images. With cache [a, b, url-only] and returned [b, c], a
     * is removed, [c] is returned, and onResult makes the cache [b, url-only, c].
     */
    private ArrayList<ImagePathModel> getAddImages(ArrayList<ImagePathModel> images) {
        ArrayList<ImagePathModel> list = new ArrayList<ImagePathModel>();
        if (images == null || images.size() == 0)
            return list;
        // With no cache list yet, an empty one is created and every returned image counts as new.
        if (activity.getEditCacahe().image == null) {
            activity.getEditCacahe().image = new ArrayList<ImagePathModel>();
            return images;
        }
        ArrayList<String> path = getHadSelect();
        if (path == null || path.size() == 0)
            return images;
        int size = path.size();
        // 移除已取消选择的本地图片
        for (int i = 0; i < size; i++) {
            String imagePath = path.get(i);
            if (TextUtils.isEmpty(imagePath) || imagePath.equals(imageURL)) {
                continue;
            }
            boolean hadRemove = false;
            // The flag is set when the offered path is still among the returned images, in which
            // case the image is kept.
            for (int j = 0; j < images.size(); j++) {
                if (imagePath.equals(images.get(j).originalPath)) {
                    hadRemove = true;
                }
            }
            if (!hadRemove) {
                for (int k = 0; k < activity.getEditCacahe().image.size(); k++) {
                    if (imagePath.equals(activity.getEditCacahe().image.get(k).originalPath)) {
                        activity.getEditCacahe().image.remove(k);
                    }
                }
            }
        }
        // 收集新增的图片
        for (int i = 0; i < images.size(); i++) {
            // Images whose originalPath was already offered are not added again, so re-selected
            // images are never duplicated.
            if (!path.contains(images.get(i).originalPath)) {
                ImagePathModel model = new ImagePathModel();
                model = images.get(i);
                list.add(model);
            }
        }
        return list;
    }


    private void showChoseImageDialog() {
        // Lists R.array.get_photo entries; the camera branch is chosen by exact title text, so
        // that entry must read "拍照".
        choseDialog = DialogUtil.showDialog_img(activity,
                activity.getResources().getStringArray(R.array.get_photo),
                new ButtonListAdapter.ChoseButtonListItemListener() {

                    @Override
                    public void onClick(String btTitle) {
                        if (btTitle.equals("拍照")) {
                            Intent intent = new Intent();
                            intent.setClass(activity, CameraActivity.class);
                            // Guarantees a list to hand to CameraActivity, whose result then
                            // replaces the cache list in onResult.
                            if (activity.getEditCacahe().image == null) {
                                activity.getEditCacahe().image = new ArrayList<ImagePathModel>();
                            }
                            // Both branches register this object as the static result listener
                            // before starting the screen, so results come back through onResult.
                            CameraActivity.setOnResultListener(SellCarDealView.this);
                            intent.putExtra(EXTRA_IMAGES, activity.getEditCacahe().image);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            if (activity.getEditCacahe().image != null) {
                                // The album gets the already-held paths so it can mark them;
                                // getAddImages later uses the same list to work out removals.
                                ArrayList<String> value = getHadSelect();
                                intent.putStringArrayListExtra(
                                        "has_selected_images",
                                        value);
                            }
                            PhotoAlbumActivity.setOnResultListener(SellCarDealView.this);
                            intent.setClass(activity, PhotoAlbumActivity.class);
                            activity.startActivity(intent);
                        }
                        // The dialog is dismissed after either choice, once the next screen has
                        // been started.
                        choseDialog.dismiss();
                    }

                });
        choseDialog.show();

    }

    /**
     * Returns null when the cache list is null. Otherwise it adds one entry per image, preferring
     * originalPath, then the imageURL marker for url-only images, then imagePath. An image with
     * all three empty adds nothing, so the list can be shorter than the image list.
     */
    private ArrayList<String> getHadSelect() {
        ArrayList<String> value = null;
        if (activity.getEditCacahe().image != null) {
            int size = activity.getEditCacahe().image.size();
            value = new ArrayList<String>();
            for (int i = 0; i < size; i++) {
                ImagePathModel model = activity.getEditCacahe().image.get(i);
                if (!TextUtils.isEmpty(model.originalPath)) {
                    value.add(model.originalPath);
                } else if (!TextUtils.isEmpty(model.url)) {
                    value.add(imageURL);
                } else if (!TextUtils.isEmpty(model.imagePath)) {
                    value.add(model.imagePath);
                }
            }
        }

        return value;
    }

    public void setVisibility(boolean is) {
        isVisibility = is;
    }

    /**
     * 获取车辆厂价
     */
    @SuppressLint("NewApi")
    public void getFactoryPrice() {
        // On success the text comes from the cache's factoryPrice, not from the result argument;
        // on failure the factory-price row is hidden.
        GetCarFactoryPrice mFactoryPrice = new GetCarFactoryPrice(
                activity, activity.getEditCacahe(), new GetCarFactoryPrice.IResultListener() {

            @Override
            public void onResult(boolean isSelf, String result,
                                 int mErrorCode) {
                if (isSelf) {
                    String buff = activity.getEditCacahe().factoryPrice;
                    // Expects a "+" and a "万" in the text. For "10.5+1.2万", addIndex is 4 and
                    // wanIndex is 8, so "10.5" and "1.2万" turn red and "+" keeps the default
                    // colour.
                    int addIndex = buff.indexOf("+");
                    int wanIndex = buff.lastIndexOf("万");
                    SpannableString sp = new SpannableString(buff);
                    sp.setSpan(new ForegroundColorSpan(Color.RED), 0, addIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new ForegroundColorSpan(Color.RED), addIndex + 1, wanIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    factoryPriceText.setText(sp);
                    factorypriceLayout.setVisibility(View.VISIBLE);
                } else {
                    factorypriceLayout.setVisibility(View.GONE);
                }

            }
        });
        // Above Honeycomb the default execute runs tasks one at a time, so the thread-pool
        // executor lets this fetch run alongside other tasks such as the photo upload.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            mFactoryPrice
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mFactoryPrice.execute();
        }
    }
}
