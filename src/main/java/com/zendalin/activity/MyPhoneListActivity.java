/*
 * Shows a paged list of phone-call records, either the user's own (type 0) or a store's (type 1),
 * and plays their recorded audio in a slide-up player panel. On creation it reads Intent extras,
 * builds views and listeners, shows any cached list, and then fetches the first page through
 * GetPhoneListTask. Pull-down, "more", toolbar search and salesman picks all reset or advance
 * startIndex and call doSearchTask, which appends results to mDatas. Playback commands go to
 * MusicService as explicit Intents, and the service reports back through mPlayRecordListener. The
 * store-member service supplies the salesman names and ids for the filter popup.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendalin.custom.adapter.PhoneListAdapter;
import com.zendalin.dao.cache.ListDataCache;
import com.zendalin.globleData.GlobalData;
import com.zendalin.httpmodel.GetPhoneListHttpModel;
import com.zendalin.model.KeyValuePairs;
import com.zendalin.model.SellCarModel;
import com.zendalin.musicplayer.MusicService;
import com.zendalin.service.StoreMemberService;
import com.zendalin.thread.DatabaseAsyncTask;
import com.zendalin.thread.GetPhoneListTask;
import com.zendalin.util.Car273Util;
import com.zendalin.util.CompareCarInfoUtils;
import com.zendalin.util.NetUtil;
import com.zendalin.widget.PullDownView;
import com.zendalin.widget.SearchToolBarAnimation;
import com.zendalin.widget.popup.ShowUpdatePopView;
import com.zendalin.widget.search.MySearchToolBar;
import com.zendalin.widget.search.SearchBarHelper;

import java.util.ArrayList;

public class MyPhoneListActivity extends CoreActivity {
	
	/**
	 * Set as the search toolbar's tag in initView.
	 */
	public static String TAG = "MyPhoneListActivity";
	/**
	 * Button states held in btnPlayState. LOADING and PAUSE share the value 1, so code that tests
	 * for PAUSE also matches LOADING.
	 */
	private static final int PLAYER_STATE_LOADING = 1;
	private static final int PLAYER_STATE_PAUSE = 1;//暂停
	private static final int PLAYER_STATE_PLAY = 2;//播放
	private static final int PLAYER_STATE_REPLAY = 3;//重新播放
	/**
	 * Intent extra key whose value is copied into the static pushMsgId in onCreate and again in
	 * onRestart.
	 */
	public static final String ACTION_PUSHMSG_ID = "action_pushmsg_id";//推送消息的ID
	public static String pushMsgId = "";
	private ImageButton returnBack;

	private SearchToolBarAnimation animationHolder;
	private SearchToolBarAnimation.AnimationItem animationItem;
	private ShowUpdatePopView popView;
	private TextView mTitleTv = null;
	/**
	 * Rows shown by mPhoneAdapter. clearData empties it and refreshData appends to it, and the
	 * adapter is notified after each change.
	 */
	private ArrayList<SellCarModel> mDatas = new ArrayList<SellCarModel>();
	private PhoneListAdapter mPhoneAdapter = null;
	/**
	 * Paging window: doSearchTask asks for rows startIndex through startIndex+pageSize-1, so
	 * startIndex 10 requests rows 10 to 19.
	 */
	private int startIndex = 0;
	private int pageSize=10;
	/**
	 * Salesman filter appended to every search; its key is set in onCreate and its value is set
	 * when a salesman is picked in the popup.
	 */
	private KeyValuePairs saleManParam = new KeyValuePairs();
	/**
	 * 1 means the store list, which turns on the salesman filter, the store title and the store
	 * cache; any other value means the user's own list.
	 */
	private int type =0;
	private int timeType;
	/**
	 * Parallel lists filled by mStoreMemberListener; a picked row index in the names list is used
	 * to look up the id at the same index.
	 */
	private ArrayList<String> salesmanNames = new ArrayList<String>();
	private ArrayList<String> salesmanIds = new ArrayList<String>();
	private ImageView mSalesSelectIv=null;
	private PopupWindow mSalesPopup = null;
	private View mSalesPopView = null;
	private ListView mSalesListView = null;
	private ArrayAdapter<String> mSaleManAdapter = null;
	private LinearLayout mSalesLoadingLayout= null;
	private LinearLayout layoutPlayRecord = null;
	private SeekBar seekBarPlayer = null;
	private TextView tvTimeProgress = null;
	private TextView tvRecordDuration = null;
	public Button btnPlay = null;
	/**
	 * Current meaning of btnPlay: PLAY or REPLAY means a tap resumes playback, and any other value
	 * means a tap pauses.
	 */
	private int btnPlayState = PLAYER_STATE_LOADING;
	private Button btnClose = null;
	/**
	 * Length of the current recording in milliseconds, used to turn seek bar percentages into
	 * positions.
	 */
	private int mDuration = 0;
	/**
	 * URL of the recording loaded in the player; an empty string means none, so the next tap on a
	 * row starts a fresh load.
	 */
	private String recordUrl = "";
	private StoreMemberService mStoreMemberService = null;
	public TextView showSatae;
	/**
	 * Registers mPlayRecordListener with MusicService once bound, so playback events update this
	 * screen.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {
		private MusicService playerService = null;
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Also called by hand from onDestroy, because unbinding does not call this method, so
			// the listener is detached there.
			if(playerService != null)
				playerService.setPlayRecordListener(null);
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MusicService.MusicBinder playerBinder = (MusicService.MusicBinder)service;
			playerService = playerBinder.getService();
			playerService.setPlayRecordListener(mPlayRecordListener);
		}
	};
	
	/**
	 * Attaches mStoreMemberListener to the bound store-member service so fetched names arrive in
	 * this activity.
	 */
	private ServiceConnection mStoreMemberServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (mStoreMemberService != null)
				mStoreMemberService.removeGetStoreMemberListener(mStoreMemberListener);
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			StoreMemberService.StoreMemberBinder storeMemberBinder = (StoreMemberService.StoreMemberBinder) service;
			mStoreMemberService = storeMemberBinder.getService();
			mStoreMemberService.addGetStoreMemberListener(mStoreMemberListener);
		}
	};
	
	private StoreMemberService.IGetStoreMemberListener mStoreMemberListener = new StoreMemberService.IGetStoreMemberListener() {
		@Override
		public void onResult(ArrayList<String> memberIdList, ArrayList<String> memberNameList) {
			if(memberIdList != null && memberNameList != null){
				salesmanIds = memberIdList;
				salesmanNames = memberNameList;
			}
			
			if(mSalesPopup != null && mSalesPopup.isShowing()){
				if(mSalesLoadingLayout != null){
					mSalesLoadingLayout.setVisibility(View.GONE);
				}
				
				if(mSalesListView != null){
					mSalesListView.setVisibility(View.VISIBLE);
					setSalesManListAdapter();
				}
			}
		}
	};
	
	/**
	 * Builds a new adapter over the current names each time because the listener may replace the
	 * list object itself.
	 */
	private void setSalesManListAdapter() {
		if (salesmanNames != null) {
			mSaleManAdapter = new ArrayAdapter<String>(this, R.layout.search_pop_list_item, salesmanNames);
			mSalesListView.setAdapter(mSaleManAdapter);
			mSaleManAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Playback callbacks from MusicService that keep the seek bar, time labels, play button and
	 * adapter row icons in step with the player.
	 */
	private MusicService.IPlayRecordListener mPlayRecordListener = new MusicService.IPlayRecordListener() {
		
		@Override
		public void onSeekTo(int milliSeconds) {
			// After a completed playback (REPLAY), the first seek past zero returns the button to
			// the PLAY state so the next tap resumes playback.
			if (btnPlay.isEnabled()) {
				if (btnPlayState == PLAYER_STATE_REPLAY && milliSeconds > 0) {
					btnPlayState = PLAYER_STATE_PLAY;
					btnPlay.setBackgroundResource(R.drawable.btn_action_redio);
				}
			}
			tvTimeProgress.setText(Car273Util.milliSecondsToDefaultTimer(milliSeconds));
		}
		
		@Override
		public void onNewRecordPlay() {
			tvTimeProgress.setText(Car273Util.milliSecondsToDefaultTimer(0));
			seekBarPlayer.setProgress(0);
			seekBarPlayer.setSecondaryProgress(0);
		}
		
		@Override
		public void onReplay() {
			btnPlay.setEnabled(true);
			btnPlayState = PLAYER_STATE_PAUSE;
			btnPlay.setBackgroundResource(R.drawable.btn_action_redio_player);
		}
		
		@Override
		public void onPlay(int position) {
			// Clears the buffering text shown by loadingRecord and re-enables the button.
			tvTimeProgress.setText(Car273Util.milliSecondsToDefaultTimer(position));
			showSatae.setText("");
			playingRecord();
		}
		
		@Override
		public void onBuffingPause() {
			loadingRecord();
		}
		
		@Override
		public void onPlayingProgress(int position, int progress) {
			tvTimeProgress.setText(Car273Util.milliSecondsToDefaultTimer(position));
			seekBarPlayer.setProgress(progress);
		}
		
		@Override
		public void onBuffingProgress(int percent) {
			if (percent < 0) {
				percent = 0;
			} else if (percent > 100) {
				percent = 100;
			}
			seekBarPlayer.setSecondaryProgress(percent);
		}
		
		@Override
		public void onPlayComplete() {
			mPhoneAdapter.setPlayRecordComplete(false);
			btnPlay.setEnabled(true);
			btnPlay.setBackgroundResource(R.drawable.btn_action_redio);
			btnPlayState = PLAYER_STATE_REPLAY;
			tvTimeProgress.setText(Car273Util.milliSecondsToDefaultTimer(0));
			seekBarPlayer.setProgress(0);
		}
		
		@Override
		public void onPlayError(String error) {
			showPlayRecordError(error);
			mediaPlayerStop();
			mPhoneAdapter.setPlayRecordComplete(true);
			if (layoutPlayRecord.getVisibility() == View.VISIBLE) {
				translateMusicPlayerAnimation(layoutPlayRecord);
			}
		}
		
		@Override
		public void onPause() {
			btnPlayState = PLAYER_STATE_PLAY;
			btnPlay.setBackgroundResource(R.drawable.btn_action_redio);//显示播放图标
			mPhoneAdapter.pausePlayRecord(recordUrl);
		}
	};
	
	
	/**
	 * Measured height of the player panel, set in initView. The slide animation distance comes
	 * from it, and no animation runs while it is 0.
	 */
	private int playerLayoutHeight = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_phone);
		GlobalData.currentContext = this;
		saleManParam.setKey("salesman");
		animationItem = SearchToolBarAnimation.AnimationItem.getInstance();
		animationHolder = new SearchToolBarAnimation();
		Intent intent = this.getIntent();
		type = intent.getIntExtra("type", 0);
		pushMsgId = intent.getStringExtra(ACTION_PUSHMSG_ID);
		timeType = Car273Util.toInt(intent.getStringExtra("time_type"));
		initView();
		setListener();
		initData();
		animationHolder.initAnimation(animationItem);


	}
	
	@SuppressLint("NewApi")
	private void initData() {
		
		Intent i = new Intent(this, MusicService.class);
		bindService(i, mServiceConn, Context.BIND_AUTO_CREATE);
	
		
		if (type == 1) {
			Intent meberSerivce = new Intent(this, StoreMemberService.class);
			bindService(meberSerivce, mStoreMemberServiceConn, Context.BIND_AUTO_CREATE);
			// No names are held yet, so the service is also started with the fetch action to begin
			// loading store members.
			if (salesmanNames == null || salesmanNames.size() < 1) {
				meberSerivce.setAction("com.zendalin.activity.ACTION_GET_STORE_MEMBER");
				startService(meberSerivce);
			}
		}
		// getSellCar is created in doBefore and used in doWork, so doWork depends on doBefore
		// having run first.
		DatabaseAsyncTask task = new DatabaseAsyncTask(new DatabaseAsyncTask.DatabaseListener() {

			GetPhoneListHttpModel getSellCar = null;
			ArrayList<SellCarModel> sellCarList = null;

			@Override
			public void doWork() {
				ListDataCache cache = new ListDataCache(context);
				String jsonCache = "";
				// Store lists and personal lists use separate cache entries.
				if (type ==1 ) {
					jsonCache = cache.getDataCache(ListDataCache.CACHETYPE.TYPE_STOREPHONECACHE);
				} else {
					jsonCache = cache.getDataCache(ListDataCache.CACHETYPE.TYPE_MYPHONECACHE);
				}
				
				if (!TextUtils.isEmpty(jsonCache)) {
					sellCarList = (ArrayList<SellCarModel>) getSellCar.toObject(jsonCache);
				}
			}

			@Override
			public void doBefore() {
				startIndex = 0;
				if (GlobalData.isNetConnect) {
					animationItem.mDataListView.setOnMoreState();
				} else {
					animationItem.mDataListView.setFootName(context.getString(R.string.mysell_load_fail));
				}
				getSellCar = new GetPhoneListHttpModel();
			}

			@Override
			public void doAfter() {
				if (GlobalData.isNetConnect) {
					if (sellCarList != null && sellCarList.size() > 0) {
						refreshData(sellCarList);
						animationItem.mDataListView.clearWorkState();
						animationItem.mDataListView.setNotGetMore();
						animationItem.mDataListView.showSearchingState();
						doSearchTask();
					} else {
						animationItem.mDataListView.setOnMoreState();
						doSearchTask();
					}
				} else {
					animationItem.mDataListView.setFootName(context.getString(R.string.mysell_load_fail));
				}
			}
		});
		// On Honeycomb and later, execute() runs tasks one at a time, so the thread pool is
		// requested explicitly here.
		if (Car273Util.hasHoneycomb()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}

	}
	@Override
	protected void onRestart() {
		// Re-reads the extras from the Intent the activity holds and redraws rows so their play
		// icons reflect the stopped state set in onPause.
		super.onRestart();
		Intent intent = this.getIntent();
		type = intent.getIntExtra("type", 0);
		pushMsgId = intent.getStringExtra(ACTION_PUSHMSG_ID);
		mPhoneAdapter.notifyDataSetChanged();
	}
	private void initView() {

		mTitleTv = (TextView) findViewById(R.id.my_phone_list_title_tv);
		// The salesman selector is shown only for store lists.
		if (type == 1) mTitleTv.setText(R.string.my_store_phone_list);
		mSalesSelectIv = (ImageView) findViewById(R.id.my_phone_select_iv);
		mSalesSelectIv.setVisibility(type ==1? View.VISIBLE : View.GONE);

		animationItem.mGapView = findViewById(R.id.gap_view);
		animationItem.mSearchToolBar = (MySearchToolBar) findViewById(R.id.search_tool_bar_layout);
		animationItem.mSearchToolBar.setTag(TAG);
		animationItem.mSearchToolBar.setBasicParams(SearchBarHelper.initPhoneListBasicParams(context));
		animationItem.mSearchToolBar.setMoreParams(SearchBarHelper.initPhoneListMoreParams(context), true);
		animationItem.mDataListView = (PullDownView) findViewById(R.id.my_phone_listview);
		animationItem.mDataListView.setActivity(this);
		mPhoneAdapter = new PhoneListAdapter(this,mDatas,type);
		animationItem.mDataListView.setAdapter(mPhoneAdapter);
		showSatae = (TextView)this.findViewById(R.id.my_phone_showstate);
		layoutPlayRecord = (LinearLayout) this.findViewById(R.id.layout_play_record);
		// Measuring with UNSPECIFIED specs yields the panel's natural height even while it is
		// hidden, so the slide animations have a distance to move.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		layoutPlayRecord.measure(w, h);
		playerLayoutHeight = layoutPlayRecord.getMeasuredHeight();
		seekBarPlayer = (SeekBar) this.findViewById(R.id.seekbar_player);
		tvTimeProgress = (TextView) this.findViewById(R.id.text_time_progress);
		tvRecordDuration = (TextView) this.findViewById(R.id.text_duration);
		btnPlay = (Button) findViewById(R.id.btn_play);
		btnClose = (Button) findViewById(R.id.btn_close);
		returnBack = (ImageButton) findViewById(R.id.my_phone_goback_iv);
		
		// time_type 1 or 2 preselects the toolbar's "time" option; any other value, including a
		// missing extra, leaves the default.
		switch (timeType) {
		case 1:
			animationItem.mSearchToolBar.setDefaultMoreParams(0, "time", 1, 2);
			break;
		case 2:
			animationItem.mSearchToolBar.setDefaultMoreParams(0, "time", 2, 2);
			break;
		default:
			break;
		}
		
	}

	private void setListener() {
		// Closes the toolbar's selection view before opening the salesman popup so the two do not
		// overlap.
		mSalesSelectIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				animationItem.mSearchToolBar.translateSelectView(false);
				showPopup(mSalesSelectIv);
			}
		});
		
		animationItem.mSearchToolBar.setOnSearchListener(new MySearchToolBar.IOnSearchListener() {

			@Override
			public void doSearch() {
				// A new search always restarts from the first page.
				if (GlobalData.isNetConnect) {
					startIndex=0;
					animationItem.mDataListView.clearWorkState();
					animationItem.mDataListView.setRefreshState();
					doSearchTask();
				} else {
					animationItem.mDataListView.setFootName(context.getString(R.string.mysell_load_fail));
				}
			}
		});

		animationItem.mDataListView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				if (!GlobalData.isNetConnect) {
					animationItem.mDataListView.clearWorkState();
					Car273Util.showToast(MyPhoneListActivity.this, context.getString(R.string.net_noconnect), true);
				} else {
					animationItem.mDataListView.setFootName(context.getString(R.string.myphone_isrefreshing));
					startIndex = 0;
					doSearchTask();
				}
			}

			@Override
			public void onMore() {
				if (!GlobalData.isNetConnect) {
					animationItem.mDataListView.clearWorkState();
				} else {
					if(!animationItem.mDataListView.isSearching()){
						startIndex = startIndex+pageSize;
						doSearchTask();
					}
				}
			}
		});
		mPhoneAdapter.setPlayRecordListener(new PhoneListAdapter.IPlayRecordListener() {
			
			@Override
			public void onPlay(SellCarModel sellCar) {
				if (sellCar != null) {
					if (!TextUtils.isEmpty(recordUrl) && sellCar.audioURL.equals(recordUrl)) {
						mediaPlayerPlay();
						btnPlayState = PLAYER_STATE_PAUSE;
						btnPlay.setBackgroundResource(R.drawable.btn_action_redio_player);
						mPhoneAdapter.goOnPlayRecord(recordUrl);
					} else {
						if (!NetUtil.CheckNetworkConnection(MyPhoneListActivity.this)) {
							Car273Util.showToast(MyPhoneListActivity.this, context.getString(R.string.net_noconnect), false);
						} else {
							if (NetUtil.isWifiEnable(MyPhoneListActivity.this)) {
								beginStartPlayRecord(sellCar);
							} else {
								showPlayRecordConfirmDialog(sellCar);
							}
						}
					}
				}
			}
			
			@Override
			public void onPause(SellCarModel sellCar) {
				playPause();
				btnPlayState = PLAYER_STATE_PLAY;
				btnPlay.setBackgroundResource(R.drawable.btn_action_redio);
				btnPlay.setEnabled(true);
				mPhoneAdapter.pausePlayRecord(recordUrl);
				
			}
		});

		returnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismisses the new-calls popup before finishing so it does not outlive the
				// activity window.
				if (popView != null) {
					if (popView.isShowing()) {
						popView.dismiss();
					}
				}
				MyPhoneListActivity.this.finish();

			}
		});
		
		seekBarPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				Log.i("MyPhoneList","progress:" + progress + " fromUser:" + fromUser);
				if (fromUser) {
					if (!btnPlay.isEnabled()) { // 不是停在播放状态中
						seekBarPlayer.setProgress(0);
					} else {
						int position = mDuration * progress / 100;
						if (position > mDuration) {
							position = mDuration;
						}
						modifyRecordPlayProgress(position);
					}
				}
			}
		});
		
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btnPlayState == PLAYER_STATE_PLAY || btnPlayState == PLAYER_STATE_REPLAY) {
					mediaPlayerPlay();
					btnPlayState = PLAYER_STATE_PAUSE;
					btnPlay.setBackgroundResource(R.drawable.btn_action_redio_player);
					mPhoneAdapter.goOnPlayRecord(recordUrl);
				} else {
					playPause();
					btnPlayState = PLAYER_STATE_PLAY;
					btnPlay.setBackgroundResource(R.drawable.btn_action_redio);
					mPhoneAdapter.pausePlayRecord(recordUrl);
				}
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recordUrl = "";
				mDuration = 0;
				mediaPlayerStop();
				mPhoneAdapter.setPlayRecordComplete(true);
				if (layoutPlayRecord.getVisibility() == View.VISIBLE) {
					translateMusicPlayerAnimation(layoutPlayRecord);
				}
			}
		});
		
		// Consumes every touch on the panel so taps do not fall through to the list underneath.
		layoutPlayRecord.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
	}
	
	/**
	 * callInLasting is the length in seconds and is converted to milliseconds, so "45" becomes
	 * 45000. A value that cannot be parsed clears the URL and returns without playing.
	 */
	private void beginStartPlayRecord(SellCarModel sellCar) {
		Log.i("MyPhoneList","audioURL:" + sellCar.audioURL + " callInLasting:" + sellCar.callInLasting);
		recordUrl = sellCar.audioURL;
		mDuration = 0;
		try {
			mDuration = Integer.valueOf(sellCar.callInLasting);
			mDuration = mDuration * 1000;
		} catch (Exception e) {
			e.printStackTrace();
			recordUrl = "";
			mDuration = 0;
			return;
		}
		mPhoneAdapter.goOnPlayRecord(recordUrl);
		tvTimeProgress.setText(Car273Util.milliSecondsToDefaultTimer(0));
		initRecordPlayProgress(mDuration);
		loadingRecord();
		// The button is disabled by loadingRecord until onPlay or onReplay reports that playback
		// has started.
		playRecord(recordUrl, mDuration);
		// Slides the panel in only when it is hidden; an already visible panel stays put for the
		// new recording.
		if (layoutPlayRecord.getVisibility() == View.GONE) {
			translateMusicPlayerAnimation(layoutPlayRecord);
		}
	}
	
	/** 返回 */
	public void goBack(View v) {
		finish();
	}

	/**
	 * Opens only when names are already held or the network is up. The popup is built once, on the
	 * first call, and reused afterwards.
	 */
	private void showPopup(View v) {
		if (salesmanNames != null && salesmanNames.size() != 0 || GlobalData.isNetConnect) {
			if (mSalesPopup == null) {
				mSalesPopView = LayoutInflater.from(this).inflate(R.layout.select_salesman_pop, null);
				mSalesPopup = new PopupWindow(mSalesPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
				mSalesPopView.findViewById(R.id.select_saleman_pop_Layout).setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mSalesPopup.dismiss();
						return true;
					}
				});
				mSalesListView = (ListView) mSalesPopView.findViewById(R.id.search_pop_list);
				mSalesLoadingLayout = (LinearLayout) mSalesPopView.findViewById(R.id.layout_loading);
				mSalesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						mSalesPopup.dismiss();
						if (!GlobalData.isNetConnect) {
							animationItem.mDataListView.clearWorkState();
							Car273Util.showToast(MyPhoneListActivity.this, context.getString(R.string.net_noconnect), true);
						} else {
							saleManParam.setValue(salesmanIds.get(arg2));
							animationItem.mDataListView.setFootName(context.getString(R.string.myphone_isrefreshing));
							startIndex = 0;
							animationItem.mDataListView.clearWorkState();
							animationItem.mDataListView.setRefreshState();
							doSearchTask();
						}
					}
				});
			}
			mSalesPopup.setFocusable(true);
			mSalesPopup.setOutsideTouchable(true);
			mSalesPopup.setBackgroundDrawable(new BitmapDrawable());
			// While the service's fetch task is running, the loading view is shown. Names already
			// held, or no bound service, show the list. Otherwise the service is bound and started
			// again to fetch, and the loading view is shown.
			if (mStoreMemberService != null && mStoreMemberService.getStoreMemberTask() != null
					&& mStoreMemberService.getStoreMemberTask().getStatus() == AsyncTask.Status.RUNNING) {
				// 正在获取门店成员，显示加载中
				mSalesLoadingLayout.setVisibility(View.VISIBLE);
				mSalesListView.setVisibility(View.GONE);
			} else if (salesmanNames != null && salesmanNames.size() != 0 || mStoreMemberService == null) {
				mSalesLoadingLayout.setVisibility(View.GONE);
				mSalesListView.setVisibility(View.VISIBLE);
				setSalesManListAdapter();
			} else {
				Intent meberSerivce = new Intent(this, StoreMemberService.class);
				bindService(meberSerivce, mStoreMemberServiceConn, Context.BIND_AUTO_CREATE);
				meberSerivce.setAction("com.zendalin.activity.ACTION_GET_STORE_MEMBER");
				startService(meberSerivce);
				mSalesLoadingLayout.setVisibility(View.VISIBLE);
				mSalesListView.setVisibility(View.GONE);
			}
			mSalesPopup.showAsDropDown(v);
		} else {
			Car273Util.showToast(this, context.getString(R.string.net_noconnect), true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mPhoneAdapter.notifyDataSetChanged();
	}

	private void initRecordPlayProgress(long duration) {
		tvRecordDuration.setText(Car273Util.milliSecondsToDefaultTimer(duration));
	}
	
	/**
	 * duration is not sent. The service only receives the URL as the intent data. The player
	 * commands name MusicService, as a service intent must be explicit.
	 */
	private void playRecord(String url, int duration) {
		// The recording URL travels as the Intent data.
		Intent i = new Intent("com.zendalin.musicplayer.action.URL");
		i.setClass(this, MusicService.class);
		Uri uri = Uri.parse(url);
		i.setData(uri);
		startService(i);
	}
	private void loadingRecord() {
		// Disables the button and shows the buffering text until the service reports playback.
		btnPlay.setEnabled(false);
		btnPlayState = PLAYER_STATE_LOADING;
		showSatae.setVisibility(View.VISIBLE);
		showSatae.setText("缓冲中..");
		btnPlay.setBackgroundResource(R.drawable.btn_action_redio_player);
	}
	
	private void playingRecord() {
		btnPlay.setEnabled(true);
		btnPlayState = PLAYER_STATE_PAUSE;
		btnPlay.setBackgroundResource(R.drawable.btn_action_redio_player);
	}

	private void showPlayRecordError(String error) {
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}

	private void modifyRecordPlayProgress(int position) {
		// Position is sent in milliseconds as the skip_position extra.
		Intent i = new Intent("com.zendalin.musicplayer.action.SKIP");
		i.setClass(this, MusicService.class);
		i.putExtra("skip_position", position);
		startService(i);
	}
	
	private void playPause() {
		Intent i = new Intent("com.zendalin.musicplayer.action.PAUSE");
		i.setClass(this, MusicService.class);
		startService(i);
	}
	
	private void mediaPlayerPlay() {
		Intent i = new Intent("com.zendalin.musicplayer.action.PLAY");
		i.setClass(this, MusicService.class);
		startService(i);
	}
	
	private void mediaPlayerStop() {
		// Besides stopping the service, resets the seek bar and elapsed time locally.
		Intent i = new Intent("com.zendalin.musicplayer.action.STOP");
		i.setClass(this, MusicService.class);
		startService(i);
		
		seekBarPlayer.setProgress(0);
		seekBarPlayer.setSecondaryProgress(0);
		tvTimeProgress.setText(Car273Util.milliSecondsToDefaultTimer(0));
	}

	/**
	 * Confirming starts playback; cancelling tells the adapter to reset that row's play icon.
	 */
	private void showPlayRecordConfirmDialog(final SellCarModel sellCar) {
		String title = context.getString(R.string.myphone_notice);
		String message = context.getString(R.string.myphone_notice_content);
		String positiveTitle = context.getString(R.string.ok);
		String negativeTitle = context.getString(R.string.cancel);
		Car273Util.showMessageDialog(this, title, message, positiveTitle, negativeTitle, 
				new Car273Util.OnDialogDismissListener() {
					
					@Override
					public void onClick() {
						beginStartPlayRecord(sellCar);
					}
				},new Car273Util.OnDialogDismissListener() {
					
					@Override
					public void onClick() {
						mPhoneAdapter.stopPlayRecord(sellCar.audioURL);
					}
				});
	}


	/**
	 * Slides the player panel out if it is visible and in if it is hidden, using
	 * playerLayoutHeight as the distance. Calls made while an animation is still attached are
	 * ignored.
	 */
	private void translateMusicPlayerAnimation(final View view) {
		Animation animation = view.getAnimation();
		// A view with an attached animation is mid-slide, so nothing is started until
		// onAnimationEnd clears it.
		if (animation == null) {
			int visibity = view.getVisibility();
			if (visibity == View.VISIBLE) {
				if (playerLayoutHeight != 0) {
					TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, playerLayoutHeight);
					translateAnimation.setInterpolator(new AccelerateInterpolator());
					translateAnimation.setDuration(300);
					view.startAnimation(translateAnimation);
					// Hidden immediately when the slide starts, and set GONE again when it ends.
					view.setVisibility(View.GONE);
					translateAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							view.setVisibility(View.GONE);
							view.clearAnimation();
						}
					});
				}
			} else {
				if (playerLayoutHeight != 0) {
					// Starts one panel height below and moves up to the resting position; the
					// panel is made visible only when the slide ends.
					TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, playerLayoutHeight, 0);
					translateAnimation.setInterpolator(new AccelerateInterpolator());
					translateAnimation.setDuration(300);
					translateAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							view.setVisibility(View.VISIBLE);
							view.clearAnimation();
						}
					});
					view.startAnimation(translateAnimation);	
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		recordUrl = "";
		mDuration = 0;
		mediaPlayerStop();
		mPhoneAdapter.setPlayRecordComplete(true);
		if (layoutPlayRecord.getVisibility() == View.VISIBLE) {
			translateMusicPlayerAnimation(layoutPlayRecord);
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			mediaPlayerStop();
			mServiceConn.onServiceDisconnected(null);
			unbindService(mServiceConn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (mStoreMemberService != null)
				mStoreMemberService.removeGetStoreMemberListener(mStoreMemberListener);
			unbindService(mStoreMemberServiceConn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mStoreMemberService = null;
		
		super.onDestroy();
	}
	/**
	 * Public hook that lets other code change the play button's background.
	 */
	public void chengeBtState(int resouceID){
		btnPlay.setBackgroundResource(resouceID);
	}
	
	@SuppressLint("InlinedApi")
	private void doSearchTask() {
		
		// The salesman filter is added to the toolbar's current parameters before each request.
		ArrayList<KeyValuePairs> params = animationItem.mSearchToolBar.getParams();
		params.add(saleManParam);
		GetPhoneListTask task = new GetPhoneListTask(context, startIndex, startIndex+pageSize-1, type, params, new GetPhoneListTask.IGetPhoneListListener() {
			
			@Override
			public void onGetPhoneList(boolean isSuccess, String errorMsg,
					ArrayList<SellCarModel> datas,boolean isRefresh) {
				animationItem.mDataListView.clearWorkState();
				// A first-page result replaces the list. On a refresh, rows not in the old list
				// are counted first, and a popup reports them, for example 3 new calls, unless the
				// activity is finishing.
				if (startIndex==0) {
					if(isRefresh){
						int count = CompareCarInfoUtils.comparePhoneListCarInfo(mDatas, datas);
						if(count>0){
							popView = new ShowUpdatePopView(context,count + "条新来电",animationItem.mDataListView);
							if(!MyPhoneListActivity.this.isFinishing()){
								popView.show();
							}					
						}
					}
					clearData();
				}
				if (datas == null || datas.size() == 0) {
					return;
				}
				// A single-element result may carry a status instead of a row: code 0 with an
				// empty message is a real row, "no more" shows the empty view or an end footer,
				// code 1 "timeout" shows the offline footer, and other messages become the footer.
				if (datas.size() > 1) {
					refreshData(datas);
					animationItem.mDataListView.hideEmptyView();
				} else {
					if (datas.get(0).errorCode == 0 && datas.get(0).errorMessge.equals("")) {
						refreshData(datas);
						animationItem.mDataListView.hideEmptyView();
					} else if (datas.get(0).errorCode == 0 && datas.get(0).errorMessge.equals("no more")) {
						if(mDatas.isEmpty()){
							animationItem.mDataListView.showEmptyView();
						}else{
							animationItem.mDataListView.setFootName("没有更多数据！");
						}
					} else if (datas.get(0).errorCode == 1 && datas.get(0).errorMessge.equals("timeout")) {
						animationItem.mDataListView.setFootName(context.getString(R.string.net_noconnect));
					} else if (datas.get(0).errorCode == 0 && !datas.get(0).errorMessge.equals("")) {
						animationItem.mDataListView.setFootName(datas.get(0).errorMessge);
					} else if (datas.get(0).errorCode != 0 && !TextUtils.isEmpty(datas.get(0).errorMessge)) {
						animationItem.mDataListView.setFootName(datas.get(0).errorMessge);
						Car273Util.showToast(context, datas.get(0).errorMessge);
					}
				}
				

			}
		});
		task.execute();

	}
	
	private void clearData() {
		mDatas.clear();
		mPhoneAdapter.notifyDataSetChanged();
	}
	/**
	 * A short page means the end was reached: 7 rows against a pageSize of 10 disables "more",
	 * while a full 10 keeps it enabled.
	 */
	private void refreshData(ArrayList<SellCarModel> sell) {
		int size = sell.size();
		if (size < pageSize) {
			animationItem.mDataListView.setNoMoreData();
		} else {
			animationItem.mDataListView.setCanGetMore();
		}
		for (int i = 0; i < size; i++) {
			mDatas.add(sell.get(i));
		}

		mPhoneAdapter.notifyDataSetChanged();
	}
	@Override
	public void onBackPressed() {
		// The search toolbar gets the back press first, for example to close an open panel, and
		// the activity handles it only when the toolbar does not.
		boolean isBackKey = animationItem.mSearchToolBar.onBackPressed();
		if(!isBackKey){
			super.onBackPressed();
		}
			
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Dismisses the new-calls popup on back but still passes the key on, so the normal back
		// handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK&&popView!=null) {
			if (popView.isShowing()) {
				popView.dismiss();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
