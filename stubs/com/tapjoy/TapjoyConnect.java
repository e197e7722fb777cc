package com.tapjoy;

import android.content.Context;

/**
 * Stand-in for Tapjoy's SDK: one shared connection that keeps the view notifier, a currency and a
 * point balance that starts at 0. Its offer wall opens and is closed at once.
 */
public class TapjoyConnect {
    private static final int OFFER_WALL = 0;
    private static TapjoyConnect instance;

    private final String currencyName = "points";
    private int balance;
    private TapjoyViewNotifier viewNotifier;

    /** Refused, with no instance, when the app id or the secret key is empty. */
    public static boolean requestTapjoyConnect(Context context, String appId, String secretKey) {
        boolean accepted = appId != null && !appId.isEmpty() && secretKey != null && !secretKey.isEmpty();
        instance = accepted ? new TapjoyConnect() : null;
        return accepted;
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
        viewNotifier = notifier;
    }

    /** For the host or a test: credits points, as completed offers would. */
    public void creditPoints(int amount) {
        balance += amount;
    }

    public void showOffers() {
        if (viewNotifier != null) {
            viewNotifier.viewWillOpen(OFFER_WALL);
            viewNotifier.viewDidOpen(OFFER_WALL);
            viewNotifier.viewWillClose(OFFER_WALL);
            viewNotifier.viewDidClose(OFFER_WALL);
        }
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePoints(currencyName, balance);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        if (amount <= 0 || amount > balance) {
            notifier.getSpendPointsResponseFailed("Cannot spend " + amount + " " + currencyName + " of " + balance);
        } else {
            balance -= amount;
            notifier.getSpendPointsResponse(currencyName, balance);
        }
    }
}
