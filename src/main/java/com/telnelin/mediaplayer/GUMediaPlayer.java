/*
 * Plays one sound file from the app's assets through an Android MediaPlayer and tells native code
 * when a non-looping playback ends. The constructor builds the player, and play prepares it with
 * the stored loop flag and a completion listener before starting it. stop, or the end of a
 * non-looping playback, releases the player and nulls the field, so the other controls do nothing
 * until play succeeds again. A failed prepare rebuilds the player from the same asset.
 */
package com.telnelin.mediaplayer;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class GUMediaPlayer {
    
    /**
     * Playback position in milliseconds, saved by pause and sought back to by resume.
     */
    private int length;
    private float volume;
    private Activity activity;
    private String fileURL;
    /**
     * Kept apart from the player so the loop choice survives rebuilds and is applied again in
     * prepareToPlay.
     */
    private boolean shouldLoop;
    private boolean isInitSuccessed;
    /**
     * True only during the single retry inside prepareToPlay, so a second failure returns false
     * instead of recursing again.
     */
    private boolean isRetrying;
    
    private MediaPlayer mp;
    
    public GUMediaPlayer(Activity activity,String url){
        this.activity = activity;
        fileURL = url;
        shouldLoop = false;
        initMediaPlayer();
    }
    
    private void initMediaPlayer(){
        
        // Releases any earlier player before building a new one, so a rebuild leaves at most one
        // live instance.
        if (mp != null) {
            mp.release();
        }
        mp = new MediaPlayer();
        mp.reset();
        
        try {
            AssetFileDescriptor afd = activity.getAssets().openFd(fileURL);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
                mp.reset();
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            afd.close();
            isInitSuccessed = true;
        } catch (Exception e) {
            // Init runs again only on a retry, which needs this flag to be true, so after a failed
            // first load play returns false from then on.
            isInitSuccessed = false;
            System.err.println("GUMediaPlayer init file:<" +fileURL +"> failed");
        }
        // Runs even after a failure and resets the volume to full on every build, including the
        // retry rebuild.
        setVolume(1.0);
    }
    
    /**
     * On any failure the player is rebuilt from the asset and preparation is tried again, once.
     */
    public boolean prepareToPlay(){
        if (!isInitSuccessed) {
            return false;
        }
        
        try {
            mp.prepare();  
            mp.setLooping(shouldLoop);
            mp.setOnCompletionListener(new GUMediaPlayerCompletionListener(mp));
            return true;
        } catch (Exception e) {
            // Example: a first failure rebuilds the player and calls itself with the flag set; if
            // that also fails it lands here and returns false, and the outer call then clears the
            // flag.
            if (isRetrying) {
                return false;
            }
            isRetrying = true;
            initMediaPlayer();
            boolean isPrepared = prepareToPlay();
            isRetrying = false;
            return isPrepared;
        }
    }
    
    public void setVolume(double volume) {
        this.volume = (float) volume;
        if (mp == null) {
            return;
        }
        mp.setVolume(this.volume, this.volume);
    }
    
    public double getVolume() {
       return volume;
    }
    
    public void setLooping(int loop) {
        if (mp == null) {
            // A negative value means loop forever and zero or positive means play once; with no
            // player, only the flag is stored for the next prepare.
            shouldLoop = loop < 0;
            return;
        }
        if (loop < 0) {
            shouldLoop = true;
            mp.setLooping(true);
        } else {
            shouldLoop = false;
            mp.setLooping(false);
        }
    }
    
    public boolean play() {
         if (prepareToPlay()) {
            mp.start();
            return true;
        }
        return false;
    }
    
    public boolean isPlaying() {
        return mp != null && mp.isPlaying();
    }

    public void stop(){
        if (mp == null) {
            return;
        }
        try {
            mp.stop();
            
        } catch (Exception e) {
        }
        mp.release();
        mp = null;
    }

    public void pause() {
        if (mp == null) {
            return;
        }
        length = mp.getCurrentPosition();
        mp.pause();
    }

    public void resume(){
        if (mp == null) {
            return;
        }
        mp.seekTo(length);
        mp.start();
    }

    public void setCurrentTime(int time){
        if (mp == null) {
            return;
        }
        mp.seekTo(time);
    }
    
    public int getCurrentTime(){
        if (mp == null) {
            return 0;
        }
        return mp.getCurrentPosition();
    }

    public native void onPlayerFinishPlaying();
    
    private class GUMediaPlayerCompletionListener implements MediaPlayer.OnCompletionListener {
        private MediaPlayer mp;
        public GUMediaPlayerCompletionListener(MediaPlayer ms) {
            mp = ms;
        }

        @Override
        public void onCompletion(MediaPlayer player) {
            // Checks the player this listener was made for; a looping one is left alone.
            if (!mp.isLooping()) {
                GUMediaPlayer.this.onPlayerFinishPlaying();
                this.mp.release();                
                // Clears the field only if it still holds this player, so a newer player built by
                // a retry is not dropped.
                if (GUMediaPlayer.this.mp == this.mp) {
                    GUMediaPlayer.this.mp = null;
                }
            }
        }
    }
    
    private String getPackageName() {
        return "com.telnelin.mediaplayer";
    }
}
