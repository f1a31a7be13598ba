/*
 * Shows one car-for-sale listing inside a MySellCarDetailsActivity pager and keeps it in step with
 * the host. onCreate reads the draft flag, the origin code and a Business notice from the
 * arguments. onCreateView keeps the host, binds every view in initView (which uses those arguments
 * to hide the counters or show a change or stop notice) and then wires the clicks. updateView
 * stores a SellCarModel and renders it; onStart renders the stored model again whenever the
 * fragment restarts. Tapping an image passes the stored model's image list to
 * ShowCarImageActivity, and tapping a counter switches the host's pager page.
 */
package com.zendalin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.MySellCarDetailsActivity;
import com.zendalin.activity.R;
import com.zendalin.activity.ShowCarImageActivity;
import com.zendalin.custom.adapter.DetailHListviewAdapter;
import com.zendalin.model.Business;
import com.zendalin.model.CarMaintainModel;
import com.zendalin.model.CarTransferModel;
import com.zendalin.model.CarUseModel;
import com.zendalin.model.ColorModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.widget.HorizontalListView;

public class CarInfoFragment extends BaseFragment{
	
	private TextView  oldValueTV,newValueTv,businessStopMsgTV;
	public TextView busyTime;
	public Gallery imageGallery;
	public HorizontalListView imageListView ;
	public LinearLayout totalLayout;
	public TextView callNumTV,callbackNumTV,takelookNumTV,pageviewNumTV;
	public TextView sallerName,phoneNumber,carType,carColor,createLicenceTime,cardCity,runKm,price,gearBox,displacement;
	public TextView useType,emissionStandard,note,insureTime,checkTime,tranferCount,maintainAddress;
	private LinearLayout changeValueLayout;
	private TextView businessChangeMsgTV;
	/**
	 * Last model given to updateView and null until then; onStart re-renders it and the image
	 * click listeners read its image list.
	 */
	private 	SellCarModel showData;
	public DetailHListviewAdapter galleryAdapter;
	private MySellCarDetailsActivity contextorActivity;
	/**
	 * A value of 1 marks a draft listing, which makes initView hide the counter layout.
	 */
	private  int is_draft = 0;
	/**
	 * Defaults to -1 when the argument is missing; the value 4 makes initView show the business
	 * notice.
	 */
	private int fromWhere;
	private TextView showWordAD;
	/**
	 * Read only when fromWhere is 4, to choose and fill a notice in initView.
	 */
	private Business business;
	private TextView csNote;
	private View rootView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // With no arguments the fields keep their defaults, so fromWhere stays 0 rather than the
	    // -1 fallback below.
	    Bundle b = getArguments();
	    if(b != null){
	        is_draft = b.getInt("extra_is_draft", 0);
	        fromWhere = b.getInt("From_Where", -1);
	        business = (Business) b.getSerializable("DataDetail");
	    }
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the host to be MySellCarDetailsActivity and throws ClassCastException
		// otherwise; it is stored first because initView already calls getmViewPager on it.
		contextorActivity = (MySellCarDetailsActivity) getActivity();
	     // Inflated without a parent and returned, so the framework attaches it; rootView is kept
	     // because updateView looks up more views from it later.
	     rootView =inflater.inflate(R.layout.fragment_carinfo,null);
	     initView(rootView);
	     // Must follow initView, since the listeners are set on the views that initView assigns.
	     setLinstener();
		return rootView;
	}
	
	private void setLinstener() {
		imageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Logs a Baidu StatService event before opening the full-screen image viewer.
				StatService.onEvent(contextorActivity, "goToSellPage", "pass1", 1);
				Intent intent = new Intent();
				intent.setClass(contextorActivity, ShowCarImageActivity.class);
				// The image list and tapped position go through the static setter before
				// startActivity, not as Intent extras, so the viewer opens at the tapped image.
				ShowCarImageActivity.setImages(showData.image, position);
				contextorActivity.startActivity(intent);
			}
		});
		// The Gallery is only filled when there is exactly one image, and a tap on it behaves the
		// same as a tap on the list.
		imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 StatService.onEvent(contextorActivity, "goToSellPage", "pass1", 1);
				 Intent intent = new Intent(contextorActivity, ShowCarImageActivity.class);
				 ShowCarImageActivity.setImages(showData.image, position);
				 contextorActivity.startActivity(intent);
			}
		});
	
		// Each counter opens its own pager page: calls go to page 2, callbacks to page 3 and page
		// views to page 1. The take-look counter has no listener.
		callNumTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contextorActivity.getmViewPager().setCurrentItem(2);
			}
		});
		
		callbackNumTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contextorActivity.getmViewPager().setCurrentItem(3);
			}
		});
		
		pageviewNumTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				contextorActivity.getmViewPager().setCurrentItem(1);
			}
		});
		
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Skipped until updateView has stored a model; after that, every restart redraws the views
		// from it.
		if(showData != null){
        	updateView(showData);
        }
	}
	private void initView(View rootView) {
		busyTime=(TextView) rootView.findViewById(R.id.show_busy_check_time);
		imageGallery=(Gallery) rootView.findViewById(R.id.show_sell_car_gallery);
		imageListView=(HorizontalListView) rootView.findViewById(R.id.show_sell_car_hlistview);
		businessChangeMsgTV=(TextView) rootView.findViewById(R.id.showdetail_sell_noticemodfy);
		changeValueLayout=(LinearLayout) rootView.findViewById(R.id.showdetail_sell_layoutbusiness);
		oldValueTV = (TextView) rootView.findViewById(R.id.show_sell_business_oldvalue);
		newValueTv = (TextView) rootView.findViewById(R.id.show_sell_business_nowvalue);
		businessStopMsgTV = (TextView) rootView.findViewById(R.id.showdetail_sell_tv_business);
		totalLayout = (LinearLayout) rootView.findViewById(R.id.show_sell_car_total_layout);
		callNumTV=(TextView) rootView.findViewById(R.id.show_sell_car_callphonenum);
		callbackNumTV=(TextView) rootView.findViewById(R.id.show_sell_car_callbacknum);
		takelookNumTV=(TextView) rootView.findViewById(R.id.show_sell_car_seenum);
		pageviewNumTV=(TextView) rootView.findViewById(R.id.show_sell_car_watchnum);
		 sallerName = (TextView) rootView.findViewById(R.id.show_sell_dept_name);
		 phoneNumber = (TextView) rootView.findViewById(R.id.show_sell_car_phonenumber);
		 carType = (TextView) rootView.findViewById(R.id.show_sell_car_type);
		 price = (TextView) rootView.findViewById(R.id.show_sell_car_price);
		 useType = (TextView) rootView.findViewById(R.id.show_sell_car_use_type);
		 createLicenceTime = (TextView) rootView.findViewById(R.id.show_sell_car_card_time);
		 runKm = (TextView) rootView.findViewById(R.id.show_sell_car_run_km);
		 carColor = (TextView) rootView.findViewById(R.id.show_sell_carcolor);
		 gearBox = (TextView) rootView.findViewById(R.id.show_sell_car_gearbox);
		 displacement = (TextView) rootView.findViewById(R.id.show_sell_car_displacement);
		 emissionStandard = (TextView) rootView.findViewById(R.id.show_sell_car_blowdown);
		 note = (TextView) rootView.findViewById(R.id.show_sell_car_note);
		 insureTime = (TextView) rootView.findViewById(R.id.show_sell_insure_time);
		 checkTime = (TextView) rootView.findViewById(R.id.show_sell_check_time);
		 tranferCount = (TextView) rootView.findViewById(R.id.show_sell_tranfer_count);
		 maintainAddress = (TextView) rootView.findViewById(R.id.show_sell_car_maintain);
		 cardCity = (TextView) rootView.findViewById(R.id.show_sell_car_car_city);
		 showWordAD = (TextView) rootView.findViewById(R.id.show_sell_car_sale_notice);
		 csNote = (TextView) rootView.findViewById(R.id.show_sell_car_csnotice);
		 // Gives the horizontal list the host's pager; this needs contextorActivity, which
		 // onCreateView sets before calling initView.
		 imageListView.setmPager(contextorActivity.getmViewPager());
		if(1 == is_draft){
	            totalLayout.setVisibility(View.GONE);
	    }
		 if(fromWhere == 4){
		        // Types 1 and 3 show the title with the old and new values, and types 4 and 56
		        // show the title in the stop-message view. Any other type leaves every notice
		        // hidden.
		        switch (business.getBusinessType()) {
	            case 1:
	                changeValueLayout.setVisibility(View.VISIBLE);
	                businessChangeMsgTV.setVisibility(View.VISIBLE);
	                businessChangeMsgTV.setText(business.getTitle());
	                oldValueTV.setText(business.getOldValue());
	                newValueTv.setText(business.getUpdateValue());
	                break;
	            case 3:
	                changeValueLayout.setVisibility(View.VISIBLE);
	                businessChangeMsgTV.setVisibility(View.VISIBLE);
	                businessChangeMsgTV.setText(business.getTitle());
	                oldValueTV.setText(business.getOldValue());
	                newValueTv.setText(business.getUpdateValue());
	                break;
	            case 4:
	                businessStopMsgTV.setVisibility(View.VISIBLE);
	                businessStopMsgTV.setText(business.getTitle());
	                break;
	            case 56:
	                businessStopMsgTV.setVisibility(View.VISIBLE);
	                businessStopMsgTV.setText(business.getTitle());
	                break;

	            default:
	                break;
	            }
		    }
		
		
	}

	/**
	 * Stores the model and writes every field into the views. It needs onCreateView to have run,
	 * because it uses the bound views and rootView.
	 */
	public  void updateView(SellCarModel showData){
		this.showData = showData;
		galleryAdapter = new DetailHListviewAdapter(contextorActivity, showData.image);
		// More than one image uses the horizontal list and hides the Gallery; exactly one uses the
		// Gallery and hides the list. With none, neither widget is touched and the whole gallery
		// block is hidden below.
		if(showData.image != null){
			if(showData.image.size() > 1){
				imageGallery.setVisibility(View.GONE);
				imageListView.setVisibility(View.VISIBLE);
				imageListView.setAdapter(galleryAdapter);
			}else if(showData.image.size()==1){
				imageGallery.setVisibility(View.VISIBLE);
				imageListView.setVisibility(View.GONE);
				imageGallery.setAdapter(galleryAdapter);
			}
		}
		if(showData.image==null||(showData.image!=null&&showData.image.isEmpty())){
			LinearLayout l = (LinearLayout)rootView.findViewById(R.id.publish_sell_car_gallery_layout);
            l.setVisibility(View.GONE);
		}else{
			LinearLayout l = (LinearLayout)rootView.findViewById(R.id.publish_sell_car_gallery_layout);
            l.setVisibility(View.VISIBLE);
            if(galleryAdapter.getCount() > 2){
                imageGallery.setSelection(1);
            }
		}
		
		// Each counter shows a localized label followed by the raw value, concatenated as is.
		callNumTV.setText(getString(R.string.call_num)+showData.call_num);
		callbackNumTV.setText(getString(R.string.callback_num) + showData.callback_num);
		takelookNumTV.setText(getString(R.string.takelook_num) + showData.takelook_num);
		pageviewNumTV.setText(getString(R.string.pageview_num) + showData.pageview_num);
		sallerName.setText(showData.contact_user);
		phoneNumber.setText(showData.contact_telephone);
		carType.setText(showData.brand_caption);
		// The colour name is looked up from car_color only when missing and written back into the
		// model, so later re-renders from onStart reuse it. useTypeName, transferName and
		// maintainName below follow the same pattern.
		if(TextUtils.isEmpty(showData.colorName)){
			showData.colorName = ColorModel.getColorName(contextorActivity, showData.car_color);
		}
		carColor.setText(showData.colorName);
		createLicenceTime.setText(showData.card_time);
		cardCity.setText(showData.plate_location);
		// The km unit is added only to a non-empty value, so a missing mileage shows no lone unit.
		// For example, "5.2" becomes "5.2" followed by the unit string.
		if(!TextUtils.isEmpty(showData.kilometer)){
			runKm.setText(showData.kilometer+getString(R.string.showbuy_km));
		}else{
			runKm.setText(showData.kilometer);
		}
		// Same rule for the price and its wan-yuan unit: an empty price gets no unit.
		if(!TextUtils.isEmpty(showData.price)){
			price.setText(showData.price+getString(R.string.showsell_unit_wanyuan));
		}else{
			 price.setText(showData.price);
		}
		if(TextUtils.isEmpty(showData.useTypeName)){
			showData.useTypeName = CarUseModel.getNameById(showData.use_quality);
		}
		useType.setText(showData.useTypeName);
		gearBox.setText(showData.gearbox_type);
		// When displacement is empty the view keeps whatever text it already had; otherwise "L" is
		// appended, so "1.6" shows "1.6L".
		if(!TextUtils.isEmpty(showData.displacement)){
			displacement.setText(showData.displacement+"L");
		}
		emissionStandard.setText(showData.emission_standard);
		// "-1" stands for expired insurance and shows a fixed string. Null clears the view, and an
		// empty string is shown as is.
		if(showData.safe_time!=null){
			if("-1".equals(showData.safe_time)){
				insureTime.setText(R.string.out_of_insurance);
			}else{
				insureTime.setText(showData.safe_time);
			}
		}else{
			insureTime.setText(null);
		}
		// Here "-1" means not inspected. An empty or null inspection time clears the view.
		if(!TextUtils.isEmpty(showData.year_check_time)){
			if("-1".equals(showData.year_check_time)){
				checkTime.setText(R.string.not_check);
			}else{
				checkTime.setText(showData.year_check_time);
			}
		}else{
			checkTime.setText(null);
		}
		// "0" swaps in the alternate layout. "2" shows the have-not string. Any other value,
		// including null, builds a description below.
		if ("0".equals(showData.busi_insur_checked)) {
                rootView.findViewById(R.id.show_busy_check_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.show_busy_check_layout2).setVisibility(View.VISIBLE);
        } else {
                rootView.findViewById(R.id.show_busy_check_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.show_busy_check_layout2).setVisibility(View.GONE);
                if("2".equals(showData.busi_insur_checked)){
                	busyTime.setText(R.string.have_not);
                }else{
                	// The description starts with the fixed prefix and adds ",price+unit" and
                	// ",time+dateline" only for the parts that are present. A price of "0.3" with
                	// a time of "2" gives the prefix, ",0.3" with the unit, then ",2" with the
                	// dateline text.
                	String split = ",";
                	StringBuffer desc = new StringBuffer("有");
                	if(!TextUtils.isEmpty(showData.busi_insur_price)){
			              desc.append(split).append(showData.busi_insur_price);
				         desc.append(getString(R.string.publishsell_layout_wanyuan));
                	}
			              if(!TextUtils.isEmpty(showData.busi_insur_time)){
			                  desc.append(split).append(showData.busi_insur_time);
			                  desc.append(getString(R.string.dateline));
			              }
                	busyTime.setText(desc);
                }
        }
		if(TextUtils.isEmpty(showData.transferName)){
			showData.transferName = CarTransferModel.getName(showData.transfer_num);
		}
		tranferCount.setText(showData.transferName);
		if(TextUtils.isEmpty(showData.maintainName)){
			showData.maintainName = CarMaintainModel.getNameById(showData.maintain_address);
		}
		maintainAddress.setText(showData.maintainName);
		// The description, ad note and service note are free text, shown unchanged.
		note.setText(showData.description);
		showWordAD.setText(showData.ad_note);
		csNote.setText(showData.cs_note);
	}
}
