package com.telnelin;

import static com.telnelin.NativeHost.CALLS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.telnelin.mediaplayer.GUMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    private Activity activity;
    private GUMediaPlayer player;

    @Before
    public void setUp() {
        CALLS.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new GUMediaPlayer(activity, "beep.wav");
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsToTheEndOnceAndAgain() {
        assertTrue(player.play());
        idle(1000);
        assertEquals(Arrays.asList("onPlayerFinishPlaying()"), CALLS);
        assertTrue(player.play());
        assertTrue(player.isPlaying());
        idle(1000);
        assertEquals(2, CALLS.size());
    }

    @Test
    public void loopingGivesNoFinish() {
        player.setLooping(-1);
        assertTrue(player.play());
        idle(1000);
        assertTrue(player.isPlaying());
        assertTrue(CALLS.isEmpty());
    }

    @Test
    public void pauseResumeSeekAndStop() {
        player.play();
        idle(50);
        player.pause();
        assertFalse(player.isPlaying());
        idle(100);
        player.resume();
        assertTrue(player.isPlaying());
        assertEquals(50, player.getCurrentTime());
        player.setCurrentTime(120);
        idle(0);
        assertEquals(120, player.getCurrentTime());
        player.stop();
        assertTrue(player.play());
        assertEquals(0, player.getCurrentTime());
    }

    @Test
    public void volumeSetIsReadAndOnThePlayer() throws Exception {
        player.setVolume(0.25);
        assertEquals(0.25, player.getVolume(), 0);
        Field mp = GUMediaPlayer.class.getDeclaredField("mp");
        mp.setAccessible(true);
        ShadowMediaPlayer shadow = shadowOf((MediaPlayer) mp.get(player));
        assertEquals(0.25f, shadow.getLeftVolume(), 0);
        assertEquals(0.25f, shadow.getRightVolume(), 0);
    }

    @Test
    public void missingAssetDoesNotPlay() {
        assertFalse(new GUMediaPlayer(activity, "missing.wav").play());
    }
}
