// Stand-in for Play Billing's connection listener.
package com.android.billingclient.api;

public interface e_2 {
    void onBillingSetupFinished(g_2 billingResult);

    void onBillingServiceDisconnected();
}
