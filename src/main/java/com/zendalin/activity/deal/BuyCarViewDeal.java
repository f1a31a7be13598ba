/*
 * Drives the buy-car form of PublishBuyCarActivity: it finds the form's views, keeps them in step
 * with the shared static BuyCarModel PublishBuyCarActivity.editCacahe, and decides whether the
 * form may be submitted. initView must run first, since it looks up every view, loads the district
 * list and ends by calling setListener; getInent then fills or creates editCacahe and pushes it
 * into the views through setRefreshData. Focus-loss listeners copy typed text into editCacahe and
 * show or hide the matching alert, while click listeners open pick-list dialogs, date pickers or
 * the brand screen. Before submitting, getEditValues copies the text fields into editCacahe and
 * getIValidatable checks the cached and on-screen values, returning false when any rule fails.
 */
package com.zendalin.activity.deal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendalin.activity.PublishBuyCarActivity;
import com.zendalin.activity.R;
import com.zendalin.dao.ExtendsDbDao;
import com.zendalin.dialog.adapter.CarAgeAdapter;
import com.zendalin.dialog.adapter.CarPowerAdapter;
import com.zendalin.dialog.adapter.DistrictAdapter;
import com.zendalin.dialog.adapter.ProvinceAdapter;
import com.zendalin.dialog.adapter.RunKmAdapter;
import com.zendalin.globleData.GlobalData;
import com.zendalin.globleData.GlobalFlag;
import com.zendalin.model.BuyCarModel;
import com.zendalin.model.DistrictModel;
import com.zendalin.model.UserInfoModel;
import com.zendalin.sync.CarBrandActivity;
import com.zendalin.util.Car273Util;
import com.zendalin.util.CheckUtil;
import com.zendalin.util.TimeUtil;
import com.zendalin.widget.CustomListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RefreshViewInterface through setRefreshData and hands itself, via refreshListener, to
 * each CustomListDialog it creates; the form's data lives in the activity's static editCacahe
 * rather than in this object.
 */
public class BuyCarViewDeal implements RefreshViewInterface {
    /**
     * The pick-list dialog opened most recently; each click on age, mileage, displacement, trade
     * city or buyer city replaces it with a new CustomListDialog.
     */
    public CustomListDialog dialog;
    /**
     * Owner of every view looked up here, and the source of the Intent and of the isFromNet flag
     * read by the phone and ID-card focus listeners.
     */
    PublishBuyCarActivity activity;
    public EditText showIDCard;
    public TextView alterIDCard;
    public TextView startCardeTime;
    public TextView endCardeTime;
    public TextView alterCardeTime;
    public EditText buyerNameEt;
    public EditText buyerPhoneEt;
    public TextView alertBuyer;
    public TextView alertPhone;

    public EditText lowPrice;
    public EditText highPrice;
    private TextView alertPrice1;
    private TextView alertPrice2;

    public TextView yearAgeName;
    public TextView carName;
    public TextView carText;
    public TextView alertAge;
    public TextView runKmName;

    public TextView alertRunKm;

    public TextView powerName;
    public TextView alertPower;
    public EditText telephone2Edt;
    public TextView alterAlterPhone;
    public TextView selectTradeCity;//期望交易城市
    public TextView alertTradeCity;
    public TextView selectBuyCity;//买家所在地
    public TextView alertBuyCity;

    public EditText note;
    public TextView alterDescribe;

    public TextView selectCars;//选择的车辆
    public Button actionMore = null;
    public RelativeLayout layoutMore = null;
    public ScrollView scrollView;

    /**
     * Only stores the activity; no view is found until initView runs, so every other method needs
     * initView to have been called first.
     */
    public BuyCarViewDeal(PublishBuyCarActivity activity) {
        this.activity = activity;
    }

