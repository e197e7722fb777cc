/*
 * Holds a host and an attempt count so that a later isReachable call can ping with them through
 * SimplePingNative.
 */
package com.telnelin.simpleping;

public class SimplePingNativeHelper {
    
    private String url;
    private int attempts; 
    
    public SimplePingNativeHelper(String url, int attempts){
        this.url = url;
        this.attempts = attempts;
    }
    
    public boolean isReachable(){
        return SimplePingNative.isReachable(url, attempts);
    }
}
