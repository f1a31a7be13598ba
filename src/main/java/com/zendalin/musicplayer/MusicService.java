/*
 * Plays a single recording through one MediaPlayer, driven by action intents in onStartCommand and
 * reported to one bound listener. A URL command releases any earlier player, builds a new one and
 * prepares it asynchronously; onPrepared then starts playback. start, pause, seekTo and the
 * completion and error callbacks move mState between Stopped, Preparing, Playing, Paused and
 * Completed, and most commands check it first. While Playing, a handler task reports position and
 * percent every half second. Audio focus is requested on each start, turned into a lower volume or
 * a pause on loss, and abandoned on stop.
 */
package com.zendalin.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

/**
 * Plays one call recording at a time with the platform's MediaPlayer. Commands come as action
 * intents (startService): URL (the recording's address as the intent data), PLAY, PAUSE,
 * TOGGLE_PLAYBACK, SKIP ("skip_position" in milliseconds), REWIND and STOP. A bound screen gets the
 * player's progress through its IPlayRecordListener.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnBufferingUpdateListener, MusicFocusable {

	public static final String ACTION_URL = "com.zendalin.musicplayer.action.URL";
	public static final String ACTION_PLAY = "com.zendalin.musicplayer.action.PLAY";
	public static final String ACTION_PAUSE = "com.zendalin.musicplayer.action.PAUSE";
	public static final String ACTION_TOGGLE_PLAYBACK = "com.zendalin.musicplayer.action.TOGGLE_PLAYBACK";
	public static final String ACTION_SKIP = "com.zendalin.musicplayer.action.SKIP";
	public static final String ACTION_REWIND = "com.zendalin.musicplayer.action.REWIND";
	public static final String ACTION_STOP = "com.zendalin.musicplayer.action.STOP";

	/**
	 * Milliseconds between two progress reports while playing.
	 */
	private static final int PROGRESS_INTERVAL = 500;
	/**
	 * Volume for both channels while another app holds focus but allows ducking; start and
	 * regained focus put it back to 1.0.
	 */
	private static final float DUCK_VOLUME = 0.1f;

	enum State { Stopped, Preparing, Playing, Paused, Completed }

	public interface IPlayRecordListener {
		void onNewRecordPlay();
		void onBuffingPause();
		void onBuffingProgress(int percent);
		void onPlay(int position);
		void onPlayingProgress(int position, int progress);
		void onPause();
		void onSeekTo(int milliSeconds);
		void onPlayComplete();
		void onReplay();
		void onPlayError(String error);
	}

	public class MusicBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	/**
	 * Bound clients get this service itself through the binder and then register their listener
	 * with setPlayRecordListener.
	 */
	private final IBinder mBinder = new MusicBinder();
	/**
	 * Created with the service on the main thread, so the progress task runs on the main looper.
	 */
	private final Handler mHandler = new Handler();
	private MediaPlayer mPlayer = null;
	private State mState = State.Stopped;
	private AudioFocusHelper mFocusHelper = null;
	private IPlayRecordListener mListener = null;

	/**
	 * Reposts itself only while Playing, so a pause, completion or release ends the loop. Example:
	 * position 30000 ms of 120000 ms reports 25; a duration of 0 or less reports 0 instead of
	 * dividing by it.
	 */
	private final Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			if (mState == State.Playing && mPlayer != null) {
				int position = mPlayer.getCurrentPosition();
				int duration = mPlayer.getDuration();
				if (mListener != null) {
					mListener.onPlayingProgress(position, duration > 0 ? position * 100 / duration : 0);
				}
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because start and stop call it on every command.
		mFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setPlayRecordListener(IPlayRecordListener listener) {
		mListener = listener;
	}

	public boolean isPlaying() {
		return mState == State.Playing;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or an unknown action matches no branch and does nothing.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_URL.equals(action)) {
			playUrl(intent.getDataString());
		} else if (ACTION_PLAY.equals(action)) {
			play();
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
			if (mState == State.Playing) {
				pause();
			} else {
				play();
			}
		} else if (ACTION_SKIP.equals(action)) {
			// Without "skip_position" the seek goes to 0, like REWIND.
			seekTo(intent.getIntExtra("skip_position", 0));
		} else if (ACTION_REWIND.equals(action)) {
			seekTo(0);
		} else if (ACTION_STOP.equals(action)) {
			stop();
		}
		// START_NOT_STICKY: the system does not recreate the service after killing it just to
		// resume a recording.
		return START_NOT_STICKY;
	}

	private void playUrl(String url) {
		// Frees any earlier player first, so at most one recording plays.
		release();
		if (mListener != null) {
			mListener.onNewRecordPlay();
		}
		if (url == null || url.length() == 0) {
			// An empty address reports a play error through the same path as a player failure.
			onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnBufferingUpdateListener(this);
		try {
			mPlayer.setDataSource(url);
		} catch (Exception e) {
			// onError releases the half-built player and tells the listener.
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		mState = State.Preparing;
		if (mListener != null) {
			mListener.onBuffingPause();
		}
		// Returns at once; onPrepared or onError follows later.
		mPlayer.prepareAsync();
	}

	/**
	 * Resumes only from Paused, or replays from the start after Completed; in other states nothing
	 * happens.
	 */
	private void play() {
		if (mPlayer == null) {
			return;
		}
		if (mState == State.Paused) {
			start();
			if (mListener != null) {
				mListener.onPlay(mPlayer.getCurrentPosition());
			}
		} else if (mState == State.Completed) {
			mPlayer.seekTo(0);
			start();
			if (mListener != null) {
				mListener.onReplay();
			}
		}
	}

	private void start() {
		mFocusHelper.requestFocus();
		mPlayer.setVolume(1.0f, 1.0f);
		mPlayer.start();
		mState = State.Playing;
		// Clearing any pending run before posting keeps a single progress loop.
		mHandler.removeCallbacks(mProgressTask);
		mHandler.post(mProgressTask);
	}

	private void pause() {
		if (mState == State.Playing) {
			mPlayer.pause();
			mState = State.Paused;
			mHandler.removeCallbacks(mProgressTask);
			if (mListener != null) {
				mListener.onPause();
			}
		}
	}

	private void seekTo(int position) {
		// MediaPlayer cannot seek before it is prepared, so Preparing and Stopped are ignored.
		if (mPlayer != null && mState != State.Preparing && mState != State.Stopped) {
			// a finished recording moved on plays on from there, as a paused one does
			if (mState == State.Completed) {
				mPlayer.pause();
				mState = State.Paused;
			}
			mPlayer.seekTo(position);
			if (mListener != null) {
				mListener.onSeekTo(position);
			}
		}
	}

	private void stop() {
		release();
		mFocusHelper.abandonFocus();
	}

	/**
	 * Shared by a new URL, errors, stop and destroy; always ends in Stopped with no player.
	 */
	private void release() {
		mHandler.removeCallbacks(mProgressTask);
		if (mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
			mPlayer = null;
		}
		mState = State.Stopped;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		start();
		if (mListener != null) {
			mListener.onPlay(mp.getCurrentPosition());
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (mListener != null) {
			mListener.onBuffingProgress(percent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mHandler.removeCallbacks(mProgressTask);
		// Completed lets a later PLAY or TOGGLE_PLAYBACK replay from 0.
		mState = State.Completed;
		if (mListener != null) {
			mListener.onPlayComplete();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		if (mListener != null) {
			mListener.onPlayError("录音播放失败(" + what + ")");
		}
		// Returning true marks the error handled, so MediaPlayer does not call onCompletion
		// afterwards.
		return true;
	}

	@Override
	public void onGainedAudioFocus() {
		if (mPlayer != null) {
			mPlayer.setVolume(1.0f, 1.0f);
		}
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		if (canDuck) {
			if (mPlayer != null) {
				mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
			}
		} else {
			// pause acts only when Playing.
			pause();
		}
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}
}
