/*
 * Shows a car's intention clients in a paged list and plays each client's call recording through a
 * bound MusicService, driving a player panel that belongs to the host activity. The list rows and
 * the panel's buttons start, pause, seek and stop playback by sending action intents to the
 * service. The service reports back through mPlayRecordListener, which updates the panel. Shared
 * fields (recordUrl, mDuration, btnPlayState, intentionClient, nsIndexPath) record which record is
 * loaded, which row owns it and what the play button does next. onCreate looks up the panel views
 * in the activity, so the activity's layout must already contain them.
 */
package com.zendalin.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;

import com.zendalin.activity.MySellCarDetailsActivity;
import com.zendalin.activity.R;
import com.zendalin.httpmodel.IntClientHttpModel;
import com.zendalin.model.IntentionClient;
import com.zendalin.musicplayer.MusicService;
import com.zendalin.util.Car273Util;
import com.zendalin.util.NetUtil;

public class IntentionClientFragment extends BaseFragment implements
		DataListView.OnItemUpdateListener, DataListView.OnStatusChangeListener,
		DataListView.OnGetParamsListener {

	/**
	 * Host activity; the player panel views are looked up in it, not in this fragment's own
	 * layout.
	 */
	private MySellCarDetailsActivity parentActivity;

	/**
	 * Index of the row whose recorder icon was tapped last; every reloadData(nsIndexPath) call
	 * redraws just that row so its icon matches its playing flag.
	 */
	private NSIndexPath nsIndexPath;

	public TextView showSatae;

	private LinearLayout layoutPlayRecord = null;

	private SeekBar seekBarPlayer = null;

	private TextView tvTimeProgress = null;

	private TextView tvRecordDuration = null;

	public Button btnPlay = null;

	private static final int PLAYER_STATE_LOADING = 1;

	private static final int PLAYER_STATE_PAUSE = 1;

	private static final int PLAYER_STATE_PLAY = 2;

	private static final int PLAYER_STATE_REPLAY = 3;

	/**
	 * What the next tap on btnPlay does: PLAY or REPLAY means the tap resumes playback, any other
	 * value means the tap pauses it.
	 */
	private int btnPlayState = PLAYER_STATE_LOADING;

	private Button btnClose = null;

	/**
	 * Length of the loaded record in milliseconds, used to turn seek bar percentages into
	 * positions; 0 when nothing is loaded.
	 */
	private int mDuration = 0;

	/**
	 * Audio URL of the loaded record, or empty when none is loaded; onItemUpdate compares it with
	 * each row's URL to pick the highlighted icon, and the play handler compares it to choose
	 * between resuming and starting anew.
	 */
	private String recordUrl = "";

	private DataListView intClientList;

	private String carID;
	
	/**
	 * Height the panel measured in initRecoderPlayLayout; it is the slide distance for the show
	 * and hide animations.
	 */
	private int playerLayoutHeight = 0;
	

	/**
	 * Keeps the bound service and registers mPlayRecordListener on connect, so player events reach
	 * the panel only while bound.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {

		MusicService playerService = null;

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (playerService != null)
				playerService.setPlayRecordListener(null);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MusicService.MusicBinder playerBinder = (MusicService.MusicBinder) service;
			playerService = playerBinder.getService();
			playerService.setPlayRecordListener(mPlayRecordListener);
		}
	};

	private IntentionClient intentionClient;

	/**
	 * Receives playback events from the service and mirrors them in the panel and in the owning
	 * row's playing flag.
	 */
	private MusicService.IPlayRecordListener mPlayRecordListener = new MusicService.IPlayRecordListener() {

		@Override
		public void onSeekTo(int time) {
			// A seek past zero after playback finished turns the button from replay back into the
			// play icon, so the next tap resumes instead of restarting.
			if (btnPlay.isEnabled() && btnPlayState == PLAYER_STATE_REPLAY
					&& time > 0) {
				btnPlayState = PLAYER_STATE_PLAY;
				btnPlay.setBackgroundResource(R.drawable.btn_action_redio);
			}
			tvTimeProgress.setText(Car273Util.milliSecondsToDefaultTimer(time));
		}

		@Override
		public void onReplay() {
			btnPlay.setEnabled(true);
			btnPlayState = PLAYER_STATE_PAUSE;
			btnPlay.setBackgroundResource(R.drawable.btn_action_redio_player);
		}

		@Override
		public void onPlay(int time) {
			tvTimeProgress.setText(Car273Util.milliSecondsToDefaultTimer(time));
			showSatae.setText("");
			playingRecord();
		}

		@Override
		public void onNewRecordPlay() {
			tvTimeProgress.setText(Car273Util.milliSecondsToDefaultTimer(0));
			seekBarPlayer.setProgress(0);
			seekBarPlayer.setSecondaryProgress(0);
		}

		@Override
		public void onBuffingPause() {
			loadingRecord();
		}

		@Override
		public void onPlayingProgress(int time, int progress) {
			tvTimeProgress.setText(Car273Util.milliSecondsToDefaultTimer(time));
			seekBarPlayer.setProgress(progress);
		}

		@Override
		public void onBuffingProgress(int progress) {
			// The secondary (buffered) progress is a percentage, so out-of-range values are
			// clamped; for example 120 becomes 100 and -5 becomes 0.
			if (progress < 0)
				progress = 0;
			else if (progress > 100)
				progress = 100;

			seekBarPlayer.setSecondaryProgress(progress);
		}

		@Override
		public void onPlayError(String errorMessage) {
			// A failed record is unloaded completely: the URL is cleared so the next tap starts it
			// fresh, the row loses its playing flag and a visible panel slides away.
			showPlayRecordError(errorMessage);
			recordUrl = "";
			mediaPlayerStop();
			intentionClient.setRecordPlaying(false);
			intClientList.reloadData(nsIndexPath);
			if (layoutPlayRecord.getVisibility() == View.VISIBLE) {
				translateMusicPlayerAnimation(layoutPlayRecord);
			}
		}

		@Override
		public void onPlayComplete() {
			// After completion the row shows as stopped, the position resets to 0:00 and the
			// button is set to REPLAY, so the next tap sends PLAY again.
			intentionClient.setRecordPlaying(false);
			intClientList.reloadData(nsIndexPath);
			btnPlay.setEnabled(true);
			btnPlay.setBackgroundResource(R.drawable.btn_action_redio);
			btnPlayState = PLAYER_STATE_REPLAY;
			tvTimeProgress.setText(Car273Util.milliSecondsToDefaultTimer(0));
			seekBarPlayer.setProgress(0);
		}

		@Override
		public void onPause() {
			// A pause reported by the service leaves the button in PLAY so the next tap resumes.
			btnPlayState = PLAYER_STATE_PLAY;
			btnPlay.setBackgroundResource(R.drawable.btn_action_redio);
			intentionClient.setRecordPlaying(false);
			intClientList.reloadData(nsIndexPath);
		}
	};

	/**
	 * Row-level play and pause handler, created in onCreate and called from the recorder icon of
	 * each row.
	 */
	private IPlayRecordListener iPlayRecordListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parentActivity = (MySellCarDetailsActivity) getActivity();
		iPlayRecordListener = new IPlayRecordListener() {

			@Override
			public void onPlay(IntentionClient client) {
				if (client != null) {
					// A new record is started when nothing is loaded or the row's URL differs from
					// the loaded one; each path checks the network first and, off Wi-Fi, asks for
					// confirmation before starting.
					if (TextUtils.isEmpty(recordUrl)) {
						if (!NetUtil.CheckNetworkConnection(context)) {
							Car273Util
									.showToast(context,
											context.getString(R.string.net_noconnect),
											false);
							return;
						}
						if (NetUtil.isWifiEnable(context)) {
							beginStartPlayRecord(client);
						} else {
							showPlayRecordConfirmDialog(client);
						}
					} else if (!client.getAudio_URL().equals(recordUrl)) {
						if (!NetUtil.CheckNetworkConnection(context)) {
							Car273Util
									.showToast(context,
											context.getString(R.string.net_noconnect),
											false);
							return;
						}
						if (NetUtil.isWifiEnable(context)) {
							beginStartPlayRecord(client);
						} else {
							showPlayRecordConfirmDialog(client);
						}
					} else {
						// Same URL as the loaded record, so playback resumes in place; the button
						// shows loading until the service calls onPlay.
						mediaPlayerPlay();
						btnPlayState = PLAYER_STATE_LOADING;
						btnPlay.setBackgroundResource(R.drawable.btn_action_redio_player);
						// 状态切换为播放
						client.setRecordPlaying(true);
						intClientList.reloadData(nsIndexPath);
					}
				}

			}

			@Override
			public void onPause(IntentionClient client) {
				// Pauses the service, and the button becomes PLAY so the panel can resume the same
				// record.
				playPause();
				btnPlayState = PLAYER_STATE_PLAY;
				btnPlay.setBackgroundResource(R.drawable.btn_action_redio);
				btnPlay.setEnabled(true);
				client.setRecordPlaying(false);
				intClientList.reloadData(nsIndexPath);
			}
		};

		// The panel views must be found before setOnlinstener attaches listeners to them.
		initRecoderPlayLayout();
		setOnlinstener();

		// Car id sent with every list request by getParams.
		carID = getArguments().getString("extra_car_id");

	}

	private void initRecoderPlayLayout() {

		showSatae = (TextView) parentActivity
				.findViewById(R.id.my_phone_showstate);
		layoutPlayRecord = (LinearLayout) parentActivity
				.findViewById(R.id.layout_play_record);
		// Measures the panel with unspecified size so its natural height is known before it is
		// ever laid out, which the slide animation needs.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		layoutPlayRecord.measure(w, h);
		playerLayoutHeight = layoutPlayRecord.getMeasuredHeight();

		seekBarPlayer = (SeekBar) parentActivity.findViewById(R.id.seekbar_player);
		tvTimeProgress = (TextView) parentActivity.findViewById(R.id.text_time_progress);
		tvRecordDuration = (TextView) parentActivity
				.findViewById(R.id.text_duration);

		btnPlay = (Button) parentActivity.findViewById(R.id.btn_play);
		btnClose = (Button) parentActivity.findViewById(R.id.btn_close);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_intentionclient,
				null);

		initDataListView(rootView);
		Intent i = new Intent(context, MusicService.class);
		context.bindService(i, mServiceConn, Context.BIND_AUTO_CREATE);
		return rootView;
	}

	private void initDataListView(View rootView) {
		intClientList = (DataListView) rootView
				.findViewById(R.id.int_client_list);
		intClientList.addFooterView(R.layout.custom_list_footer);
		intClientList.setModel(new IntClientHttpModel());
		intClientList.setItemView(R.layout.intent_client_list_item);
		intClientList.setRefreshView(R.layout.new_pull_down_head);
		intClientList.setOnGetParamsListener(this);
		intClientList.setOnItemUpdateListener(this);
		intClientList.setOnStatusChangeListener(this);
		intClientList.pullData();
	}

	private void setOnlinstener() {
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PLAY and REPLAY resume; otherwise the tap pauses. The selected row's playing
				// flag follows the choice and the row is redrawn.
				if (btnPlayState == PLAYER_STATE_PLAY
						|| btnPlayState == PLAYER_STATE_REPLAY) {
					mediaPlayerPlay();
					btnPlayState = PLAYER_STATE_LOADING;
					btnPlay.setBackgroundResource(R.drawable.btn_action_redio_player);
					// 状态切换为播放
					intentionClient.setRecordPlaying(true);
					intClientList.reloadData(nsIndexPath);
				} else {
					playPause();
					btnPlayState = PLAYER_STATE_PLAY;
					btnPlay.setBackgroundResource(R.drawable.btn_action_redio);
					intentionClient.setRecordPlaying(false);
					intClientList.reloadData(nsIndexPath);
				}
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close unloads the record (empty URL, zero length) so the same row starts anew
				// next time, then stops the service and hides the panel.
				recordUrl = "";
				mDuration = 0;
				mediaPlayerStop();
				intentionClient.setRecordPlaying(false);
				intClientList.reloadData(nsIndexPath);
				if (layoutPlayRecord.getVisibility() == View.VISIBLE) {
					translateMusicPlayerAnimation(layoutPlayRecord);
				}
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
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.i("intentionClient", "progress:" + progress + " fromUser:"
						+ fromUser);
				// Only drags by the user are sent to the service; changes set by the code through
				// setProgress are ignored here.
				if (fromUser) {
					// While loading the button is disabled, so the bar snaps back to 0 instead of
					// seeking.
					if (!btnPlay.isEnabled()) {
						seekBarPlayer.setProgress(0);
					} else {
						// Progress is a percentage of mDuration; for example a 90000 ms record
						// dragged to 50 seeks to 45000 ms.
						int time = mDuration * progress / 100;
						if (time > mDuration)
							time = mDuration;
						modifyRecordPlayProgress(time);
					}
				}
			}
		});

		layoutPlayRecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps taps on the panel from reaching views beneath it.
				return true;
			}
		});
	}

	private void beginStartPlayRecord(IntentionClient client) {
		Log.i("intentionClient", "audioURL:" + client.getAudio_URL()
				+ " callInLasting:" + client.getDuration());
		// The client's duration is in seconds and is stored in milliseconds, e.g. "45" becomes
		// 45000; if it does not parse, the method returns before any state or UI changes.
		mDuration = 0;
		try {
			mDuration = Integer.valueOf(client.getDuration());
			mDuration = mDuration * 1000;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The URL is recorded before the row is redrawn so onItemUpdate shows this row as playing.
		recordUrl = client.getAudio_URL();
		client.setRecordPlaying(true);
		intClientList.reloadData(nsIndexPath);

		tvTimeProgress.setText(Car273Util.milliSecondsToDefaultTimer(0));
		initRecordPlayProgress(mDuration);
		// The button is disabled with a buffering notice until the service calls onPlay.
		loadingRecord();
		playRecord(recordUrl, mDuration);

		// The panel slides in only if it is hidden, so starting a second record keeps it on
		// screen.
		if (layoutPlayRecord.getVisibility() == View.GONE) {
			translateMusicPlayerAnimation(layoutPlayRecord);
		}
	}

	private void initRecordPlayProgress(long mDuration) {
		tvRecordDuration
				.setText(Car273Util.milliSecondsToDefaultTimer(mDuration));
	}

	private void playRecord(String url, int duration) {
		// Starts the service with the record URL as intent data; the service answers through
		// mPlayRecordListener.
		Intent i = new Intent("com.zendalin.musicplayer.action.URL");
		i.setClass(context, MusicService.class);
		Uri uri = Uri.parse(url);
		i.setData(uri);
		context.startService(i);
	}

	private void loadingRecord() {
		// Disabling the button also blocks seeking, because the seek bar handler checks isEnabled.
		btnPlay.setEnabled(false);
		btnPlayState = PLAYER_STATE_LOADING;
		showSatae.setVisibility(View.VISIBLE);
		showSatae.setText("缓冲中..");
		btnPlay.setBackgroundResource(R.drawable.btn_action_redio_player);
	}

	private void playingRecord() {
		// Playback is under way, so the button is enabled and the next tap pauses.
		btnPlay.setEnabled(true);
		btnPlayState = PLAYER_STATE_PAUSE;
		btnPlay.setBackgroundResource(R.drawable.btn_action_redio_player);
	}

	private void showPlayRecordError(String errorMessage) {
		Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
	}

	private void modifyRecordPlayProgress(int time) {
		// Sends the target position in milliseconds under the extra "skip_position".
		Intent i = new Intent("com.zendalin.musicplayer.action.SKIP");
		i.setClass(context, MusicService.class);
		i.putExtra("skip_position", time);
		context.startService(i);
	}

	private void playPause() {
		context.startService(new Intent("com.zendalin.musicplayer.action.PAUSE").setClass(context, MusicService.class));
	}

	private void mediaPlayerPlay() {
		parentActivity.startService(new Intent("com.zendalin.musicplayer.action.PLAY").setClass(context, MusicService.class));
	}

	/**
	 * Besides stopping the service, resets both bar progress values and the time text to zero.
	 */
	private void mediaPlayerStop() {
		parentActivity.startService(new Intent("com.zendalin.musicplayer.action.STOP").setClass(context, MusicService.class));

		seekBarPlayer.setProgress(0);
		seekBarPlayer.setSecondaryProgress(0);
		tvTimeProgress.setText(Car273Util.milliSecondsToDefaultTimer(0));
	}

	/**
	 * 当网络不是wifi时，显示确定框
	 */
	private void showPlayRecordConfirmDialog(final IntentionClient client) {
		String title = context.getString(R.string.myphone_notice);
		String message = context.getString(R.string.myphone_notice_content);
		String ok_str = context.getString(R.string.ok);
		String cancel_str = context.getString(R.string.cancel);
		// Confirm starts the record; cancel clears the row's playing flag and, when a record is
		// loaded, closes the player as well.
		Car273Util.showMessageDialog(parentActivity, title, message, ok_str,
				cancel_str, new Car273Util.OnDialogDismissListener() {
					@Override
					public void onClick() {
						beginStartPlayRecord(client);
					}
				}, new Car273Util.OnDialogDismissListener() {
					@Override
					public void onClick() {
						client.setRecordPlaying(false);
						intClientList.reloadData(nsIndexPath);
						if (!TextUtils.isEmpty(recordUrl))
							closedRecoder();
					}
				});
	}

	private void translateMusicPlayerAnimation(final View view) {
		// A running animation makes the call do nothing, so repeated taps cannot start overlapping
		// slides.
		Animation animation = view.getAnimation();
		// 防止重复点击
		if (animation == null) {
			final int visibity = view.getVisibility();
			if (visibity == View.VISIBLE) {
				// Without a measured height there is no slide distance, so the panel is left as it
				// is.
				if (playerLayoutHeight == 0)
					return;

				// Hides by sliding down by the panel height; visibility is set to GONE as soon as
				// the animation starts.
				TranslateAnimation translateAnimation = new TranslateAnimation(
						0, 0, 0, playerLayoutHeight);
				translateAnimation.setInterpolator(new AccelerateInterpolator());
				translateAnimation.setDuration(300);
				view.startAnimation(translateAnimation);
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
			} else {

				if (playerLayoutHeight == 0)
					return;

				// Shows by sliding up from one panel height below; the panel becomes VISIBLE only
				// when the animation ends, and clearAnimation lets the next toggle run.
				TranslateAnimation translateAnimation = new TranslateAnimation(
						0, 0, playerLayoutHeight, 0);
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

	@Override
	public RecordMap getParams(DataListView dataListView) {
		RecordMap recordMap = new RecordMap();
		recordMap.put("car_id", carID);
		return recordMap;
	}

	@Override
	public void onStatusChange(DataListView dataListView, DataStatus status,
			DataStatus oldStatus) {
		dataListView.setVisibility(View.VISIBLE);

		TextView textView = (TextView) dataListView.getFooterView(0)
				.findViewById(R.id.pulldown_footer_text);
		// Updates footer zero's spinner and text for each load state; loading that follows LOADING
		// or LOADING_FRESH hides the footer.
		switch (status) {
		case CONN_ERROR:
			dataListView.setVisibility(View.VISIBLE);
			dataListView.getFooterView(0)
					.findViewById(R.id.pulldown_footer_loading)
					.setVisibility(View.GONE);
			textView.setText(R.string.mysell_load_fail);

			break;
		case LOADING:
		case LOADING_MORE:
			dataListView.getFooterView(0)
					.findViewById(R.id.pulldown_footer_loading)
					.setVisibility(View.VISIBLE);
			dataListView.getFooterView(0).setVisibility(View.VISIBLE);
			textView.setText(R.string.loading);
			if (oldStatus == DataStatus.LOADING
					|| oldStatus == DataStatus.LOADING_FRESH) {
				dataListView.getFooterView(0).setVisibility(View.GONE);
			}
			break;
		case RESP_NO_DATA:
			// With no data the whole list is hidden.
			dataListView.setVisibility(View.GONE);
			break;
		case RESP_NO_MORE:
			dataListView.getFooterView(0)
					.findViewById(R.id.pulldown_footer_loading)
					.setVisibility(View.GONE);
			textView.setText(R.string.not_more_data);
			if (oldStatus == DataStatus.LOADING
					|| oldStatus == DataStatus.LOADING_FRESH) {
				dataListView.getFooterView(0).setVisibility(View.GONE);
			}
			break;
		case RESP_ERROR:
			textView.setText(R.string.mysell_load_fail_json);
			break;
		}

	}

	@Override
	public void onItemUpdate(DataListView dataListView,
			final DataListViewItem item, final NSIndexPath position, Object obj) {

		final TextView phoneAndAttr = (TextView) item.get(R.id.phone);
		final TextView type = (TextView) item.get(R.id.type);
		final TextView contentText = (TextView) item.get(R.id.content_text);
		final TextView time = (TextView) item.get(R.id.time);

		final ImageView recoder = (ImageView) item.get(R.id.recoder);
		final ImageView sms = (ImageView) item.get(R.id.sms);
		final ImageView call = (ImageView) item.get(R.id.call);

		final IntentionClient client = (IntentionClient) obj;

		// Shows the phone followed by its location in brackets, or the unknown-location text when
		// none is given.
		StringBuffer phoneBuffer = new StringBuffer(client.getPhone());
		String attribution = client.getAttribution();
		if (TextUtils.isEmpty(attribution)) {
			attribution = "未知归属地";
		}
		phoneBuffer.append("(").append(attribution).append(")");
		phoneAndAttr.setText(phoneBuffer.toString());

		// Type 1 rows show call length, type 2 rows show the expected price; other types keep
		// whatever text the reused item view had.
		if (client.getType() == 1) {
			type.setText("电话转接");
			contentText.setText("通话时长：" + Car273Util.formatTime(client.getDuration()));
		} else if (client.getType() == 2) {
			type.setText("降价通知");
			contentText.setText("期望价格：" + client.getExpect_price());
		}

		time.setText(client.getTime());

		// Only .wav URLs get a playable icon; the playing icon needs both the row's flag and a URL
		// equal to the loaded one.
		if (!TextUtils.isEmpty(client.getAudio_URL())
				&& client.getAudio_URL().endsWith(".wav")) {
			if (client.isRecordPlaying()
					&& client.getAudio_URL().equals(recordUrl)) {
				recoder.setBackgroundResource(R.drawable.my_phone_audio_bt_s_bg);
			} else {
				recoder.setBackgroundResource(R.drawable.btn_action_redio);
			}
		} else {
			recoder.setBackgroundResource(R.drawable.redio_not);
			recoder.setOnClickListener(null);
		}

		recoder.setTag(position);
		// The listener is set on every row; a row with no URL does nothing on tap and a non-.wav
		// URL only shows a notice.
		recoder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a different row first clears the previous row's playing flag and redraws
				// it, so only one row shows as playing.
				if (nsIndexPath != null && !nsIndexPath.equals(position)) {
					IntentionClient ic = (IntentionClient) intClientList
							.getDataAtIndexPath(nsIndexPath);
					ic.setRecordPlaying(false);
					intClientList.reloadData(nsIndexPath);

				}

				// The tapped row becomes the one the panel buttons and service events act on.
				setIntentionClient(client);
				nsIndexPath = position;

				// The row's flag chooses pause or play; play first needs a network connection.
				if (client.isRecordPlaying()) {
					if (iPlayRecordListener != null) {
						iPlayRecordListener.onPause(client);
					}

				} else {
					if (!TextUtils.isEmpty(client.getAudio_URL())) {
						if (!client.getAudio_URL().endsWith(".wav")) {
							showEmptyAudio();
						} else {
							if (!NetUtil.CheckNetworkConnection(context)) {
								showNotFundNetWork();
								return;
							}
							if (iPlayRecordListener != null) {
								iPlayRecordListener.onPlay(client);
							}
						}
					}
				}
			}
		});

		sms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Car273Util.sendSms(client.getPhone(), context);
			}
		});

		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Car273Util.callPhone(client.getPhone(), context);
			}
		});

	}

	private void showEmptyAudio() {
		Toast.makeText(context, R.string.adapter_notice_phone,
				Toast.LENGTH_SHORT).show();
	}

	private void showNotFundNetWork() {
		Toast.makeText(context,
				context.getString(R.string.net_noconnect),
				Toast.LENGTH_SHORT).show();
	}

	public void setIntentionClient(IntentionClient intentionClient) {
		this.intentionClient = intentionClient;
	}

	public IntentionClient getIntentionClient() {
		return intentionClient;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops playback and hides the panel.
		closedRecoder();
	}

	public void closedRecoder() {
		// Does nothing until some row has been selected; after that it unloads the record, stops
		// the service and hides a visible panel.
		if (intentionClient != null) {
			recordUrl = "";
			mDuration = 0;
			mediaPlayerStop();
			intentionClient.setRecordPlaying(false);
			intClientList.reloadData(nsIndexPath);

			if (layoutPlayRecord.getVisibility() == View.VISIBLE) {
				translateMusicPlayerAnimation(layoutPlayRecord);
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Exceptions from unbinding are caught so the stop below still runs.
			context.unbindService(mServiceConn);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mediaPlayerStop();
		super.onDestroy();
	}

	public interface IPlayRecordListener {
		public void onPlay(IntentionClient client);

		public void onPause(IntentionClient client);
	}
}
