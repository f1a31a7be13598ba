/*
 * Drives MusicService only through start intents, and logs the listener callbacks it makes as
 * short strings in events. The listener is attached through the binder before each test.
 * ShadowMediaPlayer is told RECORD lasts 45 seconds, so loading, playing, seeking and completion
 * happen on the main looper, which the tests advance by hand. Progress callbacks are not logged,
 * so the checks look only at state changes.
 */
package com.zendalin.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {
    /**
     * Only this URL gets media info, so any other URL, as in the error test, has nothing
     * registered for it.
     */
    private static final String RECORD = "http://rec.usedcars.example/call/7001.mp3";
    private final List<String> events = new ArrayList<String>();
    private MusicService service;

    @Before
    public void bind() {
        // MediaInfo(45000, 0) gives a 45000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RECORD), new ShadowMediaPlayer.MediaInfo(45000, 0));
        service = Robolectric.buildService(MusicService.class).create().get();
        ((MusicService.MusicBinder) service.onBind(new Intent(service, MusicService.class))).getService()
                .setPlayRecordListener(new Recorder());
    }

    /**
     * Idles the main looper after each command so that callbacks posted by the player have run
     * before the checks.
     */
    private void send(Intent intent) {
        service.onStartCommand(intent, 0, 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aRecordingStartsPausesResumesAndStops() {
        // A new URL reports "new", then "buffering", and then starts playing from position 0.
        send(new Intent(MusicService.ACTION_URL, Uri.parse(RECORD)));
        assertTrue(service.isPlaying());
        assertEquals("new", events.get(0));
        assertEquals("buffering", events.get(1));
        assertTrue(events.contains("play 0"));

        send(new Intent(MusicService.ACTION_SKIP).putExtra("skip_position", 20000));
        assertTrue(events.contains("seek 20000"));
        send(new Intent(MusicService.ACTION_PAUSE));
        assertFalse(service.isPlaying());
        assertTrue(events.contains("pause"));
        send(new Intent(MusicService.ACTION_PLAY));
        assertTrue(service.isPlaying());

        // Stop drops the record: a later play neither plays nor reports anything.
        send(new Intent(MusicService.ACTION_STOP));
        assertFalse(service.isPlaying());
        events.clear();
        send(new Intent(MusicService.ACTION_PLAY));
        assertFalse(service.isPlaying());
        assertTrue(events.isEmpty());
    }

    @Test
    public void aFinishedRecordingPlaysAgainFromTheStartOrFromWhereTheBarWasMoved() {
        send(new Intent(MusicService.ACTION_URL, Uri.parse(RECORD)));
        // Advancing 46 s passes the 45 s duration, so the player completes; a play after
        // completion reports "replay" and starts over.
        ShadowLooper.idleMainLooper(46, TimeUnit.SECONDS);
        assertTrue(events.contains("complete"));
        send(new Intent(MusicService.ACTION_PLAY));
        assertTrue(service.isPlaying());
        assertTrue(events.contains("replay"));

        ShadowLooper.idleMainLooper(46, TimeUnit.SECONDS);
        events.clear();
        // After a second completion, moving the bar to 30000 and pressing play resumes from 30000
        // instead of replaying. The log is then exactly "seek 30000" and "play 30000".
        send(new Intent(MusicService.ACTION_SKIP).putExtra("skip_position", 30000));
        send(new Intent(MusicService.ACTION_PLAY));
        assertTrue(service.isPlaying());
        assertEquals(Arrays.asList("seek 30000", "play 30000"), events);
    }

    @Test
    public void aRecordThatCantBeLoadedReportsAnError() {
        send(new Intent(MusicService.ACTION_URL, Uri.parse("http://rec.usedcars.example/call/missing.mp3")));
        assertFalse(service.isPlaying());
        // The failure is the last callback and nothing is left playing.
        assertTrue(events.get(events.size() - 1).startsWith("error"));
    }

    private class Recorder implements MusicService.IPlayRecordListener {
        public void onNewRecordPlay() { events.add("new"); }
        public void onBuffingPause() { events.add("buffering"); }
        public void onBuffingProgress(int percent) { }
        public void onPlay(int position) { events.add("play " + position); }
        public void onPlayingProgress(int position, int progress) { }
        public void onPause() { events.add("pause"); }
        public void onSeekTo(int ms) { events.add("seek " + ms); }
        public void onPlayComplete() { events.add("complete"); }
        public void onReplay() { events.add("replay"); }
        public void onPlayError(String error) { events.add("error " + error); }
    }
}
