package com.tapjoy;

/**
 * Stand-in for Tapjoy's SDK: told as a Tapjoy view (here the offer wall) opens and closes.
 */
public interface TapjoyViewNotifier {
    void viewWillOpen(int viewType);

    void viewDidOpen(int viewType);

    void viewWillClose(int viewType);

    void viewDidClose(int viewType);
}
