/*
 * Shows the full record of one car for sale and lets the user call the seller, open photos full
 * screen and share the listing. onCreate binds the views and shows a progress dialog, then reads
 * the launch extras and starts GetSellCarInfoDetailsThread. The thread reports back through
 * mHandler, and fillData writes the loaded SellCarModel into every view. The click listeners read
 * that same showData field, so what they do depends on the last loaded record. A one-time overlay
 * explains sharing until it is tapped, and that tap is remembered in the "Setting" preferences.
 */
package com.zendalin.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatActivity;
import com.baidu.mobstat.StatService;
import com.zendalin.custom.adapter.DetailHListviewAdapter;
import com.zendalin.dao.ExtendsDbDao;
import com.zendalin.model.Business;
import com.zendalin.model.CarMaintainModel;
import com.zendalin.model.CarTransferModel;
import com.zendalin.model.CarUseModel;
import com.zendalin.model.ColorModel;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.sync.widget.InfoMessage;
import com.zendalin.thread.GetBusinessSellAsyncTask;
import com.zendalin.thread.GetSellCarInfoDetailsThread;
import com.zendalin.util.Car273Util;
import com.zendalin.util.SellCarDataUtil;
import com.zendalin.widget.HorizontalListView;

import java.util.ArrayList;

public class ShowSearchSellCarDetailActivity extends StatActivity implements
		View.OnClickListener {
	/**
	 * Intent extra keys and values for the source screen; dealIntent compares FromWhere against
	 * the four From* values to decide what DataShow holds.
	 */
	public final static String DataShow = "DataDetail";
	public final static String FromWhere = "From_Where";
	public final static String FromSearch = "Search";
	public final static String FromCarList = "carlist";
	public final static String FromBusiness = "Business";
	public final static String FromPhoneList = "PhoneList";
	/**
	 * Record passed in the launch intent, after SellCarDataUtil.DealData2 has processed it; its id
	 * is used to request the full details.
	 */
	SellCarModel carModel;

	public HorizontalListView imageGallery;
	public Gallery imageSingleGallery;
	public DetailHListviewAdapter galleryAdapter;
	private TextView showStatus;
	private TextView updateTime;
	public TextView busyTime;
	public TextView gearbox;
	public TextView displacement;
	public TextView emissionStandard;
	public TextView deptOrName;
	public TextView deptName_SallerName;
	public LinearLayout userPhone;
	public TextView carType;
	public TextView phoneNumber;
	public TextView maintainAddress;
	public TextView tranferCount;
	public TextView price;
	public TextView createLicenceTime;
	public TextView runKm;
	public TextView carColor;
	public TextView note;
	public TextView insureTime;
	public TextView checkTime;
	public TextView useType;
	public TextView cardCity;
	public ImageButton bt_share;
	private TextView showWordAD;

	private ImageView imageView_mask;
	private LinearLayout linearLayout_mask;

	private Context context;
	/**
	 * Record that fillData displays and the click listeners read; it starts as an empty
	 * SellCarModel and is replaced when the detail thread reports back.
	 */
	SellCarModel showData;
	private Handler mHandler;
	private ProgressDialog proDialog = null;
	private GetBusinessSellAsyncTask sellAyncTask = null;
	/**
	 * Set from the intent when opened from the business screen, or created empty for the car list;
	 * otherwise left null and passed as is to the detail thread.
	 */
	private Business business = null;
	TextView titleTv = null;
	private String intentFrom = "";
	private TextView mCarConditionTv = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handler must exist and the views must be bound before dealIntent starts the thread,
		// because the phone-list branch writes to deptOrName and results arrive through mHandler.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_search_sell_car_detail);
		context = this;
		showData = new SellCarModel();
		mHandler = getHandler();
		initViews();
		setListener();
		dealIntent();
		setMask();
	}

	private Handler getHandler() {
		// Receives the detail thread's result: what 1 carries the loaded SellCarModel, and the
		// dialog is dismissed on every message.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (proDialog != null) {
					proDialog.dismiss();
				}
				if (msg.what == 1) {
					showData = (SellCarModel) msg.obj;
					// A null result leaves the views as they are but still replaces showData.
					if (showData != null) {
						fillData();
					}
				} else if (msg.what == 2) {

				}
			}
		};
		return handler;
	}

	/**
	 * Copies every field of showData into the views, and falls back to a second field or a lookup
	 * when the first is empty.
	 */
	private void fillData() {
		titleTv.setText(getString(R.string.car_number, showData.id));
		if (!TextUtils.isEmpty(showData.brand_caption)) {
			carType.setText(showData.brand_caption);
		} else {
			carType.setText(showData.carServerAddress);
		}
		deptOrName.setText(R.string.showbuy_tran_consultant);
		// With a department name the text is "name - department", and followUserName is preferred
		// over follow_user_name. Without one, followUserName is shown alone.
		if (!TextUtils.isEmpty(showData.dept_name)) {
			if (!TextUtils.isEmpty(showData.followUserName)) {
				deptName_SallerName.setText(showData.followUserName + " - "
						+ showData.dept_name);
			} else {
				deptName_SallerName.setText(showData.follow_user_name + " - "
						+ showData.dept_name);
			}
		} else {
			deptName_SallerName.setText(showData.followUserName);
		}
		if (!TextUtils.isEmpty(showData.telephone)) {
			phoneNumber.setText(showData.telephone);
		} else {
			phoneNumber.setText(showData.contact_telephone);
		}
		if (showData.ad_note != null) {
			showWordAD.setText(showData.ad_note);
		} else {
			showWordAD.setText("");
		}
		galleryAdapter = new DetailHListviewAdapter(context,
				showData.image);
		// Two or more images use the horizontal list; one image, none or a null list use the
		// single Gallery, both with the same adapter.
		if (showData.image != null && showData.image.size() > 1) {
			imageGallery.setVisibility(View.VISIBLE);
			imageSingleGallery.setVisibility(View.GONE);
			imageGallery.setAdapter(galleryAdapter);
		} else {
			imageSingleGallery.setVisibility(View.VISIBLE);
			imageGallery.setVisibility(View.GONE);
			imageSingleGallery.setAdapter(galleryAdapter);
		}
		// With no images the whole gallery block is hidden. With more than two, the list starts at
		// index 1 instead of 0.
		if (showData.image == null || showData.image.size() == 0) {
			LinearLayout galleryLayout = (LinearLayout) findViewById(R.id.publish_sell_car_gallery_layout);
			galleryLayout.setVisibility(View.GONE);
		}else{
			if (galleryAdapter.getCount() > 2) {
				imageGallery.setSelection(1);
			}
		}
		String[] status = this.getResources().getStringArray(R.array.search_bar_bt4_key);
		// The status text is set only when statusNum is below the index of the last entry in the
		// status array; otherwise the view keeps its layout text.
		if (showData.statusNum < status.length-1) {
			showStatus.setText(showData.status_show);
		}
		if (!TextUtils.isEmpty(showData.insert_time))
			updateTime.setText(showData.insert_time);

		price.setText(showData.price
				+ context.getString(R.string.showsell_unit_wanyuan));

		createLicenceTime.setText(showData.card_time);
		runKm.setText(showData.kilometer
				+ context.getString(R.string.showbuy_km));
		// Blank display names for colour, maintenance place, transfer count and use are derived
		// from their codes and written back into showData.
		if (showData.colorName == null || showData.colorName.equals(""))
			showData.colorName = ColorModel.getColorName(context,
					showData.car_color);
		carColor.setText(showData.colorName);
		note.setText(showData.description);
		if (showData.safe_time != null) {
			// A "-1" date means none: here it shows the out-of-insurance text, and for the annual
			// check below it shows the not-checked text. A null date shows an empty string.
			if ("-1".equals(showData.safe_time)) {
				insureTime.setText(R.string.out_of_insurance);
			}else {
				insureTime.setText(showData.safe_time);
			}
	    }else {
	    	insureTime.setText("");
	    }
		if (showData.year_check_time != null) {
			if ("-1".equals(showData.year_check_time)) {
				checkTime.setText(R.string.not_check);
			}else
				checkTime.setText(showData.year_check_time);
         }else {
        	 checkTime.setText("");
         }
		// 商业险
		if ("0".equals(showData.busi_insur_checked)) { // 未盘
			findViewById(R.id.show_busy_check_layout).setVisibility(View.GONE);
			findViewById(R.id.show_busy_check_layout2).setVisibility(
					View.VISIBLE);
		} else if("2".equals(showData.busi_insur_checked)){
			busyTime.setText(R.string.have_not);
		}
		else { // 已盘
			// Joins the price and its unit with the term and its unit, using a comma only when a
			// price came first: price 3 and a term give "3<unit>,<term><unit>", and a term alone
			// gives no leading comma.
			StringBuffer desc = new StringBuffer();
			String split = "";
			if (!TextUtils.isEmpty(showData.busi_insur_price)) {
				desc.append(showData.busi_insur_price);
				desc.append(getString(R.string.publishsell_layout_wanyuan));
				split = ",";
			}
			if (!TextUtils.isEmpty(showData.busi_insur_time)) {
				desc.append(split).append(showData.busi_insur_time);
				desc.append(getString(R.string.dateline));
			}
			busyTime.setText(desc);
		}

		gearbox.setText(showData.gearbox_type);
		displacement.setText(showData.displacement);
		emissionStandard.setText(showData.emission_standard);
		
		//维保地点
		if(showData.maintainName==null||showData.maintainName.equals("")){
	  		showData.maintainName = CarMaintainModel.getNameById(showData.maintain_address);
			  }		 
		maintainAddress.setText(showData.maintainName);
		//转让次数
		if(showData.transferName==null||showData.transferName.equals(""))
		   showData.transferName=CarTransferModel.getName(showData.transfer_num);
		tranferCount.setText(showData.transferName);
		//车辆用途
		if(showData.useTypeName==null||showData.useTypeName.equals(""))
			showData.useTypeName = CarUseModel.getNameById(showData.use_quality);
		useType.setText(showData.useTypeName);
		

		//车辆牌照所在地
		if(showData.plateProvinceName==null||showData.plateProvinceName.equals("")){
							showData.plateProvinceName=ExtendsDbDao.getProvinceName(showData.plate_province);
							showData.plateCityName=ExtendsDbDao.getCityName(showData.plate_city);
				}
	  		String cardAddress=showData.plateProvinceName+"  "+showData.plateCityName;
		cardCity.setText(cardAddress);
		// The condition block shows only when seeCarOnTime is 1. Each of the four checks is
		// skipped at 0, gives its no-fault text at 1 and its fault text at 2, and the results go
		// on separate lines.
		if (1 == showData.seeCarOnTime) {
			StringBuffer conditionText = new StringBuffer();
			String split = "";
			if (0 != showData.skeletonCondition) {
				if (1 == showData.skeletonCondition) {
					conditionText.append(getString(R.string.car_skeleton_have_not_error));
				}

				if (2 == showData.skeletonCondition) {
					// The fault count is the number of comma-separated entries, so "a,b,c" reports
					// 3. The arrow hints that tapping opens the detail screen.
					String[] counts = showData.skeletonConditionDetail.split(",");
					conditionText.append(getString(R.string.car_skeleton_have_count_error,counts.length));
					mCarConditionTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
				}
				split = "\n";
			}
			if (0 != showData.dipCondition) {
				if (1 == showData.dipCondition) {
					conditionText.append(split).append(getString(R.string.car_dip_have_not_error));
				}
				if (2 == showData.dipCondition) {
					conditionText.append(split).append(getString(R.string.car_dip_have_error));
				}
				split = "\n";
			}
			if (0 != showData.engineCondition) {
				if (1 == showData.engineCondition) {
					conditionText.append(split).append(getString(R.string.car_engine_have_not_error));
				}
				if (2 == showData.engineCondition) {
					conditionText.append(split).append(getString(R.string.car_engine_have_error));
				}
				split = "\n";
			}
			if (0 != showData.kilometerCondition) {
				if (1 == showData.kilometerCondition) {
					conditionText.append(split).append(getString(R.string.car_kilometer_have_not_error));
				}
				if (2 == showData.kilometerCondition) {
					conditionText.append(split).append(getString(R.string.car_kilometer_have_error));
				}
			}

			// If no check added text, the view keeps its layout text.
			if(!TextUtils.isEmpty(conditionText.toString())){
				mCarConditionTv.setText(conditionText.toString());
			}
		}else {
			findViewById(R.id.show_sell_see_car_on_time).setVisibility(View.GONE);
		}
	}

	/**
	 * Search, car list and phone list launches carry a SellCarModel, and the business launch
	 * carries a Business. The fetch uses the model id when a model is present, otherwise
	 * business.getCarId().
	 */
	private void dealIntent() {
		Intent intent = getIntent();
		intentFrom = intent.getStringExtra(FromWhere);
		// With no source extra, no fetch is started.
		if (!TextUtils.isEmpty(intentFrom)) {
			if (intentFrom.equals(FromSearch)) {
				carModel = (SellCarModel) intent
						.getSerializableExtra(DataShow);
				carModel = SellCarDataUtil.DealData2(context, carModel);
			} else if (intentFrom.equals(FromCarList)) {
				carModel = (SellCarModel) intent
						.getSerializableExtra(DataShow);
				carModel = SellCarDataUtil.DealData2(context, carModel);
				business = new Business();
			} else if (FromBusiness.equals(intentFrom)
					|| intentFrom.equals(FromPhoneList)) {
				//如电话销车列表跳转
				if (intentFrom.equals(FromPhoneList)) {
					deptOrName.setText(R.string.showbuy_tran_consultant);
					carModel = (SellCarModel) intent
							.getSerializableExtra(DataShow);
					carModel = SellCarDataUtil.DealData2(context, carModel);

				} else {
					business = (Business) intent
							.getSerializableExtra(DataShow);
				}
			}
			new GetSellCarInfoDetailsThread(mHandler, carModel != null ? carModel.id : business.getCarId(), null,
					business).start();
		}
	}

	/**
	 * Binds the views and shows the progress dialog, whose message depends on whether the screen
	 * was opened from the business screen; handleMessage dismisses it.
	 */
	private void initViews() {
		linearLayout_mask = (LinearLayout) findViewById(R.id.linearLayout_mask);
		imageView_mask = (ImageView) findViewById(R.id.imageView_mask);
		bt_share = (ImageButton) findViewById(R.id.show_sell_car_change);
		bt_share.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_bar_user);
		titleTv.setText(R.string.showsell_title_detail);
		showStatus = (TextView) findViewById(R.id.show_sell_state);
		updateTime = (TextView) findViewById(R.id.show_sell_time);
		busyTime = (TextView) findViewById(R.id.show_busy_check_time);
		gearbox = (TextView) findViewById(R.id.show_sell_car_gearbox);
		displacement = (TextView) findViewById(R.id.show_sell_car_displacement);
		emissionStandard = (TextView) findViewById(R.id.show_sell_car_blowdown);
		imageGallery = (HorizontalListView) findViewById(R.id.show_sell_car_gallery);
		imageSingleGallery=(Gallery)findViewById(R.id.show_sell_car_gallery_single);
		deptOrName = (TextView) findViewById(R.id.show_sell_car_dept_or_name);
		deptName_SallerName = (TextView) findViewById(R.id.show_sell_dept_name);
		userPhone = (LinearLayout) findViewById(R.id.show_sell_car_item_call);
		carType = (TextView) findViewById(R.id.show_sell_car_type);
		price = (TextView) findViewById(R.id.show_sell_car_price);
		createLicenceTime = (TextView) findViewById(R.id.show_sell_car_card_time);
		runKm = (TextView) findViewById(R.id.show_sell_car_run_km);
		carColor = (TextView) findViewById(R.id.show_sell_carcolor);
		phoneNumber = (TextView) findViewById(R.id.show_sell_car_phonenumber);
		note = (TextView) findViewById(R.id.show_sell_car_note);
		insureTime = (TextView) findViewById(R.id.show_sell_insure_time);
		checkTime = (TextView) findViewById(R.id.show_sell_check_time);
		tranferCount = (TextView) findViewById(R.id.show_sell_tranfer_count);
		maintainAddress = (TextView) findViewById(R.id.show_sell_car_maintain);
		
		useType=(TextView) findViewById(R.id.show_sell_car_use_type);
		cardCity=(TextView) findViewById(R.id.show_sell_car_car_city);
		showWordAD = (TextView) findViewById(R.id.show_sell_car_sale_notice);

		mCarConditionTv = (TextView) findViewById(R.id.show_sell_car_responsibility);

		ImageButton goBack = (ImageButton) findViewById(R.id.title_bar_logo);
		goBack.setOnClickListener(this);
		bt_share.setOnClickListener(this);

		proDialog = new ProgressDialog(context);
		if (FromBusiness.equals(getIntent().getStringExtra(FromWhere))) {// 来自电话审核
			proDialog.setMessage("获取审核信息详情中");
		} else {// 来自搜买车
			proDialog.setMessage("获取卖车详情中");
		}
		proDialog.setTitle("获取详情");
		proDialog.show();
	}

	private void setListener() {
		userPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials telephone, or contact_telephone when telephone is empty, and records a
				// statistics event.
				Car273Util.callPhone(!TextUtils.isEmpty(showData.telephone) ? showData.telephone
						: showData.contact_telephone, context);

				StatService.onEvent(context, "SellCarDetailCall", "pass", 1);
			}
		});
		// Both galleries open the full-screen viewer at the tapped position, because fillData may
		// show either one.
		imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showBigImage(showData.image, position);
			}
		});
		imageSingleGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showBigImage(showData.image, position);
			}
		});

		mCarConditionTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ShowSearchSellCarDetailActivity.this, SkeletonResultActivity.class);
				// Opens the skeleton result screen only when there is detail data, and passes the
				// comma-separated detail string to it.
				if(!TextUtils.isEmpty(showData.skeletonConditionDetail)){
					intent.putExtra("extra_selected_items", showData.skeletonConditionDetail);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Turns a dash-separated date into a short text: the year part keeps everything after its
	 * first two characters, and the month is parsed as a number so leading zeros are dropped. A
	 * blank input gives an empty string.
	 */
	private String getChinese(String str) {
		String dataStr = "";
		if (!TextUtils.isEmpty(str)) {
			String[] timeString = str.trim().split("-");
			dataStr = timeString[0].substring(2) + "年"
					+ Integer.parseInt(timeString[1]) + "月上牌";
		}
		return dataStr;
	}

	private void showBigImage(ArrayList<ImagePathModel> images, int position) {
		StatService.onEvent(context, "goToShowPhotoPage", "pass1", 1);
		Intent intent = new Intent();
		intent.setClass(this, ShowCarImageActivity.class);
		// The image list reaches the viewer through a static setter and not through the intent, so
		// it must be set before startActivity.
		ShowCarImageActivity.setImages(images, position);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_logo:
			finish();
			break;
		case R.id.show_sell_car_change:
			doShare();
			break;
		// Tapping the overlay image hides it and stores read_share, so setMask keeps it hidden on
		// later launches.
		case R.id.imageView_mask:
			linearLayout_mask.setVisibility(View.GONE);

			SharedPreferences spf = context
					.getSharedPreferences("Setting", Context.MODE_PRIVATE);
			Editor editor = spf.edit();
			editor.putBoolean("read_share", true);
			editor.commit();
			break;
		}

	}

	/**
	 * Sharing is allowed only when car_status equals the seventh entry of the status value array;
	 * any other or empty status shows a refusal message.
	 */
	private void doShare() {
		String[] statuValue = getResources().getStringArray(
				R.array.search_sell_status_value_entries);
		// 发布
		String canShareStatus = statuValue[6];
		if (TextUtils.isEmpty(showData.car_status)
				|| !showData.car_status.equals(canShareStatus)) {
			InfoMessage.showMessage(this,
					getResources().getString(R.string.share_noshare));

		} else {
			Intent intent_share = new Intent(this, SharedActivity.class);
			// The title uses only the first space-separated word of brand_caption, and a null
			// caption becomes an empty word.
			String[] title_text = (showData.brand_caption == null ? ""
					: showData.brand_caption).split(" ");
			intent_share.putExtra("share_title", getChinese(showData.card_time)
					+ title_text[0] + " ￥" + showData.price
					+ context.getString(R.string.showsell_unit_wanyuan));

			intent_share.putExtra("share_text", getChinese(showData.card_time)
					+ showData.brand_caption + "，" + showData.kilometer
					+ context.getString(R.string.showbuy_km) + "，只卖￥"
					+ showData.price
					+ context.getString(R.string.showsell_unit_wanyuan));
			intent_share.putExtra("share_url_id", showData.id);
			// The first image URL is shared, or the marker "noimage" when there are no images.
			if (showData.image != null && showData.image.size() != 0) {
				intent_share.putExtra("share_image", showData.image.get(0).url);
			} else {
				intent_share.putExtra("share_image", "noimage");
			}

			startActivity(intent_share);
		}
	}

	/**
	 * Shows the sharing overlay until read_share is true, sized to the full screen width at a
	 * 48:31 ratio; a 480-pixel width gives a height of 310.
	 */
	private void setMask() {
		boolean isread = context.getSharedPreferences("Setting", Context.MODE_PRIVATE)
				.getBoolean("read_share", false);
		if (!isread) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = (int) (width / 48f * 31f);
			imageView_mask.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			linearLayout_mask.setVisibility(View.VISIBLE);
			linearLayout_mask.setOnClickListener(this);
			imageView_mask.setOnClickListener(this);
		} else {
			linearLayout_mask.setVisibility(View.GONE);
		}
	}
}
