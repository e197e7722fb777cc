/*
 * Wraps the static VunglePub calls for one activity and app id, passes activity pause and resume
 * on, and tells native code when a video ad closes. onStart initialises the library and registers
 * the listener built in the constructor, ahead of the show and availability calls.
 */
package com.telnelin.vungle;

import android.app.Activity;

import com.vungle.sdk.VunglePub;

public class GUVungleInstance {
    
    private Activity activity;  
    private String app_id;
    /**
     * Created once in the constructor and registered again on each onStart.
     */
    private MyEventListener listener;
    
    public GUVungleInstance(Activity activity,String appID) {
        this.activity = activity;
        app_id = appID;
        listener = new MyEventListener();
    }
    
    public void onStart(){
        VunglePub.init(activity, app_id);
        VunglePub.setEventListener(listener);
    }
    
    public void onPause() {
        VunglePub.onPause();
    }
    
    public void onResume() {
        VunglePub.onResume();
    }
    
    public void onShow(){
        VunglePub.displayAdvert();
    }
    
    public boolean isVideoAvailable(){
        return VunglePub.isVideoAvailable();
    }
    
    private native void onVungleEnd();
    
    private class MyEventListener implements VunglePub.EventListener {
        
        /* Completed video playback event */
        @Override
        public void onVungleView(double totalTimeViewed, double totalVideoDuration) {
        }
        
        /* Vungle ad has ended and is closed */
        @Override
        public void onVungleAdEnd() {
            // Only the ad-end event reaches native code; the start and view events are ignored.
            GUVungleInstance.this.onVungleEnd();
            
        }
        
        /* Vungle ad has started. */
        @Override
        public void onVungleAdStart() {
        }
    }
    
    private String getPackageName() {
        return "com.telnelin.vungle";
    }
}
