/*
 * Wraps the system AudioManager to request and release music audio focus, and passes focus changes
 * to a MusicFocusable. requestFocus registers this object as the listener, so later changes arrive
 * in onAudioFocusChange. That method turns each system code into either a gain call or a loss call
 * with a duck flag.
 */
package com.zendalin.musicplayer;

import android.content.Context;
import android.media.AudioManager;

/*
 * Aquire and release sound focus
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	AudioManager mAM;
    MusicFocusable mFocusable;

    public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
        mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }
    
    // request focus ,return focus flag
    public boolean requestFocus() {
    	// Asks for lasting focus on the music stream; returns true only when the request is
    	// granted at once.
    	return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
    			   mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
    	                   AudioManager.AUDIOFOCUS_GAIN); 
    }
    
    // abandon focus
    public boolean abandonFocus() {
    	return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
    }
    
    /*
     * Forwards focus changes to the MusicFocusable.
     * @see android.media.AudioManager.OnAudioFocusChangeListener#onAudioFocusChange(int)
     */
	@Override
	public void onAudioFocusChange(int focusChange) {
        // With no target set, focus changes are dropped.
        if (mFocusable == null) return;

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            // Permanent and transient loss both report canDuck false, and only the duckable
            // transient loss reports true. Codes not listed, such as transient gains, are ignored.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                break;
        }
	}
}
