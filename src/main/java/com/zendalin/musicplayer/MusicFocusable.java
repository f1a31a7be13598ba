package com.zendalin.musicplayer;

/*
 * Interface for MediaScope element to be notified by changes in sound focus
 */
public interface MusicFocusable {  
	// Called when the media scope element gains sound focus
	public void onGainedAudioFocus();
	
	// Called when the media scope element loses sound focus
	public void onLostAudioFocus(boolean canDuck);
}
