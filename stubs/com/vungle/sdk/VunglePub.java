package com.vungle.sdk;

import android.content.Context;

/**
 * Stand-in for Vungle's SDK: a video is available once init had an app id, and not while paused.
 * Its ad has no length: it starts, is viewed for 0 of 0 seconds and ends at once.
 */
public class VunglePub {
    private static String appId;
    private static boolean paused;
    private static EventListener listener;

    public interface EventListener {
        void onVungleView(double totalTimeViewed, double totalVideoDuration);

        void onVungleAdEnd();

        void onVungleAdStart();
    }

    public static void init(Context context, String id) {
        appId = id;
    }

    public static void setEventListener(EventListener eventListener) {
        listener = eventListener;
    }

    public static void onPause() {
        paused = true;
    }

    public static void onResume() {
        paused = false;
    }

    public static boolean isVideoAvailable() {
        return appId != null && !appId.isEmpty() && !paused;
    }

    public static void displayAdvert() {
        if (isVideoAvailable() && listener != null) {
            listener.onVungleAdStart();
            listener.onVungleView(0, 0);
            listener.onVungleAdEnd();
        }
    }
}
