package com.telnelin.simpleping;

/**
 * Keeps a host and attempt count so the same check can be repeated.
 */
public class SimplePingNativeHelper {
    
    private String url;
    private int timeOut; 
    
    public SimplePingNativeHelper(String url, int timeOut){
        this.url = url;
        this.timeOut = timeOut;
    }
    
    public boolean isReachable(){
        return SimplePingNative.isReachable(url, timeOut);
    }
}
