/*
 * Connects to the Tapjoy service and forwards its offer-view, point-balance and point-spend events
 * to native methods. Only a successful setupTapjoyConnect installs the view notifier, and the
 * other calls go through the shared connect instance. Point queries and spends return nothing;
 * their results arrive through the matching native success or failure method.
 */
package com.telnelin.tapjoy;

import android.content.Context;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyViewNotifier;

public class GUTapjoy {
    
    /* Tapjoy Setup */
    public boolean setupTapjoyConnect(Context context, String appId, String secretKey){
        boolean success = TapjoyConnect.requestTapjoyConnect(context,appId,secretKey);
        
        // The view notifier is registered only after a successful connect request; on failure the
        // caller just gets false.
        if (success) {
            
            TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier() {
                
                // The int argument is dropped, so native code learns only which stage the view
                // reached.
                @Override
                public void viewWillOpen(int arg0) {
                    onTapjoyViewWillOpen();
                }
                
                @Override
                public void viewWillClose(int arg0) {
                    onTapjoyViewWillClose();
                }
                
                @Override
                public void viewDidOpen(int arg0) {
                    onTapjoyViewDidOpen();
                }
                
                @Override
                public void viewDidClose(int arg0)
                {
                    onTapjoyViewDidClose();
                }
            });
        }
        return success;
    }
    
    public void showOffers(){
        TapjoyConnect.getTapjoyConnectInstance().showOffers();
    }
    
    /* Get points callback methods */
    public void getTapPoints(){
        // A new notifier for each call carries either the currency name and balance or an error
        // string to native code.
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier() {
            
            @Override
            public void getUpdatePointsFailed(String error) {
                onTapjoyGetPointsFailed(error);
            }
            
            @Override
            public void getUpdatePoints(String currencyName, int pointTotal) {
                onTapjoyGetPointsSuccessful(currencyName,pointTotal); 
            }
        });
    }
    
    /* Spend points callback methods */
    public void spendTapPoints(int point){
        // The point amount goes straight to the library with no checks here; the new balance or an
        // error comes back through the native spend callbacks.
        TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(point,new TapjoySpendPointsNotifier() {
            
            @Override
            public void getSpendPointsResponseFailed(String error) {
                onTapjoySpendPointsFailed(error);
            }
            
            @Override
            public void getSpendPointsResponse(String currencyName, int pointTotal) {
                onTapjoySpendPointsSuccessful(currencyName,pointTotal);
            }
        });
    }
    
    /* Native callback methods */
    public native void onTapjoyViewWillOpen();
    public native void onTapjoyViewWillClose();
    public native void onTapjoyViewDidOpen();
    public native void onTapjoyViewDidClose();
    
    public native void onTapjoyGetPointsSuccessful(String currencyName, int pointTotal);
    public native void onTapjoyGetPointsFailed(String error);
    
    public native void onTapjoySpendPointsSuccessful(String currencyName, int pointTotal);
    public native void onTapjoySpendPointsFailed(String error);
}
