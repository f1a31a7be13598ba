/*
 * Turns two kinds of system broadcast into commands for the music service: unplugged headphones
 * become a pause, and media button presses become play, pause, toggle, stop, skip or rewind. Each
 * command is sent with startService using an action string. setPackage limits each intent to this
 * app's own package, so only its service receives it.
 */
package com.zendalin.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

/** Receiver for dealing with music buttons
 */
public class MusicIntentReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context ctx, Intent intent) {
        // This broadcast comes when audio output is about to move to the speaker, for example when
        // headphones are unplugged. Playback is paused rather than played aloud.
        if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
        	Toast.makeText(ctx, "Headphones disconnected.", Toast.LENGTH_SHORT).show();

            // send an intent to the music service telling it
            // to pause the audio
            ctx.startService(new Intent("com.zendalin.musicplayer.action.PAUSE").setPackage(ctx.getPackageName()));

        }else if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)){
        	// get the key event
        	KeyEvent key = (KeyEvent)intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
        	
        	// skip all but the down key
        	if(key.getAction() != KeyEvent.ACTION_DOWN) return;
        	
        	// Both the play/pause key and the headset hook toggle playback; key codes not listed
        	// here are ignored.
        	switch(key.getKeyCode()) {
        	case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        	case KeyEvent.KEYCODE_HEADSETHOOK:
        		ctx.startService(new Intent("com.zendalin.musicplayer.action.TOGGLE_PLAYBACK").setPackage(ctx.getPackageName()));
        		break;
        	case KeyEvent.KEYCODE_MEDIA_PLAY:
        		ctx.startService(new Intent("com.zendalin.musicplayer.action.PLAY").setPackage(ctx.getPackageName()));
        		break;
        	case KeyEvent.KEYCODE_MEDIA_PAUSE:
        		ctx.startService(new Intent("com.zendalin.musicplayer.action.PAUSE").setPackage(ctx.getPackageName()));
        		break;
        	case KeyEvent.KEYCODE_MEDIA_STOP:
        		ctx.startService(new Intent("com.zendalin.musicplayer.action.STOP").setPackage(ctx.getPackageName()));
        		break;
        	// Next maps to the SKIP action and previous maps to REWIND.
        	case KeyEvent.KEYCODE_MEDIA_NEXT:
        		ctx.startService(new Intent("com.zendalin.musicplayer.action.SKIP").setPackage(ctx.getPackageName()));
        		break;
        	case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
        		ctx.startService(new Intent("com.zendalin.musicplayer.action.REWIND").setPackage(ctx.getPackageName()));
        		break;
        	}      	
        }
    }
}
