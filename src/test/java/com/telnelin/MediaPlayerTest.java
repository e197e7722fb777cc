/*
 * Checks GUMediaPlayer against Robolectric's ShadowMediaPlayer. Every source there is a 200 ms
 * clip that prepares at once, and time moves only when the main looper is idled. Finishing shows
 * up as an onPlayerFinishPlaying line in CALLS. heldPlayer reads the private mp field by
 * reflection so a test can inspect the player actually in use.
 */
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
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
        // As on a device, a released player throws.
        ShadowMediaPlayer.setCreateListener((mp, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new GUMediaPlayer(activity, "beep.wav");
    }

    /**
     * Advances the main looper's clock by ms and runs what falls due, including the shadow
     * player's progress and completion.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private MediaPlayer heldPlayer() throws Exception {
        Field mp = GUMediaPlayer.class.getDeclaredField("mp");
        mp.setAccessible(true);
        return (MediaPlayer) mp.get(player);
    }

    @Test
    public void playsToTheEndOnceAndAgain() {
        assertTrue(player.play());
        idle(1000);
        assertEquals(Arrays.asList("onPlayerFinishPlaying()"), CALLS);
        assertFalse(player.isPlaying());
        assertTrue(player.play());
        assertTrue(player.isPlaying());
        idle(1000);
        assertEquals(2, CALLS.size());
    }

    @Test
    public void playWhilePlayingReleasesTheOldPlayer() throws Exception {
        player.play();
        MediaPlayer first = heldPlayer();
        assertTrue(player.play());
        // END is the state after release, so the first player was released when the second play
        // began.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Implements(MediaPlayer.class)
    public static class CorruptMedia extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void prepare() {
            throw new IllegalStateException("corrupt media");
        }
    }

    @Test
    @Config(shadows = CorruptMedia.class)
    public void mediaThatNeverPreparesDoesNotPlay() {
        assertFalse(player.play());
    }

    @Test
    public void loopingGivesNoFinish() {
        // With setLooping(-1), the test expects no finish line and the player still playing after
        // one second.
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
        // Paused time does not count: after 50 ms played and 100 ms paused, the position read
        // after resume is 50.
        idle(100);
        player.resume();
        assertTrue(player.isPlaying());
        assertEquals(50, player.getCurrentTime());
        player.setCurrentTime(120);
        // idle(0) runs the seek the shadow posted, so the position then reads 120.
        idle(0);
        assertEquals(120, player.getCurrentTime());
        player.stop();
        assertFalse(player.isPlaying());
        assertTrue(player.play());
        // stop followed by play starts again from 0.
        assertEquals(0, player.getCurrentTime());
    }

    @Test
    public void volumeSetIsReadAndOnThePlayer() throws Exception {
        // The value must reach both channels of the held player as 0.25f.
        player.setVolume(0.25);
        assertEquals(0.25, player.getVolume(), 0);
        ShadowMediaPlayer shadow = shadowOf(heldPlayer());
        assertEquals(0.25f, shadow.getLeftVolume(), 0);
        assertEquals(0.25f, shadow.getRightVolume(), 0);
    }

    @Test
    public void missingAssetDoesNotPlay() {
        // An asset that does not exist makes play return false.
        assertFalse(new GUMediaPlayer(activity, "missing.wav").play());
    }
}
