// Stand-in for Play Billing's acknowledge listener.
package com.android.billingclient.api;

public interface b_2 {
    void onAcknowledgePurchaseResponse(g_2 billingResult);
}
