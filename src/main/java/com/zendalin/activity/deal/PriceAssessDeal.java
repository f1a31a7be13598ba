/*
 * Drives the price assessment screen for PriceAssessmentActivity: initView finds the views,
 * setListenter wires them, and dealIntent seeds the shared car model cache and fills the form.
 * Choices made on other screens or in dialogs go into that static cache, and setRefreshData copies
 * the cache back to the views. Submitting first validates every field, writing valid values into
 * the cache. It then sends the cache on a background thread, and on success passes both the result
 * and the cache to the result screen.
 */
package com.zendalin.activity.deal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zendalin.activity.PriceAssessmentActivity;
import com.zendalin.activity.PriceAssessmentResultActivity;
import com.zendalin.activity.R;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.PriceAssessModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.model.UserInfoModel;
import com.zendalin.sync.CarBrandActivity;
import com.zendalin.thread.PriceAssessSubmitThread;
import com.zendalin.util.CheckUtil;
import com.zendalin.util.DialogUtil;
import com.zendalin.util.TimeUtil;

/**
 * The price assessment form: the car model (from the car library), the licence date and the
 * kilometres, assessed in the user's own province and city. The values live in
 * PriceAssessmentActivity's car model cache; a valid form is sent with PriceAssessSubmitThread and
 * its result opens PriceAssessmentResultActivity.
 */
public class PriceAssessDeal implements RefreshViewInterface {

    /**
     * The host screen; every view lookup, dialog and new screen goes through it.
     */
    private PriceAssessmentActivity activity;

    private ImageButton returnBackIb;
    private TextView carTv;
    private TextView cardTimeTv;
    private TextView cityTv;
    private EditText kilometerEt;
    private TextView alertCarTv;
    private TextView alertCardTimeTv;
    private TextView alertKilometerTv;
    private Button submitBt;
    /**
     * Created in onPreExecute and dismissed in showResult, so it exists only while a submission is
     * running.
     */
    private ProgressDialog proDialog;

