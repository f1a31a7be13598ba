/*
 * Shows one sell-car listing, either a draft or a published car, and lets the user act on it.
 * onCreate reads the launching Intent into fields: source page, draft flags, ids and a serialized
 * SellCarModel. It then builds either a single CarInfoFragment for drafts or a tabbed ViewPager,
 * and normally starts GetSellCarInfoDetailsThread, whose result reaches mHandler and fills the
 * fragment and the MyCarDetailActionBar. Action-bar taps go through MyIDealWithActionClickListener
 * to edit screens, worker threads or the stop-sale dialog, and their results come back through the
 * same handler or callbacks. CarStateReceiver waits for a broadcast after editing or publishing,
 * then either refetches the details or updates the draft ids in place.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn._273.framework.app.ActivityUtils;

import com.baidu.mobstat.StatService;
import com.zendalin.R;
import com.zendalin.activity.listener.OnStopCarClickListener;
import com.zendalin.adapter.MySellCarIndicatorAdapter;
import com.zendalin.custom.GridDialog;
import com.zendalin.dialog.adapter.EstimateOptionAdapter;
import com.zendalin.fragment.CarInfoFragment;
import com.zendalin.fragment.IntentionClientFragment;
import com.zendalin.globleData.GlobalFlag;
import com.zendalin.improve.webkit.OWebActivity;
import com.zendalin.model.Business;
import com.zendalin.model.EstimateOptionModel;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.MessageItem;
import com.zendalin.model.Operators;
import com.zendalin.model.SellCarModel;
import com.zendalin.sync.widget.InfoMessage;
import com.zendalin.thread.ExecOperatorThread;
import com.zendalin.thread.ExecUpdateTagsThread;
import com.zendalin.thread.GetSellCarInfoDetailsThread;
import com.zendalin.thread.StopCarSourceAsyncTask;
import com.zendalin.util.Car273Util;
import com.zendalin.util.DBUtil;
import com.zendalin.util.DialogUtil;
import com.zendalin.widget.MyCarDetailActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class MySellCarDetailsActivity extends BaseFragmentActivity {

	private MyCarDetailActionBar myCarDetailActionBar;
	private Context mContext;
	private ImageButton backBtn, shareBtn;
	private TextView titleTV;

	/**
	 * 不同数据的来源页面
	 */
	private int from_where;
	/**
	 * 1 草稿车源
	 */
	private int is_darft = 0;
	/**
	 * 本地草稿：1 云草稿：0
	 */
	private int is_local_draft = 0;
	/** 传递进来的本地Id */
	private String local_id;

	/**
	 * Server id of the car; an empty value is treated everywhere as a local draft that exists only
	 * on the device.
	 */
	private String carID;
	/**
	 * 车源信息
	 */
	private SellCarModel sellCarModel;
	/**
	 * 手机号、咨询记录、客源下的车源
	 */
	private Business business;
	/**
	 * 消息中的车源
	 */
	private MessageItem message;

	/**
	 * 来电号码、归属地、来电时间
	 */
	private String callInPhone, callInPhoneAddr, callInTime;

	private LinearLayout maskLayout;
	private ImageView maskIV;// 蒙层图片

	private LinearLayout draftMainLayout;

	private LinearLayout isDraftLayout;// 是草稿显示的布局

	/**
	 * Extra key checked by CarStateReceiver; when present the details are fetched again from the
	 * server instead of the draft ids being patched locally.
	 */
	public static final String REFRESH = "refresh";
	/**
	 * Broadcast action this screen registers for in onCreate and unregisters in onDestroy.
	 */
	public static final String CarStateReceiverAction = "com.zendalin.cardetails";
	/**
	 * 是否需要更新数据
	 */
	private boolean updateFlag = true;
	/** 编辑后返回需要更新数据时，需要传递来源Intent */
	private int origin_where;

	/**
	 * Set in onResume after returning from publishing, so that the next broadcast carrying
	 * uploaded images replaces the photo list once and then clears this flag.
	 */
	private boolean updateCarPhotoFlag = false;

	// -------ViewPager
	//上半部分车辆图片和详情信息fragment
	private CarInfoFragment carInfoFragment = null;
	private FragmentPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private TabPageIndicator indicator;
	private IntentionClientFragment intentionClientFragment;// 意向客户Fragment


	/**
	 * Receives what 1 (detail fetch result), what 2 (operation result) and what 3 (new tag list);
	 * it must exist before initData starts the first worker thread.
	 */
	private Handler mHandler;
	/**滑动ViewPager的页数*/
	public static final int PublishInfoFragment_Index = 1;
	public static final int IntentionClientFragment_Index = 2;
	public static final int CallbackInfoFragment_Index = 3;
	/**
	 * Tab titles for the pager; drafts get a one-element array because they show only the car info
	 * fragment.
	 */
	private String[] barTitle;

	/**
	 * Reused for several jobs: the initial load, operator execution and the stop-sale flow each
	 * replace it, and the handler dismisses whichever one is current.
	 */
	private ProgressDialog proDialog;// 卖车的
	private ProgressDialog updateDialog;// 发布和更新后刷新详情

	// 对话框
	private GridDialog.Builder builder;
	// 停售监听
	private OnStopCarClickListener listener;
	/**
	 * Static, so a stop-sale task created by one instance stays visible to the next; it is null
	 * until initInterfaceData first builds one.
	 */
	private static StopCarSourceAsyncTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the receiver and handler must exist before initData starts a thread, and
		// doIntentData must run before initView and initData because they read from_where,
		// is_darft and barTitle.
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_mysellcar_details);
		ActivityUtils.onCreate(this);
		mContext = this;
		registerReceiver();
		initHandler();
		doIntentData();
		initView();
		initData();
		setLinstener();

	}

    @Override
    protected void onResume() {
        super.onResume();
        // Remembers the real source page; publish-related sources are skipped so origin_where
        // keeps the page the user first came from.
        if( from_where != GlobalFlag.FromPublishSellCar && from_where != GlobalFlag.FromPublishInfor) {
            origin_where = from_where;
        }
        // Reads the launching Intent, not the broadcast, and falls back to 1 when the extra is
        // missing, the same default doIntentData uses.
        int intentFrom = getIntent().getIntExtra("From_Where", 1);
        // updateFlag is cleared by CarStateReceiver, so this refresh only runs on resumes that
        // happen before the first broadcast arrives.
        if( intentFrom == GlobalFlag.FromPublishSellCar && updateFlag ) {
            updateCarPhotoFlag = true;
            // origin_where stays 0 when no earlier non-publish source was seen; only then is the
            // source left as the publish page and no update dialog shown.
            if( origin_where != 0 ) {
                from_where = origin_where;
                updateDialog = createProgressDialog(getString(R.string.update_car_details_ing));
            }
            {
                if( getIntent().hasExtra("extra_local_id") ) {
                    this.local_id = getIntent().getStringExtra("extra_local_id");
                    // Needs sellCarModel to be set, which holds when the screen was opened from
                    // publishing with an "edit_data" extra; a non-numeric id throws
                    // NumberFormatException.
                    this.sellCarModel.localId = Integer.parseInt(local_id);
                }
            }
            // The fragment is redrawn before the car id is copied in below, so the id is only part
            // of later redraws.
            carInfoFragment.updateView(this.sellCarModel);
            updateViewBottom();

            if( getIntent().hasExtra("extra_car_id") ) {
                this.carID = getIntent().getStringExtra("extra_car_id");
                this.sellCarModel.id = this.carID;
            }
        }
    }

    /**
	 * 注册广播
	 */
	 private CarStateReceiver carStateReceiver;
	private void registerReceiver(){
		carStateReceiver = new CarStateReceiver();
		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction(CarStateReceiverAction);
		registerReceiver(carStateReceiver, intFilter);
	}


	 class CarStateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

	           // The image list is swapped only when an image extra came with the broadcast, the
	           // model already has a list and onResume armed updateCarPhotoFlag.
	           if( intent.hasExtra("extra_success_image") &&
	            		sellCarModel != null && sellCarModel.image != null &&
	            		updateCarPhotoFlag ) {

	            	updateCarPhotoFlag = false;

	            	@SuppressWarnings("unchecked")
					ArrayList<ImagePathModel> pathModels = (ArrayList<ImagePathModel>) intent.
	            			getSerializableExtra("extra_success_image");

	            	if( pathModels != null ) {
	            		sellCarModel.image.clear();
	            		sellCarModel.image.addAll(pathModels);

	    				carInfoFragment.updateView(sellCarModel);
	            	}
	            }

	            // Any broadcast stops further onResume refreshes and closes both progress dialogs,
	            // whether or not it carried images.
	            updateFlag = false;
	            if(proDialog != null && proDialog.isShowing()){
	            	proDialog.dismiss();
	            }

	            if( updateDialog != null && updateDialog.isShowing() ) {
	            	updateDialog.dismiss();
	            }

				// With REFRESH the whole model is fetched again and the handler restores the draft
				// flags, so is_local_draft is reset to 0 (cloud) here first.
				if( intent.hasExtra(REFRESH) ) {
					new GetSellCarInfoDetailsThread(mHandler, carID, local_id, business).start();//从服务器上刷新
					is_darft = intent.getIntExtra("extra_is_draft", 0);
					is_local_draft = 0;
				} else {
					// A local id marks the model as a local draft; if a car id is also present it
					// is then overwritten as a cloud draft, because the later block sets
					// is_local_draft back to 0.
					if( intent.hasExtra("extra_local_id") ) {
						local_id = intent.getStringExtra("extra_local_id");
						sellCarModel.localId = Integer.parseInt(local_id);
						sellCarModel.is_draft = 1;
						sellCarModel.is_local_draft = 1;
					}

					if( intent.hasExtra("extra_car_id") ) {
						carID = intent.getStringExtra("extra_car_id");
						sellCarModel.id = carID;
						titleTV.setText("编号: " + carID);
						sellCarModel.is_draft = 1;
						sellCarModel.is_local_draft = 0;
						// Once a draft has a server id, the list screens are told to reload so
						// they show it.
						doRefreshListActivity();
					} else {
						titleTV.setText("本地草稿");
					}

				}
		}

	}




	@SuppressLint("HandlerLeak")
	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Results that arrive after the activity began finishing are dropped, so no views
				// or dialogs are touched on a closing screen.
				if (isFinishing()) return;
				if (1 == msg.what) {
					if (GetSellCarInfoDetailsThread.GET_SUCCESS == msg.arg1) {
						// The fetched model lacks the draft flags and call-in data, so they are
						// copied from the fields filled by doIntentData or the receiver.
						sellCarModel = (SellCarModel) msg.obj;
						sellCarModel.is_draft = is_darft;
						sellCarModel.is_local_draft = is_local_draft;
						sellCarModel.callInPhone = callInPhone;
						sellCarModel.callInPhoneAddr = callInPhoneAddr;
						sellCarModel.callInTime = callInTime;

						carInfoFragment.updateView(sellCarModel);
						updateViewBottom();
						// The share hint overlay is not shown for cars opened from the business
						// source.
						if( from_where != GlobalFlag.FromBusiness )
							setMask();
					} else if (GetSellCarInfoDetailsThread.GET_FAIL == msg.arg1) {
						// Lists are told to reload before the failure dialog, whose button closes
						// this screen.
						doRefreshListActivity();
						DialogUtil.showDialogGetDetailFail(mContext, (String) msg.obj,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								});
					}

					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}

					if( updateDialog != null && updateDialog.isShowing() ) {
						updateDialog.dismiss();
					}
				} else if (2 == msg.what) {
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}

					String message = (String) msg.obj;
					switch (msg.arg1) {
					// arg1 names the operation: -1 is a failure, 4 is the local draft deletion
					// posted by onOperate, and 9 to 11 change tags.
					case -1:
						DialogUtil.showDialogRefreshFail(mContext, message);
						break;
					case 4:// 删除草稿
						doRefreshListActivity();
						DialogUtil.showDialogOprateTip(mContext,
								getString(R.string.delete_draft),
								getString(R.string.sellcar_delete_succ), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int arg1) {
								dialogInterface.dismiss();
								doBackFinshed();
							}
						});
						break;
					case 9://标签类型操作，需要重新获取标签列表，重新显示
					case 10:
					case 11:
						// Tag operations refetch the tag list, which comes back as what 3; there
						// is no break, so execution falls through to default and the tip dialog is
						// shown as well.
						ExecUpdateTagsThread execuThread = new ExecUpdateTagsThread(carID, mHandler);
						execuThread.start();
					default:
						DialogUtil.showDialogOprateTip(mContext, getString(R.string.prompt), message, null);
						break;
					}
				} else if( msg.what == 3 ) {
					if( msg.obj != null ) {
						@SuppressWarnings("unchecked")
						ArrayList<String> tagsList = (ArrayList<String>) msg.obj;
						// Replaces the model's tags and redraws only the action bar tag area.
						sellCarModel.tags = tagsList;
						myCarDetailActionBar.setTags(sellCarModel.tags);
					}
		        }

		}
		};
	}

	private void doIntentData() {
		Intent intent = getIntent();
		local_id = intent.getStringExtra("extra_local_id");
		// Defaults of 0 mean published and cloud when the caller passes no draft flags.
		is_darft = intent.getIntExtra("extra_is_draft", 0);
		is_local_draft = intent.getIntExtra("extra_is_local_draft", 0);
		carID = intent.getStringExtra("extra_car_id");
		from_where = intent.getIntExtra("From_Where", 1);
		sellCarModel = (SellCarModel) intent.
				getSerializableExtra("edit_data");

		if (sellCarModel != null) {
			// A serialized model overrides the local id extra, and its call-in fields are kept
			// because a later fetch returns a model without them.
			local_id = String.valueOf(sellCarModel.localId);
			callInPhone = sellCarModel.callInPhone;
			callInPhoneAddr = sellCarModel.callInPhoneAddr;
			callInTime = sellCarModel.callInTime;
		}

		// Parameters passed as a map override the car id and draft flag; isDraft must be a numeric
		// string, e.g. "1" makes is_darft 1.
		if (intent.hasExtra("__activity_params")) {
			@SuppressWarnings("unchecked")
			HashMap<String,Object> map = (HashMap<String, Object>) intent.
					getSerializableExtra("__activity_params");
			carID = (String)map.get("id");

			if (map.containsKey("isDraft")) {
				is_darft = Integer.parseInt((String)map.get("isDraft"));
			}

			if (map.containsKey("srcFrom")) {
				// Any srcFrom key, whatever its value, forces source 8, which initData treats like
				// the other sell-car sources.
				from_where = 8;
			}
		}


		if (1 == is_darft) {
			barTitle = new String[] {
					getString(R.string.priceassess_result_car_info),
					};
		} else {
		    barTitle = getResources().getStringArray(R.array.mysellcar_detail_bar);
		}

		// Only sources 2, 3 and 4 build a Business passed to the fetch thread and fragments; for
		// other sources business stays null.
		switch (from_where) {

		case 2:
			business = new Business();
			business.setCarId(carID);
			break;

		case 3:
			// Source 3 expects a MessageItem under "DataDetail" and copies its ids, title and type
			// into a fresh Business.
			message = (MessageItem) intent.getSerializableExtra("DataDetail");
			business = new Business();
			business.setCarId(message.getCarId());
			business.setId(message.getId());
			business.setTitle(message.getTitle());
			business.setInfoId(message.getInfoId());
			business.setMessageType(message.getMessageType());
			break;

		case 4:
			business = (Business) intent.getSerializableExtra("DataDetail");
			break;
		}

	}

	private void initView() {
		maskLayout = (LinearLayout) findViewById(R.id.linearLayout_mask);
		maskIV = (ImageView) findViewById(R.id.imageView_mask);
		backBtn = (ImageButton)findViewById(R.id.title_bar_logo);
		titleTV = (TextView) findViewById(R.id.title_bar_user);
		shareBtn = (ImageButton)findViewById(R.id.show_sell_car_share);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		isDraftLayout = (LinearLayout) findViewById(R.id.is_darft_layout);
		draftMainLayout = (LinearLayout) findViewById(R.id.fragment_carinfo);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);

		myCarDetailActionBar = (MyCarDetailActionBar) findViewById(R.id.mycar_detail_action_bar);

		// The loading dialog is shown immediately by createProgressDialog and is closed by the
		// handler once the first fetch result arrives.
		proDialog = createProgressDialog(getString(R.string.get_car_details_ing));
	}

	private void initData() {

		if (!TextUtils.isEmpty(carID)) {
			titleTV.setText("编号: " + carID);
		} else {
			titleTV.setText(getString(R.string.local_draft));
		}

		// Drafts skip the pager and add a single CarInfoFragment into the draft container, passing
		// the draft flag, source and business as arguments.
		if (1 == is_darft) {
			isDraftLayout.setVisibility(View.VISIBLE);
			draftMainLayout.setVisibility(View.VISIBLE);

			carInfoFragment = new CarInfoFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("extra_is_draft", is_darft);
			bundle.putInt("From_Where", from_where);
			bundle.putSerializable("DataDetail", business);
			carInfoFragment.setArguments(bundle);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_carinfo, carInfoFragment);
			transaction.commit();

		} else {
			indicator.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.VISIBLE);
			mPagerAdapter = new MySellCarIndicatorAdapter(is_darft, carID, from_where, business, getSupportFragmentManager(), barTitle);
			mViewPager.setAdapter(mPagerAdapter);
			// A limit of 4 keeps every tab's fragment alive while swiping, so the instances
			// fetched below stay the ones on screen.
			mViewPager.setOffscreenPageLimit(4);

			// Positions 0 and 2 are cast to the fragment types this screen drives directly; the
			// adapter must keep that order or the casts fail.
			carInfoFragment = (CarInfoFragment)mPagerAdapter.getItem(0);
			intentionClientFragment = (IntentionClientFragment) mPagerAdapter.getItem(2);

			indicator.setViewPager(mViewPager);
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					// Whenever a page other than the intention client tab is selected,
					// closedRecoder is called on that fragment.
					if( arg0 != IntentionClientFragment_Index ) {
						intentionClientFragment.closedRecoder();
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}

		// Sources 1, 3 and 5 to 8 use the sell layout with the draft flag; 2 uses the phone
		// layout; 4 uses the business layout and hides sharing. Any other value leaves the bar
		// type unchanged.
		switch(from_where) {
		case 1:
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
			if( is_darft == 1) {
				myCarDetailActionBar.setType(MyCarDetailActionBar.ActionType.TYPE_MY_SELL, true);
			} else {
				myCarDetailActionBar.setType(MyCarDetailActionBar.ActionType.TYPE_MY_SELL, false);
			}
			break;
		case 2:
			myCarDetailActionBar.setType(MyCarDetailActionBar.ActionType.TYPE_MY_PHONE, false);
			break;
		case 4:
			shareBtn.setVisibility(View.GONE);
			myCarDetailActionBar.setType(MyCarDetailActionBar.ActionType.TYPE_BUSINESS, false);
			break;
		}

	    // After publishing there is no server fetch; the model from "edit_data" gets a fixed
	    // operator list of modify (type 1) and delete draft (type 4), so it must not be null here.
	    if( from_where == GlobalFlag.FromPublishSellCar ) {
	    	sellCarModel.pop_operators = null;
	    	sellCarModel.operators = new ArrayList<Operators>();
	    	Operators deleteOpe = new Operators(4 , getString(R.string.delete_draft),
	    			0, getString(R.string.delete_draft), 1);

	        Operators modifyOpe = new Operators(1 ,getString(R.string.modify_carinfo),
	        		0,getString(R.string.showbuy_action_modify), 0);

	        sellCarModel.operators.add(modifyOpe);
	        sellCarModel.operators.add(deleteOpe);

	    } else {
	    	// Every other source loads details in the background; the result is delivered to
	    	// mHandler as what 1.
	    	new GetSellCarInfoDetailsThread(mHandler, carID, local_id, business).start();
	    }



	}

	private void updateViewBottom() {

        // The phone list source shows caller data instead of the car status, times, tags and
        // details.
        if( from_where != GlobalFlag.FromPhoneList) {
        	// An empty colour falls back to "0" so the parseInt below gets a number; any other
        	// non-numeric text would still throw.
        	if ( TextUtils.isEmpty(sellCarModel.status_color) ) {
        		sellCarModel.status_color = "0";
        	}

			myCarDetailActionBar.setStatus(Car273Util.formatCarStatus(MySellCarDetailsActivity.this,
					sellCarModel.status_show,
					Integer.parseInt(sellCarModel.status_color),
					sellCarModel.car_status_show, true));
			myCarDetailActionBar.setCreateTime(sellCarModel.insert_time);
			myCarDetailActionBar.setRefreshTime(sellCarModel.refresh_time);
			myCarDetailActionBar.setTags(sellCarModel.tags);
			myCarDetailActionBar.setStatusDetails(sellCarModel.status_details);

		} else {
			String addr = "";
			if( TextUtils.isEmpty(sellCarModel.callInPhoneAddr)) {
				addr = getString(R.string.adapter_text_place);
			} else {
				addr = sellCarModel.callInPhoneAddr;
			}

			// The caller's place is wrapped in brackets, so an empty place becomes the placeholder
			// resource in brackets after the phone number.
			addr = "(" + addr + ")";

			myCarDetailActionBar.setStatus(sellCarModel.callInPhone + " " + addr);

			myCarDetailActionBar.setCreateTime(sellCarModel.callInTime);
		}

        // Operators are set in both branches; pop_operators may be null, as after publishing.
        myCarDetailActionBar.setOperators(sellCarModel.pop_operators, sellCarModel.operators);

 	}

	private void setLinstener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doBackFinshed();
			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doShare();
			}
		});

		maskIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				maskLayout.setVisibility(View.GONE);
				// Tapping the overlay hides it and stores read_share, which setMask checks so the
				// hint appears only until it is dismissed once.
				mContext.getSharedPreferences("Setting",Context.MODE_PRIVATE).
				edit().putBoolean("read_share", true).commit();
			}
		});

		myCarDetailActionBar.setDealWithActionListener(new MyIDealWithActionClickListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
		if (carStateReceiver != null) {
			unregisterReceiver(carStateReceiver);
		}
	}

	class MyIDealWithActionClickListener implements MyCarDetailActionBar.IDealWithActionClickListener {

		@Override
		public void onOperate(final Operators operators) {

			// An empty car id means a local draft, where only modify (1) and delete (4) are
			// handled and no server call is made.
			if( TextUtils.isEmpty(carID) ) {//本地草稿
				switch (operators.getType()) {
				case 1:
					actionModifyCarInfo();
					break;

				case 4:

					DialogUtil.showDialogOperateAction(mContext,
							getString(R.string.sellcar_delete_title),
							getString(R.string.delete_draft), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int arg1) {
									dialog.dismiss();
									// The draft row is removed from the local database, then a
									// what 2 message with arg1 4 is posted so the handler shows
									// success and leaves the screen.
									DBUtil.deleteItem(mContext, sellCarModel);
									Message message = mHandler.obtainMessage(2,
												4,
												0,
												getString(R.string.oprate_success));
									message.sendToTarget();
								}

							});

					break;
				}
			} else {
				// Operators marked automatic only need confirming: after OK, ExecOperatorThread
				// runs the operator type on the server and reports to mHandler, with a fresh
				// progress dialog shown meanwhile.
				if( 1 == operators.getAutomatic() ) {
					DialogUtil.showDialogOperateAction(mContext, operators.getAlert(),
							operators.getText(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							proDialog = createProgressDialog(getString(R.string.dealing_please_wait));
							new ExecOperatorThread(mHandler, carID, operators.getType()).start();
							dialog.dismiss();
						}
					});
				} else {
					// Operators not marked automatic open local flows; types other than 1, 3, 6, 7
					// and 8 do nothing.
					switch (operators.getType()) {
					case 1:
						actionModifyCarInfo();
						break;
					case 3:
						actionStop();
						break;
					case 6:
						actionSMS();
						break;
					case 7:
						actionPhone();
						break;
					case 8:
						actionModifyPublishInfo();
						break;
					}
				}
			}
		}
	}

	/**
	 * 编辑车源信息
	 */
	private void actionModifyCarInfo() {

		Intent intent = new Intent(mContext, PublishSellCarActivity.class);
		intent.putExtra("edit_data", sellCarModel);


		// A car with a server id is opened with intent_flag 2 and draft flag 1; a local draft uses
		// intent_flag 1 and draft flag 0.
		if (!TextUtils.isEmpty(carID)) {
			intent.putExtra("intent_flag", 2);
			intent.putExtra("extra_is_draft", 1);

		} else {
			intent.putExtra("intent_flag", 1);
			intent.putExtra("extra_is_draft", 0);

		}

		intent.putExtra("From_Where", from_where);
		// CLEAR_TOP reuses an existing publish screen in the task instead of stacking another
		// copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 编辑发布信息
	 */
	private void actionModifyPublishInfo() {

		Intent intent = new Intent(mContext, PublishSellCarInfoActivity.class);
		intent.putExtra("extra_car_id", this.carID);
		// Opens the publish info editor in edit mode for this car id only; no model is passed.
		intent.putExtra("is_eidt", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 停售车源
	 */
	private void actionStop() {

        String[] namearray = getResources().getStringArray(R.array.terminate_sell_car_reason);
		String[] idArray= getResources().getStringArray(R.array.terminate_sell_car_id);

		ArrayList<EstimateOptionModel> estOpts = new ArrayList<EstimateOptionModel>();
		// Reasons and ids are paired by index; if the arrays differ in length no options are built
		// and the dialog lists nothing.
		if( (null != namearray) && (null != idArray) && (idArray.length == namearray.length) ) {
			for (int i = 0; i < namearray.length; i++) {
				estOpts.add(new EstimateOptionModel(namearray[i],idArray[i]));
			}
		}

        final EstimateOptionAdapter adapter = new EstimateOptionAdapter(this, estOpts);
		final AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping a reason toggles its selection and hides the alternative option area
					// of the dialog.
					adapter.reverstSelected(position);
				    builder.hideAlterOption();
			}
		};

		builder = DialogUtil.showDialog_terminate(this,itemListener,adapter);

		// A new, not yet shown dialog is handed to the stop listener, which owns showing it;
		// resultListener later dismisses it.
		proDialog = new ProgressDialog(this);

		listener = new OnStopCarClickListener(initInterface, true, proDialog);

		OnStopCarClickListener.StopCarUploadData uploadData = listener.getUploadDataInstaance();
		uploadData.setContext(this);
		uploadData.setCustomerId(sellCarModel.customer_id);
		uploadData.setInfoID(sellCarModel.info_id);
		// The current static task is passed on; it is null until initInterfaceData has built one
		// for an earlier submission.
		uploadData.setTask(task);
		uploadData.setAdapter(adapter);
		uploadData.setBuilder(builder);
		listener.setUploadData(uploadData);

        // Submitting goes through OnStopCarClickListener, which calls back into initInterface to
        // build the task and then reports through resultListener.
        builder.setPositiveButton(getString(R.string.dialog_submit), listener);

        builder.create().show();

	}

	/**
	 * 给车主发短信
	 */
	private void actionSMS() {

		// Source 2 texts the caller's number; every other source texts the car's contact number.
		// Empty numbers do nothing and log no event.
		switch (from_where) {
		case 2:
			if( sellCarModel != null && !TextUtils.isEmpty(sellCarModel.callInPhone) ) {
				Car273Util.sendSms(sellCarModel.callInPhone, this);
				StatService.onEvent(this, "phonelistmsg", "pass", 1);
			}

			break;
		default:
			if( sellCarModel != null &&
					!TextUtils.isEmpty(sellCarModel.contact_telephone)) {
				Car273Util.sendSms(sellCarModel.contact_telephone, mContext);
				StatService.onEvent(mContext, "MySellCarDetailMsg", "pass", 1);
			}
			break;
		}
	}

	/**
	 * 给车主打电话
	 */
	private void actionPhone() {
		// Same number choice as actionSMS: the caller for source 2, otherwise the contact number,
		// each with its own statistics event.
		switch (from_where) {
		case 2:
			if( sellCarModel != null && !TextUtils.isEmpty(sellCarModel.callInPhone) ) {
				Car273Util.callPhone(sellCarModel.callInPhone, this);
				StatService.onEvent(this, "phonelistcall", "pass", 1);
			}
			break;
		default:
			if( sellCarModel != null &&
					!TextUtils.isEmpty(sellCarModel.contact_telephone)) {
				Car273Util.callPhone(sellCarModel.contact_telephone, mContext);
				StatService.onEvent(mContext, "MySellCarDetailCall", "pass", 1);
			}
			break;
		}
	}

	/**
	 * 首次进入时显示分享提示蒙层
	 */
	private void setMask() {
		// The hint overlay shows only until the user taps it, which stores read_share as true.
		boolean isread = getSharedPreferences("Setting",Context.MODE_PRIVATE).getBoolean("read_share", false);
		if(!isread) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			int width = dm.widthPixels;
			// The image keeps a 48:31 ratio at full screen width; for a width of 1080 pixels, 1080
			// / 48 * 31 = 697.5, cast down to 697.
			int height = (int) (width / 48.0F * 31.0F);

		    maskIV.setLayoutParams(new LinearLayout.LayoutParams(width,height));
		    maskLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			maskLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 分享
	 */
	private void doShare(){
		String [] status_value_entries= getResources().getStringArray(R.array.search_sell_status_value_entries);
		// Sharing is allowed only when the car status equals the seventh entry of this array; any
		// other or empty status shows a message instead.
		String canShareStatus = status_value_entries[6];//可分享的车源的状态
		if (!TextUtils.isEmpty(sellCarModel.car_status) && sellCarModel.car_status.equals(canShareStatus)){
			Intent intent_share = new Intent(MySellCarDetailsActivity.this, SharedActivity.class);
			// Only the first space-separated word of the brand caption goes into the title, and a
			// null caption becomes an empty string first.
			String[] title_text = (sellCarModel.brand_caption == null ? "" : sellCarModel.brand_caption).split(" ");
			intent_share.putExtra("share_title",
					getChinese(sellCarModel.card_time) + title_text[0] + " ￥" +
					sellCarModel.price + getString(R.string.showsell_unit_wanyuan));
			intent_share.putExtra("share_text",
					getChinese(sellCarModel.card_time) + sellCarModel.brand_caption + "，" +
					sellCarModel.kilometer + getString(R.string.showbuy_km) + "，" +
					"只卖￥" + sellCarModel.price +
					getString(R.string.showsell_unit_wanyuan));
			intent_share.putExtra("share_url_id",sellCarModel.id);

			// The share screen receives the literal "noimage" when there are no photos, otherwise
			// the URL of the first image.
			if(sellCarModel.image == null || sellCarModel.image.size()==0){
				intent_share.putExtra("share_image", "noimage");
			}else{
				intent_share.putExtra("share_image", sellCarModel.image.get(0).url);
			}
			startActivity(intent_share);
		}else{
			InfoMessage.showMessage(this,getResources().getString(R.string.share_noshare));
		}
	}

	/**
	 * 得到这样的时间字符串2013年6月上牌
	 * 
	 * @param str
	 * @return
	 */
	private String getChinese(String str) {
		String s = "";
		if (!TextUtils.isEmpty(str)) {
			// Expects a "year-month..." text; for "2013-06-01" the year loses its first two
			// characters and the month is parsed to drop the zero, giving "13年6月上牌". An empty
			// input returns "".
			String[] date = str.trim().split("-");
			s = date[0].substring(2) + "年" + Integer.parseInt(date[1]) + "月上牌";
		}
		return s;
	}

	/**
	 * Builds the same stop-sale dialog as actionStop but is public, so code outside this class can
	 * open it.
	 */
	public void onActionStop() {

        String[] namearray = getResources().getStringArray(R.array.terminate_sell_car_reason);
		String[] idArray= getResources().getStringArray(R.array.terminate_sell_car_id);

		ArrayList<EstimateOptionModel> estOpts = new ArrayList<EstimateOptionModel>();
		if( (null != namearray) && (null != idArray) && (idArray.length == namearray.length) ) {
			for (int i = 0; i < namearray.length; i++) {
				estOpts.add(new EstimateOptionModel(namearray[i],idArray[i]));
			}
		}

        final EstimateOptionAdapter adapter = new EstimateOptionAdapter(this, estOpts);
		final AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					adapter.reverstSelected(position);
				    builder.hideAlterOption();
			}
		};

		builder = DialogUtil.showDialog_terminate(this,itemListener,adapter);

		proDialog = new ProgressDialog(this);

		listener = new OnStopCarClickListener(initInterface, true, proDialog);

		OnStopCarClickListener.StopCarUploadData uploadData = listener.getUploadDataInstaance();
		uploadData.setContext(this);
		uploadData.setCustomerId(sellCarModel.customer_id);
		uploadData.setInfoID(sellCarModel.info_id);
		uploadData.setTask(task);
		uploadData.setAdapter(adapter);
		uploadData.setBuilder(builder);
		listener.setUploadData(uploadData);

        builder.setPositiveButton(getString(R.string.dialog_submit), listener);

        builder.create().show();

	}

	private void doBackFinshed() {
		switch(from_where) {
		case 6:
		case 7: {
            // For sources 6 and 7, ActivityUtils.prevActivity is asked for the activity below this
            // one; each that matches none of the listed types is finished and the next one is
            // fetched.
            boolean flag = false;
            Activity activity = ActivityUtils.prevActivity();
            while( true ) {
                // Reaching one of the sell-car list screens means the user can simply return to
                // it.
                if( activity instanceof MySellCarActivity ||
                    activity instanceof MessageResultSellCarActivity ||
                    activity instanceof StoreSellCarActivity) {
                    flag = true;
                    break;
                }else if( activity instanceof com.zendalin.improve.main.MainActivity ||
                	      activity instanceof OWebActivity ) {
                	break;
                } else if( activity instanceof TaoHomeActivity ||
                		activity instanceof MyPhoneListActivity ) {
                	// Reaching the home or phone list screen closes only this screen and skips the
                	// code after the loop.
                	finish();
                	return;
                }
                activity.finish();
                activity = ActivityUtils.prevActivity();
            }

			if( flag ) {
				finish();
			} else {
			    Intent intent = new Intent(mContext, MySellCarActivity.class);
	            startActivity(intent);
	            finish();
			}

		}break;

		default:
			finish();
			break;
		}
	}

	/**
	 * 创建ProgressDialog
	 * @param message
	 * @return
	 */
	private ProgressDialog createProgressDialog(String message) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		// Not cancelable, so the user cannot dismiss it alone; a back key press (on key down)
		// instead leaves the screen through doBackFinshed.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int code, KeyEvent event) {

				if (code == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					doBackFinshed();
				}

				// Returning false leaves the key event unconsumed by this listener.
				return false;
			}
		});
		// The dialog is shown before it is returned, so callers only keep the reference to dismiss
		// it later.
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * 通知刷新列表activity中的数据
	 */
	private void doRefreshListActivity() {
		// Static flags make these list screens reload on their next resume, and the broadcast
		// reaches any receiver already listening for the action.
		MySellCarActivity.needUpdate = true;
		StoreSellCarActivity.needUpdate = true;
		SearchResultActivity.needUpdate = true;
		MessageResultSellCarActivity.needUpdate = true;
		Intent intent = new Intent(MySellCarActivity.ACTION_NAME);
		sendBroadcast(intent);
	}

	@Override
	public void onBackPressed() {
		// Back uses the same source-aware exit as the title bar button.
		doBackFinshed();
	}



    /**
     * 停售的回调实现
     */
	private StopCarSourceAsyncTask.OnResultListener resultListener = new StopCarSourceAsyncTask.OnResultListener() {

		@Override
		public void result(boolean isSucc, String error,boolean isStop) {
			if(proDialog != null){
				proDialog.dismiss();
			}
			// On success the toast depends on the car status: entries 5 and 6 of the status array
			// get one message, all others the other, then the lists reload and the screen closes.
			if(isSucc){

				String [] status_value_entries= getResources().getStringArray(R.array.search_sell_status_value_entries);
//				需要审核
				if(sellCarModel.car_status.equals(status_value_entries[5]) ||
						sellCarModel.car_status.equals(status_value_entries[6])){
					Car273Util.showToast(mContext, getString(R.string.stop_car_succ));
				}
//				不需要审核
				else
				{
					Car273Util.showToast(mContext, getString(R.string.stop_car_succ_no_auditing));
				}
				doRefreshListActivity();
				finish();

			}
			else
			{
				Car273Util.showToast(mContext, error);
			}

			// isStop tells a stop-sale apart from the other choice, and each is logged as its own
			// statistics event whether or not it succeeded.
			if(isStop){
				StatService.onEvent(mContext, "SellCarDetailStop", "pass1", 1);
			}
			else
			{
				StatService.onEvent(mContext, "SellCarDetailCancel", "pass1", 1);
			}
		}
	};

    /**
     * 停售的回调方法的实现
     */
    private OnStopCarClickListener.InitInterfaceDataCallBack initInterface = new OnStopCarClickListener.InitInterfaceDataCallBack() {

		@Override
		public OnStopCarClickListener.StopCarUploadData initInterfaceData(boolean isStop) {

			// Rebuilds the upload data with the current context and the model's customer and info
			// ids, because the model may have been refetched since the dialog opened.
			OnStopCarClickListener.StopCarUploadData uploadData = listener.getUploadDataInstaance();
			uploadData.setContext(mContext);
			uploadData.setCustomerId(sellCarModel.customer_id);
			uploadData.setInfoID(sellCarModel.info_id);

			// A stop-sale task carries the typed reason and the selected option from the dialog;
			// the other variant sends only the car and customer ids.
			if(isStop){
				task = new StopCarSourceAsyncTask(mContext, uploadData.getBuilder().getInputReason(), uploadData.getAdapter().getEstimateOption(),
						carID, uploadData.getCustomerId(), resultListener, isStop, true);
			}else
			{
				task = new StopCarSourceAsyncTask(mContext, carID, uploadData.getCustomerId(), resultListener, isStop, true);
			}

			// The new task is stored both in the static field and in the upload data, so the
			// listener and later dialogs see the same task.
			uploadData.setTask(task);
			return uploadData;
		}

		@Override
		public void noticeChoseStopType(boolean isStop) {
			// Choosing stop reveals the alternative option area that tapping a reason hides.
			if(isStop && builder != null){
				builder.showAlterOption();
			}
		}
	};




    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent,requestCode);
        // The Intent is reported to ActivityUtils after the launch, so its records match the
        // activities that were started.
        ActivityUtils.onStartIntent(intent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent,requestCode,options);
        ActivityUtils.onStartIntent(intent);
    }

    @Override
    public void finish(){
        // Pairs with ActivityUtils.onCreate in onCreate, so ActivityUtils stops tracking this
        // screen before it closes.
        ActivityUtils.onDestroy(this);
        super.finish();
    }

    /**
     * The pager view is always looked up in initView, but it only has an adapter for non-draft
     * cars.
     */
    public ViewPager getmViewPager() {
        return mViewPager;
    }
}
