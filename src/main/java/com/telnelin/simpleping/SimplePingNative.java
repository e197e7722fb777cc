package com.telnelin.simpleping;

public class SimplePingNative {
    
    /**
     * Pinging stops at the first reply; zero or negative attempts still ping once.
     */
    public static boolean isReachable(String url, int attempts){
        boolean isReachable;
        int count = attempts;
        
        // always pings at least once
        do {
            isReachable = startPing(url);
            count --;
        } while(!isReachable && count > 0);
        return isReachable;
    }
    
    private static boolean startPing(String url){
        // the host is passed as a single argument so it cannot add further options
        String[] ping = {"ping", "-c", "1", url};
        boolean isReachable = false;
        try {
            Process process = Runtime.getRuntime().exec(ping);
            process.waitFor();
            // Exit code 0 means a reply arrived; failing to run ping counts as unreachable.
            int exitValue = process.exitValue();
            if (exitValue == 0) {
                isReachable = true;
            }
        } catch (Exception e) {
            isReachable = false;
        }
        return isReachable;
    }
}