    public PriceAssessDeal(PriceAssessmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Must run before setListenter, dealIntent or setRefreshData, which all use these fields.
     */
    public void initView() {
        ((TextView) activity.findViewById(R.id.title_bar_user)).setText(R.string.priceassessment_title);
        returnBackIb = (ImageButton) activity.findViewById(R.id.publish_sell_return);
        carTv = (TextView) activity.findViewById(R.id.price_assess_car);
        cardTimeTv = (TextView) activity.findViewById(R.id.price_assess_card_time);
        cityTv = (TextView) activity.findViewById(R.id.price_assess_city);
        kilometerEt = (EditText) activity.findViewById(R.id.price_assess_kilometer);
        alertCarTv = (TextView) activity.findViewById(R.id.price_assess_alert_car);
        alertCardTimeTv = (TextView) activity.findViewById(R.id.price_assess_alert_card_time);
        alertKilometerTv = (TextView) activity.findViewById(R.id.price_assess_alert_kilometer);
        submitBt = (Button) activity.findViewById(R.id.price_assess_submit);
    }

    public void setListenter() {
        returnBackIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        carTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The car library screen answers through the activity's result callback under
                // REQUEST_CAR_LIBS; the cache is filled from there, not here.
                Intent intent = new Intent(activity, CarBrandActivity.class);
                intent.putExtra("extra_is_local_data", true);
                intent.putExtra("extra_is_show", true);
                intent.putExtra("extra_has_all", false);
                intent.putExtra("is_comefrom_serch", false);
                activity.startActivityForResult(intent, PriceAssessmentActivity.REQUEST_CAR_LIBS);
            }
        });
        cardTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper writes the picked date into cardTimeTv.
                Dialog dialog = TimeUtil.selectDateDialog(activity, cardTimeTv);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Copies whatever cardTimeTv shows when the dialog closes, however it was
                        // closed; isInputValid checks that value later.
                        PriceAssessmentActivity.getCarModelCache().card_time = cardTimeTv.getText().toString();
                    }
                });
            }
        });
        submitBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when every field passes; otherwise the alerts stay on screen.
                if (isInputValid()) {
                    submit();
                }
            }
        });
    }

    /**
     * From the publish form (ACTION_FROM FROM_PUBLISH) the car handed in as ITNETDATA is assessed;
     * otherwise the form starts empty in the user's province and city.
     */
    public void dealIntent() {
        Intent intent = activity.getIntent();
        SellCarModel cache = PriceAssessmentActivity.getCarModelCache();
        SellCarModel car = (SellCarModel) intent.getSerializableExtra(PriceAssessmentActivity.ITNETDATA);
        // A car is adopted only when both the FROM_PUBLISH flag and the extra are present;
        // otherwise the existing cache is kept.
        if (PriceAssessmentActivity.FROM_PUBLISH.equals(intent.getStringExtra(PriceAssessmentActivity.ACTION_FROM))
                && car != null) {
            activity.setCarModelCache(car);
            cache = car;
        }
        UserInfoModel user = GlobalData.getUserInfo(activity);
        // Fills the location only when no city is set, so a car handed in from publishing keeps
        // its own city and province.
        if (TextUtils.isEmpty(cache.city) && user != null) {
            cache.province = user.provinceId;
            cache.tradeProvinceName = user.provinceName;
            cache.city = user.cityId;
            cache.tradCityName = user.cityName;
        }
        setRefreshData();
        // Set here and not in setRefreshData, so a later refresh does not overwrite what the user
        // has typed.
        kilometerEt.setText(cache.kilometer);
    }

    @Override
    public void setRefreshData() {
        SellCarModel cache = PriceAssessmentActivity.getCarModelCache();
        // With no brand the text and alert are left as they are; this method hides the car alert
        // but never shows it.
        if (!TextUtils.isEmpty(cache.brand_name)) {
            carTv.setText(cache.brand_name + cache.series_name + cache.modelName);
            alertCarTv.setVisibility(View.GONE);
        }
        cardTimeTv.setText(cache.card_time);
        cityTv.setText(cache.tradCityName);
    }

    /** Every field is checked, so all alerts show at once; valid kilometres go into the cache. */
    private boolean isInputValid() {
        SellCarModel cache = PriceAssessmentActivity.getCarModelCache();
        boolean valid = true;
        // A model id of "0" counts as no model chosen, the same as an empty id.
        if (TextUtils.isEmpty(cache.model_id) || "0".equals(cache.model_id)) {
            alertCarTv.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            alertCarTv.setVisibility(View.GONE);
        }
        String cardTime = cardTimeTv.getText().toString();
        // The date must split into three parts on "-", for example "2015-06-01". "2015-06" gives
        // two parts and is rejected, as is any date after today.
        if (cardTime.split("-").length != 3 || CheckUtil.isLargerThanNowDate(cardTime)) {
            alertCardTimeTv.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            cache.card_time = cardTime;
            alertCardTimeTv.setVisibility(View.GONE);
        }
        String km = kilometerEt.getText().toString();
        // The pattern accepts "12" or "3.5" but rejects "", ".5", "3." and "-1". A number that
        // passes must also pass CheckUtil.isRunKm.
        if (!km.matches("[0-9]+(\\.[0-9]+)?") || !CheckUtil.isRunKm(km)) {
            alertKilometerTv.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            cache.kilometer = km;
            alertKilometerTv.setVisibility(View.GONE);
        }
        return valid;
    }

    private void submit() {
        final SellCarModel cache = PriceAssessmentActivity.getCarModelCache();
        // The cache is read again here, after isInputValid has written the date and kilometres
        // into it.
        new PriceAssessSubmitThread(activity, cache, new PriceAssessSubmitThread.PriceAssessSubmitResultListener() {
            @Override
            public void onPreExecute() {
                // Disabling the button keeps a second tap from starting a parallel submission
                // until showResult re-enables it.
                submitBt.setEnabled(false);
                proDialog = new ProgressDialog(activity);
                DialogUtil.showProgressDialog(proDialog, activity,
                        activity.getString(R.string.priceassessment_submitting), false);
            }

            @Override
            public void showResult(boolean isSucc, String error, PriceAssessModel priceAssessModel) {
                proDialog.dismiss();
                submitBt.setEnabled(true);
                if (!isSucc) {
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                    return;
                }
                // Built from the same three parts as the car text on the form.
                priceAssessModel.setModelName(cache.brand_name + cache.series_name + cache.modelName);
                Intent intent = new Intent(activity, PriceAssessmentResultActivity.class);
                intent.putExtra(PriceAssessmentResultActivity.PRICE_ASSESSMENT_EXTRA_NAME, priceAssessModel);
                intent.putExtra(PriceAssessmentResultActivity.PRICE_ASSESSMENT_EXTRA_SELLCAR, cache);
                intent.putExtra(PriceAssessmentResultActivity.ACTION_FROM, PriceAssessmentResultActivity.FROM_MANNGE);
                intent.putExtra(PriceAssessmentResultActivity.EXTRA_HELP_POPUP_SHOW, true);
                activity.startActivity(intent);
            }
        }).execute();
    }
}