    /**
     * Looks up each view by id and loads tradeDistrictData before setListener runs at the end,
     * because setListener dereferences these fields and would fail on any that were still null.
     */
    public void initView() {
        scrollView = (ScrollView) activity.findViewById(R.id.myScoll);
        // Calls Car273Util.closeEditer on every touch and returns false, so the touch is not
        // consumed and the scroll view still scrolls.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Car273Util.closeEditer(activity);
                return false;
            }
        });
        alterCardeTime = (TextView) activity.findViewById(R.id.public_buy_alert_cardend);
        alterAlterPhone = (TextView) activity.findViewById(R.id.public_buy_alert_alternative);
        alterIDCard=(TextView)activity.findViewById(R.id.public_buy_alert_buyerid);
        alterDescribe = (TextView) activity.findViewById(R.id.public_buy_alert_note);
        // Districts of the logged-in user's city; a non-empty list makes the trade district
        // required in getIValidatable, while an empty one makes it optional and stops the
        // trade-city picker from opening.
        tradeDistrictData = ExtendsDbDao.getDistrict(activity,
                GlobalData.getUserInfo(activity).cityId);
        LayoutInflater.from(activity);
        alertPhone = (TextView) activity.findViewById(R.id.public_buy_alert_phone);
        alertBuyer = (TextView) activity.findViewById(R.id.publish_buy_alert_name);
        buyerNameEt = (EditText) activity.findViewById(R.id.sell_car_edit_buyername);
        buyerPhoneEt = (EditText) activity.findViewById(R.id.sell_car_edit_phone);

        lowPrice = (EditText) activity.findViewById(R.id.publish_buy_Price_low);
        highPrice = (EditText) activity.findViewById(R.id.publish_buy_Price_high);
        alertPrice1 = (TextView) activity.findViewById(R.id.public_buy_alert_price1);
        alertPrice2 = (TextView) activity.findViewById(R.id.public_buy_alert_price2);

        yearAgeName = (TextView) activity.findViewById(R.id.publish_buy_year_limit);
        alertAge = (TextView) activity.findViewById(R.id.publish_buy_alert_age);
        runKmName = (TextView) activity.findViewById(R.id.publish_buy_run_km);
        alertRunKm = (TextView) activity.findViewById(R.id.publish_buy_alert_run_km);
        powerName = (TextView) activity.findViewById(R.id.publish_buy_power);
        alertPower = (TextView) activity.findViewById(R.id.publish_buy_alert_power);

        selectTradeCity = (TextView) activity.findViewById(R.id.publish_buy_trade_city);
        alertTradeCity = (TextView) activity.findViewById(R.id.publish_buy_alert_trade_city);

        selectBuyCity = (TextView) activity.findViewById(R.id.publish_buy_buyer_city);
        alertBuyCity = (TextView) activity.findViewById(R.id.publish_buy_alert_buy_city);
        note = (EditText) activity.findViewById(R.id.buy_car_note);

        selectCars = (TextView) activity.findViewById(R.id.buy_car_type);

        actionMore = (Button) activity.findViewById(R.id.publish_buy_action_more);
        layoutMore = (RelativeLayout) activity.findViewById(R.id.publish_buy_layout_more);
        startCardeTime = (TextView) activity.findViewById(R.id.publish_buy_cardstart);
        endCardeTime = (TextView) activity.findViewById(R.id.publish_buy_cardend);
        telephone2Edt = (EditText) activity.findViewById(R.id.publish_buy_alternative);
        showIDCard = (EditText) activity.findViewById(R.id.publish_buy_buyerid);
        // Listeners are attached only now, after every field they touch has been assigned.
        setListener();
    }

    /**
     * Copies every text field into editCacahe, stripping commas from both prices (for example
     * "12,000" is stored as "12000") and trimming the ID card; call it before getIValidatable,
     * which checks name, phone, prices and note from the cache, not from the views.
     */
    public void getEditValues() {
        PublishBuyCarActivity.editCacahe.contact_user = buyerNameEt.getText().toString();
        PublishBuyCarActivity.editCacahe.contact_telephone = buyerPhoneEt.getText().toString();
        PublishBuyCarActivity.editCacahe.min_price = lowPrice.getText().toString().replace(",", "");
        PublishBuyCarActivity.editCacahe.max_price = highPrice.getText().toString().replace(",", "");
        PublishBuyCarActivity.editCacahe.note = note.getText().toString();
        PublishBuyCarActivity.editCacahe.dept_id = GlobalData
                .getUserInfo(activity).deptID;
        PublishBuyCarActivity.editCacahe.idcard=showIDCard.getText().toString().trim();
        PublishBuyCarActivity.editCacahe.telephone1=telephone2Edt.getText().toString();
    }

    /**
     * Passed to every CustomListDialog as its RefreshViewInterface, so the dialogs hold this
     * object.
     */
    RefreshViewInterface refreshListener = this;
    /**
     * Filled in initView; read by getIValidatable, setRefreshData and the trade-city click
     * listener to decide whether a district choice applies.
     */
    ArrayList<DistrictModel> tradeDistrictData;

    /**
     * Runs every rule even after one fails so all alerts reflect the current input, and keeps tag
     * true until the first failure; the if (tag) guards mean focus moves only to the first failing
     * field that asks for it. Name, phone, both prices, kilometer, card age and displacement are
     * required; the alternate phone and ID card are checked only when not empty, the trade
     * district only when tradeDistrictData has entries, and the plate years only when both are
     * set.
     */
    public boolean getIValidatable() {
        boolean tag = true;
        // Clearing focus from a focused name field fires its blur listener, which re-reads the
        // name into editCacahe and updates alertBuyer before the check below.
        if (buyerNameEt.isFocused()) {
            buyerNameEt.clearFocus();
        }
        // clearFocus runs the phone blur listener only when the field actually held focus;
        // otherwise it has no effect.
        if (buyerPhoneEt.isEnabled()) {
            buyerPhoneEt.clearFocus();
        }
        // The name rule comes first, so its focus request needs no tag guard.
        if (!CheckUtil.isName(PublishBuyCarActivity.editCacahe.contact_user)) {
            alertBuyer.setVisibility(View.VISIBLE);
            tag = false;
            buyerNameEt.requestFocus();
        } else {
            alertBuyer.setVisibility(View.GONE);
        }
        if (!CheckUtil.isMobile(PublishBuyCarActivity.editCacahe.contact_telephone)) {
            if (tag) {
                buyerPhoneEt.requestFocus();
            }
            alertPhone.setVisibility(View.VISIBLE);
            tag = false;
        } else {
            alertPhone.setVisibility(View.GONE);
        }

        // priceTag tracks only the two price rules, so the min/max comparison below runs only when
        // both prices are present and pass isPrice.
        boolean priceTag = true;
        // The maximum is checked before the minimum, so when both are the first failures focus
        // lands on the high price field.
        if (PublishBuyCarActivity.editCacahe.max_price != null && !TextUtils.isEmpty(PublishBuyCarActivity.editCacahe.max_price)) {
            if (!CheckUtil.isPrice(PublishBuyCarActivity.editCacahe.max_price)) {
                alertPrice2.setVisibility(View.VISIBLE);
                alertPrice2.setText(R.string.buycar_notice_number);
                if (tag) {
                    highPrice.requestFocus();
                }
                priceTag = false;
                tag = false;
            } else {
                alertPrice2.setVisibility(View.GONE);
            }
        } else {
            if (tag) {
                highPrice.requestFocus();
            }
            alertPrice2.setVisibility(View.VISIBLE);
            alertPrice2.setText(R.string.buycar_notice_number);
            priceTag = false;
            tag = false;
        }
        if (PublishBuyCarActivity.editCacahe.min_price != null && !TextUtils.isEmpty(PublishBuyCarActivity.editCacahe.min_price)) {
            if (!CheckUtil.isPrice(PublishBuyCarActivity.editCacahe.min_price)) {
                if (tag) {
                    lowPrice.requestFocus();
                }
                alertPrice1.setVisibility(View.VISIBLE);
                priceTag = false;
                tag = false;
            } else {
                alertPrice1.setVisibility(View.GONE);
            }
        } else {
            // An empty minimum shows its alert but, unlike the other price branches, does not
            // request focus.
            alertPrice1.setVisibility(View.VISIBLE);
            priceTag = false;
            tag = false;
        }
        // Commas are stripped again because the price blur listeners store the raw field text, so
        // "3,000" in the cache becomes "3000" before the comparison.
        if(priceTag){
            PublishBuyCarActivity.editCacahe.min_price=PublishBuyCarActivity.editCacahe.min_price.replace(
                    ",", "");
            PublishBuyCarActivity.editCacahe.max_price=PublishBuyCarActivity.editCacahe.max_price.replace(
                    ",", "");
            // A failed comparePrice(min, max) reuses alertPrice2 with the high-price notice and
            // clears tag without moving focus.
            if (!CheckUtil.comparePrice(PublishBuyCarActivity.editCacahe.min_price,
                    PublishBuyCarActivity.editCacahe.max_price)) {

                tag = false;
                alertPrice2.setVisibility(View.VISIBLE);
                alertPrice2.setText(R.string.buycar_notice_heighprice);
            } else {
                alertPrice2.setVisibility(View.GONE);
            }
        }
        // The trade district is required only when the user's city has districts; with none,
        // alertTradeCity is left as it was.
        if (tradeDistrictData != null && tradeDistrictData.size() > 0)
            if (PublishBuyCarActivity.editCacahe.tradeDistrictName.equals("")) {
                tag = false;
                alertTradeCity.setVisibility(View.VISIBLE);
            } else {
                alertTradeCity.setVisibility(View.GONE);
            }
        // An empty kilometer in editCacahe means no mileage was picked from the list dialog.
        if (PublishBuyCarActivity.editCacahe.kilometer.equals("")) {
            alertRunKm.setVisibility(View.VISIBLE);
            tag = false;
        } else
            alertRunKm.setVisibility(View.GONE);
        // A note that CheckUtil.isContentPhone flags shows alterDescribe; this method never hides
        // that alert, only the note blur listener does.
        if (PublishBuyCarActivity.editCacahe.note != null && !PublishBuyCarActivity.editCacahe.note.equals("")) {
            if (CheckUtil.isContentPhone(PublishBuyCarActivity.editCacahe.note)) {
                tag = false;
                alterDescribe.setVisibility(View.VISIBLE);
            }
        }
        // The alternate phone is read straight from its view, not from editCacahe, and may stay
        // empty; only non-empty text must pass isMobile.
        if (!(telephone2Edt.getText().toString().equals("")) && !CheckUtil.isMobile(telephone2Edt.getText().toString())) {
            if (tag)
                telephone2Edt.requestFocus();
            tag = false;
            alterAlterPhone.setVisibility(View.VISIBLE);
        } else {
            alterAlterPhone.setVisibility(View.GONE);
        }
        // The ID card is likewise optional and read from the view; non-empty text must pass
        // isIDCard.
        if (!(showIDCard.getText().toString().equals(""))&&!CheckUtil.isIDCard(showIDCard.getText().toString())) {
            if (tag) {
                showIDCard.requestFocus();
            }
            tag=false;
            alterIDCard.setVisibility(View.VISIBLE);
            alterIDCard.setText(R.string.publishsell_layout_idcardnotice);
        }else{
            alterIDCard.setVisibility(View.GONE);
        }
        // card_age and air_displacement come from the pick-list dialogs; an empty string means
        // nothing was chosen.
        if (PublishBuyCarActivity.editCacahe.card_age.equals("")) {
            alertAge.setVisibility(View.VISIBLE);
            tag = false;
        } else
            alertAge.setVisibility(View.GONE);
        if (PublishBuyCarActivity.editCacahe.air_displacement.equals("")) {
            alertPower.setVisibility(View.VISIBLE);
            tag = false;
        } else
            alertPower.setVisibility(View.GONE);
        // validatePlateTime shows or hides alterCardeTime itself; here a failure only clears tag
        // and may move focus to the start-year label.
        if (!validatePlateTime()) {
            if (tag) {
                startCardeTime.requestFocus();
            }
            tag = false;
        }
        return tag;
    }

    /**
     * Each EditText listener acts on blur and sets its alert, so errors appear as soon as the user
     * leaves a field; the name, phone and price listeners also copy their text into editCacahe,
     * while the note and ID card listeners only check it. Each click listener opens a picker,
     * toggles the extra section or starts the brand screen.
     */
    public void setListener() {
        buyerNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    PublishBuyCarActivity.editCacahe.contact_user = buyerNameEt.getText().toString();
                    if (!CheckUtil.isName(PublishBuyCarActivity.editCacahe.contact_user)) {
                        alertBuyer.setVisibility(View.VISIBLE);
                    } else {
                        alertBuyer.setVisibility(View.GONE);
                    }
                }
            }

        });
        // The phone is trimmed before being cached and checked.
        buyerPhoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    PublishBuyCarActivity.editCacahe.contact_telephone = buyerPhoneEt
                            .getText().toString().trim();
                    if (!CheckUtil.isMobile(PublishBuyCarActivity.editCacahe.contact_telephone)) {
                        alertPhone.setVisibility(View.VISIBLE);
                        alertPhone.setText(R.string.publishbuy_layout_noticenumber);
                    } else {
                        alertPhone.setVisibility(View.GONE);
                    }
                } else if (activity.isFromNet) {
                    alertPhone.setVisibility(View.VISIBLE);
                    alertPhone.setText(R.string.publish_sell_change_phone_worning);

                }
            }
        });

        // Stores the raw text, commas included, then compares with the maximum only when one has
        // been cached; with no maximum alertPrice2 keeps its previous state.
        lowPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    PublishBuyCarActivity.editCacahe.min_price = lowPrice.getText().toString();
                    if (!CheckUtil.isPrice(PublishBuyCarActivity.editCacahe.min_price)) {
                        alertPrice1.setVisibility(View.VISIBLE);
                    } else {
                        alertPrice1.setVisibility(View.GONE);
                        if (PublishBuyCarActivity.editCacahe.max_price == null || PublishBuyCarActivity.editCacahe.max_price.equals("")) {
                        } else if (CheckUtil.comparePrice(
                                PublishBuyCarActivity.editCacahe.min_price,
                                PublishBuyCarActivity.editCacahe.max_price)) {
                            alertPrice2.setVisibility(View.GONE);
                        } else if (!CheckUtil.comparePrice(
                                PublishBuyCarActivity.editCacahe.min_price,
                                PublishBuyCarActivity.editCacahe.max_price)) {
                            alertPrice2.setVisibility(View.VISIBLE);
                            alertPrice2.setText(R.string.buycar_notice_heighprice);

                        }
                    }
                }
            }
        });
        // An invalid maximum shows the number notice; a valid one is compared against a non-empty
        // cached minimum, and with no minimum alertPrice2 keeps its previous state.
        highPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    PublishBuyCarActivity.editCacahe.max_price = highPrice.getText().toString();
                    if (!CheckUtil.isPrice(PublishBuyCarActivity.editCacahe.max_price)) {
                        alertPrice2.setVisibility(View.VISIBLE);
                        alertPrice2.setText(R.string.buycar_notice_number);
                    } else if ((PublishBuyCarActivity.editCacahe.min_price != null && !PublishBuyCarActivity.editCacahe.min_price.equals("")) && !CheckUtil.comparePrice(
                            PublishBuyCarActivity.editCacahe.min_price,
                            PublishBuyCarActivity.editCacahe.max_price)) {
                        alertPrice2.setVisibility(View.VISIBLE);
                        alertPrice2.setText(R.string.buycar_notice_heighprice);
                    } else if ((PublishBuyCarActivity.editCacahe.min_price != null && !PublishBuyCarActivity.editCacahe.min_price.equals("")) && CheckUtil.comparePrice(
                            PublishBuyCarActivity.editCacahe.min_price,
                            PublishBuyCarActivity.editCacahe.max_price)) {
                        alertPrice2.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Works on the trimmed text without storing it; getEditValues is what copies the note into
        // editCacahe.
        note.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String str = note.getText().toString().trim();
                    if (str != null && !str.equals("") && CheckUtil.isContentPhone(str))
                        alterDescribe.setVisibility(View.VISIBLE);
                    else if ((str == null || str.equals(""))
                            || !CheckUtil.isContentPhone(str))
                        alterDescribe.setVisibility(View.GONE);
                }
            }
        });
        // Non-empty text that fails isIDCard shows the ID-card notice; on gaining focus in a form
        // opened with isFromNet the alert shows a different notice instead.
        showIDCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!(showIDCard.getText().toString().equals(""))&&!CheckUtil.isIDCard(showIDCard.getText().toString())) {
                        alterIDCard.setVisibility(View.VISIBLE);
                        alterIDCard.setText(R.string.publishsell_layout_idcardnotice);
                    }else{
                        alterIDCard.setVisibility(View.GONE);
                    }
                } else if (activity.isFromNet) {
                    alterIDCard.setVisibility(View.VISIBLE);
                    alterIDCard.setText(R.string.publishsell_layout_idnotice);
                }
            }
        });
        // Age, mileage and displacement pickers share one pattern: a fresh CustomListDialog bound
        // to refreshListener, filled by an adapter that is also given the dialog, then shown.
        yearAgeName.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog = new CustomListDialog(activity, refreshListener, true);
                CarAgeAdapter adapter = new CarAgeAdapter(activity, dialog);
                dialog.setListAdapter(adapter);
                dialog.shwoDialog();
            }
        });
        runKmName.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog = new CustomListDialog(activity, refreshListener, true);
                RunKmAdapter adapter = new RunKmAdapter(activity, dialog);
                dialog.setListAdapter(adapter);
                dialog.shwoDialog();
            }
        });

        powerName.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog = new CustomListDialog(activity, refreshListener, true);
                CarPowerAdapter adapter = new CarPowerAdapter(activity, dialog);
                dialog.setListAdapter(adapter);
                dialog.shwoDialog();
            }

        });
        selectTradeCity.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The picker opens when the district list is null or has entries; an empty list
                // makes the click do nothing. DistrictAdapter receives the cached city id as a
                // string.
                if (tradeDistrictData == null || tradeDistrictData.size() != 0) {
                    dialog = new CustomListDialog(activity, refreshListener, true);
                    DistrictAdapter adapter = new DistrictAdapter(activity, dialog,
                            String.valueOf(PublishBuyCarActivity.editCacahe.city));
                    dialog.setListAdapter(adapter);
                    dialog.shwoDialog();

                }
            }
        });
        selectBuyCity.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dialog = new CustomListDialog(activity, refreshListener, true);
                ProvinceAdapter adapter = new ProvinceAdapter(activity, dialog);
                dialog.setListAdapter(adapter);
                dialog.shwoDialog();
                // The quick bar gets one spell string per entry of adapter.Data, in the same order
                // as the adapter's rows.
                List<String> alpha = new ArrayList<String>();
                for (int i = 0; i < adapter.Data.size(); i++) {
                    alpha.add(adapter.Data.get(i).spell);
                }
                dialog.setQuickBarData(alpha);

            }

        });


        selectCars.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens CarBrandActivity with the three extras shown; the activity receives the
                // result under request code 0x2001, which is 8193 in decimal.
                Intent intent = new Intent(activity, CarBrandActivity.class);
                intent.putExtra("extra_is_local_data", true);
                intent.putExtra("extra_has_all", true);
                intent.putExtra("is_comefrom_serch", false);
                activity.startActivityForResult(intent, 0x2001);
            }
        });

        actionMore.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // isShown is true only when the layout and all its ancestors are visible; opening
                // the section also moves focus to the ID card field.
                if (layoutMore.isShown()) {
                    layoutMore.setVisibility(View.GONE);
                } else {
                    layoutMore.setVisibility(View.VISIBLE);
                    showIDCard.requestFocus();
                }
            }
        });


        startCardeTime.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // selectDateDialog is given startCardeTime; on dismiss, if the label text is
                // longer than four characters, only the first four are kept in start_card_time and
                // on the label, so "2015-06-01" becomes "2015", which validatePlateTime can parse.
                // Text of four characters or fewer is left alone and not re-validated.
                Dialog dialg = TimeUtil.selectDateDialog(activity, startCardeTime);
                dialg.show();
                dialg.setOnDismissListener(new Dialog.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (startCardeTime.getText().toString().length() > 4) {
                            PublishBuyCarActivity.editCacahe.start_card_time = startCardeTime.getText()
                                            .toString().substring(0, 4);
                            startCardeTime
                                    .setText(PublishBuyCarActivity.editCacahe.start_card_time);
                            validatePlateTime();
                        }
                    }
                });
            }
        });
        endCardeTime.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same flow as the start year, but for end_card_time and the end label.
                Dialog dialg = TimeUtil.selectDateDialog(activity, endCardeTime);
                dialg.show();
                dialg.setOnDismissListener(new Dialog.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (endCardeTime.getText().toString().length() > 4) {
                            PublishBuyCarActivity.editCacahe.end_card_time = endCardeTime.getText()
                                    .toString().substring(0, 4);
                            endCardeTime
                                    .setText(PublishBuyCarActivity.editCacahe.end_card_time);
                            validatePlateTime();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true whenever either year is empty, leaving alterCardeTime as it was; with both set
     * it parses them as integers, so a start of 2015 and an end of 2012 gives 2015 > 2012, shows
     * the alert and returns false, while equal years pass. Integer.parseInt throws on text that is
     * not a plain integer.
     */
    private boolean validatePlateTime() {
        if (!CheckUtil.isEmpty(PublishBuyCarActivity.editCacahe.start_card_time)
                && !CheckUtil.isEmpty(PublishBuyCarActivity.editCacahe.end_card_time)) {
            int end = Integer.parseInt(PublishBuyCarActivity.editCacahe.end_card_time);
            int start = Integer.parseInt(PublishBuyCarActivity.editCacahe.start_card_time);
            if (start > end) {
                alterCardeTime.setVisibility(View.VISIBLE);
                return false;
            } else {
                alterCardeTime.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * Must run after initView because it writes into the views; it either edits a record passed in
     * the Intent or starts a new one from the logged-in user, then calls setRefreshData to show
     * the picked values.
     */
    public void getInent(){
        Intent intent=activity.getIntent();
        activity. isFromNet = intent.getBooleanExtra("Net", false);
        GlobalFlag.Sell_or_Buy = true;
        // When intent_flag is true, the BuyCarModel in edit_buy_data replaces the static cache
        // outright.
        boolean isNotData = intent.getBooleanExtra("intent_flag", false);
        if (isNotData) {
            PublishBuyCarActivity.editCacahe = (BuyCarModel) intent.getSerializableExtra("edit_buy_data");

            // Only the free-text fields are set here; ID card, plate years and picked labels are
            // pushed by setRefreshData.
            buyerNameEt.setText(PublishBuyCarActivity.editCacahe.contact_user);
            buyerPhoneEt.setText(PublishBuyCarActivity.editCacahe.contact_telephone);
            // A stored price of "0" is shown, and later validated, as an empty field.
            if (PublishBuyCarActivity.editCacahe.min_price.equals("0")) {
                PublishBuyCarActivity.editCacahe.min_price = "";
            }
            if (PublishBuyCarActivity.editCacahe.max_price.equals("0")) {
                PublishBuyCarActivity.editCacahe.max_price = "";
            }
            lowPrice.setText(PublishBuyCarActivity.editCacahe.min_price);
            highPrice.setText(PublishBuyCarActivity.editCacahe.max_price);
            note.setText(PublishBuyCarActivity.editCacahe.note);
            telephone2Edt.setText(PublishBuyCarActivity.editCacahe.telephone1);
        } else {
            // A new record takes its trade location, sale id and password from
            // GlobalData.getUserInfo; Integer.parseInt on provinceId throws if that value is not a
            // plain integer.
            PublishBuyCarActivity.editCacahe = new BuyCarModel();
            UserInfoModel user = GlobalData.getUserInfo(activity);
            PublishBuyCarActivity.editCacahe.city = user.cityId;
            PublishBuyCarActivity.editCacahe.province = user.cityName;
            PublishBuyCarActivity.editCacahe.province_id = Integer.parseInt(user.provinceId);
            PublishBuyCarActivity.editCacahe.tradeProvinceName =  user.provinceName;
            PublishBuyCarActivity.editCacahe.saleId = user.userID;
            PublishBuyCarActivity.editCacahe.salePassword= user.password;
            // A new record's plate (buyer location) fields are copied from the trade fields; an edited
            // one keeps its own. plate_city takes `province`, which this branch fills with user.cityName.
            PublishBuyCarActivity.editCacahe.plate_province_id= PublishBuyCarActivity.editCacahe.province_id;
            PublishBuyCarActivity.editCacahe.plate_province =  PublishBuyCarActivity.editCacahe.tradeProvinceName;
            // Integer.parseInt throws NumberFormatException when city is null or not a plain integer.
            PublishBuyCarActivity.editCacahe.plate_city_id =  Integer.parseInt(PublishBuyCarActivity.editCacahe.city);
            PublishBuyCarActivity.editCacahe.plate_city =  PublishBuyCarActivity.editCacahe.province;
        }

        setRefreshData();
    }

    @Override
    public void setRefreshData() {
        buyerNameEt.clearFocus();
        buyerPhoneEt.clearFocus();
        lowPrice.clearFocus();
        highPrice.clearFocus();
        if (PublishBuyCarActivity.editCacahe.carAgeName != null
                && !PublishBuyCarActivity.editCacahe.carAgeName.equals("")) {
            yearAgeName.setText(PublishBuyCarActivity.editCacahe.carAgeName);
            alertAge.setVisibility(View.GONE);
        }
        if (PublishBuyCarActivity.editCacahe.powerName != null && !PublishBuyCarActivity.editCacahe.powerName.equals("")) {
            powerName.setText(PublishBuyCarActivity.editCacahe.powerName);
            alertPower.setVisibility(View.GONE);
        }

        if (PublishBuyCarActivity.editCacahe.runKmName != null && !PublishBuyCarActivity.editCacahe.runKmName.equals("")) {
            runKmName.setText(PublishBuyCarActivity.editCacahe.runKmName);
            alertRunKm.setVisibility(View.GONE);
        }
        // The trade label joins tradeProvinceName and province with two spaces; for a new record
        // province holds the user's city name.
        String tradeAddress = PublishBuyCarActivity.editCacahe.tradeProvinceName +"  "+ PublishBuyCarActivity.editCacahe.province;
        // With no district picked, the choose hint is appended only when tradeDistrictData has
        // entries, matching the rule in getIValidatable; a picked district is appended and clears
        // alertTradeCity.
        if (PublishBuyCarActivity.editCacahe.tradeDistrictName.equals("")) {
            if (tradeDistrictData != null && tradeDistrictData.size() > 0) {
                tradeAddress = tradeAddress+activity.getString(R.string.buycar_text_chose);
                selectTradeCity.setText(tradeAddress);
            } else {
                selectTradeCity.setText(tradeAddress);
            }
        } else {
            tradeAddress = tradeAddress+"  "+PublishBuyCarActivity.editCacahe.tradeDistrictName;
            selectTradeCity.setText(tradeAddress);
            alertTradeCity.setVisibility(View.GONE);
        }
        String buyerAddress = PublishBuyCarActivity.editCacahe.plate_province+" "+PublishBuyCarActivity.editCacahe.plate_city;

        // buyerAddress equals a single space only when plate_province and plate_city are both
        // empty strings; then the choose hint is appended and alertBuyCity keeps its state.
        if (buyerAddress.equals(" ")) {
            selectBuyCity.setText(buyerAddress+activity.getString(R.string.buycar_text_chose));
        } else {
            selectBuyCity.setText(buyerAddress);
            alertBuyCity.setVisibility(View.GONE);
        }
        // String concatenation turns null into "null", so three unset names give "nullnullnull";
        // in that case, or when the result is empty, brind_name is shown instead unless it is
        // null, empty, "nullnullnull" or the fixed brand literal, and otherwise the label stays
        // unchanged.
        String title1 = PublishBuyCarActivity.editCacahe.brandName+PublishBuyCarActivity.editCacahe.seriesName+PublishBuyCarActivity.editCacahe.vehileName;
        if (TextUtils.isEmpty(title1) || title1.equals("nullnullnull")) {
            if (PublishBuyCarActivity.editCacahe.brind_name != null && !PublishBuyCarActivity.editCacahe.brind_name.equals("nullnullnull")&&!PublishBuyCarActivity.editCacahe.brind_name.equals("品牌不限")&&!PublishBuyCarActivity.editCacahe.brind_name.equals(""))
                selectCars.setText(PublishBuyCarActivity.editCacahe.brind_name);
        } else{
            selectCars.setText(title1);
        }

        // A null ID card clears the field so text from an earlier record does not remain.
        if(PublishBuyCarActivity.editCacahe.idcard!=null) {
            showIDCard.setText(PublishBuyCarActivity.editCacahe.idcard);
        }else{
            showIDCard.setText("");
        }
        // Plate years are shown only when set, so the labels keep their previous text otherwise.
        if (PublishBuyCarActivity.editCacahe.start_card_time != null
                && !PublishBuyCarActivity.editCacahe.start_card_time.equals("")) {
            startCardeTime.setText(PublishBuyCarActivity.editCacahe.start_card_time);
        }
        if (PublishBuyCarActivity.editCacahe.end_card_time != null
                && !PublishBuyCarActivity.editCacahe.end_card_time.equals("")) {
            endCardeTime.setText(PublishBuyCarActivity.editCacahe.end_card_time);
        }
    }

    /**
     * Copies only name, phone and the two prices into editCacahe, with commas stripped as in
     * getEditValues; note, ID card, alternate phone and dept_id are left untouched.
     */
    public void getEditeValues() {
        PublishBuyCarActivity.editCacahe.contact_user = buyerNameEt.getText().toString();
        PublishBuyCarActivity.editCacahe.contact_telephone = buyerPhoneEt.getText().toString();
        PublishBuyCarActivity.editCacahe.min_price = lowPrice.getText().toString().replace(",", "");
        PublishBuyCarActivity.editCacahe.max_price = highPrice.getText().toString().replace(",", "");

    }

    /**
     * Clears focus from whichever name, phone, price or note field holds it, which fires that
     * field's blur listener and so saves or checks its text.
     */
    private void actionClearFocus() {
        if (buyerNameEt.isFocused()) {
            buyerNameEt.clearFocus();
        }
        if (buyerPhoneEt.isFocused()) {
            buyerPhoneEt.clearFocus();
        }
        if (buyerPhoneEt.isFocused()) {
            buyerPhoneEt.clearFocus();
        }
        if (lowPrice.isFocused()) {
            lowPrice.clearFocus();
        }

        if (highPrice.isFocused()) {
            highPrice.clearFocus();
        }
        if (note.isFocused()) {
            note.clearFocus();
        }

    }
}
