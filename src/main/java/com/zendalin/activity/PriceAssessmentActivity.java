/*
 * Hosts a price-assessment screen whose view setup, listeners and intent handling are delegated to
 * PriceAssessDeal, while a static SellCarModel holds the car being assessed. onCreate replaces the
 * cache with a fresh model, then calls the deal's initView, setListenter and dealIntent in that
 * order. When the car library screen returns RESULT_OK for REQUEST_CAR_LIBS, its brand, series and
 * model ids and names are copied into the cache and the deal is told to refresh.
 */
package com.zendalin.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zendalin.activity.deal.PriceAssessDeal;
import com.zendalin.globleData.GlobalFlag;
import com.zendalin.model.SellCarModel;

public class PriceAssessmentActivity extends CoreActivity {

	public static final String ACTION_FROM = "ACTION_FROM";

	public static final String FROM_PUBLISH = "FROM_PUBLISH";

	public static final String FROM_MANGE = "FROM_MANGE";

	public static final String ITNETDATA = "ITNETDATA";

	/**
	 * Static, so it is shared by every instance and reachable through getCarModelCache without an
	 * activity reference. Each onCreate resets it.
	 */
	private static SellCarModel carModelCache;

	private PriceAssessDeal dealView;

	/**
	 * Request code checked in onActivityResult when the car library screen returns.
	 */
	public static final int REQUEST_CAR_LIBS = 8193;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_assessment);
		carModelCache = new SellCarModel();
		dealView = new PriceAssessDeal(this);
		dealView.initView();
		dealView.setListenter();
		dealView.dealIntent();
	}

	/**
	 * Creates a model lazily if the cache is null, so callers never receive null.
	 */
	public static SellCarModel getCarModelCache() {
		if (carModelCache == null) {
			carModelCache = new SellCarModel();
		}
		return carModelCache;
	}

	public void setCarModelCache(SellCarModel carModelCache) {
		PriceAssessmentActivity.carModelCache = carModelCache;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAR_LIBS:
				if (data != null) {
					// Each id is read as an int with default 0 and turned into a string, so a
					// missing id becomes "0". Missing names become null.
					getCarModelCache().car_type = GlobalFlag.CAR_ITEM;
					getCarModelCache().brand_id = data.getIntExtra(
							"extra_return_brand_id", 0) + "";
					getCarModelCache().series_id = data.getIntExtra(
							"extra_return_series_id", 0) + "";
					getCarModelCache().model_id = data.getIntExtra(
							"extra_return_model_id", 0) + "";
					getCarModelCache().brand_name = data
							.getStringExtra("extra_return_brand_name");
					getCarModelCache().series_name = data
							.getStringExtra("extra_return_series_name");
					getCarModelCache().modelName = data
							.getStringExtra("extra_return_model_name");
					// Called only after all six fields are copied, so the refresh sees the
					// complete selection.
					dealView.setRefreshData();
				}
				break;

			default:
				break;
			}
		}
	}
}
