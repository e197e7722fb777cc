package com.tapjoy;

/**
 * Stand-in for Tapjoy's SDK: answers a request to spend points.
 */
public interface TapjoySpendPointsNotifier {
    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
